/*
 * Holds the string constants of the client-server text protocol and the helpers that turn a
 * message string into a gzip-compressed UTF-8 byte buffer and back. encodeString gzips the UTF-8
 * bytes of a string, and decodeString drains a buffer, gunzips it and decodes the result as UTF-8,
 * so each undoes the other. Neither method throws: failures go to ErrorHandler and a fallback
 * value is returned instead.
 */
package com.zalveren.poker.server;

import com.zalveren.poker.utils.ErrorHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipException;

public class ChannelUtils {
	public static final String SLOTS = "slots";

	// Commands to/from server
	public static final String KEYVALUEDELIMITER = "@@@";
	public static final String OPPONENT_DELIMITER = ":::";

	/**
	 * Charset used by decodeString; encodeString names the same UTF-8 as a literal, so the two
	 * must change together.
	 */
	public static final String MESSAGE_CHARSET = "UTF-8";

	// server commands
	public static final String OP_JOIN = "JOIN";

	public static final String OP_ID = "ID";

	public static final String OP_ACTION = "OP_ACTION";

	protected static final String PLAYER_BIND_PREFIX = "Player.";
	public static final String OP_GETSTATS = "GETSTATS";

	public static final String OP_ACK_CLIENT = "OP_ACK_CLIENT";

	public static final String OP_MOVE_CLIENT = "OP_MOVE_CLIENT";

	public static final String OP_MOVE_SERVER = "OP_MOVE_SERVER";



	public static final String OP_PLAYING = "OP_PLAYING";

	public static final String GAME_STATUS_TIED = "GAME_STATUS_TIED";



	public static final String OP_TL = "OP_TL";



	public static final String OP_CHAT = "OP_CHAT";

	public static final String OP_LAST_MOVE = "OP_LAST_MOVE";

	public static final String OP_LAST_MOVER_ID = "OP_LAST_MOVER_ID";

	public static String OP_LAST_MOVER_NAME = "OP_LAST_MOVER_NAME";

	public static final String OP_GAME_STATE_DATA = "OP_GAME_STATE_DATA";

	public static final String OP_GAME_FINISH = "OP_GAME_FINISH";

	public static final String OP_GAME_FINISH_PATH = "OP_GAME_FINISH_PATH";

	public static final String OP_PACKETID = "OP_PACKETID";

	public static final String OP_TOKEN = "OP_TOKEN";

	public static final String OP_TOKEN_NAME = "OP_TOKEN_NAME";

	public static final String OP_USERID = "OP_USERID";

	public static final String OP_DROP = "OP_DROP";

	public static final String OP_ACTUAL_MOVE = "OP_ACTUAL_MOVE";

	/**
	 * Maps even ids to 0 and odd ids to 1, e.g. 4 gives 0 and 7 gives 1; a negative odd id such as
	 * -3 also gives 1, because -3 % 2 is -1 and not 0.
	 */
	public static int getSymbolforID(int id) {
		if (id % 2 == 0)
			return 0;
		else
			return 1;
	}

	/**
	 * Returns the decompressed text, null when the bytes are not valid gzip or decompression
	 * fails, and an empty string when the buffer itself cannot be read, such as a null buffer.
	 */
	protected static String decodeString(ByteBuffer message) {
		ByteArrayInputStream messageStream;
		GZIPInputStream inputStream;
		ByteArrayOutputStream outputstream; // Collects the decompressed bytes
		final byte[] messageBytes;
		final byte[] b1;

		String result = null;
		try {

			// Copies everything between position and limit and leaves the position at the limit,
			// so the caller's buffer is consumed.
			messageBytes = new byte[message.remaining()];
			message.get(messageBytes);

			messageStream = null;
			inputStream = null;
			outputstream = null;
			try {
				messageStream = new ByteArrayInputStream(messageBytes);
				// The constructor reads the gzip header at once, so non-gzip input fails here and
				// lands in the catch below, leaving result null.
				inputStream = new GZIPInputStream(messageStream);
				outputstream = new ByteArrayOutputStream();
				b1 = new byte[6000];
				int i = 0;
				try {
					// Reads chunks of up to 6000 bytes until read returns -1; a 15000-byte message
					// needs at least three reads before the final -1.
					while ((i = inputStream.read(b1, 0, b1.length)) != -1) {
						outputstream.write(b1, 0, i);
					}

					result = new String(outputstream.toByteArray(), MESSAGE_CHARSET);

				} catch (ZipException e) {
					ErrorHandler.handleException(e);
				}
			} catch (Exception e) {
				ErrorHandler.handleException(e);
			} finally {
				// The nested finally blocks make every close run even if an earlier one throws,
				// including when a stream is still null because construction failed.
				try {
					messageStream.close();
				} catch (Exception e) {
				} finally {
					try {
						inputStream.close();
					} catch (Exception e) {
					} finally {
						try {
							outputstream.close();
						} catch (Exception e) {
						}
					}
				}
			}
		} catch (Exception e) {
			// Reached only when reading the buffer itself fails, since the inner catch takes every
			// exception raised during decompression.
			result = "";
			ErrorHandler.handleException(e);
		}
		return result;
	}

	/**
	 * Null or empty input is sent as a single space, so a successful result is never an empty
	 * payload; an empty buffer comes back only on failure.
	 */
	protected static ByteBuffer encodeString(String message) {

		ByteArrayOutputStream obytes = null;
		GZIPOutputStream ogzipstream = null;
		try {

			String encoded = message;
			if (encoded == null || encoded.length() == 0)
				encoded = " ";

			obytes = new ByteArrayOutputStream();
			ogzipstream = new GZIPOutputStream(obytes);

			ogzipstream.write(encoded.getBytes("UTF-8"));
			ogzipstream.flush();
			// Closing finishes the deflater and writes the gzip trailer into obytes; reading
			// obytes before this would give a truncated stream that decodeString cannot unpack.
			ogzipstream.close();

			final ByteBuffer buffer = ByteBuffer.wrap(obytes.toByteArray());

			return buffer;

		} catch (Exception e) {
			ErrorHandler.handleException(e);
		} finally {
			// Closes both streams again so they are released on the error path too; any exception
			// from closing is swallowed.
			try {
				obytes.close();
			} catch (Exception e) {
			} finally {
				try {
					ogzipstream.close();
				} catch (Exception e) {
				}
			}
		}
		return ByteBuffer.wrap(new byte[0]);
	}
}
