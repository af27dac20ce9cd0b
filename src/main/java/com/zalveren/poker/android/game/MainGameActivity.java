/*
 * Hosts the libGDX poker table inside an Android activity and connects it to the game and chat
 * servers, table and tournament settings, incoming play requests, chat, news messages, round
 * bonuses, screenshots with Facebook sharing, sounds and interstitial ads. onCreate reads the user
 * data and the intent extras into a GameParams object that is handed to PokerGame. Later,
 * settableVals, settournamentVals and reInitGame write into that same params object. Server events
 * arrive through the GameServerListener methods; a lost or failed game server connection goes
 * through tryGameServerConnection, which retries and then offers a retry dialog, and a successful
 * connect re-initialises the game on the handler. The lifecycle methods come in pairs: onResume
 * starts timers, music, ad loading and the chat server callback, and onPause saves data and undoes
 * each of them.
 */
package com.zalveren.poker.android.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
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
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.ProfileTracker;
import com.google.android.gms.ads.AdView;
import com.mw.activity.AppInterface;
import com.mw.commonutils.MWActivity;
import com.mw.commonutils.MWAdMgr;
import com.mw.commonutils.MWDeviceGlobals;
import com.mw.commonutils.MWHttpCallback;
import com.mw.commonutils.MWHttpConnection;
import com.zalveren.poker.Assets;
import com.zalveren.poker.ChatListener;
import com.zalveren.poker.ChatSenderInterface;
import com.zalveren.poker.GameParams;
import com.zalveren.poker.GameStatistics;
import com.zalveren.poker.GameType;
import com.zalveren.poker.JoiningTableInfo;
import com.zalveren.poker.JoiningTournamentInfo;
import com.zalveren.poker.PlayerInfo;
import com.zalveren.poker.PlayingScreen;
import com.zalveren.poker.PokerGame;
import com.zalveren.poker.RoundBonus;
import com.zalveren.poker.android.AbstractMasterActivity;
import com.zalveren.poker.android.AppUtils;
import com.zalveren.poker.android.FacebookResponseHandler;
import com.zalveren.poker.android.GameApplication;
import com.zalveren.poker.android.NewShareActivity;
import com.zalveren.poker.android.PurchaseActivity;
import com.zalveren.poker.android.R;
import com.zalveren.poker.android.common.MoreConstants;
import com.zalveren.poker.android.common.NewsView;
import com.zalveren.poker.android.data.GameBank;
import com.zalveren.poker.android.data.GameBank.GameMessageCallback;
import com.zalveren.poker.android.data.GameData;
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
import com.zalveren.poker.components.Chair;
import com.zalveren.poker.server.FailedMessagesSender;
import com.zalveren.poker.server.FriendsRdsIdSender;
import com.zalveren.poker.server.GameServer;
import com.zalveren.poker.server.GameServerListener;
import com.zalveren.poker.server.PlayerDetails;
import com.zalveren.poker.server.RdsServerInfo;
import com.zalveren.poker.server.RemoteChannelListener;
import com.zalveren.poker.server.RemoteGameServer;
import com.zalveren.poker.server.ServerMessage;
import com.zalveren.poker.server.ServerUtils;
import com.zalveren.poker.utils.ErrorHandler;
import com.zalveren.poker.utils.GameMessage;
import com.sun.sgs.client.ClientChannel;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the chat views, the editor listener for the chat field, the
 * message callback that GameBank uses for news, and the listener for game and communicating server
 * events. accquireRemoteServer and accquireCommunicatingServer register it with the servers.
 */
public class MainGameActivity extends AndroidApplication implements OnClickListener,OnEditorActionListener,GameMessageCallback,GameServerListener
{
	/**
	 * Both trackers are created in onCreate and stopped in onDestroy. The token tracker's callback
	 * does nothing; the profile tracker is what drives onProfileChanged after a login.
	 */
	AccessTokenTracker accessTokenTracker;
	ProfileTracker profileTracker;
	private RelativeLayout libgdxParent;
	private RelativeLayout screenshotContainer;
	private Button btnSave, btnShare, btnCancle;
	private View libgdxView;
	private LinearLayout chatMsgsParent;
	private ChatSenderInterface callback;
	private ScrollView chatScrollView;
	protected AdView adView;
	private ImageView screenImage;
	/**
	 * bm and shareBitmap point to the same bitmap decoded in screenshot(); closeScreenshot
	 * recycles it through shareBitmap.
	 */
	private Bitmap bm;
	private Bitmap shareBitmap;
	/**
	 * Holds the last PNG bytes passed to screenshot() until the UI thread decodes them.
	 */
	private byte byteArray[];
	private Button btnNewsBubble;
	private ImageView newNews;
	private NewsClickListener newsClickListener;
	public ViewGroup newsContainer;
	private NewsView newsView;
	private RelativeLayout chatBox,chatPanel;
	private Button chatButton;
	private ViewGroup tournamentDialogContainer;
	/**
	 * At most one retry dialog is kept here. showRetryExit dismisses it before building a new one,
	 * and both of its buttons set it back to null.
	 */
	private Dialog retryDialog;

	protected AccountManager accountManager;
	protected FacebookManager facebookManager;
	protected FacebookResponseHandler facebookResponseHandler;

	/** The handler. */
	protected Handler gameServerHandler;

	/** The remote server. */
	protected RemoteGameServer remoteServer;
	/**
	 * Chat and communication server, fetched lazily with the user's chat server info. It carries
	 * room details and the replies that accept or decline a game request.
	 */
	public RemoteGameServer communicatingServer;

	public MWAdMgr adMgr;

	@Override
	protected void onActivityResult(int requestCode, int responseCode,Intent intent)
	{
		super.onActivityResult(requestCode, responseCode, intent);
		callbackManager.onActivityResult(requestCode, responseCode, intent);
	}

	public void launchNewShareActivity(){
		// Any failure to start the activity is swallowed, so the caller gets no signal either way.
		try
		{
			Intent intent = new Intent(this, NewShareActivity.class);
			intent.putExtra("##intent_from##", 1);
			intent.putExtra("act", true);
			startActivity(intent);
		}
		catch (Throwable e)
		{}
	}

	public void launchPurchaseActivity(boolean act,String from){
		try
		{
			// The event is tracked before the intent is built, so it is recorded even when
			// starting the activity then fails and the throwable is swallowed.
			GameApplication.getInstance().trackEvent("PurchaseActivity", "Show_Purchase_List", from, "Success");
			Intent intent = new Intent(this, PurchaseActivity.class);
			intent.putExtra("BEST_DEAL", false);
			intent.putExtra("act", act);
			startActivity(intent);
		}
		catch (Throwable e)
		{}
	}

	private CountDownTimer countDownTimer;
	ChatListener chatListner = null;
	public AndroidSpecific androidSpecific;
	public CallbackManager callbackManager;
	/**
	 * Set when a photo share has to wait for a login to finish.
	 */
	boolean pendingSharingphoto = false;
	/**
	 * Set to 1 when a login was started from this screen, so that onProfileChanged fetches the new
	 * profile only once.
	 */
	int facebookNewLogin = 0;
	/**
	 * Set when an invite or link share has to wait for a login to finish.
	 */
	boolean pendingSharing = false;
	private com.facebook.share.widget.ShareDialog shareDialog;

	/**
	 * Every outcome of a share clears both pending flags, so a later profile change cannot start
	 * the same share again.
	 */
	private FacebookCallback<com.facebook.share.Sharer.Result> shareCallback = new FacebookCallback<com.facebook.share.Sharer.Result>()
	{
		public void onSuccess(com.facebook.share.Sharer.Result result)
		{
			pendingSharing = false;
			pendingSharingphoto = false;
		}

		public void onCancel() {
			pendingSharing = false;
			pendingSharingphoto = false;
		}

		public void onError(FacebookException error)
		{
			pendingSharing = false;
			pendingSharingphoto = false;
		}
	};

	/**
	 * Entry point for the invite or link share. With no network it shows an alert and stops. With
	 * no access token it marks the share as pending and starts a login; the share then runs from
	 * onProfileChanged once the profile tracker reports the new profile. With a token it shares at
	 * once.
	 */
	public void shareOnFacebook(){
		if(!NetworkUtils.isInternetWorking(this))
		{
			NetworkUtils.buildNetworkAlertDialogWithOKButton(this,getString(R.string.networkError),getString(R.string.checkInternetConnection)).show();
			return;
		}
		if(AccessToken.getCurrentAccessToken()==null){
			pendingSharing = true;
			facebookNewLogin = 1;
			com.facebook.login.LoginManager.getInstance().logInWithReadPermissions(MainGameActivity.this, Arrays.asList("public_profile","email","user_friends"));
		}else{
			handleSharing();
		}
	}

	/**
	 * Filled in by the Share button; the text includes the current coin count when that can be
	 * read.
	 */
	private String shareMessage = "";

	/**
	 * A pending photo share takes priority and is passed on to handleSharingphoto. Otherwise the
	 * share dialog is created once and reused, the callback is registered, and postOnFB chooses
	 * between an app invite and a link share.
	 */
	public void handleSharing(){
		if(pendingSharingphoto){
			pendingSharingphoto = false;
			pendingSharing = false;
			handleSharingphoto();
		}
		else{
			pendingSharingphoto = false;
			pendingSharing = false;
			if(shareDialog == null){
				shareDialog = new com.facebook.share.widget.ShareDialog(MainGameActivity.this);
			}
			shareDialog.registerCallback(callbackManager, shareCallback);
			postOnFB(shareDialog);
		}
	}

	/**
	 * Does nothing when no screenshot bitmap is held or when closeScreenshot has already recycled
	 * it. If the share dialog cannot show photo content, it falls back to handleSharing; both
	 * flags were just cleared, so that path goes to postOnFB.
	 */
	public void handleSharingphoto(){
		if(shareBitmap!=null && !shareBitmap.isRecycled())
			try{
				pendingSharingphoto = false;
				pendingSharing = false;
				if(shareDialog == null){
					shareDialog = new com.facebook.share.widget.ShareDialog(MainGameActivity.this);
				}
				shareDialog.registerCallback(callbackManager, shareCallback);
				SharePhoto photo = new SharePhoto.Builder().setBitmap(shareBitmap).build();
				ArrayList<SharePhoto> photos = new ArrayList<SharePhoto>();
				photos.add(photo);
				SharePhotoContent content = new SharePhotoContent.Builder().setPhotos(photos).build();
				if (com.facebook.share.widget.ShareDialog.canShow(SharePhotoContent.class)) {
					shareDialog.show(content);
				}
				else{
					handleSharing();
				}
			}
			catch(Throwable e)
			{}
	}

	/**
	 * Adds a flat 5000 coins, for example 12000 becomes 17000. Any failure is reported, not
	 * thrown.
	 */
	public void addBonus() {
		try 
		{
			gameData.getGameBank().setAvailableCoins(gameData.getGameBank().getAvailableCoins()+5000);
		} 
		catch (Throwable t)
		{
			ErrorHandler.handleException(t);
		}
	}

	/**
	 * Shares a fixed link. If the share dialog cannot show link content, nothing happens.
	 */
	public void shareOnlyOnFB(com.facebook.share.widget.ShareDialog shareDialog){
		ShareLinkContent content = new ShareLinkContent.Builder().setContentUrl(Uri.parse("https://fanpage.pokerstudio.example/holdem")).build();
		if (com.facebook.share.widget.ShareDialog.canShow(ShareLinkContent.class)) {
			shareDialog.show(content);
		}
	}

	/**
	 * Prefers an app invite whenever the invite dialog can be shown; its callback ignores success,
	 * cancel and error alike. Otherwise it falls back to the link share through the given dialog.
	 */
	public void postOnFB(com.facebook.share.widget.ShareDialog shareDialog){
		if(com.facebook.share.widget.AppInviteDialog.canShow()){
			com.facebook.share.widget.AppInviteDialog inviteDialog = new com.facebook.share.widget.AppInviteDialog(this);
			inviteDialog.registerCallback(callbackManager, new FacebookCallback<com.facebook.share.widget.AppInviteDialog.Result>() {
				public void onSuccess(com.facebook.share.widget.AppInviteDialog.Result result) {}

				public void onCancel() {}

				public void onError(FacebookException error) {}
			});
			inviteDialog.show(new AppInviteContent.Builder().setApplinkUrl("http://web.pokerstudio.example/game/texas-holdem-poker/").setPreviewImageUrl("http://profile.pokerstudio.example/im/and_poker_fb.png").build());
		}
		else{
			shareOnlyOnFB(shareDialog);
		}
	}

	/**
	 * Replaces any progress dialog that is already showing, so gameReqPD holds at most one. The
	 * dialog cannot be cancelled and consumes touches, so it stays until hideGameReqPD removes it,
	 * which happens on connect, on failure and in onPause.
	 */
	public void showGameReqPD()
	{
		try
		{
			if(gameReqPD!=null && gameReqPD.isShowing())
				gameReqPD.dismiss();
			gameReqPD = null;
		}catch(Throwable t)
		{
			ErrorHandler.handleException(t);
		}
		try
		{
			gameReqPD = new ProgressDialog(this) {
				// Consumes all touches so the dialog cannot be dismissed by tapping
				@Override
				public boolean onTouchEvent(MotionEvent event) {
					return true;
				}
			};
			gameReqPD.setCancelable(false);
			gameReqPD.setMessage("Please Wait...");
			gameReqPD.show();
		}catch(Throwable t)
		{
			ErrorHandler.handleException(t);
		}
	}

	public void hideGameReqPD()
	{
		try
		{
			// When no dialog exists, gameReqPD is null; the exception this throws is reported, and
			// the field is still cleared below.
			gameReqPD.dismiss();
		}catch(Throwable t)
		{
			ErrorHandler.handleException(t);
		}
		gameReqPD = null;
	}

