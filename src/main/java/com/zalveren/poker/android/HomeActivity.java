/*
 * Runs the poker home screen and decides what the player sees on arrival. onCreate starts a remote
 * config fetch whose JSON is stored under cfg_net in MWDeviceGlobals.config. Later code reads that
 * config to hide the friends button, override cash, set ad timings and decide on the best-deal
 * popup. onResume reconnects the game and chat servers, moves table chips back into coins,
 * enforces a minimum balance, shows the daily bonus, download or best-deal popup, and draws the
 * avatar. Multiplayer buttons need an rds id and a connected server. When one is missing, the
 * chosen gameType is parked and connected() launches the game once the matching connection
 * arrives.
 */
package com.zalveren.poker.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.google.firebase.iid.FirebaseInstanceId;
import com.mw.activity.MWBitmap;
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
import com.zalveren.poker.android.common.MoreConstants;
import com.zalveren.poker.android.trace.ExceptionHandler;
import com.zalveren.poker.android.user.AccountManager;
import com.zalveren.poker.android.user.AccountUser;
import com.zalveren.poker.android.user.FacebookManager;
import com.zalveren.poker.android.user.FacebookUser;
import com.zalveren.poker.android.utils.BaseConnectionCallback;
import com.zalveren.poker.android.utils.MyHorizontalScrollView;
import com.zalveren.poker.android.utils.RollingDigitsTextHandler;
import com.zalveren.poker.android.utils.TextUtils;
import com.zalveren.poker.server.GameServer;
import com.zalveren.poker.server.RemoteGameServer;
import com.zalveren.poker.utils.ErrorHandler;
import com.zalveren.poker.utils.StringsHelper;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on fields and helpers of AbstractMasterActivity (gameData, remoteServer,
 * communicatingServer, rdsid, gameType, progressDialog, connection helpers). The activity is the
 * click listener for every home button registered in onCreate.
 */
public class HomeActivity extends AbstractMasterActivity implements View.OnClickListener {


	/**
	 * Assigned in loadDefaultGameSettings each time the activity resumes.
	 */
	private SharedPreferences preferences;
	private ViewGroup homeContainer;
	private ImageDownloader imageDownloader;
	private String playerImageUrl;
	private ImageView playerImage;
	private Bitmap playerBitmap;
	/**
	 * A negative id selects the Facebook picture path in buildPlayerImage; 0 to 8 select a bundled
	 * avatar.
	 */
	private int avatarID;
	/**
	 * Posting message 0 to this handler starts a chat-server connection attempt, as done in
	 * forceDisconnectAndReconnect and onResume.
	 */
	private ServerConnectionHandler serverConnectionHandler;

	/**
	 * Rebuilt on every onResume; yourDailyBonus asks it for the ad index, the gift message and the
	 * gift amount.
	 */
	CurrentDownload currentDownload = null;

	@Override
    public boolean onTouchEvent(MotionEvent event)
    {
    	// While the progress dialog is up, touches are reported as handled so the screen
    	// underneath does not react; otherwise false leaves normal handling in place.
    	if(progressDialog != null && progressDialog.isShowing())
    		return true;
    	else
    		return false;
    	
    }
	
	/**
	 * Minimum balance applied in onResume: a stored balance of 250 is raised to 1000 and saved
	 * before it is displayed.
	 */
	public static final int COINS_RESET_VALUE = 1000;
	@Override
    public Dialog onCreateDialog(int id) {
    	try {
		    // Only dialog id 500 is built here; it is requested from the config callback after the
		    // server overrides the cash. Any other id, or any error while building, yields null.
		    switch (id) {
		    	case 500:
		
			    	AlertDialog builder1 = new AlertDialog.Builder(this).create();
			    	builder1.setTitle("Resetting Credits on Request");
			    	// The amount is read when the dialog is built, which is after the config
			    	// callback has already written the new cash value.
			    	builder1.setMessage("Your cash is reset to $" + Utils.insertCommas("" + (long)(GameApplication.getInstance().getGameData().getGameBank().getAvailableCoins())) + " on request.");
					// The id is captured so OK calls removeDialog, which discards the managed
					// dialog so a later showDialog(500) builds it again with the current amount.
					final int dialogid = id;
			    	builder1.setButton("Ok", new DialogInterface.OnClickListener() {
			    		public void onClick(DialogInterface dialog, int id) {
							try {  
								removeDialog(dialogid);	 
							}
							catch(Exception e){ 
							}
						}
			      
			      	});
			    	builder1.setCancelable(true);
			    	return builder1;
		    }
		    return null;
    	}
    	catch(Throwable t)
    	{
    		return null;
    	}
		
    }

	/**
	 * Static, so one reference is shared by every instance of this activity; the button handlers
	 * and onDestroy set it back to null.
	 */
	static protected Dialog bestDealDialog;
	public static final String BEST_DEAL = "BEST_DEAL";
	public static final String BEST_DEAL_SKU = "BEST_DEAL_SKU";
	
