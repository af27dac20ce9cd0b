/*
 * Shows a room-picker overlay inside a container view that the caller passes in, and fills it from
 * a server list. Hold'em rooms go into a ListView, and sit-and-go tournaments go into up to eight
 * fixed slots. The constructor inflates and sizes the overlay, then starts one of two fetches
 * chosen by the activity's game type. Each fetch shows a cancellable progress dialog, stops any
 * running request held in the shared connection field, and gives the reply to a callback that
 * parses the JSON and wires click handlers. Both fetches share one failure counter. A pick checks
 * the player's coins, removes the overlay and asks the activity to start play.
 */
package com.zalveren.poker.android.game;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mw.commonutils.MWDeviceGlobals;
import com.mw.commonutils.MWHttpConnection;
import com.mw.libgdxgeneral.Utils;
import com.zalveren.poker.GameType;
import com.zalveren.poker.android.R;
import com.zalveren.poker.android.common.TournamentsAdapter;
import com.zalveren.poker.android.data.SitNGoTournamentInfo;
import com.zalveren.poker.android.data.TournamentInfo;
import com.zalveren.poker.android.utils.BaseConnectionCallback;
import com.zalveren.poker.android.utils.TextUtils;
import com.zalveren.poker.utils.ErrorHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TournamentDialog {

	/**
	 * Dependency
	 */
	private ViewGroup 		tournamentContainer;
	private MainGameActivity 	parentActivity;
	private GameType	 	gameType;
	/**
	 * Root of the inflated overlay. Content, slots and buttons are looked up through it, so
	 * lookups still work after it has been detached from tournamentContainer.
	 */
	private ViewGroup		tournamentDialog;
	/**
	 * Replaced by every fetch, so callbacks dismiss whichever progress dialog is current, not
	 * necessarily the one shown when their own request began.
	 */
	private ProgressDialog 	busyDialog;
	
	
	
	/**
	 * Holds at most one request. A new fetch stops the previous one first, and the callbacks reset
	 * this to null when they finish.
	 */
	MWHttpConnection 		connection 												= null;
	/**
	 * Number of failures in a row after which the retry dialog is shown instead of an automatic
	 * refetch.
	 */
	public static final int RETRY_COUNT 											= 3;
	/**
	 * Loaded once in the constructor and reused for adapter rows, the sit-and-go title and the
	 * retry dialog's text.
	 */
	private Typeface typeface;
	
	/**
	 * Order matters here. The overlay is attached and sized before content is inflated into it,
	 * and fonts are applied last so the newly inflated room layout is part of the tree that
	 * receives them.
	 */
	public TournamentDialog(MainGameActivity parentActivity, ViewGroup tournamentContainer, GameType gameType) {
		
		this.parentActivity = parentActivity;
		this.tournamentContainer = tournamentContainer;
		this.gameType = gameType;

		LayoutInflater inflater = LayoutInflater.from(parentActivity);
		
		// Load view from xml layout
		tournamentDialog = (ViewGroup) inflater.inflate(R.layout.tournament_overlay, tournamentContainer, false);
		// Make popup visible
		tournamentDialog.setVisibility(ViewGroup.VISIBLE);
		
		// Now add this view to parent
		this.tournamentContainer.addView(tournamentDialog);
		
		
		//setting a universal font for room
        typeface =  Typeface.createFromAsset(parentActivity.getAssets(), "data/fonts/MOOLBOR.TTF");  
        
        // Besides sizing, this stores the display size in MWDeviceGlobals, which the retry dialog
        // reads later, so it must run before any fetch can fail.
        resizingLayouts();
		setContentViewforDialog();
		setActivityDialogSize();
		setFontsforTournament();
		
		// Server Get Our Tournaments List
    	if(parentActivity.gameType == GameType.HOLDEMTABLES) {
    		fetchTournamentData("https://profile.poker-server.example:442/gameserver_pkr?websocket=1&&action=get_pkr_tournaments");
    	}
    	else if(parentActivity.gameType == GameType.TOURNAMENT) {
    		fetchSitNGoTournamentData("https://profile.poker-server.example:442/gameserver_pkr?websocket=1&&action=get_pkr_sit_go_tournaments");
    	}
		
    	
    	//registering click on FB like button
        View fblike = tournamentDialog.findViewById(R.id.btn_fblike);
        // Sharing is handed off to the activity through onInviteFriends.
        fblike.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onInviteFriends(v);
			} 
		});	
	}

	
	//applying fonts to tournament dialog
	private void setFontsforTournament() {
		TextUtils.applyGameScreenFont(parentActivity, tournamentDialog);
	}

	/**
	 * Runs both sizing passes again without inflating the content again.
	 */
	public void resizeTournamentDialog() {
		resizingLayouts();
		setActivityDialogSize();
	}
	
	/**
	 * Sizes the inner parentlayout with the same rules resizingLayouts applies to the outer
	 * layout. Example on a 1800x1080 display: a tournament gets 1800 - 100 = 1700 wide, other
	 * types 1800*6/8 = 1350, and both get 1080*6/8 = 810 high.
	 */
	void setActivityDialogSize() {

		@SuppressWarnings("deprecation")
		Display display = parentActivity.getWindowManager().getDefaultDisplay();

		int width =  display.getWidth();
		int height = display.getHeight();
		
		ViewGroup dialogParent = (ViewGroup) tournamentDialog.findViewById(R.id.parentlayout);
		// Skipped when the inflated layout has no parentlayout view.
		if(dialogParent != null) {
			//For Tournaments - make it nearly full width
			if(gameType==GameType.TOURNAMENT)
				dialogParent.getLayoutParams().width = (int) ( width - (width/18) );
			else
				dialogParent.getLayoutParams().width = (int) ( width * 6 / 8 );
			dialogParent.getLayoutParams().height = (int) ( height  * 6 / 8 );
		}

		tournamentDialog.invalidate();
	}
	
	/**
	 * Records the current display size globally, then sets the outer dialogparentparent layout to
	 * the width and height rules that setActivityDialogSize uses.
	 */
	public void resizingLayouts() {
		
		@SuppressWarnings("deprecation")
		Display display = parentActivity.getWindowManager().getDefaultDisplay();

		MWDeviceGlobals.setWidth(display.getWidth());
		MWDeviceGlobals.setHeight(display.getHeight());

		View parentLayout 	= 	tournamentDialog.findViewById(R.id.dialogparentparent);
		
			ViewGroup.LayoutParams 		layoutParams = parentLayout.getLayoutParams();
			//We need tournament dialog to cover almost entire screen
				if(gameType==GameType.TOURNAMENT)
					layoutParams.width = (int) ( MWDeviceGlobals.getWidth() - (MWDeviceGlobals.getWidth()/18) );
				else
					layoutParams.width = (int) ( MWDeviceGlobals.getWidth()  * 6 / 8 );

			layoutParams.height = (int) ( MWDeviceGlobals.getHeight()  * 6 / 8 );
		
			tournamentDialog.invalidate();
	}
	
	/**
	 * Consecutive-failure count shared by both fetch methods. It is reset on any string reply and
	 * after the retry dialog is shown.
	 */
	int counterforTournament;
	/**
	 * Starts an HTTP request for hold'em rooms. The callback parses the reply into a ListView
	 * whose item clicks either warn about coins or launch a game.
	 */
	void fetchTournamentData(final String query) {
		
		busyDialog = new ProgressDialog(parentActivity);
		busyDialog.setMessage(parentActivity.getString(R.string.please_wait));
		// Cancelling the wait closes the whole activity, not just the overlay.
		busyDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialogInterface) {

				parentActivity.finish();
			}
		});
		busyDialog.show();
		
		// Stops a request still in flight, so only the newest callback keeps a live connection.
		if(connection!=null){
			connection.stopAndCleanup();
			connection = null;
		}
		
		connection = new MWHttpConnection(query, new BaseConnectionCallback() {
			
			// Filled by fillTournamentData and read later by the item click listener, so list
			// positions map straight to entries.
			final ArrayList<TournamentInfo> data = new ArrayList<TournamentInfo>();
			
			@Override
			public void connectionSuccessful(MWHttpConnection connection, byte[] data, int responseCode) {
				try {
					if(busyDialog!=null) {
						busyDialog.dismiss();
					}
					
				} catch(Exception e) {
					
				}
				TournamentDialog.this.connection = null;
			}
			
			@Override
			public void connectionSuccessful(final MWHttpConnection connection, final String response) {
				try {
					
					counterforTournament = 0;
					fillTournamentData(response);
					
					// The raw reply is cached after the parse, which handles its own JSON errors,
					// so a reply that failed to parse is stored as well.
					MWDeviceGlobals.config.put("#rdata_pkr_rooms#", response);
				} catch(Exception e) {
					
				}
				TournamentDialog.this.connection = null;
			}

			
			// Rebuilds the list from the "tournaments" array, gives the player enough coins for
			// the cheapest room's max buy-in if needed, and then binds the adapter and click
			// handler.
			void fillTournamentData(String response) {
				this.data.clear();
				// Becomes the smallest max_buyin across all entries. With an empty array it stays
				// 1000000000, and the coin top-up below is skipped.
				int limiterMaxBuyIn	= 1000000000;
				try {
					JSONObject jsonObject = new JSONObject(response);
					// A missing key in any entry throws JSONException and skips everything below,
					// including adapter setup; the catch still dismisses busyDialog.
					JSONArray jsonArray = jsonObject.getJSONArray("tournaments");
					
					String tournamentName;
					int minBuyIn;
					int maxBuyIn;
					int totalPlayers;
					int activePlayers = 0;
					int TournamentImage;
					int smallBlind 	= 0;
					int bigBlind 	= 0;
					
					for(int i=0; i<=jsonArray.length()-1; i++) {
			
							tournamentName = jsonArray.getJSONObject(i).getString("tournament_name");
							minBuyIn = jsonArray.getJSONObject(i).getInt("min_buyin");
							maxBuyIn = jsonArray.getJSONObject(i).getInt("max_buyin");
							
							if(maxBuyIn<limiterMaxBuyIn) limiterMaxBuyIn = maxBuyIn;
							
							totalPlayers = jsonArray.getJSONObject(i).getInt("online_players");
							TournamentImage = jsonArray.getJSONObject(i).getInt("tournament_image");
							smallBlind = jsonArray.getJSONObject(i).getInt("small_blind");
							bigBlind = jsonArray.getJSONObject(i).getInt("big_blind");
							// activePlayers is never read from the reply, so every entry is built
							// with 0 there.
							this.data.add(new TournamentInfo(
										tournamentName, 
										TournamentImage,
										minBuyIn, 
										maxBuyIn, 
										activePlayers, 
										totalPlayers, 
										bigBlind,
										smallBlind)
									);
					}
					

					// Example: if the smallest max_buyin is 500 and the bank holds 200, the bank
					// is set to 500. If the bank already holds 800, nothing changes.
					if(jsonArray.length() > 0 && limiterMaxBuyIn > parentActivity.gameBank.getAvailableCoins())
					{
						parentActivity.gameBank.setAvailableCoins(limiterMaxBuyIn);
					}
					
					
					TournamentsAdapter adapter = new TournamentsAdapter(parentActivity, this.data, typeface);
					ListView tournamentContainer = (ListView) tournamentDialog.findViewById(R.id.tournamentlist);
					// Assign adapter to ListView
					tournamentContainer.setAdapter(adapter); 
					// ListView Item Click Listener
					tournamentContainer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	 
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			                // ListView Clicked item value
							TournamentInfo itemValue	= data.get(position);
							
							// Only the minimum buy-in is compared with the coins; the alert's GET
							// CHIPS button leads to the purchase screen.
							if(itemValue.getMinBuyIn() > parentActivity.gameBank.getAvailableCoins()) {
								buildAlertDialogWithOK_GetChipsButton(parentActivity, "Not Enough Credits", "You do not have $"+itemValue.getMinBuyIn()+" virtual credits to join this Tournament. Play another room until you have $"+itemValue.getMinBuyIn()).show();
							} else {
								removeDialog(false);
								// The last argument is the first listed room's max buy-in,
								// whichever room was clicked.
								parentActivity.launchGame(itemValue.getMinBuyIn(), itemValue.getMaxBuyIn(), itemValue.getBigBlind(),data.get(0).getMaxBuyIn());
							}
							
						}
					});
					
					
						if(busyDialog!=null) {
							busyDialog.dismiss();
						}
					
				} catch(JSONException e) {
					ErrorHandler.handleException(e);	
					if(busyDialog!=null) {
						busyDialog.dismiss();
					}
				}
			}
			

			@Override
			public void connectionFailed(MWHttpConnection connection, int errorCode, String errorMessage) {
				try {
					
					if(busyDialog!=null) {
						busyDialog.dismiss();
					}
					
					// Trace: the first and second failures refetch at once, and the third resets
					// the counter to 0 and shows the retry dialog.
					counterforTournament++;
					if(counterforTournament >=RETRY_COUNT) {
						
						counterforTournament = 0;
						// Sized from the display size stored by resizingLayouts: two thirds of the
						// width and half the height.
						final Dialog dialog = new Dialog(parentActivity, R.style.Theme_Dialog_Translucent);
						LayoutInflater inflater 	= parentActivity.getLayoutInflater();
						View layout 				= inflater.inflate(R.layout.retrydialoglayout, null);
						dialog.setContentView(layout);
						ViewGroup parentLayout = (ViewGroup) dialog.findViewById(R.id.retrydialogParent);
						ViewGroup.LayoutParams	layoutParams	= parentLayout.getLayoutParams();
						layoutParams.width = (int) (MWDeviceGlobals.getWidth() * 2 / 3);
						layoutParams.height = (int) (MWDeviceGlobals.getHeight() / 2);
						dialog.show();
						TextView title = (TextView)dialog.findViewById(R.id.title);
						title.setText(parentActivity.getString(R.string.networkError)+"");
						TextView message = (TextView)dialog.findViewById(R.id.message);
						message.setTypeface(typeface);
						message.setText(parentActivity.getString(R.string.checkInternetConnection)+"");
						Button retryButton = (Button) dialog.findViewById(R.id.btn_retry);
						retryButton.setTypeface(typeface);
						Button cancelButton = (Button) dialog.findViewById(R.id.btn_cancel);
						cancelButton.setTypeface(typeface);
						retryButton.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								// A manual retry starts with the counter at 0, so another three
								// failures are needed before the dialog appears again.
								fetchTournamentData(query);
							}
						});
						cancelButton.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
					}
					else {
						// The refetch replaces connection and busyDialog before the check below,
						// so that check leaves the new request in place.
						fetchTournamentData(query);
					}
				} catch(Exception e) {
					
				}
				// The retry above may already have assigned a new connection, which stays.
				if(TournamentDialog.this.connection == connection)
					TournamentDialog.this.connection = null;
			}

			
		});
		connection.fetch();
	}
	
	/**
	 * Makes both container layers visible and swaps in the room layout. Tournaments get the
	 * sit-and-go layout with its styled title, and other types get the rooms layout plus an entry
	 * animation.
	 */
	protected void setContentViewforDialog() {
		
		
		View parentParent = tournamentDialog.findViewById(R.id.dialogparentparent);
		parentParent.setVisibility(ViewGroup.VISIBLE);
		
		RelativeLayout parentView = (RelativeLayout) tournamentDialog.findViewById(R.id.dialogparent);
		parentView.setVisibility(ViewGroup.VISIBLE);
		//clear existing views
		parentView.removeAllViews();
		
		@SuppressWarnings("static-access")
		LayoutInflater layoutInflater = (LayoutInflater)parentActivity.getSystemService(parentActivity.LAYOUT_INFLATER_SERVICE);
		View layout = null;
		
		try 
		{
			//tournament rooms view
			if(gameType != GameType.TOURNAMENT) {
				layout = layoutInflater.inflate(R.layout.tournamentrooms, parentView, false);
			} else {
				layout = layoutInflater.inflate(R.layout.sitngorooms1, parentView, false);
				TextView tournamentTitle = (TextView) layout.findViewById(R.id.tournamentsTitle);
				tournamentTitle.setTypeface(typeface);
			}

			// If inflation throws, the error is reported and the container stays empty.
			parentView.addView(layout);

	   	}
	    catch (Exception e)
	    {
	    	ErrorHandler.handleException(e);
	    }
	
		parentView.clearAnimation();
		if(gameType!=GameType.TOURNAMENT)
		{
			// Scales from 90% to full size around the centre over 250 ms. The fade from 40% to
			// full opacity runs alongside it for 500 ms because both are in one set.
			ScaleAnimation grow = new ScaleAnimation(0.9f, 1, 0.9f, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			grow.setDuration(250);
			Animation show = new AlphaAnimation(0.4f, 1.0f);show.setDuration(500);
			Animation hide = new AlphaAnimation(1.0f, 0.0f);hide.setDuration(150);hide.setStartOffset(250);
			AnimationSet set = new AnimationSet(false);
			set.addAnimation(grow);
			set.addAnimation(show);
			parentView.startAnimation(set);
		}
		
		
		View fblike = tournamentDialog.findViewById(R.id.btn_fblike);
        // removeDialog checks for this tag on the container's first child.
        fblike.setTag("tournamentrooms");
        fblike.setVisibility(ViewGroup.VISIBLE);

	}
	
	public void onInviteFriends(View v) {
		parentActivity.shareOnFacebook();      
	}

	/*
	 * removes dialog from layout
	 * and hides its views
	 */
	void removeDialog(boolean fromSound) {
	
		// Does nothing when the container has no child, for example after emptyDialog has already
		// run. Otherwise emptyDialog runs whatever the tag is.
		RelativeLayout popupContainer = (RelativeLayout) tournamentDialog.findViewById(R.id.dialogparent);
		
		if(popupContainer.getChildAt(0)!=null){
		String dialogId = (String)popupContainer.getChildAt(0).getTag();
		
			if(dialogId!=null && dialogId.equals("tournamentrooms")){
				
				emptyDialog();
			}
			else {
				emptyDialog();
			}
		}
		
	}
	
	
	/**
	 * Hides the outer layer, removes the room layout, then detaches the overlay from
	 * tournamentContainer and hides the container. After this, only a new TournamentDialog brings
	 * the picker back.
	 */
	void emptyDialog() {
		RelativeLayout popupContainer = (RelativeLayout) tournamentDialog.findViewById(R.id.dialogparent);
		View poupParent = (View)tournamentDialog.findViewById(R.id.dialogparentparent);
		poupParent.setVisibility(ViewGroup.GONE);
		try{
			popupContainer.removeAllViews();}
		catch(Exception e){
			
		}
		
		//empty the container as well
		tournamentContainer.removeAllViews();
		//hide the container the tournament dialog is shown in
		tournamentContainer.setVisibility(ViewGroup.GONE);
		// Only asks the runtime for a collection; the memory freed depends on the VM.
		System.gc();
	}
	
	
	/**
	 * Clearing the container first does not stop removeDialog, because removeDialog finds its
	 * views through tournamentDialog, which keeps its own subtree.
	 */
	public void onCancelDialog(View v) {
		tournamentContainer.removeAllViews();
		removeDialog(false);

	}
	
	/**
	 * Builds the alert without showing it. CONTINUE only closes it, and GET CHIPS opens the
	 * purchase screen and finishes this activity.
	 */
	public static AlertDialog buildAlertDialogWithOK_GetChipsButton(final MainGameActivity activity, String title, String message) {

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
		alertDialog.setTitle(title);

		// A null or blank message is replaced by the fixed connection text.
		if(message!= null && message.trim().length()>0) {
			alertDialog.setMessage(message);
		}
		else {
			alertDialog.setMessage("Check Internet Connection");
		}
		
		alertDialog.setPositiveButton("CONTINUE", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		alertDialog.setNegativeButton("GET CHIPS", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				activity.launchPurchaseActivity(false,"TORUNAMENT DIALOG");
				activity.finish();
			}
		});
		return alertDialog.create();
	}
	
	
	/*
	 * Fetching SitNGo Tournament Data
	 */

	public void fetchSitNGoTournamentData(final String query) {
		
		// Same request flow as fetchTournamentData. Here the reply fills up to eight fixed slots,
		// and each slot's click launches a sit-and-go tournament.
		busyDialog = new ProgressDialog(parentActivity);
		busyDialog.setMessage(parentActivity.getString(R.string.please_wait));
		busyDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialogInterface) {
				parentActivity.finish();
			}
		});
		busyDialog.show();
		
		if(connection!=null){
			connection.stopAndCleanup();
			connection = null;
		}
		
		// Each call gets a new callback, so the list below belongs to one request only.
		connection = new MWHttpConnection(query, new BaseConnectionCallback() {
			
			final ArrayList<SitNGoTournamentInfo> data = new ArrayList<SitNGoTournamentInfo>();
			
			@Override
			public void connectionSuccessful(MWHttpConnection connection, byte[] data, int responseCode) {
				try {
					if(busyDialog!=null) {
						busyDialog.dismiss();
					}
					
				} catch(Exception e) {
					
				}
				TournamentDialog.this.connection = null;
			}
			
			@Override
			public void connectionSuccessful(final MWHttpConnection connection, final String response) {
				// Unlike the hold'em flow, the raw reply is not cached.
				try {
					
					counterforTournament = 0;
					fillTournamentData(response);
					
				} catch(Exception e) {
					
				}
				TournamentDialog.this.connection = null;
			}

			
			// Builds one entry per array element, writes prize, blind and buy-in text into the
			// matching slot, and makes that slot clickable.
			void fillTournamentData(String response) {
				this.data.clear();
				try {					
					JSONObject jsonObject = new JSONObject(response);
					JSONArray jsonArray = jsonObject.getJSONArray("tournaments");
					String tournamentName;
					int buyIn;
					int playTime;
					int totalPlayers;
					int tournamentImage;
					int smallBlind 	= 0, bigBlind 	= 0;
					int firstPrize, secondPrize, thirdPrize, maxBuyIn;
					
					for(int i=0; i<=jsonArray.length()-1; i++) {
	
						// A key that is missing or of the wrong type in one element is reported,
						// and that element is still added with the fixed values below, so the slot
						// order follows the array.
						try{			
							tournamentName = jsonArray.getJSONObject(i).getString("tournament_name");
							buyIn = jsonArray.getJSONObject(i).getInt("min_buyin");
							playTime = jsonArray.getJSONObject(i).getInt("time");
							totalPlayers = jsonArray.getJSONObject(i).getInt("online_players");
							tournamentImage = jsonArray.getJSONObject(i).getInt("tournament_image");
							smallBlind = jsonArray.getJSONObject(i).getInt("small_blind");
							bigBlind = jsonArray.getJSONObject(i).getInt("big_blind");
							maxBuyIn = jsonArray.getJSONObject(i).getInt("max_buyin");
							// Prizes are shares of a pot of five buy-ins
							firstPrize = (buyIn*5)/2;
							// Example: with buyIn 100 the pot is 500, giving 250, 150 and 100,
							// which is half, three tenths and a fifth of the pot.
							secondPrize = (buyIn*5*3)/10;
							thirdPrize = (buyIn*5*2)/10;
						}
						catch(Exception e){
							ErrorHandler.handleException(e);
							tournamentName = "tournament_name";
							buyIn = 20;
							playTime = 50000;
							totalPlayers = 30;
							tournamentImage = 1;
							smallBlind = 1;
							bigBlind = 2;
							firstPrize = 50;
							secondPrize = 30;
							thirdPrize = 20;
							maxBuyIn = 5;
						}
					
						this.data.add(new SitNGoTournamentInfo(
									tournamentName, 
									tournamentImage,
									buyIn, 
									playTime, 
									totalPlayers, 
									bigBlind,
									smallBlind,
									firstPrize,
									secondPrize,
									thirdPrize,
									maxBuyIn
									)
								);
					}
					
					// One listener serves every slot; the slot's tag tells it which entry was
					// clicked.
					View.OnClickListener buyInOnClickListener = new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							// The tag holds the slot index, written as a string when the slot is
							// filled.
							int itemPosition = Integer.parseInt(v.getTag().toString());
							
			                // Clicked tournament value
							SitNGoTournamentInfo itemValue	= data.get(itemPosition);
							
							// The required coins include the fees as well as the buy-in.
							if((itemValue.getBuyIn() + itemValue.getFees()) > parentActivity.gameBank.getAvailableCoins()) {
								buildAlertDialogWithOK_GetChipsButton(parentActivity, "Not Enough Credits", "You do not have $"+itemValue.getBuyIn()+" virtual credits to join this Tournament. Play another room until you have $"+itemValue.getBuyIn()).show();
							} else {
								removeDialog(false);
								parentActivity.launchTournament(itemValue.getSmallBlind(), itemValue.getBigBlind(), itemValue.getPlayTime(), itemValue.getBuyIn(), itemValue.getFirstPrize(), itemValue.getSecondPrize(), itemValue.getThirdPrize(), itemValue.getFees());
							}
							
						}
					};
					
					
					// Only the first potamt.length (eight) entries get a slot. Slots with no entry
					// keep their layout defaults.
					for(int x=0; x<=this.data.size()-1; x++) {
						
						if(potamt.length-1>=x) { 
						SitNGoTournamentInfo temp = this.data.get(x);
						((TextView) tournamentDialog.findViewById(winamt[x])).setText(" " + Utils.convertToShortForm(temp.getFirstPrize()) + "," + Utils.convertToShortForm(temp.getSecondPrize()) + "," + Utils.convertToShortForm(temp.getThirdPrize()));
						((TextView) tournamentDialog.findViewById(blindamt[x])).setText("Blinds : "+Utils.convertToShortForm(temp.getSmallBlind()) + "/" + Utils.convertToShortForm(temp.getBigBlind()));
						((TextView) tournamentDialog.findViewById(potamt[x])).setText(" " + Utils.convertToShortForm(temp.getBuyIn()) + " + " + Utils.convertToShortForm(temp.getFees()) + " (Fee)");
						// The slot view at index x is shown, tagged with x and wired to the shared
						// listener.
						tournamentDialog.findViewById(tourt[x]).setVisibility(ViewGroup.VISIBLE);
						tournamentDialog.findViewById(tourt[x]).setTag(""+x);
						tournamentDialog.findViewById(tourt[x]).setOnClickListener(buyInOnClickListener);
						}
					}
					
						if(busyDialog!=null) {
							busyDialog.dismiss();
						}
					
				} catch(JSONException e) {
					ErrorHandler.handleException(e);	
					if(busyDialog!=null) {
						busyDialog.dismiss();
					}
				}
			}
			

			@Override
			public void connectionFailed(MWHttpConnection connection, int errorCode, String errorMessage) {
				try {
					
					if(busyDialog!=null) {
						busyDialog.dismiss();
					}
					
					counterforTournament++;
					if(counterforTournament >=RETRY_COUNT) {
						
						counterforTournament = 0;
						final Dialog dialog = new Dialog(parentActivity, R.style.Theme_Dialog_Translucent);
						LayoutInflater inflater 	= parentActivity.getLayoutInflater();
						View layout 				= inflater.inflate(R.layout.retrydialoglayout, null);
						dialog.setContentView(layout);
						ViewGroup parentLayout = (ViewGroup) dialog.findViewById(R.id.retrydialogParent);
						ViewGroup.LayoutParams	layoutParams	= parentLayout.getLayoutParams();
						layoutParams.width = (int) (MWDeviceGlobals.getWidth() * 2 / 3);
						layoutParams.height = (int) (MWDeviceGlobals.getHeight() / 2);
						dialog.show();
						TextView title = (TextView)dialog.findViewById(R.id.title);
						title.setText(parentActivity.getString(R.string.networkError)+"");
						TextView message = (TextView)dialog.findViewById(R.id.message);
						message.setTypeface(typeface);
						message.setText(parentActivity.getString(R.string.checkInternetConnection)+"");
						Button retryButton = (Button) dialog.findViewById(R.id.btn_retry);
						retryButton.setTypeface(typeface);
						Button cancelButton = (Button) dialog.findViewById(R.id.btn_cancel);
						cancelButton.setTypeface(typeface);
						retryButton.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								fetchSitNGoTournamentData(query);
							}
						});
						cancelButton.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
					}
					else {
						fetchSitNGoTournamentData(query);
					}
				} catch(Exception e) {
					
				}
				// Clears the field only when no retry has replaced it, as in the hold'em callback.
				if(TournamentDialog.this.connection == connection)
					TournamentDialog.this.connection = null;
			}

			
		});
		connection.fetch();
	}
	
	int[] wintext = new int[]{ R.id.wintext1, R.id.wintext2, R.id.wintext3, R.id.wintext4, R.id.wintext5, R.id.wintext6, R.id.wintext7, R.id.wintext8 };
	/**
	 * These arrays run in parallel: index x holds the prize, pot and blind text views and the
	 * clickable root of slot x, eight slots in each.
	 */
	int[] winamt = new int[]{ R.id.winamt1, R.id.winamt2, R.id.winamt3, R.id.winamt4, R.id.winamt5, R.id.winamt6, R.id.winamt7, R.id.winamt8 };
	int[] potamt = new int[]{ R.id.potamt1, R.id.potamt2, R.id.potamt3, R.id.potamt4, R.id.potamt5, R.id.potamt6, R.id.potamt7, R.id.potamt8 };
	int[] blindamt = new int[]{R.id.blindamt1, R.id.blindamt2, R.id.blindamt3, R.id.blindamt4, R.id.blindamt5, R.id.blindamt6, R.id.blindamt7, R.id.blindamt8 };
	int[] tourt = new int[]{ R.id.tourt1, R.id.tourt2, R.id.tourt3, R.id.tourt4, R.id.tourt5, R.id.tourt6, R.id.tourt7, R.id.tourt8 };
}