	/**
	 * Acts only while a share is pending. After a login started here, it fetches id, name, email
	 * and picture with a Graph "me" request, copies the id and name into the account user and
	 * sends an update query. On success the returned account replaces the user and the avatar
	 * switches to the Facebook image. The share itself starts right away and does not wait for
	 * that request.
	 */
	public void onProfileChanged()
	{
		if(pendingSharing || pendingSharingphoto){
			if(facebookNewLogin == 1){
				// Reset before the request is sent, so a second profile change does not fetch the
				// profile again.
				facebookNewLogin = 0;
				GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
					@Override
					public void onCompleted(JSONObject object, GraphResponse response) {
						if(object != null){
							try{
								FacebookManager.getInstance().facebookUser = FacebookManager.getInstance().parseResponse(response.getJSONObject());
								FacebookUser facebookUser = FacebookManager.getInstance().facebookUser;
								AccountUser user = GameApplication.getInstance().getGameData().getUser();
								user.setFacebookId(facebookUser.getId());
								user.setDisplayName(facebookUser.getName());
								String query = AccountManager.getInstance().getUpdateFacebookQuery(GameApplication.getInstance().getGameData().getUdid(),"",FacebookManager.getInstance().facebookUser.getId(),FacebookManager.getInstance().facebookUser.getPicture(),GameApplication.getInstance().getGameData().getUser());
								new MWHttpConnection(query,new BaseConnectionCallback() {
									@Override
									public void connectionSuccessful(MWHttpConnection connection, String result) {
										AccountUser accountUser = AccountManager.parseAccountResponse(result);
										GameApplication.getInstance().getGameData().setUser(accountUser);
										// Avatar id -1 fails onCreate's ">= 0" check, so on the
										// next start the image URL is used instead of a built-in
										// avatar.
										GameApplication.getInstance().getGameData().setPlayerAvatarId(-1);
										GameApplication.getInstance().getGameData().setUseFacebookImage(true);
									}

									@Override
									public void connectionFailed(MWHttpConnection connection, int code, String message) {}

									@Override
									public void connectionSuccessful(MWHttpConnection connection, byte[] data, int length) {}
								}).fetch();
							}catch(Exception e){}
						}
					}
				});
				Bundle parameters = new Bundle();
				parameters.putString("fields", "id,name,email,picture");
				request.setParameters(parameters);
				// The request runs asynchronously; the callback above handles the response later.
				request.executeAsync();
			}
			handleSharing();
			pendingSharing = false;
			pendingSharingphoto = false;
		}
	}

	/**
	 * Fire and forget: every callback is empty, so a failure is not retried here. onCreate sends
	 * it once, and the countdown timer started in onResume then sends it every three minutes.
	 */
	public void sendUpdateTimeStampQuery()
	{
		String query = accountManager.getUpdateTimeStampQuery(gameData.getUser().getRdsId());
		new MWHttpConnection(query,new MWHttpCallback() {

			@Override
			public void connectionSuccessful(MWHttpConnection connection, byte[] data,int length) {
			}

			@Override
			public void connectionSuccessful(MWHttpConnection connection, String response) {
			}

			@Override
			public void connectionFailed(MWHttpConnection connection, int code, String message) {
			}
		}).fetch();
	}

	/**
	 * With longsong true, music starts only if the music preference is on, and the preference
	 * counts as on when it was never set. With false, music starts unconditionally. Exceptions are
	 * swallowed.
	 */
	public void startMusic(boolean longsong)
	{
		try 
		{
			if(longsong)
			{
				SharedPreferences settings = this.getSharedPreferences(Assets.PREFS_NAME,MODE_PRIVATE);
				boolean sound = settings.getBoolean(this.getResources().getString(R.string.keymusic),true);
				if(sound)
				{
					AbstractMasterActivity.startMenuMusic();
				}
			}
			else
			{
				AbstractMasterActivity.startMenuMusic();
			}
		} 
		catch (Exception e) 
		{
		}
	}

	/**
	 * Cancels both the task and the timer held in AbstractMasterActivity's static fields and
	 * clears them, so a stop scheduled during an earlier pause cannot fire after the activity has
	 * resumed.
	 */
	public void cancelStopSoundTimer()
	{
		try 
		{
			if(AbstractMasterActivity.stopSoundTimerTask!=null)
			{
				AbstractMasterActivity.stopSoundTimerTask.cancel();
				AbstractMasterActivity.stopSoundTimerTask = null;
			}
		} 
		catch (Exception e) 
		{
			ErrorHandler.handleException(e);
		}
		try 
		{
			if(AbstractMasterActivity.stopSoundTimer!=null)
			{
				AbstractMasterActivity.stopSoundTimer.cancel();
				AbstractMasterActivity.stopSoundTimer = null;
			}
		} 
		catch (Exception e) 
		{
			ErrorHandler.handleException(e);
		}
	}

	/**
	 * Called from onPause. Stopping after 2000 ms rather than at once gives a resume within two
	 * seconds the chance to cancel the stop through cancelStopSoundTimer, so the music keeps
	 * playing.
	 */
	public void stopAllSoundsDelayed()
	{
		cancelStopSoundTimer();
		AbstractMasterActivity.stopSoundTimerTask = new TimerTask(){
			@Override
			public void run() 
			{
				AbstractMasterActivity.stopAllSounds();
			}
		};

		AbstractMasterActivity.stopSoundTimer = new Timer();
		AbstractMasterActivity.stopSoundTimer.schedule(AbstractMasterActivity.stopSoundTimerTask, 2000);
	}

	private final int SHOW_ADS = 1;
	private final int HIDE_ADS = 0;
	/**
	 * Taken from the GAMETYPE extra in onCreate, with HOLDEMTABLES when the extra is missing or
	 * unknown. reInitGame switches it to RANDOMTABLE.
	 */
	public GameType gameType;
	public PokerGame pokerGame;
	private GameParams params = null;
	private TournamentDialog tournamentDialog = null;

	public GameData gameData = null;

	public GameBank gameBank = null;

	public GameStatistics gameStats = null;

	/**
	 * These start at 0 and only seed the JoiningTableInfo and JoiningTournamentInfo built in
	 * onCreate. The real values are later written into params.pinfo. bigBlind is also assigned
	 * when a game request is accepted, and reInitGame reads it.
	 */
	private int bigBlind = 0;
	private int minBuyIn = 0;
	private int maxBuyIn = 0;
	private int firstRoomMaxBuyIn = 1000;

	private int smallBlind = 0;
	private int tournamentTime = 0;
	private int firstPrize = 0;
	private int secondPrize = 0;
	private int thirdPrize = 0;
	private int fees = 0;

	public Dialog gameRequestDialog =  null;
	/**
	 * Counts connection attempts in the current cycle of tryGameServerConnection. It goes back to
	 * 0 when the retry dialog is shown.
	 */
	public int loginRetryCount = 0;
	private ProgressDialog gameReqPD = null;
	/**
	 * Static, and built on the main looper in onCreate. It receives the delayed REMOVE_DIALOG and
	 * REMOVE_GAME_MESSAGE messages, and onPause drops every pending message.
	 */
	protected static GameRequestsHandler gameRequestsHandler;
	RdsServerInfo serverInfo = null;

	protected FailedMessagesSender failedMessageSender = null;

	/**
	 * While true, onResume registers the communicating server callback again. Accepting a game
	 * request sets it to false.
	 */
	public boolean gameRunning = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The callback manager must exist before the login callback is registered with it and
		// before onActivityResult forwards results to it.
		callbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(callbackManager, FacebookManager.getInstance().loginResult);
		profileTracker =  new ProfileTracker() {
			@Override
			protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
				// A null profile means the user logged out: spinners are removed and no pending
				// share runs.
				if(currentProfile==null) {
					removeSpinningDialogs();
        			return;
        		}
				onProfileChanged();
			}
		};
		
		accessTokenTracker = new AccessTokenTracker() {
        	@Override
        	protected void onCurrentAccessTokenChanged(
        			AccessToken oldAccessToken,
        			AccessToken currentAccessToken) {
	        }
	    };

		// Keeps the screen on for as long as this window is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		roundBonus = new RoundBonus();

		String retRdsId = null;
		String retPlayerName = null;
		String imgUrl = null;
		String avatarImgURlOrId = null;
		GameStatistics stats = null;
		gameRequestsHandler = GameRequestsHandler.getInstance(getMainLooper());

		final AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
		// Asks libGDX for its OpenGL ES 1.x backend.
		cfg.useGL20 = false;

		gameData = GameApplication.getInstance().getGameData();

		retRdsId = NetworkUtils.getCurrentRDSId();

		retPlayerName = gameData.getUser().getDisplayName();
		imgUrl = gameData.getUser().getImageUrl();
		serverInfo = gameData.getUser().getRdsServerInfo();
		gameServerHandler = new Handler();
		try
		{
			// The server is looked up with the current RDS id from NetworkUtils. If it is not
			// connected, the activity finishes. finish() only schedules the end, so the rest of
			// onCreate still runs and the game view is still built.
			remoteServer = GameServer.getRemoteServer(retRdsId, serverInfo,GameServer.GAME_SERVER);
			if(!remoteServer.isConnected()) {
				this.finish();
			}
		}
		catch(Exception e)
		{
			ErrorHandler.handleException(e);
		}

		adMgr = MWAdMgr.getInstance(MWDeviceGlobals.config, this);

		gameBank = gameData.getGameBank();
		gameStats = gameData.getGameStatistics();

		accountManager = AccountManager.getInstance();
		facebookManager = FacebookManager.getInstance();
		facebookResponseHandler = FacebookResponseHandler.getInstance();

		int playerAvatarId = gameData.getPlayerAvatarId();
		boolean useFacebookImage = gameData.isUseFacebookImage();

		avatarImgURlOrId = imgUrl;
		// A built-in avatar id of 0 or more takes precedence over the profile image URL and is
		// passed as its decimal string, so id 4 becomes "4". An id of -1 keeps the URL.
		if(playerAvatarId>=0)
		{
			avatarImgURlOrId = String.valueOf(playerAvatarId);
		}

		stats = gameData.getGameStatistics();

		String bundleGameType = getIntent().getStringExtra("GAMETYPE");

		gameType = GameType.getGameType(bundleGameType);
		if(gameType==null)
		{
			gameType = GameType.HOLDEMTABLES;
		}
		// The display size is published before any layout uses it; getWidth and getHeight report
		// the size in the current orientation.
		Display d = this.getWindowManager().getDefaultDisplay();
		MWDeviceGlobals.setWidth(d.getWidth());
		MWDeviceGlobals.setHeight(d.getHeight());

		// Converts 50 dp to pixels for the ad height, for example 100 px on a screen with density
		// 2.0.
		Assets.AD_HEIGHT = MoreConstants.convertDipToPixels(this, 50);
		
		// Android requires window features to be requested before setContentView below; after that
		// call the request throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		AndroidScoreListener scoreListener = ScoreloopSDKManager.getInstance().getScoreListener();

		setContentView(R.layout.playingscreenlandscape);
		chatScrollView = (ScrollView) findViewById(R.id.chatscrollview);
		chatMsgsParent = (LinearLayout) findViewById(R.id.chatmsgsparent);
		chatMsgsParent.setOnClickListener(this);
		// Incoming and local chat lines are added to chatMsgsParent, and the scroll view lets the
		// list scroll.
		chatListner = new GameChatListener(this, chatMsgsParent, chatScrollView);
		
		chatButton = (Button) findViewById(R.id.chatButton);
		chatButton.setOnClickListener(this);
		
		screenshotContainer = (RelativeLayout) findViewById(R.id.screenshotContainer);
		btnSave = (Button) findViewById(R.id.btnSave);
		btnShare = (Button) findViewById(R.id.btnShare);
		btnCancle = (Button) findViewById(R.id.btnCloseScreenShot);

		btnSave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns true only if write access is already granted. Otherwise a request is
				// made, and the save is done from onRequestPermissionsResult with the same screenshotPng.
				if (handleStoragePermission()){
					if (screenshotPng != null) {
						Bitmap bitmap = BitmapFactory.decodeByteArray(screenshotPng, 0,
								screenshotPng.length);
						MediaStore.Images.Media.insertImage(
								getContentResolver(), bitmap, "snapshot1",
								"I Won");
						bitmap.recycle();
						Toast.makeText(MainGameActivity.this,
								"Screenshot is being saved to your phone Gallery",
								Toast.LENGTH_SHORT).show();
					} else
						Toast.makeText(MainGameActivity.this,
								"Error occured while saving.",
								Toast.LENGTH_SHORT).show();
				}
				}

		});

		// Shares only when a screenshot bitmap is held and not yet recycled. If the coin count
		// cannot be read, the message keeps the shorter first wording.
		btnShare.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				shareMessage = "This is one of my best Hands on Hold'em Poker Live. Play and Challenge with me Online.";
				try {
					long coins = (long) gameData.getGameBank().getAvailableCoins();
					shareMessage = "This is one of my best Hands. Play and Challenge with me Online. I am worth $\""+coins+"\" on Hold'em Poker Live, amzn://apps/android?p=com.zalveren.poker.android .";
				}
				catch (Exception e) {

				}
				if(shareBitmap!=null && !shareBitmap.isRecycled())
					shareOnFacebook(shareBitmap);
			}

		});

		// Hides the preview, clears the PlayingScreen flag and frees the screenshot through
		// closeScreenshot.
		btnCancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				screenshotContainer.setVisibility(View.GONE);
				PlayingScreen.screenshotVisible = false;
				closeScreenshot();
			}

		});

		chatBox = (RelativeLayout) findViewById(R.id.chatBoxContainer);
		chatPanel = (RelativeLayout) findViewById(R.id.chatPanelLayout);

		String channel = "";
		// Each extra is read in its own try block, so a bad extra leaves only that one value at
		// its default of "" or false.
		try {
			if(getIntent().hasExtra("channel")) {
				channel = getIntent().getStringExtra("channel");
			}
		}
		catch(Throwable th) {
			ErrorHandler.handleException(th);
		}

		boolean invited = false; 
		try {
			if(getIntent().hasExtra("invited")) {
				invited = getIntent().getBooleanExtra("invited",false);
			}
		}
		catch(Throwable th) {
			ErrorHandler.handleException(th);
		}


		String opponentrdsid = "";
		try {
			if(getIntent().hasExtra("opponentrdsid")) {
				opponentrdsid = getIntent().getStringExtra("opponentrdsid");
			}
		}
		catch(Throwable th) {
			ErrorHandler.handleException(th);
		}

		String opponentdpname = "";
		try {
			if(getIntent().hasExtra("opponentdpname")) {
				opponentdpname = getIntent().getStringExtra("opponentdpname");
			}
		}
		catch(Throwable th) {
			ErrorHandler.handleException(th);
		}
		
		String opponentimgurl = "";
		try {
			if(getIntent().hasExtra("opponentimgurl")) {
				opponentimgurl = getIntent().getStringExtra("opponentimgurl");
			}
		}
		catch(Throwable th) {
			ErrorHandler.handleException(th);
		}

		String gamereqid = "";
		try {
			if(getIntent().hasExtra("game_req_id")) {
				gamereqid = getIntent().getStringExtra("game_req_id");
			}
		}
		catch(Throwable th) {
			ErrorHandler.handleException(th);
		}

		// At this point every blind and buy-in is still 0, and firstRoomMaxBuyIn is 1000; the room
		// picked below or in TournamentDialog overwrites them inside params.
		JoiningTableInfo tableInfo = new JoiningTableInfo(bigBlind, minBuyIn, maxBuyIn,firstRoomMaxBuyIn);
		JoiningTournamentInfo tournamentInfo = new JoiningTournamentInfo(smallBlind,bigBlind,maxBuyIn,tournamentTime,firstPrize,secondPrize,thirdPrize,fees);

		// Passes both the account's own RDS id and the current RDS id from NetworkUtils, along
		// with the coin balance and the highest coin level from the statistics.
		PlayerInfo pInfo = new PlayerInfo(gameData.getUser().getRdsId(),retRdsId, retPlayerName,avatarImgURlOrId,gameBank.getAvailableCoins(),gameStats.getHighestCoinsLevel(),0,tableInfo,tournamentInfo);

		params = new GameParams(gameType, remoteServer, pInfo, stats, scoreListener,chatListner,GameApplication.getInstance().getImageDownloader(),channel,invited,opponentrdsid,opponentdpname,opponentimgurl,gamereqid);

		libgdxParent = (RelativeLayout) findViewById(R.id.libgdxParent);
		androidSpecific = new AndroidSpecific(this);
		pokerGame = new PokerGame(params,androidSpecific);
		// libGDX builds the render view for the game. It is added under libgdxParent instead of
		// replacing the content view, so the inflated layout and its Android views stay in place.
		libgdxView = initializeForView(pokerGame, false);
		libgdxParent.addView(libgdxView);

		// Table and tournament modes open TournamentDialog so the player can choose. RANDOMTABLE
		// skips it and picks a room at once: a missing bigBlind extra (-1) chooses by coin
		// balance, and any other value looks for a room with exactly that blind.
		if(gameType != GameType.RANDOMTABLE){
			tournamentDialogContainer = (ViewGroup) findViewById(R.id.tournamentPanelContainer);
			tournamentDialog = new TournamentDialog(MainGameActivity.this,tournamentDialogContainer,gameType);
			tournamentDialogContainer.setVisibility(View.VISIBLE);
		}
		else{
			int bigBl = getIntent().getIntExtra("bigBlind", -1);
			if(bigBl == -1){
				findARoom();
			}
			else{
				findOtherVals(bigBl);				
			}
		}
		// Sends the timestamp update once at start; onResume's timer sends it again every three
		// minutes.
		sendUpdateTimeStampQuery();
	}

	public void showAd(){
		try
		{
			// Any failure to show the ad is swallowed.
			showInterstitalForce();
		}
		catch(Throwable e)
		{}
	}

	/**
	 * Runs on the handler after the game server connects. It fetches the server again for the
	 * current RDS id, forces RANDOMTABLE and picks a room. Only after that does it point params at
	 * the new id and server.
	 */
	public void reInitGame(){
		try
		{
			remoteServer = GameServer.getRemoteServer(NetworkUtils.getCurrentRDSId(), serverInfo,GameServer.GAME_SERVER);
			if(!remoteServer.isConnected()) {
				this.finish();
			}
		}
		catch(Exception e)
		{
			ErrorHandler.handleException(e);
		}
		gameType = GameType.RANDOMTABLE;
		// The field holds the big blind chosen when a game request was accepted, and is 0 before
		// any. Without one, the room is chosen from the coin balance; otherwise findOtherVals
		// looks for a room with exactly that blind and falls back to its defaults.
		if(bigBlind <= 0){
			findARoom();
		}
		else{
			findOtherVals(bigBlind);				
		}
		params.pinfo.rdsid = NetworkUtils.getCurrentRDSId();
		params.gameServer = remoteServer;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Stops the background senders and removes their runnables from the handler, so nothing keeps
	 * sending while the activity is stopped. Data is saved before super.onStop.
	 */
	@Override
	protected void onStop() {
		try 
		{
			if(GameApplication.getInstance().isLoggedIn()) {
				FriendsRdsIdSender idSender = FriendsRdsIdSender.getInstance(gameBank, gameData.getUser().getRdsId());
				idSender.stopSending();
			}
		} 
		catch (Throwable t) 
		{

		}

		try 
		{
			if(failedMessageSender != null) {
				failedMessageSender.stopSending();
			}
		} 
		catch (Throwable t) {
			ErrorHandler.handleException(t);
		}
		
		try 
		{
			gameServerHandler.removeCallbacks(sendFriendsRDSIdsRunnable);
		} 
		catch (Throwable t) {
			ErrorHandler.handleException(t);
		}
		
		try 
		{
			gameServerHandler.removeCallbacks(sendFailedMessagesRunnable);
		} 
		catch (Throwable t) {
			ErrorHandler.handleException(t);
		}

		commitData();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// The trackers are stopped before the final save so they deliver no more Facebook changes
		// to this activity.
		accessTokenTracker.stopTracking();
		profileTracker.stopTracking();
		commitData();
		countDownTimer = null;
		super.onDestroy();
	}

	/**
	 * Fetches the game server lazily for the account's RDS id. It always registers this activity
	 * as the callback again, so the listener methods below receive that server's events until
	 * releaseRemoteServer detaches them.
	 */
	protected RemoteGameServer accquireRemoteServer()
	{
		if(remoteServer==null)
		{
			remoteServer = GameServer.getRemoteServer(gameData.getUser().getRdsId(),gameData.getUser().getRdsServerInfo(),GameServer.GAME_SERVER);
		}
		remoteServer.setCallback(this);
		return remoteServer;
	}

	protected void releaseRemoteServer()
	{
		if(remoteServer!=null)
		{
			remoteServer.setCallback(null);
		}
	}

	/**
	 * Does the same as accquireRemoteServer, but for the chat server info with the
	 * COMMUNICATING_SERVER type. onResume acquires it while a game runs; onPause and accepting a
	 * request release it.
	 */
	public RemoteGameServer accquireCommunicatingServer() 
	{
		if(communicatingServer==null)
		{
			communicatingServer = GameServer.getRemoteServer(gameData.getUser().getRdsId(),gameData.getUser().getChatServerInfo(),GameServer.COMMUNICATING_SERVER);
		}
		communicatingServer.setCallback(this);
		return communicatingServer;
	}

	protected void releaseCommunicatingServer() 
	{
		if(communicatingServer!=null)
		{
			communicatingServer.setCallback(null);
		}
	}

	/**
	 * Stores the time of the last interstitial in the shared config under a fixed key; commitData
	 * later writes that config to preferences.
	 */
	public void setLastInter(long val)
	{
		try 
		{
			MWDeviceGlobals.config.put("#s_lastinterst_s#",val);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns 0 when the key is missing or cannot be read. With 0, the elapsed time checked in
	 * onResume is far above 600000 ms, so the ad timing is reset there.
	 */
	public long getLastInter()
	{
		long ret =0l;
		try 
		{
			ret = MWDeviceGlobals.config.getLong("#s_lastinterst_s#");
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return ret; 
	}

	Handler interstitialuihandler = new Handler();
	private Timer interstitialtimer = null;
	private TimerTask interstitialtimerTask = null;
	/**
	 * Creates the timer only when none exists; onPause cancels it and clears it, so each resume
	 * starts a fresh one. The first run is after 5 s and then every 3 s. Each run moves to the UI
	 * thread through interstitialuihandler and requests a load only while the interstitial is
	 * enabled and not yet loaded.
	 */
	public void setupInterstitialTimer()
	{
		if(interstitialtimer==null)
		{
			interstitialtimer = new Timer();
			interstitialtimerTask = new TimerTask() {
				@Override
				public void run() {
					interstitialuihandler.post(new Runnable() {
						public void run()
						{
							try 
							{
								if(adMgr==null)
									return;
								if(adMgr.interstitial_not_loaded())
								{
									if(adMgr.interstitial)
										adMgr.loadInterstitial(MainGameActivity.this,1);
								}
							} 
							catch (Throwable t) 
							{
							}
						}
					});
				}
			};
			interstitialtimer.schedule(interstitialtimerTask, 5000, 3000);
		}
	}

	/**
	 * Shows the ad only when it is loaded and enabled and at least waittime ms have passed since
	 * the stored last show. For example, with waittime 60000 and the last show 45 s ago, nothing
	 * is shown. Any refusal sets MWActivity.ShowBestDeal instead. The new time is stored before
	 * the ad is shown.
	 */
	public void showInterstitalForce()
	{
		if(adMgr!=null && adMgr.interstitial_loaded() && adMgr.interstitial &&
				( (System.currentTimeMillis() - getLastInter()) >= adMgr.waittime ) )
		{
			adMgr.lastInterstitialTime = System.currentTimeMillis();
			setLastInter(adMgr.lastInterstitialTime);
			adMgr.showInterstitial();
		}
		else
		{
			MWActivity.ShowBestDeal = true;
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if(adMgr!=null)
		{
			// After more than 10 minutes (600000 ms) without an interstitial, the wait is reset to
			// a_time and the last time is moved back so that the next show is allowed after
			// b_time. For example, with a_time 120000 and b_time 30000 the stored time becomes now
			// minus 90000, so 30000 ms more reach the 120000 wait.
			if((System.currentTimeMillis() - getLastInter()) > 600000)
			{
				adMgr.waittime = adMgr.a_time;
				adMgr.lastInterstitialTime = System.currentTimeMillis() - adMgr.a_time + adMgr.b_time;
				setLastInter(adMgr.lastInterstitialTime);
			}
		}
		setupInterstitialTimer();
		if(adMgr!=null)
			adMgr.cleanupinterstital();

		Assets.activityPaused = false;
		androidSpecific.onResume();
		
		// Cancels a stop that the last pause scheduled before starting music, so the music is not
		// cut two seconds after returning.
		cancelStopSoundTimer();
		startMusic(true);
		try 
		{
			if(AbstractMasterActivity.menuMusicPlayer!=null)
			{
				AbstractMasterActivity.menuMusicPlayer.setVolume(0.3f, 0.3f);
			}
		}
		catch(Exception e){}
		
		try
		{
			// Uses a single interval equal to the whole 180000 ms. onFinish sends the timestamp
			// query and calls start() again, so the query repeats every three minutes until
			// onPause cancels the timer.
			countDownTimer = new CountDownTimer(180000, 180000)
			{
				@Override
				public void onTick(long val) 
				{

				}
				@Override
				public void onFinish()
				{
					try
					{
						sendUpdateTimeStampQuery();
						start();

					}
					catch(Throwable e)
					{

					}
				}
			};
			countDownTimer.start();
		}
		catch(Throwable e)
		{
			ErrorHandler.handleException(e);
		}
		
		// The news bubble stays hidden until handleNewsBubble decides to show it again.
		hideAlertButtons();
		
		try {
			// Only while a game runs: the chat callback released in onPause is restored, and
			// androidSpecific then processes its waiting messages.
			if(gameRunning) {
				accquireCommunicatingServer();
				androidSpecific.processWaitingMsgs();
			}
		}
		catch(Throwable t) {
			ErrorHandler.handleException(t);
		}
		
	}

	public void hideAlertButtons() {
		try {
			btnNewsBubble = (Button) findViewById(R.id.btnNewsBubble);
			newNews = (ImageView) findViewById(R.id.imgNewNews);
			if (btnNewsBubble != null) {
				btnNewsBubble.setVisibility(View.GONE);
			}
			if (newNews != null) {
				newNews.setVisibility(View.GONE);
			}
		}
		catch(Throwable t) {
			ErrorHandler.handleException(t);
		}
	}
	
	/**
	 * Registers this activity as GameBank's message callback, so notifyMessage runs for new
	 * messages until onPause detaches it. The views are looked up again on every call.
	 */
	public void handleNewsBubble() {
		try {
			gameBank.setGameMessageCallback(this);
			btnNewsBubble = (Button) findViewById(R.id.btnNewsBubble);
			newNews = (ImageView) findViewById(R.id.imgNewNews);
			if(btnNewsBubble != null){
				// The bubble is hidden when there is no new news or when news display is switched
				// off; either condition alone is enough.
				if(!gameBank.isNewNews()||!GameApplication.getInstance().getSettingsData().isShowNewsOn()){
					try
					{
						this.findViewById(R.id.btnNewsBubble).setVisibility(View.GONE);
					}catch(Exception e)
					{}
					newNews.setVisibility(View.GONE);
				}
				else{
					try
					{
						this.findViewById(R.id.btnNewsBubble).setVisibility(View.VISIBLE);
					}catch(Exception e)
					{}
					newNews.setVisibility(View.VISIBLE);			
				}
				newsContainer = (ViewGroup) findViewById(R.id.NewsContainer);
				// The news view is built once and reused, but its content is rebuilt from the
				// bank's current messages on every call.
				if(newsView == null){
					newsView = new NewsView(this,newsContainer,GameApplication.getInstance().getImageDownloader());
				}
				newsContainer.removeAllViews();
				newsContainer.addView(newsView.getView(gameBank.getMessages()));
				if(newsClickListener == null){
					newsClickListener = new NewsClickListener();
				}
				newsView.setClickListerner(newsClickListener);
				btnNewsBubble.setOnClickListener(newsClickListener);
			}
		}
		catch(Throwable t) {
			ErrorHandler.handleException(t);
		}
	}

	@Override
	protected void onPause() 
	{
		// Data is saved before any teardown step runs.
		commitData();
		try
		{
			interstitialtimerTask.cancel();
		}
		catch(Throwable e)
		{}
		try
		{
			interstitialtimer.cancel();
		}
		catch(Throwable e)
		{}
		// The timer fields are cleared so that setupInterstitialTimer creates a new timer on the
		// next resume.
		interstitialtimer = null;
		interstitialtimerTask = null;
		try 
		{
			// Drops every pending message, delayed REMOVE_DIALOG removals included, so the request
			// dialog is dismissed directly below instead.
			gameRequestsHandler.removeCallbacksAndMessages(null);
		} 
		catch (Throwable t) 
		{
			ErrorHandler.handleException(t);
		}
		try
		{
			if(gameRequestDialog != null){
				AbstractMasterActivity.dismissDialog(gameRequestDialog);
			}
			gameRequestDialog = null;
		}catch(Throwable e) {
		}
		
		// Stops communicating server events from reaching this activity while it is paused;
		// onResume restores the callback if a game is running.
		releaseCommunicatingServer();

		try 
		{
			hideGameReqPD();
		} catch (Throwable t) 
		{
		}
		
		Assets.activityPaused = true;
		
		// The music stops two seconds later unless a resume cancels it first.
		stopAllSoundsDelayed();
		
		try {
	        if(androidSpecific !=null && androidSpecific.busyDialog != null && androidSpecific.busyDialogVisible())
	        {
	        	androidSpecific.busyDialog.dismiss();
	        	androidSpecific.busyDialog = null;
	        }
	    } 
		catch (Exception e)
		{
	    }
		
		try 
		{
			if(countDownTimer != null){
				countDownTimer.cancel();
			}
			countDownTimer = null;
		}catch(Throwable e) {
			ErrorHandler.handleException(e);
		}

		try 
		{
			// Detached so that the bank does not call notifyMessage on a paused activity.
			gameBank.setGameMessageCallback(null);
			if(newsContainer != null){
				try
				{
					this.findViewById(R.id.btnNewsBubble).setVisibility(View.GONE);
				}catch(Exception e)
				{}
				newsContainer.setVisibility(View.GONE);
			}
		} 
		catch (Throwable t) 
		{
			ErrorHandler.handleException(t);
		}
		super.onPause();
	}

	public Activity getKnownActivity()
	{
		// Returns null when MWActivity knows no current activity.
		Activity activity=null;
		if(MWActivity.getCurrentKnownActivity()!=null)
			activity = MWActivity.getCurrentKnownActivity();
		return activity;
	}

	/**
	 * The chat sender set here is used to send chat in sendChat and onEditorAction, and by
	 * bonusSelected to hand over bonus coins.
	 */
	public void setCallback(ChatSenderInterface callback){
		this.callback = callback;
	}

	/**
	 * Never returns null. A room list cached in the config comes first, then the bundled asset,
	 * and on any failure an empty object. Callers then fail to find the rooms array, catch the
	 * error and keep their default room.
	 */
	public JSONObject getRoomsFromFile()
	{
		String content = "";
		try
		{
			JSONObject jobj = null;
			try
			{
				// A missing or invalid cached list falls through to the asset file.
				String savedRooms = MWDeviceGlobals.config.getString("#rdata_pkr_rooms#");
				jobj = new JSONObject(savedRooms);
				return jobj;
			}
			catch (Throwable e)
			{
			}

			try {
				// Reads the whole asset in one read into a buffer sized by available().
				InputStream is = getAssets().open("roomsdata.txt");
				int size = is.available();
				byte buffer[] = new byte[size];
				is.read(buffer);
				is.close();
				content = new String(buffer);
			}catch (IOException ex) {
				// This RuntimeException is caught by the outer catch(Exception), which returns an
				// empty object.
				throw new RuntimeException(ex);
			}catch (Exception ex) {
			}

			// When reading failed, content is still "", so the parse throws JSONException and an
			// empty object is returned.
			return new JSONObject(content);
		}catch (JSONException ex) {
			return new JSONObject();
		}catch (Exception ex) {
		}
		return new JSONObject();
	}

	/**
	 * Raises the coins to at least 1000, then scans the rooms array from the last entry to the
	 * first for a room whose big_blind equals bigBl exactly. If one is found, its buy-ins and
	 * blind are used; if none is found or the list cannot be read, the defaults are blind 2,
	 * minimum 20 and maximum 1000. firstRoomMaxBuyIn is 1000 in every case.
	 */
	public void findOtherVals(int bigBl) 
	{
		if(gameBank.getAvailableCoins()<1000)
			gameBank.setAvailableCoins(1000);
		int tempBb = 2, tempMinBuyIn = 20, tempMaxBuyIn = 1000,tempFirstRoomMaxBuyIn = 1000;
		try 
		{
			JSONObject jobj = getRoomsFromFile();
			JSONArray jArray = jobj.getJSONArray(ServerUtils.TOURNAMENTS);
			for(int i = jArray.length()-1;i>=0;i--)
			{
				int roomBb = jArray.getJSONObject(i).getInt("big_blind");
				if(roomBb==bigBl){
					tempMinBuyIn = jArray.getJSONObject(i).getInt("min_buyin");
					tempMaxBuyIn = jArray.getJSONObject(i).getInt("max_buyin");
					tempBb = roomBb;
					break;
				}
			}
		} 
		catch (Exception e) 
		{
			ErrorHandler.handleException(e);
		}
		settableVals(tempMinBuyIn, tempMaxBuyIn, tempBb, tempFirstRoomMaxBuyIn);
	}

	/**
	 * After raising the coins to at least 1000, chips_percent is a tenth of the coins, so 25000
	 * coins give 2500 and 500 coins become 1000 and give 100. Scanning from the last room to the
	 * first, the first room whose min_buyin is at most that value is taken. With no match, the
	 * defaults 2, 20 and 1000 stay.
	 */
	public void findARoom()
	{
		if(gameBank.getAvailableCoins()<1000)
			gameBank.setAvailableCoins(1000);
		int chips_percent = ((int) gameBank.getAvailableCoins()) / 10;
		int tempBb = 2, tempMinBuyIn = 20, tempMaxBuyIn = 1000,tempFirstRoomMaxBuyIn = 1000;
		try
		{
			JSONObject jobj = getRoomsFromFile();
			JSONArray jArray = jobj.getJSONArray(ServerUtils.TOURNAMENTS);
			for(int i = jArray.length()-1;i>=0;i--)
			{
				int roomMinBuyIn = jArray.getJSONObject(i).getInt("min_buyin");
				if(chips_percent >= roomMinBuyIn)
				{
					tempMinBuyIn = roomMinBuyIn;
					tempMaxBuyIn = jArray.getJSONObject(i).getInt("max_buyin");
					tempBb = jArray.getJSONObject(i).getInt("big_blind");
					break;
				}
			}
		}
		catch(Exception e)
		{
			ErrorHandler.handleException(e);
		}
		settableVals(tempMinBuyIn, tempMaxBuyIn, tempBb, tempFirstRoomMaxBuyIn);
	}

	/**
	 * Writes the room into params.pinfo.tableInfo. The chips brought to the table are the coin
	 * balance capped at maxBuyIn: 5000 coins with a maxBuyIn of 1000 give 1000 chips and 5000
	 * cash, and 600 coins give 600 chips. The coin balance itself is not changed here.
	 */
	public void settableVals(int minBuyIn,int maxBuyIn,int bigBlind,int firstRoomMaxBuyIn) 
	{
		this.params.pinfo.tableInfo.bigBlind = bigBlind;
		this.params.pinfo.tableInfo.minBuyIn = minBuyIn;
		this.params.pinfo.tableInfo.maxBuyIn = maxBuyIn;
		this.params.pinfo.tableInfo.firstRoomMaxBuyIn = firstRoomMaxBuyIn;
		
		double chips = gameBank.getAvailableCoins();
		
		if(gameBank.getAvailableCoins()>maxBuyIn)
			chips = maxBuyIn;
		
		this.params.pinfo.playertotalcash = gameBank.getAvailableCoins();
		this.params.pinfo.playertotalchips = chips;
	}
	
	/**
	 * Begins the multiplayer game only when the game object exists; the table values are written
	 * first in either case.
	 */
	public void launchGame(int minBuyIn,int maxBuyIn,int bigBlind,int firstRoomMaxBuyIn) 
	{
		settableVals(minBuyIn, maxBuyIn, bigBlind, firstRoomMaxBuyIn);
		if(pokerGame!=null)
		{
			pokerGame.beginMultiPlayerGame();
		}
	}
	
	/**
	 * Unlike settableVals, this charges the fee. Coins drop by fees first, and the chips are then
	 * the remaining coins capped at buyin: 10000 coins, fees 500 and buyin 3000 give 9500 cash and
	 * 3000 chips. If the charge throws, the error is reported and the cash keeps the old balance.
	 */
	public void settournamentVals(int smallBlind,int bigBlind,int tournamenttime,int buyin,int firstprize,int secondprize,int thirdprize,int fees)
	{
		this.params.pinfo.tournamentInfo.smallBlind = smallBlind;
		this.params.pinfo.tournamentInfo.bigBlind = bigBlind;
		this.params.pinfo.tournamentInfo.tournamentTime = tournamenttime;
		this.params.pinfo.tournamentInfo.buyIn = buyin;
		this.params.pinfo.tournamentInfo.firstPrize = firstprize;
		this.params.pinfo.tournamentInfo.secondPrize = secondprize;
		this.params.pinfo.tournamentInfo.thirdPrize = thirdprize;
		this.params.pinfo.tournamentInfo.fees = fees;
		try 
		{
			gameBank.setAvailableCoins(gameBank.getAvailableCoins()-fees);
		} 
		catch (Exception e) 
		{
			ErrorHandler.handleException(e);
		}
		this.params.pinfo.playertotalcash = gameBank.getAvailableCoins();
		
		double chips = gameBank.getAvailableCoins();
		
		if(gameBank.getAvailableCoins()>buyin)
			chips = buyin;
		
		this.params.pinfo.playertotalchips = chips;
	}
	
	public void launchTournament(int smallBlind,int bigBlind,int tournamenttime,int buyin,int firstprize,int secondprize,int thirdprize,int fees) 
	{
		settournamentVals(smallBlind, bigBlind, tournamenttime, buyin, firstprize, secondprize, thirdprize, fees);
		if(pokerGame!=null)
		{
			pokerGame.beginMultiPlayerGame();
		}
	}

	/**
	 * Making the blocking overlay clickable lets it absorb touches over the chat box. The panel's
	 * overlay is changed only while the panel is open.
	 */
	public void disableChatBoxAndPanel()
	{
		findViewById(R.id.touchblocklayout1).setClickable(true);
		if(isChatPanelOn)
			findViewById(R.id.touchblocklayout2).setClickable(true);
	}

	public void enableChatBoxAndPanel()
	{
		findViewById(R.id.touchblocklayout1).setClickable(false);
		if(isChatPanelOn)
			findViewById(R.id.touchblocklayout2).setClickable(false);
	}

	/**
	 * Also shows the round bonus box and redraws it. Failures in the bonus views are swallowed so
	 * that the chat box still appears.
	 */
	public void showChatBox(){
		chatBox.setVisibility(View.VISIBLE);
		TextView tv = new TextView(MainGameActivity.this);
		tv.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		tv.setText("");
		tv.setTextColor(AppUtils.getColor(this, R.color.colorContent_white1));
		chatMsgsParent.addView(tv);
		try
		{
			findViewById(R.id.bonusroundLayout).setVisibility(View.VISIBLE);
			resetBonusBox();
		}catch(Throwable e)
		{
		}
	}
	
	/**
	 * Created in onCreate before any bonus method can run.
	 */
	private RoundBonus roundBonus=null;
	
	/**
	 * Advances the bonus by one round and redraws the markers.
	 */
	public void roundComplete() {
		try
		{
			roundBonus.updateBonus();
			resetBonusBox();
		}catch(Throwable e){}
	}

	public void resetBonusBox() {
		try 
		{
			// The local named bonusLeft holds currentBonusBegin(), the number of rounds the
			// current bonus spans (one to three markers). A value of 0 or less hides the whole
			// bonus layout.
			int bonusLeft = roundBonus.currentBonusBegin();
			if(bonusLeft>0) {
				// A bonusLeft() of 0 or less means the bonus can be collected now.
				if(roundBonus.bonusLeft()<=0) {
					findViewById(R.id.bonusroundBox).setBackgroundResource(R.drawable.tboxo);
					((TextView) findViewById(R.id.bonusroundText)).setText("Bonus Available NOW! Tap to get coins. ");
				}
				else {
					findViewById(R.id.bonusroundBox).setBackgroundResource(R.drawable.tboxc);
					((TextView) findViewById(R.id.bonusroundText)).setText(bonusLeft+" Round Bonus!");
				}
				((TextView) findViewById(R.id.bonusround3)).setVisibility(View.GONE);
				((TextView) findViewById(R.id.bonusround3)).setBackgroundColor(Color.BLACK);
				((TextView) findViewById(R.id.bonusround2)).setVisibility(View.GONE);
				((TextView) findViewById(R.id.bonusround2)).setBackgroundColor(Color.BLACK);
				((TextView) findViewById(R.id.bonusround1)).setVisibility(View.GONE);
				((TextView) findViewById(R.id.bonusround1)).setBackgroundColor(Color.BLACK);
				// The cases fall through, so the number of markers shown equals the span: 3 shows
				// rounds 3, 2 and 1, 2 shows 2 and 1, and 1 shows only 1. Any other value shows
				// none.
				switch(bonusLeft) 
				{
					case 3:((TextView) findViewById(R.id.bonusround3)).setVisibility(View.VISIBLE);
					case 2:((TextView) findViewById(R.id.bonusround2)).setVisibility(View.VISIBLE);
					case 1:((TextView) findViewById(R.id.bonusround1)).setVisibility(View.VISIBLE); break;
				}
				// The cases fall through, so played rounds are shaded dark gray from the given
				// marker upward after all were reset to black above. With a 3-round bonus and 1
				// round left the case is 2, and markers 2 and 3 turn gray while 1 stays black.
				// With 0 left the case is 1 and all three turn gray; with 3 left the case is 4 and
				// none do.
				switch(roundBonus.bonusLeft()+1) 
				{
					case 0:
					case 1:((TextView) findViewById(R.id.bonusround1)).setBackgroundColor(Color.DKGRAY);
					case 2:((TextView) findViewById(R.id.bonusround2)).setBackgroundColor(Color.DKGRAY);
					case 3:((TextView) findViewById(R.id.bonusround3)).setBackgroundColor(Color.DKGRAY);break;
				}
				int bonusCoins = bonusCoins();
				((TextView) findViewById(R.id.bonusRoundCoins)).setText(" ("+bonusCoins+" coins)");
			}
			else
			{
				try
				{
					findViewById(R.id.bonusroundLayout).setVisibility(View.GONE);
				}catch(Throwable e)
				{}
			}
		}catch(Throwable e)
		{
		}
	}
	
	/**
	 * A bonus spanning 3 rounds pays 5000, one spanning 2 pays 2500, and any other span pays 1000.
	 * The method returns 0 if the bonus state cannot be read.
	 */
	public int bonusCoins() {
		try {
			switch(roundBonus.currentBonusBegin()) 
			{
			case 3: return 5000;
			case 2: return 2500;
			default: return 1000;
			}
		} catch (Throwable t) 
		{
			return 0;
		}
	}
	
	/**
	 * When the bonus is ready, the amount is read before bonusTaken changes the bonus state, so
	 * the toast and the coins given match the bonus just earned; the coins are passed on through
	 * callback.updateUI. Before the bonus is ready, only a toast with the remaining rounds is
	 * shown.
	 */
	public void bonusSelected(View v) {
		try {
			if(roundBonus.bonusLeft()<=0) {
				int bonusCoins = bonusCoins();
				roundBonus.bonusTaken();
				showToast("" + bonusCoins + " bonus given!");
				callback.updateUI(bonusCoins);
				resetBonusBox();
			}
			else {
				int bonusLeft = roundBonus.currentBonusBegin();
				showToast((bonusCoins()) + " bonus available after " + roundBonus.bonusLeft() + " more round(s)!");
			}
		}catch(Throwable e) {
		}
	}
	
	/**
	 * Hiding the box also clears its messages, so showChatBox starts from an empty list.
	 */
	public void hideChatBox()
	{
		chatBox.setVisibility(View.INVISIBLE);
		chatMsgsParent.removeAllViews();
	}

	/**
	 * True while the inflated panel content sits in chatPanel. Every close path removes the views
	 * and clears this flag together.
	 */
	private boolean isChatPanelOn = false;
	@Override
	public void onClick(View v)
	{
		// Tapping the messages or the chat button toggles the panel. The cancel button hides the
		// keyboard and closes the panel. The nine phrase ids each send the entry of defaultChats
		// at the same index.
		switch(v.getId())
		{
			case R.id.chatmsgsparent:
				if(isChatPanelOn)
				{
					chatPanel.removeAllViews();
					isChatPanelOn = false;
				}else
				{
					inflateChatPanel();
				}
				break;

			case R.id.chatButton:
				if(isChatPanelOn)
				{
					chatPanel.removeAllViews();
					isChatPanelOn = false;
				}else
				{
					inflateChatPanel();
				}
				break;
			case R.id.chatCancelButton:
				InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				chatPanel.removeAllViews();
				isChatPanelOn = false;
				break;
			case DEFAULT_CHAT_ID_1:
				sendChat((EditText)findViewById(R.id.chatTextField),defaultChats[0]);
				break;
			case DEFAULT_CHAT_ID_2:
				sendChat((EditText)findViewById(R.id.chatTextField),defaultChats[1]);
				break;
			case DEFAULT_CHAT_ID_3:
				sendChat((EditText)findViewById(R.id.chatTextField),defaultChats[2]);
				break;
			case DEFAULT_CHAT_ID_4:
				sendChat((EditText)findViewById(R.id.chatTextField),defaultChats[3]);
				break;
			case DEFAULT_CHAT_ID_5:
				sendChat((EditText)findViewById(R.id.chatTextField),defaultChats[4]);
				break;
			case DEFAULT_CHAT_ID_6:
				sendChat((EditText)findViewById(R.id.chatTextField),defaultChats[5]);
				break;
			case DEFAULT_CHAT_ID_7:
				sendChat((EditText)findViewById(R.id.chatTextField),defaultChats[6]);
				break;
			case DEFAULT_CHAT_ID_8:
				sendChat((EditText)findViewById(R.id.chatTextField),defaultChats[7]);
				break;
			case DEFAULT_CHAT_ID_9:
				sendChat((EditText)findViewById(R.id.chatTextField),defaultChats[8]);
				break;
		}
	}

	/**
	 * The view is used only to hide the keyboard and may be null. The given text goes to the chat
	 * sender when one is set and is echoed locally as "Me", and then the panel closes; the typed
	 * content of the field is not read here.
	 */
	public void sendChat(EditText view,String text)
	{
		if(view != null){
			try {
				InputMethodManager imm = (InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
			catch(Throwable e){
				ErrorHandler.handleException(e);
			}
		}
		try {
			if(callback!=null)
			{
				callback.sendChat(text);
			}
			if(chatListner!=null)
			{
				chatListner.addChat("Me", text);						
			}
			chatPanel.removeAllViews();
			isChatPanelOn = false;
		}
		catch(Throwable e){
			ErrorHandler.handleException(e);
		}
	}

	/**
	 * The layout is inflated without attaching and then added, so each open adds one child, which
	 * the close paths remove again. The cancel button, text field and phrase list are then found
	 * through the activity, which works because they now belong to its view hierarchy. The phrases
	 * are rebuilt on every open.
	 */
	public void inflateChatPanel()
	{
		isChatPanelOn = true;
		chatPanel.setVisibility(View.VISIBLE);
		ViewGroup vg = (ViewGroup) getLayoutInflater().inflate(R.layout.playingscreenlandscape_chat, chatPanel,false);
		chatPanel.addView(vg);
		
		Button btnCancel = (Button) findViewById(R.id.chatCancelButton);
		btnCancel.setOnClickListener(this);

		EditText chatText = (EditText) findViewById(R.id.chatTextField);
		chatText.setOnEditorActionListener(this);
		try
		{
			LinearLayout dcmp = (LinearLayout) findViewById(R.id.defaultchatmsgsparent);
			fillDefaultChatTexts(dcmp);
		}catch(Throwable t)
		{
			ErrorHandler.handleException(t);
		}
	}

	/**
	 * These view ids are given to the phrase TextViews. onClick maps each one back to the phrase
	 * at the same index, so defaultChatIds must stay in the same order as defaultChats.
	 */
	public final static int DEFAULT_CHAT_ID_1 = 805240833;
	public final static int DEFAULT_CHAT_ID_2 = 805240834;
	public final static int DEFAULT_CHAT_ID_3 = 805240835;
	public final static int DEFAULT_CHAT_ID_4 = 805240836;
	public final static int DEFAULT_CHAT_ID_5 = 805240837;
	public final static int DEFAULT_CHAT_ID_6 = 805240838;
	public final static int DEFAULT_CHAT_ID_7 = 805240839;
	public final static int DEFAULT_CHAT_ID_8 = 805240840;
	public final static int DEFAULT_CHAT_ID_9 = 805240841;
	public String[] defaultChats={"Hello!","Please play fast!","I'm Bond! James Bond!","I will win all your money!","Lets see if you can win!","I am bluffing!","Are you Serious?","Awesome Cards!","Sad Cards!"};
	public final int[] defaultChatIds={DEFAULT_CHAT_ID_1,DEFAULT_CHAT_ID_2,DEFAULT_CHAT_ID_3,DEFAULT_CHAT_ID_4,DEFAULT_CHAT_ID_5,DEFAULT_CHAT_ID_6,DEFAULT_CHAT_ID_7,DEFAULT_CHAT_ID_8,DEFAULT_CHAT_ID_9};

	/**
	 * For each phrase, adds a bold white TextView of 16 dp (unit 1 is dip) on black at alpha 200
	 * of 255, with its fixed id and this activity as click listener, followed by a white divider 2
	 * px high.
	 */
	public void fillDefaultChatTexts(LinearLayout dcmp)
	{
		try 
		{
			for(int i = 0;i < defaultChats.length;i++)
			{
				TextView tv = new TextView(MainGameActivity.this);
				tv.setId(defaultChatIds[i]);
				tv.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
				tv.setText(defaultChats[i]);
				tv.setOnClickListener(this);
				tv.setTextSize(1,16);
				tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
				tv.setBackgroundColor(0xC8000000);
				tv.setTextColor(0xFFFFFFFF);
				dcmp.addView(tv);
				final View vl = new View(this);
				vl.setBackgroundColor(0xFFFFFFFF);
				vl.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, 2));
				dcmp.addView(vl);
			}
		} catch (Throwable t) 
		{
			ErrorHandler.handleException(t);
		}
	}

	/**
	 * Sends on the Done action or on an Enter key-down, taking the text from the chat field, then
	 * hides the keyboard, closes the panel and returns true so the editor does nothing further.
	 * Any other action on the field only hides the panel with GONE and leaves its views in place.
	 * On an exception the keyboard is still hidden and the panel still closed.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
	{
		try
		{
			if ((v instanceof EditText) && ((actionId == EditorInfo.IME_ACTION_DONE) || (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) 
			{
				InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				String text = ((EditText)findViewById(R.id.chatTextField)).getText().toString();
				if(callback!=null)
				{
					callback.sendChat(text);
				}
				if(chatListner!=null)
				{
					chatListner.addChat("Me", text);						
				}
				chatPanel.removeAllViews();
				isChatPanelOn = false;
				return true;
			} 
			else if(v instanceof EditText)
			{
				chatPanel.setVisibility(View.GONE);
			}
		}catch(Exception e)
		{
			try
			{
				InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}catch(Exception e2)
			{}
			try
			{
				chatPanel.removeAllViews();
			}catch(Exception e2)
			{}
			isChatPanelOn = false;
			return true;
		}
		return false;
	}

	/**
	 * The bubble follows the news container and is hidden only when the container was visible;
	 * hideBubbles additionally hides both alert views.
	 */
	public void removeNewsView(boolean hideBubbles)
	{
		try 
		{
			if (newsContainer != null && newsContainer.getVisibility() == View.VISIBLE) 
			{
				try
				{
					this.findViewById(R.id.btnNewsBubble).setVisibility(View.GONE);
				}catch(Exception e)
				{}
				newsContainer.setVisibility(View.GONE);
			} 
			if(hideBubbles){
				hideAlertButtons();
			}
		}catch(Throwable t){
			ErrorHandler.handleException(t);
		}
	}

	public void showAlertButton(){
		try 
		{
			if(GameApplication.getInstance().getSettingsData().isShowNewsOn()){
				return;
			}
			
		} 
		catch (Throwable t) 
		{
			ErrorHandler.handleException(t);
		}
	}

	public void vibrateDevice(){
		try
		{
			Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			// Vibrates for 500 ms.
			vibrator.vibrate(500);
		}catch(Throwable t){
			ErrorHandler.handleException(t);
		}
	}

	/**
	 * Back closes the top-most overlay, checked in order: the tournament dialog (which also ends
	 * the activity), then the chat panel, then the news list. If newsContainer was never set, that
	 * check throws and the exception is swallowed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			try 
			{
				if(tournamentDialogContainer != null && tournamentDialogContainer.getChildCount()>0  && tournamentDialog!=null){
					tournamentDialog.removeDialog(true);
					this.finish();
				}
				else if(isChatPanelOn)
				{
					if(chatPanel!=null)
					{
						chatPanel.removeAllViews();
					}
					isChatPanelOn = false;
				}
				else if(newsContainer.getVisibility() == View.VISIBLE){
					try
					{
						this.findViewById(R.id.btnNewsBubble).setVisibility(View.GONE);
					}catch(Exception e)
					{}
					newsContainer.setVisibility(View.GONE);
				}
			}
			catch (Exception e) 
			{
			}
		}
		try{
			// Focus returns to the game view after every key, so later key events go to libGDX.
			libgdxView.requestFocus();
		}catch(Throwable t){
			ErrorHandler.handleException(t);
		}
		// Volume keys are passed on so the system changes the volume. Every other key, Back
		// included, is consumed, so Back never runs the default finish.
		if(keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
			return false;
		}
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The tournament dialog is resized for the new screen configuration.
		if(tournamentDialog != null){
			tournamentDialog.resizeTournamentDialog();
		}
	}

	/**
	 * Can be called from any thread: the bytes are kept in a field and decoded on the UI thread.
	 * The decoded bitmap serves both as the preview background and as shareBitmap for the photo
	 * share, and the preview container is shown if it was hidden.
	 */
	public void screenshot(final byte[] pngBytes)
	{
		byteArray = pngBytes;
		this.runOnUiThread(new Runnable() {

			@Override
			public void run()
			{
				try 
				{
					bm = BitmapFactory.decodeByteArray(byteArray, 0,byteArray.length);
					shareBitmap = bm;
					BitmapDrawable d = new BitmapDrawable(bm);
					screenImage = (ImageView) findViewById(R.id.screenImage);
					screenImage.setBackgroundDrawable(d);
					if (screenshotContainer.getVisibility() == View.GONE) {
						screenshotContainer.setVisibility(View.VISIBLE);
					}
					// screenshotPng keeps the encoded bytes for saving. It is assigned last, so a failed
					// decode leaves the previous value.
					screenshotPng = pngBytes;
				}catch(Throwable t)
				{}
			}
		});
	}

	/**
	 * Measures and lays out the view using the width and height in its LayoutParams as exact pixel
	 * sizes, then draws it into an RGB_565 bitmap, which has no alpha channel.
	 */
	private Bitmap loadBitmapFromView(View view)
	{
		view.measure(MeasureSpec.makeMeasureSpec(view.getLayoutParams().width,MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(view.getLayoutParams().height,MeasureSpec.EXACTLY));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

		Bitmap b = Bitmap.createBitmap(view.getWidth(),view.getHeight(), Config.RGB_565);

		Canvas c = new Canvas(b);
		view.draw(c);

		return b;

	}

	/**
	 * Reads to the end of the stream in 4096-byte chunks and decodes each chunk separately with
	 * the platform's default charset. The stream is not closed here.
	 */
	public static String ReadInputStream(InputStream in) throws IOException
	{
		StringBuffer stream = new StringBuffer();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) != -1;)
		{
			stream.append(new String(b, 0, n));
		}
		return stream.toString();
	}

	/**
	 * The photo variant of shareOnFacebook. It marks the photo share as pending when a login is
	 * needed; handleSharingphoto then shares the shareBitmap field.
	 */
	private void shareOnFacebook(Bitmap screenLayout)
	{
		if(!NetworkUtils.isInternetWorking(this))
		{
			NetworkUtils.buildNetworkAlertDialogWithOKButton(this,getString(R.string.networkError),getString(R.string.checkInternetConnection)).show();
			return;
		}
		if(AccessToken.getCurrentAccessToken()==null){
			pendingSharingphoto = true;
			facebookNewLogin = 1;
			com.facebook.login.LoginManager.getInstance().logInWithReadPermissions(MainGameActivity.this, Arrays.asList("public_profile","email","user_friends"));
		}
		else{
			handleSharingphoto();
		}	
	}

	/**
	 * Encoded PNG of the current screenshot. screenshot() sets it and closeScreenshot clears it.
	 * The Save button and onRequestPermissionsResult both read it, so a save delayed by the
	 * permission prompt still finds the image.
	 */
	private byte[] screenshotPng;
	public void showToast(final String msg)
	{
		// new Handler() binds to the calling thread's looper, so callers must be on a thread that
		// has one, such as the UI thread.
		new Handler().post(new Runnable() {
			@Override
			public void run()
			{
				Toast.makeText(MainGameActivity.this, msg,Toast.LENGTH_LONG).show();
			}
		});

	}
	
	/**
	 * Runs on the UI thread. It recycles the shared bitmap and drops both the bitmap and the PNG,
	 * so the Share and Save buttons have nothing to act on until the next screenshot.
	 */
	public void closeScreenshot() {
		this.runOnUiThread(new Runnable() {

			@Override
			public void run()
			{
				try
				{
					if (screenshotContainer.getVisibility() == View.VISIBLE) {
						screenshotContainer.setVisibility(View.GONE);
					}
					PlayingScreen.screenshotVisible = false;
					shareBitmap.recycle();
					shareBitmap = null;
					screenshotPng = null;
					System.gc();
				}catch(Throwable t)
				{}
			}
		});
	}
    
	/**
	 * Called from onPause, onStop and onDestroy. It saves game data through AppInterface when the
	 * application implements it, then writes the whole config as a string to private preferences
	 * with commit, which writes synchronously.
	 */
	public void commitData()
	{
		try {
			if(getApplication() instanceof AppInterface) {
				((AppInterface)getApplication()).saveGameData();
			}
			SharedPreferences prefs = this.getSharedPreferences("_SurrogateActivityFile_",MODE_PRIVATE);
			SharedPreferences.Editor edit = prefs.edit();
			edit.putString("_SurrogateActivityFile_",MWDeviceGlobals.config.toString());
			edit.commit();
		} 
		catch (Exception e) 
		{
			ErrorHandler.handleException(e);
		}
	}

	@Override
	public boolean errorOccured(Exception e)
	{
		return true;
	}

	@Override
	public boolean errorOccured(String error)
	{
		return true;
	}

	@Override
	public boolean gameCompleted(JSONObject gameCompletedJSON)
	{
		return true;
	}

	@Override
	public boolean gameCreated(JSONObject gameCreatedJSON)
	{
		return true;
	}

	@Override
	public boolean gameRequestSent(JSONObject gameReqSentJSON)
	{
		return true;
	}

	@Override
	public boolean gameResigned(JSONObject gameResignedJSON)
	{
		return true;
	}

	@Override
	public void timedOut(String command)
	{
	}

	@Override
	public boolean sessionSynced(JSONObject jsonObject)
	{
		return true;
	}

	@Override
	public boolean playerFound(JSONObject jsonObject)
	{
		return true;
	}

	@Override
	public boolean seatBlocked(JSONObject jsonObject)
	{
		return true;
	}

	/**
	 * Handles an incoming play request: takes a free seat directly when possible,
	 * otherwise shows the request to the player.
	 */
	@Override
	public boolean gameStateSynched(final JSONObject jobj, ServerMessage serverMsg)
	{
		JSONObject payload;
		int playreq = 0;
		try 
		{
			payload = jobj.getJSONObject("payload");
		}
		catch(Throwable t)
		{
			ErrorHandler.handleException(t);
			return false;
		}
		try
		{
			// A missing playreq leaves 0, so the message gets false like any other message that is
			// not a play request.
			playreq = payload.getInt("playreq");
		}
		catch(Throwable t)
		{}
		if(playreq != 1) {
			return false;
		}
		String rdsid = "";
		String dpname = "";
		String imgurl = "";
		double reqscore = 0;
		try
		{
			String p1rdsid = payload.getString("p1");
			String p2rdsid = payload.getString("p2");
			// The opponent is whichever side is not this user: if p1 is this account's id, the p2
			// fields are read, and otherwise the p1 fields are. Name and image are optional and
			// stay "" when missing.
			if (p1rdsid.equals(gameData.getUser().getRdsId())) {
				reqscore = payload.getDouble("p2score");
				try
				{
					dpname = payload.getString("p2dpname");
				}
				catch(Throwable t)
				{
					ErrorHandler.handleException(t);
				}
				try
				{
					imgurl = payload.getString("p2imgurl");
				}
				catch(Throwable t)
				{
					ErrorHandler.handleException(t);
				}
				rdsid = p2rdsid;
			} else {
				reqscore = payload.getDouble("p1score");
				try
				{
					dpname = payload.getString("p1dpname");
				}
				catch(Throwable t)
				{
					ErrorHandler.handleException(t);
				}
				try
				{
					imgurl = payload.getString("p1imgurl");
				}
				catch(Throwable t)
				{
					ErrorHandler.handleException(t);
				}
				rdsid = p1rdsid;
			}
		}
		catch(Throwable t)
		{
			// Missing ids or a missing score end handling here with true and no further action.
			return true;
		}
		String gid = "";
		try
		{
			try {
				gid = payload.getString("game_req_id");
			}
			catch(Throwable t)
			{
			}
			// A seat is taken directly only outside tournaments, when the opponent's score is
			// above the table's minimum buy-in and a chair is free. With a minBuyIn of 200, a
			// score of exactly 200 still goes to the dialog.
			if(gameType == GameType.TOURNAMENT || reqscore <= params.pinfo.tableInfo.minBuyIn || !pokerGame.isEmptyChairAvailable()){
				handleGameRequestDialog(rdsid,dpname,imgurl,gid,reqscore,serverMsg.timestamp, serverMsg);
			}
			else {
				// params is updated before the seat is blocked; opponentName holds the opponent's
				// id, not a display name.
				params.opponentName = rdsid;
				params.invited = true;
				params.reqid = gid;
				pokerGame.blockASeat(serverMsg.timestamp, reqscore, serverMsg);
			}
		}
		catch(Throwable t)
		{
		}
		return true;
	}

	/**
	 * Once the game server is connected, the game is reinitialised on the new connection.
	 */
	@Override
	public boolean connected(RemoteGameServer gameServer, RemoteGameServer.SimpleCallbacks callback)
	{
		// Only the game server triggers this. The work is posted to gameServerHandler, which was
		// created on the main thread in onCreate, so the views and the game are touched there.
		if(gameServer.serverType == GameServer.GAME_SERVER){
			gameServerHandler.post(new Runnable() {
				@Override
				public void run()
				{
					hideGameReqPD();
					reInitGame();
					pokerGame.reInitScreen();
				}
			});
		}
		return true;
	}
	
	public void startNewConnectionForNewGame()
	{
		// Returns at once when the game server is already connected, since the message is null and
		// no cycle starts.
		tryGameServerConnection(null);
	}

	/**
	 * Skipped when the user is not logged in. The server is fetched again only when the account
	 * has a non-empty RDS id; otherwise the existing remoteServer is used. Connecting runs on a
	 * new thread, the progress dialog is posted to the handler, and an exception leads to the
	 * retry dialog.
	 */
	protected void connectToGameServer(final String failmessage)
	{
		if(!GameApplication.getInstance().isLoggedIn()) {
			return;
		}
		String rdsId = gameData.getUser().getRdsId();
		if(rdsId!=null && !"".equals(rdsId)){
			accquireRemoteServer();
		}
		MWActivity.disconnectPending = false;
		new Thread(new Runnable() {
			@Override
			public void run()
			{
				try 
				{
					if(!remoteServer.isConnected()){
						gameServerHandler.post(new Runnable() {
							@Override
							public void run()
							{
								showGameReqPD();
							}
						});
						remoteServer.connect(failmessage);
					}
				} 
				catch (Exception e) 
				{
					errorOccured(e);
					showRetryExit(failmessage);
					hideGameReqPD();
				}
			}
		}).start();
	}

	/**
	 * Each call makes one attempt while fewer than three were made: the count goes from 0 to 1, 2
	 * and 3 across three failures. The fourth call resets the count to 0 and shows the retry
	 * dialog. The progress dialog is shown only on the first attempt of a cycle.
	 */
	synchronized protected void tryGameServerConnection(final String message)
	{
		if(remoteServer == null ) {
			return;
		}
		if(remoteServer.isConnected()) {
			return;
		}
		if (loginRetryCount < 3 && !remoteServer.isConnected()) {
			if(loginRetryCount == 0) {
				showGameReqPD();
			}
			connectToGameServer(message);
			loginRetryCount++;
		} else {
			loginRetryCount = 0;
			showRetryExit(message);
			hideGameReqPD();
		}
	}

	/**
	 * Posted to the handler so that it can be called from the connect thread. An old dialog is
	 * closed first, falling back to cancel and then hide if dismiss throws; a new one is then
	 * built, and failures to build or show it are swallowed.
	 */
	protected void showRetryExit(final String message)
	{
		gameServerHandler.post(new Runnable() {

			@Override
			public void run() {
				try
				{
					if (retryDialog != null && retryDialog.isShowing()) {
						retryDialog.dismiss();
					}
				}catch(Throwable t)
				{
					try
					{
						retryDialog.cancel();
					}catch(Throwable t2)
					{
						try
						{
							retryDialog.hide();
						}catch(Throwable t3)
						{
						}
					}
				}
				retryDialog = null;
				try
				{
					retryDialog = buildRetryDialog(message);
					retryDialog.show();
				}catch(Throwable t)
				{

				}

			}
		});

	}

	/**
	 * Builds a full-width translucent dialog with the network error texts. Retry starts a new
	 * cycle of up to three attempts, because the counter was reset before the dialog was shown.
	 * Cancel only closes the dialog and leaves the game disconnected.
	 */
	private Dialog buildRetryDialog(final String message)
	{
		final Dialog dialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
		dialog.setContentView(R.layout.retrydialoglayout);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(lp);

		TextView titleView = (TextView) dialog.findViewById(R.id.title);
		titleView.setText("" + getString(R.string.networkError));
		TextView messageView = (TextView) dialog.findViewById(R.id.message);
		messageView.setText("" + getString(R.string.checkInternetConnection));

		Button retry = (Button) dialog.findViewById(R.id.btn_retry);
		Button cancel = (Button) dialog.findViewById(R.id.btn_cancel);
		retry.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				try
				{
					retryDialog.dismiss();
				}catch(Throwable t)
				{
					try
					{
						retryDialog.cancel();
					}catch(Throwable t2)
					{
						try
						{
							retryDialog.hide();
						}catch(Throwable t3)
						{
						}
					}
				}
				retryDialog = null;
				tryGameServerConnection(message);
			}
		});
		cancel.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				try
				{
					retryDialog.dismiss();
				}catch(Throwable t)
				{
					try
					{
						retryDialog.cancel();
					}catch(Throwable t2)
					{
						try
						{
							retryDialog.hide();
						}catch(Throwable t3)
						{
						}
					}
				}
				retryDialog = null;
			}
		});

		TextUtils.applyGameScreenFont(this, (ViewGroup) dialog.findViewById(R.id.retrydialogParent));
		return dialog;
	}

	@Override
	public boolean connectionFailed(RemoteGameServer gameServer, String reason, final String message)
	{

		// Game server failures go back into the retry cycle on the handler; communicating server
		// failures are not acted on.
		if(gameServer.serverType == GameServer.GAME_SERVER){
			gameServerHandler.post(new Runnable() {
				@Override
				public void run()
				{
					tryGameServerConnection(message);
				}
			});
		}
		int serverType = gameServer.serverType;
		if(serverType == GameServer.COMMUNICATING_SERVER)
		{}	
		return true;
	}

	@Override
	public boolean disconnected(RemoteGameServer gameServer, String reason, final String message)
	{
		// A disconnect is handled like a failed connect: game server disconnects retry, and
		// communicating server disconnects are ignored.
		if(gameServer.serverType == GameServer.GAME_SERVER){
			gameServerHandler.post(new Runnable() {
				@Override
				public void run()
				{
					tryGameServerConnection(message);
				}
			});
		}
		int serverType = gameServer.serverType;
		if(serverType == GameServer.COMMUNICATING_SERVER)
		{}
		return true;
	}

	@Override
	public boolean chatSessionReceived(JSONObject jsonObject)
	{
		return true;
	}

	@Override
	public boolean rawRequest(String request)
	{
		return true;
	}

	@Override
	public boolean rawResponse(String response)
	{
		return true;
	}

	@Override
	public void messageSendingFailed(String message)
	{
	}

	public void handleGameRequestDialog(String rdsId,String dpname,String imgurl,String reqid,final double reqscore,final long timestamp,final ServerMessage serverMsg)
	{
		try
		{
			// A request is answerable for 13000 ms after its server timestamp. For a message 4000
			// ms old, timem is 9000, so the dialog is shown and removed after 9000 ms. Once 12000
			// ms or more have passed, timem is at most 1000 and the request counts as expired.
			final long timem = (13000 - (System.currentTimeMillis()-serverMsg.timestamp));
			final PlayerDetails pd = new PlayerDetails(gameData.getUser().getRdsId(),gameData.getUser().getDisplayName(),gameData.getUser().getImageUrl(),rdsId,dpname,imgurl);
			if(timem > 1000)
			{
				// The dialog is used only when none is showing and pop-ups are switched on.
				// Otherwise the request becomes a news message tied to the server message, so it
				// can still be tapped from the list.
				if(gameRequestDialog==null &&  GameApplication.getInstance().getSettingsData().isShowPopUpsOn()){
					// Marked unprocessed while the dialog is open; both dialog buttons set it back
					// to true.
					serverMsg.processed = false;
					gameRequestDialog = showGameRequestDialog(rdsId,dpname,imgurl,reqid,reqscore,pd, serverMsg);
					gameRequestDialog.show();
					Message msg = new Message();
					msg.what = GameRequestsHandler.REMOVE_DIALOG;
					msg.arg1 = 13000;
					msg.obj = new DialogStructure(serverMsg.timestamp, gameRequestDialog, pd,reqid, this, serverMsg, null);
					// The delayed REMOVE_DIALOG carries everything needed to close this dialog on
					// its own when the time runs out; both buttons remove it first.
					gameRequestsHandler.sendMessageDelayed(msg,timem);
				}else{
					GameMessage newMsg = new GameMessage();
					newMsg.setTitle("GAME REQUEST");
					newMsg.setMessage("invited you to play. Tap to join.");
					newMsg.setName(dpname);
					newMsg.setTimestamp(serverMsg.timestamp);
					newMsg.setMsgId("GAME_REQUEST_" + serverMsg.timestamp);
					newMsg.serverMsg = serverMsg;
					gameBank.addMessage(newMsg);
				}
			}
			else
			{
				Toast.makeText(this,"Request expired!", Toast.LENGTH_SHORT).show();
			}
		}catch(Throwable t)
		{
			ErrorHandler.handleException(t);
		}
	}
	
	public void sendGameRoomDetails(String rdsId, String dpname, String imgurl,String reqid)
	{
		try
		{
			// The message id is the current time followed by a random fraction, which makes ids
			// unique per call.
			String msgId = String.valueOf(System.currentTimeMillis())+String.valueOf(Math.random());
			int bigBlind = params.pinfo.tableInfo.bigBlind;
			int minBuyIn = params.pinfo.tableInfo.minBuyIn;
	    	// Tournaments send nothing. Other games send this table's big blind and minimum
	    	// buy-in, the channel, and the game server as host:port.
	    	if(gameType.equals(GameType.TOURNAMENT))
			{}
			else
			{
				PlayerDetails pd = new PlayerDetails(gameData.getUser().getRdsId(),gameData.getUser().getDisplayName(),gameData.getUser().getImageUrl(),rdsId,dpname,imgurl);
				communicatingServer.sendGameRoomDetails(pd, msgId, reqid, true, bigBlind, minBuyIn, params.channelName, params.gameServer.connectedToHost+":"+params.gameServer.connectedToPort);
			}
		}catch(Throwable t)
		{
			ErrorHandler.handleException(t);
		}
	}
	
	public void sendGameAcceptRequest(String rdsId, String dpname, String imgurl,String reqid, boolean showLogin)
	{
		try
		{
			String msgId = String.valueOf(System.currentTimeMillis())+String.valueOf(Math.random());
			// An accept (showLogin true) carries the table details, except in tournaments where
			// nothing is sent. A decline sends zeros and empty strings.
			if(showLogin)
			{
				int bigBlind = params.pinfo.tableInfo.bigBlind;
				int minBuyIn = params.pinfo.tableInfo.minBuyIn;
		    	if(gameType.equals(GameType.TOURNAMENT))
				{}
				else
				{
					PlayerDetails pd = new PlayerDetails(gameData.getUser().getRdsId(),gameData.getUser().getDisplayName(),gameData.getUser().getImageUrl(),rdsId,dpname,imgurl);
					communicatingServer.sendGameAcceptRequest(pd, msgId, reqid, showLogin, bigBlind, minBuyIn, params.channelName, params.gameServer.connectedToHost+":"+params.gameServer.connectedToPort);
				}
			}
			else
			{
				PlayerDetails pd = new PlayerDetails(gameData.getUser().getRdsId(),gameData.getUser().getDisplayName(),gameData.getUser().getImageUrl(),rdsId,dpname,imgurl);
				communicatingServer.sendGameAcceptRequest(pd, msgId, reqid, showLogin, 0, 0, "", "");
			}
		}catch(Throwable t)
		{
			ErrorHandler.handleException(t);
		}
	}

	/**
	 * Both buttons close the dialog with the same dismiss, cancel and hide fallbacks, cancel the
	 * pending auto-removal and mark the server message as processed.
	 */
	public Dialog showGameRequestDialog(final String rdsid,final String dpname,String imgurl,final String reqid,final double reqscore,final PlayerDetails pd,final ServerMessage serverMsg)
	{
		final Dialog dialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
	    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.game_request_dialog_layout);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(lp);
		
		TextView titleView = (TextView)dialog.findViewById(R.id.title);
		titleView.setText(""+getString(R.string.gameRequest));
		TextView messageView = (TextView)dialog.findViewById(R.id.message);
		messageView.setText(dpname+" has sent a request to play with you. Would you like to join?");
		
		Button retry = (Button) dialog.findViewById(R.id.btn_retry);
		retry.setText("YES");
		Button cancel = (Button)dialog.findViewById(R.id.btn_cancel);
		cancel.setText("NO");

		CheckBox checkBox = (CheckBox)dialog.findViewById(R.id.dontshow_checkbox);
		checkBox.setOnClickListener(new DontshowClicklsnr(checkBox));

		retry.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try
				{
					gameRequestDialog.dismiss();
				}catch(Throwable t)
				{
					try
					{
						gameRequestDialog.cancel();
					}catch(Throwable t2)
					{
						try
						{
							gameRequestDialog.hide();
						}catch(Throwable t3)
						{
						}
					}
				}
				try {
					gameRequestsHandler.removeMessages(GameRequestsHandler.REMOVE_DIALOG);
					serverMsg.processed=true;
					gameRequestDialog = null;
					String msgId = String.valueOf(System.currentTimeMillis())+String.valueOf(Math.random());
					
					int valBigBlind = 0,valMinBuyIn = 0;
					// The room is chosen from the opponent's score. Its big blind goes into the
					// bigBlind field, which reInitGame reads after the game server connects again.
					int[] valVals = findASuitableRoom(reqscore);
					valBigBlind = valVals[0];
					valMinBuyIn = valVals[1];
					
					bigBlind = valBigBlind;
					params.opponentName = rdsid;
					params.reqid = reqid;
					params.invited = true;
					// The chat callback is released and the current game is disconnected and
					// cleaned up, which leaves the invited settings in params for the next game.
					gameRunning = false;
					releaseCommunicatingServer();
					pokerGame.disconnectCurrentGameAndCleanup();
				}catch(Throwable t)
				{
					ErrorHandler.handleException(t);
				}
			}
		});
		
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try
				{
					gameRequestDialog.dismiss();
				}catch(Throwable t)
				{
					try
					{
						gameRequestDialog.cancel();
					}catch(Throwable t2)
					{
						try
						{
							gameRequestDialog.hide();
						}catch(Throwable t3)
						{
						}
					}
				}
				try {
					gameRequestsHandler.removeMessages(GameRequestsHandler.REMOVE_DIALOG);
					serverMsg.processed=true;
					gameRequestDialog = null;
					String msgId = String.valueOf(System.currentTimeMillis())+String.valueOf(Math.random());
					// A decline is sent as an accept request with showLogin false and empty table
					// details.
					communicatingServer.sendGameAcceptRequest(pd, msgId, reqid, false, 0, 0, "", "");
				}catch(Throwable t)
				{
					ErrorHandler.handleException(t);
				}
			}
		});

		TextUtils.applyGameScreenFont(this, (ViewGroup) dialog.findViewById(R.id.gameRequestDialogParent));
		return dialog;
	}


	/**
	 * Takes a tenth of the smaller of the opponent's score and the player's coins plus chips. A
	 * score of 8000 against 20000 gives 800, and a score of 30000 against 20000 gives 2000.
	 * Scanning from the last room, the first room whose min_buyin is at most that value is used;
	 * otherwise big blind 2 and minimum 1000. It returns {big blind, minimum buy-in}.
	 */
	public int[] findASuitableRoom(final double reqscore)
	{
		int valBigBlind = 2,valMinBuyIn = 1000;
		double totalCash = gameBank.getAvailableCoins() + gameBank.getAvailableChips();
		// The top-up changes the bank, while totalCash keeps the value read above for the choice
		// below.
		if(totalCash < 1000)
			gameBank.setAvailableCoins(1000);
		int chips_percent = 0;
		if(reqscore > totalCash)
			chips_percent = ((int) totalCash) / 10;
		else
			chips_percent = ((int) reqscore) / 10;
		try
		{
			JSONObject jobj = getRoomsFromFile();
			JSONArray jArray = jobj.getJSONArray(ServerUtils.TOURNAMENTS);
			for(int i = jArray.length()-1;i>=0;i--)
			{
				int roomMinBuyIn = jArray.getJSONObject(i).getInt("min_buyin");
				if(chips_percent >= roomMinBuyIn)
				{
					valBigBlind = jArray.getJSONObject(i).getInt("big_blind");
					valMinBuyIn = roomMinBuyIn;
					break;
				}
			}
		}
		catch(Exception e)
		{
			ErrorHandler.handleException(e);
		}
		int[] ret = {valBigBlind,valMinBuyIn};
		return ret;
	}

	@Override
	public boolean gameRoomDetailsSent(JSONObject jsonObject)
	{
		// A sent room detail, like a started game, ends the invited state in params.
		params.invited = false;
		return true;
	}

	@Override
	public boolean startGame(JSONObject jsonObject)
	{
		params.invited = false;
		return true;
	}

	@Override
	public boolean joinedChannel(ClientChannel channel, RemoteChannelListener channelListener)
	{
		return true;
	}

	@Override
	public boolean chatMessageReceived(JSONObject jsonObject)
	{
		return true;
	}

	@Override
	public boolean chatMessageSent(JSONObject jsonObject)
	{
		return true;
	}

	@Override
	public boolean responseJSON(JSONObject jsonObject)
	{
		return false;
	}

	@Override
	public GameBank getGameBank()
	{
		// Read from the application each time rather than from the gameBank field.
		return GameApplication.getInstance().getGameData().getGameBank();
	}
	
	public void uploadScore()
	{
		try
		{
			// No upload happens while the synced timestamp is 0. The score sent is chips plus
			// coins cut down to a whole number, and a successful reply stores the server's
			// timestamp.
			if(gameData.getScoreSynchedTimeStamp() == 0){
				return;
			}
	        double totalCash = gameBank.getAvailableChips() + gameBank.getAvailableCoins();
			String query = AccountManager.getInstance().buildSaveScoreQuery(gameData.getUser(), (long) totalCash);
			new MWHttpConnection(query,new MWHttpCallback() {
				
				@Override
				public void connectionSuccessful(MWHttpConnection connection, String response) {
					try
					{
						JSONObject jobj = new JSONObject(response);
						if(jobj.has("timestamp"))
						{
							gameData.setScoreSynchedTimeStamp(jobj.getLong("timestamp"));
						}
					}catch(Throwable t)
					{
						ErrorHandler.handleException(t);
					}
				}
				
				@Override
				public void connectionSuccessful(MWHttpConnection connection, byte[] data, int length) {}
				
				@Override
				public void connectionFailed(MWHttpConnection connection, int code, String message) {}
			}).fetch();
		}catch(Throwable t)
		{
			ErrorHandler.handleException(t);
		}
	}
	
	/**
	 * Restarts the friend id sender from 0 for the logged-in account. onStop removes this runnable
	 * from the handler.
	 */
	Runnable sendFriendsRDSIdsRunnable = new Runnable() {
		
		@Override
		public void run() {
			try
			{
				if(GameApplication.getInstance().isLoggedIn()) {
					FriendsRdsIdSender idSender = FriendsRdsIdSender.getInstance(GameApplication.getInstance().getGameData().getGameBank(), GameApplication.getInstance().getGameData().getUser().getRdsId());
					idSender.start(0);
				}
			}catch(Throwable t)
			{
				ErrorHandler.handleException(t);
			}
		}
	};

	/**
	 * Starts resending failed messages through the communicating server. onStop removes this
	 * runnable from the handler.
	 */
	Runnable sendFailedMessagesRunnable = new Runnable() {
		
		@Override
		public void run() {
			try
			{
				failedMessageSender.start(communicatingServer);
			}catch(Throwable t)
			{
				ErrorHandler.handleException(t);
			}
		}
	};

	/**
	 * The bubble toggles the news list and clears the new-news marker, then queues
	 * REMOVE_GAME_MESSAGE for this activity after 500 ms. "Don't show" hides the list and bubble
	 * and turns news off in the settings. "Clear" empties the messages.
	 */
	private class NewsClickListener implements OnClickListener{
		public void onClick(View v){
			try{
				switch(v.getId()){
					case R.id.btnNewsBubble:
						newsContainerShowController();
						newNews.setVisibility(View.GONE);
						gameBank.setNewNews(false);
						Message msg = new Message();
						msg.what = GameRequestsHandler.REMOVE_GAME_MESSAGE;
						msg.obj = MainGameActivity.this;
						gameRequestsHandler.sendMessageDelayed(msg, 500);
						break;
					case R.id.newsDontShow:
						try{
							playButtonClickSound();
							newsContainer.setVisibility(View.GONE);
							btnNewsBubble.setVisibility(View.GONE);
							GameApplication.getInstance().getSettingsData().setShowNews(false);
						}catch(Exception e){}
						break;
					case R.id.newsClear:
						try{
							playButtonClickSound();
							clearMessages();
						}catch(Exception e){}
						break;
				}
			}
			catch(Throwable t){
				ErrorHandler.handleException(t);
			}
		}
	}

	/**
	 * Plays the click sound, then toggles the news list. The bubble's visibility follows the
	 * list's.
	 */
	private void newsContainerShowController(){
		try
		{
			playButtonClickSound();
		}catch(Throwable t)
		{}
		try{
			if (newsContainer.getVisibility() == View.VISIBLE) {
				try
				{
					this.findViewById(R.id.btnNewsBubble).setVisibility(View.GONE);
				}catch(Exception e)
				{}
				newsContainer.setVisibility(View.GONE);
			}else
			{
				try
				{
					this.findViewById(R.id.btnNewsBubble).setVisibility(View.VISIBLE);
				}catch(Exception e)
				{}
				newsContainer.setVisibility(View.VISIBLE);
			}
		}catch(Throwable e)
		{}
	}

	/**
	 * Ring of the six most recent players: playSound writes slot lastinsert mod 6, so the seventh
	 * sound goes into slot 0. The listeners below clear a player's slot when it ends.
	 */
	MediaPlayer[] activePlayers=new MediaPlayer[6];
	int lastinsert = 0;
	/**
	 * A new player is made for each sound; it prepares asynchronously and starts once ready. The
	 * method returns 0 only when the resource cannot be opened, and 1000 otherwise, even when
	 * setup fails.
	 */
	public int playSound(int resid)
	{
		try
		{
			MediaPlayer player = new MediaPlayer();
			AssetFileDescriptor afd = getResources().openRawResourceFd(resid);
			if(afd == null){
				return 0;
			}
			player.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(), afd.getLength());
			afd.close();
			player.setOnPreparedListener(preparedListener_n);
			player.setOnCompletionListener(completeListener_n);
			player.setOnErrorListener(errorListener_n);
			player.prepareAsync();
			activePlayers[lastinsert%(activePlayers.length)] = player;
			lastinsert++;
		}catch(Throwable t)
		{}
		return 1000;
	}

	public MediaPlayer.OnPreparedListener preparedListener_n = new MediaPlayer.OnPreparedListener() {
		public void onPrepared(MediaPlayer player) {
			try
			{
				player.start();
			}
			catch(Throwable t)
			{}
		}
	};

	/**
	 * Clears the finished player from every slot that holds it and releases it, so slots only
	 * point at live players.
	 */
	public MediaPlayer.OnCompletionListener completeListener_n = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp)
		{
			try
			{
				for(int i = 0;i < activePlayers.length;i++)
				{
					if(activePlayers[i] == mp)
					{
						activePlayers[i] = null;
					}
				}
				mp.release();
			}
			catch(Throwable t)
			{}
		}
	};

	/**
	 * Does the same cleanup as completion on error; returning true tells MediaPlayer that the
	 * error was handled.
	 */
	public MediaPlayer.OnErrorListener errorListener_n = new MediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp,int what, int extra)
		{
			try
			{
				for(int i = 0;i < activePlayers.length;i++)
				{
					if(activePlayers[i] == mp)
					{
						activePlayers[i] = null;
					}
				}
				mp.release();
			}catch(Throwable t)
			{}
			return true;
		}
	};

	/**
	 * Plays the click only when sound effects are on in the settings.
	 */
	public void playButtonClickSound(){
		try{
			if(GameApplication.getInstance().getSettingsData().isSoundEffectsOn()) {
				try 
				{
					playSound(R.raw.button_pressed);
				} 
				catch (IllegalStateException e) 
				{
					ErrorHandler.handleException(e);
				}
				catch(Exception e){
				}
			}
		}catch(Throwable e){

		}
	}

	/**
	 * Only releases the player; it does not touch the activePlayers ring.
	 */
	public MediaPlayer.OnCompletionListener completeListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			try
			{
				mp.release();
			} 
			catch (Exception e) 
			{
				ErrorHandler.handleException(e);
			}
		}
	};

	public MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
		public boolean onError(MediaPlayer mp, int what, int extra) {
			try
			{
				mp.release();
			}catch(Exception e)
			{}
			return true;
		}
	};

	/**
	 * After the messages are cleared, the list toggle is posted to the handler.
	 */
	public void clearMessages(){
		try{
			gameBank.clearMessages();
			gameServerHandler.post(new Runnable() {
				public void run(){
					newsContainerShowController();
				}
			});
		}catch(Throwable t){
			ErrorHandler.handleException(t);
		}
	}

	/**
	 * May be called off the UI thread, so the work is posted to the handler. The list is rebuilt,
	 * and when it is hidden the bubble and the new marker are shown and the bank is told there is
	 * new news.
	 */
	@Override
	public void notifyMessage(){
		try{
			gameServerHandler.post(new Runnable() {
				public void run(){
					try{
						newsContainer.removeAllViews();
						newsContainer.addView(newsView.getView(gameBank.getMessages()));
						if(newsContainer.getVisibility() != View.VISIBLE){
							try
							{
								MainGameActivity.this.findViewById(R.id.btnNewsBubble).setVisibility(View.VISIBLE);
							}catch(Exception e)
							{}
							newNews.setVisibility(View.VISIBLE);
							gameBank.setNewNews(true);
						}
					}catch(Throwable t){
						ErrorHandler.handleException(t);
					}
				}
			});
		}catch(Throwable t){
			ErrorHandler.handleException(t);
		}
	}

	/**
	 * Rebuilds the list directly without posting, so it must be called on the UI thread.
	 */
	public void updateNewsList(){
		try{
			newsContainer.removeAllViews();
			newsContainer.addView(newsView.getView(gameBank.getMessages()));
		}catch(Throwable t){
			ErrorHandler.handleException(t);
		}
	}
	
	/**
	 * Each gift action closes the gifts panel first and then passes the action to the game.
	 */
	public void tipDealer(double dealerTip) {
		try {
			androidSpecific.removeGiftsPanel();
			pokerGame.tipDealer(dealerTip);
		}catch(Throwable t) {
			ErrorHandler.handleException(t);
		}
	}

	public void sendGift(Chair chair,int index) {
		try {
			androidSpecific.removeGiftsPanel();
			pokerGame.sendGift(chair,index);
		}catch(Throwable t) {
			ErrorHandler.handleException(t);
		}
	}
	
	public void sendGiftToAll(int index) {
		try {
			androidSpecific.removeGiftsPanel();
			pokerGame.sendGiftToAll(index);
		}catch(Throwable t) {
			ErrorHandler.handleException(t);
		}
	}
	
	/**
	 * Returns true only when write access is already granted (0 is
	 * PackageManager.PERMISSION_GRANTED). Otherwise it starts the request and returns false, and
	 * the caller's work resumes in onRequestPermissionsResult.
	 */
	public boolean handleStoragePermission() 
	{
		try
		{
			int permissionWriteStorage = android.support.v4.content.ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
			if(permissionWriteStorage == 0) {
				return true;
			}
			this.requestPermissions();
			
		}catch(Throwable t)
		{
			
		}
		return false;
	}

	/**
	 * When Android says a rationale should be shown, a dialog explains why before asking;
	 * otherwise it asks directly. Nothing happens when access is already granted.
	 */
	public void requestPermissions() 
	{
        int permissionWriteStorage = android.support.v4.content.ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
        if(permissionWriteStorage != 0) {
	        if(android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this,"android.permission.WRITE_EXTERNAL_STORAGE")) 
	        {
	            this.showMessageOKCancel("Saving Picture requires access to External Storage!",new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                	MainGameActivity.this.askStoragePermission();
		            }
		    	});
            }else
            {
            	MainGameActivity.this.askStoragePermission();
            }           
        }
    }
    
    private void askStoragePermission() 
    {
    	try
		{
	        android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, REQUEST_CODE_ASK_PERMISSIONS);
		}
		catch(Throwable e)
		{}
    }

    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) 
    {
    	try
		{
	        (new AlertDialog.Builder(this)).setTitle("Save Picture on Memory Card").setMessage(message).setPositiveButton("Ok", okListener).create().show();
		}
		catch(Throwable e)
		{}
    }
    
    /**
     * The request code passed to requestPermissions; onRequestPermissionsResult handles only this
     * code itself.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 121;

    /**
     * True only when a denial was recorded earlier and Android no longer offers a rationale, which
     * is the state after "don't ask again". It returns false when the check throws.
     */
    public boolean isPermanentPermDenial()
	{
    	boolean isPermanent = false;
    	try
		{
    		isPermanent = MWDeviceGlobals.config.getBoolean("#str_PERMISSION_DENIED_ALREADY_READ_EXTERNAL##");
		}
		catch(Throwable e)
		{}
    	if(isPermanent)
    	{
    		boolean isNeverAsk=false;
    		if(isPermanent)
    		{
    			try
    			{
    				isNeverAsk = !android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this,"android.permission.WRITE_EXTERNAL_STORAGE");
    			}
    			catch(Throwable t)
    			{
    				return false;
    			}
    			if(!isNeverAsk)
    				return false;
    		}
    		return true;
    	}
    	return false;
    }
    
    @Override
    public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults) 
    {  
		
		try
		{
        switch (permsRequestCode) { 
            case REQUEST_CODE_ASK_PERMISSIONS: 
                // On grant, the pending screenshot is saved to the gallery, just as the Save
                // button does when access already exists.
                if(grantResults[0] == PackageManager.PERMISSION_GRANTED){ 
                    if(screenshotPng!=null)
        			{
            			Bitmap inImage = BitmapFactory.decodeByteArray(screenshotPng, 0,screenshotPng.length);
            			MediaStore.Images.Media.insertImage(getContentResolver(),inImage, "snapshot1","I Won");
            			inImage.recycle();
        				Toast.makeText(this, "Screenshot is being saved to your phone Gallery",Toast.LENGTH_SHORT).show();
        			}
        			else
        				Toast.makeText(this, "Error occured while saving.",Toast.LENGTH_SHORT).show();
                }else{
                	String msg = "";
                	// The message is chosen before the denial flag is set below, so the first
                	// denial always gets the plain request text.
                	if(!isPermanentPermDenial())
                    	msg = "Saving Picture requires access to External Storage!";
                    else
                    	msg = "Access to External Storage required and You denied it permanently!";
                	Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                	MWDeviceGlobals.config.put("#str_PERMISSION_DENIED_ALREADY_READ_EXTERNAL##", true);
                }
                break;
            default:
                super.onRequestPermissionsResult(permsRequestCode, permissions, grantResults);
            	break;
            }
		}
		catch(Throwable e)
		{}
    }
	
	public void removeSpinningDialogs() {
		
	}
}
