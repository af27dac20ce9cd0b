/*
 * Static helpers for a libgdx poker screen: they scale scene2d actors and coordinates from a base
 * camera size to the current screen, format chip counts and durations, and build card and gift
 * tables. The resize methods look sprite names up in Assets.standardSizes and pass the sizes
 * through adjustWid/adjustHgt, which choose a scale axis by comparing the base aspect ratio with
 * the screen's. adjustX/adjustY add centering and a Y flip on top of that. All scaling reads
 * Gdx.graphics and Assets at call time, so both must be ready before the first call.
 */
package com.mw.libgdxgeneral;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.mw.activity.R;
import com.zalveren.poker.Assets;
import com.zalveren.poker.utils.ErrorHandler;

import java.util.ArrayList;

public class Utils {
	
	/**
	 * Sizes the actor from the first standardSizes entry matching spriteName and centres its
	 * origin so later rotation or scaling pivots on the middle. "cardback" is multiplied by
	 * cardScale and "card" by cardNewScale. With no match, a null name or "_keep", the actor's
	 * current size is rescaled instead, so calling this twice on an unmatched actor compounds the
	 * scaling.
	 */
	public static void resize(Actor actor, String spriteName) {
		
		if (spriteName != null && spriteName != "_keep"){
			for (int i=0;i<=Assets.standardSizes.size()-1;i++) {
				if (Assets.standardSizes.get(i).name.equals(spriteName)) {
					if (spriteName.equals("cardback")) {
						actor.setSize(adjustWid(Assets.standardSizes.get(i).width)*Assets.cardScale,adjustHgt(Assets.standardSizes.get(i).height)*Assets.cardScale);
						actor.setOrigin(actor.getWidth()/2,actor.getHeight()/2);
					}
					else if (spriteName.equals("card")) {
						actor.setSize(adjustWid(Assets.standardSizes.get(i).width)*Assets.cardNewScale,adjustHgt(Assets.standardSizes.get(i).height)*Assets.cardNewScale);
						actor.setOrigin(actor.getWidth()/2,actor.getHeight()/2);
					}
					else {
						actor.setSize(adjustWid(Assets.standardSizes.get(i).width),adjustHgt(Assets.standardSizes.get(i).height));
						actor.setOrigin(actor.getWidth()/2,actor.getHeight()/2);
					} 	
					return;	
				}
					
			}
		} 
		
		// no standard size found: scale the actor's current size
		actor.setSize(adjustWid(actor.getWidth()),adjustHgt(actor.getHeight()));
		actor.setOrigin(actor.getWidth()/2,actor.getHeight()/2);
		
	}
	
	/**
	 * Same as resize without the card scales, except that the five action icon names always get a
	 * base size of 30 by 33 before any table lookup.
	 */
	public static void resize1(Actor actor, String spriteName) {
		
		if (spriteName != null && spriteName != "_keep"){
			
			if (spriteName == "bet_icon" || spriteName == "call_check_icon" || spriteName == "fold_icon" || spriteName == "raise_icon" || spriteName == "allin_icon") {
				actor.setSize(adjustWid1(30),adjustHgt1(33));
				actor.setOrigin(actor.getWidth()/2,actor.getHeight()/2);
				return;
			}
			for (int i=0;i<=Assets.standardSizes.size()-1;i++) {     
				if (Assets.standardSizes.get(i).name.equals(spriteName)) {
					actor.setSize(adjustWid1(Assets.standardSizes.get(i).width),adjustHgt1(Assets.standardSizes.get(i).height));
					actor.setOrigin(actor.getWidth()/2,actor.getHeight()/2);
					return;	
				}		
			}
		}
		
		// no standard size found: scale the actor's current size
		actor.setSize(adjustWid1(actor.getWidth()),adjustHgt1(actor.getHeight()));
		actor.setOrigin(actor.getWidth()/2,actor.getHeight()/2);
		
	}
	
	public static int adjustScreenY(float y) {
		
		return adjustY(y);
	}
	
	public static int adjustScreenX(float x) {
		return adjustX(x);
	}
	
	/**
	 * Returns the scaled base width for spriteName, or 0 if the name is not in standardSizes.
	 * "cardback" is first shrunk to 90%, so a base width of 100 is scaled as 90.
	 */
	public static int getadjustWid(String spriteName) {
		for (int i=0;i<=Assets.standardSizes.size()-1;i++) {
			if (Assets.standardSizes.get(i).name.equals(spriteName)) {
				if ("cardback".equals(spriteName))
					return adjustWid(Assets.standardSizes.get(i).width*0.9f);
				else
					return adjustWid(Assets.standardSizes.get(i).width);
			}		
		}
		return 0;
	}
	
	/**
	 * Unlike getadjustWid, this applies the 90% shrink to every matched name, not only "cardback".
	 * It returns 0 when the name is not found.
	 */
	public static int getadjustHeight(String spriteName) {
		for (int i=0;i<=Assets.standardSizes.size()-1;i++) {
			if (Assets.standardSizes.get(i).name.equals(spriteName)) {
				return adjustHgt(Assets.standardSizes.get(i).height*0.9f);
			}		
		}
		return 0;
	}
	
