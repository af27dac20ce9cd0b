package standin;

import com.sun.sgs.impl.sharedutil.MessageBuffer;
import com.sun.sgs.protocol.simple.SimpleSgsProtocol;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the game's two RedDwarf (sgs) servers, which can't be had: the game server and the
 * communicating server (chat, game invites and their answers). Both speak the Simple SGS protocol
 * of sgs-client 0.10.2 over plain sockets, one thread per connection: frames are a 2-byte length,
 * an opcode and its fields (SimpleSgsProtocol, MessageBuffer). Login takes any name with the
 * password "guest"; a new login under a name that is already logged in replaces that session.
 * Session messages are gzip(UTF-8): "OP@@@json" from the client, plain JSON
 * {"op","msgid","status","payload"} to it (RemoteGameServer.encodeString/decodeString).
 * The game server answers OP_SYNC_TIME and OP_PKR_BLOCK_SEAT (the chair stays kept at the table named
 * by its channel), and JOIN puts the session in a table's channel (CHANNEL_JOIN with the table's name
 * and id): the table named by JOIN's channel if it has a free chair, else one of the room (BET, and
 * type "Sitgo") with a free chair, else a new one. Channel messages are gzip(UTF-8) "OP@@@json" both
 * ways, as CHANNEL_MESSAGE (u16 id length, id, bytes); TableStandIn plays the table.
 */
public class SgsStandIn implements Runnable {

	private final ServerSocket serverSocket;

	private final boolean communicating;

	/** Logged-in sessions by login name: the rds id on the communicating server. */
	private final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();

	/** Conversations by pair of ids, each in the form OP_PKR_GET_CHAT answers: {p1,p2,chat:{p1msgs,p2msgs}}. */
	private final Map<String, JSONObject> chats = new ConcurrentHashMap<String, JSONObject>();

	/** Every OP_MOVE_CLIENT that the game server received, by login name, oldest first (WebStandIn's /moves). */
	static final Map<String, List<String>> moves = new ConcurrentHashMap<String, List<String>>();

	/** The game server's tables by channel name. */
	private final Map<String, TableStandIn> tables = new ConcurrentHashMap<String, TableStandIn>();

	private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(runnable -> {
		Thread thread = new Thread(runnable, "sgs-tables");
		thread.setDaemon(true);
		return thread;
	});

	private int waitTime;

	private Long seed;

	private int tableCount;

	/** waitTime: a turn's WAIT_TIME in ms; seed: the tables' shuffles (null: unseeded). */
	public static void start(int gamePort, int chatPort, int waitTime, Long seed) throws IOException {
		SgsStandIn game = new SgsStandIn(gamePort, false);
		SgsStandIn chat = new SgsStandIn(chatPort, true);
		game.waitTime = waitTime;
		game.seed = seed;
		daemon(game, "sgs-game-" + gamePort);
		daemon(chat, "sgs-chat-" + chatPort);
	}

	private SgsStandIn(int port, boolean communicating) throws IOException {
		serverSocket = new ServerSocket();
		serverSocket.setReuseAddress(true);
		serverSocket.bind(new InetSocketAddress(port));
		this.communicating = communicating;
	}

	private static void daemon(Runnable runnable, String name) {
		Thread thread = new Thread(runnable, name);
		thread.setDaemon(true);
		thread.start();
	}

	public void run() {
		while (true) {
			try {
				Socket socket = serverSocket.accept();
				daemon(new Session(socket), Thread.currentThread().getName() + "-session");
			} catch (IOException e) {
				return;
			}
		}
	}

