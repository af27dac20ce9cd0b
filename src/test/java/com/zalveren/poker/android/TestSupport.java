package com.zalveren.poker.android;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;

import com.zalveren.poker.server.FailedMessagesSender;
import com.zalveren.poker.server.FriendsRdsIdSender;
import com.zalveren.poker.server.GameServer;
import com.zalveren.poker.server.RemoteGameServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * Shared by the job tests: the app's replies come from worker threads and the stand-ins (started by
 * the build), and are posted to the main looper, so the tests run that looper while they wait.
 */
public final class TestSupport
{
	private TestSupport()
	{
	}

	/**
	 * Runs the main looper, its clock moving on with real time, until done holds; fails after the
	 * given seconds.
	 */
	public static void idleUntil(BooleanSupplier done, int seconds)
	{
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!done.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
			{
				fail("nothing came in " + seconds + " s");
			}
			idle(50);
		}
	}

	/**
	 * Sends every request whose URL holds the given part to a loopback port where nothing listens,
	 * counting each try; the others go direct. Returns the selector it replaced, to be set back.
	 */
	public static ProxySelector refuse(String part, Runnable onTry) throws IOException
	{
		int closed;
		try (ServerSocket s = new ServerSocket(0))
		{
			closed = s.getLocalPort();
		}
		return divert(part, closed, onTry);
	}

	/**
	 * Sends every request whose URL holds the given part to the given loopback port as its proxy (a
	 * SOCKS one for a plain socket's socket:// address), counting each try; the others go direct.
	 * Returns the selector it replaced, to be set back.
	 */
	public static ProxySelector divert(String part, int port, Runnable onTry)
	{
		ProxySelector old = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector()
		{
			public List<Proxy> select(URI uri)
			{
				if (!uri.toString().contains(part))
				{
					return List.of(Proxy.NO_PROXY);
				}
				onTry.run();
				return List.of(new Proxy("socket".equals(uri.getScheme()) ? Proxy.Type.SOCKS : Proxy.Type.HTTP,
						new InetSocketAddress("127.0.0.1", port)));
			}

			public void connectFailed(URI uri, SocketAddress sa, IOException e)
			{
			}
		});
		return old;
	}

	/** Runs the main looper for the given time. */
	public static void idle(long millis)
	{
		ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
		try
		{
			Thread.sleep(millis);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}

	/** The next activity that the given one starts, waiting for it up to the given seconds. */
	public static Intent nextStarted(Activity activity, int seconds)
	{
		Intent[] next = new Intent[1];
		idleUntil(() -> (next[0] = Shadows.shadowOf(activity).getNextStartedActivity()) != null, seconds);
		return next[0];
	}

	/**
	 * Logs in as a new guest through LoginActivity's own button, as a user does on first start, and
	 * returns once the account that the web stand-in made is stored.
	 */
	public static LoginActivity guestLogin()
	{
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
				new Intent().putExtra(LoginActivity.LAST_ACTIVITY, -1)).setup().get();
		login.findViewById(R.id.guestLoginButton).performClick();
		idleUntil(() -> GameApplication.getInstance().isLoggedIn(), 30);
		return login;
	}

	/**
	 * A new app process for the next user: the process-wide server connections and the friend id and
	 * failed message senders belong to the user they were made for, so they are dropped, as a new process has none.
	 */
	public static void newProcess() throws Exception
	{
		for (RemoteGameServer server : new RemoteGameServer[] {GameServer.communicatingServer, GameServer.remoteServer})
		{
			if (server != null)
			{
				server.setCallback(null);
				server.disconnect();
			}
		}
		GameServer.communicatingServer = null;
		GameServer.remoteServer = null;
		for (Class<?> singleton : new Class<?>[] {FriendsRdsIdSender.class, FailedMessagesSender.class})
		{
			Field self = singleton.getDeclaredField("selfInstance");
			self.setAccessible(true);
			self.set(null, null);
		}
	}
}
