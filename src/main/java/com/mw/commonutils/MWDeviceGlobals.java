/*
 * Holds the device's identity and settings as statics, and keeps one JSON config object in private
 * shared preferences, stored as a single string under the same name as the preferences file. init
 * must run first: it loads that config, creates and records a random UUID on first run, and reads
 * the package name, version name and country. save writes the whole config back, so changes other
 * classes make to config persist only once save runs. MD5 returns a hex digest, and the screen
 * size is simply held here to be set and read.
 */
package com.mw.commonutils;

import android.content.Context;
import android.content.SharedPreferences;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device's settings, and the config JSON kept in the app's preferences under
 * "_SurrogateActivityFile_" (saved again by commitData).
 */
public class MWDeviceGlobals {
	public static final String CONFIG_FILE = "_SurrogateActivityFile_";
	private static final String UUID_KEY = "#s_uuid_s#";

	public static JSONObject config = new JSONObject();

	public static String UUID;
	public static String APPID = "YOUR_APP_ID";
	public static String CLIENT_VERSION = "1.0";
	public static String ISOCC = "";
	public static String PACKAGE_NAME;
	public static String UN = "";
	public static String HASH;
	public static String FLURRY_ID;

	// Leaderboard queries: name, world-wide Y/N, score, type, appid, version, uuid, country
	public static String SCORES_FETCH_PARAMS = "un=%s&all=%s&score=%s&type=%s&appid=%s&cv=%s&uuid=%s&isocc=%s";
	// Leaderboard upload: name, Y, appid, version, uuid, country, play data, hash
	public static String SCORES_PUT_PARAMS = "un=%s&all=%s&appid=%s&cv=%s&uuid=%s&isocc=%s&playdata=%s&hash=%s";

	/**
	 * Screen size in pixels, 0 until the setters are called.
	 */
	private static int width;
	private static int height;

	/**
	 * Loads the saved config ({} when absent or unreadable) and fills the device's values.
	 */
	public static void init(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(CONFIG_FILE, Context.MODE_PRIVATE);
		try {
			// A missing entry yields "{}", an empty object; a string that does not parse falls to
			// the catch and also starts empty, so a stored UUID is lost and a new one is made
			// below.
			config = new JSONObject(prefs.getString(CONFIG_FILE, "{}"));
		} catch (JSONException e) {
			config = new JSONObject();
		}

		// With a null fallback this is null only when the key is absent, so a UUID is generated
		// once and then reread from config; it is written to preferences only when save runs.
		UUID = config.optString(UUID_KEY, null);
		if (UUID == null) {
			UUID = java.util.UUID.randomUUID().toString();
			try {
				config.put(UUID_KEY, UUID);
			} catch (JSONException e) {
			}
		}

		PACKAGE_NAME = context.getPackageName();
		try {
			// versionName may be null, and then the default "1.0" is kept; a failed lookup also
			// keeps it.
			String version = context.getPackageManager().getPackageInfo(PACKAGE_NAME, 0).versionName;
			if (version != null) {
				CLIENT_VERSION = version;
			}
		} catch (Exception e) {
		}
		// Lower-cased with a fixed locale so the user's language rules cannot change the letters;
		// empty when the default locale has no country.
		ISOCC = Locale.getDefault().getCountry().toLowerCase(Locale.US);
	}

	public static void save(Context context) {
		SharedPreferences.Editor edit = context.getSharedPreferences(CONFIG_FILE, Context.MODE_PRIVATE).edit();
		// The whole config replaces the previous string; commit writes synchronously.
		edit.putString(CONFIG_FILE, config.toString());
		edit.commit();
	}

	public static String MD5(String in) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// Signum 1 makes the digest a positive number, and toString(16) drops leading zeros,
			// so the loop pads to 32 hex digits; a digest whose first byte is 0x0a gives 31 digits
			// and gets one "0" prepended.
			String result = new BigInteger(1, md.digest(in.getBytes("UTF-8"))).toString(16);
			while (result.length() < 32) {
				result = "0" + result;
			}
			return result;
		} catch (Exception shouldNeverHappen) {
			// Reached when MD5 or UTF-8 is unavailable, or when the input is null.
			return null;
		}
	}

	public static int getWidth() {
		return width;
	}

	public static int getHeight() {
		return height;
	}

	public static void setWidth(int w) {
		width = w;
	}

	public static void setHeight(int h) {
		height = h;
	}
}