	private void received(Session session, String text) throws JSONException, IOException {
		int at = text.indexOf("@@@");
		String op = text.substring(0, at);
		JSONObject req = new JSONObject(text.substring(at + 3));
		if (!communicating) {
			if ("OP_SYNC_TIME".equals(op)) {
				session.push(new JSONObject().put("op", op).put("status", 0).put("server_time", System.currentTimeMillis()));
			} else if ("OP_PKR_BLOCK_SEAT".equals(op)) {
				TableStandIn table = tables.get(req.optString("channel"));
				if (table != null) {
					table.block(req.optString("NAME"));
				}
				session.reply(op, req, new JSONObject());
			} else if ("JOIN".equals(op)) {
				join(session, req);
			}
			return;
		}
		String me = req.optString("myrdsid");
		String friend = req.optString("opponentrdsid");
		JSONObject push = null;
		JSONObject payload;
		if ("OP_PKR_SEND_CHAT".equals(op)) {
			JSONObject chat = conversation(me, friend);
			synchronized (chat) {
				boolean first = me.equals(chat.getString("p1"));
				chat.getJSONObject("chat").getJSONArray(first ? "p1msgs" : "p2msgs")
						.put(new JSONObject().put("tse", System.currentTimeMillis()).put("msg", req.optString("msg")));
				payload = players(req, first).put("chat", 1);
			}
			push = payload;
		} else if ("OP_PKR_GET_CHAT".equals(op)) {
			JSONObject chat = conversation(me, friend);
			synchronized (chat) {
				payload = new JSONObject(chat.toString());
			}
			// all=0 asks for the whole conversation; otherwise only the friend's messages from
			// lastMsgNum on, the count of them ChatActivity already shows.
			if (req.optInt("all") != 0) {
				String mine = me.equals(payload.getString("p1")) ? "p1msgs" : "p2msgs";
				String theirs = mine.equals("p1msgs") ? "p2msgs" : "p1msgs";
				JSONObject lists = payload.getJSONObject("chat");
				JSONArray all = lists.getJSONArray(theirs);
				JSONArray newer = new JSONArray();
				for (int i = Math.max(0, req.optInt("lastMsgNum")); i < all.length(); i++) {
					newer.put(all.get(i));
				}
				lists.put(theirs, newer).put(mine, new JSONArray());
			}
		} else if ("OP_PKR_START_GAME".equals(op)) {
			payload = new JSONObject().put("game_req_id", req.optString("game_req_id"));
			push = players(req, true).put("playreq", 1).put("game_req_id", req.optString("game_req_id"))
					.put("p1score", req.optDouble("SCORE", 0)).put("p2score", 0);
		} else if ("OP_PKR_GAME_STARTED".equals(op) || "OP_PKR_GAME_ROOM_DETAILS".equals(op)) {
			payload = new JSONObject().put("game_req_id", req.optString("game_req_id"));
			push = new JSONObject();
			for (String key : new String[] {"game_req_id", "req_accepted", "bigBlind", "minBuyIn", "channel", "server"}) {
				push.put(key, req.opt(key));
			}
		} else {
			return;
		}
		session.reply(op, req, payload);
		Session other = sessions.get(friend);
		if (push != null && other != null) {
			other.push(new JSONObject().put("op", "OP_GAME_STATE").put("status", 0).put("payload", push));
		}
	}

	/** Seats a JOIN at the table its channel names, or at a table of its room with a free chair. */
	private synchronized void join(Session session, JSONObject req) throws JSONException, IOException {
		if (session.table != null) {
			session.table.leave(session);
			session.send(new MessageBuffer(1 + session.table.id.length).putByte(SimpleSgsProtocol.CHANNEL_LEAVE)
					.putBytes(session.table.id));
		}
		boolean sitgo = "Sitgo".equals(req.optString("type"));
		String named = req.optString("channel");
		TableStandIn table = tables.get(named);
		boolean byName = table != null && table.freeChair(true) >= 0;
		if (!byName) {
			table = null;
			for (TableStandIn other : tables.values()) {
				if (other.sitgo == sitgo && other.bigBlind == req.optLong("BET") && other.freeChair(false) >= 0) {
					table = other;
				}
			}
		}
		if (table == null) {
			String name = named.isEmpty() || tables.containsKey(named) ? "table" + (tableCount + 1) : named;
			table = new TableStandIn(name, BigInteger.valueOf(++tableCount).toByteArray(), req.optLong("BET"), sitgo,
					req.optLong("time"), waitTime, seed, timer, tables);
			tables.put(name, table);
		}
		table.sit(session, req, byName);
	}

	/** The kept conversation of two users; whoever first touches it is p1. */
	private JSONObject conversation(String me, String friend) throws JSONException {
		String key = me.compareTo(friend) < 0 ? me + "\n" + friend : friend + "\n" + me;
		synchronized (chats) {
			JSONObject chat = chats.get(key);
			if (chat == null) {
				chat = new JSONObject().put("p1", me).put("p2", friend)
						.put("chat", new JSONObject().put("p1msgs", new JSONArray()).put("p2msgs", new JSONArray()));
				chats.put(key, chat);
			}
			return chat;
		}
	}

	/** p1, p2 and their names and pictures, from a request's my... and opponent... fields. */
	private static JSONObject players(JSONObject req, boolean meFirst) throws JSONException {
		String[] me = {req.optString("myrdsid"), req.optString("mydpname"), req.optString("myimgurl")};
		String[] friend = {req.optString("opponentrdsid"), req.optString("opponentdpname"), req.optString("opponentimgurl")};
		String[] p1 = meFirst ? me : friend;
		String[] p2 = meFirst ? friend : me;
		return new JSONObject().put("p1", p1[0]).put("p2", p2[0]).put("p1dpname", p1[1]).put("p2dpname", p2[1])
				.put("p1imgurl", p1[2]).put("p2imgurl", p2[2]);
	}

