/*
 * Stores share and rate flags and a bonus start count in MWDeviceGlobals.config, and counts
 * bonuses for one round per instance. Each static setter writes true under a key that the matching
 * getter reads back. bonusTaken, updateBonus and currentBonusBegin move three counters that
 * bonusLeft combines.
 */
package com.zalveren.poker;

import com.mw.commonutils.MWDeviceGlobals;

import org.json.JSONException;

public class RoundBonus {

	public static final String EM_DONE = "###email_rate_begin###";
	public static final String FB_DONE = "###fb_rate_begin###";
	public static final String RATE_DONE = "###normal_rate_begin###";
	public static final String TW_DONE = "###twitter_rate_begin###";

	public static final String BONUS_BEGIN = "###mw_bonus_begin###";
	
	
	public static void settwshare() {
		try {
			MWDeviceGlobals.config.put(TW_DONE,true);
		} catch (JSONException e) {
			e.printStackTrace();			
		}		
	}
	
	public static boolean twsharedone() {
		try {
			// A JSONException from the lookup is printed and read as false.
			return MWDeviceGlobals.config.getBoolean(TW_DONE);
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}	
	
	
	public static void setemshare() {
		try {
			MWDeviceGlobals.config.put(EM_DONE,true);
		} catch (JSONException e) {
			e.printStackTrace();			
		}		
	}
	
	public static boolean emsharedone() {
		try {
			return MWDeviceGlobals.config.getBoolean(EM_DONE);
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}	
	
	
	public static void setrateshare() {
		try {
			MWDeviceGlobals.config.put(RATE_DONE,true);
		} catch (JSONException e) {
			e.printStackTrace();			
		}		
	}
	
	public static boolean ratesharedone() {
		try {
			return MWDeviceGlobals.config.getBoolean(RATE_DONE);
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	public static void setfbshare() {
		try {
			MWDeviceGlobals.config.put(FB_DONE,true);
		} catch (JSONException e) {
			e.printStackTrace();			
		}		
	}
	
	public static boolean fbsharedone() {
		try {
			return MWDeviceGlobals.config.getBoolean(FB_DONE);
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}	
	
	public int updateBonusCount = 0;
	public int currentBonusBeg = 0;
	public boolean incrementedOnce = false;
	
	public int bonustakencount = 0;
		
	
	public void bonusTaken() {
		
		bonustakencount ++;
		
		// Only the first take on an instance raises the stored start value, capped at 3: a stored
		// 1 becomes 2, and a stored 3 stays 3.
		if(!incrementedOnce) {
			int bonusBegin = bonusBegin();
			bonusBegin++;
			
			if(bonusBegin>3)
				bonusBegin=3;
			
			try {
				MWDeviceGlobals.config.put(BONUS_BEGIN,bonusBegin);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			incrementedOnce=true;
		}
		
		updateBonusCount = 0;
		// From the initial 0 this gives -1, which the floor below turns into 1. So a take made
		// before any currentBonusBegin call keeps the stored value from ever loading.
		currentBonusBeg --;
		
		if(currentBonusBeg<1)
			currentBonusBeg = 1;
		
	}
	
	public int bonusBegin() {
		// Stays 1 when the read throws.
		int bonusBegin = 1;
		try {
			bonusBegin = MWDeviceGlobals.config.getInt(BONUS_BEGIN);
		} catch (JSONException e) {
			e.printStackTrace();			
		}
		return bonusBegin;
	}
	
	public int currentBonusBegin() {
		// Returns -1 after three takes. Otherwise a value of 0 or less is reloaded from the stored
		// start.
		if(bonustakencount>=3)
			return -1;
		if(currentBonusBeg<=0)
			currentBonusBeg = bonusBegin();		
		
		return currentBonusBeg;
		
	}
	public int bonusLeft() {
		// Example: a start of 2 with one update leaves 1, and the -1 returned after three takes
		// gives 0 through the clamp.
		int bonusLeft = currentBonusBegin() - updateBonusCount;
		if(bonusLeft<0)
			bonusLeft = 0;
		return bonusLeft;
		
	}
	
	public void updateBonus() {
		updateBonusCount++;
	}
}
