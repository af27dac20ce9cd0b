/*
 * Loads the saved game data when the app starts, fills in any missing part and serves it, with the
 * settings, image downloader and billing state, to every screen through the static instance.
 * onCreate sets the instance first, then initialises the device globals, which the UDID default
 * and the day marking read. saveGameData writes the game data as JSON to its own preferences file,
 * while the MWDeviceGlobals config is saved separately. checkConsent queries the consent service,
 * then on the main thread either reports a known status or shows a two-button dialog whose choice
 * is kept in the config.
 */
package com.zalveren.poker.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.mw.activity.AppInterface;
import com.mw.commonutils.ImageDownloader;
import com.mw.commonutils.MWDeviceGlobals;
import com.zalveren.poker.GameStatistics;
import com.zalveren.poker.android.data.GameBank;
import com.zalveren.poker.android.data.GameData;
import com.zalveren.poker.android.data.Settingsdata;
import com.zalveren.poker.android.data.ShopData;
import com.zalveren.poker.android.inapp.utils.IabHelper;
import com.zalveren.poker.android.inapp.utils.Inventory;
import com.zalveren.poker.android.user.AccountUser;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * The application: keeps the player's game data, the settings, the image downloader and the
 * in-app billing state for every screen.
 */
public class GameApplication extends Application implements AppInterface {
	private static final String TAG = "GameApplication";
	private static final String GAME_DATA_FILE = "gameData";
	private static final String CONSENT_KEY = "#s_adconsent_s#";
	private static final String[] PUBLISHER_IDS = { "pub-0000000000000000" };

	/**
	 * Set in onCreate, so getInstance returns null before the Application is created.
	 */
	private static GameApplication instance;

	public interface ConsentListener {
		void onConsent(ConsentStatus status, boolean consentFormShown);
	}

	private GameData gameData;
	private Settingsdata settingsData;
	private ImageDownloader imageDownloader;
	private IabHelper iabHelper;
	private Inventory inventory;
	private boolean allowPurchases = false;
	private boolean allowNotifications = true;
	/**
	 * Final and returned directly, so every caller fills and reads the same list.
	 */
	private final ArrayList<MWSkuDetails> skuList = new ArrayList<MWSkuDetails>();
	/**
	 * Main-looper handler that moves consent results onto the UI thread before any dialog is
	 * shown.
	 */
	private Handler mainHandler;

	public static GameApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// First, because ShopData reads its strings through the instance while it is built
		instance = this;
		mainHandler = new Handler(Looper.getMainLooper());
		// Must precede the UDID default and markDay below, which read MWDeviceGlobals.UUID and
		// config.
		MWDeviceGlobals.init(this);
		settingsData = Settingsdata.getInstance(this);

		String saved = getSharedPreferences(GAME_DATA_FILE, MODE_PRIVATE).getString(GAME_DATA_FILE, null);
		// With no saved string a fresh GameData is used; the checks below fill whatever parts a
		// new or older save lacks.
		gameData = saved != null ? GameData.parseJsonString(saved) : new GameData();
		if (gameData.getUser() == null) {
			gameData.setUser(new AccountUser());
		}
		// The bank before the statistics, which take their highest coin level from it
		if (gameData.getGameBank() == null) {
			gameData.setGameBank(new GameBank());
		}
		if (gameData.getGameStatistics() == null) {
			gameData.setGameStatistics(new GameStatistics());
		}
		if (gameData.getShopData() == null) {
			gameData.setShopData(new ShopData());
		}
		// A UDID of "" takes the install's UUID, so both identifiers match.
		if ("".equals(gameData.getUdid())) {
			gameData.setUdid(MWDeviceGlobals.UUID);
		}
		// Records the first day and today's starting coins in the config; this reads the bank, so
		// it runs after the bank is set.
		LeaderboardActivity.markDay(gameData);

