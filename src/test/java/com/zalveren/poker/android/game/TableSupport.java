package com.zalveren.poker.android.game;

import static com.zalveren.poker.android.game.MainGameActivityTest.fromHome;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.zalveren.poker.PlayingScreen;
import com.zalveren.poker.android.GameApplication;
import com.zalveren.poker.android.R;
import com.zalveren.poker.android.TestSupport;
import com.zalveren.poker.android.utils.NetworkUtils;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shared by the table's tests: the table as a new guest opens it from Home, and a user's tap on one
 * of its libgdx actors, which libgdx's AndroidInput hands to the Stage at the next frame.
 */
final class TableSupport
{
	private TableSupport()
	{
	}

	/** A new guest's Home, Play Now tapped, and the game started with Home's intent, once its table is PlayingScreen. */
	static MainGameActivity playNow()
	{
		MainGameActivity game = fromHome(R.id.multiplayer_playnow);
		TestSupport.idleUntil(() -> game.pokerGame.getScreen() instanceof PlayingScreen, 30);
		return game;
	}

	/**
	 * Taps the actor's centre: MotionEvent DOWN and UP at its place on the libgdx view, then a few
	 * frames. Where another actor or none is at that place (the actor hidden or covered), the
	 * touchDown and touchUp go as InputEvents through its Stage to the actor instead.
	 */
	static void tap(Actor actor)
	{
		Stage stage = actor.getStage();
		Vector2 place = new Vector2(-1, -1);
		// A panel that slides in is tapped once it stands still on the screen.
		TestSupport.idleUntil(() -> {
			Vector2 now = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
			boolean still = now.equals(place);
			place.set(now);
			return still && now.x >= 0 && now.x < stage.getWidth() && now.y >= 0 && now.y < stage.getHeight();
		}, 10);
		Actor hit = stage.hit(place.x, place.y, true);
		if (hit != null && hit.isDescendantOf(actor))
		{
			stage.stageToScreenCoordinates(place);
			View view = ((AndroidGraphics) Gdx.graphics).getView();
			long now = SystemClock.uptimeMillis();
			for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			{
				MotionEvent event = MotionEvent.obtain(now, now, action, place.x, place.y, 0);
				view.dispatchTouchEvent(event);
				event.recycle();
			}
		}
		else
		{
			for (InputEvent.Type type : new InputEvent.Type[] { InputEvent.Type.touchDown, InputEvent.Type.touchUp })
			{
				InputEvent event = new InputEvent();
				event.setStage(stage);
				event.setType(type);
				event.setStageX(place.x);
				event.setStageY(place.y);
				actor.fire(event);
			}
		}
		TestSupport.idle(100);
	}

	/** The OP_MOVE_CLIENT messages that the sgs stand-in received from this app's game-server login, oldest first. */
	static JSONArray moves() throws Exception
	{
		URL url = new URL("http://localhost/moves?name=" + URLEncoder.encode(NetworkUtils.getCurrentRDSId(), "UTF-8"));
		try (InputStream in = url.openStream())
		{
			return new JSONArray(new String(in.readAllBytes(), "UTF-8"));
		}
	}

	/** The ACTION_PAYLOAD of the last action that the sgs stand-in received from this app, once there are count actions. */
	static JSONObject lastAction(int count) throws Exception
	{
		JSONArray[] actions = new JSONArray[1];
		TestSupport.idleUntil(() -> {
			actions[0] = new JSONArray();
			try
			{
				JSONArray all = moves();
				for (int i = 0; i < all.length(); i++)
				{
					if (all.getJSONObject(i).has("ACTION_PAYLOAD"))
					{
						actions[0].put(all.getJSONObject(i).getJSONObject("ACTION_PAYLOAD"));
					}
				}
			}
			catch (Exception e)
			{
				throw new AssertionError(e);
			}
			return actions[0].length() >= count;
		}, 30);
		return actions[0].getJSONObject(count - 1);
	}

	/** The score that the web stand-in holds for this guest's account. */
	static long score()
	{
		String rds = GameApplication.getInstance().getGameData().getUser().getRdsId();
		try (InputStream in = new URL("https://profile.pokerserver.example:442/gameserver_pkr?websocket=1&action=sync_account&rdsid=" + rds).openStream())
		{
			return new JSONObject(new String(in.readAllBytes(), "UTF-8")).getJSONObject("ActResp").getLong("score");
		}
		catch (Exception e)
		{
			throw new AssertionError(e);
		}
	}

	/** The actor of the table's dialogs (PlayingScreen.stageButtons) showing this text, or null. */
	static Actor find(String text)
	{
		return find(PlayingScreen.stageButtons.getRoot(), text);
	}

	static Actor find(Group group, String text)
	{
		for (Actor actor : group.getChildren())
		{
			if (actor instanceof TextButton && text.equals(((TextButton) actor).getText().toString())
					|| actor instanceof Label && text.equals(((Label) actor).getText().toString()))
			{
				return actor;
			}
			Actor inside = actor instanceof Group && !(actor instanceof TextButton) ? find((Group) actor, text) : null;
			if (inside != null)
			{
				return inside;
			}
		}
		return null;
	}
}
