/*
 * Applies two asset fonts to TextViews whose tag is styleme_game or styleme_bonus, compared
 * ignoring case. The ViewGroup overload walks the tree depth-first and calls the TextView overload
 * for each text view. That overload loads both fonts on first use and caches them in static
 * fields.
 */
package com.zalveren.poker.android.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.TextView;

public class TextUtils
{
	public static final String STYLE_MARKER_TAG_GAME = "styleme_game";
	public static final String STYLE_MARKER_TAG_BONUS = "styleme_bonus";

	private static Typeface fontStyleGame;
	private static Typeface fontStyleBonus;

	private static void buildGameScreenFonts(Context context)
	{
		// Both fonts load together on the first call, keyed on the game font alone.
		if (fontStyleGame == null)
		{
			fontStyleGame = Typeface.createFromAsset(context.getAssets(), "data/fonts/MOOLBOR.TTF");

			fontStyleBonus = Typeface.createFromAsset(context.getAssets(), "laconic_bold.ttf");
		}
	}

	public static void applyGameScreenFont(Context context, TextView view)
	{
		buildGameScreenFonts(context);

		// Untagged views and views with other tags keep their current font.
		if (view.getTag() != null && view.getTag() instanceof String)
		{
			if (((String) view.getTag()).equalsIgnoreCase(STYLE_MARKER_TAG_GAME))
			{
				view.setTypeface(fontStyleGame);
			}
			else if (((String) view.getTag()).equalsIgnoreCase(STYLE_MARKER_TAG_BONUS))
			{
				view.setTypeface(fontStyleBonus);
			}
		}
	}

	public static void applyGameScreenFont(Context context, ViewGroup vg)
	{
		for (int i = 0; i < vg.getChildCount(); i++)
		{
			// Nested groups are checked first, so recursion reaches text views at any depth;
			// TextView subclasses such as buttons also match.
			if (vg.getChildAt(i) instanceof ViewGroup)
			{
				applyGameScreenFont(context, (ViewGroup) vg.getChildAt(i));
			}
			else if (vg.getChildAt(i) instanceof TextView)
			{
				applyGameScreenFont(context, (TextView) vg.getChildAt(i));
			}
		}
	}

}