	public static int adjustWid1(float width) {
		return adjustWid(width);
	}
	
	public static int adjustHgt1(float height) {
		return adjustHgt(height);
	}
	
	/**
	 * When the screen is as wide as or narrower than the base aspect ratio, it scales by
	 * CAMERA_WIDTH/BASE_CAMERA_WIDTH. When the screen is wider, it scales by
	 * CAMERA_HEIGHT/BASE_CAMERA_HEIGHT. For example, if CAMERA_WIDTH is twice BASE_CAMERA_WIDTH,
	 * then 50 becomes 100. The result is truncated to int.
	 */
	public static int adjustWid(float width) {
		int curWid = Gdx.graphics.getWidth();
		int curHgt = Gdx.graphics.getHeight();
	   
		if ((Assets.BASE_CAMERA_WIDTH/Assets.BASE_CAMERA_HEIGHT) == ((float) curWid/curHgt))  {
			// same aspect ratio
			return (int) (Assets.CAMERA_WIDTH*width/Assets.BASE_CAMERA_WIDTH); 
	    }
		else if ((Assets.BASE_CAMERA_WIDTH/Assets.BASE_CAMERA_HEIGHT) > ((float) curWid/curHgt)) {
			// screen narrower than the base aspect ratio
			return (int) (Assets.CAMERA_WIDTH*width/Assets.BASE_CAMERA_WIDTH); 
		}
		else if ((Assets.BASE_CAMERA_WIDTH/Assets.BASE_CAMERA_HEIGHT) < ((float) curWid/curHgt)) {
			// screen wider than the base aspect ratio
			return (int) (Assets.CAMERA_HEIGHT*width/Assets.BASE_CAMERA_HEIGHT); 
		}
		
		// Reached only when no comparison holds, for example a NaN screen ratio from a 0 by 0
		// window; the width is then returned unscaled.
		return (int)width;
	}
	
	/**
	 * Uses the same axis choice as adjustWid, so width and height scale by one shared factor and
	 * keep the sprite's proportions.
	 */
	public static int adjustHgt(float height) {
		int curWid = Gdx.graphics.getWidth();
		int curHgt = Gdx.graphics.getHeight();
	   
		if ((Assets.BASE_CAMERA_WIDTH/Assets.BASE_CAMERA_HEIGHT) == ((float) curWid/curHgt))  {
			// same aspect ratio
			return (int) (Assets.CAMERA_HEIGHT*height/Assets.BASE_CAMERA_HEIGHT); 
	    }
		else if ((Assets.BASE_CAMERA_WIDTH/Assets.BASE_CAMERA_HEIGHT) > ((float) curWid/curHgt)) {
			// screen narrower than the base aspect ratio
			return (int) (Assets.CAMERA_WIDTH*height/Assets.BASE_CAMERA_WIDTH); 
		}
		else if ((Assets.BASE_CAMERA_WIDTH/Assets.BASE_CAMERA_HEIGHT) < ((float) curWid/curHgt)) {
			// screen wider than the base aspect ratio
			return (int) (Assets.CAMERA_HEIGHT*height/Assets.BASE_CAMERA_HEIGHT); 
		}
		return (int)height;
	}
	
	/**
	 * Scales x, then shifts it left by half of the amount the background is wider than the camera,
	 * centring base coordinates on the visible area.
	 */
	public static int adjustX(float x) {
		float adjust = (float) ( Assets.backgroundRegion.getWidth() - Assets.CAMERA_WIDTH )/2;
		return (int) (adjustWid(x) - adjust);
	}
	
	/**
	 * Scales and centres y as adjustX does, then subtracts the result from CAMERA_HEIGHT, turning
	 * a top-down coordinate into libgdx's bottom-up one.
	 */
	public static int adjustY(float y) {
		float adjust = (float) ( Assets.backgroundRegion.getHeight() - Assets.CAMERA_HEIGHT )/2;
		return (int) ( Assets.CAMERA_HEIGHT - ( adjustHgt(y) - adjust ) ); 
	}
	
	/**
	 * Both this and price have 14 entries, so an index valid in one is valid in the other.
	 */
	public static int images[] = {R.drawable.gift7_smiley_crying,R.drawable.gift18_rose,R.drawable.gift1_coconut_water,
		R.drawable.gift10_tomato_splatter,R.drawable.gift2_donkey,R.drawable.gift14_beer_glass,
		R.drawable.gift4_perfume,R.drawable.gift5_portion,R.drawable.gift12_whisky,R.drawable.gift13_wine,R.drawable.gift11_watch,
		R.drawable.gift8_sunglass,R.drawable.gift3_grenade,R.drawable.gift6_singer};
	
	public static int price[] = { 50, 50, 100, 100, 200, 200, 300, 500, 500, 600, 650, 650, 650, 700};
	
