/*
 * Picks a cross-promotion entry for another app, checks whether the promoted app is installed, and
 * grants a chip gift once it is. Ad indexes come from a remote config string read by getCurrentAd.
 * getAd skips entries that are installed or already rewarded. isGiftAvailable reads the last
 * clicked index from persistent config; when that package is installed it marks the entry as
 * rewarded and calls giveGift. giveGift clears the clicked index before adding coins, so each
 * click pays out once.
 */
package com.zalveren.poker.android;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.mw.commonutils.MWDeviceGlobals;
import com.mw.libgdxgeneral.Utils;

import java.util.ArrayList;
import java.util.List;

public class CurrentDownload {
	public static int[] drawbs = new int[] { R.drawable.teen, R.drawable.roul,
			R.drawable.slots, R.drawable.poker, R.drawable.blackj,
			R.drawable.wout, R.drawable.bingo

	};
	/**
	 * Package names, indexed by ad index; names holds the matching titles at the same positions.
	 */
	public static String[] ids = new String[] { "com.zalveren.teenpatti.android",
			"com.mw.rouletteroyale", "com.mw.slotsroyale", "com.zalveren.poker.android",
			"com.zalveren.mwbj.android", "com.zalveren.wof", "com.zalveren.tambola.android" };
	
	
	
	public static String[] names = new String[] { "Teen Patti - Flush Card Game",
			"Roulette Royale - Casino", "Slots Royale- Slot machines",
			"Texas Holdem Poker Live", "Black Jack 21","Buddies Words Out!","Bingo \u2605 Tambola \u2022 Rise of Twins" };
	
	
	HomeActivity ac = null;
	public CurrentDownload(HomeActivity ac) {
		this.ac = ac;
	}

	/**
	 * Asks for successive offsets until an index repeats or 50 tries pass, and returns the first
	 * index that is neither installed nor rewarded, else -1. In mode 0 with "0:6,1" and a stored
	 * position of 0, offsets 0, 1 and 2 give 6, 1, then 6 again, which stops the loop.
	 */
	public int getAd(){
		try {
			int count = 0;
			ArrayList<Integer> insta = new ArrayList<Integer>();
			while(true){
				if(count < 50) {
					int id = getCurrentAd(count);
					if(insta.contains((Integer)id)) break;
					insta.add((Integer)id);
					if(!installed(id) && !oncedone(id)) return id;
					count++;
				} else break;
			}
			return -1;
		} catch (Throwable e) {
		}
		return -1;
	}	

	/**
	 * Flag set by isGiftAvailable once a gift was paid; a missing key reads as false.
	 */
	public static boolean oncedone(long id){
		boolean done = false;
		try {
			done = MWDeviceGlobals.config.getBoolean("#download_house_installed_ad##" + id);
		} catch (Exception e) {
		}
		return done;
	}
	
	public int getCurrentAd(int offset){
		try {
			// format "mode:index,index,...": mode 0 offsets from the stored position, otherwise the stored position advances by one
			String config = "0:6,1";
			
			try {
				config  = MWDeviceGlobals.config.getJSONObject("cfg_net")
						.getJSONObject("cfg").getString("download_ad_cfg2");
			} catch (Throwable e) {
			}
			
			long last_ad = 0;
			try {
				last_ad = MWDeviceGlobals.config.getLong("##last_shown_house_ad##");
			} catch (Exception e) {
			}
			
			// Splitting on both separators puts the mode at cfg[0] and the indexes after it, so
			// positions wrap modulo cfg.length - 1 and are read from cfg[position + 1].
			String[] cfg = config.split("[:,]");
			long current_ad = 0;
			
			if(Integer.parseInt(cfg[0]) == 0){
				current_ad = (last_ad + offset);
				current_ad %= (cfg.length - 1);
				MWDeviceGlobals.config.put("##last_shown_house_ad##", 0);
			} else {
				// Offset is ignored here; each call moves the stored position by one, so repeated
				// calls from getAd walk the list.
				current_ad = (last_ad + 1);
				current_ad %= (cfg.length - 1);
				MWDeviceGlobals.config.put("##last_shown_house_ad##", current_ad);
			}
			// Any parse or config error yields index 0.
			return Integer.parseInt(cfg[(int)current_ad + 1]);
		} catch (Throwable e) {
		}
		return 0;
	}
	
	/**
	 * An index outside ids throws and is caught, so it reads as not installed.
	 */
	public boolean installed(long adIndex){
		try {
			List<ApplicationInfo> packages;
			PackageManager pm;
			pm = ac.getPackageManager();
			packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
			for (ApplicationInfo packageInfo : packages) {
				if(ids[(int)adIndex].equals(packageInfo.packageName)) return true;
			}
		} catch (Throwable e) {
		}
		return false;
	}

	public String isGiftAvailable(double coinCap) {
		try {
			long adIndex = -1;
			try {
				adIndex = MWDeviceGlobals.config.getLong("#download_house_clicked_ad##");
			} catch (Exception e) {
			}
			if(adIndex < 0) return null;
			if(installed(adIndex)) {
				try {
					MWDeviceGlobals.config.put("#download_house_installed_ad##" + adIndex, true);
				} catch (Exception e) {
				}
				return "Thank you for downloading " + names[(int)adIndex]
						+ ". You have been gifted "
						+ giveGift(coinCap);
			}
		} catch (Throwable e) {
		}
		return null;
	}
	
	public String giveGift(double coinCap){
		try {
			try {
				// Cleared first so a later isGiftAvailable returns null even if the rest of the
				// gift fails.
				MWDeviceGlobals.config.put("#download_house_clicked_ad##", -1);
			} catch (Exception e) {
			}
			long coins = getGiftAmount(coinCap);
			double coinCount = GameApplication.getInstance().getGameData().getGameBank().getAvailableCoins();
			coinCount += coins;
			GameApplication.getInstance().getGameData().getGameBank().setAvailableCoins(coinCount);
			// Updating the top bar is best effort; the coins are already added.
			try {
				double coinBalance = GameApplication.getInstance().getGameData().getGameBank().getAvailableCoins();
                ((TextView) ac.findViewById(R.id.playerCoins_home_topbar)).setText(Utils.insertCommas(String.valueOf((long)coinBalance)));
			} catch (Exception e) {
			}
			return  " Chip Worth $"+coins+".";
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return "";
	}
	
	
	public static long getGiftAmount(double coinCap){
		// Both bounds are 100000, so the amount is 100000 for any coinCap; for example, 5,000,000
		// gives 500000, which is lowered to 100000.
		double coins = (coinCap / 10.0);
		long per10k = (long) ((((double)coins) / 10000.0) * 10000.0);
		if(per10k > 100000) per10k = 100000;
		if(per10k < 100000) per10k = 100000;
		return per10k;
	}
}
