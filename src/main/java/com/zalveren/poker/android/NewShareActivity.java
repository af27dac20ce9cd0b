/*
 * Runs a full-screen screen where a player spreads their own coupon code and redeems friends'
 * codes for chips. onCreate reads the '##intent_from##' extra and adds either an invite or a share
 * button row, then wires the six buttons it finds to onClick. updateUI fills the coupon and
 * jackpot text from the device UUID and a redeem counter kept in MWDeviceGlobals.config. Each tap
 * logs an analytics event and hands off to WhatsApp, Twitter, Facebook share or invite dialogs, or
 * a Google Play services app invite; results come back through onActivityResult or Facebook
 * callbacks. Redeeming goes through dialog 1024, a local promotional-code check, then an HTTP
 * check in fireUniqueCheck whose reply lands in connectionSuccessful or connectionFailed.
 */
package com.zalveren.poker.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.facebook.ProfileTracker;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.PlusOneButton;
import com.mw.commonutils.MWActivity;
import com.mw.commonutils.MWDeviceGlobals;
import com.mw.commonutils.MWHttpCallback;
import com.mw.commonutils.MWHttpConnection;
import com.zalveren.poker.android.user.FacebookManager;
import com.zalveren.poker.android.utils.NetworkUtils;
import com.zalveren.poker.utils.ErrorHandler;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;

public class NewShareActivity extends AbstractMasterActivity implements OnClickListener, MWHttpCallback, AppUtilsCallBack {

	/**
	 * Reports the boolean read from the "act" intent extra in onCreate; it is false when the extra
	 * is absent.
	 */
	@Override
	public boolean fromGameScreen() {
		return fromgamescreen;
	}
	
    public static final String DOWNLOAD_STATE = "download";
    /**
     * Config key for the count of friend coupons redeemed on this device; jackpotAvailable and the
     * jackpot reward both compare it against 5.
     */
    public static final String NUM_INVITE_ACCEPT_COUPONS = "#ss_num_invite_accept_coupons_ss#";
    /**
     * Config key that holds 0 until the first server-confirmed redeem and 1 afterwards; it sets
     * the first=1 or first=0 flag in the redeem request.
     */
    public static final String INVITE_COUPON_STATE = "invite_coupon";
    /**
     * Config key set to 1 once the local promotional code has been used, so that code pays out
     * only once per device.
     */
    public static final String PROMOTION_COUPON_STATE = "promotion_coupon";
	 /**
	  * The string constants from here to __JACKPOTACHIEVED are the category, action and label
	  * arguments passed to GameApplication.trackEvent.
	  */
	 public static final String __NAME = "ShareActivity";
	
	public static final String  __SHARE = "Share";
	
	public static final String  __REDEEMBUTTON = "RedeemButton";
	public static final String  __REDEEMBUTTONPOPUP = "RedeemButtonPopup";
	
	public static final String  __SHARELAUNCH = "Launch";
	public static final String  __SHARESUCCESS = "Success";
	public static final String  __SHAREFAIL = "Fail";
	public static final String  __SHARECLOSE = "Close";
	
	public static final String  __SHAREWHATSAPP = "WhatsappShare";
	public static final String  __SHAREGPLUS = "G+Share";
	public static final String  __SHAREFB = "FBShare";
	public static final String  __SHARETWITTER = "TwitterShare";
	
	public static final String  __INVITEWHATSAPP = "WhatsappInvite";
	public static final String  __INVITEGPLUS = "G+Invite";
	public static final String  __INVITEFB = "FBInvite";
	public static final String  __INVITETWITTER = "TwitterInvite";
	
	public static final String  __PLUSONE = "PlusOne";
	
	public static final String  __JACKPOTACHIEVED = "JackpotAchieved";
	/**
	 * Set from the "act" intent extra and exposed through fromGameScreen.
	 */
	public boolean fromgamescreen = false;
	private static final String TAG = "NewShareActivity";	
	/**
	 * Request codes that onActivityResult matches; results with any other code are passed to the
	 * Facebook callbackManager.
	 */
	private static final int REQUEST_INVITE = 0;
	private static final int REQUEST_SHARE_GOOGLE_PLUS = 1;
	private static final int PLUS_ONE_REQUEST_CODE = 12;
	
	
	PlusOneButton mPlusOneButton;
	
	ImageButton fbButton;
	ImageButton gPlusButton;
	Button okButton;
	Button redeemButton;
	ImageButton whatsappButton;
	ImageButton twitterButton;
	
	/**
	 * Chooses the button row and the wording: 2 adds the invite row and is kept when the extra is
	 * missing; 1 adds the share row. Any other value adds no row.
	 */
	int entryPoint = 2;
	
	 /* Client for interacting with Google APIs. */
    private	GoogleApiClient mGoogleApiClient;
	
	/**
	 * Helper used for Play services checks, Google app invites and Google share intents.
	 */
	AppUtils appUtils;
	