	/**
	 * Recursively splits off the last three digits. For example, "1234567" becomes
	 * insertCommas("1234") + ",567", which gives "1,234,567". Strings shorter than four
	 * characters, including "", come back unchanged.
	 */
	public static String insertCommas(String chips) {
		
		if (chips.length() < 4) {
			return chips;
		} else {
			return insertCommas(chips.substring(0, chips.length()-3))+","+chips.substring(chips.length()-3,chips.length()); 
		}
	}
	
	/**
	 * Exact multiples of 1000 or 1000000 become "2K" or "3M". Otherwise digits are emitted from
	 * the 10^3 (or 10^6) place downward, with a point after the first digit, until the remainder
	 * hits 0, which drops trailing zeros. Example: 1050 gives "1." with remainder 50, then "1.0",
	 * then "1.05", so the result is "1.05K". Values below 1000, including negatives, are returned
	 * as plain numbers.
	 */
	public static String convertToShortForm(int chips) {
		try {
		if ( chips >= 1000 && chips < 1000000) {
			
			if (chips % 1000 == 0)
				return (chips/1000)+"K";
			String str = "";
			
			for (int i = 3; chips > 0; i--) {
				int div = (int) Math.pow(10, i);
				int q = chips/div;
				str += q;
				if (i == 3) str += ".";
				chips = chips%div;
			}
			str += "K";
			return str;
		} else if ( chips >= 1000000) {
			if (chips % 1000000 == 0)
				return (chips/1000000)+"M";
			String str = "";
			for (int i = 6; chips > 0; i--) {
				int div = (int) Math.pow(10, i);
				int q = chips/div;
				str += q;
				if (i == 6) str += ".";
				chips = chips%div;
			}
			str += "M";
			return str;
		} else 
			return chips+"";
		} catch (Exception e) {
			com.zalveren.poker.utils.ErrorHandler.handleException(e);
			return chips+"";
		}
	}
	
	/**
	 * Example: 3725 gives 1 hour, remainder 125, 2 minutes and 5 seconds, so "1 HRS 2 MINS 5
	 * SECS". Zero parts are omitted, so 0 gives "" and 120 gives "2 MINS " with a trailing space.
	 */
	public static String convertToMins(int s) {
		
		int hours = s / 3600, 
		remainder = s % 3600, 
		minutes = remainder / 60, 
		seconds = remainder % 60;
		
		String str = "";
		str += (hours != 0)? (hours + " HRS ") : "";
		str += (minutes != 0)? (minutes  + " MINS ") : "";
		str += (seconds != 0)? (seconds  + " SECS") : "";
		
		return str;
	}
	
	/**
	 * Returns 52 ranks, 2 through A, repeated four times. Position i holds rank i%13.
	 */
	public static ArrayList<String> fillFaces() {
		
		ArrayList<String> cardFaces = new ArrayList<String>();
		
		for (int i = 0;i < 4; i++) {
			cardFaces.add("2");cardFaces.add("3");cardFaces.add("4");cardFaces.add("5");cardFaces.add("6");cardFaces.add("7");cardFaces.add("8");cardFaces.add("9");
			cardFaces.add("T");cardFaces.add("J");cardFaces.add("Q");cardFaces.add("K");cardFaces.add("A");
		}
		
		return cardFaces;
	}
	
	/**
	 * Returns 52 suit letters in blocks of 13 (c, h, s, d), so position i holds suit i/13. Paired
	 * by index with fillFaces, each of the 52 positions names a different card.
	 */
	public static ArrayList<String> fillSuits() {
		
		ArrayList<String> cardSuits = new ArrayList<String>();
		
		for (int i = 0; i< 13; i++) {
			cardSuits.add("c");
		}
		
		for (int i = 0; i< 13; i++) {
			cardSuits.add("h");
		}
		
		for (int i = 0; i< 13; i++) {
			cardSuits.add("s");
		}
		
		for (int i = 0; i< 13; i++) {
			cardSuits.add("d");
		}
		
		return cardSuits;
	}
	
	public static String getRandomThreeCharacterString () {
		
		try {
			StringBuilder sb = new StringBuilder();
		
			for (int i = 0; i<3; i++) {
				// Math.random() lies in [0,1), so the offset is 0 to 25 and every character is a
				// lowercase letter.
				int c = 'a' + (int) (Math.random() * 26);
				sb.append((char) c);
			}
			return sb.toString();
		} catch (Throwable e) {
			ErrorHandler.handleException(e);
		}
		return "abc";	 
	}
	
	 /**
	  * Keeps the first two underscore-separated parts, so "ab_cd_ef" gives "ab_cd". With fewer
	  * than two parts, or on any error such as a null input, it returns the literal string "null".
	  */
	 public static String getMwId(String str) {  
	 
		 try {
			 String[] ids = str.split("_");
			 
			 if (ids.length >= 2) {
				 return ids[0]+"_"+ids[1];
			 } else 
				 return "null";			 
		 } catch (Throwable e) {
				ErrorHandler.handleException(e);
			}
		 
		return "null";		
	 }
	 
	 /**
	  * Scales x to 66.67% of itself. For example, 300 gives 200.01.
	  */
	 public static float getBaseVal(float x) {
		 return (x*66.67F)/100; 
	 }
}
