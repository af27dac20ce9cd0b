/*
 * Runs MWHttpConnection against a local HTTP server and checks that a text fetch, a binary fetch
 * and a fetch after the server stops each give exactly the expected callbacks, on the main thread.
 * Each callback is recorded with whether it ran on the main looper.
 */
package com.mw.commonutils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.zalveren.poker.android.TestSupport;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MWHttpConnectionTest
{
	/** Each answer, with whether it came on the main thread. */
	private final List<Object> answers = new ArrayList<Object>();

	/**
	 * The bytes callback adds a line with the length and then the array itself, so content can be
	 * compared.
	 */
	private final MWHttpCallback callback = new MWHttpCallback()
	{
		public void connectionFailed(MWHttpConnection connection, int responseCode, String responseMessage)
		{
			answers.add(onMain() + " failed " + responseCode);
		}

		public void connectionSuccessful(MWHttpConnection connection, byte[] response, int length)
		{
			answers.add(onMain() + " bytes " + length);
			answers.add(response);
		}

		public void connectionSuccessful(MWHttpConnection connection, String response)
		{
			answers.add(onMain() + " text " + response);
		}
	};

	private static boolean onMain()
	{
		return Looper.myLooper() == Looper.getMainLooper();
	}

	private List<Object> fetch(String url, boolean binary)
	{
		answers.clear();
		MWHttpConnection con = new MWHttpConnection(url, callback);
		con.binary = binary;
		// The wait below looks for a thread named MWHttpConnection to be gone.
		con.fetch();
		// once the worker has ended, every answer it would give is on the main looper
		TestSupport.idleUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("MWHttpConnection")), 20);
		// Runs the main-looper tasks the worker posted, so the callbacks land before answers is
		// copied.
		ShadowLooper.idleMainLooper();
		return new ArrayList<Object>(answers);
	}

	@Test
	public void answersTextBytesAndFailureOnceOnTheMainThread() throws Exception
	{
		// Port 0 lets the system choose a free port, read back for the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// The é takes two bytes in UTF-8, so the body is 6 bytes for 5 characters.
		byte[] body = "héllo".getBytes(StandardCharsets.UTF_8);
		server.createContext("/", ex -> {
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/x?a=1";
		try
		{
			// One entry proves the text callback came exactly once.
			assertEquals(List.of("true text héllo"), fetch(url, false));
			List<Object> bytes = fetch(url, true);
			assertEquals(2, bytes.size());
			assertEquals("true bytes " + body.length, bytes.get(0));
			assertArrayEquals(body, (byte[]) bytes.get(1));
		}
		finally
		{
			server.stop(0);
		}
		// Nothing listens after stop, so the fetch fails and reports code -1.
		assertEquals(List.of("true failed -1"), fetch(url, false));
	}
}
