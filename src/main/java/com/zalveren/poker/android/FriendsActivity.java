/*
 * Shows the player's poker friends in three tabs (online, all friends, friend requests) and lets
 * the player chat, accept a request or invite an online friend to a game. On every tab change,
 * fetchDataFromServer builds the tab's query URL and starts a fresh connection; on success,
 * updateFriends parses the reply's "data" array on the UI thread and installs a FriendListAdapter
 * and a FriendsScrollListener. Pressing play stores a gamereqid, sends the request, starts a 15 s
 * Timer and shows a dialog the player can't cancel; gameStateSynched matches the server's answer
 * against gamereqid, while the timer and onPause clear that state. Finished image downloads reach
 * FriendsImagesCallback, which refreshes every adapter registered with it. Facebook sharing
 * postpones itself through pendingSharing until a login completes.
 */
package com.zalveren.poker.android;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;
import com.mw.activity.MWBitmap;
import com.mw.commonutils.ImageDownloader;
import com.mw.commonutils.MWActivity;
import com.mw.commonutils.MWHttpConnection;
import com.zalveren.poker.android.user.PokerFriends;
import com.zalveren.poker.android.utils.BaseConnectionCallback;
import com.zalveren.poker.android.utils.NetworkUtils;
import com.zalveren.poker.server.FriendsRdsIdSender;
import com.zalveren.poker.server.PlayerDetails;
import com.zalveren.poker.server.ServerMessage;
import com.zalveren.poker.utils.ErrorHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsActivity extends AbstractMasterActivity implements View.OnClickListener{

	/**
	 * Set when sharing is requested with no Facebook token; onProfileChanged then calls
	 * handleSharing after login, and each share callback clears it.
	 */
	boolean pendingSharing=false;
	private TabHost tabHost;
	private ViewGroup onlineListContainer=null,inviteListContainer=null,friendRequestsListContainer=null;	
	ProgressDialog notCancellableDialog = null;
	private FriendsImagesCallback friendsImagesCallback;
	private boolean isActivityFinished;

	/**
	 * True while a game request dialog is up; it routes server replies into this class's handling
	 * in gameStateSynched instead of the superclass.
	 */
	private boolean waitingForResponse=false;

	/**
	 * Id of the outstanding game request, empty when none. The play button sets it; a matching
	 * reply, the timeout and onPause clear it.
	 */
	private String gamereqid="";


	private MWHttpConnection poker_friends_connection;

	protected JSONArray friendsJsonArray;
	protected ArrayList<PokerFriends> pokerFriends;
	protected ListView allFriendsList,onlineFriendsList,friendRequestsList;
	private ImageDownloader imageDownloader;
	private TextView emptylist_hover;

	/**
	 * Holds the scroll listener created for each list update; bootup on one listener calls
	 * reInsert on all the others.
	 */
	public ArrayList<FriendsScrollListener> scrollListeners;

	/**
	 * Times out the pending game request; each new invite replaces it, and a reply or onPause
	 * cancels it.
	 */
	private Timer pdTimer=null;


	/**
	 * The tabs are added in the order online, all, requests, which fixes the indices 0, 1 and 2
	 * used by fetchDataFromServer, the connection callback, msgs and the adapter.
	 */
	public static final String ALL_FRIENDS_TAB="All Friends Tab", ONLINE_FRIENDS_TAB="Online Friends Tab", FRIEND_REQUESTS_TAB="Friend Request Tab";

	/**
	 * The flag is set before the dialog shows; if showing throws, it is reset so that replies fall
	 * back to the superclass.
	 */
	private void showNonCancellableProgressDialog(){
		try{
			waitingForResponse=true;
			notCancellableDialog.setMessage("Game request sent. Waiting for your opponent...");
			notCancellableDialog.show();
			notCancellableDialog.setCancelable(false);
		}catch(Throwable t){
			waitingForResponse=false;
		}
	}

	private void dismissProgressDialog(){
		try{
			// The flag is cleared even when no dialog exists, so any exit path can call this.
			waitingForResponse=false;
			if(notCancellableDialog!=null){
				notCancellableDialog.dismiss();
			}
		}catch(Throwable t){}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}


	@Override
	public void onPause(){
		try{
			// Leaving the screen abandons the pending invite: a reply arriving later won't match
			// the cleared id, and the timer can no longer fire.
			gamereqid="";

			if(pdTimer!=null){
				pdTimer.cancel();
			}
			pdTimer=null;

			dismissProgressDialog();
		}catch(Throwable t){}
		super.onPause();
	}

	@Override
	public boolean gameRequestSent(JSONObject jsonobject){
		return super.gameRequestSent(jsonobject);	
	}

	@Override
	public boolean gameStateSynched(JSONObject jsonobject,ServerMessage serverMessage){

		// With no pending invite, messages are passed unchanged to the superclass.
		if(!waitingForResponse){
			return super.gameStateSynched(jsonobject,serverMessage);
		}else{

			//if you have sent the request only having problem might be that your opponent declines request.

			JSONObject playerJSONObject=null;
			String gameReqId=null;

			try {
				// A message without a payload returns false and doesn't reach the superclass.
				playerJSONObject = jsonobject.getJSONObject("payload");
			} catch (Throwable e) {
				ErrorHandler.handleException(e);
				return false;
				
			}

			//answer to the request sent from here
			try {
				// A missing id leaves gameReqId null, so the check below fails and the method
				// returns false.
				gameReqId=playerJSONObject.getString("game_req_id");
			} catch (Throwable e) {}
			
			try {
				// Only a reply carrying this screen's current id is handled. For example, a reply
				// to a request that already timed out finds gamereqid empty and returns false.
				if(gameReqId!=null && gameReqId.length()>0 && gameReqId.equals(gamereqid)){
					
					dismissProgressDialog(); //dismissed request dialog.
					gamereqid="";
					try{
						if(pdTimer!=null){
							pdTimer.cancel();
						}
						pdTimer=null;
					}catch(Throwable t){
						pdTimer=null;
					}

					// Any value other than 1, or a missing field, counts as a rejection.
					boolean req_accepted=false;
					try {
						if(playerJSONObject.getInt("req_accepted")==1){
							req_accepted=true;
						}else{
							req_accepted=false;
						}
					} catch (Throwable e) {}
					
					if(req_accepted){
						// The game launches only if available coins cover minBuyIn: with 500 coins
						// and minBuyIn 1000 it returns true without launching. If minBuyIn or a
						// launch field is missing, the exception is caught and false is returned
						// after the request state was already cleared.
						if(gameBank.getAvailableCoins()>=playerJSONObject.getInt("minBuyIn")){
							launchGame(playerJSONObject.getInt("bigBlind"), playerJSONObject.getString("channel"), playerJSONObject.getString("server"), false, "", "", "", "");
						}else{
							//currently not handled.
						}
					}else{
						//showing pop-up of request rejected.
						gameRequestCancledDialog = showGameRequestCancledDialog("Request Rejected!", "Your request has been rejected. You can try with other friends.");
						gameRequestCancledDialog.show();
					}
					return true;
				}
			} catch (Throwable e) {}
		}
		return false;
	}

	public void showProgressBar(){
		try{
			((LinearLayout)findViewById(R.id.myprogressbar)).setVisibility(View.VISIBLE);
		}catch(Throwable t){
			ErrorHandler.handleException(t);
		}
	}
	public void hideProgressBar(){
		try{
			((LinearLayout)findViewById(R.id.myprogressbar)).setVisibility(View.INVISIBLE);
		}catch(Throwable t){
			ErrorHandler.handleException(t);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			// The shared downloader reports finished images to this activity's callback, which
			// refreshes the friend adapters.
			imageDownloader = GameApplication.getInstance().getImageDownloader();
			if(imageDownloader!=null){
				friendsImagesCallback=new FriendsImagesCallback();
				imageDownloader.setImageDownloadCallback(friendsImagesCallback);
			}
			imageDownloader.clearImViews();
		}catch(Throwable t){
			ErrorHandler.handleException(t);
		}
		try{
			// Must exist before buildCreateGameFriendsView starts the first fetch, because
			// updateFriends adds to it.
			scrollListeners=new ArrayList<FriendsScrollListener>();
			setContentView(R.layout.activity_friends);
			isActivityFinished=false;
			buildCreateGameFriendsView();
			notCancellableDialog = new ProgressDialog(this);
			// This is looked up after the first fetch starts, so that call skips hiding the hint;
			// replies still find it set.
			emptylist_hover=(TextView)findViewById(R.id.emptylist_addmorefriends_textview);
		}catch(Throwable t){
			ErrorHandler.handleException(t);
		}
	}

	/**
	 * Empty-list messages indexed by tab number (0 online, 1 all friends, 2 requests), chosen
	 * through updateFriends' arrayNum.
	 */
	public final String[] msgs={"You do not have any friends playing poker at the moment. You can add more friends from Facebook or at the poker table.",
			"You have not added any friends. You can add friends from Facebook or at the poker table.",
			"You do not have any friend requests. You receive friend requests when your friends invite you."};

	@Override
	public void onClick(View v) {
		try{
			// Only the fbinvite view is handled here; the row buttons have their own listeners.
			if(v.getId()==R.id.fbinvite){
				Intent i = new Intent(FriendsActivity.this,NewShareActivity.class);
				i.putExtra("##intent_from##", 2);
				i.putExtra("act", false);
				startActivity(i);
			}
		}catch(Throwable t){
			ErrorHandler.handleException(t);
		}	

	}

	@Override
	public void onProfileChanged(){
		super.onProfileChanged();
		if(pendingSharing)
			handleSharing();
	}

	private ShareDialog shareDialog;
	/**
	 * Creates the dialog once, registers the share callback on each call, then posts through
	 * postOnFB.
	 */
	public void handleSharing(){
		pendingSharing = false;
		if (shareDialog == null) {
			shareDialog = new ShareDialog(this);
		}
		shareDialog.registerCallback(callbackManager, shareCallback);
		postOnFB(shareDialog);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results to the Facebook callback manager so the login and share callbacks run.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}


	public void shareOnFacebook(){
		if(!NetworkUtils.isInternetWorking(this))
			NetworkUtils.buildNetworkAlertDialogWithOKButton(this, getString(R.string.networkError), getString(R.string.checkInternetConnection)).show();
		else{
			// With no token, sharing is remembered and login starts; onProfileChanged resumes
			// sharing after login.
			if(AccessToken.getCurrentAccessToken()==null){
				pendingSharing = true;
				facebookNewLogin=1;
				LoginManager.getInstance().logInWithReadPermissions(FriendsActivity.this,Arrays.asList("public_profile", "email","user_friends"));
			}
			else
				handleSharing();
		}
	}

	private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
		@Override
		public void onCancel() {
			pendingSharing = false;
		}

		@Override
		public void onError(FacebookException error) {
			pendingSharing = false;
		}

		@Override
		public void onSuccess(Sharer.Result result) {
			pendingSharing = false;
			result.getPostId();
		}
	};


	/**
	 * Each tab's container and list are looked up before addTab. The change listener is attached
	 * only after the first fetch, so tab 0 loads once from here and every later switch fetches
	 * again.
	 */
	private void buildCreateGameFriendsView(){
		try{
			tabHost=(TabHost)findViewById(R.id.tabHost);
			tabHost.setup();

			TabHost.TabSpec spec1=tabHost.newTabSpec(ONLINE_FRIENDS_TAB);
			spec1.setContent(R.id.tabOnline);
			onlineListContainer = (ViewGroup)tabHost.findViewById(R.id.tabOnline);
			onlineFriendsList = (ListView)onlineListContainer.findViewById(R.id.online_friends_list);
			View tabIndicatorView=getLayoutInflater().inflate(R.layout.game_tab_item, tabHost.getTabWidget(), false);
			View tabBtn=tabIndicatorView.findViewById(R.id.tabButton);
			tabBtn.setBackgroundResource(R.drawable.onlinefriends_btn_sel);
			spec1.setIndicator(tabIndicatorView);
			tabHost.addTab(spec1);


			TabHost.TabSpec spec2=tabHost.newTabSpec(ALL_FRIENDS_TAB);
			spec2.setContent(R.id.tabAllFriends);

			inviteListContainer = (ViewGroup)tabHost.findViewById(R.id.tabAllFriends);
			allFriendsList = (ListView)inviteListContainer.findViewById(R.id.all_friends_list);
			tabIndicatorView=getLayoutInflater().inflate(R.layout.game_tab_item, tabHost.getTabWidget(), false);
			tabBtn=tabIndicatorView.findViewById(R.id.tabButton1);
			tabBtn.setBackgroundResource(R.drawable.friends_btn_sel);
			spec2.setIndicator(tabIndicatorView);
			tabHost.addTab(spec2);


			TabHost.TabSpec spec3=tabHost.newTabSpec(FRIEND_REQUESTS_TAB);
			spec3.setContent(R.id.tabFriendRequests);

			friendRequestsListContainer = (ViewGroup)tabHost.findViewById(R.id.tabFriendRequests);
			friendRequestsList = (ListView)friendRequestsListContainer.findViewById(R.id.friend_requests_list);
			tabIndicatorView=getLayoutInflater().inflate(R.layout.game_tab_item, tabHost.getTabWidget(), false);
			tabBtn=tabIndicatorView.findViewById(R.id.tabButton1);
			tabBtn.setBackgroundResource(R.drawable.friend_requests_btn_sel);
			spec3.setIndicator(tabIndicatorView);
			tabHost.addTab(spec3);

			tabHost.setCurrentTab(0);
			fetchDataFromServer();

			tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
				public void onTabChanged(String tabId) {
					try{
						playButtonClickSound();
						fetchDataFromServer();
					}catch(Throwable t){
						ErrorHandler.handleException(t);
					}
				}

			});
		}catch(Throwable t){
			ErrorHandler.handleException(t);
		}
	}

	private void fetchDataFromServer(){
		try{
			try{
				if(emptylist_hover!=null){
					emptylist_hover.setVisibility(View.INVISIBLE);
				}
			}catch(Throwable t){
				ErrorHandler.handleException(t);
			}

			try{
				hideProgressBar();
			}catch(Throwable t){
				ErrorHandler.handleException(t);
			}

			String url="";
			// An unknown tab index leaves url empty.
			switch(tabHost.getCurrentTab()){
			case 0:
				url = userManager.getPokerOnlineFriendsQuery(gameData.getUser().getRdsId());
				break;
			case 1:
				url = userManager.getPokerFriendsQuery(gameData.getUser().getRdsId());
				break;
			case 2:
				url = userManager.getPokerFriendRequestsQuery(gameData.getUser().getRdsId());
				break;
			default:
				break;
			}
			try{
				showProgressBar();
			}catch(Throwable t){
				ErrorHandler.handleException(t);
			}

			// Only one friends fetch is kept: the previous connection is stopped before a new one
			// is created.
			if(poker_friends_connection!=null)
				poker_friends_connection.stopAndCleanup();
			poker_friends_connection = new MWHttpConnection(url, new BaseConnectionCallback() {

				@Override
				public void connectionSuccessful(MWHttpConnection connection,
						byte[] data,int startIndex) {
				}

				@Override
				public void connectionSuccessful(MWHttpConnection connection,
						String response) {
					// The target list follows the tab current when the reply arrives, not when the
					// request was made; only tab 0 passes isOnline true, which shows play buttons.
					switch(tabHost.getCurrentTab()){
					case 0:
						updateFriends(onlineFriendsList, response,true,0);
						break;
					case 1:
						updateFriends(allFriendsList, response,false,1);
						break;
					case 2:
						updateFriends(friendRequestsList, response,false,2);
						break;
					default:
						break;
					}
					try{
						hideProgressBar();
					}catch(Throwable t){
						ErrorHandler.handleException(t);
					}
				}

				@Override
				public void connectionFailed(MWHttpConnection connection,
						int code, String reason) {
					try{
						hideProgressBar();
					}catch(Throwable t){
						ErrorHandler.handleException(t);
					}
					showNetworkErrorDialog(R.string.networkError, R.string.checkInternetConnection);
				}
			});
			poker_friends_connection.fetch();
		}catch (Exception e) {
		}

	}


	/**
	 * Parsing and adapter setup touch views, so they are posted to the UI thread.
	 */
	protected void updateFriends(final ListView pokerFriendsList, final String response, final boolean isOnline,final int arrayNum) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try{
					try {
						JSONObject entries;
						entries = new JSONObject(response);

						// The reply must be an object holding a "data" array; a parse failure
						// shows an error dialog and returns, so the list keeps its old adapter.
						friendsJsonArray = entries.getJSONArray("data");

						try{
							// An empty array shows that tab's message but still installs an empty
							// adapter.
							if(friendsJsonArray.length()==0){
								emptylist_hover.setVisibility(View.VISIBLE);
								emptylist_hover.setText(msgs[arrayNum]);
							}
						}catch(Throwable t){
							ErrorHandler.handleException(t);
						}
						pokerFriends = parseResponse(friendsJsonArray);

					} catch (JSONException e) {
						showNetworkErrorDialog(R.string.networkError, R.string.unknownError);
						ErrorHandler.handleException(e);
						return;
					}catch(Exception e){
						showNetworkErrorDialog(R.string.networkError, R.string.unknownError);
						ErrorHandler.handleException(e);
						return;
					}

					FriendListAdapter friendListAdapter = new FriendListAdapter(FriendsActivity.this,pokerFriends,isOnline);

					pokerFriendsList.setAdapter(friendListAdapter);
					FriendsScrollListener listener=new FriendsScrollListener(pokerFriendsList);
					pokerFriendsList.setOnScrollListener(listener);
					// A new listener is created for each update, and FriendsScrollListener doesn't
					// override equals, so each call adds one more entry.
					if(!scrollListeners.contains(listener))
						scrollListeners.add(listener);
					listener.bootup();
				}catch(Throwable t){
					ErrorHandler.handleException(t);
				}
			}
		});
	}

	/**
	 * A failing entry is skipped on its own; for example, 5 entries where one lacks "name" yield 4
	 * friends.
	 */
	private ArrayList<PokerFriends> parseResponse(JSONArray jsonArray) {
		ArrayList<PokerFriends> list=new ArrayList<PokerFriends>();
		try{
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					JSONObject entry = jsonArray
							.getJSONObject(i);

					PokerFriends pokerFriends=new PokerFriends();
					pokerFriends.setRdsId(entry.getString("rds_id"));
					pokerFriends.setName(entry.getString("name"));
					pokerFriends.setPicture(alterPicUrl(entry.getString("pic_square")));

					list.add(pokerFriends);
				} catch(JSONException je){
					ErrorHandler.handleException(je);
				}catch(Exception e){
					ErrorHandler.handleException(e);
				}
			}
		}catch(Throwable t){
			ErrorHandler.handleException(t);
		}
		return list;
	}
	/**
	 * Replaces every "_q.jpg" in the URL with "_s.jpg"; URLs without it come back unchanged, and a
	 * null URL is returned as null after the caught exception.
	 */
	public String alterPicUrl(String picUrl){
		try{
			return picUrl.replace("_q.jpg", "_s.jpg");
		}catch(Throwable t){
			ErrorHandler.handleException(t);
		}
		return picUrl;
	}

	/**
	 * One instance serves every adapter of this activity; each download notification refreshes the
	 * activity and then each registered adapter.
	 */
	private class FriendsImagesCallback implements ImageDownloader.ImageDownloadCallback{
		private ArrayList<FriendListAdapter> friendsAdapters;
		private FriendsImagesCallback(){
			friendsAdapters=new ArrayList<FriendListAdapter>();
		}
		public void registerAdapter(FriendListAdapter adapter){
			if(!friendsAdapters.contains(adapter))
				friendsAdapters.add(adapter);
		}
		@Override
		public void dataChanged() {
			try{
				FriendsActivity.this.dataChanged();
			}catch(Throwable t){
				ErrorHandler.handleException(t);
			}
			try{
				Iterator<FriendListAdapter> it=friendsAdapters.iterator();
				while(it.hasNext()){
					it.next().notifyDataSetChanged();
				}
			}catch(Throwable t){
				ErrorHandler.handleException(t);
			}
		}
	}

	/**
	 * Row views looked up once and kept in the row's tag, so reused rows skip findViewById.
	 */
	class ViewHolder {
		ImageView picture;
		TextView name;
		Button play,add,message;
	}

	public class FriendListAdapter extends ArrayAdapter<PokerFriends> {
		private LayoutInflater mInflater;
		private ArrayList<PokerFriends> pokerFriendsList;
		boolean isOnline;
		private FriendsActivity friendsActivity;
		/**
		 * The superclass gets a copy of the list while pokerFriendsList keeps the caller's list;
		 * click handlers index pokerFriendsList by position, so both must shrink together.
		 */
		public FriendListAdapter(FriendsActivity friendsActivity, ArrayList<PokerFriends> reportsFriends, boolean isOnline) {
			super(friendsActivity, R.layout.friends_item,
					R.id.friend_item_name,
					new ArrayList<PokerFriends>(reportsFriends));
			this.isOnline = isOnline;
			this.pokerFriendsList=reportsFriends;
			try {
				this.friendsActivity = friendsActivity;
				friendsImagesCallback.registerAdapter(this);
				mInflater=LayoutInflater.from(this.friendsActivity.getBaseContext());
			} catch (Throwable t) {
				ErrorHandler.handleException(t);
			}
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			try{
				PokerFriends pf = getItem(position);

				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.friends_item, null);
					ViewHolder holder = new ViewHolder();
					holder.picture = (ImageView)convertView
							.findViewById(R.id.friend_item_picture);
					holder.name = (TextView)convertView
							.findViewById(R.id.friend_item_name);

					holder.play=(Button)convertView
							.findViewById(R.id.friend_item_play);

					holder.add=(Button)convertView
							.findViewById(R.id.friend_item_add);

					holder.message=(Button)convertView
							.findViewById(R.id.friend_item_message);


					convertView.setTag(holder);
				}

				// For a reused row, the holder comes from the tag set when that row was first
				// inflated.
				final ViewHolder holder = (ViewHolder) convertView.getTag();
				// Play is made visible only for the online list.
				if(isOnline){
					holder.play.setVisibility(View.VISIBLE);
				}

				int currentTab=tabHost.getCurrentTab();
				try{
					// The current tab decides between add and message at bind time: tab 2 shows
					// add, every other tab shows message.
					if(currentTab==2){
						holder.add.setVisibility(View.VISIBLE);
						holder.message.setVisibility(View.INVISIBLE);
						holder.add.setOnClickListener( 
								new View.OnClickListener() {

									public void onClick(View v) {
										try{
											playButtonClickSound();
											// Accepting stores the id in both friend id
											// collections of the game bank, starts
											// FriendsRdsIdSender, then removes the row from the
											// adapter copy and pokerFriendsList so positions stay
											// aligned.
											String rdsId=pokerFriendsList.get(position).getRdsId();
											gameData.getGameBank().addFriendRdsId(rdsId);
											gameData.getGameBank().addFriendsFailedRdsIds(rdsId);
											FriendsRdsIdSender.getInstance(gameData.getGameBank(), gameData.getUser().getRdsId()).start(0);
											Toast.makeText(FriendsActivity.this, pokerFriendsList.get(position).getName()+" has been added to your friend list.", Toast.LENGTH_SHORT).show();
											remove(pokerFriendsList.get(position));
											pokerFriendsList.remove(position);
											notifyDataSetChanged();
										}catch(Throwable t){
										}
									}
								});
					}else{
						holder.add.setVisibility(View.INVISIBLE);
						holder.message.setVisibility(View.VISIBLE);
						holder.message.setOnClickListener( 
								new View.OnClickListener() {

									public void onClick(View v) {
										try{
											playButtonClickSound();
											Intent i=new Intent(FriendsActivity.this,ChatActivity.class);
											// ChatActivity receives the friend's id, picture URL
											// and name as extras.
											i.putExtra("frndsRdsId", pokerFriendsList.get(position).getRdsId());
											i.putExtra("frndsPicUrl", pokerFriendsList.get(position).getPicture());
											i.putExtra("frndsName", pokerFriendsList.get(position).getName());
											startActivity(i);
										}catch(Throwable t){
										}
									}
								});
					}
				}catch(Throwable t){

				}

				holder.play.setOnClickListener( 
						new View.OnClickListener() {

							public void onClick(View v) {
								try{
									playButtonClickSound();
									if(accquireCommunicatingServer().isConnected()){
										// Both strings are the time followed by a random fraction;
										// only gamereqid is kept, to match the reply in
										// gameStateSynched.
										String uuid=System.currentTimeMillis()+String.valueOf(Math.random());

										gamereqid=System.currentTimeMillis()+String.valueOf(Math.random());

										// The previous timer is cancelled so that only the newest
										// request can time out.
										try{
											if(pdTimer!=null){
												pdTimer.cancel();
											}
											pdTimer=null;
										}catch(Throwable t){
											pdTimer=null;
										}

										pdTimer = new Timer();
										
										//times out the game request if the opponent does not respond.
										final TimerTask t=new TimerTask() {
											public void run() {
												runOnUiThread(
														new Runnable() {
															public void run(){
																try{
																	dismissProgressDialog();
																}catch(Exception e){}
																
																gamereqid="";
																pdTimer=null;
																
																try{
																	gameFailedToStartDialog = showFailedToStartGameDialog("Timed Out!", "Failed to start the game. Your opponent is not responding.");
																	gameFailedToStartDialog.show();
																}catch(Throwable t){}
															}
														});
											}
										};
										pdTimer.schedule(t, 15000);

										// Sender id, name and image come first, then the chosen
										// friend's id, name and picture.
										PlayerDetails optedPlayer=new PlayerDetails(gameData.getUser().getRdsId(),gameData.getUser().getDisplayName(),gameData.getUser().getImageUrl(),pokerFriendsList.get(position).getRdsId(),pokerFriendsList.get(position).getName(),pokerFriendsList.get(position).getPicture());

										communicatingServer.sendGameRequest(optedPlayer,uuid,gamereqid,gameBank.getAvailableCoins());
										
										// The dialog is shown after sending, which sets
										// waitingForResponse for gameStateSynched.
										showNonCancellableProgressDialog();
									}else{
										Toast.makeText(FriendsActivity.this, "Failed to invite. Please try again.", Toast.LENGTH_LONG).show();
										// When the server isn't connected, the screen closes after
										// the toast.
										finish();
									}
								}catch(Throwable t){
									ErrorHandler.handleException(t);
								}
							}
						});
				MWBitmap imageM=null;
				try{
					imageM=imageDownloader.getBitmap(pf.getPicture());
				}catch(Throwable t){
					ErrorHandler.handleException(t);
				}

				// With no cached bitmap, the picture is queued for download and a placeholder
				// shows; once the download completes, the callback refreshes the adapters and this
				// row binds again with the bitmap.
				if(imageM==null || imageM.bitmap==null){
					if(pf.getPicture()!=null && pf.getPicture().length()>0){
						imageDownloader.insertIntoIms(pf.getPicture());
						imageDownloader.startImageFetch(0);
					}
					holder.picture.setImageResource(R.drawable.fb_tmp_profile_image);
				}else{
					// Registers this ImageView in the bitmap's imViews map, without adding it
					// twice.
					if(!imageM.imViews.containsKey(holder.picture))
						imageM.imViews.put(holder.picture,holder.picture);
					holder.picture.setImageBitmap(imageM.bitmap);
				}
				holder.name.setText(pf.getName());

				return convertView;
			}catch(Throwable t){
				ErrorHandler.handleException(t);
			}
			// Reached only when binding threw.
			return null;
		}

	}

	public void showNetworkErrorDialog(final int headerResId,final int bodyResId){
		try{
			// The dialog is skipped once isActivityFinished is true.
			if(!isActivityFinished){
				NetworkUtils.buildNetworkAlertDialogWithOKButtonToFinishActivity(this, getString(headerResId), getString(bodyResId)).show();
			}
		}catch(Throwable t){
			ErrorHandler.handleException(t);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press event sets ShowBestDeal; key repeats don't, and default back
		// handling still runs.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			MWActivity.ShowBestDeal=true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Tracks the visible range of one list and restarts image fetching whenever scrolling stops.
	 */
	private class FriendsScrollListener implements AbsListView.OnScrollListener {

		private ListView lv;
		/**
		 * totalItems of -1 marks a listener whose range bootup hasn't set yet.
		 */
		private int beginItem = 0, endItem = 0, totalItems = -1;

		public FriendsScrollListener(ListView listView) {
			lv = listView;
		}

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			beginItem = firstVisibleItem;
			// endItem is one past the last visible row: first 10 with 8 visible gives 18.
			endItem = firstVisibleItem + visibleItemCount;
		}

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			try{
				isScrollCompleted(scrollState);
			}catch(Throwable t){
				ErrorHandler.handleException(t);
			}
		}

		/**
		 * Restarts image loading once scrolling has stopped
		 * @param scrollState
		 */
		private void isScrollCompleted(int scrollState) {

			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				try{
					bootup();
				}catch(Throwable t){
					ErrorHandler.handleException(t);
				}
			}
		}

		/**
		 * On the first call the range starts at 0 and ends at the item count capped at 20 (35
		 * friends give endItem 20). Each call then runs reInsert on every other listener and
		 * starts the downloader's fetch.
		 */
		public void bootup(){
			try{
				FriendListAdapter fla = (FriendListAdapter) lv.getAdapter();

				if(totalItems == -1) {
					beginItem = 0;
					totalItems = fla.getCount();
					if(totalItems <= 20)
						endItem = totalItems;
					else
						endItem = 20;
				}
				totalItems = fla.getCount();

				for(int i = endItem + 5; i >= beginItem - 5 && i >= 0; i--)
				{
					@SuppressWarnings("unused")
					int count = totalItems;
				}
				Iterator<FriendsScrollListener> fals=scrollListeners.iterator();
				while(fals.hasNext()){
					FriendsScrollListener fsl = fals.next();
					if(!fsl.equals(this)){
						fsl.reInsert();
					}
				}
				imageDownloader.startImageFetch(0);
			}catch(Throwable t){
				ErrorHandler.handleException(t);
			}
		}

		public void reInsert(){
			try{
				FriendListAdapter fla = (FriendListAdapter) lv.getAdapter();
				// Refreshes the count from the list's current adapter before use.
				totalItems = fla.getCount();

				for(int i = endItem; i >= beginItem && i >= 0; i--)
				{
					@SuppressWarnings("unused")
					int count = totalItems;
				}
			}catch(Throwable t){
				ErrorHandler.handleException(t);
			}
		}
	}
}
