package com.zalveren.poker.android;

import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Gallery;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.mw.commonutils.ImageDownloader;
import com.mw.commonutils.MWDeviceGlobals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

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

		// the gallery answers with a picture of the device's media store
		ContentValues picture = new ContentValues();
		picture.put(MediaStore.Images.Media.DISPLAY_NAME, "picked.png");
		Uri uri = lb.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picture);
		Cursor row = lb.getContentResolver().query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null);
		row.moveToFirst();
		File file = new File(row.getString(0));
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file))
		{
			Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(lb).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));

		String pic = "http://upload.leaderboard.example/im/up/" + uuid + ".jpg";
		assertTrue(get("http://leaderboard.example/ldbd?type=toppers&all=Y&isocc=").contains(uuid + "<<>>" + pic));
		try (InputStream in = new URL(pic).openStream())
		{
			assertArrayEquals(Files.readAllBytes(lb.getFileStreamPath("output.jpg").toPath()), in.readAllBytes());
		}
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
