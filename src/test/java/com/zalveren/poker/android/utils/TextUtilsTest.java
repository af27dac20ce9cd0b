/*
 * Checks that the game-screen font pass reaches tagged text views at any depth, gives each of the
 * two tags its own typeface, and leaves untagged views alone.
 */
package com.zalveren.poker.android.utils;

import static org.junit.Assert.*;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextUtilsTest
{
	@Test
	public void onlyTaggedDescendantsGetTheGameFonts()
	{
		Context context = RuntimeEnvironment.getApplication();
		LinearLayout root = new LinearLayout(context);
		// The game view sits one level down, inside inner, so the pass must walk descendants and
		// not just direct children.
		LinearLayout inner = new LinearLayout(context);
		TextView game = new TextView(context), bonus = new TextView(context), plain = new TextView(context);
		game.setTag("STYLEME_GAME");
		bonus.setTag(TextUtils.STYLE_MARKER_TAG_BONUS);
		inner.addView(game);
		root.addView(inner);
		root.addView(bonus);
		root.addView(plain);
		// Kept so that assertSame can show the untagged view still holds the very same Typeface
		// object.
		android.graphics.Typeface before = plain.getTypeface();

		TextUtils.applyGameScreenFont(context, root);

		assertNotNull(game.getTypeface());
		assertNotSame(game.getTypeface(), bonus.getTypeface());
		assertSame(before, plain.getTypeface());
	}
}
