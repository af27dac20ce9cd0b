package com.zalveren.poker.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.zalveren.poker.android.game.MainGameActivity;
import com.zalveren.poker.android.user.AccountUser;
import com.zalveren.poker.android.user.PokerFriends;
import com.zalveren.poker.server.RdsServerInfo;

import java.io.IOException;
import java.net.ProxySelector;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Friends screen, reached from Home's Play with Friends. */
@RunWith(RobolectricTestRunner.class)
public class FriendsJobsTest
{
	private AccountUser me;

	private FriendSide friend;

	@Before
	public void setUp() throws Exception
	{
		TestSupport.newProcess();
		TestSupport.guestLogin();
		me = GameApplication.getInstance().getGameData().getUser();
		friend = new FriendSide();
	}

	@After
	public void tearDown() throws Exception
	{
		friend.close();
	}

	/** The friend's request is accepted, then listed as a friend, online; its buttons. */
	@Test
	public void tabsListWhatTheServerHasAndAcceptingARequestMakesAFriend() throws Exception
	{
		friend.add(me.getRdsId());
		FriendsActivity friends = open();
		TabHost tabs = (TabHost) friends.findViewById(R.id.tabHost);

		tabs.setCurrentTab(2);
		row(friends.friendRequestsList).findViewById(R.id.friend_item_add).performClick();
		TestSupport.idleUntil(() -> GameApplication.getInstance().getGameData().getGameBank().getFriendsFailedRdsIds().isEmpty(), 20);

		tabs.setCurrentTab(1);
		row(friends.allFriendsList).findViewById(R.id.friend_item_message).performClick();
		Intent chat = started(friends, ChatActivity.class);
		assertEquals(friend.id(), chat.getStringExtra("frndsRdsId"));

		tabs.setCurrentTab(0);
		row(friends.onlineFriendsList);

		friends.findViewById(R.id.fbinvite).performClick();
		started(friends, NewShareActivity.class);
	}

	/** A friend queued at the table is online; Play reaches it, a no and a yes come back. */
	@Test
	public void playSendsTheInviteToTheFriendAndItsAnswerComesBack() throws Exception
	{
		GameApplication.getInstance().getGameData().getGameBank().addFriendsFailedRdsIds(friend.id());
		FriendsActivity friends = open();
		View play = row(friends.onlineFriendsList).findViewById(R.id.friend_item_play);

		play.performClick();
		JSONObject invite = friend.push("playreq");
		assertEquals(me.getRdsId(), invite.getString("p1"));
		answer(invite, false);
		TestSupport.idleUntil(() -> {
			Dialog shown = ShadowDialog.getLatestDialog();
			TextView title = shown == null ? null : (TextView) shown.findViewById(R.id.title);
			return title != null && shown.isShowing() && "Request Rejected!".equals(title.getText().toString());
		}, 20);

		play.performClick();
		answer(friend.push("playreq"), true);
		Intent game = started(friends, MainGameActivity.class);
		assertEquals("friends-table", game.getStringExtra("channel"));
		assertEquals(20, game.getIntExtra("bigBlind", -1));
	}

	@Test
	public void failedListHidesTheProgressAndShowsTheNetworkError() throws IOException
	{
		// the online friends request ends at a loopback port where nothing listens
		ProxySelector old = TestSupport.refuse("action=get_pkr_online_friends", () -> {});
		try
		{
			FriendsActivity friends = open();
			String alert = friends.getString(R.string.checkInternetConnection);
			TestSupport.idleUntil(() -> {
				AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
				return shown != null && shown.isShowing() && alert.equals(Shadows.shadowOf(shown).getMessage().toString());
			}, 30);
			assertNotEquals(View.VISIBLE, friends.findViewById(R.id.myprogressbar).getVisibility());
		}
		finally
		{
			ProxySelector.setDefault(old);
		}
	}

	/**
	 * The friend's app answering an invite: a yes names its table, as its table screen sends it once
	 * seated; a no is empty, as the request dialog's NO sends it.
	 */
	private void answer(JSONObject invite, boolean yes) throws Exception
	{
		RdsServerInfo table = me.getRdsServerInfo();
		friend.chat.sendGameAcceptRequest(friend.to(me), "a" + System.nanoTime(), invite.getString("game_req_id"), yes,
				yes ? 20 : 0, yes ? 400 : 0, yes ? "friends-table" : "", yes ? table.getHost() + ":" + table.getPort() : "");
	}

	private FriendsActivity open()
	{
		HomeActivity home = FriendSide.home();
		home.findViewById(R.id.multiplayer_playwithfriends).performClick();
		return Robolectric.buildActivity(FriendsActivity.class, started(home, FriendsActivity.class)).setup().get();
	}

	/** The next start of the given screen (the login's own start of Home may come first). */
	static Intent started(Activity from, Class<?> screen)
	{
		Intent next;
		do
		{
			next = TestSupport.nextStarted(from, 20);
		}
		while (!screen.getName().equals(next.getComponent().getClassName()));
		return next;
	}

	/** The friend's row, once the list shows it. */
	private View row(ListView list)
	{
		int[] at = {-1};
		TestSupport.idleUntil(() -> {
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			{
				if (friend.id().equals(((PokerFriends) list.getAdapter().getItem(i)).getRdsId()))
				{
					at[0] = i;
				}
			}
			return at[0] >= 0;
		}, 20);
		return list.getAdapter().getView(at[0], null, list);
	}
}

