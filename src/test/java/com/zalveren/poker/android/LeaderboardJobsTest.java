package com.zalveren.poker.android;

import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.Gallery;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.mw.commonutils.ImageDownloader;
import com.mw.commonutils.MWDeviceGlobals;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The leaderboard from Home. */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardJobsTest
{
	private static String get(String url) throws Exception
	{
		try (InputStream in = new URL(url).openStream())
		{
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static String nameOffered(String name)
	{
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		EditText edit = d.findViewById(R.id.username_edit);
		String offered = edit.getText().toString();
		edit.setText(name != null ? name : offered);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return offered;
	}

	private static boolean listed(ListView list, String name)
	{
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			if (name.equals(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.ldbd_un)).getText()))
			{
				return true;
			}
		}
		return false;
	}

	/** Whether the stand-in has the scores of that uuid: it ranks it on the Chips board. */
	private static boolean ranked(String uuid)
	{
		try
		{
			return !get("http://leaderboard.example/ldbd?type=Chips&all=Y&uuid=" + uuid).contains("\"yr\":\"-\"");
		}
		catch (Exception e)
		{
			return false;
		}
	}

	@Test
	public void nameChosenThenBoardsAndHallOfFame() throws Exception
	{
		MWDeviceGlobals.UN = ""; // as in a new process: no name chosen yet
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.leaderboardButton).performClick();
		Intent next = TestSupport.nextStarted(home, 5);
		assertEquals(LeaderboardActivity.class.getName(), next.getComponent().getClassName());
		LeaderboardActivity lb = Robolectric.buildActivity(LeaderboardActivity.class, next).setup().get();

		// a name someone else has is refused with a suggestion, which is then taken
		String taken = "Lb" + System.nanoTime() % 1000000000L;
		get("http://leaderboard.example/ldbd?uniq=" + taken + "&uuid=other-" + taken + "&appid=x");
		nameOffered(taken);
		TestSupport.idleUntil(() -> !"".equals(MWDeviceGlobals.UN) && !taken.equals(MWDeviceGlobals.UN), 20);
		String mine = nameOffered(null);
		assertNotEquals(taken, mine);
		TestSupport.idleUntil(() -> mine.equals(MWDeviceGlobals.config.optString("##usnm##")), 20);

		// the scores went up with the name
		TestSupport.idleUntil(() -> ranked(MWDeviceGlobals.UUID), 20);

		// country-wise, the hall of fame is fetched again and has leaders
		lb.findViewById(R.id.ldbd_world_local_toggle).performClick();
		TestSupport.idleUntil(() -> lb.findViewById(R.id.msgView) != null
				&& ((TextView) lb.findViewById(R.id.msgView)).getText().toString().startsWith("Leaders among"), 20);

		GridView types = lb.findViewById(R.id.ldbd_gridview);
		types.getChildAt(2).performClick();
		ListView list = lb.findViewById(R.id.ldbd_listview);
		TestSupport.idleUntil(() -> listed(list, mine), 20);
		assertTrue(((TextView) lb.findViewById(R.id.ldbd_rank_view)).getText().toString().startsWith("You Stand - "));
	}

	@Test
	/** The player taps its own hall of fame entry and picks a picture, which is uploaded as its JPEG. */
	public void ownPictureFromTheGalleryIsUploadedToTheHallOfFame() throws Exception
	{
		LeaderboardActivity lb = pick(png());
		String pic = "http://upload.leaderboard.example/im/up/" + MWDeviceGlobals.UUID + ".jpg";
		TestSupport.idleUntil(() -> {
			try
			{
				return get("http://leaderboard.example/ldbd?type=toppers&all=Y&isocc=").contains(MWDeviceGlobals.UUID + "<<>>" + pic);
			}
			catch (Exception e)
			{
				return false;
			}
		}, 20);
		try (InputStream in = new URL(pic).openStream())
		{
			assertArrayEquals(Files.readAllBytes(lb.getFileStreamPath("output.jpg").toPath()), in.readAllBytes());
		}
	}

	/** The upload goes out from another thread than the screen's, and its failure is told on the screen. */
	@Test
	public void theUploadLeavesTheScreenFreeAndItsFailureIsTold() throws Exception
	{
		Thread[] uploader = new Thread[1];
		ProxySelector old = TestSupport.refuse("socket://upload.leaderboard.example", () -> uploader[0] = Thread.currentThread());
		try
		{
			pick(png());
			TestSupport.idleUntil(() -> "Unable to upload picture.".equals(latestTitle()), 20);
			assertNotSame(Looper.getMainLooper().getThread(), uploader[0]);
		}
		finally
		{
			ProxySelector.setDefault(old);
		}
	}

	/** A picked file that is no picture is refused with the upload error, and nothing is sent. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the real decoder, which finds no picture in it
	public void aPickedFileThatIsNoPictureIsRefused() throws Exception
	{
		int[] tries = new int[1];
		ProxySelector old = TestSupport.refuse("socket://upload.leaderboard.example", () -> tries[0]++);
		try
		{
			pick("not a picture".getBytes(StandardCharsets.UTF_8));
			assertEquals("Unable to upload picture.", latestTitle());
			TestSupport.idle(500);
			assertEquals(0, tries[0]);
		}
		finally
		{
			ProxySelector.setDefault(old);
		}
	}

	/** A name check answered with a page that isn't the service's (a proxy's error page) takes the spinner away. */
	@Test
	public void aNameCheckAnsweredWithAnErrorPageLeavesNoSpinner() throws Exception
	{
		HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		page.createContext("/", ex -> {
			byte[] body = "<html>Bad Gateway</html>".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		page.start();
		ProxySelector old = TestSupport.divert("uniq=", page.getAddress().getPort(), () -> {});
		try
		{
			MWDeviceGlobals.UN = "";
			Robolectric.buildActivity(LeaderboardActivity.class).setup();
			nameOffered("Err" + System.nanoTime() % 1000000000L);
			TestSupport.idleUntil(() -> "Unable to retrieve scores.".equals(latestTitle()), 20);
			for (Dialog d : ShadowDialog.getShownDialogs())
			{
				assertFalse(d instanceof ProgressDialog && d.isShowing());
			}
		}
		finally
		{
			ProxySelector.setDefault(old);
			page.stop(0);
		}
	}

	/** The title of the alert shown last, "" before any. */
	private static CharSequence latestTitle()
	{
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null ? "" : Shadows.shadowOf(d).getTitle();
	}

	/** A 300x200 PNG. */
	private static byte[] png()
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/**
	 * Opens the leaderboard for a player that leads the Chips board, taps its own hall of fame entry
	 * and answers the chooser with a file of the device's media store holding the given bytes.
	 */
	private static LeaderboardActivity pick(byte[] bytes) throws Exception
	{
		MWDeviceGlobals.config.put("##usnm##", "Pic" + System.nanoTime() % 1000000000L);
		// more chips than any player before, so that this player leads the Chips board
		GameApplication.getInstance().getGameData().getGameBank().setAvailableCoins(System.currentTimeMillis());
		LeaderboardActivity lb = Robolectric.buildActivity(LeaderboardActivity.class).setup().get();
		String uuid = MWDeviceGlobals.UUID;
		TestSupport.idleUntil(() -> ranked(uuid), 20);
		lb.findViewById(R.id.ldbd_world_local_toggle).performClick();
		TestSupport.idleUntil(() -> ownEntry(lb) >= 0, 20);
		Gallery gallery = lb.findViewById(R.id.hof_gallery);
		gallery.performItemClick(null, ownEntry(lb), 0);
		ShadowActivity.IntentForResult pick = shadowOf(lb).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());

		ContentValues picture = new ContentValues();
		picture.put(MediaStore.Images.Media.DISPLAY_NAME, "picked.png");
		Uri uri = lb.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picture);
		Cursor row = lb.getContentResolver().query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null);
		row.moveToFirst();
		File file = new File(row.getString(0));
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), bytes);
		shadowOf(lb).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
		return lb;
	}

	/** The hall of fame's entry of this player, the one offering "Upload Your Pic"; -1 when not listed. */
	private static int ownEntry(LeaderboardActivity lb)
	{
		Gallery gallery = lb.findViewById(R.id.hof_gallery);
		for (int i = 0; gallery != null && i < gallery.getAdapter().getCount(); i++)
		{
			if (((ImageDownloader.Result) gallery.getAdapter().getItem(i)).uuid.equals(MWDeviceGlobals.UUID))
			{
				return i;
			}
		}
		return -1;
	}
}