	/**
	 * Builds and shows a one-product offer dialog, choosing the product from the in-app list
	 * according to the config and the current balance.
	 */
	public void showBestDealDialog()
    {
    	
		try { 
			// Any offer still open from an earlier call is dismissed first so two never stack.
			if(bestDealDialog != null)
					dismissDialog(bestDealDialog);
		}
		catch(Throwable t){}
		MWSkuDetails bestprod = null;
		try
		{
			// Without a loaded inventory the offer cannot be priced, so only the in-app data load
			// is started and nothing is shown this time.
			if(GameApplication.getInstance().getInventory() == null)
			{
				prepareInAppData();
				return;
			}
			
			String maxtobuy = "";
			// Reads cfg_net.cfg.inapp.maxfollowthru; if the config fetch has not succeeded yet,
			// the lookup throws and the method returns without a dialog.
			JSONObject root = MWDeviceGlobals.config.getJSONObject("cfg_net").getJSONObject("cfg");
			JSONObject inapp = root.getJSONObject("inapp");
			maxtobuy = inapp.getString("maxfollowthru");
			
			// Stops at the first product whose sku equals maxfollowthru or whose value exceeds the
			// balance. With 3000 coins and values 1000, 5000, 20000 it picks the 5000 pack. If
			// nothing matches, bestprod ends as the last product; an empty list leaves it null.
			for (int i = 0; i < inAppProductsList.size(); i++) {
				bestprod = inAppProductsList.get(i);
				if(bestprod.getSku().equals(maxtobuy) || bestprod.getValue() > GameApplication.getInstance().getGameData().getGameBank().getAvailableCoins())
					break;
			}
		}
		catch(Throwable t)
		{
			return;
		}
		if(bestprod == null)
			return;
    	
    	// Uses a translucent dialog theme with the best-deal layout.
    	bestDealDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
    	bestDealDialog.setContentView(R.layout.best_deal_dialog_layout);
        
        // Starts from the window's current attributes and only widens it to full width, keeping
        // height to the content.
        WindowManager.LayoutParams lp2 = new WindowManager.LayoutParams();
        lp2.copyFrom(bestDealDialog.getWindow().getAttributes());
        lp2.width = WindowManager.LayoutParams.MATCH_PARENT; 
        lp2.height = WindowManager.LayoutParams.WRAP_CONTENT;
        bestDealDialog.getWindow().setAttributes(lp2);
        
        ((TextView)(bestDealDialog.findViewById(R.id.title))).setText("HOT DEAL - " + bestprod.title);
        ((TextView)(bestDealDialog.findViewById(R.id.message))).setText(bestprod.short_desc + " for " + bestprod.getSkuDetails().getPrice() + " only!");
        Button cancelbutton = (Button)bestDealDialog.findViewById(R.id.btn_cancel);
        Button okbutton = (Button)bestDealDialog.findViewById(R.id.btn_retry);
        // The loop variable is copied into a final local so the click listener can read the chosen
        // sku.
        final MWSkuDetails bestprodcopy = bestprod;
        okbutton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) { 
            	// Tries dismiss, then cancel, then hide, so some close call still runs if an
            	// earlier one throws.
            	try{bestDealDialog.dismiss();}	   catch(Throwable t) {try{bestDealDialog.cancel();}catch(Throwable t2){ try{bestDealDialog.hide();}catch(Throwable t3){}}}
            	
            	try
            	{
            		// Clearing the static reference first stops onDestroy and the next
            		// showBestDealDialog from touching this closed dialog.
            		bestDealDialog = null;
            		// When purchases are not yet allowed, the click is tracked as a failure and
            		// the user is asked to retry instead of opening the store.
            		if(!GameApplication.getInstance().allowPurchases())
            		{
            			((GameApplication)getApplication()).trackEvent("PurchaseActivity", "Show_Purchase_List", "GET DEAL", "Fail");
            			Toast.makeText(HomeActivity.this, "In Progress! Getting Available Packs of Chips... Please try again in a moment.", Toast.LENGTH_LONG).show();
            		}
            		else
            		{
            			((GameApplication)getApplication()).trackEvent("PurchaseActivity", "Show_Purchase_List", "GET DEAL", "Success");
            			// BEST_DEAL true plus the chosen sku tell PurchaseActivity which product
            			// the offer was about; act is false.
            			Intent inIntent = new Intent(HomeActivity.this, PurchaseActivity.class);
            			inIntent.putExtra(BEST_DEAL, true);
            			inIntent.putExtra(BEST_DEAL_SKU, bestprodcopy.getSku());
            			inIntent.putExtra("act", false);
            			startActivity(inIntent);
            		}
            	}
            	catch(Throwable t)
            	{
               		ErrorHandler.handleException(t);
            	}

            }

        });


        // Declining is tracked with the same event as a failed purchase attempt.
        cancelbutton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) { 
            	try{bestDealDialog.dismiss();}	   catch(Throwable t) {try{bestDealDialog.cancel();}catch(Throwable t2){ try{bestDealDialog.hide();}catch(Throwable t3){}}}
            	try
            	{   
            		bestDealDialog = null;
            		((GameApplication)getApplication()).trackEvent("PurchaseActivity", "Show_Purchase_List", "GET DEAL", "Fail");
            	}
            	catch(Throwable t)
            	{
               		ErrorHandler.handleException(t);
            	}
            }

        });
        TextUtils.applyGameScreenFont(this, (ViewGroup)(bestDealDialog.findViewById(R.id.gameRequestDialogParent)));
        bestDealDialog.show();
        
        // The time recorded here is what bestDialogRequired later compares against its 90-second
        // spacing.
        PurchaseActivity.setbestdealshowntime();
    }
	
	
	/**
	 * Makes the invite bubble visible and grows it from nothing to full size around its centre
	 * over 200 ms.
	 */
	public void startInviteButtonAnim()
	{
		try{
			BragButton b = (BragButton)findViewById(R.id.btnInviteBubble);
			b.setVisibility(View.VISIBLE);
			ScaleAnimation anim = new ScaleAnimation(0, 1f, 0, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			anim.setDuration(200);
			b.startAnimation(anim);
		}
		catch(Throwable t)
		{
			ErrorHandler.handleException(t);
		}
	}

	/**
	 * With utilAnim the bubble shrinks to its centre over 200 ms and is only hidden when the
	 * animation ends, so it stays visible while shrinking. Without it the bubble is hidden at
	 * once, which is how onPause calls it.
	 */
	public void hideInviteButtonAnim(boolean utilAnim)
	{
		try{
			final BragButton b = (BragButton)findViewById(R.id.btnInviteBubble);
			
			if(utilAnim)
			{
				ScaleAnimation anim = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				anim.setDuration(200);
				anim.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						try
						{
							b.setVisibility(View.INVISIBLE);
						}
						catch(Throwable t)
						{
							ErrorHandler.handleException(t);
						}
						
					}
				});
				
			
				b.startAnimation(anim);
			}
			else
				b.setVisibility(View.INVISIBLE);
		}
		catch(Throwable t)
		{
			ErrorHandler.handleException(t);
		}
	}
	
	/**
	 * Passed to yourDailyBonus from onResume as the amount of the daily bonus.
	 */
	public static final int BONUS_ON_INVITE = 5000;
	
	@Override
	public void updateCoinsUI()
	{
		try{
			// The balance is cast to long before formatting, so 12345.9 is shown from "12345" and
			// the fraction is dropped.
			double coins = GameApplication.getInstance().getGameData().getGameBank().getAvailableCoins();
				
			((TextView)findViewById(R.id.playerCoins_home_topbar)).setText(Utils.insertCommas("" + ((long)(coins))));
		}
		catch(Exception e){}
	}

	
	/**
	 * Defaults to 1 and is overwritten by cfg.multi from the remote config. 0 hides the
	 * play-with-friends button; the check is made both in the config callback and in onResume
	 * because either may run first.
	 */
	int multi = 1;
	@Override
    public void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState);
        
        // Allows one best-deal popup for this launch; yourDailyBonus clears the flag after its
        // first run.
        MWActivity.ShowBestDeal = true;
        serverConnectionHandler = new ServerConnectionHandler();

        // Called now and again from the config callback, so in-app data is prepared both before
        // and after the remote config is known.
        prepareInAppData();
    		final HomeActivity th = this;
    		
       
       		 // The random number makes every request URL differ. The response handler below stores
       		 // the config and applies it; failures are ignored.
       		 new MWHttpConnection("http://configservice.example/config?appid=YOUR_APP_ID&cv=" + MWDeviceGlobals.CLIENT_VERSION + "&rand=" + Math.random(), new MWHttpCallback()
				 {

						@Override
						public void connectionSuccessful(MWHttpConnection conn,	String response) {
							try
							{
								JSONObject root = null ;
								try
								{
									// If the body is not valid JSON, root stays null and each
									// following block fails inside its own catch, leaving earlier
									// config untouched.
									root = new JSONObject(response);
									if(root != null)
									{
										try
										{
											MWDeviceGlobals.config.put("cfg_net", root);
										}
										catch (JSONException jsonex) {} 
									}
								}
								catch (JSONException jsonex){}
								try
								{
									// A missing cfg or multi key leaves multi at its previous
									// value and the button visible.
									th.multi = root.getJSONObject("cfg").getInt("multi");
									if(th.multi == 0)
										findViewById(R.id.multiplayer_playwithfriends).setVisibility(View.GONE);
								}
								catch(Throwable t){}
								
								try
								{
									// cfg.push holds one entry per player, keyed by the rds id,
									// with a version number and a cash amount.
									JSONObject cfg = root.getJSONObject("cfg");
									JSONObject push = cfg.getJSONObject("push");
									JSONObject rdsrest = null;
									try
									{
										rdsrest = push.getJSONObject(th.gameData.getUser().getRdsId());
									}
									catch(Exception e)
									{
										
									}
									// The last applied push version is kept in the config under
									// pkr_cpv_pkr and counts as 0 when absent.
									int chpkr = 0;
									try
									{
										chpkr = MWDeviceGlobals.config.getInt("pkr_cpv_pkr");
									}
									catch(Exception e)
									{
									}
									
									// Applies the override only for a newer version. With stored
									// version 3 and server ver 4, the cash is set to the server
									// value, 4 is stored and dialog 500 is shown. When ver 4
									// arrives again, nothing happens.
									if(rdsrest != null && chpkr < rdsrest.getInt("ver"))
									{
										MWDeviceGlobals.config.put("pkr_cpv_pkr", rdsrest.getInt("ver"));
										GameApplication.getInstance().getGameData().getGameBank().setAvailableCoins(rdsrest.getDouble("cash"));
										
										try{
											double coins = GameApplication.getInstance().getGameData().getGameBank().getAvailableCoins();
												
											((TextView)th.findViewById(R.id.playerCoins_home_topbar)).setText(Utils.insertCommas("" + ((long)(coins))));
										}
										catch(Exception e){}
										
										th.showDialog(500);
									}
								}
								catch(Exception e){}
								
								try{
									
									// Reads ad settings from the stored config. The wait time
									// starts at a_time. If a later key is missing, the settings
									// already assigned stay changed and the rest keep their old
									// values.
									JSONObject config = MWDeviceGlobals.config.getJSONObject("cfg_net").getJSONObject("cfg");
									if(adMgr != null)
									{
										adMgr.interstitial = (config.getString("interstitialo").equals("Y"));
										adMgr.a_time = config.getInt("a_time");
										adMgr.b_time = config.getInt("b_time");
										adMgr.c_time = config.getInt("c_time");
										adMgr.waittime = adMgr.a_time;
									}
								}
								catch(Throwable t){}
								
								try{
									// Prepared again now that the inapp section of the config can
									// be read.
									th.prepareInAppData();
								}
								catch(Throwable t){}
							}
							catch(Throwable t){}
							
						}

						@Override
						public void connectionFailed(MWHttpConnection conn, int responseCode, String errorMessage) {
							
						}

						@Override
						public void connectionSuccessful(MWHttpConnection conn,	byte[] data, int length) {
							
						}
					}
				).fetch();
       		 
		try {
			// The exception handler is registered before the layout is set, so failures while
			// building the screen are also covered.
			ExceptionHandler.register(this);
		} catch (Exception e) 
		{
			ErrorHandler.handleException(e);
		}

        setContentView(R.layout.activity_home);  
        
        try
        {
        	homeContainer = (ViewGroup) findViewById(R.id.homeContainer);
        	// Applies the game font to every text view under the home container; a missing
        	// container is ignored.
        	TextUtils.applyGameScreenFont(this, homeContainer );
        }
        catch(Exception e)
        {
        	
        }

    	gameApplication = GameApplication.getInstance();
    	
		userManager = AccountManager.getInstance();
    	
		gameData = gameApplication.getGameData();
		
		try
		{
			// Stores the current Firebase token with the game data. A non-null token is sent to
			// the server only while the game data says it has not been sent yet.
			String regId = FirebaseInstanceId.getInstance().getToken();
			try{
				GameApplication.getInstance().getGameData().setGoogleCloudMessagingId(regId);
			}
			catch(Throwable t){}
			if(regId != null && !GameApplication.getInstance().getGameData().getRegidSent())
			{
				MyFirebaseInstanceIDService.sendRegistrationToServer(regId);
			}
		}
		catch(Throwable t){}
		
    	imageDownloader = gameApplication.getImageDownloader();
		imageDownloader.setImageDownloadCallback(this);
    	playerImage = (ImageView) findViewById(R.id.imgPlayer);
    	
    	// Every listed button is routed to this activity's onClick.
    	findViewById(R.id.leaderboardButton).setOnClickListener(this);
    	findViewById(R.id.settingsButton).setOnClickListener(this);
    	findViewById(R.id.statisticsButton).setOnClickListener(this);
    	findViewById(R.id.multiplayer_playnow).setOnClickListener(this);
    	findViewById(R.id.multiplayer_holdemtables).setOnClickListener(this);	
    	findViewById(R.id.multiplayer_playwithfriends).setOnClickListener(this);
    	findViewById(R.id.multiplayer_tournament).setOnClickListener(this);
    	
    	findViewById(R.id.helpButton).setOnClickListener(this);
    	findViewById(R.id.bragButton).setOnClickListener(this);
    	
    	((BragButton)findViewById(R.id.btnInviteBubble)).setOnClickListener(this);
    	((BragButton)findViewById(R.id.btnChipsBubble)).setOnClickListener(this);
    	
    	try{
    		  
			// The NEW extra triggers a single update-data fetch. It is reset in the intent, so a
			// later pass with the same intent does not fetch again. With no extras at all, the
			// null bundle throws and nothing is fetched.
			Bundle extras = getIntent().getExtras();
			boolean is_new = extras.getBoolean("NEW");
			getIntent().putExtra("NEW", false);
			if (is_new)
			{
				fetchNewUpdateData("http://profile.example/gameserver_bj?action=get_new_update");
			}
    	}catch(Exception e){}
    	
    	try
    	{
    		// The Graph request runs only when the app is logged in and both a Facebook access
    		// token and profile exist.
    		if (!GameApplication.getInstance().isLoggedIn() || AccessToken.getCurrentAccessToken() == null || Profile.getCurrentProfile() == null) {}
    		else
    		{
    			GraphRequest request = GraphRequest.newMeRequest(
    	          AccessToken.getCurrentAccessToken(),
    	          new GraphRequest.GraphJSONObjectCallback() {
    	          @Override
    	          public void onCompleted(
    	            JSONObject object,
    	            GraphResponse response) {
    	            	if(object!=null)
    	            	{
    	            	   try{
    	            		   FacebookUser facebookUser = FacebookManager.getInstance().parseResponse(response.getJSONObject());
    	            		   // When the stored picture URL differs from the one Facebook
    	            		   // returns, the server account is updated. The returned account
    	            		   // replaces the stored user and onAccountCreationDone runs.
    	            		   if(!GameApplication.getInstance().getGameData().getUser().getImageUrl().equals(facebookUser.getPicture()))
        	            	   {
        	            		   String updateQuery = userManager.getUpdateFacebookQuery(gameData.getUdid(), "", facebookUser.getId(), 
        	            				   facebookUser.getPicture(), gameData.getUser());  
        	            	   
        	            		   MWHttpConnection conn = new MWHttpConnection(updateQuery, new BaseConnectionCallback() {
         							
         							@Override
         							public void connectionSuccessful(MWHttpConnection conn, String result) {
         								
         								try {
         									AccountUser user = AccountManager.parseAccountResponse(result);
         								
         									GameApplication.getInstance().getGameData().setUser(user);
         									onAccountCreationDone();
         								}
         								catch (Throwable t) {
         								}
         							}

         							@Override
         							public void connectionFailed(MWHttpConnection conn, int errorCode, String details) {
         							}

         							@Override
         							public void connectionSuccessful(MWHttpConnection conn, byte[] data, int dataSize) {
         							}
         						});
         						conn.fetch();
        	            	   }
    	            	   }
    	            	   catch(Exception e){}
    	            	}
    	          }
    	        });
    			Bundle parameters = new Bundle();
    			// Only these four profile fields are requested from the Graph API.
    			parameters.putString("fields", "id,name,email,picture");
    			request.setParameters(parameters);
    			request.executeAsync();
    		}
    	}
    	catch(Throwable t){}

    }

    @Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	
	}
	
	
	/**
	 * Drops the chat-server object from both the instance and the static GameServer reference so
	 * the next accquireCommunicatingServer builds a fresh one. If that new one is not connected, a
	 * connect attempt is posted.
	 */
	public void forceDisconnectAndReconnect()
	{
		try{

			releaseCommunicatingServer();
			communicatingServer = null;
			GameServer.communicatingServer = null;
			
			if(!accquireCommunicatingServer().isConnected())
			{
				serverConnectionHandler.sendEmptyMessage(0);
			}
		}
		catch(Throwable t)
		{
			ErrorHandler.handleException(t);
		}
	}
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		try{
			// The invite bubble pops in 1.5 s after resuming; onPause removes this pending
			// message.
			Message msg = new Message();
			msg.what = SHOW_INVITE_BUTTON;
			inviteButtonHandler.sendMessageDelayed(msg, INVITE_BUTTON_SHOW_DELAY);
		}
		catch(Throwable t){}


		try
		{
			// Installed Facebook friends are fetched until the game data records that they were
			// added as buddies.
			if(AccessToken.getCurrentAccessToken() != null 
					&& ! gameData.areFacebookFriendsAddedAsBuddies())
				fetchInstalledFacebookFriends();
		}
		catch (Throwable t) {
			ErrorHandler.handleException(t);
		}
		
		try
		{
			// The game-server connection is dropped on every return to the home screen and its
			// static reference cleared. A new server object is then obtained for the player below.
			accquireRemoteServer();
			disconnectToGameServer();
		}
		catch(Throwable t){}
		GameServer.remoteServer = null;
		
    	try
    	{
			// Only a player with a non-empty rds id gets the account sync and a remote game server
			// built from the user's rds server info.
			rdsid = GameApplication.getInstance().getGameData().getUser().getRdsId();
			if(rdsid != null && !rdsid.equals(""))
			{
				AccountManager.getInstance().syncAccount(GameApplication.getInstance().getGameData().getUser());
				remoteServer = GameServer.getRemoteServer(rdsid,
					GameApplication.getInstance().getGameData().getUser().getRdsServerInfo(), GameServer.GAME_SERVER);
			}
			
    	}
    	catch(Exception e)
    	{
    		
    	}
    	
    	try
    	{
			rdsid = GameApplication.getInstance().getGameData().getUser().getRdsId();
			if(rdsid != null && !rdsid.equals(""))
			{
		    	accquireCommunicatingServer();
				String host1 = GameApplication.getInstance().getGameData().getUser().getChatServerInfo().getHost();
		        String port1 = GameApplication.getInstance().getGameData().getUser().getChatServerInfo().getPort();
		        // If the existing chat server points at a different host or port than the user's
		        // chat server info, it is released and replaced before the connection check.
		        if(!communicatingServer.connectedToHost.equals(host1) ||
		        		!communicatingServer.connectedToPort.equals(port1))
		        {
		        	releaseCommunicatingServer();
		        	communicatingServer = null;
		        	GameServer.communicatingServer = null;
		        	accquireCommunicatingServer();
		        }
				if(!accquireCommunicatingServer().isConnected())
				{
					serverConnectionHandler.sendEmptyMessage(0);
				}
			}
    	}
    	catch(Exception e)
    	{
    		
    	}

    	try
    	{
    		// Chips left from a table are folded back into coins and then zeroed. With chips 500
    		// and coins 2000, the result is coins 2500 and chips 0. Zeroing runs even if the add
    		// failed.
    		double availChips = GameApplication.getInstance().getGameData().getGameBank().getAvailableChips();

    		if(availChips > 0d)
    		{
	    		GameApplication.getInstance().getGameData().getGameBank().setAvailableCoins
	    		(availChips + GameApplication.getInstance().getGameData().getGameBank().getAvailableCoins());
    		}
    	}
    	catch(Exception e){ErrorHandler.handleException(e);}
    	try{
    		GameApplication.getInstance().getGameData().getGameBank().setAvailableChips
    		(0d);
    	}
    	catch(Exception e){ErrorHandler.handleException(e);}
    	
		// Resets the double-tap guards set in onClick so the buttons work again after returning
		// from another screen.
		dialogEnabled = false;
		
		nextActivityEnabled = false;
        
		try {
			// Each settings loader has its own catch, so a failure in the first does not stop the
			// second.
			loadDefaultGameSettings2();
        } catch (Exception e) {	}

		
		try {
			loadDefaultGameSettings();
        } catch (Exception e) {	}
		
		currentDownload = new CurrentDownload(this); 
        
		// Decides between the daily bonus, download offer and best-deal popups using
		// BONUS_ON_INVITE as the bonus.
		yourDailyBonus(BONUS_ON_INVITE);
		
		// For a Facebook image the returned bitmap is ignored because fetchPlayerFbImage sets the
		// view itself. Otherwise the decoded avatar is kept in playerBitmap so onPause can recycle
		// it.
		if(gameData.isUseFacebookImage())
			buildPlayerImage();
		else
		{
			playerBitmap = buildPlayerImage();
			if (playerBitmap != null)
			{
				playerImage.setImageBitmap(playerBitmap);
				playerImage.invalidate();
			}
		}
		
		try {
			// A null or empty display name falls back to "Guest".
			String playerName = StringsHelper.capitalizeFirstCharacter( StringsHelper.dontTruncateDisplayString(GameApplication.getInstance().getGameData().getUser().getDisplayName()) );
	        if(playerName != null && playerName.length() > 0)
	        	((TextView)findViewById(R.id.playerName_home_topbar)).setText(playerName);
	        else
	        	((TextView)findViewById(R.id.playerName_home_topbar)).setText("Guest");
		}
		catch(Exception e){}
		
		try {
			double playerCoins = GameApplication.getInstance().getGameData().getGameBank().getAvailableCoins();
			// Enforces the minimum: a balance below COINS_RESET_VALUE is both saved and shown as
			// that value.
			if(playerCoins < COINS_RESET_VALUE) 
			{
				playerCoins = COINS_RESET_VALUE;
				GameApplication.getInstance().getGameData().getGameBank().setAvailableCoins(COINS_RESET_VALUE);
			}
			((TextView)findViewById(R.id.playerCoins_home_topbar)).setText(Utils.insertCommas("" + ((long)(playerCoins))));
		}
		catch(Exception e){}

		
		homeContainer.invalidate();

		((MyHorizontalScrollView)findViewById(R.id.scrollView)).setActivity(this);
		// Delayed by 500 ms because the handler compares measured widths, which are zero until the
		// layout has been measured.
		Message msg = new Message();
		msg.what = DRAW_ARROWS;
		scrollArrowsHandler.sendMessageDelayed(msg, 500);
		try
		{
			// Repeats the config check in case the config arrived before the views existed.
			if(multi == 0)
				findViewById(R.id.multiplayer_playwithfriends).setVisibility(View.GONE);
		}
		catch(Throwable t){}
		
	}

	
    @Override
    protected void onDestroy() {
        // The static dialog is dismissed and cleared so no later instance refers to a dialog tied
        // to this destroyed activity.
        try {
            if(bestDealDialog != null)
                bestDealDialog.dismiss();
        }
        catch(Throwable t){}
        bestDealDialog = null;
        super.onDestroy();
    }



    @Override
    public void onPause(){
    	super.onPause();
    	// Hides the invite bubble at once and cancels pending show or hide messages so the handler
    	// does not touch views while paused.
    	try{
    		hideInviteButtonAnim(false);
    		inviteButtonHandler.removeCallbacksAndMessages(null);
    	}
    	catch(Throwable t){}
    	
    	try {
    		// The view is detached from the bitmap before recycling so it never draws a recycled
    		// bitmap; onResume builds a new one.
    		playerImage.setImageBitmap(null);
            if(playerBitmap != null)
            	playerBitmap.recycle();
        	playerBitmap = null;
        	
    	}
    	catch(Throwable t){}
    }
    
	/**
	 * Uses the downloader's cached bitmap when present and adds the player view to that bitmap's
	 * imViews map once. Otherwise it queues the URL, starts fetching and shows the fbtmp
	 * placeholder until dataChanged refreshes the view.
	 */
	public void fetchPlayerFbImage() {
		playerImageUrl = gameData.getUser().getImageUrl();
		MWBitmap mwb = imageDownloader.getBitmap(playerImageUrl);
		if(mwb != null && mwb.bitmap != null)
		{	
			if(!mwb.imViews.containsKey(playerImage))
				mwb.imViews.put(playerImage, playerImage);
			playerImage.setImageBitmap(mwb.bitmap);
		}
		else 
		{
			if (playerImageUrl != null && playerImageUrl.length() > 0) 
			{
				imageDownloader.insertIntoIms(playerImageUrl);
				imageDownloader.startImageFetch(0);
			}
			playerImage.setImageResource(R.drawable.fbtmp);
		}
		
		playerImage.invalidate();
	}

	/**
	 * A negative avatar id goes to the Facebook path and returns whatever playerBitmap already
	 * holds, which may be null after onPause. Any other id decodes the bundled avatar.
	 */
	public Bitmap  buildPlayerImage() {
	
		recycleBitmapOnExit = true;
		
		avatarID = gameData.getPlayerAvatarId();
		if(avatarID < 0){
			fetchPlayerFbImage();
		}else{
			playerBitmap = getAvatarBitmap(avatarID);
		}
		return playerBitmap;
	}
	private Bitmap getAvatarBitmap(int avID) {
		int imavatarvalue = R.drawable.avatar_1;
		// Ids 0 to 8 map to avatar_1 to avatar_9; any other id, such as 12, keeps the avatar_1
		// default.
		switch (avID) {
		case 0:
			imavatarvalue = R.drawable.avatar_1;
			break;
		case 1:
			imavatarvalue = R.drawable.avatar_2;
			break;
		case 2:
			imavatarvalue = R.drawable.avatar_3;
			break;
		case 3:
			imavatarvalue = R.drawable.avatar_4;
			break;
		case 4:
			imavatarvalue = R.drawable.avatar_5;
			break;
		case 5:
			imavatarvalue = R.drawable.avatar_6;
			break;
		case 6:
			imavatarvalue = R.drawable.avatar_7;
			break;
		case 7:
			imavatarvalue = R.drawable.avatar_8;
			break;
		case 8: imavatarvalue = R.drawable.avatar_9;
		break;
		}
		
		try
		{
			// Decoding uses the resources of MWActivity's current known activity; any failure
			// returns null, which onResume then leaves unset on the view.
			return BitmapFactory.decodeResource(MWActivity.getCurrentKnownActivity().getResources(), imavatarvalue);
		}
		catch(Throwable t)
		{
			return null;
		}
		
	}
	
	
	
	public void setMultiplayerButtonStatus() {
		
			// When connected, the play-now button is enabled and bound again; otherwise only a
			// toast explains that multiplayer is unavailable.
			if (remoteServer.isConnected()) {			
				findViewById(R.id.multiplayer_playnow).setEnabled(true);
				findViewById(R.id.multiplayer_playnow).setOnClickListener(this);				
			}
			else
			{
				Toast.makeText(HomeActivity.this, "Multiplayer mode is disabled because of no Internet connection", Toast.LENGTH_LONG).show();
			}
		
	}
	
	private void launchLogin(int theid)
	{
		 Intent interIntent = new Intent(this, LoginActivity.class);
         // LAST_ACTIVITY carries the id of the button that needed a login.
         interIntent.putExtra("LAST_ACTIVITY",  theid);      
         startActivity(interIntent);        
	}
	
	void fetchNewUpdateData(String url) {
		try {
		 

			 // An earlier update request still in flight is stopped so only one is active.
			 if (download_connection != null) {			
				 download_connection.stopAndCleanup();
				 download_connection = null;
			 }
			
		 download_connection = new MWHttpConnection(url,new BaseConnectionCallback() {
				
				@Override
				public void connectionSuccessful(MWHttpConnection conn, byte[] data, int dataSize) {
					download_connection = null;
				}
				
				@Override
				public void connectionSuccessful(MWHttpConnection conn, String result) {
					// On success the retry counter resets and the JSON is handed to downloadImage.
					try {
						
						download_counterforTournament = 0;
						downloadImage(result);
					} catch (Exception e) {}
					download_connection = null;
				}
				
				@Override
				public void connectionFailed(MWHttpConnection conn, int errorCode, String details) {			
					try {
						// Allows three attempts in total: the first two failures retry and the
						// third resets the counter and gives up.
						download_counterforTournament++;
						if(download_counterforTournament>=3){
							download_counterforTournament = 0;
						}
						else	 
							fetchNewUpdateData(url);						
						
					} catch (Exception e) {}
					// Only clears the field if it still holds this connection, since a retry has
					// already stored its own connection there.
					if(download_connection == conn)
						download_connection = null;
				}			
			});
		 download_connection.fetch();
		}
		catch (Exception e) {
			
		}
	}
	
	/**
	 * Counts consecutive failed update requests across retries.
	 */
	private int download_counterforTournament = 0;
	private MWHttpConnection download_connection = null;

		/**
		 * Expects JSON with imurl, text and package. It downloads the image as binary and shows
		 * the download-and-bonus overlay only when the bytes decode to a bitmap. A missing key is
		 * reported as a JSONException and nothing is shown.
		 */
		public void downloadImage(String result) {

			try{
				JSONObject jsonObject = new JSONObject(result);
				
				final String u = jsonObject.getString("imurl");
				final String d = jsonObject.getString("text");
				final String pkg = jsonObject.getString("package");
				
				MWHttpConnection mwc = new MWHttpConnection(u, new BaseConnectionCallback() {
					
					@Override
					public void connectionSuccessful(MWHttpConnection conn, String result) {


					}
					
					@Override
					public void connectionSuccessful(MWHttpConnection conn, byte[] result, int dataSize) {
						
						try {	
							Bitmap bm2 = BitmapFactory.decodeByteArray(result, 0, dataSize);
							if(bm2 == null)
								return;
							downloadAndGetBonus(u, d, pkg, bm2);
						}catch(Exception e){
						}
					}
					
					@Override
					public void connectionFailed(MWHttpConnection conn, int errorCode, String details) {
					}
				});
				// Binary mode makes the connection deliver the byte-array callback that decodes
				// the image.
				mwc.binary = true;
				mwc.fetch();						
	
			
			}catch(JSONException e){ErrorHandler.handleException(e);}					
		}
		
		/**
		 * The day key is formatted as dd-MM-yyyy in GMT, so the bonus resets at midnight GMT
		 * whatever the device zone. A missing or different stored date means the bonus is due, and
		 * the new date is saved before it is granted.
		 */
		public void yourDailyBonus(final int bonusAmt) {
			try {
				Calendar cal = Calendar.getInstance();
				SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
				sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
				String day = sdf.format(cal.getTime());

				boolean isNeedToGiveBonus = false;
				String date = null;
				try{
					date = gameData.getBonusLastDate();
				}
				catch(Exception e){ErrorHandler.handleException(e);}
				if (date != null) {
					if (!date.equals(day)) {
						isNeedToGiveBonus = true;
					} 
				} else {
						isNeedToGiveBonus = true;
				}
				
				if (isNeedToGiveBonus) {
					try{
						gameData.setBonusLastDate(day);
					}
					catch(Exception e){ErrorHandler.handleException(e);}
				}
				
				long lastDLPopup = -1;
				// -1 means no download popup has been recorded yet, which always passes the
				// elapsed-time checks below.
				try{ lastDLPopup = MWDeviceGlobals.config.getLong("LASTDOWNLOADPOPUP");}catch (Throwable t){}
				long lastDownloadedAdTime = -1;
				try {
					// This key holds the index of a clicked ad; -1 means none was clicked.
					lastDownloadedAdTime = MWDeviceGlobals.config.getLong("#download_house_clicked_ad##");
					
				} catch (Exception e) {
				}
				boolean isPopupForDownload = true;
				
				// Only an index inside CurrentDownload.ids selects the download variant of the
				// popup.
				int adInd = currentDownload.getAd();
				
				if (adInd >= 0 && adInd < CurrentDownload.ids.length) {
					isPopupForDownload = true;
				}
				else isPopupForDownload = false;
				
				// the download popup is due for a valid ad: hourly once an ad was clicked, otherwise every six minutes
				boolean isDownloadPopupDue = ((System.currentTimeMillis() - lastDLPopup > 1000L * 60 * 60 && lastDownloadedAdTime >= 0)
						|| (System.currentTimeMillis() - lastDLPopup > 360000L && lastDownloadedAdTime < 0))
						&& isPopupForDownload;
				
				// Returns early when no bonus is due and either a best deal is wanted or no
				// download popup is due. Example: bonus already taken today, last popup two
				// minutes ago, no ad clicked — only the best deal and gift toast may appear. With
				// no bonus but a due popup, the download offer is shown without bonus text.
				if(!isNeedToGiveBonus 
						&& ((MWActivity.ShowBestDeal && bestDialogRequired()) || !isDownloadPopupDue))
				{
					if(MWActivity.ShowBestDeal && bestDialogRequired())
						showBestDealDialog();
					try {
						double coinsAmt = GameApplication.getInstance()
								.getGameData().getGameBank().getAvailableCoins();
						String giftmsg = currentDownload.isGiftAvailable(coinsAmt);
						if (giftmsg != null) {
							Toast.makeText(this, giftmsg, Toast.LENGTH_LONG)
									.show();
						}
					} catch (Throwable ez) {
	
					}
					MWActivity.ShowBestDeal = false;
					return;
				}
			
				// The bonus is added before the gift check so isGiftAvailable sees the new
				// balance.
				if (isNeedToGiveBonus)
					bonusCoins(bonusAmt);
	
				try {
					double coinsAmt = GameApplication.getInstance()
							.getGameData().getGameBank().getAvailableCoins();
					String giftmsg = currentDownload.isGiftAvailable(coinsAmt);
					if (giftmsg != null) {
						Toast.makeText(this, giftmsg, Toast.LENGTH_LONG).show();
					}
				} catch (Throwable ez) {
	
				}
	
				// The overlay covers the screen width and the height minus 50 dp.
				findViewById(R.id.dailyGiftDialogParentParent).setVisibility(View.VISIBLE);
				findViewById(R.id.dailyGiftDialogParentParent).setClickable(true);
	
				android.view.Display display = getWindowManager()
						.getDefaultDisplay();
				MWDeviceGlobals.setWidth(display.getWidth());
				MWDeviceGlobals.setHeight(display.getHeight());
	
				findViewById(R.id.dailyGiftDialogParentParent)
						.getLayoutParams().width = MWDeviceGlobals.getWidth();
				findViewById(R.id.dailyGiftDialogParentParent)
						.getLayoutParams().height = MWDeviceGlobals.getHeight()
						- (MoreConstants.convertDipToPixels(HomeActivity.this,
								50));
	
				RelativeLayout dialogContainer = (RelativeLayout) findViewById(R.id.dailyGiftDialogParent);
				dialogContainer.removeAllViews();
				dialogContainer.setVisibility(View.VISIBLE);
	
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	
				View v = null;
	
				if (!isPopupForDownload) {
					v = inflater.inflate(R.layout.daily_gift_dialog,
							dialogContainer, false);
				} else {
					v = inflater.inflate(R.layout.download_and_get_bonus_dialog,
							dialogContainer, false);
				}
				
				 v.setClickable(true);
	
				dialogContainer.addView(v);
				// The dialog takes three quarters of each side: a 1080 by 1920 screen gives 810 by
				// 1440.
				dialogContainer.getLayoutParams().width = MWDeviceGlobals.getWidth() * 3 / 4;
				dialogContainer.getLayoutParams().height = 3 * MWDeviceGlobals.getHeight() / 4;
	
				// Zooms from 90 % while fading in, both over 250 ms, scaled around the centre.
				ScaleAnimation anim1 = new ScaleAnimation(0.9f, 1f, 0.9f, 1f, Animation.RELATIVE_TO_SELF,
						0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				anim1.setDuration(250);
	
				AlphaAnimation alphaAnim = new AlphaAnimation(0, 1);
				alphaAnim.setDuration(250);
				
				AnimationSet animSet = new AnimationSet(false);
				animSet.addAnimation(anim1);
				animSet.addAnimation(alphaAnim);
	
				// Bonus texts get the game font, and after the pop-in ends a
				// RollingDigitsTextHandler is built on the value view with bonusAmt. Without a
				// bonus both texts are removed from the layout.
				if (isNeedToGiveBonus) {
					TextView text = (TextView) v.findViewById(R.id.dailyBonusText);
					text.setText(MessageFormat.format("Congratulations! \n You received your DAILY BONUS.", bonusAmt));
					text.setTag("styleme_bonus");
					TextUtils.applyGameScreenFont(this, text);
					final TextView dailyBonusTextValue = (TextView) v.findViewById(R.id.dailyBonusTextValue);
					dailyBonusTextValue.setTag("styleme_bonus");
					TextUtils.applyGameScreenFont(this, dailyBonusTextValue);
	
					animSet.setAnimationListener(new Animation.AnimationListener() {
	
						@Override
						public void onAnimationStart(Animation animation) {
	
						}
	
						@Override
						public void onAnimationRepeat(Animation animation) {
	
						}
	
						@Override
						public void onAnimationEnd(Animation animation) {
								
							@SuppressWarnings("unused")
							RollingDigitsTextHandler rdt = new RollingDigitsTextHandler(dailyBonusTextValue, bonusAmt);
						}
					});
	
				} else {
					((TextView) v.findViewById(R.id.dailyBonusText))
							.setVisibility(View.GONE);
					((TextView) v.findViewById(R.id.dailyBonusTextValue))
							.setVisibility(View.GONE);
				}
	
				// OK on either variant closes and empties the overlay.
				Button okButton = (Button) v.findViewById(R.id.dialogButtonOK);
				okButton.setTag("styleme_bonus");
				TextUtils.applyGameScreenFont(this, okButton);
				okButton.setOnClickListener(new View.OnClickListener() {
	
					@Override
					public void onClick(View v) {
						try { 
							emptyDailyBonusDialog();
						} catch (Exception e) {
						}
					}
				});
	
				if (isPopupForDownload) {
					try {
						ImageView newGameImage = (ImageView) v.findViewById(R.id.newGameImage);
						// The popup time is saved as soon as the offer is shown, restarting the
						// six-minute or hourly spacing.
						MWDeviceGlobals.config.put("LASTDOWNLOADPOPUP",
								System.currentTimeMillis());
						newGameImage.setImageResource(CurrentDownload.drawbs[adInd]);
	
						TextView text = (TextView) v.findViewById(R.id.downloadAndGetBonusText);
						double amt = 0;
						try {
							amt = GameApplication.getInstance().getGameData()
									.getGameBank().getAvailableCoins();
						} catch (Throwable e) {
						}
						// The offered amount comes from CurrentDownload.getGiftAmount for the
						// current balance.
						long prz = currentDownload.getGiftAmount(amt);
	
						text.setText("Install & Play " + CurrentDownload.names[adInd]
								+ " from OUR studio and receive Chip Worth $"
								+ Utils.insertCommas("" + prz));
						text.setTag("styleme_bonus");
						TextUtils.applyGameScreenFont(this, text);
	
						Button okButton1 = (Button) v.findViewById(R.id.dialogButtonCancel);
						okButton1.setTag("styleme_bonus");
						TextUtils.applyGameScreenFont(this, okButton1);
	
						okButton1.setOnClickListener(new View.OnClickListener() {
	
							@Override
							public void onClick(View v) {
									
								try { 
									
									// Storing the clicked index switches later popups to the
									// hourly spacing.
									MWDeviceGlobals.config.put(
											"#download_house_clicked_ad##",
											adInd);
								} catch (Exception e) {
								}
								try {
									// Opens the store page for the ad's package id and then closes
									// the overlay.
									Uri uri = Uri.parse("market://details?id="+ CurrentDownload.ids[adInd]);
									Intent i = new Intent(Intent.ACTION_VIEW,uri);
									startActivity(i);
									emptyDailyBonusDialog();
								} catch (Exception e) {
								}
							}
						});
	
					} catch (Throwable e) {
						
					}
				}
				 
				// Any running animation is cleared so the pop-in restarts from its first frame.
				dialogContainer.clearAnimation();  
				dialogContainer.startAnimation(animSet);				
					 
				
			} catch (Exception e1) {
				
			}		
			// Reached on every non-returning path, including after an exception, so the best deal
			// is offered at most once per launch.
			MWActivity.ShowBestDeal = false;
		}

		/**
		 * True only when config inapp.showbestpopups is true, no purchase has been made, and more
		 * than 90 s have passed since the last offer. Shown at t, a check at t+60 s gives false
		 * and one at t+120 s gives true. A missing config gives false.
		 */
		public boolean bestDialogRequired() {
			boolean retval = false;
			try
			{
				JSONObject root = MWDeviceGlobals.config.getJSONObject("cfg_net").getJSONObject("cfg");
				JSONObject inapp = root.getJSONObject("inapp");
				retval = inapp.getBoolean("showbestpopups");
				if(retval && !PurchaseActivity.purchasedone())
				{
					if((System.currentTimeMillis() - PurchaseActivity.bestdealshowntime()) > 90000)
					{
						retval = true;
					}
					else
						retval = false;
				}
				else
					retval = false;
			}
			catch(Throwable t)
			{
				retval = false;
			}
			return retval;
		}
		
		
		/**
		 * Shows the download-and-bonus overlay with server text and image in its own containers.
		 * OK opens the store page for pkg and Cancel only closes. Both recycle the downloaded
		 * bitmap after removing the views that show it.
		 */
		public void downloadAndGetBonus(final String u, final String d,
				final String pkg, final Bitmap bm2) {
			try {
				findViewById(R.id.downloadAndGetBonusDialogParentParent).setVisibility(View.VISIBLE);
				findViewById(R.id.downloadAndGetBonusDialogParentParent).setClickable(true);			
						
				android.view.Display display = getWindowManager()
						.getDefaultDisplay();
				MWDeviceGlobals.setWidth(display.getWidth());
				MWDeviceGlobals.setHeight(display.getHeight());
				
				findViewById(R.id.downloadAndGetBonusDialogParentParent)
						.getLayoutParams().width = MWDeviceGlobals.getWidth();
				findViewById(R.id.downloadAndGetBonusDialogParentParent)
						.getLayoutParams().height = MWDeviceGlobals.getHeight()
						- (MoreConstants.convertDipToPixels(HomeActivity.this,
								50));
				
				final RelativeLayout dialogContainer = (RelativeLayout) findViewById(R.id.downloadAndGetBonusDialogParent);
				dialogContainer.setVisibility(View.VISIBLE);
				dialogContainer.removeAllViews();
				
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				final View v = inflater.inflate(R.layout.download_and_get_bonus_dialog,
						dialogContainer, false);
				v.setClickable(true);
				dialogContainer.addView(v);
				dialogContainer.getLayoutParams().width = MWDeviceGlobals.getWidth() * 3 / 4;
				dialogContainer.getLayoutParams().height = 3 * MWDeviceGlobals.getHeight() / 4;
				dialogContainer.clearAnimation();
				ScaleAnimation anim1 = new ScaleAnimation(0.9f, 1f, 0.9f, 1f, Animation.RELATIVE_TO_SELF,
						0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				anim1.setDuration(250);	
				// Fades from 40 % opacity over 500 ms while the zoom takes 250 ms.
				AlphaAnimation alphaAnim = new AlphaAnimation(0.4f, 1);
				alphaAnim.setDuration(500);
				AnimationSet animSet = new AnimationSet(false);
				animSet.addAnimation(anim1);
				animSet.addAnimation(alphaAnim);
				dialogContainer.startAnimation(animSet);
				TextView text = (TextView) v.findViewById(R.id.downloadAndGetBonusText);
	
				text.setText(""+d);
				text.setTag("styleme_bonus");
				TextUtils.applyGameScreenFont(this, text);
				
				ImageView adimage = (ImageView) v.findViewById(R.id.newGameImage);
				adimage.setImageBitmap(bm2);
						
				Button okButton1 = (Button) v.findViewById(R.id.dialogButtonOK);
				okButton1.setTag("styleme_bonus");
				TextUtils.applyGameScreenFont(this, okButton1);
				okButton1.setOnClickListener(new View.OnClickListener() {
	
					@Override
					public void onClick(View v) {
						emptyDownloadAndGetBonusDialog();
						try {
							if (bm2 != null)
								bm2.recycle();
						} catch (Exception e1) {
						}
						try {
							Uri uri = Uri.parse("market://details?id=" + pkg);
							Intent i = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(i);
						} catch (Exception e) {
						}
					}
				});
	
				Button okButton2 = (Button) v.findViewById(R.id.dialogButtonCancel);
				okButton2.setTag("styleme_bonus");
				TextUtils.applyGameScreenFont(this, okButton2);
				okButton2.setOnClickListener(new View.OnClickListener() {
	
					@Override
					public void onClick(View v) {
						emptyDownloadAndGetBonusDialog();
						try {
							if (bm2 != null)
								bm2.recycle();
						} catch (Exception e1) {
						}
					}
				});
	
			} catch (Exception e) {
	
				
			}		
			
			
		}

		private boolean recycleBitmapOnExit = true;
		
		/**
		 * Copies each stored preference into Common's memory with defaults of true or "1". List
		 * values are stored as strings and parsed to int, so a non-numeric value throws and the
		 * remaining keys are skipped.
		 */
		void loadDefaultGameSettings() {
			preferences = getSharedPreferences(Assets.PREFS_NAME, 0);
			Resources res = getResources();
			Common.saveToMemory(HomeActivity.this, res.getString(R.string.keysfx),
					preferences.getBoolean(res.getString(R.string.keysfx), true));
			Common.saveToMemory(
					HomeActivity.this,
					res.getString(R.string.keymusic),
					preferences.getBoolean( res.getString(R.string.keymusic), true));
			Common.saveToMemory(HomeActivity.this, res.getString(R.string.keydeckSizes),
					Integer.parseInt(preferences.getString( res.getString(R.string.keydeckSizes), "1")));
			Common.saveToMemory(
					HomeActivity.this,
					res.getString(R.string.keycountinfo),
					Integer.parseInt(preferences.getString( res.getString(R.string.keycountinfo), "1")));
			Common.saveToMemory(
					HomeActivity.this,
					res.getString(R.string.keycountsystem),
					Integer.parseInt(preferences.getString( res.getString(R.string.keycountsystem), "1")));
			Common.saveToMemory(
					HomeActivity.this,
					res.getString(R.string.keyinsurance),
					preferences.getBoolean( res.getString(R.string.keyinsurance), true));
			Common.saveToMemory( HomeActivity.this, res.getString(R.string.keyshowhands),
					preferences.getBoolean( res.getString(R.string.keyshowhands), true));
			Common.saveToMemory(
					HomeActivity.this,
					res.getString(R.string.keysurrender),
					preferences.getBoolean( res.getString(R.string.keysurrender), true));
			Common.saveToMemory(HomeActivity.this, res.getString(R.string.keygamestyle),
					Integer.parseInt(preferences.getString( res.getString(R.string.keygamestyle), "1")));
			Common.saveToMemory(HomeActivity.this, res.getString(R.string.keydealerhit),
					Integer.parseInt(preferences.getString( res.getString(R.string.keydealerhit), "1")));
			Common.saveToMemory(
					HomeActivity.this,
					res.getString(R.string.keycounting),
					preferences.getBoolean( res.getString(R.string.keycounting), true));
			Common.saveToMemory(HomeActivity.this, res.getString(R.string.keysummary),
					preferences.getBoolean( res.getString(R.string.keysummary), true));
			
		}

		/**
		 * Blocks a second tap on invite or help from starting another screen; onResume clears it.
		 */
		private boolean dialogEnabled;
		
		/**
		 * Hides the daily-gift overlay, stops it taking clicks and removes its views before
		 * suggesting a garbage collection.
		 */
		void emptyDailyBonusDialog() {
			try
			{
	
				RelativeLayout dialogContainer = (RelativeLayout) findViewById(R.id.dailyGiftDialogParent);
				findViewById(R.id.dailyGiftDialogParentParent).setVisibility(View.GONE);
				findViewById(R.id.dailyGiftDialogParentParent).setClickable(false);

				dialogContainer.removeAllViews();
				dialogContainer.setVisibility(View.GONE);
				System.gc();
			}catch(Exception e){}
		}

		/**
		 * Same teardown for the download-and-bonus overlay and its containers.
		 */
		void emptyDownloadAndGetBonusDialog() {
			try
			{
				RelativeLayout dialogContainer = (RelativeLayout) findViewById(R.id.downloadAndGetBonusDialogParent);
				findViewById(R.id.downloadAndGetBonusDialogParentParent).setClickable(false);
				findViewById(R.id.downloadAndGetBonusDialogParentParent).setVisibility(View.GONE);

				dialogContainer.removeAllViews();
				dialogContainer.setVisibility(View.GONE);
				System.gc();
			}catch(Exception e){}
		}

		/**
		 * The toast is shown for any amount, but only a positive amount is added. The highest-coin
		 * statistic is updated when the new balance sets a record.
		 */
		public void bonusCoins(int bonusAmt) {
			Toast.makeText(this, "Adding Bonus to your Cash Worth!", Toast.LENGTH_SHORT).show();
			if (bonusAmt > 0) {
				gameData.getGameBank().addCoins(bonusAmt);
				GameStatistics stats = GameApplication.getInstance().getGameData().getGameStatistics();
				if (stats.isHighestCoinLevel(gameData.getGameBank().getAvailableCoins()))
					stats.setHighestCoinLevel(gameData.getGameBank().getAvailableCoins());
			}
		}
		
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// The first back press while the news container is visible only closes it and returns
			// false. Held-down repeats skip this and go straight to the exit dialog.
			if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
				try {
					if(newsContainer.getVisibility() == View.VISIBLE)
					{
						try{
							findViewById(R.id.btnNewsBubble).setVisibility(View.GONE);
						}
						catch(Exception e){}
						newsContainer.setVisibility(View.GONE);
						return false;
					}
				} catch (Exception e) {}
			}
			if (keyCode == KeyEvent.KEYCODE_BACK) {

				AlertDialog.Builder builder;
	        	// On Ice Cream Sandwich and later the builder is created with theme 0, which uses
	        	// the default dialog theme.
	        	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
	        	    builder = new AlertDialog.Builder(this, 0);
	        	}else{
	        	    builder = new AlertDialog.Builder(this);
	        	}
	        
	        	builder.setTitle("Leaving Application");
	            builder.setMessage("Would you like to leave now?");        
	            
	            builder.setPositiveButton("Rate Game", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try
						{
							Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.zalveren.poker.android"));
							startActivity(i);
						}
						catch(Exception e){}
					}
				});
	            // Only Yes finishes the activity; Rate Game opens the store page and No closes the
	            // dialog.
	            builder.setNeutralButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});

				builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					    dialog.cancel();
					}
				});

	            AlertDialog dialog = builder.create();
	            dialog.show();	            
				return true; 
			}

			return super.onKeyDown(keyCode, event);
		}
		/**
		 * Blocks a second tap on leaderboard, settings or statistics; onResume clears it.
		 */
		private boolean nextActivityEnabled;

		@Override
		public void onClick(View v) {
			
			try
			{
				// The click sound plays only when sound effects are on, and any failure to play it
				// is caught so navigation still happens.
				if(GameApplication.getInstance().getSettingsData().isSoundEffectsOn())
				{
					try
					{
						playSound(R.raw.button_pressed);
					}
					catch(IllegalStateException e)
					{
						ErrorHandler.handleException(e);
					}
					catch(Exception e){}
				}
			
			Intent inIntent;
			switch (v.getId()) {
			
			case R.id.bragButton:
			{
				inIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.zalveren.poker.android"));
				startActivity(inIntent);
			}
			break;
			case R.id.btnInviteBubble:
			{
				if(dialogEnabled) return;
				dialogEnabled = true; 
				inIntent = new Intent(HomeActivity.this,NewShareActivity.class);
				inIntent.putExtra("##intent_from##", 2);
				inIntent.putExtra("act", false);  
				startActivity(inIntent); 
			}
			break;	
			// The three ids share the purchase entry, with the same readiness check as the
			// best-deal button.
			case R.id.btnChipsBubble:
			case R.id.playerCoins_home_topbar:
			case R.id.imgCoin:
			{
				if(!GameApplication.getInstance().allowPurchases())
				{
					((GameApplication)getApplication()).trackEvent("PurchaseActivity", "Show_Purchase_List", "+CHIPS", "Fail");
					Toast.makeText(HomeActivity.this, "In Progress! Getting Available Packs of Chips... Please try again in a moment.", Toast.LENGTH_LONG).show();
				}
				else
				{
					((GameApplication)getApplication()).trackEvent("PurchaseActivity", "Show_Purchase_List", "+CHIPS", "Success");
					inIntent = new Intent(HomeActivity.this, PurchaseActivity.class);
					inIntent.putExtra(BEST_DEAL, false);
					inIntent.putExtra("act", false);
					startActivity(inIntent);
				}
			}
			break;
			
			case R.id.helpButton:
			{
				if(dialogEnabled) return;
				dialogEnabled = true; 
				 inIntent = new Intent(HomeActivity.this,HelpActivity.class);				
				 startActivity(inIntent); 
			}
			break;
			case R.id.leaderboardButton:
			{
				if(nextActivityEnabled) return;
				nextActivityEnabled = true; 
				 inIntent = new Intent(HomeActivity.this, LeaderboardActivity.class);
				 startActivity(inIntent); 
			}
			break;				
			case R.id.settingsButton:
			{
				if(nextActivityEnabled) return;
				nextActivityEnabled = true; 				
				inIntent = new Intent(HomeActivity.this, SettingsActivity.class);
				startActivity(inIntent); 
			}
			break;				
			case R.id.statisticsButton:
			{
				if(nextActivityEnabled) return;
				nextActivityEnabled = true; 	
				inIntent = new Intent(HomeActivity.this, StatisticsActivity.class);
				startActivity(inIntent); 
			}
			break;								

			case R.id.multiplayer_holdemtables:
			{
				// Each multiplayer button increments lastConnectionId so that connected() ignores
				// replies to earlier attempts. Without an rds id the login screen opens. A
				// disconnected server parks gameType and starts a connection. A connected one
				// launches at once and clears gameType.
				MWActivity.lastConnectionId++;
				invited = false;
				chName = "";
				gameType = GameType.HOLDEMTABLES;
				runInBackground = false;
				rdsid = GameApplication.getInstance().getGameData().getUser().getRdsId();
				if(rdsid == null || rdsid.equals(""))
				{
					launchLogin(R.id.multiplayer_holdemtables);
				}
				else
				{
					if(!accquireRemoteServer().isConnected())
					{
						loginRetryCount = 0;
						tryGameServerConnection(null);
					}
					else
					{
						launchMultiplayer(false, GameType.HOLDEMTABLES);
						gameType = null;
					}
				}
			}
			break;
			

			case R.id.multiplayer_tournament:
			{
				MWActivity.lastConnectionId++;
				invited = false;
				chName = "";
				gameType = GameType.TOURNAMENT;
				runInBackground = false;
				rdsid = GameApplication.getInstance().getGameData().getUser().getRdsId();
				if(rdsid == null || rdsid.equals(""))
				{
					launchLogin(R.id.multiplayer_tournament);
				}
				else
				{
					if(!accquireRemoteServer().isConnected())
					{
						loginRetryCount = 0;
						tryGameServerConnection(null);
					}
					else
					{
						launchMultiplayer(false, GameType.TOURNAMENT);
						gameType = null;
					}
				}
			}
			break;
			
			
			case R.id.multiplayer_playnow:
			{
				MWActivity.lastConnectionId++;
				invited = false;
				chName = "";
				gameType = GameType.RANDOMTABLE;
				runInBackground = false;
				rdsid = GameApplication.getInstance().getGameData().getUser().getRdsId();
				if(rdsid == null || rdsid.equals(""))
				{
					launchLogin(R.id.multiplayer_playnow);
				}
				else
				{
					if(!accquireRemoteServer().isConnected())
					{
						loginRetryCount = 0;
						tryGameServerConnection(null);
					}
					else
					{
						launchMultiplayer(false, GameType.RANDOMTABLE);
						gameType = null;
					}
				}
			}
			break;
			
			case R.id.multiplayer_playwithfriends:
			{
				
				invited = false;
				chName = "";
				gameType = GameType.RANDOMTABLE;
				// Uses the rdsid field as last set elsewhere, rather than reading it again from
				// the user.
				if(rdsid == null || rdsid.equals(""))
				{
					launchLogin(R.id.multiplayer_playwithfriends);
				}
				else
				{
					if(!accquireCommunicatingServer().isConnected())
					{
						// launchFriend marks that the friends screen was requested. An attempt
						// already in progress shows a progress dialog; otherwise the retry-or-exit
						// prompt appears.
						launchFriend = true;
							if(isConnectingToCommunicatingServer)
							{
								isShowProgressDialog = true;
								showProgressDialog("Connecting to server...");
							}
							else
							{
								showRetryExitForCommunicationServer(null);
							}
					}
					else
					{
						Intent interIntent = new Intent(this, FriendsActivity.class);
						startActivity(interIntent);
					}
				}
			}
			break;
			}
			}catch(Exception e){}

		}
 
		/**
		 * Runs the launch on gameServerHandler only for a game-server connection with a parked
		 * gameType whose connection id is still the latest. If Play Now sets id 5 and Tournament
		 * then sets 6, the reply for 5 is ignored. Returns true.
		 */
		@Override
		public boolean connected(RemoteGameServer rg, RemoteGameServer.SimpleCallbacks scb) {
			super.connected(rg, scb);
			
			final RemoteGameServer g = rg;
			final RemoteGameServer.SimpleCallbacks s = scb;
			gameServerHandler.post(new Runnable() {
			
				@Override
				public void run() {
					if(g.serverType == GameServer.GAME_SERVER)
					{
						if(gameType != null && MWActivity.lastConnectionId == s.connectionId)
						{
							hideProgressDialog();
							launchMultiplayer(false, gameType);
							gameType = null;
						}
					}
					
				}
			});
			
			return true;
		}
		
		private Handler inviteButtonHandler;
		/**
		 * Delay in milliseconds before the invite bubble is shown, both after resume and after a
		 * hide cycle.
		 */
		public final int INVITE_BUTTON_SHOW_DELAY = 1500;
		public final int SHOW_INVITE_BUTTON = 1024;
		public final int HIDE_INVITE_BUTTON = 1025;
		
		public static int DRAW_ARROWS = 100;
		
		public Handler scrollArrowsHandler;
		
		public HomeActivity()
		{
			// Both handlers are created in the constructor, so they belong to the thread that
			// builds the activity.
			inviteButtonHandler = new Handler()
			{
				@Override
				public void handleMessage(Message msg) {
					try{
						if(msg.what == SHOW_INVITE_BUTTON)
						{
							startInviteButtonAnim();
						}
						else if(msg.what == HIDE_INVITE_BUTTON)
						{
							// A hide message shrinks the bubble and schedules it to reappear 1.5 s
							// later.
							hideInviteButtonAnim(true);
							Message msg2 = new Message();
							msg2.what = SHOW_INVITE_BUTTON;
							inviteButtonHandler.sendMessageDelayed(msg2, INVITE_BUTTON_SHOW_DELAY);
						}
					}
					catch(Throwable t)
					{
						ErrorHandler.handleException(t);
					}
				}
			};
			
			scrollArrowsHandler = new Handler()
			{
				@Override
				public void handleMessage(Message msg) {
				    
						if(msg.what == DRAW_ARROWS)
						{
							ImageView leftArrow = ((ImageView)findViewById(R.id.leftArrow));
							ImageView rightArrow = ((ImageView)findViewById(R.id.rightArrow));
							
							MyHorizontalScrollView scrollV = (MyHorizontalScrollView)findViewById(R.id.scrollView);
							// scrollDiff is the largest possible scroll offset: content 1600 px
							// wide in a 1000 px view gives 600. At offset 0 the left arrow hides,
							// and at 600 the right arrow hides.
							int scrollDiff = (scrollV.getChildAt(0).getMeasuredWidth() - scrollV.getMeasuredWidth());
							
							if(scrollV.getScrollX() == 0) leftArrow.setVisibility(View.INVISIBLE);
							else leftArrow.setVisibility(View.VISIBLE);
							if(scrollV.getScrollX() == scrollDiff) rightArrow.setVisibility(View.INVISIBLE);
							else rightArrow.setVisibility(View.VISIBLE);
						}
							
				}
			};
		}

		@Override
		public void dataChanged() {
			try{
				try{
					super.dataChanged();
				}catch(Exception e){ErrorHandler.handleException(e);}


				setPlayerFBImageBitmap();
    		}
    		catch(Throwable t){ErrorHandler.handleException(t);}
		
		}
		

		/**
		 * Shows the cached bitmap for the player's picture URL or, until it is downloaded, the
		 * downloader's temporary Facebook bitmap.
		 */
		public void setPlayerFBImageBitmap() {
				MWBitmap mwb = imageDownloader.getBitmap(playerImageUrl);
				if(mwb != null && mwb.bitmap != null)
				{
					if(!mwb.imViews.containsKey(playerImage))
						mwb.imViews.put(playerImage, playerImage);
					playerImage.setImageBitmap(mwb.bitmap);
				}
				else
				{
					playerImage.setImageBitmap(imageDownloader.getFBTempBitmap());
				}
				
				playerImage.invalidate();
		}

		/**
		 * Resets the chat retry counter before each attempt. It removes further queued connect
		 * messages, so several posts in quick succession lead to one attempt.
		 */
		private class ServerConnectionHandler extends Handler {
			private static final int MESSAGE_CONNECT_SERVER = 0;
			
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == MESSAGE_CONNECT_SERVER)
				{
					loginRetryCount_communicatingServer = 0;
					tryCommunicatingServerConnection(false, null);
					removeMessages(MESSAGE_CONNECT_SERVER);
				}
			}
		}

		@Override
		public boolean rawResponse(String resp) {
			return true;
		}
}
