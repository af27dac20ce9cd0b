/*
 * Serves as the base activity for the poker app's screens. It connects Facebook login and profile
 * tracking, Play billing inventory and consumption, menu music and effect sounds, two remote
 * server links (game and communicating) with retry dialogs, and the news panel that also carries
 * incoming game requests. onCreate takes shared singletons from GameApplication and acquires both
 * servers when the user has an RDS id. onResume points callbacks back at this screen, replays
 * pending OP_GAME_STATE messages and schedules the background senders; onPause and onStop undo
 * that. Server callbacks arrive on worker threads and are posted to gameServerHandler, which runs
 * them on the main thread.
 */
package com.zalveren.poker.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.Profile;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.GraphResponse;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.ProfileTracker;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;
import com.mw.commonutils.ImageDownloader;
import com.mw.commonutils.MWActivity;
import com.mw.commonutils.MWDeviceGlobals;
import com.mw.commonutils.MWHttpCallback;
import com.mw.commonutils.MWHttpConnection;
import com.mw.libgdxgeneral.Utils;
import com.zalveren.poker.Assets;
import com.zalveren.poker.GameStatistics;
import com.zalveren.poker.GameType;
import com.zalveren.poker.android.common.Common;
import com.zalveren.poker.android.common.NewsView;
import com.zalveren.poker.android.data.GameBank;
import com.zalveren.poker.android.data.GameData;
import com.zalveren.poker.android.data.Settingsdata;
import com.zalveren.poker.android.game.MainGameActivity;
import com.zalveren.poker.android.inapp.utils.IabBroadcastReceiver;
import com.zalveren.poker.android.inapp.utils.IabHelper;
import com.zalveren.poker.android.inapp.utils.IabResult;
import com.zalveren.poker.android.inapp.utils.Inventory;
import com.zalveren.poker.android.inapp.utils.Purchase;
import com.zalveren.poker.android.scoreloop.AndroidScoreListener;
import com.zalveren.poker.android.scoreloop.ScoreloopSDKManager;
import com.zalveren.poker.android.user.AccountManager;
import com.zalveren.poker.android.user.AccountUser;
import com.zalveren.poker.android.user.FacebookManager;
import com.zalveren.poker.android.user.FacebookUser;
import com.zalveren.poker.android.utils.BaseConnectionCallback;
import com.zalveren.poker.android.utils.DialogStructure;
import com.zalveren.poker.android.utils.DontshowClicklsnr;
import com.zalveren.poker.android.utils.GameRequestsHandler;
import com.zalveren.poker.android.utils.NetworkUtils;
import com.zalveren.poker.android.utils.TextUtils;
import com.zalveren.poker.server.FailedMessagesSender;
import com.zalveren.poker.server.FriendsRdsIdSender;
import com.zalveren.poker.server.GameServer;
import com.zalveren.poker.server.GameServerListener;
import com.zalveren.poker.server.PlayerDetails;
import com.zalveren.poker.server.RemoteChannelListener;
import com.zalveren.poker.server.RemoteGameServer;
import com.zalveren.poker.server.ServerMessage;
import com.zalveren.poker.server.ServerUtils;
import com.zalveren.poker.utils.ErrorHandler;
import com.zalveren.poker.utils.GameMessage;
import com.sun.sgs.client.ClientChannel;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Several hooks are empty or return a fixed value here (updateCoinsUI, removeSpinningDialogs,
 * fromGameScreen, most GameServerListener methods), and instanceof checks against LoginActivity,
 * AccountActivity and HomeActivity change behaviour for those screens. Many dialog fields are
 * static, so one instance of each dialog is shared by every screen that extends this class.
 */