	class Session implements Runnable {

		private final Socket socket;

		private final DataOutputStream out;

		String name;

		TableStandIn table;

		Session(Socket socket) throws IOException {
			this.socket = socket;
			out = new DataOutputStream(socket.getOutputStream());
		}

		public void run() {
			try {
				DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
				while (true) {
					byte[] frame = new byte[in.readUnsignedShort()];
					in.readFully(frame);
					MessageBuffer buf = new MessageBuffer(frame);
					byte op = buf.getByte();
					if (op == SimpleSgsProtocol.LOGIN_REQUEST) {
						if (!login(buf.getByte(), buf.getString(), buf.getString())) {
							break;
						}
					} else if (op == SimpleSgsProtocol.SESSION_MESSAGE && name != null) {
						try {
							received(this, gunzip(buf.getBytes(buf.limit() - buf.position())));
						} catch (Exception e) {
							// A message that is not gzip(OP@@@json) is dropped, as the real server's
							// parsing would drop it.
						}
					} else if (op == SimpleSgsProtocol.CHANNEL_MESSAGE && table != null) {
						buf.getByteArray();
						try {
							String text = gunzip(buf.getBytes(buf.limit() - buf.position()));
							int at = text.indexOf("@@@");
							JSONObject message = new JSONObject(text.substring(at + 3));
							if (text.startsWith("OP_MOVE_CLIENT@@@")) {
								moves.computeIfAbsent(name, k -> new CopyOnWriteArrayList<String>()).add(message.toString());
							}
							table.received(this, text.substring(0, at), message);
						} catch (Exception e) {
							// Dropped, as above.
						}
					} else if (op == SimpleSgsProtocol.LOGOUT_REQUEST) {
						send(new MessageBuffer(1).putByte(SimpleSgsProtocol.LOGOUT_SUCCESS));
						break;
					}
				}
			} catch (IOException e) {
				// The client dropped the connection.
			} finally {
				close();
			}
		}

		private boolean login(byte version, String user, String password) throws IOException {
			if (version != SimpleSgsProtocol.VERSION || !"guest".equals(password)) {
				String reason = "Login refused";
				send(new MessageBuffer(1 + MessageBuffer.getSize(reason)).putByte(SimpleSgsProtocol.LOGIN_FAILURE).putString(reason));
				return false;
			}
			name = user;
			Session old = sessions.put(user, this);
			if (old != null && old != this) {
				old.close();
			}
			// The rest of LOGIN_SUCCESS is the reconnect key.
			send(new MessageBuffer(9).putByte(SimpleSgsProtocol.LOGIN_SUCCESS).putLong(System.nanoTime()));
			return true;
		}

		void reply(String op, JSONObject req, JSONObject payload) throws JSONException {
			push(new JSONObject().put("op", op).put("msgid", req.optString("msgid")).put("status", 0).put("payload", payload));
		}

		void push(JSONObject message) {
			try {
				byte[] bytes = gzip(message.toString());
				send(new MessageBuffer(1 + bytes.length).putByte(SimpleSgsProtocol.SESSION_MESSAGE).putBytes(bytes));
			} catch (IOException e) {
				close();
			}
		}

		void joinChannel(String channel, byte[] id) {
			try {
				send(new MessageBuffer(1 + MessageBuffer.getSize(channel) + id.length).putByte(SimpleSgsProtocol.CHANNEL_JOIN)
						.putString(channel).putBytes(id));
			} catch (IOException e) {
				close();
			}
		}

		/** A table's message; on a broken connection the socket is closed and its reader leaves the table. */
		void channelMessage(byte[] id, String text) {
			try {
				byte[] bytes = gzip(text);
				send(new MessageBuffer(3 + id.length + bytes.length).putByte(SimpleSgsProtocol.CHANNEL_MESSAGE)
						.putByteArray(id).putBytes(bytes));
			} catch (IOException e) {
				try {
					socket.close();
				} catch (IOException closed) {
				}
			}
		}

		void send(MessageBuffer message) throws IOException {
			byte[] frame = message.getBuffer();
			synchronized (out) {
				out.writeShort(frame.length);
				out.write(frame);
				out.flush();
			}
		}

		void close() {
			if (table != null) {
				table.leave(this);
			}
			if (name != null) {
				sessions.remove(name, this);
			}
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	private static byte[] gzip(String text) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(bytes);
		gzip.write(text.getBytes("UTF-8"));
		gzip.close();
		return bytes.toByteArray();
	}

	private static String gunzip(byte[] data) throws IOException {
		GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = gzip.read(buf)) != -1;) {
			bytes.write(buf, 0, n);
		}
		return new String(bytes.toByteArray(), "UTF-8");
	}
}
