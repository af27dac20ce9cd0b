package com.zalveren.poker.android;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.mw.commonutils.MWDeviceGlobals;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The leaderboard from Home (jobs H5, LB1-LB4). */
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

	@Test
	public void nameChosenThenBoardsAndHallOfFame() throws Exception
	{
		MWDeviceGlobals.UN = ""; // as in a new process: no name chosen yet
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.leaderboardButton).performClick();
		Intent next = TestSupport.nextStarted(home, 5);
		assertEquals(LeaderboardActivity.class.getName(), next.getComponent().getClassName());
		LeaderboardActivity lb = Robolectric.buildActivity(LeaderboardActivity.class, next).setup().get();

		// LB1: a name someone else has is refused with a suggestion, which is then taken
		String taken = "Lb" + System.nanoTime() % 1000000000L;
		get("http://leaderboard.example/ldbd?uniq=" + taken + "&uuid=other-" + taken + "&appid=x");
		nameOffered(taken);
		TestSupport.idleUntil(() -> !"".equals(MWDeviceGlobals.UN) && !taken.equals(MWDeviceGlobals.UN), 20);
		String mine = nameOffered(null);
		assertNotEquals(taken, mine);
		TestSupport.idleUntil(() -> mine.equals(MWDeviceGlobals.config.optString("##usnm##")), 20);

		// LB2: the scores went up with the name
		String board = "http://leaderboard.example/ldbd?type=Chips&all=Y&uuid=" + MWDeviceGlobals.UUID;
		TestSupport.idleUntil(() -> {
			try
			{
				return !get(board).contains("\"yr\":\"-\"");
			}
			catch (Exception e)
			{
				return false;
			}
		}, 20);

		// LB3 + LB4: country-wise, the hall of fame is fetched again and has leaders
		lb.findViewById(R.id.ldbd_world_local_toggle).performClick();
		TestSupport.idleUntil(() -> lb.findViewById(R.id.msgView) != null
				&& ((TextView) lb.findViewById(R.id.msgView)).getText().toString().startsWith("Leaders among"), 20);

		GridView types = lb.findViewById(R.id.ldbd_gridview);
		types.getChildAt(2).performClick();
		ListView list = lb.findViewById(R.id.ldbd_listview);
		TestSupport.idleUntil(() -> listed(list, mine), 20);
		assertTrue(((TextView) lb.findViewById(R.id.ldbd_rank_view)).getText().toString().startsWith("You Stand - "));
	}
}