public abstract class AbstractMasterActivity extends MWActivity implements
		ImageDownloader.ImageDownloadCallback, GameBank.GameMessageCallback,
		IabBroadcastReceiver.IabBroadcastListener, GameServerListener {

	/**
	 * Counts game-server connection attempts made by tryGameServerConnection. It goes back to 0
	 * when the server reports connected, when RETRY_COUNT is reached and the retry dialog appears,
	 * and before launchGame or launchLastActivity start a new sequence.
	 */
	public int loginRetryCount = 0;
	/**
	 * Same counter for the communicating server, driven by tryCommunicatingServerConnection and
	 * reset in connected() and in launchLastActivity.
	 */
	public int loginRetryCount_communicatingServer = 0;
	
	/**
	 * Number of connection attempts allowed before the retry dialog is shown; connect() also uses
	 * it to cap account-request attempts.
	 */
	public static final int RETRY_COUNT = 3;

	/**
	 * Cached RDS id of the stored user, refreshed in onCreate, onResume and both connect methods;
	 * a null or empty value means no server is acquired and no background senders are scheduled.
	 */
	protected String rdsid = null;

	/**
	 * Static and shared by all screens: when true, showProgressDialog, showRetryExit and the
	 * game-server failure path stay silent. The game retry dialog's Cancel button sets it and
	 * launchGame clears it.
	 */
	protected static boolean runInBackground = false;
	/**
	 * Static, so one screen turning music-on-resume off affects every screen's onResume.
	 */
	private static boolean allowMusicOnResume = true;

	/**
	 * Static progress dialog shared by both server flows; hideProgressDialog and
	 * hideProgressDialog_communicatingServer close this same instance.
	 */
	public static ProgressDialog progressDialog;
	private static ProgressDialog gameReqPD;
	/**
	 * Retry dialogs are static so a later failure can find and replace the one already shown, even
	 * from another screen.
	 */
	private static Dialog retryDialog;
	private static Dialog retryDialogForCommunicatingServer;
	protected static Dialog gameFailedToStartDialog;
	protected static Dialog gameRequestCancledDialog;
	protected static Dialog gameRequestDialog;
	protected static GameRequestsHandler gameRequestsHandler;

	/**
	 * Busy dialog for account requests; accountBusyDialogShowing guards startBusyDialog against
	 * opening a second one and gates removeBusyDialog.
	 */
	public ProgressDialog accountBusyDialog;
	public boolean accountBusyDialogShowing = false;

	/*
	 * Application Assets
	 */
	public Settingsdata settingsData;

	/*
	 * Game Assets
	 */
	protected GameData gameData;

	/*
	 * Remote game server
	 */
	protected RemoteGameServer remoteServer;

	/**
	 * Second server link built from the chat server info with type COMMUNICATING_SERVER; onPause
	 * releases it on every screen and onResume acquires it again.
	 */
	protected RemoteGameServer communicatingServer;

	protected GameApplication gameApplication;
	/**
	 * Created in onCreate on the main thread, so everything posted to it runs on the UI thread;
	 * server callbacks and worker threads use it to touch views and dialogs.
	 */
	protected Handler gameServerHandler;

	protected AccountManager userManager;

	protected FacebookManager facebookManager;
	protected FacebookResponseHandler facebookResponseHandler;

	protected ProgressDialog pdialog;
	/**
	 * Read by launchLastActivity: -100 opens AccountActivity, -1 opens HomeActivity, any other
	 * value is matched against the multiplayer button ids to pick the mode.
	 */
	protected int lastActivityId;

	public CallbackManager callbackManager;

	protected IabBroadcastReceiver mBroadcastReceiver;
	IntentFilter broadcastFilter;
	public GameBank gameBank = null;
	/**
	 * Product list shared with GameApplication via getSkuList; prepareInAppData clears and refills
	 * it, and the inventory and consume listeners look SKUs up in it.
	 */
	protected ArrayList<MWSkuDetails> inAppProductsList;
	/**
	 * Marks an inventory query started by the purchases-updated broadcast, so its result is not
	 * stored as the application's inventory.
	 */
	protected boolean queryInventoryOnReceivingBroadcastInProgress = false;

	/**
	 * Keeps registerReceiver and unregisterReceiver paired, so onResume and a finished billing
	 * setup do not register twice and onPause does not unregister an unknown receiver.
	 */
	boolean purchaseBroadcastReceiverRegistered = false;

	/**
	 * Set while prepareInAppData is reading config and querying the store, so a second call
	 * returns at once; inventoryQueryStatus clears it.
	 */
	protected boolean inAppInventoryQueryProgress = false;
	/**
	 * True between onCreate/onResume and onPause; alert uses it to choose a dialog over a toast.
	 */
	protected boolean active = false;

	/**
	 * True only while this screen is resumed; the Facebook trackers ignore changes that arrive
	 * while it is not.
	 */
	private boolean isonTop = false;
	/**
	 * onProfileChanged queries the Facebook user only when this is 1, and sets it back to 0 first,
	 * so each new login causes at most one query.
	 */
	int facebookNewLogin = 0;

	// Listener that's called when we finish querying the items and subscriptions
	// we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		// Runs after any inventory query. A null helper or a failed result ends the query; on
		// success the inventory is stored (unless the broadcast started the query), owned
		// consumables that pass verifyDeveloperPayload are gathered, store details are copied onto
		// each product, and gathered purchases are sent for server verification before consuming.
		// Every exit except a thrown error reports back through inventoryQueryStatus.
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			try {
				Log.d(TAG, "Query inventory finished.");

				if (getInAppHelper() == null)
					return;

				// Is it a failure?
				if (result.isFailure()) {
					inventoryQueryStatus(false);
					return;
				}

				Log.d(TAG, "Query inventory was successful.");

				try {
					// The broadcast flag is cleared here so the next regular query stores its
					// inventory again.
					if (queryInventoryOnReceivingBroadcastInProgress) {
						queryInventoryOnReceivingBroadcastInProgress = false;
					} else {
						GameApplication.getInstance()
								.setInventory(inventory);
					}
				} catch (Throwable e) {
				}

				List<Purchase> purchaseList = new ArrayList<Purchase>();

				// Only consumable products are queued for consumption; owned non-consumables stay
				// owned and are not credited again here.
				for (MWSkuDetails d : inAppProductsList) {
					Purchase p = inventory.getPurchase(d.getSku());

					if (p != null && verifyDeveloperPayload(p)) {
						if (d.consumable()) {
							Log.d(TAG, "We have " + d.getSku() + ". Consuming it.");
							purchaseList.add(inventory.getPurchase(d.getSku()));
						}
					}

					// Store details are attached whether or not the product is owned, so the
					// purchase list can show them.
					if (inventory.hasDetails(d.getSku()))
						d.setSkuDetails(inventory.getSkuDetails(d.getSku()));
				}

				// Coins are not added here: preconsumeAsync checks the purchase with the server
				// first, and mConsumeMultiFinishedListener credits each purchase after consumption
				// succeeds.
				if (purchaseList.size() >= 1) {
					preconsumeAsync(purchaseList, mConsumeMultiFinishedListener);
				}

				inventoryQueryStatus(true);
			} catch (Throwable th) {
			}
		}
	};

	// Called when consumption is complete
	IabHelper.OnConsumeMultiFinishedListener mConsumeMultiFinishedListener = new IabHelper.OnConsumeMultiFinishedListener() {
		// Purchases and results are paired by index and the loop runs over results, so the
		// purchase list must be at least as long. An empty list on either side ends at once. Each
		// successful result is matched to the first product with the same SKU and its chip value
		// is credited through addPurchasedCoins; failed results credit nothing.
		@Override
		public void onConsumeMultiFinished(List<Purchase> purchases,
				List<IabResult> results) {
			try {
				if (purchases.size() < 1 || results.size() < 1)
					return;

				for (int index = 0; index < results.size(); index++) {
					Purchase purchase = purchases.get(index);
					IabResult result = results.get(index);

					// Checked on every pass, so if the helper is gone partway through, the
					// remaining results are not credited.
					if (getInAppHelper() == null)
						return;

					if (result.isSuccess()) {
						Log.d(TAG, "Consumption successful. Provisioning.");
						String sku = purchase.getSku();

						for (MWSkuDetails details : inAppProductsList) {
							if (details.getSku().equals(sku)) {
								addPurchasedCoins(details.getValue());
								break;
							}
						}
					}
				}
			} catch (Throwable th) {
			}
		}
	};

	/**
	 * Reads through GameApplication on each call instead of the gameBank field, so it reflects the
	 * bank currently held by the application.
	 */
	@Override
	public GameBank getGameBank() {
		return GameApplication.getInstance().getGameData().getGameBank();
	}

	/**
	 * Remembers whether the current communicating-server attempt is interactive; connected,
	 * connectionFailed and disconnected reuse it to decide whether to show dialogs and navigate.
	 */
	public boolean isShowProgressDialog = false;
	/**
	 * launchFriend and iminloginscreen are consumed by connected(): once the communicating server
	 * is up, FriendsActivity opens and the login screen finishes.
	 */
	protected boolean launchFriend = false;

	protected boolean iminloginscreen = false;

	/**
	 * Pending launch parameters. launchGame fills them, launchMultiplayer copies them into the
	 * game intent and clears them, and onResume resets them; -1 and empty strings mean not set.
	 */
	private int big_blind = -1;
	public boolean invited = false;
	public String chName = "";
	private String opponentName = "";
	private String opponentDPName = "";
	private String opponentImgurl = "";
	private String requestid = "";

	public GameType gameType = GameType.RANDOMTABLE;

	/**
	 * Called for the purchases-updated broadcast. The flag is set before the query so
	 * mGotInventoryListener skips setInventory, and it is cleared again if starting the query
	 * throws, so a later regular query is not mistaken for a broadcast one.
	 */
	@Override
	public void receivedBroadcast() {
		try {
			queryInventoryOnReceivingBroadcastInProgress = true;
			getInAppHelper().queryInventoryAsync(mGotInventoryListener);
		} catch (Throwable th) {
			queryInventoryOnReceivingBroadcastInProgress = false;
			th.printStackTrace();
		}
	}

	/**
	 * Any earlier purchase dialog is closed and replaced. The dialog cannot be cancelled by the
	 * user, so its cancel listener, which finishes the activity, runs only if cancel is called on
	 * it in code.
	 */
	public void showPurchaseProgressDialog() {
		try {
			if ((pdialog != null)) {
				pdialog.dismiss();
				pdialog = null;
			}
		} catch (Throwable e) {

		}

		try {
			pdialog = new ProgressDialog(AbstractMasterActivity.this);
			pdialog.setMessage("Please Wait!!!");
			pdialog.setCancelable(false);
			pdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {

					try {
						if (pdialog != null) {
							pdialog = null;
							finish();
						}
					} catch (Throwable th) {

					}
				}
			});
			pdialog.show();
		} catch (Throwable e) {
		}
	}

	/**
	 * Dismisses but keeps the reference; the next showPurchaseProgressDialog dismisses it again
	 * before replacing it.
	 */
	public void hidePurchaseProgressDialog() {
		try {
			if ((pdialog != null)) {
				pdialog.dismiss();
			}
		} catch (Throwable e) {

		}
	}

	/**
	 * The success argument is ignored here; the only effect is to allow prepareInAppData to run
	 * again.
	 */
	public void inventoryQueryStatus(boolean success) {
		inAppInventoryQueryProgress = false;
	}

	protected boolean verifyDeveloperPayload(Purchase p) {
		String payload = p.getDeveloperPayload();

		return true;
	}

	/**
	 * Builds a 55-character key from the salt by taking, for i from 1 to 55, the character at
	 * index (salt length mod i), then returns the MD5 of the input followed by that key. The index
	 * is always below i and so below 55, which is why the salt needs at least 55 characters. With
	 * a 60-character salt, i=1 picks index 0, i=7 picks 4 and i=55 picks 5.
	 */
	public static String getHash(String dataFromServer){
		StringBuffer str = new StringBuffer();
		// Shared salt; must be at least 55 characters long.
		String toHash = "YOUR_PURCHASE_VERIFICATION_SALT_PLACEHOLDER_PADDED_TO_MIN_LENGTH";
		
		for(int i=1; i<56; i++){
			int ll = toHash.length();
			int ind = ll % i;
			str.append(toHash.charAt(ind));
		}
		
		return MWDeviceGlobals.MD5(dataFromServer+str.toString());
	}
	
	/**
	 * Asks the verification endpoint about one purchase by SKU and token. The purchase is consumed
	 * only if the reply body equals getHash of its developer payload; a mismatch takes the failure
	 * path, which shows a toast, records a tracking event with the payload and "<sku> Fail", and
	 * hides the purchase dialog. An exception while handling the reply is swallowed, leaving the
	 * purchase unconsumed.
	 */
	public void preconsumeAsync(final Purchase purchase, final IabHelper.OnConsumeFinishedListener listener){
		
		String url = "http://profile.cardgame.example/vfy?a=com.zalveren.poker.android&s="+purchase.getSku()+"&t="+purchase.getToken();
		MWHttpConnection conn = new MWHttpConnection(url, new BaseConnectionCallback() {
			@Override
			public void connectionSuccessful(MWHttpConnection conn, String dataFromServer) {
				try {
					if(dataFromServer.equals(getHash(purchase.getDeveloperPayload()))){
						getInAppHelper().consumeAsync(purchase, listener);
					} else {				
						connectionFailed(conn, -1, "Hash MisMatch");
					}
				} catch (Exception e) {
				}
			  }

			  @Override
			  public void connectionFailed(MWHttpConnection conn, int responseCode, String message) {
				  try {
				Toast.makeText(AbstractMasterActivity.this, "Purchase Failed!", Toast.LENGTH_LONG).show();
				GameApplication app = (GameApplication) getApplication();
				app.trackEvent("PurchaseActivity", "Show_Purchase_List", purchase.getDeveloperPayload(), purchase.getSku() + " Fail");
				hidePurchaseProgressDialog();
			} catch (Exception e) {
			}
		}

			  @Override
			  public void connectionSuccessful(MWHttpConnection conn, byte[] data, int dataSize) {
			  }
	});
		conn.fetch();

	}
	
	/**
	 * The server check uses the first purchase's SKU, token and payload, and a match consumes the
	 * whole list in one consumeAsync call. The list must not be empty, since element 0 is read
	 * before any request is made.
	 */
	public void preconsumeAsync(final List<Purchase> purchases, final IabHelper.OnConsumeMultiFinishedListener listener){
		final Purchase purchase = purchases.get(0);
		String url = "http://profile.cardgame.example/vfy?a=com.zalveren.poker.android&s="+purchase.getSku()+"&t="+purchase.getToken();
		MWHttpConnection conn = new MWHttpConnection(url, new BaseConnectionCallback() {
			@Override
			public void connectionSuccessful(MWHttpConnection conn, String dataFromServer) {
				try {
					if(dataFromServer.equals(getHash(purchase.getDeveloperPayload()))){
						getInAppHelper().consumeAsync(purchases, listener);
					} else {				
				  		connectionFailed(conn, -1, "Hash MisMatch");
					}
				} catch (Exception e) {
				}
			  }
			  
			  @Override
			  public void connectionFailed(MWHttpConnection conn, int responseCode, String message) {
				  try {
				Toast.makeText(AbstractMasterActivity.this, "Purchase Failed!", Toast.LENGTH_LONG).show();
				GameApplication app = (GameApplication) getApplication();
				app.trackEvent("PurchaseActivity", "Show_Purchase_List", purchase.getDeveloperPayload(), purchase.getSku() + " Fail");
				hidePurchaseProgressDialog();
			} catch (Exception e) {
			}
		}

			  @Override
			  public void connectionSuccessful(MWHttpConnection conn, byte[] data, int dataSize) {
			  }
	});
		conn.fetch();
	}
	
	/**
	 * Sends coins plus chips to the account server as the score, but only for a logged-in user
	 * whose score has a sync timestamp. A timestamp of 0 means no earlier sync, and the upload is
	 * skipped. The total is cast to long, so 1500.0 chips and 2000.0 coins send 3500. A reply
	 * holding "timestamp" becomes the new sync time; failed requests are ignored.
	 */
	public void uploadScore() {
		try {
			if (GameApplication.getInstance().isLoggedIn()) {
				if (gameData.getScoreSynchedTimeStamp() == 0)
					return;

				double totalCoins = gameBank.getAvailableChips()
						+ gameBank.getAvailableCoins();

				String uri = AccountManager.getInstance().buildSaveScoreQuery(
						gameData.getUser(), (long) totalCoins);

				MWHttpConnection conn = new MWHttpConnection(uri,
						new MWHttpCallback() {
							@Override
							public void connectionFailed(
									MWHttpConnection conn, int responseCode,
									String message) {

							}

							@Override
							public void connectionSuccessful(
									MWHttpConnection conn, byte[] data,
									int dataSize) {

							}

							@Override
							public void connectionSuccessful(
									MWHttpConnection conn, String data) {
								try {
									JSONObject jdata = new JSONObject(data);

									if (jdata.has("timestamp"))
										gameData.setScoreSynchedTimeStamp(jdata
												.getLong("timestamp"));

								} catch (Throwable th) {
									ErrorHandler.handleException(th);
								}
							}

						});

				conn.fetch();
			}
		} catch (Throwable th) {
			ErrorHandler.handleException(th);
		}
	}

	/**
	 * A positive value is added to available coins with a thank-you toast, and the highest-coin
	 * statistic is raised if the new total beats it. The score upload, coin display refresh and
	 * score listener update run for any value, including zero.
	 */
	public void addPurchasedCoins(long value) {
		try {
			if (value > 0) {
				Toast.makeText(
						this,
						"Thank you! Successfully purchased "
								+ Utils.insertCommas(String.valueOf(value))
								+ " chips.", Toast.LENGTH_LONG).show();

				gameData.getGameBank().setAvailableCoins(
						gameData.getGameBank().getAvailableCoins() + value);

				try {
					GameStatistics stats = GameApplication.getInstance()
							.getGameData().getGameStatistics();

					if (stats.isHighestCoinLevel(gameData.getGameBank()
							.getAvailableCoins())) {
						stats.setHighestCoinLevel(gameData.getGameBank()
								.getAvailableCoins());
					}
				} catch (Throwable th) {
				}
			}

			uploadScore();
			updateCoinsUI();

			AndroidScoreListener listener = ScoreloopSDKManager.getInstance()
					.getScoreListener();

			if (listener != null)
				listener.updateScore(gameBank.getAvailableCoins(),
						gameBank.getAvailableChips());

		} catch (Throwable th) {
			ErrorHandler.handleException(th);
		}
	}

	void complain(String message, boolean retry) {

	}

	/**
	 * When this screen is not active, the message goes to a toast on getCurrentKnownActivity
	 * instead of opening a dialog here. On API 14 and later a theme id of 0 makes the builder use
	 * the default alert dialog theme.
	 */
	void alert(String message, DialogInterface.OnClickListener onClickListener) {
		try {
			if (active) {
				AlertDialog.Builder bld = null;

				if (android.os.Build.VERSION.SDK_INT >= 14) {
					bld = new AlertDialog.Builder(this, 0);
				} else {
					bld = new AlertDialog.Builder(this);
				}

				bld.setMessage(message);
				bld.setNeutralButton("OK", onClickListener);
				bld.create().show();
			} else {
				Toast.makeText(getCurrentKnownActivity(), message,
						Toast.LENGTH_LONG).show();
			}
		} catch (Throwable e) {
		}

	}

	// Recently started effect players, so they can be cleared once released
	MediaPlayer[] activePlayers = new MediaPlayer[6];
	/**
	 * Write position for the six-slot ring of effect players: slot = lastinsert mod 6, so the
	 * seventh sound (lastinsert 6) takes slot 0. Overwriting a slot only drops the reference; that
	 * player still releases itself when it completes or fails.
	 */
	int lastinsert = 0;

	/**
	 * Effect players are prepared asynchronously and start here once preparation ends.
	 */
	public MediaPlayer.OnPreparedListener preparedListener_n = new MediaPlayer.OnPreparedListener() {
		public void onPrepared(MediaPlayer mp) {
			try {
				mp.start();
			} catch (Throwable th) {
			}
		}
	};

	/**
	 * Clears any ring slot that still points at this player before releasing it, so the ring never
	 * holds a released player.
	 */
	public MediaPlayer.OnCompletionListener completeListener_n = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			try {
				for (int index = 0; index < activePlayers.length; index++) {
					if (activePlayers[index] == mp)
						activePlayers[index] = null;
				}
				mp.release();
			} catch (Throwable th) {
			}
		}
	};

	/**
	 * Same cleanup as on completion. Returning true tells MediaPlayer the error was handled, so
	 * its completion listener is not called afterwards.
	 */
	public MediaPlayer.OnErrorListener errorListener_n = new MediaPlayer.OnErrorListener() {
		public boolean onError(MediaPlayer mp, int what, int extra) {
			try {
				for (int index = 0; index < activePlayers.length; index++) {
					if (activePlayers[index] == mp)
						activePlayers[index] = null;
				}
				mp.release();
			} catch (Throwable th) {
			}
			return true;
		}
	};

	/**
	 * Plain release listeners with no ring bookkeeping, for players that were never put in
	 * activePlayers.
	 */
	public MediaPlayer.OnCompletionListener completeListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			try {
				mp.release();
			} catch (Exception ex) {
				ErrorHandler.handleException(ex);
			}
		}
	};

	public MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
		public boolean onError(MediaPlayer mp, int what, int extra) {
			try {
				mp.release();
			} catch (Exception ex) {
			}
			return true;
		}
	};

	/**
	 * Each call builds a new MediaPlayer from a raw resource and registers it in the ring. The
	 * file descriptor is closed right after setDataSource, because the player no longer needs it
	 * after that call. The result is 0 only when the resource cannot be opened; every other case
	 * returns 1000, even when setup threw.
	 */
	public int playSound(int resId) {
		try {
			MediaPlayer mp = new MediaPlayer();
			AssetFileDescriptor afd = getResources().openRawResourceFd(resId);
			if (afd == null)
				return 0;
			mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
					afd.getLength());
			afd.close();
			mp.setOnPreparedListener(preparedListener_n);
			mp.setOnCompletionListener(completeListener_n);
			mp.setOnErrorListener(errorListener_n);
			mp.prepareAsync();
			activePlayers[lastinsert % activePlayers.length] = mp;
			lastinsert++;
		} catch (Throwable th) {
		}
		return 1000;
	}

	/**
	 * Replaces the shared game-request progress dialog with a new one that has no message.
	 */
	public void showGameReqPD() {
		try {
			if (gameReqPD != null && gameReqPD.isShowing())
				gameReqPD.dismiss();
			gameReqPD = null;
		} catch (Throwable th) {
		}

		try {
			gameReqPD = new ProgressDialog(this);
			gameReqPD.show();
		} catch (Throwable th) {
		}
	}

	/**
	 * The reference is cleared even if dismiss throws, for example when no dialog exists.
	 */
	public void hideGameReqPD() {
		try {
			gameReqPD.dismiss();
		} catch (Throwable th) {
		}
		gameReqPD = null;
	}

	/**
	 * Creates the looping menu player only when none exists, so repeated calls while it prepares
	 * do nothing. Resources come from currentKnownBaseActivity, which onResume sets before
	 * starting music. Volume is 0.3 on both channels, and playingMenuMusic becomes true only when
	 * preparedListener_menu starts playback.
	 */
	public static void startMenuMusic() {
		try {
			if (AbstractMasterActivity.menuMusicPlayer == null) {
				try {
					menuMusicPlayer = new MediaPlayer();
					AssetFileDescriptor afd = ((Activity) currentKnownBaseActivity)
							.getResources().openRawResourceFd(
									R.raw.miniroulette);
					if (afd == null)
						return;
					menuMusicPlayer.setDataSource(afd.getFileDescriptor(),
							afd.getStartOffset(), afd.getLength());
					afd.close();
					menuMusicPlayer.setLooping(true);
					menuMusicPlayer.setVolume(0.3f, 0.3f);
					menuMusicPlayer.setOnPreparedListener(preparedListener_menu);
					menuMusicPlayer.prepareAsync();
				} catch (Exception exd) {
					ErrorHandler.handleException(exd);
				}
			}
		} catch (IllegalStateException ise) {
			ErrorHandler.handleException(ise);
		} catch (Exception exd) {
			ErrorHandler.handleException(exd);
		}
	}

	/**
	 * The player is released and the state reset even when release throws; with no player the null
	 * access is caught and only the fields are reset.
	 */
	public static void stopMenuMusic() {
		try {
			menuMusicPlayer.release();
		} catch (IllegalStateException ise) {
			ErrorHandler.handleException(ise);
		} catch (Exception exd) {
			ErrorHandler.handleException(exd);
		}
		menuMusicPlayer = null;
		playingMenuMusic = false;
	}

	/**
	 * Stops only the menu music; effect players release themselves when they finish.
	 */
	public static void stopAllSounds() {
		stopMenuMusic();
	}

	public static MediaPlayer.OnPreparedListener preparedListener_menu = new MediaPlayer.OnPreparedListener() {

		public void onPrepared(MediaPlayer mp) {
			try {
				mp.start();
				playingMenuMusic = true;
			} catch (Throwable th) {
			}
		}
	};

	/**
	 * Static so the delayed stop scheduled by a pausing screen can be cancelled by the next
	 * screen's onResume, which keeps menu music playing across screen changes.
	 */
	public static TimerTask stopSoundTimerTask;
	public static Timer stopSoundTimer;

	/**
	 * Cancels the task and the timer thread and drops both, so a new stopAllSoundsDelayed starts
	 * from nothing.
	 */
	@Override
	public void cancelStopSoundTimer() {
		try {
			if (stopSoundTimerTask != null) {
				stopSoundTimerTask.cancel();
				stopSoundTimerTask = null;
			}
		} catch (Exception ex) {
			ErrorHandler.handleException(ex);
		}

		try {
			if (stopSoundTimer != null) {
				stopSoundTimer.cancel();
				stopSoundTimer = null;
			}
		} catch (Exception ex) {
			ErrorHandler.handleException(ex);
		}
	}

	/**
	 * Plays the click effect only when sound effects are enabled in settings.
	 */
	public void playButtonClickSound() {
		try {
			if (GameApplication.getInstance().getSettingsData()
					.isSoundEffectsOn()) {
				try {
					playSound(R.raw.button_pressed);
				} catch (IllegalStateException e) {
					ErrorHandler.handleException(e);
				} catch (Exception e) {
				}
			}
		} catch (Throwable th) {
		}
	}

	/**
	 * Copies the sound-effect and music flags from Common.getfromMemory (default true) into the
	 * PREFS_NAME preferences; commit writes them synchronously.
	 */
	void loadDefaultGameSettings2() {
		SharedPreferences settings = getSharedPreferences(Assets.PREFS_NAME, 0);
		Resources res = getResources();
		SharedPreferences.Editor editor = settings.edit();
		boolean defaultValue = true;
		boolean soundFxValue = Common.getfromMemory(this,
				res.getString(R.string.keysfx), defaultValue);
		editor.putBoolean(res.getString(R.string.keysfx), soundFxValue);

		boolean musicValue = Common.getfromMemory(this,
				res.getString(R.string.keymusic), defaultValue);
		editor.putBoolean(res.getString(R.string.keymusic), musicValue);
		editor.commit();
	}

	/**
	 * With isMenuMusic true, menu music starts only if the music setting is on; with false, the
	 * same menu track starts regardless of the setting.
	 */
	@Override
	public void startMusic(boolean isMenuMusic) {
		try {
			if (isMenuMusic) {
				if (settingsData.isGameMusicOn())
					startMenuMusic();
			} else {
				startMenuMusic();
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Exposes the static flag checked by onResume before starting music.
	 */
	public boolean isAllowMusicOnResume() {
		return allowMusicOnResume;
	}

	public void setAllowMusicOnResume(boolean allowMusicOnResume) {
		AbstractMasterActivity.allowMusicOnResume = allowMusicOnResume;
	}

	/**
	 * Read by toggleMenuMusic to decide between stopping and starting.
	 */
	private static boolean playingMenuMusic = false;
	public static MediaPlayer menuMusicPlayer = null;

	@Override
	public void stopAllSoundsNOW() {
		stopMenuMusic();
	}

	public static void toggleMenuMusic() {
		if (playingMenuMusic) {
			stopMenuMusic();
		} else {
			startMenuMusic();
		}
	}

	/**
	 * Schedules stopAllSounds 2000 ms later on a Timer thread, after cancelling any earlier
	 * schedule so only one is pending. A screen that resumes within that window cancels it and the
	 * music continues.
	 */
	@Override
	public void stopAllSoundsDelayed() {
		cancelStopSoundTimer();
		stopSoundTimerTask = new TimerTask() {
			@Override
			public void run() {
				AbstractMasterActivity.stopAllSounds();
			}
		};
		stopSoundTimer = new Timer();
		stopSoundTimer.schedule(stopSoundTimerTask, 2000);
	}

	/**
	 * requestWindowFeature has to run before any content view is set, so subclasses must call
	 * super.onCreate before setContentView.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		active = true;
		// The receiver reports PURCHASES_UPDATED broadcasts back to receivedBroadcast; it is
		// registered only once billing is set up.
		inAppProductsList = GameApplication.getInstance().getSkuList();
		mBroadcastReceiver = new IabBroadcastReceiver(this);
		broadcastFilter = new IntentFilter(
				"com.android.vending.billing.PURCHASES_UPDATED");

		// The request handler is a shared instance bound to the main looper; it later removes
		// expired game-request dialogs.
		gameRequestsHandler = GameRequestsHandler.getInstance(Looper
				.getMainLooper());

		// We don't want title.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// We don't want statusbar.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// A Handler made with no looper argument binds to the calling thread, which is the main
		// thread in onCreate.
		gameServerHandler = new Handler();
		// The Facebook helpers are singletons; this screen becomes their current context, and
		// onResume sets it again because another screen may have taken them.
		facebookManager = FacebookManager.getInstance();
		facebookManager.setContext(this);
		facebookResponseHandler = FacebookResponseHandler.getInstance();
		facebookResponseHandler.setActivity(this);

		callbackManager = CallbackManager.Factory.create();

		// Login results from the Facebook LoginManager go to facebookManager.loginResult through
		// this callbackManager.
		LoginManager.getInstance().registerCallback(callbackManager,
				facebookManager.loginResult);

		// Facebook trackers start tracking when constructed and are stopped in onDestroy. A
		// profile change while this screen is on top either clears spinning dialogs (profile gone)
		// or lets onProfileChanged load the user.
		profileTracker = new ProfileTracker() {
			@Override
			protected void onCurrentProfileChanged(Profile oldProfile,
					Profile currentProfile) {
				if (!isonTop)
					return;
				
				if (currentProfile == null) {
					removeSpinningDialogs();
				} else {
					onProfileChanged();
				}
			}
		};

		accessTokenTracker = new AccessTokenTracker() {
			@Override
			protected void onCurrentAccessTokenChanged(
					AccessToken oldAccessToken, AccessToken currentAccessToken) {
				if (!isonTop)
					return;

			}
		};

		// Shared application data is cached in fields here; gameBank and getGameBank read the same
		// GameApplication object.
		gameApplication = GameApplication.getInstance();
		userManager = AccountManager.getInstance();
		gameData = gameApplication.getGameData();
		settingsData = gameApplication.getSettingsData();
		gameBank = GameApplication.getInstance().getGameData().getGameBank();

		// Runs once per install, tracked by the "#PROTOCOL_SWITCH_RESET##" config flag; failing to
		// read the flag counts as not yet done. The stored RDS endpoint is rewritten to a fixed
		// host and port only when it already has both a host and a port, and the chat endpoint is
		// rewritten with it. The flag is then set so later launches skip this step.
		boolean protocolSwitchReset = false;
		try {
			protocolSwitchReset = MWDeviceGlobals.config
					.getBoolean("#PROTOCOL_SWITCH_RESET##");
		} catch (Exception ex) {
		}

		if (!protocolSwitchReset) {
			try {
				AccountUser account = GameApplication.getInstance()
						.getGameData().getUser();

				if (account != null) {
					if (account.getRdsServerInfo() != null
							&& account.getRdsServerInfo().getHost() != null
							&& !"".equals(account.getRdsServerInfo().getHost())) {
						if (account.getRdsServerInfo().getPort() != null
								&& !"".equals(account.getRdsServerInfo()
										.getPort())) {
							account.getRdsServerInfo().setHost("203.0.113.10");
							account.getRdsServerInfo().setPort("80");

							if (account.getChatServerInfo() != null) {
								account.getChatServerInfo().setHost(
										"203.0.113.10");
								account.getChatServerInfo().setPort("80");
							}
						}
					}
				}

				try {
					MWDeviceGlobals.config.put("#PROTOCOL_SWITCH_RESET##",
							true);
				} catch (Exception exd) {
				}
			} catch (Throwable th) {
			}
		}

		// Without a nonempty RDS id neither server is acquired, and the connection methods that
		// start with a null check return early.
		rdsid = GameApplication.getInstance().getGameData().getUser().getRdsId();

		if (rdsid != null && !"".equals(rdsid)) {
			accquireRemoteServer();
			accquireCommunicatingServer();
		}

		if (settingsData.isGameMusicOn()) {
			playingMenuMusic = true;
		} else {
			playingMenuMusic = false;
		}

		// This screen becomes the shared image downloader's callback; each later screen's onCreate
		// takes it over.
		try {
			imageDownloader = GameApplication.getInstance()
					.getImageDownloader();
			imageDownloader.loadImageArr();

			try {
				imageDownloader.setImageDownloadCallback(this);
			} catch (Throwable e1) {
				ErrorHandler.handleException(e1);
			}
		} catch (Throwable e) {
			ErrorHandler.handleException(e);
		}
	}

	AccessTokenTracker accessTokenTracker;
	ProfileTracker profileTracker;

	/**
	 * Only the first profile change after a new login (facebookNewLogin == 1) loads the Facebook
	 * user.
	 */
	public void onProfileChanged() {
		if (facebookNewLogin == 1) {
			facebookNewLogin = 0;
			facebookManager.queryFacebookUser();
		}
	}

	/**
	 * Read from GameApplication on each call and may be null, so callers check before use.
	 */
	protected IabHelper getInAppHelper() {
		return GameApplication.getInstance().getIabHelper();
	}

	/**
	 * Registers only once billing setup is done and only if not already registered.
	 */
	public void registerPurchaseBroadcastReceiver() {
		try {
			if (getInAppHelper() != null && getInAppHelper().setUpDone()) {
				if (!purchaseBroadcastReceiverRegistered) {
					registerReceiver(mBroadcastReceiver, broadcastFilter);
					purchaseBroadcastReceiverRegistered = true;
				}
			}
		} catch (Throwable th) {
			th.printStackTrace();
		}
	}

	/**
	 * Clears the flag even if mBroadcastReceiver is null, so registration can happen again.
	 */
	public void unRegisterPurchaseBroadcastReceiver() {
		try {
			if (purchaseBroadcastReceiverRegistered) {
				if (mBroadcastReceiver != null)
					unregisterReceiver(mBroadcastReceiver);

				purchaseBroadcastReceiverRegistered = false;
			}
		} catch (Throwable th) {
			th.printStackTrace();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Empty hook; subclasses showing coins override it. onResume and addPurchasedCoins call it.
	 */
	public void updateCoinsUI() {
	}

	/**
	 * Marks the screen as on top and active, refreshes coins, registers the purchase receiver,
	 * then does the logged-in setup: delayed background senders, the news panel, the communicating
	 * server, and replay of recent game-state messages.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		isonTop = true;
		active = true;
		updateCoinsUI();

		registerPurchaseBroadcastReceiver();

		try {

			// Pending launch parameters are cleared so an old invite cannot leak into the next
			// game this screen launches.
			big_blind = -1;
			invited = false;
			chName = "";
			opponentName = "";
			opponentDPName = "";
			opponentImgurl = "";
			requestid = "";

			facebookManager.setContext(this);
			facebookResponseHandler.setActivity(this);

			try {
				if (accountBusyDialogShowing) {
					accountBusyDialogShowing = false;
				}

				// Set before startMusic because startMenuMusic reads resources from
				// currentKnownBaseActivity; cancelling the stop timer keeps music started by the
				// previous screen playing.
				currentKnownBaseActivity = this;
				cancelStopSoundTimer();
			} catch (Exception ex) {
			}

			try {
				if (allowMusicOnResume)
					startMusic(true);
			} catch (Exception ex) {
			}

			rdsid = GameApplication.getInstance().getGameData().getUser()
					.getRdsId();

			// Friend RDS ids are sent after a 1000 ms delay; onStop removes the runnable if the
			// screen stops sooner.
			if (rdsid != null && !"".equals(rdsid)) {
				try {
					gameServerHandler.postDelayed(sendFriendsRDSIdsRunnable,
							1000);
				} catch (Throwable th) {
				}

				try {
					// This screen receives GameBank message callbacks until onPause clears them.
					// The news UI is built only when the layout has the news bubble button, and
					// the indicator and container are then expected to exist too.
					gameBank.setGameMessageCallback(this);

					btnNewsBubble = (Button) findViewById(R.id.btnNewsBubble);
					newNews = (ImageView) findViewById(R.id.imgNewNews);

					if (btnNewsBubble != null) {
						btnNewsBubble.setVisibility(View.GONE);

						if (gameBank.isNewNews() && settingsData.isShowNewsOn()) {
							btnNewsBubble.setVisibility(View.VISIBLE);
							newNews.setVisibility(View.VISIBLE);
						} else {
							btnNewsBubble.setVisibility(View.GONE);
							newNews.setVisibility(View.GONE);
						}

						newsContainer = (ViewGroup) findViewById(R.id.NewsContainer);

						// One NewsView per screen instance, reused across resumes, while the
						// container's child view is rebuilt each time.
						if (newsView == null)
							newsView = new NewsView(this, newsContainer,
									imageDownloader);

						newsContainer.removeAllViews();
						newsContainer.addView(newsView.getView(gameBank
								.getMessages()));

						if (newsClickListener == null)
							newsClickListener = new NewsClickListener();

						newsView.setClickListerner(newsClickListener);
						btnNewsBubble.setOnClickListener(newsClickListener);
					}
				} catch (Throwable th) {
					ErrorHandler.handleException(th);
				}

				// Acquired again because onPause released it. The failed-message sender is bound
				// to this server and started 1000 ms later.
				accquireCommunicatingServer();

				if (communicatingServer != null) {
					failedMessageSender = FailedMessagesSender
							.getInstance(communicatingServer);
					communicatingServer
							.setFailedMessageSender(failedMessageSender);
					gameServerHandler.postDelayed(sendFailedMessagesRunnable,
							1000);

					// Walks serverMessages newest first while holding the server's synchLock. Each
					// unprocessed OP_GAME_STATE message younger than 13000 ms is marked processed
					// and offered to gameStateSynched; if that returns false, the message becomes
					// a news entry unless its id is already in msgIdList. The first message that
					// fails the test (other opcode, already processed or too old) is marked
					// processed and stops the walk. For messages oldest to newest A (old), B, C
					// (fresh), C and B are handled, then A stops the loop.
					synchronized (communicatingServer.synchLock) {
						for (int index = communicatingServer.serverMessages
								.size() - 1; index >= 0; index--) {
							ServerMessage serverMsg = communicatingServer.serverMessages
									.get(index);

							if ("OP_GAME_STATE".equalsIgnoreCase(serverMsg
									.getOpCode())
									&& !serverMsg.processed
									&& (System.currentTimeMillis() - serverMsg.timestamp) < 13000) {
								serverMsg.processed = true;

								if ("OP_GAME_STATE".equalsIgnoreCase(serverMsg
										.getOpCode())) {
									if (!gameStateSynched(
											serverMsg.getPayload(), serverMsg)) {
										GameMessage message = RemoteGameServer
												.parseServerMessage(
														gameBank,
														serverMsg.getPayload(),
														gameData.getUser()
																.getRdsId());

										if (!gameBank.msgIdList.contains(message
												.getMsgId())) {
											gameBank.addMessage(message);
										}
									}
								}
							} else {
								serverMsg.processed = true;
								break;
							}
						}
					}

				}
			} else {
				// Logged out: the bubble and indicator are hidden with INVISIBLE, so they keep
				// their layout space.
				try {
					btnNewsBubble = (Button) findViewById(R.id.btnNewsBubble);
					if (btnNewsBubble != null)
						btnNewsBubble.setVisibility(View.INVISIBLE);

					newNews = (ImageView) findViewById(R.id.imgNewNews);
					if (newNews != null)
						newNews.setVisibility(View.INVISIBLE);
				} catch (Throwable th) {
					ErrorHandler.handleException(th);
				}
			}

			// Notifications stay off while a screen of this app is resumed; onPause turns them
			// back on.
			GameApplication.getInstance().setAllowNotifications(false);
		} catch (Exception e) {
			ErrorHandler.handleException(e);
		}
	}

	/**
	 * removeCallbacksAndMessages(null) empties the shared request handler, which also drops
	 * pending dialog-timeout messages. The static request dialogs are then closed and cleared so
	 * no dialog outlives the screen that made it.
	 */
	@Override
	public void onPause() {
		unRegisterPurchaseBroadcastReceiver();

		active = false;
		isonTop = false;

		try {
			gameRequestsHandler.removeCallbacksAndMessages(null);
		} catch (Throwable th) {
			ErrorHandler.handleException(th);
		}

		try {
			if (gameFailedToStartDialog != null)
				dismissDialog(gameFailedToStartDialog);

			if (gameRequestCancledDialog != null)
				dismissDialog(gameRequestCancledDialog);

			if (gameRequestDialog != null)
				dismissDialog(gameRequestDialog);

			gameFailedToStartDialog = null;
			gameRequestCancledDialog = null;
			gameRequestDialog = null;
		} catch (Throwable e) {

		}

		// The game server stays attached when fromGameScreen returns true; the communicating
		// server is always released. Releasing only detaches the callback and reference, and the
		// disconnect methods are what close a connection.
		if (!fromGameScreen())
			releaseRemoteServer();

		releaseCommunicatingServer();

		if (accountBusyDialogShowing) {
			try {
				if (accountBusyDialog != null) {
					accountBusyDialog.dismiss();
				}
			} catch (Throwable th) {
				try {
					accountBusyDialog.cancel();
				} catch (Throwable thd) {
					try {
						accountBusyDialog.hide();
					} catch (Throwable tt) {

					}
				}
			}

			accountBusyDialog = null;
		}

		// Music stops 2000 ms later unless the next screen's onResume cancels it first.
		stopAllSoundsDelayed();

		gameBank.setGameMessageCallback(null);
		GameApplication.getInstance().setAllowNotifications(true);

		try {
			try {
				findViewById(R.id.btnNewsBubble).setVisibility(View.GONE);
			} catch (Exception ex) {
			}

			// Layouts without a news container make this throw, and the catch ignores it.
			newsContainer.setVisibility(View.GONE);
		} catch (Throwable th) {
		}

		super.onPause();
	}

	/**
	 * Stops both background senders and removes their delayed start runnables, in case the screen
	 * stops within the 1000 ms delay set in onResume.
	 */
	@Override
	protected void onStop() {
		try {
			if (GameApplication.getInstance().isLoggedIn()) {
				FriendsRdsIdSender
						.getInstance(
								gameData.getGameBank(),
								GameApplication.getInstance().getGameData()
										.getUser().getRdsId()).stopSending();
			}
		} catch (Throwable th) {

		}

		try {
			if (failedMessageSender != null)
				failedMessageSender.stopSending();
		} catch (Throwable th) {
			ErrorHandler.handleException(th);
		}

		try {
			gameServerHandler.removeCallbacks(sendFriendsRDSIdsRunnable);
		} catch (Throwable th) {
			ErrorHandler.handleException(th);
		}

		try {
			gameServerHandler.removeCallbacks(sendFailedMessagesRunnable);
		} catch (Throwable th) {
			ErrorHandler.handleException(th);
		}

		super.onStop();
	}

	/**
	 * Ends the Facebook trackers started in onCreate so they stop calling back into this screen.
	 */
	@Override
	protected void onDestroy() {
		accessTokenTracker.stopTracking();
		profileTracker.stopTracking();

		super.onDestroy();
	}

	/**
	 * No-op when no server is acquired or it is already connected. Each failure comes back through
	 * connectionFailed or disconnected and calls this again, so counts 0, 1 and 2 each start a
	 * connection (the first also shows progress). The next call finds 3, resets to 0 and, unless
	 * running in background, shows the retry dialog; three attempts are made before the user is
	 * asked.
	 */
	protected synchronized void tryGameServerConnection(final String suggestedHost) {
		if (remoteServer == null)
			return;

		if (remoteServer.isConnected()) {
			return;
		}

		if (loginRetryCount < RETRY_COUNT && !remoteServer.isConnected()) {
			if (loginRetryCount == 0) {
				showProgressDialog("Connecting to server..");
			}

			connectToGameServer(suggestedHost);
			loginRetryCount++;
		} else {
			loginRetryCount = 0;

			if (!runInBackground) {
				showRetryExit(suggestedHost);
				hideProgressDialog();
			}
		}
	}

	/**
	 * Same three-attempt scheme for the communicating server. When interactive, a fresh progress
	 * dialog is shown on every call, and the retry dialog only appears for interactive attempts.
	 */
	protected synchronized void tryCommunicatingServerConnection(
			boolean showProgressDialog, final String suggestedHost) {
		if (communicatingServer == null)
			return;

		if (communicatingServer.isConnected()) {
			return;
		}

		isShowProgressDialog = showProgressDialog;

		if (isShowProgressDialog)
			showProgressDialog("Connecting to server...");

		if (loginRetryCount_communicatingServer < RETRY_COUNT
				&& !communicatingServer.isConnected()) {
			connectToCommunicatingServer(suggestedHost);
			loginRetryCount_communicatingServer++;
		} else {
			loginRetryCount_communicatingServer = 0;

			if (isShowProgressDialog) {
				showRetryExitForCommunicationServer(suggestedHost);
				hideProgressDialog_communicatingServer();
			}
		}

	}

	/**
	 * Gets the shared game server from GameServer for the user's RDS id and server info, and makes
	 * this screen its callback on every call, so callbacks go to the screen that acquired it most
	 * recently.
	 */
	protected RemoteGameServer accquireRemoteServer() {
		if (remoteServer == null) {
			remoteServer = GameServer.getRemoteServer(
					GameApplication.getInstance().getGameData().getUser()
							.getRdsId(), 
							GameApplication.getInstance().getGameData().getUser()
							.getRdsServerInfo(), GameServer.GAME_SERVER);
		}

		remoteServer.setCallback(this);

		return remoteServer;
	}

	/**
	 * Same as accquireRemoteServer, but built from the chat server info with the communicating
	 * server type.
	 */
	public RemoteGameServer accquireCommunicatingServer() {
		if (communicatingServer == null) {
			communicatingServer = GameServer.getRemoteServer(
					GameApplication.getInstance().getGameData().getUser()
							.getRdsId(), GameApplication.getInstance()
							.getGameData().getUser().getChatServerInfo(),
					GameServer.COMMUNICATING_SERVER);
		}

		communicatingServer.setCallback(this);

		return communicatingServer;
	}

	/**
	 * Stops this screen receiving callbacks without closing the connection.
	 */
	protected void releaseRemoteServer() {
		if (remoteServer != null) {
			remoteServer.setCallback(null);
		}

		remoteServer = null;
	}

	protected void releaseCommunicatingServer() {
		if (communicatingServer != null) {
			communicatingServer.setCallback(null);
		}

		communicatingServer = null;
	}

	/**
	 * The server is released here and the static GameServer reference cleared first, so the next
	 * acquire builds a new server. The disconnect then runs on a new thread if the old one was
	 * connected; the pending flag stops a second thread until connectToCommunicatingServer clears
	 * it or disconnect throws. Must be called with a server acquired.
	 */
	protected void disconnectToCommunicatingServer() {
		final GameServer tempServer = communicatingServer;

		releaseCommunicatingServer();
		GameServer.communicatingServer = null;

		if (!tempServer.isConnected())
			return;

		if (disconnectPending_communicatingServer)
			return;

		disconnectPending_communicatingServer = true;

		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					tempServer.disconnect();
				} catch (Throwable th) {
					disconnectPending_communicatingServer = false;
				}
			}
		});

		t.start();
	}

	/**
	 * Game-server counterpart of disconnectToCommunicatingServer, with the same order of steps and
	 * its own pending flag.
	 */
	protected void disconnectToGameServer() {
		final GameServer tempServer = remoteServer;

		releaseRemoteServer();
		GameServer.remoteServer = null;

		if (!tempServer.isConnected())
			return;

		if (disconnectPending)
			return;

		disconnectPending = true;

		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					tempServer.disconnect();
				} catch (Throwable th) {
					disconnectPending = false;
				}
			}
		});

		t.start();
	}

	/**
	 * Does nothing for a logged-out user. The connection runs on a new thread, and the progress
	 * dialog is posted to the UI thread. If connect throws, including when no server was acquired
	 * and the null access fails, the retry dialog and hiding of progress are posted unless running
	 * in background.
	 */
	protected void connectToGameServer(final String suggestedHost) {
		if (!GameApplication.getInstance().isLoggedIn()) {
			return;
		}

		rdsid = GameApplication.getInstance().getGameData().getUser().getRdsId();

		if (rdsid != null && !"".equals(rdsid)) {
			accquireRemoteServer();
		}

		disconnectPending = false;

		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					if (!remoteServer.isConnected()) {
						gameServerHandler.post(new Runnable() {
							@Override
							public void run() {
								showProgressDialog("Connecting to game server..");
							}
						});
						remoteServer.connect(suggestedHost);
					}
				} catch (Exception e) {
					errorOccured(e);

					if (!runInBackground) {
						showRetryExit(suggestedHost);
						gameServerHandler.post(new Runnable() {
							@Override
							public void run() {
								hideProgressDialog();
							}
						});
					}
				}
			}
		});
		t.start();
	}

	/**
	 * isConnectingToCommunicatingServer stays true from the start of the attempt until connected()
	 * or a failure clears it. Failures show the retry dialog only for interactive attempts.
	 */
	protected void connectToCommunicatingServer(final String suggestedHost) {
		if (!GameApplication.getInstance().isLoggedIn()) {
			return;
		}

		rdsid = GameApplication.getInstance().getGameData().getUser().getRdsId();

		if (rdsid != null && !"".equals(rdsid)) {
			accquireCommunicatingServer();
		}

		disconnectPending_communicatingServer = false;

		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (!communicatingServer.isConnected()) {
						isConnectingToCommunicatingServer = true;
						communicatingServer.connect(suggestedHost, true);
					}
				} catch (Exception e) {
					errorOccured(e);

					isConnectingToCommunicatingServer = false;

					if (isShowProgressDialog) {
						showRetryExitForCommunicationServer(suggestedHost);
						hideProgressDialog_communicatingServer();
					}
				}
			}
		});
		t.start();
	}

	/**
	 * Returning true from onTouchEvent consumes touches that reach the dialog itself, so tapping
	 * outside does not cancel it.
	 */
	private ProgressDialog buildProgressDialog(String message) {
		ProgressDialog d = new ProgressDialog(this) {
			@Override
			public boolean onTouchEvent(MotionEvent event) {
				return true;
			}
		};

		d.setMessage(message);

		return d;
	}

	/**
	 * The dialog is stretched to full width. Retry clears the static reference and calls
	 * tryGameServerConnection; the counter was reset to 0 before this dialog appeared, so the user
	 * gets three fresh attempts. Cancel switches to background mode, so later failures stay
	 * silent, and finishes the screen if it is LoginActivity.
	 */
	private Dialog buildRetryDialog(final String suggestedHost) {
		final Dialog d = new Dialog(this,
				R.style.Theme_Dialog_Translucent);
		d.setContentView(R.layout.retrydialoglayout);

		android.view.WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		layoutParams.copyFrom(d.getWindow().getAttributes());
		layoutParams.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
		layoutParams.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
		d.getWindow().setAttributes(layoutParams);

		TextView titleTv = (TextView) d.findViewById(R.id.title);
		titleTv.setText("" + getString(R.string.networkError));

		TextView messageTv = (TextView) d.findViewById(R.id.message);
		messageTv.setText("" + getString(R.string.checkInternetConnection));

		Button retry = (Button) d.findViewById(R.id.btn_retry);
		Button cancel = (Button) d.findViewById(R.id.btn_cancel);

		retry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					retryDialog.dismiss();
				} catch (Throwable th) {
					try {
						retryDialog.cancel();
					} catch (Throwable th2) {
						try {
							retryDialog.hide();
						} catch (Throwable th3) {

						}
					}
				}

				retryDialog = null;

				tryGameServerConnection(suggestedHost);
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					retryDialog.dismiss();
				} catch (Throwable th) {
					try {
						retryDialog.cancel();
					} catch (Throwable th2) {
						try {
							retryDialog.hide();
						} catch (Throwable th3) {

						}
					}
				}

				retryDialog = null;
				runInBackground = true;

				if (AbstractMasterActivity.this instanceof LoginActivity)
					finish();
			}
		});

		TextUtils.applyGameScreenFont(
				this,
				(ViewGroup) d
						.findViewById(R.id.retrydialogParent));

		return d;
	}

	/**
	 * Same layout for the communicating server. Retry starts an interactive attempt sequence;
	 * Cancel only closes the dialog and leaves background mode unchanged.
	 */
	private Dialog buildRetryDialogForCommunicatingServer(
			final String suggestedHost) {
		final Dialog d = new Dialog(this, R.style.Theme_Dialog_Translucent);
		d.setContentView(R.layout.retrydialoglayout);

		android.view.WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		layoutParams.copyFrom(d.getWindow().getAttributes());
		layoutParams.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
		layoutParams.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
		d.getWindow().setAttributes(layoutParams);

		TextView titleTv = (TextView) d.findViewById(R.id.title);
		titleTv.setText("" + getString(R.string.connectionError));

		TextView messageTv = (TextView) d.findViewById(R.id.message);
		messageTv.setText("" + getString(R.string.notConnectedToServer));

		Button retry = (Button) d.findViewById(R.id.btn_retry);
		Button cancel = (Button) d.findViewById(R.id.btn_cancel);

		retry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					retryDialogForCommunicatingServer.dismiss();
				} catch (Throwable th) {
					try {
						retryDialogForCommunicatingServer.cancel();
					} catch (Throwable th2) {
						try {
							retryDialogForCommunicatingServer.hide();
						} catch (Throwable th3) {

						}
					}
				}

				retryDialogForCommunicatingServer = null;

				tryCommunicatingServerConnection(true, suggestedHost);
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					retryDialogForCommunicatingServer.dismiss();
				} catch (Throwable th) {
					try {
						retryDialogForCommunicatingServer.cancel();
					} catch (Throwable th2) {
						try {
							retryDialogForCommunicatingServer.hide();
						} catch (Throwable th3) {

						}
					}
				}

				retryDialogForCommunicatingServer = null;
			}
		});

		TextUtils.applyGameScreenFont(
				this,
				(ViewGroup) d
						.findViewById(R.id.retrydialogParent));

		return d;
	}

	/**
	 * Posted because it is called from worker threads. Any shown dialog is replaced, and in
	 * background mode none is shown.
	 */
	protected void showRetryExit(final String suggestedHost) {
		gameServerHandler.post(new Runnable() {
			@Override
			public void run() {
				if (retryDialog != null) {
					try {
						if (retryDialog.isShowing())
							retryDialog.dismiss();
					} catch (Throwable th) {
						try {
							retryDialog.cancel();
						} catch (Throwable th2) {
							try {
								retryDialog.hide();
							} catch (Throwable th3) {

							}
						}
					}
				}

				retryDialog = null;

				if (!runInBackground) {
					try {
						retryDialog = buildRetryDialog(suggestedHost);
						retryDialog.show();
					} catch (Throwable e) {
					}
				}
			}
		});
	}

	/**
	 * Unlike showRetryExit it ignores background mode, since callers already limit it to
	 * interactive attempts.
	 */
	public void showRetryExitForCommunicationServer(final String suggestedHost) {
		gameServerHandler.post(new Runnable() {
			@Override
			public void run() {
				if (retryDialogForCommunicatingServer != null) {
					try {
						if (retryDialogForCommunicatingServer.isShowing())
							retryDialogForCommunicatingServer.dismiss();
					} catch (Throwable th) {
						try {
							retryDialogForCommunicatingServer.cancel();
						} catch (Throwable th2) {
							try {
								retryDialogForCommunicatingServer.hide();
							} catch (Throwable th3) {

							}
						}
					}
				}

				retryDialogForCommunicatingServer = null;

				try {
					retryDialogForCommunicatingServer = buildRetryDialogForCommunicatingServer(suggestedHost);
					retryDialogForCommunicatingServer.show();
				} catch (Throwable e) {
				}
			}
		});
	}

	/**
	 * The account request in flight, kept so that cancelling the busy dialog can stop it.
	 */
	protected MWHttpConnection accountCreationConnection = null;

	/**
	 * The busy dialog is indeterminate and cancelable; cancelling it stops
	 * accountCreationConnection and clears both busy fields.
	 */
	protected void startBusyDialog() {
		if (accountBusyDialogShowing)
			return;

		accountBusyDialogShowing = true;

		accountBusyDialog = ProgressDialog.show(this, "",
				getString(R.string.please_wait), true, true);

		accountBusyDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {
				try {
					if (accountCreationConnection != null)
						accountCreationConnection.stopAndCleanup();
				} catch (Exception e) {
				}

				accountBusyDialog = null;
				accountBusyDialogShowing = false;
			}
		});
	}

	/**
	 * Tries dismiss, then cancel, then hide, and clears the fields only when the dialog was marked
	 * as showing.
	 */
	protected void removeBusyDialog() {
		try {
			if (accountBusyDialog != null && accountBusyDialogShowing) {
				try {
					accountBusyDialog.dismiss();
				} catch (Throwable e) {
					try {
						accountBusyDialog.cancel();
					} catch (Throwable e1) {
						try {
							accountBusyDialog.hide();
						} catch (Throwable e2) {
						}
					}
				}
				accountBusyDialog = null;
				accountBusyDialogShowing = false;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Replaces any shown progress dialog. In background mode none is created; if show fails, the
	 * half-made dialog is closed and the reference cleared so hideProgressDialog finds nothing
	 * stale.
	 */
	public void showProgressDialog(String message) {
		try {
			try {
				if (progressDialog != null) {
					if (progressDialog.isShowing())
						progressDialog.dismiss();
				}
			} catch (Throwable th) {
				try {
					progressDialog.cancel();
				} catch (Throwable th2) {
					try {
						progressDialog.hide();
					} catch (Throwable th3) {

					}
				}
			}

			progressDialog = null;

			try {
				if (!runInBackground) {
					progressDialog = buildProgressDialog(message);
					progressDialog.show();
				}
			} catch (Throwable e) {
				try {
					progressDialog.dismiss();
				} catch (Throwable th) {
					try {
						progressDialog.cancel();
					} catch (Throwable th2) {
						try {
							progressDialog.hide();
						} catch (Throwable th3) {

						}
					}
				}

				progressDialog = null;
			}
		} catch (Exception ex) {
		}
	}

	protected void hideProgressDialog() {
		try {
			if (progressDialog != null) {
				if (progressDialog.isShowing())
					progressDialog.dismiss();
			}
		} catch (Throwable th) {
			try {
				progressDialog.cancel();
			} catch (Throwable th2) {
				try {
					progressDialog.hide();
				} catch (Throwable th3) {

				}
			}
		}

		progressDialog = null;
	}

	protected void hideProgressDialog_communicatingServer() {
		try {
			if (progressDialog != null) {
				if (progressDialog.isShowing())
					progressDialog.dismiss();
			}
		} catch (Throwable th) {
			try {
				progressDialog.cancel();
			} catch (Throwable th2) {
				try {
					progressDialog.hide();
				} catch (Throwable th3) {

				}
			}
		}

		progressDialog = null;
	}

	/**
	 * True from the start of a communicating-server attempt until connected() or a failure clears
	 * it.
	 */
	public boolean isConnectingToCommunicatingServer = false;

	/**
	 * Chat launch data read by connected() when launchChat is set and msgHeading is "CHAT"; sent
	 * to ChatActivity under the FRIENDS_ keys below.
	 */
	public String frndsRdsId = "";
	public String frndsPicUrl = "";
	public String frndsName = "";
	public String msgHeading = "";

	public static final String FRIENDS_RDS_ID = "frndsRdsId";
	public static final String FRIENDS_PIC_URL = "frndsPicUrl";
	public static final String FRIENDS_NAME = "frndsName";

	public static final String GAMETYPE = "GAMETYPE";

	public boolean launchChat = false;

	public String currentChatFrndsRdsId = "";

	public static final String ACT = "act";
	public static final String ACCEPTED_FQL_QUERY_NAME = "accepted";
	public static final String UNINVITED_FQL_QUERY_NAME = "uninvited";

	public static final String TAG = "INAPPPOKER";

	/**
	 * Runs on a worker thread and posts its work. For the game server, the counter resets, and
	 * screens other than HomeActivity hide progress and open the game only if the callback's
	 * connectionId equals lastConnectionId, so an older connection cannot launch a game. For the
	 * communicating server, dialogs are closed and FriendsActivity or ChatActivity opened, but
	 * only for interactive attempts.
	 */
	@Override
	public boolean connected(RemoteGameServer gS,
			final RemoteGameServer.SimpleCallbacks simpleCallbacks) {
		if (gS.serverType == GameServer.GAME_SERVER) {
			gameServerHandler.post(new Runnable() {
				@Override
				public void run() {
					loginRetryCount = 0;
					if (!(AbstractMasterActivity.this instanceof HomeActivity)) {

						hideProgressDialog();

						if (gS.serverType == GameServer.GAME_SERVER
								&& lastConnectionId == simpleCallbacks.connectionId) {
							launchMultiplayer(false, GameType.RANDOMTABLE);
						}
					}
				}
			});
		} else if (gS.serverType == GameServer.COMMUNICATING_SERVER) {
			gameServerHandler.post(new Runnable() {
				@Override
				public void run() {
					isConnectingToCommunicatingServer = false;

					loginRetryCount_communicatingServer = 0;

					if (isShowProgressDialog) {
						hideProgressDialog_communicatingServer();

						try {
							retryDialogForCommunicatingServer.dismiss();
						} catch (Throwable th) {
							try {
								retryDialogForCommunicatingServer.cancel();
							} catch (Throwable th2) {
								try {
									retryDialogForCommunicatingServer.hide();
								} catch (Throwable th3) {

								}
							}
						}
						retryDialogForCommunicatingServer = null;
						if (launchFriend) {
							launchFriend = false;
							Intent intent = new Intent(
									AbstractMasterActivity.this,
									FriendsActivity.class);
							startActivity(intent);

							if (iminloginscreen) {
								iminloginscreen = false;
								finish();
							}
						}
						if (launchChat) {
							if (msgHeading.equals("CHAT")) {

								try {
									findViewById(R.id.btnNewsBubble)
											.setVisibility(View.GONE);
								} catch (Exception ex) {
								}

								try {
									newsContainer.setVisibility(View.GONE);
								} catch (Throwable th) {
								}

								Intent i = new Intent(
										AbstractMasterActivity.this,
										ChatActivity.class);
								i.putExtra(FRIENDS_RDS_ID, frndsRdsId);
								i.putExtra(FRIENDS_PIC_URL, frndsPicUrl);
								i.putExtra(FRIENDS_NAME, frndsName);
								startActivity(i);
							}
						}
					}
				}
			});
		}

		return true;
	}

	/**
	 * Both types retry through the try methods, which count attempts and show the retry dialog
	 * after three; the connecting flag is cleared at once on the calling thread.
	 */
	@Override
	public boolean connectionFailed(RemoteGameServer gs, String error,
			final String suggestedHost) {
		if (gs.serverType == GameServer.GAME_SERVER) {
			gameServerHandler.post(new Runnable() {
				@Override
				public void run() {
					tryGameServerConnection(suggestedHost);
				}
			});
		}

		if (gs.serverType == GameServer.COMMUNICATING_SERVER) {
			isConnectingToCommunicatingServer = false;
			gameServerHandler.post(new Runnable() {
				@Override
				public void run() {
					tryCommunicatingServerConnection(isShowProgressDialog,
							suggestedHost);
				}
			});
		}

		return true;
	}

	@Override
	public boolean startGame(JSONObject serverMessage) {
		return true;
	}

	@Override
	public boolean joinedChannel(ClientChannel channel,
			RemoteChannelListener remoteChannelListener) {
		return true;
	}

	@Override
	public boolean sessionSynced(JSONObject json) {
		return true;
	}

	/**
	 * A dropped connection is retried the same way as a failed one.
	 */
	@Override
	public boolean disconnected(RemoteGameServer gs, String reason,
			final String suggestedHost) {
		if (gs.serverType == GameServer.GAME_SERVER) {
			gameServerHandler.post(new Runnable() {
				@Override
				public void run() {
					tryGameServerConnection(suggestedHost);
				}
			});
		}

		if (gs.serverType == GameServer.COMMUNICATING_SERVER) {
			isConnectingToCommunicatingServer = false;
			gameServerHandler.post(new Runnable() {
				@Override
				public void run() {
					tryCommunicatingServerConnection(isShowProgressDialog,
							suggestedHost);
				}
			});
		}

		return true;
	}

	/**
	 * The toast uses the application context, so it still appears if this screen is gone.
	 */
	@Override
	public boolean errorOccured(final String errorMessage) {
		gameServerHandler.post(new Runnable() {
			@Override
			public void run() {
				hideProgressDialog();
				Toast.makeText(GameApplication.getInstance(),
						"Some error occured!\n Details: " + errorMessage,
						Toast.LENGTH_LONG).show();
			}
		});

		return true;
	}

	@Override
	public boolean errorOccured(Exception ex) {
		gameServerHandler.post(new Runnable() {
			@Override
			public void run() {
			}
		});

		return true;
	}

	@Override
	public boolean seatBlocked(JSONObject serverMessage) {
		return true;
	}

	@Override
	public boolean gameCreated(JSONObject serverMessage) {
		return true;
	}

	@Override
	public boolean playerFound(JSONObject serverMessage) {
		return true;
	}

	@Override
	public boolean rawResponse(String response) {
		return true;
	}

	@Override
	public boolean rawRequest(String request) {
		return true;
	}

	/**
	 * Share text and URL returned together by getShareMsg.
	 */
	public class ShareMsg {
		public String msg = "";
		public String url = "";
	}

	/**
	 * Builds a referral URL from the user's MW id (or the literal "null" when logged out) plus
	 * three random characters, and puts it in the share text. If building throws, both fields stay
	 * empty and SHARE_MSG keeps its default text.
	 */
	public ShareMsg getShareMsg() {
		
		SHARE_MSG = "Play and Challenge with me Online.";
		ShareMsg sm = new ShareMsg();

		try {
			String url = "http://profile.cardgame.example/p?i=PKR&s="
					+ (GameApplication.getInstance().isLoggedIn() ? Utils
							.getMwId(GameApplication.getInstance()
									.getGameData().getUser().getRdsId())
							: "null")
					+ Utils.getRandomThreeCharacterString();
			SHARE_MSG = "Hey! Quick Hold'em Poker game? Just Install to play. We will receive 20000 coins FREE! "
					+ url;
			sm.url = url;
			sm.msg = SHARE_MSG;
		} catch (Throwable th) {
		}
		return sm;
	}

	@Override
	public boolean gameCompleted(JSONObject serverMessage) {
		return true;
	}

	@Override
	public boolean responseJSON(JSONObject json) {
		return false;
	}

	@Override
	public boolean chatSessionReceived(JSONObject response) {
		return false;
	}

	@Override
	public boolean chatMessageSent(JSONObject response) {
		return true;
	}

	@Override
	public boolean gameRoomDetailsSent(JSONObject details) {
		return true;
	}

	@Override
	public boolean chatMessageReceived(JSONObject response) {
		return true;
	}

	@Override
	public boolean gameRequestSent(JSONObject response) {
		return false;
	}

	@Override
	public boolean gameResigned(JSONObject serverMessage) {
		return true;
	}

	@Override
	public void timedOut(String message) {
	}

	@Override
	public void messageSendingFailed(String reason) {
	}

	/**
	 * Empty hook; called when the Facebook profile goes away.
	 */
	public void removeSpinningDialogs() {
	}

	public void showAccountCreationFail() {
		Toast.makeText(this, "Logging in failed", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Failure handling only acts on AccountActivity: log out of Facebook, update its button and
	 * remove the busy dialog.
	 */
	public void onAccountCreationFailed() {
		if (this instanceof AccountActivity) {
			AccountActivity accountActivity = (AccountActivity) this;
			accountActivity.logoutFromFacebook();
			accountActivity.toggleFacebookButton();
			removeBusyDialog();
		}
	}

	public void onAccountCreationDoneButUnsuccessful() {
		if (this instanceof AccountActivity) {
			AccountActivity accountActivity = (AccountActivity) this;
			accountActivity.logoutFromFacebook();
			accountActivity.toggleFacebookButton();
			removeBusyDialog();
		}
	}

	/**
	 * Switches every screen's avatar to the Facebook image; AccountActivity also resets sync and
	 * refreshes its view. The Firebase token is then saved and sent to the server unless it is
	 * null or already sent.
	 */
	public void onAccountCreationDone() {
		gameData.setPlayerAvatarId(-1);
		gameData.setUseFacebookImage(true);

		if (this instanceof AccountActivity) {
			AccountActivity accountActivity = (AccountActivity) this;
			gameData.setScoreloopSyncDone(false);

			accountActivity.applyValues();
			accountActivity.resetNewVars();
			accountActivity.toggleFacebookButton();
			removeBusyDialog();
		}
		
		try {
			String data = FirebaseInstanceId.getInstance().getToken();
			
			try {
				GameApplication.getInstance().getGameData().setGoogleCloudMessagingId(data);
			} catch (Throwable ex) {				
			}
			
			if (data != null && !GameApplication.getInstance().getGameData().getRegidSent()) {
				MyFirebaseInstanceIDService.sendRegistrationToServer(data);
			}
		} catch (Throwable ex) {

		}
	}

	/**
	 * Copies only the Facebook id and name onto the stored user.
	 */
	public void applyFacebookValues(FacebookUser facebookUser) {
		AccountUser user = gameData.getUser();
		user.setFacebookId(facebookUser.getId());
		user.setDisplayName(facebookUser.getName());
	}

	/**
	 * Runs on the UI thread and sends the friend ids as a URL-encoded JSON object in the fbids
	 * parameter. Friends "11" and "22" give {"fbids":["11","22"]}; an empty array gives
	 * {"fbids":[]}. A null array throws inside the try and sends nothing. A success reply marks
	 * Facebook friends as added.
	 */
	protected void updateFriends(JSONArray array) {
		try {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						StringBuilder sb = new StringBuilder(
								"https://profile.cardgame.example:442/gameserver_pkr?websocket=1&");
						sb.append("&action=add_fb_friends&req_sender=")
								.append(gameData.getUser().getRdsId())
								.append("&fbids=");

						StringBuilder params = new StringBuilder();
						params.append("{\"fbids\":[");

						for (int i = 0; i < array.length(); i++) {
							JSONObject jsonObject = array.getJSONObject(i);
							params.append("\"");
							params.append(jsonObject.getString("id"));

							if (i == array.length() - 1) {
								params.append("\"");
							} else {
								params.append("\",");
							}
						}

						params.append("]}");
						sb.append(URLEncoder.encode(params.toString()));

						MWHttpConnection conn = new MWHttpConnection(sb
								.toString(), new MWHttpCallback() {
							@Override
							public void connectionFailed(
									MWHttpConnection conn, int responseCode,
									String message) {
							}

							@Override
							public void connectionSuccessful(
									MWHttpConnection conn, byte[] data,
									int dataSize) {
							}

							@Override
							public void connectionSuccessful(
									MWHttpConnection conn, String data) {
								try {
									gameData.setFacebookFriendsAddedAsBuddies(true);
								} catch (Throwable th) {
									ErrorHandler.handleException(th);
								}
							}

						});

						conn.fetch();

					} catch (Throwable th) {
						ErrorHandler.handleException(th);
					}
				}
			});
		} catch (Exception e) {
			ErrorHandler.handleException(e);
		}
	}

	/**
	 * Only runs when the network works. The Graph friends edge, with fields id, name and picture,
	 * lists friends who also use the app, and updateFriends receives them.
	 */
	public void fetchInstalledFacebookFriends() {
		try {
			if (NetworkUtils.isInternetWorking(this)) {
				GraphRequest request = GraphRequest.newMyFriendsRequest(
						AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONArrayCallback() {
							@Override
							public void onCompleted(JSONArray objects,
									GraphResponse response) {
								try {
									updateFriends(objects);
								} catch (Throwable th) {
									ErrorHandler.handleException(th);
								}
							}
						});

				Bundle parameters = new Bundle();
				parameters.putString("fields", "id,name,picture");
				request.setParameters(parameters);
				request.executeAsync();
			}
		} catch (Throwable th) {
			ErrorHandler.handleException(th);
		}
	}


	/**
	 * Config key "#rdata_pkr_rooms#" is tried first; a missing key or bad JSON falls back to the
	 * bundled roomsdata.txt asset, read in one go using available() as its size. If both fail to
	 * give valid JSON, the result is an empty object, never null.
	 */
	public JSONObject getRoomsFromFile() {
		String json = "";

		try {
			try {
				json = MWDeviceGlobals.config.getString("#rdata_pkr_rooms#");
			    return new JSONObject(json);
			} catch (Throwable th1) {
				try {
					InputStream is = getAssets().open("roomsdata.txt");
					int size = is.available();
					byte[] buffer = new byte[size];
					is.read(buffer);
					is.close();

					json = new String(buffer);
				} catch (IOException ex) {
					throw new RuntimeException(ex);
				} catch (Exception ex) {
				}

                return new JSONObject(json);
			}
		} catch (JSONException e) {
			return new JSONObject();
		} catch (Exception e) {
			return new JSONObject();
		}
	}

	/**
	 * Raises coins to 1000 if below. The target buy-in is one tenth of the smaller of own coins
	 * and opponent score, so 50000 coins against 30000 gives 3000. Rooms are scanned from last to
	 * first and the first with min_buyin at most 3000 wins; with rooms at 1000, 5000 and 20000
	 * that is 1000. If no room fits or the data is missing, big blind 2 and buy-in 1000 are
	 * returned as {bigBlind, buyin}.
	 */
	public int[] findASuitableRoom(double opponentScore) {
		if(gameBank.getAvailableCoins() < 1000) {
			gameBank.setAvailableCoins(1000);
		}
		
		int targetBuyin;
		if (opponentScore > gameBank.getAvailableCoins()) {
			targetBuyin = (int) gameBank.getAvailableCoins() / 10;
		} else {
			targetBuyin = (int) opponentScore / 10;
		}

		int minBuyin = 1000;
		int big_blind = 2;

		try {
			JSONArray tournaments = getRoomsFromFile().getJSONArray(
					ServerUtils.TOURNAMENTS);

			// Pick the most expensive room the target buy-in still covers
			for (int index = tournaments.length() - 1; index >= 0; index--) {
				int roomBuyin = tournaments.getJSONObject(index).getInt("min_buyin");

				if (targetBuyin >= roomBuyin) {
					big_blind = tournaments.getJSONObject(index).getInt(
							"big_blind");
					minBuyin = roomBuyin;
					break;
				}
			}
		} catch (Exception ex) {
			ErrorHandler.handleException(ex);
		}

		return new int[]{big_blind, minBuyin};
	}

	/**
	 * Reuses the game-request layout with Retry and the don't-show row hidden. The OK button
	 * closes the dialog through the static gameFailedToStartDialog, so the caller must store the
	 * result there.
	 */
	public Dialog showFailedToStartGameDialog(String title,
			String messageString) {
		final Dialog d = new Dialog(this, R.style.Theme_Dialog_Translucent);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setContentView(R.layout.game_request_dialog_layout);

		android.view.WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		layoutParams.copyFrom(d.getWindow().getAttributes());
		layoutParams.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
		layoutParams.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
		d.getWindow().setAttributes(layoutParams);

		TextView titleTv = (TextView) d.findViewById(R.id.title);
		titleTv.setText(title);

		TextView messageTv = (TextView) d.findViewById(R.id.message);
		messageTv.setText(messageString);

		Button retry = (Button) d.findViewById(R.id.btn_retry);
		retry.setVisibility(View.GONE);
		
		ViewGroup v1 = (ViewGroup) d.findViewById(R.id.dontshowagainlayout);
		v1.setVisibility(View.GONE);
		
		Button cancel = (Button) d.findViewById(R.id.btn_cancel);
		cancel.setText("OK");

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					gameFailedToStartDialog.dismiss();
				} catch (Throwable th) {
					try {
						gameFailedToStartDialog.cancel();
					} catch (Throwable thd) {
						try {
							gameFailedToStartDialog.hide();
						} catch (Throwable thdd) {
						}
					}
				}

				try {
					gameFailedToStartDialog = null;
				} catch (Throwable th) {
					ErrorHandler.handleException(th);
				}
			}
		});

		TextUtils.applyGameScreenFont(this,
				(ViewGroup) d
						.findViewById(R.id.gameRequestDialogParent));

		return d;
	}

	/**
	 * News panel views, looked up again in each onResume; newsContainer is null on layouts without
	 * it, which is why news methods wrap their access in try blocks.
	 */
	private Button btnNewsBubble;
	private ImageView newNews;
	private NewsClickListener newsClickListener;
	public ViewGroup newsContainer;
	private NewsView newsView;
	private ImageDownloader imageDownloader;

	/**
	 * Same pattern as showFailedToStartGameDialog; the caller must store the result in
	 * gameRequestCancledDialog.
	 */
	public Dialog showGameRequestCancledDialog(String title,
			String messageString) {
		final Dialog d = new Dialog(this, R.style.Theme_Dialog_Translucent);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setContentView(R.layout.game_request_dialog_layout);

		android.view.WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		layoutParams.copyFrom(d.getWindow().getAttributes());
		layoutParams.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
		layoutParams.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
		d.getWindow().setAttributes(layoutParams);

		TextView titleTv = (TextView) d.findViewById(R.id.title);
		titleTv.setText(title);

		TextView messageTv = (TextView) d.findViewById(R.id.message);
		messageTv.setText(messageString);

		Button retry = (Button) d.findViewById(R.id.btn_retry);
		retry.setVisibility(View.GONE);
		
		ViewGroup v1 = (ViewGroup) d.findViewById(R.id.dontshowagainlayout);
		v1.setVisibility(View.GONE);
		
		Button cancel = (Button) d.findViewById(R.id.btn_cancel);
		cancel.setText("OK");

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					gameRequestCancledDialog.dismiss();
				} catch (Throwable th) {
					try {
						gameRequestCancledDialog.cancel();
					} catch (Throwable thd) {
						try {
							gameRequestCancledDialog.hide();
						} catch (Throwable thdd) {

						}
					}
				}
				
				try {
					gameRequestCancledDialog = null;
				} catch (Throwable th) {

				}
			}
		});

		TextUtils.applyGameScreenFont(this,
				(ViewGroup) d
						.findViewById(R.id.gameRequestDialogParent));

		return d;
	}

	/**
	 * Tries dismiss, then cancel, then hide, stopping at the first that does not throw; null is
	 * ignored.
	 */
	public static void dismissDialog(Dialog d) {
		if (d != null) {
			try {
				d.dismiss();
			} catch (Throwable e1) {
				try {
					d.cancel();
				} catch (Throwable e2) {
					try {
						d.hide();
					} catch (Throwable e3) {

					}
				}
			}
		}
	}

	/**
	 * Closes a game request on the user's behalf: the dialog is closed, a decline is sent through
	 * the owning screen's communicating server, and the server message is marked processed. The
	 * request id is the current millis followed by a random double, so millis 1000 and random 0.25
	 * give "10000.25".
	 */
	public static void dismissDialog(DialogStructure dialogStructure) {
		try {
			dismissDialog(dialogStructure.dialog);
			try {
				if (dialogStructure.act != null
						&& dialogStructure.act instanceof AbstractMasterActivity) {
					String gameRequestID = System.currentTimeMillis() + ""
							+ Math.random();
					gameRequestDialog = null;

					((AbstractMasterActivity) dialogStructure.act).communicatingServer
							.sendGameAcceptRequest(dialogStructure.pd,
									gameRequestID, dialogStructure.reqid,
									false, 0, 0, "", "");
				} else if (dialogStructure.act != null
						&& dialogStructure.act instanceof MainGameActivity) {
					String gameRequestID = System.currentTimeMillis() + ""
							+ Math.random();
					
					((MainGameActivity) dialogStructure.act).gameRequestDialog = null;

					((MainGameActivity) dialogStructure.act).communicatingServer
							.sendGameAcceptRequest(dialogStructure.pd,
									gameRequestID, dialogStructure.reqid,
									false, 0, 0, "", "");
				}

				dialogStructure.serverMsg.processed = true;
			} catch (Throwable th) {
				ErrorHandler.handleException(th);
			}
		} catch (Throwable e) {
			ErrorHandler.handleException(e);
		}
	}

	/**
	 * Closes any failed or cancelled dialog first. YES cancels the pending timeout, marks the
	 * message processed, picks a room from the opponent's score and launches an invited game with
	 * that big blind. NO sends a decline and clears the stored opponent. The caller stores the
	 * dialog in gameRequestDialog, which both buttons use to close it.
	 */
	public Dialog showGameRequestDialog(final String opponentName,
			final String opponentDsiplayName, final String opponentImgurl,
			final String reqid, double opponentScore, final PlayerDetails pd,
			final ServerMessage serverMessage) {
		try {
			if (gameFailedToStartDialog != null)
				dismissDialog(gameFailedToStartDialog);

			if (gameRequestCancledDialog != null)
				dismissDialog(gameRequestCancledDialog);
		} catch (Throwable e) {
		}

		final Dialog d = new Dialog(this, R.style.Theme_Dialog_Translucent);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setContentView(R.layout.game_request_dialog_layout);

		android.view.WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		layoutParams.copyFrom(d.getWindow().getAttributes());
		layoutParams.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
		layoutParams.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
		d.getWindow().setAttributes(layoutParams);

		TextView titleTv = (TextView) d.findViewById(R.id.title);
		titleTv.setText("" + getString(R.string.gameRequest));

		TextView messageTv = (TextView) d.findViewById(R.id.message);
		messageTv.setText(opponentDsiplayName
				+ " has sent a request to play with you. Would you like to join?");

		Button retry = (Button) d.findViewById(R.id.btn_retry);
		retry.setText("YES");

		Button cancel = (Button) d.findViewById(R.id.btn_cancel);
		cancel.setText("NO");
		CheckBox dontshow = (CheckBox) d.findViewById(R.id.dontshow_checkbox);
		dontshow.setOnClickListener(new DontshowClicklsnr(dontshow));
		retry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					gameRequestDialog.dismiss();
				} catch (Throwable th) {
					try {
						gameRequestDialog.cancel();
					} catch (Throwable thd) {
						try {
							gameRequestDialog.hide();
						} catch (Throwable th2) {

						}
					}
				}

				try {
					gameRequestsHandler
							.removeMessages(GameRequestsHandler.REMOVE_DIALOG);
					serverMessage.processed = true;
					gameRequestDialog = null;

					String gameRequestID = System.currentTimeMillis() + ""
							+ Math.random();
					int[] bb_bi = findASuitableRoom(opponentScore);
					int bigblind = bb_bi[0];
					int buyin = bb_bi[1];

					try {
						launchGame(bigblind, "", null, true, opponentName,
								opponentDsiplayName, opponentImgurl, reqid);
					} catch (Throwable th) {
						ErrorHandler.handleException(th);
					}
				} catch (Throwable th) {
					ErrorHandler.handleException(th);
				}
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					gameRequestDialog.dismiss();
				} catch (Throwable th) {
					try {
						gameRequestDialog.cancel();
					} catch (Throwable thd) {
						try {
							gameRequestDialog.hide();
						} catch (Throwable th2) {

						}
					}
				}

				try {
					gameRequestsHandler
							.removeMessages(GameRequestsHandler.REMOVE_DIALOG);
					serverMessage.processed = true;
					gameRequestDialog = null;

					String gameRequestID = System.currentTimeMillis() + ""
							+ Math.random();
					communicatingServer.sendGameAcceptRequest(pd,
							gameRequestID, reqid, false, 0, 0, "", ""); // Send a message that we dont't want to play.

					AbstractMasterActivity.this.opponentName = "";
					opponentDPName = "";
					AbstractMasterActivity.this.opponentImgurl = "";
					requestid = "";
				} catch (Throwable th) {
					ErrorHandler.handleException(th);
				}
			}
		});

		TextUtils.applyGameScreenFont(this,
				(ViewGroup) d
						.findViewById(R.id.gameRequestDialogParent));

		return d;
	}

	/**
	 * Returns false when the payload is missing or is not a play request (playreq absent or not
	 * 1), and the caller then files it as news. Otherwise true: an expired request gives a toast;
	 * a valid one shows the popup or a news entry.
	 */
	@Override
	public boolean gameStateSynched(JSONObject messageObject,
			ServerMessage serverMsg) {
		JSONObject body;
		long timeLeft;

		try {
			body = messageObject.getJSONObject("payload");

			int plReq = 0;
			
			try {
				plReq = body.getInt("playreq");
			} catch (Throwable th) {
				
			}
			
			if (plReq != 1)
				return false;

			// Game requests expire 13 seconds after they were received.
			timeLeft = 13000 - (System.currentTimeMillis() - serverMsg.timestamp);
			
			// Requests with 1000 ms or less left count as expired: received 12500 ms ago leaves
			// 500 and expires; received 4000 ms ago leaves 9000, which later sets the popup's
			// timeout.
			if (timeLeft <= 1000) {
				Toast.makeText(this, "Request expired!", Toast.LENGTH_SHORT).show();
				return true;
			}
		} catch (Throwable th) {
			ErrorHandler.handleException(th);
			return false;
		}

		String playerId;
		double playerScore;
		String playerDPName = "";
		String playerImgurl = "";

		try {
			String p1 = body.getString("p1");
			String p2 = body.getString("p2");

			// The opponent is whichever of p1 and p2 is not the local user, and score, name and
			// image come from that side's keys. A missing player id or score returns true, so the
			// request is dropped with nothing shown.
			playerId = p1;

			if (p1.equals(GameApplication.getInstance().getGameData()
					.getUser().getRdsId())) {
				playerId = p2;
				playerScore = body.getDouble("p2score");

				try {
					playerDPName = body.getString("p2dpname");
				} catch (Throwable th) {
					ErrorHandler.handleException(th);
				}

				try {
					playerImgurl = body.getString("p2imgurl");
				} catch (Throwable th) {
					ErrorHandler.handleException(th);
				}
			} else {
				playerScore = body.getDouble("p1score");

				try {
					playerDPName = body.getString("p1dpname");
				} catch (Throwable th) {
					ErrorHandler.handleException(th);
					playerDPName = "";
				}

				try {
					playerImgurl = body.getString("p1imgurl");
				} catch (Throwable th) {
					ErrorHandler.handleException(th);
				}
			}
		} catch (Throwable th) {
			return true;
		}

		try {
			String gameRequestID = "";
			try {
				gameRequestID = body.getString("game_req_id");
			} catch (Throwable th) {
			}
			
			PlayerDetails pd = new PlayerDetails(gameData.getUser().getRdsId(),
					gameData.getUser().getDisplayName(), gameData.getUser()
							.getImageUrl(), playerId, playerDPName, playerImgurl);
			// The popup opens only if no request dialog is showing, popups are enabled and no
			// progress dialog is visible. The message is set back to unprocessed so it stays
			// pending until YES, NO or the REMOVE_DIALOG timeout, sent after timeLeft ms, marks
			// it. Otherwise the request becomes a news entry that keeps the server message.
			if (gameRequestDialog == null && settingsData.isShowPopUpsOn() && 
					(progressDialog == null || (progressDialog != null && !progressDialog.isShowing()))) {
				
				this.opponentName = playerId;
				this.opponentDPName = playerDPName;
				this.opponentImgurl = playerImgurl;
				this.requestid = gameRequestID;
				
				serverMsg.processed = false;
				gameRequestDialog = showGameRequestDialog(playerId,
						playerDPName, playerImgurl, gameRequestID,
						playerScore, pd, serverMsg);
				gameRequestDialog.show();
				
				Message message = new Message();
				message.what = GameRequestsHandler.REMOVE_DIALOG;
				message.arg1 = 13000;
				message.obj = new DialogStructure(serverMsg.timestamp, gameRequestDialog, pd, gameRequestID, this, serverMsg, null);
				gameRequestsHandler.sendMessageDelayed(message, timeLeft);
			} else {
				GameMessage msg = new GameMessage();
				msg.setTitle("GAME REQUEST");
				msg.setMessage("invited you to play. Tap to join.");
				msg.setName(playerDPName);
				msg.setTimestamp(serverMsg.timestamp);
				msg.setMsgId("GAME_REQUEST_" + serverMsg.timestamp);
				msg.serverMsg = serverMsg;

				gameBank.addMessage(msg);
			}
		} catch (Throwable th) {
		}

		return true;
	}

	public int connectionAttempts = 0;

	/**
	 * Game screens override this to keep the game server attached in onPause.
	 */
	public boolean fromGameScreen() {
		return false;
	}

	/**
	 * The bubble toggles the news panel, clears the new-news mark and sends REMOVE_GAME_MESSAGE
	 * for this screen after 500 ms. Clear empties the list, and Don't Show hides the panel and
	 * turns the news setting off.
	 */
	private class NewsClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				switch (v.getId()) {
				case R.id.btnNewsBubble:
					newsContainerShowController();

					newNews.setVisibility(View.GONE);
					gameBank.setNewNews(false);

					Message msg = new Message();
					msg.what = GameRequestsHandler.REMOVE_GAME_MESSAGE;
					msg.obj = AbstractMasterActivity.this;
					gameRequestsHandler.sendMessageDelayed(msg, 500);

					break;
				case R.id.newsClear:
					try {
						playButtonClickSound();

						clearMessages();
					} catch (Exception ex) {
					}
					break;
				case R.id.newsDontShow:
					try {
						playButtonClickSound();

						newsContainer.setVisibility(View.GONE);
						btnNewsBubble.setVisibility(View.GONE);
						settingsData.setShowNews(false);
					} catch (Exception ex) {
					}
					break;
				default:
					break;
				}
			} catch (Throwable th) {
				ErrorHandler.handleException(th);
			}
		}
	}

	/**
	 * The posted call toggles the panel's visibility rather than only refreshing it.
	 */
	public void clearMessages() {
		try {
			gameBank.clearMessages();

			gameServerHandler.post(new Runnable() {
				@Override
				public void run() {
					newsContainerShowController();
				}
			});
		} catch (Throwable th) {
			ErrorHandler.handleException(th);
		}
	}

	/**
	 * May be called off the UI thread, so the rebuild is posted. If the panel is hidden, the
	 * bubble and indicator are shown and the bank is marked as having new news.
	 */
	@Override
	public void notifyMessage() {
		try {
			gameServerHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						newsContainer.removeAllViews();
						newsContainer.addView(newsView.getView(gameBank
								.getMessages()));

						if (newsContainer.getVisibility() != View.VISIBLE) {
							try {
								findViewById(R.id.btnNewsBubble).setVisibility(
										View.VISIBLE);
							} catch (Exception ex) {
							}

							newNews.setVisibility(View.VISIBLE);
							gameBank.setNewNews(true);
						}
					} catch (Throwable th) {
						ErrorHandler.handleException(th);
					}
				}
			});
		} catch (Throwable th) {
			ErrorHandler.handleException(th);
		}
	}

	/**
	 * Back with an open news panel only closes the panel. Returning without calling
	 * super.onKeyDown skips the activity's own back handling for that press; repeat presses (count
	 * above 0) go straight to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			try {
				if (newsContainer.getVisibility() == View.VISIBLE) {
					try {
						findViewById(R.id.btnNewsBubble)
								.setVisibility(View.GONE);
					} catch (Exception ex) {
					}

					newsContainer.setVisibility(View.GONE);
					return false;
				}
			} catch (Exception ex) {
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	public void updateNewsList() {
		try {
			newsContainer.removeAllViews();
			newsContainer.addView(newsView.getView(gameBank.getMessages()));
		} catch (Throwable th) {
			ErrorHandler.handleException(th);
		}
	}

	/**
	 * The bubble and container are shown or hidden together, switching from whichever state the
	 * container is in.
	 */
	private void newsContainerShowController() {
		try {
			playButtonClickSound();
		} catch (Throwable th2) {
		}

		try {
			if (newsContainer.getVisibility() == View.VISIBLE) {
				try {
					findViewById(R.id.btnNewsBubble).setVisibility(View.GONE);
				} catch (Exception ex) {
				}

				newsContainer.setVisibility(View.GONE);
			} else {
				try {
					findViewById(R.id.btnNewsBubble).setVisibility(
							View.VISIBLE);
				} catch (Exception ex) {
				}

				newsContainer.setVisibility(View.VISIBLE);
			}
		} catch (Throwable e) {
		}
	}

	/**
	 * Refreshes the news list in place when the adapter exists, without rebuilding the view.
	 */
	@Override
	public void dataChanged() {
		try {
			if (newsView != null)
				if (newsView.customBaseAdapter != null)
					newsView.customBaseAdapter.notifyDataSetChanged();
		} catch (Throwable th) {
			ErrorHandler.handleException(th);
		}
	}

	/**
	 * Adds 5000 coins and raises the highest-coin statistic if it is now exceeded.
	 */
	public void addBonus() {
		try {
			gameData.getGameBank().setAvailableCoins(
					gameData.getGameBank().getAvailableCoins() + 5000);

			GameStatistics stats = GameApplication.getInstance().getGameData()
					.getGameStatistics();

			if (stats.isHighestCoinLevel(gameData.getGameBank()
					.getAvailableCoins())) {
				stats.setHighestCoinLevel(gameData.getGameBank()
						.getAvailableCoins());
			}
		} catch (Throwable e) {
			ErrorHandler.handleException(e);
		}
	}

	/**
	 * Shares the game's Facebook page link only when the share dialog can show link content;
	 * otherwise nothing happens.
	 */
	public void shareOnlyOnFB(com.facebook.share.widget.ShareDialog shareDialog) {
		ShareLinkContent content = new ShareLinkContent.Builder()
				.setContentUrl(Uri.parse("https://www.facebook.com/examplepokerpage"))
				.build();

		if (com.facebook.share.widget.ShareDialog.canShow(ShareLinkContent.class)) {
			shareDialog.show(content);
		}
	}

	/**
	 * Prefers the Facebook app invite dialog and falls back to a plain link share when invites
	 * cannot be shown; the invite callbacks take no action.
	 */
	public void postOnFB(com.facebook.share.widget.ShareDialog shareDialog) {
		if (com.facebook.share.widget.AppInviteDialog.canShow()) {
			com.facebook.share.widget.AppInviteDialog inviteDialog = new com.facebook.share.widget.AppInviteDialog(
					this);
			inviteDialog.registerCallback(callbackManager,
					new FacebookCallback<com.facebook.share.widget.AppInviteDialog.Result>() {
						@Override
						public void onCancel() {
						}

						@Override
						public void onError(FacebookException error) {
						}

						@Override
						public void onSuccess(
								com.facebook.share.widget.AppInviteDialog.Result result) {
						}
					});
			inviteDialog.show(new AppInviteContent.Builder()
					.setApplinkUrl("http://web.cardgame.example/game/texas-holdem-poker/")
					.setPreviewImageUrl("http://profile.cardgame.example/im/and_poker_fb.png")
					.build());
		} else {
			shareOnlyOnFB(shareDialog);
		}
	}

	/**
	 * Stores the launch parameters for launchMultiplayer and leaves background mode so dialogs
	 * show again. With the game server connected the game opens at once; otherwise a three-attempt
	 * sequence starts with connectionPwd as the suggested host, and connected() opens the game.
	 */
	public void launchGame(int big_blind, String connectionName,
			String connectionPwd, boolean isMultiplayerGame,
			String opponentName, String opponentDPName, String opponentImgurl, String requestid) {
		this.big_blind = big_blind;
		this.chName = connectionName;
		this.invited = isMultiplayerGame;
		this.opponentName = opponentName;
		this.opponentDPName = opponentDPName;
		this.opponentImgurl = opponentImgurl;
		this.requestid = requestid;

		runInBackground = false;

		gameType = GameType.RANDOMTABLE;

		if (accquireRemoteServer().isConnected()) {
			launchMultiplayer(false, GameType.RANDOMTABLE);
		} else {
			loginRetryCount = 0;
			tryGameServerConnection(connectionPwd);
		}
	}

	/**
	 * Each attempt builds a new connection to accountQuery. Failures retry until
	 * connectionAttempts reaches RETRY_COUNT, then a network alert appears. Timeouts grow with the
	 * attempt number: attempt 1 adds 0, attempt 2 adds 2000 ms read and 1000 ms connect, attempt 3
	 * adds 4000 and 2000. A text reply stores the parsed user, completes login and sends the
	 * Firebase token.
	 */
	public void connect(boolean b) {
		accountCreationConnection = new MWHttpConnection(
				accountQuery, new BaseConnectionCallback() {
					@Override
					public void connectionFailed(MWHttpConnection conn,
							int responseCode, String message) {
						if (connectionAttempts >= RETRY_COUNT) {
							removeBusyDialog();

							NetworkUtils
									.buildNetworkAlertDialogWithOKButton(
											AbstractMasterActivity.this,
											getString(R.string.networkError),
											getString(R.string.checkInternetConnection))
									.show();
						} else {
							connectionAttempts++;
							connect(b);
						}
					}

					@Override
					public void connectionSuccessful(MWHttpConnection conn,
							byte[] data, int dataSize) {
						removeBusyDialog();
					}

					@Override
					public void connectionSuccessful(MWHttpConnection conn,
							String data) {
						AccountUser userDetails = AccountManager
								.parseAccountResponse(data);
						removeBusyDialog();
						GameApplication.getInstance()
								.getGameData().setUser(userDetails);

						GameApplication.getInstance().getGameData()
								.setScoreloopSyncDone(false);

						completeLogin(userDetails, b);
						
						try {
							String googleCloudMessagingId = FirebaseInstanceId.getInstance().getToken();
						
							try {
								GameApplication.getInstance().getGameData().setGoogleCloudMessagingId(googleCloudMessagingId);
							} catch (Throwable th) {
							}
							
							if (googleCloudMessagingId != null && !GameApplication.getInstance().getGameData().getRegidSent()) {
								MyFirebaseInstanceIDService.sendRegistrationToServer(googleCloudMessagingId);
							}
						} catch (Throwable th) {

						}
					}
				});
		accountCreationConnection.readTimeout += (2000 * (connectionAttempts-1));
		accountCreationConnection.connectTimeout += (1000 * (connectionAttempts-1));
		accountCreationConnection.fetch();
	}

	/**
	 * Syncs and commits the account, switches to the Facebook avatar when b is true, and continues
	 * to the last requested screen only when the Facebook manager's current screen is
	 * LoginActivity.
	 */
	private void completeLogin(AccountUser user, boolean b) {
		try {
			AccountManager.getInstance()
					.syncAccount(GameApplication.getInstance()
							.getGameData().getUser());
		} catch (Throwable th) {
			ErrorHandler.handleException(th);
		}
		commitData();

		if (b) {
			gameData.setPlayerAvatarId(-1);
			gameData.setUseFacebookImage(true);
		}

		if (facebookManager.act instanceof LoginActivity) {
			launchLastActivity();
		}
	}

	public String accountQuery;
	/**
	 * Only the login and account screens show the busy dialog. Attempts start at 1 so the first
	 * request adds no extra timeout.
	 */
	public void createUser(String query, final boolean b) {
		this.accountQuery = query;
		if (this instanceof LoginActivity || this instanceof AccountActivity) {

				startBusyDialog();
		}
		
		connectionAttempts = 1;
		
		connect(b);
	}

	public void startUpdate() {
		if (this instanceof LoginActivity || this instanceof AccountActivity) {
				startBusyDialog();
		}
	}

	/**
	 * Starts the shared friend-id sender for the logged-in user; onStop stops it.
	 */
	Runnable sendFriendsRDSIdsRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				if (GameApplication.getInstance().isLoggedIn()) {
					FriendsRdsIdSender
							.getInstance(
									gameData.getGameBank(),
									GameApplication.getInstance().getGameData()
											.getUser().getRdsId()).start(0);
				}
			} catch (Throwable th) {
				ErrorHandler.handleException(th);
			}
		}
	};

	/**
	 * Starts the failed-message sender on the current communicating server; it must run after
	 * onResume has created failedMessageSender.
	 */
	Runnable sendFailedMessagesRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				failedMessageSender.start(communicatingServer);
			} catch (Throwable th) {
				ErrorHandler.handleException(th);
			}
		}
	};

	protected FailedMessagesSender failedMessageSender = null;

	/**
	 * Chooses what opens after login from lastActivityId. Play with friends starts an interactive
	 * communicating-server sequence, and connected() opens FriendsActivity. The tournament,
	 * play-now and hold'em buttons open the game right away if connected, or start a game-server
	 * sequence. Unknown ids only finish this screen.
	 */
	public void launchLastActivity() {
		if (lastActivityId != -100) {
			if (lastActivityId != -1) {
				switch (lastActivityId) {
				case R.id.multiplayer_playwithfriends:
					loginRetryCount_communicatingServer = 0;
					launchFriend = true;
					iminloginscreen = true;
					accquireCommunicatingServer();
					tryCommunicatingServerConnection(true, null);
					break;
				case R.id.multiplayer_tournament:
					if (accquireRemoteServer().isConnected()) {
						launchMultiplayer(true, GameType.TOURNAMENT);
					} else {
						loginRetryCount = 0;
						tryGameServerConnection(null);
					}
					break;
				case R.id.multiplayer_playnow:
					if (accquireRemoteServer().isConnected()) {
						launchMultiplayer(true, GameType.RANDOMTABLE);
					} else {
						loginRetryCount = 0;
						tryGameServerConnection(null);
					}
					break;
				case R.id.multiplayer_holdemtables:
					if (accquireRemoteServer().isConnected()) {
						launchMultiplayer(true, GameType.HOLDEMTABLES);
					} else {
						loginRetryCount = 0;
						tryGameServerConnection(null);
					}
					break;
				default:
					finish();
					break;
				}
			} else {
				startActivity(new Intent(AbstractMasterActivity.this,
				HomeActivity.class));
				finish();
			}
		} else {
			startActivity(new Intent(AbstractMasterActivity.this,
					AccountActivity.class));
			finish();
		}
	}
	
	/**
	 * Each pending parameter is added only when set and then cleared, so a later launch does not
	 * reuse it; big blind 50 becomes the "bigBlind" extra and the field returns to -1. invited is
	 * always sent.
	 */
	protected void launchMultiplayer(boolean finish, GameType gameType) {
		Intent intent = new Intent(AbstractMasterActivity.this,
				MainGameActivity.class);
		intent.putExtra(GAMETYPE, gameType.getTypeDescription());

		if (big_blind != -1) {
			intent.putExtra("bigBlind", big_blind);
			big_blind = -1;
		}

		if (chName != null && chName.length() > 0) {
			intent.putExtra("channel", chName);
			chName = "";
		}

		intent.putExtra("invited", invited);
		invited = false;

		if (opponentName != null && opponentName.length() > 0) {
			intent.putExtra("opponentrdsid", opponentName);
			opponentName = "";
		}

		if (opponentDPName != null && opponentDPName.length() > 0) {
			intent.putExtra("opponentdpname", opponentDPName);
			opponentDPName = "";
		}

		if (opponentImgurl != null && opponentImgurl.length() > 0) {
			intent.putExtra("opponentimgurl", opponentImgurl);
			opponentImgurl = "";
		}

		if (requestid != null && requestid.length() > 0) {
			intent.putExtra("game_req_id", requestid);
			requestid = "";
		}

		startActivity(intent);

		if (finish)
			finish();
	}
	
	/**
	 * Hands the Facebook response handler out as the UI handler.
	 */
	@Override
	public Handler getUIHandler() {
		return facebookResponseHandler;
	}

	/**
	 * Any status other than success, or an exception, counts as Play services being unavailable.
	 */
	public boolean checkPlayServices() {
		try {			
			int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);

			// 0 is ConnectionResult.SUCCESS
			if (result != 0) {
				return false;
			}
			return true;
		} catch(Throwable ex) {
			return false;
		}
	}
	
	/**
	 * Returns at once while a query is in progress. The product list is rebuilt from
	 * cfg_net.cfg.inapp.chips: "best" items first (promoted), then "unbest". Any missing key ends
	 * with a failed status. With Play services present, the billing helper is recreated if missing
	 * or not set up, and the inventory for all SKUs is queried either after setup (which also
	 * registers the purchase receiver) or at once.
	 */
	public void prepareInAppData() {
		try {
			if (inAppInventoryQueryProgress) {
				return;
			}

			inAppInventoryQueryProgress = true;
			
			inAppProductsList.clear();
			
			JSONObject chips = null;
			
			try {
				JSONObject config = MWDeviceGlobals.config;
				
				chips = config
						.getJSONObject("cfg_net")
						.getJSONObject("cfg").
						getJSONObject("inapp").
						getJSONObject("chips");
				
				for(JSONObject currentChips : new JSONObject[] { chips }) {
					JSONArray arrayList = null;
					
					// Pass 0 reads "best" and pass 1 reads "unbest"; promoted is true only for
					// pass 0.
					for(int index = 0; index < 2; index++) {
						if(index == 0) {
							arrayList = currentChips.getJSONArray("best");
						} else {
							arrayList = currentChips.getJSONArray("unbest");
						}
						
						for(int i = 0; i < arrayList.length(); i++) {
							JSONObject part = arrayList.getJSONObject(i);
							
							MWSkuDetails details = new MWSkuDetails();
							details.setSku(part.getString("id"));
							details.setValue(part.getLong("chips"));
							details.setConsumable(part.getBoolean("consumable"));
							details.setBestDeal(part.getBoolean("bestmarker"));

							details.abbr = part.getString("abbr");
							details.title = part.getString("title");
							details.short_desc = part.getString("short_desc");
							details.real_price_multiple = part.getDouble("realprice_multiple");
							details.promoted = (index == 0);
							
							inAppProductsList.add(details);
						}
					}
				}
			} catch(Throwable th) {
				inventoryQueryStatus(false);
				return;
			}
			
			GameApplication.getInstance().setAllowPurchases(true);
			
			if (checkPlayServices()) {
				IabHelper helper = getInAppHelper();

				// A helper that exists but never finished setup is disposed before a new one is
				// created, so only one helper is ever live.
				if (helper == null || !helper.setUpDone()) {
					if (helper != null) {
						try {
							helper.dispose();
						} catch (Throwable th) {
						}
					}
				
					GameApplication.getInstance().createIabHelper();
				}
				
				helper = getInAppHelper();

				if (!helper.setUpDone()) {
					helper
					.startSetup(new IabHelper.OnIabSetupFinishedListener() {
						public void onIabSetupFinished(IabResult result) {
							try {
								if (!result.isSuccess()) {
									inventoryQueryStatus(false);
									return;
								}

								if (getInAppHelper() == null) {
									inventoryQueryStatus(false);
									return;
								}

								registerPurchaseBroadcastReceiver();

								// IAB is fully set up. Now, let's get an
								// inventory of stuff we own.
								Log.d(TAG, "Setup successful. Querying inventory.");

								ArrayList<String> sku = new ArrayList<String>();

								for (MWSkuDetails d : inAppProductsList) {
									if (d.getSku() != null)
										sku.add(d.getSku());
								}

								getInAppHelper().queryInventoryAsync(
										true, sku,
										mGotInventoryListener);
							} catch (Throwable th) {
								inventoryQueryStatus(false);
								th.printStackTrace();
							}
						}
					});
				} else {

					ArrayList<String> sku = new ArrayList<String>();

					for (MWSkuDetails d : inAppProductsList) {
						if (d.getSku() != null)
							sku.add(d.getSku());
					}
					
					helper.queryInventoryAsync(true, sku,
							mGotInventoryListener);
				}
			}
		} catch (Throwable th) {
			inventoryQueryStatus(false);
		}
	}
}