		imageDownloader = new ImageDownloader(22, this);
	}

	public GameData getGameData() {
		return gameData;
	}

	public Settingsdata getSettingsData() {
		return settingsData;
	}

	public ImageDownloader getImageDownloader() {
		return imageDownloader;
	}

	public boolean isLoggedIn() {
		AccountUser user = gameData.getUser();
		// A user whose getRdsId is null or "" counts as logged out.
		return user != null && user.getRdsId() != null && !"".equals(user.getRdsId());
	}

	public void saveGameData() {
		// The whole game data is serialised on each call and replaces the previous string; apply
		// writes in the background.
		getSharedPreferences(GAME_DATA_FILE, MODE_PRIVATE).edit()
				.putString(GAME_DATA_FILE, gameData.toJsonString()).apply();
	}

	/**
	 * Keeps the leaderboard name just accepted; the leaderboard's next upload carries it to the
	 * server.
	 */
	public void nameUpdateServer() {
		MWDeviceGlobals.save(this);
	}

	public void trackEvent(String category, String action, String label, String value) {
		// Events go only to the debug log.
		Log.d(TAG, category + " / " + action + " / " + label + " / " + value);
	}

	public void trackEvent(String category, String action, String label, String value, long count) {
		// The count is appended to the value: value "win" with count 3 logs as "win 3".
		trackEvent(category, action, label, value + " " + count);
	}

	/**
	 * Asks the consent service for the player's ad consent. The choice between personalised and
	 * non-personalised ads is offered when forced, or when none was made yet and the player may be
	 * in the EEA. The listener, if any, is called once on the main thread.
	 */
	public void checkConsent(final Activity activity, final boolean force, final ConsentListener listener) {
		// Both outcomes go through consentKnown; a failed update counts as UNKNOWN outside the
		// EEA, so without force no dialog follows.
		final ConsentInformation info = ConsentInformation.getInstance(this);
		info.requestConsentInfoUpdate(PUBLISHER_IDS, new ConsentInfoUpdateListener() {
			public void onConsentInfoUpdated(ConsentStatus status) {
				consentKnown(activity, force, status, info.isRequestLocationInEeaOrUnknown(), listener);
			}

			public void onFailedToUpdateConsentInfo(String reason) {
				consentKnown(activity, force, ConsentStatus.UNKNOWN, false, listener);
			}
		});
	}

	private void consentKnown(final Activity activity, final boolean force, final ConsentStatus status,
			final boolean inEea, final ConsentListener listener) {
		mainHandler.post(new Runnable() {
			public void run() {
				ConsentStatus known = status;
				// A choice stored earlier overrides the service's status; it is the enum name that
				// the dialog writes.
				if (MWDeviceGlobals.config.has(CONSENT_KEY)) {
					known = ConsentStatus.valueOf(MWDeviceGlobals.config.optString(CONSENT_KEY));
				}
				// Without force the dialog is skipped when any status is known or the player is
				// outside the EEA: UNKNOWN inside the EEA shows it, PERSONALIZED never does unless
				// forced.
				if (!force && (known != ConsentStatus.UNKNOWN || !inEea)) {
					if (listener != null) {
						listener.onConsent(known, false);
					}
					return;
				}
				DialogInterface.OnClickListener choice = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The positive button means personalised and the negative
						// non-personalised; with cancel disabled, one of them must be pressed.
						ConsentStatus chosen = which == DialogInterface.BUTTON_POSITIVE ? ConsentStatus.PERSONALIZED
								: ConsentStatus.NON_PERSONALIZED;
						try {
							// Stored and saved at once, so later checks find the choice in the
							// config and skip the dialog.
							MWDeviceGlobals.config.put(CONSENT_KEY, chosen.name());
						} catch (JSONException e) {
						}
						MWDeviceGlobals.save(GameApplication.this);
						if (listener != null) {
							listener.onConsent(chosen, true);
						}
					}
				};
				// The dialog is attached to this activity, which must still be showing when the
				// post runs.
				new AlertDialog.Builder(activity).setTitle("Ad Settings")
						.setMessage("Choose between Personalized & Non-Personalized Ads.")
						.setPositiveButton("Personalized", choice).setNegativeButton("Non-Personalized", choice)
						.setCancelable(false).show();
			}
		});
	}

	public boolean allowPurchases() {
		return allowPurchases;
	}

	public void setAllowPurchases(boolean allow) {
		allowPurchases = allow;
	}

	public Inventory getInventory() {
		return inventory;
	}

	public void setInventory(Inventory inventory) {
		this.inventory = inventory;
	}

	public IabHelper getIabHelper() {
		return iabHelper;
	}

	public void createIabHelper() {
		// Each call makes a new helper, replacing any earlier one.
		iabHelper = new IabHelper(this);
	}

	public ArrayList<MWSkuDetails> getSkuList() {
		return skuList;
	}

	public boolean isAllowNotifications() {
		return allowNotifications;
	}

	public void setAllowNotifications(boolean allow) {
		allowNotifications = allow;
	}
}