	/**
	 * Message shown in red inside the redeem dialog; callers set it before showUNDialog so the
	 * rebuilt dialog shows it.
	 */
	private String errorText = "";
	/**
	 * Created on the first Facebook share and reused on later shares.
	 */
	private ShareDialog shareDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);  // Hide your top bar
		
		setContentView(R.layout.sharelayout);

		try {
			fromgamescreen = getIntent().getBooleanExtra("act", false);
		} catch (Throwable e) {
			ErrorHandler.handleException(e);
		}
		
		try {
			// If the intent has no extras, getExtras() returns null and the empty catch leaves
			// entryPoint at 2.
			entryPoint = getIntent().getExtras().getInt("##intent_from##", 2);
		} catch (Throwable e2) {
		}
		
		if(entryPoint == 2){
			// The row is inflated with attachToRoot false and then added by hand, so the parent's
			// layout params still apply to it.
			LinearLayout theParent = (LinearLayout)findViewById(R.id.buttons_parent);
			LayoutInflater layoutInflater = (LayoutInflater) LayoutInflater.from(this);
			LinearLayout inviteButtonsParent =
					(LinearLayout) layoutInflater.inflate(R.layout.invite_buttons, theParent,false);
			theParent.addView(inviteButtonsParent);
		}else if(entryPoint == 1){
			LinearLayout theParent = (LinearLayout)findViewById(R.id.buttons_parent);
			LayoutInflater layoutInflater = (LayoutInflater) LayoutInflater.from(this);
			LinearLayout inviteButtonsParent =
					(LinearLayout) layoutInflater.inflate(R.layout.share_buttons, theParent,false);
			theParent.addView(inviteButtonsParent);
		}
		
		// If a view id is missing from the inflated layouts, the first call on its null reference
		// throws. The catch then skips wiring the buttons after it instead of failing onCreate.
		try{
			okButton = (Button)findViewById(R.id.okButton);
			redeemButton= (Button)findViewById(R.id.redeemCouponButton);
			whatsappButton = (ImageButton)findViewById(R.id.whatsappButton);
			fbButton= (ImageButton)findViewById(R.id.facebookButton);
			gPlusButton = (ImageButton)findViewById(R.id.googlePlusButton);
			twitterButton = (ImageButton)findViewById(R.id.twitterButton);
			
			okButton.setOnClickListener(this);
			redeemButton.setOnClickListener(this);
			whatsappButton.setOnClickListener(this);
			fbButton.setOnClickListener(this);
			gPlusButton.setOnClickListener(this);
			twitterButton.setOnClickListener(this);
		}catch(Throwable e){
			
		}
		
		try {

			appUtils = new AppUtils(this);
			// The Google API client is built only when Play services are available; otherwise
			// mGoogleApiClient stays null, which onStart and onStop check for.
			if(AppUtils.checkPlayServices(NewShareActivity.this)){
			mPlusOneButton = (PlusOneButton) findViewById(R.id.plus_one_button);
			// Client for the App Invite API
	        mGoogleApiClient = new GoogleApiClient.Builder(this)
	                .addApi((com.google.android.gms.common.api.Api) com.google.android.gms.appinvite.AppInvite.API)
	                .build();
			}
			// Runs after the buttons are looked up because updateUI may hide whatsappButton.
			updateUI();
		} catch (Throwable e) {
		}
	}
		
	
	/**
	 * True while fewer than five friend coupons have been redeemed; for example, a count of 4
	 * gives true and 5 gives false.
	 */
	public boolean jackpotAvailable(){
		return (numInviteCoupons()<5);
	}
	
	public int numInviteCoupons(){
		// A missing key or any config error counts as zero redeemed coupons.
		try{return MWDeviceGlobals.config.getInt(NUM_INVITE_ACCEPT_COUPONS);}catch(Exception e){return 0;}
	}
	public void incrementCouponAccept(){
		try{
			// Read-modify-write of the stored counter; any failure is ignored, and the count then
			// stays as it was.
			MWDeviceGlobals.config.put(NUM_INVITE_ACCEPT_COUPONS, (numInviteCoupons() + 1));
		}catch(Exception e){}
	}

	/**
	 * Rebuilds the texts from the current coupon count and entryPoint. The outer catch means a
	 * missing view stops the remaining updates without crashing.
	 */
	public void updateUI(){
		
		try{
			
			TextView couponTextView = (TextView)findViewById(R.id.couponText);
			couponTextView.setText(getCouponCode());
			
			TextView earnChipsTextView = (TextView)findViewById(R.id.earnChipsText);
			earnChipsTextView.setText("2. Get Friend's coupon & Redeem below for " +
					com.mw.libgdxgeneral.Utils.insertCommas(String.valueOf(50000L)) + " chips");
			
			// While the jackpot is open, the counter shows progress, for example "3/5 " after
			// three redeems; once it is reached, the progress row is hidden instead.
			if(jackpotAvailable()){
				TextView numCoupons = (TextView)findViewById(R.id.couponAvailCount);
				numCoupons.setText(numInviteCoupons()+"/5 ");
				TextView jackpotText = (TextView)findViewById(R.id.jackpotWinConditionText);
				jackpotText.setText("Need 5 coupons of friends for " + 
						com.mw.libgdxgeneral.Utils.insertCommas(String.valueOf(1000000L)) + " JACKPOT");
				
			}else{
				// The jackpot views may not exist in every layout, so a failure here only skips
				// the retitling.
				try{
					TextView jackpotWinText = (TextView)findViewById(R.id.jackpotTitle);
					jackpotWinText.setText("50K+ CHIPS!");
					
					LinearLayout jackpotStatusTextParent = (LinearLayout)findViewById(R.id.jackpotStatusTextParent);
					jackpotStatusTextParent.setVisibility(View.GONE);
																		
				}catch(Throwable e1){
					//no jackpot
				}
			}
			
			
			// Wording of the first line: the share entry point always invites friends; the invite
			// entry point offers a jackpot chance while fewer than five coupons are redeemed, then
			// plain inviting.
			if(entryPoint == 1){
				TextView shareTextView = (TextView)findViewById(R.id.shareCouponText);
				shareTextView.setText("1. Share your coupon - " + getCouponCode() + " & Invite friends to Redeem!");
			}else{
				if(jackpotAvailable() && entryPoint != 1){
					TextView shareTextView = (TextView)findViewById(R.id.shareCouponText);
					shareTextView.setText("1. Share your coupon - " + getCouponCode() + " & Win JACKPOT chance!");
				}else if(!jackpotAvailable()){
					TextView shareTextView = (TextView)findViewById(R.id.shareCouponText);
					shareTextView.setText("1. Share your coupon - " + getCouponCode() + " & Invite friends");
				}
			}
			//not installed
			if(!installed("com.whatsapp")){
				whatsappButton.setVisibility(View.GONE);
				LinearLayout whatsAppParent = (LinearLayout)findViewById(R.id.whatsappButtonParent);
				whatsAppParent.setVisibility(View.GONE);
			}
			
			
		}catch(Throwable e){
			
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		if(id == 2){
			// Kept in the pdialog field so the network callbacks can cancel it later.
			pdialog = new ProgressDialog(this);
			pdialog.setMessage("Checking Coupon validity...");
			pdialog.setIndeterminate(true);
			// Cancelling only closes the spinner; the listeners are empty, so the request keeps
			// running and its reply is still handled.
			pdialog.setCancelable(true);
			pdialog.setOnCancelListener(new OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});
			pdialog.setOnDismissListener(new OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
				}
			});
			return pdialog;
		}else if(id == 1024){
			
			LayoutInflater li = LayoutInflater.from(this);
			View promptsView = li.inflate(R.layout.redeem_dialog, null);

			final EditText et1 = (EditText) promptsView.findViewById(R.id.username_edit);
			// Each rebuild starts with an empty field, because the dialog is removed and recreated
			// on every showUNDialog.
			et1.setText("");							
			
			final TextView tx1 = (TextView)promptsView.findViewById(R.id.ldbd_info_view);
			tx1.setText(errorText);
			tx1.setTextColor(0xFFFA3B51);
			
			// On API 14 and higher, the two-argument builder is used with theme 0.
			AlertDialog.Builder the_builder = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH ?
					new AlertDialog.Builder(this, 0) : new AlertDialog.Builder(this);
			
			the_builder = the_builder.setIcon(0).setTitle("Enter below Friend's Coupon code who you invited").setView(promptsView);
			the_builder = the_builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {					
					// An empty entry reopens the dialog with an error instead of contacting the
					// server.
					if(et1.getText().toString().length()<=0){
						errorText = "Coupon Empty!";
						showUNDialog();
					}else{	
						/*Check if any of promotion coupons got entered*/
						try{
							// The trimmed code "POKER1" is settled locally: it pays 50000 chips
							// the first time, and after that it reports reuse. Both paths return
							// before any network call. Any other input, untrimmed, goes to
							// fireUniqueCheck.
							if("POKER1".equals(et1.getText().toString().trim())){
								if(getPromotionCouponState()==0){
									MWDeviceGlobals.config.put(PROMOTION_COUPON_STATE, 1);
									showToastShort("Coupon Code Valid. Awarding " + com.mw.libgdxgeneral.Utils.insertCommas(String.valueOf(50000L)) + " Chips.");
									giveBonus(50000L,false);
									GameApplication application = (GameApplication) getApplication();
									application.trackEvent(__NAME, __SHARE, __REDEEMBUTTONPOPUP, "PROMOTION_POKER1");
									return;
								}else{
									errorText = "Coupon Already Used!";
									showUNDialog();
									GameApplication application = (GameApplication) getApplication();
									application.trackEvent(__NAME, __SHARE, __REDEEMBUTTONPOPUP, "PROMOTION_POKER1_RESUSE");
									return;
								}
							}
						}catch(Throwable e){
							
						}
						fireUniqueCheck(et1.getText());
					}
				}
				});
			// Cancel logs a close event; the back key is covered separately by the cancel listener
			// below.
			AlertDialog alert = the_builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					
					GameApplication application = (GameApplication) getApplication();
					application.trackEvent(__NAME, __SHARE, __REDEEMBUTTONPOPUP, __SHARECLOSE);
					if(dialog!=null){try{dialog.dismiss();}catch(Throwable e){}}
				}
			}).create();
			alert.setCancelable(true);
			alert.setOnCancelListener(new OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					GameApplication application = (GameApplication) getApplication();
					application.trackEvent(__NAME, __SHARE, __REDEEMBUTTONPOPUP, __SHARECLOSE);
				}
			});
			return alert;
		}else if(id == 2048){
			// Static help text describing the five-friend procedure; it has one OK button that
			// dismisses it.
			AlertDialog.Builder ad = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH ?
					new AlertDialog.Builder(this, 0) : new AlertDialog.Builder(this);
			ad.setIcon(0)
					.setTitle("Coupon Scheme Details & Procedure")
					.setMessage("1. Invite your friend with your Coupon code\n2. Ask him to install the game and redeem your code \n3. After he gets chips, Ask his Coupon code and redeem it on your phone\n4. Then only you will receive chips & Coupon will be valid\n5. Repeat above for 5 friends to receive JACKPOT")				
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							try{
								dialog.dismiss();
							}catch(Throwable e){}
							
						}
					});
			AlertDialog ale = ad.create();
			ale.setCancelable(true);
			return ale;
		}

		return super.onCreateDialog(id);
	}
	
	/**
	 * Returns 0 when the key was never stored or cannot be read, so a device that has not redeemed
	 * before sends first=1.
	 */
	public static long getInviteCouponState(){
		try{
			return MWDeviceGlobals.config.getLong(INVITE_COUPON_STATE);
		}catch(Throwable t){
			return 0;
		}
	}
	
	public static long getPromotionCouponState(){
		try{
			return MWDeviceGlobals.config.getLong(PROMOTION_COUPON_STATE);
		}catch(Throwable t){
			return 0;
		}
	}
	
	/**
	 * Tracks the redeem request in flight, so the HTTP callbacks ignore other connections; each
	 * callback sets it back to null once handled.
	 */
	MWHttpConnection uniq = null;
	/**
	 * Set by onCreateDialog(2) and cancelled by each outcome of the redeem request.
	 */
	ProgressDialog pdialog = null;
	
	/**
	 * Shows the spinner, then starts an HTTP request with action=coup, my set to the first seven
	 * UUID characters, fr set to the URL-encoded entered code, and first set from
	 * getInviteCouponState. The reply arrives asynchronously in connectionSuccessful or
	 * connectionFailed.
	 */
	public void fireUniqueCheck(CharSequence fileName){
		showDialog(2);
		try{		    
		    uniq = new MWHttpConnection(
		    		"http://profile.cardgame.example/gameserver_pkr?action=coup&my=" + MWDeviceGlobals.UUID.substring(0, 7)
		    		+ "&fr=" + URLEncoder.encode(fileName.toString(),"UTF-8")
		    		+ (getInviteCouponState()==0?"&first=1":"&first=0") ,
		    		this
		    		);
		    uniq.fetch();
		}catch(Throwable nn){
			try{pdialog.cancel();}catch(Throwable t){}
			errorText = "Internet Connection required to redeem Coupon code!";
			showUNDialog();
		}
	}
	
	@Override
	public void connectionSuccessful(MWHttpConnection connection, String message) {
		  if(connection == uniq){
			  uniq = null;
			  try{
				  if("0".equals(message)){
					  try{pdialog.cancel();}catch(Throwable t){}
					  // The first accepted redeem flips the state to 1, so later requests send
					  // first=0.
					  MWDeviceGlobals.config.put(INVITE_COUPON_STATE, 1);
					  updateUI();
					  // The check runs before the counter is incremented. With 4 earlier redeems,
					  // 4+1 equals 5, so this fifth redeem pays 1,050,000 chips instead of 50,000,
					  // and the counter then becomes 5.
					  if((numInviteCoupons()+1) == 5){
						  showToastLong("JACKPOT! Awarding " + com.mw.libgdxgeneral.Utils.insertCommas(String.valueOf(1050000L)) + " Chips.");
						  giveBonus(1050000L,false);
					  }else{
						  showToastShort("Coupon Code Valid. Awarding " + com.mw.libgdxgeneral.Utils.insertCommas(String.valueOf(50000L)) + " Chips.");
						  giveBonus(50000L,false);
					  }
					  incrementCouponAccept();				  
					  GameApplication application = (GameApplication) getApplication();
					  application.trackEvent(__NAME, __SHARE, __REDEEMBUTTONPOPUP, __SHARESUCCESS);
					  // A successful redeem closes the screen after the toast and the analytics
					  // event.
					  finish();
				  }else{
					  try{pdialog.cancel();}catch(Throwable t){}
					  errorText = "Invalid Coupon! Try Coupons of friends who you invited or the one who invited you. Promotional Coupons can also be used!";
					  showUNDialog();
					  GameApplication application = (GameApplication) getApplication();
					  application.trackEvent(__NAME, __SHARE, __REDEEMBUTTONPOPUP, __SHAREFAIL);
				  }
			  }catch(JSONException e1){
				  e1.printStackTrace();
					if(getWindow() != null){
						try{
							showDialog(1);
						}catch(Exception e){
							
						}
					}
				}
		  }
	}

	@Override
	public void connectionSuccessful(MWHttpConnection connection, byte[] rawData, int length) {
	}

	@Override
	public void connectionFailed(MWHttpConnection connection, int errorCode, String reason) {
		  if(connection == uniq){
			  uniq = null;
			  try{pdialog.cancel();}catch(Throwable t){}
			  GameApplication application = (GameApplication) getApplication();
			  application.trackEvent(__NAME, __SHARE, __REDEEMBUTTONPOPUP, __SHAREFAIL);
			  errorText = "Please Check your Internet Connection. Server unreachable";
			  showUNDialog();
		  }
	}

	
	/**
	 * Removing dialog 1024 first forces onCreateDialog to rebuild it with the current errorText
	 * and an empty field. The window check and the catch keep a late call, for example during
	 * finishing, from crashing.
	 */
	public void showUNDialog(){
		removeDialog(1024);
		if(getWindow() != null){
			try{
				showDialog(1024);
			}catch(Exception e){
				
			}
		}
	}
	
	@Override
	public String getShareMsgNew(){
		return (getShareMsgText() + "http://config.cardgame.example/rdr?appid=MW_PKR_GPLUS");
	}
	
	@Override
	public String getShareMsgText(){
		// The text ends with a space, so the link appended by getShareMsgNew stays separated from
		// it.
		return ("Texas Hold\'Em Poker is terrific. " + "Use my coupon - " + getCouponCode() + " to get " + com.mw.libgdxgeneral.Utils.insertCommas(String.valueOf(50000L)) + " chips. ");

	}
	
	@Override
	public void onPause() {
		// Cleared while paused, so the Facebook trackers ignore profile and token changes that
		// arrive in the background.
		is_share_onTop = false;
		super.onPause();
	}
	
	@Override
	protected void onResume() {	
		super.onResume();
		is_share_onTop = true;
		try{
	    	// The +1 button is reinitialized on every resume with PLUS_ONE_REQUEST_CODE, whose
	    	// result onActivityResult logs.
	    	if(AppUtils.checkPlayServices(NewShareActivity.this)){
	    		mPlusOneButton.initialize("https://play.google.com/store/apps/details?id=com.zalveren.poker.android", PLUS_ONE_REQUEST_CODE);
	    	}
		} catch (Throwable e) {
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with the disconnect in onStop; both are skipped when Play services were missing
		// at creation.
		try{if(mGoogleApiClient != null)mGoogleApiClient.connect();}catch(Throwable t){}
	}

	@Override
	protected void onStop() {
		try{if (mGoogleApiClient != null)mGoogleApiClient.disconnect();} catch (Throwable t) {}
		super.onStop();
	}
	
	/**
	 * Either value of use_dialog starts the same app-invite flow under REQUEST_INVITE; its result
	 * is handled in onActivityResult.
	 */
	public void inviteOnGooglePlus(final boolean use_dialog){
		if(use_dialog){
			try {

				appUtils.startAppInvite(NewShareActivity.this, REQUEST_INVITE);
			} catch (Throwable e) {
			}
		}else{
			try{				
				appUtils.startAppInvite(NewShareActivity.this, REQUEST_INVITE);
			}catch(Throwable e2){}
		}
	}
	
	
	public void showcoupondetails(){
		showDialog(2048);
	}
	
	@Override
	public void onClick(View v) {	
		switch(v.getId())
		{
		case R.id.twitterButton:
			try{
				if(entryPoint ==2){					
					GameApplication application = (GameApplication) getApplication();
					application.trackEvent(__NAME, __SHARE, __INVITETWITTER, __SHARELAUNCH);	
				}else if(entryPoint ==1){
					GameApplication application = (GameApplication) getApplication();
					application.trackEvent(__NAME, __SHARE, __SHARETWITTER, __SHARELAUNCH);	
				}
				postOnTwitter();
			}catch(Throwable e){
				
			}
			break;	
		case R.id.whatsappButton:
			if(entryPoint ==2){					
				GameApplication application = (GameApplication) getApplication();
				application.trackEvent(__NAME, __SHARE, __INVITEWHATSAPP, __SHARELAUNCH);	
			}else if(entryPoint ==1){
				GameApplication application = (GameApplication) getApplication();
				application.trackEvent(__NAME, __SHARE, __SHAREWHATSAPP, __SHARELAUNCH);	
			}
			onClickWhatsApp();
			
		break;
		// Both of these ids open the scheme-details dialog 2048.
		case R.id.detailsbut:
			showcoupondetails();
			break;
		case R.id.giftbut:
			showcoupondetails();
		break;
		case R.id.okButton:
			try{
				finish();
			}catch(Throwable e){
				
			}
			break;
		case R.id.facebookButton:
			try{
				if(entryPoint ==2){					
					GameApplication application = (GameApplication) getApplication();
					application.trackEvent(__NAME, __SHARE, __INVITEFB, __SHARELAUNCH);		
					inviteFbFriends();
				}else if(entryPoint ==1){
					GameApplication application = (GameApplication) getApplication();
					application.trackEvent(__NAME, __SHARE, __SHAREFB, __SHARELAUNCH);	
					shareOnFb();
				}
			}catch(Throwable e){
				
			}
			break;
		case R.id.googlePlusButton:
			try{
				if(entryPoint ==2){					
					GameApplication application = (GameApplication) getApplication();
					application.trackEvent(__NAME, __SHARE, __INVITEGPLUS, __SHARELAUNCH);	

					inviteOnGooglePlus(false);
				}else if(entryPoint ==1){
					GameApplication application = (GameApplication) getApplication();
					application.trackEvent(__NAME, __SHARE, __SHAREGPLUS, __SHARELAUNCH);	

					appUtils.shareOnGPlus(this, REQUEST_SHARE_GOOGLE_PLUS);
				}
			}catch(Throwable e){
				
			}
			break;	
		// errorText is cleared first, so a fresh redeem dialog shows no leftover error from an
		// earlier attempt.
		case R.id.redeemCouponButton:			
			GameApplication application = (GameApplication) getApplication();
			application.trackEvent(__NAME, __SHARE, __REDEEMBUTTON, __SHARELAUNCH);	
			errorText = "";
			showUNDialog();
			
		break;
		}
	}
	
	/**
	 * Sends the share text straight to the WhatsApp package and closes this screen. If no activity
	 * can take the intent, startActivity throws, the catch swallows it, and the screen stays open.
	 */
	public void onClickWhatsApp(){
		try{
			String exactshareMsg = getShareMsgNew();
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_TEXT, exactshareMsg);
			sendIntent.setType("text/plain");
			sendIntent.setPackage("com.whatsapp");
			startActivity(sendIntent);	
			finish();
		}catch(Throwable e){
		}
	}
	
	/**
	 * Checks linearly through every installed application for an exact package-name match; any
	 * exception is reported as not installed.
	 */
	public boolean installed(String id){
		try{
			PackageManager pm = getPackageManager();
			List<ApplicationInfo> l = pm.getInstalledApplications(PackageManager.GET_META_DATA);
			Iterator<ApplicationInfo> i = l.iterator();
			while(i.hasNext()){
				ApplicationInfo info=i.next();
				if(id.equals(info.packageName)){
					return true;
				}
			}
			return false;
		}catch(Throwable e){
			
		}
		return false;
	}
	
	/**
	 * Adds chips to the game bank. With singleTime set, the config flag limits the payout to once
	 * and shows a toast; every call in this class passes false, so those calls always pay. The
	 * method returns true even if updating the bank failed.
	 */
	public boolean giveBonus(long bonus, boolean singleTime){		
		if(singleTime){
			try{if(MWDeviceGlobals.config.getBoolean("STAG_SHARE_SHAREBONUS_GIVEN_#"))return false;}catch(Throwable e){}
		}
		try{GameApplication.getInstance().getGameData().getGameBank().setAvailableCoins(GameApplication.getInstance().getGameData().getGameBank().getAvailableCoins() + bonus);}catch(Throwable e){}
		if(singleTime){
			showToastShort("Adding Share Bonus to your Chip Worth.");
			try{MWDeviceGlobals.config.put("STAG_SHARE_SHAREBONUS_GIVEN_#",true);}catch(Throwable e){}
		}
		return true;
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try{
			super.onActivityResult(requestCode, resultCode, data);		
			if (requestCode == REQUEST_INVITE) {		
				if (resultCode == Activity.RESULT_OK) {
					String[] ids = AppInviteInvitation.getInvitationIds(resultCode, data);				
					GameApplication application = (GameApplication) getApplication();
					// The logged value is the number of invitations sent when the coupon code came
					// from the UUID, and -1 when the fallback code was used.
					application.trackEvent(__NAME, __SHARE, __INVITEGPLUS, __SHARESUCCESS, getCouponCodeType()>=0?ids.length:getCouponCodeType());			
					finish();
				} else {
					GameApplication application = (GameApplication) getApplication();
					application.trackEvent(__NAME, __SHARE, __INVITEGPLUS, __SHAREFAIL);	
					showToastShort("Sending Coupon code to Friends Failed!");
				}		
			}else if (requestCode == REQUEST_SHARE_GOOGLE_PLUS) {		
				if (resultCode == Activity.RESULT_OK) {			
					GameApplication application = (GameApplication) getApplication();
					application.trackEvent(__NAME, __SHARE, __SHAREGPLUS, __SHARESUCCESS, getCouponCodeType());
					finish();
				} else {
					GameApplication application = (GameApplication) getApplication();
					application.trackEvent(__NAME, __SHARE, __SHAREGPLUS, __SHAREFAIL);	
					showToastShort("Sharing Coupon code Failed!");
				}		
			}else if(requestCode == PLUS_ONE_REQUEST_CODE){
				if(resultCode == Activity.RESULT_OK){
					GameApplication application = (GameApplication) getApplication();
					application.trackEvent(__NAME, __SHARE, __PLUSONE, __SHARESUCCESS);					
				}else{
					GameApplication application = (GameApplication) getApplication();
					application.trackEvent(__NAME, __SHARE, __PLUSONE, __SHAREFAIL);	
				}
			}else{
				// Results with unmatched codes belong to the Facebook login, share or invite
				// dialogs, which report only once callbackManager has received them.
				if(callbackManager!=null){
					callbackManager.onActivityResult(requestCode, resultCode, data);
				}
			}
		}catch(Throwable e){
			
		}
	}
	
	
	 /**
	  * When this is 1, a profile change triggers handleSharing; every Facebook share and invite
	  * callback resets it to 0.
	  */
	 int pendingSharing=0;  
	 private boolean is_share_onTop = false;

		@Override
		public void onProfileChanged() {		
			 if(pendingSharing==1){
				 handleSharing();
			 }
		}
	 
	/**
	 * Must run before any Facebook dialog is shown, because handleSharing and inviteFB register
	 * their callbacks on callbackManager. The managers and trackers are created only once, but the
	 * trackers are restarted on every call.
	 */
	public void initFB(){
		
		facebookManager= FacebookManager.getInstance();
		facebookManager.setContext(this);
		if(callbackManager==null){
			callbackManager = CallbackManager.Factory.create();
			LoginManager.getInstance().registerCallback(callbackManager, facebookManager.loginResult);
		}
		if(profileTracker == null){
			profileTracker = new ProfileTracker(){
				@Override
				protected void onCurrentProfileChanged(Profile oldProfile,
						Profile currentProfile){
					if(!is_share_onTop)
						return;
					if(currentProfile == null)
						return;
					onProfileChanged();
				}
			};
	     }
	       profileTracker.startTracking();

	       if(accessTokenTracker == null){
	    	   accessTokenTracker = new com.facebook.AccessTokenTracker(){

				@Override
				protected void onCurrentAccessTokenChanged(
						AccessToken oldAccessToken,
						AccessToken currentAccessToken) {
					// Token changes are received but currently lead to no action beyond this
					// check.
					if(!is_share_onTop)
						return;
					
				}

	    	   };
	       }
	       accessTokenTracker.startTracking();
	}
	
	/**
	 * The connection is checked first; when offline, an alert is shown and no share dialog is
	 * built.
	 */
	public void shareOnFacebook(){
			if (!NetworkUtils.isInternetWorking(NewShareActivity.this) ) {
				NetworkUtils.buildNetworkAlertDialogWithOKButton(NewShareActivity.this, 
						getString(R.string.networkError),
						getString(R.string.checkInternetConnection )).show();
				return ;
			}	
			handleSharing();
	}
	
	@Override
	public void postOnFB(ShareDialog shared){		
		  ShareLinkContent content = new ShareLinkContent.Builder()
		  .setContentUrl(Uri.parse("https://www.facebook.com/example-poker-page"))
		  .build();
		  if (ShareDialog.canShow(ShareLinkContent.class)) {
			  shared.show(content);
		  }
	}
	
	/**
	 * Registers a fresh callback on the reused ShareDialog each time and then shows it. Every
	 * outcome resets pendingSharing and stops both trackers; only success closes the screen.
	 */
	public void handleSharing(){
	 try{
		 
		 	if(shareDialog == null){
		 		shareDialog = new ShareDialog(this);
		 	}
		 	FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {

		 		@Override
		 		public void onCancel() {
		 			pendingSharing = 0;
		 			try{
		 				if (accessTokenTracker != null)
		 					accessTokenTracker.stopTracking();
		 			}catch(Throwable e){}
		 			try{
		 				if (profileTracker != null)
		 					profileTracker.stopTracking();
		 			}catch(Throwable e){}
		 			GameApplication application = (GameApplication) getApplication();
					application.trackEvent(__NAME, __SHARE, __SHAREFB, __SHARECLOSE);	
		 		}

		 		@Override
		 		public void onError(FacebookException error) {
		 			pendingSharing = 0;
		 			try{
		 				if (accessTokenTracker != null)
		 					accessTokenTracker.stopTracking();
		 			}catch(Throwable e){}
		 			try{
		 				if (profileTracker != null)
		 					profileTracker.stopTracking();
		 			}catch(Throwable e){}
		 			
		 			GameApplication application = (GameApplication) getApplication();
					application.trackEvent(__NAME, __SHARE, __SHAREFB, __SHAREFAIL);	
					showToastShort("Sharing Coupon code Failed!");
		 		}

		 		@Override
		 		public void onSuccess(Sharer.Result result) {
		 			pendingSharing = 0;
		 			try{
		 				if (accessTokenTracker != null)
		 					accessTokenTracker.stopTracking();
		 			}catch(Throwable e){}
		 			try{
		 				if (profileTracker != null)
		 					profileTracker.stopTracking();
		 			}catch(Throwable e){}
		 			GameApplication application = (GameApplication) getApplication();
					application.trackEvent(__NAME, __SHARE, __SHAREFB, __SHARESUCCESS, getCouponCodeType());
					finish();
		 		}
		 	};
		 	shareDialog.registerCallback(callbackManager, shareCallback);	
		 	postOnFB(shareDialog);
		}catch(Throwable e){
	}
	}

	
	@Override
	protected void onDestroy() {
		try{
	       if (accessTokenTracker != null)
	        	accessTokenTracker.stopTracking();
		}catch(Throwable e){}
	       try{
	       if (profileTracker != null)
	        	profileTracker.stopTracking();
	       }catch(Throwable e){}

		super.onDestroy();
	}
	
	/**
	 * The code is the first seven UUID characters in upper case; for example, a UUID starting
	 * "a1b2c3d4" gives "A1B2C3D". A missing or short UUID yields "RCOUPON".
	 */
	public String getCouponCode(){
		if((MWDeviceGlobals.UUID == null) || (MWDeviceGlobals.UUID.length() < 7)){
			return "RCOUPON";
		}else{
			return MWDeviceGlobals.UUID.substring(0, 7).toUpperCase();
		}
	}

	/**
	 * Returns -1 exactly when getCouponCode falls back to "RCOUPON", and 0 otherwise; it is passed
	 * as the analytics value.
	 */
	public int getCouponCodeType(){
		if((MWDeviceGlobals.UUID == null) || (MWDeviceGlobals.UUID.length() < 7))
			return -1;
			return 0;
	}
	
	/**
	 * initFB must come first so callbackManager exists when handleSharing registers the share
	 * callback.
	 */
	public void shareOnFb(){
		try{
			initFB();
			shareOnFacebook();
		}catch(Throwable e){}
	}
	
	public void inviteFbFriends(){		
		inviteFB();
	}
	
	public void showToastShort(String toast){
		Toast.makeText(this, toast, Toast.LENGTH_SHORT).show();
	}
	
	public void showToastLong(String toast){
		Toast.makeText(this, toast, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * The message is stored in the static MWActivity.SHARE_MSG before the Twitter login flow
	 * starts; when offline, a network alert is shown instead.
	 */
	public void postOnTwitter(){
		if (!NetworkUtils.isInternetWorking(NewShareActivity.this) ) {
			NetworkUtils.buildNetworkAlertDialogWithOKButton(NewShareActivity.this, 
					getString(R.string.networkError),
					getString(R.string.checkInternetConnection )).show();
			return;
		}
		MWActivity.SHARE_MSG =  getShareMsgNew();
		TwitActivity.loginToTwitter(this);	
	}
	
	/**
	 * Sets up the Facebook managers, then shows an app invite with a fixed app link and preview
	 * image. Every outcome resets pendingSharing and stops the trackers; success logs the coupon
	 * type and closes the screen.
	 */
	public void inviteFB(){
		try{
			initFB();
		 	if(com.facebook.share.widget.AppInviteDialog.canShow()){
				FacebookCallback<com.facebook.share.widget.AppInviteDialog.Result> inviteCallback = new FacebookCallback<com.facebook.share.widget.AppInviteDialog.Result>() {
					@Override
					public void onCancel() {
						pendingSharing = 0;
		 				try{
			 				if (accessTokenTracker != null)
			 					accessTokenTracker.stopTracking();
		 				}catch(Throwable e){}
		 				try{
			 				if (profileTracker != null)
			 					profileTracker.stopTracking();
		 				}catch(Throwable e){}
						GameApplication application = (GameApplication) getApplication();
						application.trackEvent(__NAME, __SHARE, __INVITEFB, __SHARECLOSE);
					}
		
					@Override
					public void onError(FacebookException error) {
						pendingSharing = 0;
		 				try{
			 				if (accessTokenTracker != null)
			 					accessTokenTracker.stopTracking();
		 				}catch(Throwable e){}
		 				try{
			 				if (profileTracker != null)
			 					profileTracker.stopTracking();
		 				}catch(Throwable e){}
						GameApplication application = (GameApplication) getApplication();
						application.trackEvent(__NAME, __SHARE, __INVITEFB, __SHAREFAIL);
						showToastShort("Sending Coupon code to Friends Failed!");
					}
		
					@Override
					public void onSuccess(com.facebook.share.widget.AppInviteDialog.Result result) {
						pendingSharing = 0;
		 				try{
			 				if (accessTokenTracker != null)
			 					accessTokenTracker.stopTracking();
		 				}catch(Throwable e){}
		 				try{
			 				if (profileTracker != null)
			 					profileTracker.stopTracking();
		 				}catch(Throwable e){}
						GameApplication application = (GameApplication) getApplication();
						application.trackEvent(__NAME, __SHARE, __INVITEFB, __SHARESUCCESS,getCouponCodeType());
						finish();						
					}
				};
		 		com.facebook.share.widget.AppInviteDialog inviteDialog = new com.facebook.share.widget.AppInviteDialog(this);
		 		inviteDialog.registerCallback(callbackManager, inviteCallback);
		 		String appLinkUrl, previewImageUrl;
			        appLinkUrl = "http://web.cardgame.example/game/texas-holdem-poker/";
			        previewImageUrl = "http://profile.cardgame.example/im/and_poker_fb.png";
			        
			        if (com.facebook.share.widget.AppInviteDialog.canShow()) {
			            AppInviteContent content = new AppInviteContent.Builder()
			                    .setApplinkUrl(appLinkUrl)
			                    .setPreviewImageUrl(previewImageUrl)
			                    .build();
			            inviteDialog.show(content);
			        }	            
			    }
		}catch(Throwable e){}
	}
	
}
