/*
 * Runs the in-game gift shop: a grid where the player buys gift items with game coins, and a
 * send-gifts panel that lists the same ShopData items with their owned counts and lets the player
 * share one to Facebook. Buying goes through ShopItemBuyListener, which charges the GameBank, adds
 * one to the item's count and reports it to ScoreloopSDKManager. Sending stores the chosen item in
 * the static gift fields, then shareOnFacebook either starts a login first, with pendingSharing
 * letting onProfileChanged resume, or opens the share dialog at once. A share that returns a post
 * id uses up one of that item and refreshes every registered adapter through notifyAdaptors.
 */
package com.zalveren.poker.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.mw.commonutils.ImageDownloader;
import com.mw.commonutils.MWActivity;
import com.mw.commonutils.MWHttpConnection;
import com.zalveren.poker.Assets;
import com.zalveren.poker.android.data.GameBank;
import com.zalveren.poker.android.data.ShopData;
import com.zalveren.poker.android.scoreloop.ScoreloopSDKManager;
import com.zalveren.poker.android.user.AccountManager;
import com.zalveren.poker.android.user.FacebookManager;
import com.zalveren.poker.android.utils.BaseConnectionCallback;
import com.zalveren.poker.android.utils.NetworkUtils;
import com.zalveren.poker.android.utils.TextUtils;
import com.zalveren.poker.utils.ErrorHandler;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopActivity extends AbstractMasterActivity {
	/**
	 * MessageFormat pattern: {0} is the item name and {1} the coins still available; the dollar
	 * sign is plain text.
	 */
	private static final String NOT_ENOUGH_COINS = "You do not have enough moeny to buy a {0}. You have ${1} left. Play more to earn coins.";
	/**
	 * Filled by ShopItemBuyListener with the price, the item name and the coins left after the
	 * deduction, in that order.
	 */
	private static final String BUY_GIFT_MESSAGE = "You have just spent ${0} to buy a {1}. You are left with ${2}.";
	public static final String GIFT_ICON_URL = "";
	public static final String APP_URL = "https://play.google.com/store/apps/details?id=com.zalveren.poker.android";
	/**
	 * Placed between the user's display name and the gift name when facebookGiftShare builds its
	 * tag text.
	 */
	public static final String ACTION = " has gifted you one ";
	public static final String ACCEPT_ACTION = " has accepted your ";
	public static final String APP_NAME = Assets.GAME_NAME;
	public static final String SEND_GIFT_TITLE = "Buy Gift";

	/**
	 * Used as the description of the shared link content.
	 */
	public static final String GIFT_DESC = "Play " + Assets.GAME_NAME
			+ " to send amazing gifts to your friends.. ";
	
	/**
	 * The selected gift: written by a send-list click just before launchFacebook, then read by
	 * facebookGiftShare and shareCallback. Because the fields are static, the choice outlives a
	 * Facebook login round trip. giftPosition is an index into shopData.
	 */
	public static int giftPosition;
	public static String giftName = "";
	public static String giftImageUrl = "";
	public static double giftPrice;
	public static int giftImage;
	public static int giftId;

	private GridView shopGridView;
	private ShopGiftsAdaptor shopAdaptor;
	private SendGiftsAdaptor sendAdaptor;
	private AccountManager accountManager;
	private ShopData shopData;
	private GameBank gameBank;
	protected ImageDownloader imageDownloader;
	/**
	 * Set when a share is requested without an access token, so onProfileChanged can resume the
	 * share after login. Cleared by facebookGiftShare and by every share outcome.
	 */
	boolean pendingSharing = false;
	
	private String facebookId;
	/**
	 * Consecutive failures of processGiftQuery. A success resets it, and so does reaching three,
	 * which shows the retry dialog.
	 */
	int counterforGiftQuery;
	
	/**
	 * At most one request is tracked at a time; processGiftQuery stops and drops the previous one
	 * before starting another.
	 */
	private MWHttpConnection connection = null;
	private ProgressDialog busyDialog;
	/**
	 * processGiftQuery has a parameter of the same name, which shadows this field inside that
	 * method and its callbacks.
	 */
	public static int queryType = 0;
	/**
	 * Adapters refreshed together by notifyAdaptors, so the shop grid and the send list show the
	 * same counts after a purchase or share.
	 */
	private ArrayList<BaseAdapter> listAdapters = new ArrayList<BaseAdapter>();
	private ImagesDownloadOverCallback playerImagesDownloadOverCallback;

	private ShareDialog shareDialog;
	/**
	 * Every outcome clears pendingSharing. Only a success with a non-null result.getPostId() uses up one
	 * item at giftPosition, and only when its count is above zero, so the count never drops below
	 * zero.
	 */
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
				if (result.getPostId() != null) {
					ShopData.GiftItem item = shopData
							.getItem(giftPosition);

					if(item.getCount() > 0)
					{
						item.useItem();
						// Reports the same way a purchase does: the bank's incremented counter,
						// the item's new count and its mode.
						ScoreloopSDKManager.getInstance().sendShopItem(gameBank.incrementCounter(), item.getCount(), item.itemMode);
					}
					// Refreshes both lists, so the count text and the Send button's enabled state
					// follow the consumed item.
					notifyAdaptors();
				}
			}
		};
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Every setup step shares one try, so an exception part way through is swallowed and the
		// fields after it stay unset.
		try {
			setContentView(R.layout.activity_shop);

			// gameData, facebookManager and callbackManager are inherited fields; this assigns
			// them for the helpers below.
			gameData = GameApplication.getInstance().getGameData();
			gameBank = gameData.getGameBank();
			accountManager = AccountManager.getInstance();
			facebookManager = FacebookManager.getInstance();

			shareDialog = new ShareDialog(ShopActivity.this);
			// Registering with callbackManager lets the results forwarded in onActivityResult
			// reach shareCallback.
			shareDialog.registerCallback(callbackManager, shareCallback);

			shopData = gameData.getShopData();
			shopGridView = (GridView) findViewById(R.id.shopItemsGrid);

			shopAdaptor = new ShopGiftsAdaptor();
			shopGridView.setAdapter(shopAdaptor);
			registerAdapter(shopAdaptor);
			shopGridView.setOnItemClickListener(new ShopItemBuyListener());


			Button SendGiftsBtn = (Button) findViewById(R.id.sendGiftsButton);
			SendGiftsBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Each step has its own try, so a missing news view cannot stop the send panel
					// from opening.
					try
					{
						ShopActivity.this.findViewById(R.id.btnNewsBubble).setVisibility(View.GONE);
					}catch(Exception e)
					{}
					try
					{
						ShopActivity.this.newsContainer.setVisibility(View.GONE);
					}catch(Exception e)
					{}
					

					try
					{
						sendGift();

					}catch(Exception e)
					{}
				}
			});
			
			imageDownloader = GameApplication.getInstance().getImageDownloader();
			// With no downloader, no callback is installed and image downloads never trigger an
			// adapter refresh.
			if(imageDownloader != null){
				playerImagesDownloadOverCallback = new ImagesDownloadOverCallback();
				imageDownloader.setImageDownloadCallback(playerImagesDownloadOverCallback);
			}
		} 
		catch (Exception e) {
		}
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	/**
	 * Shows a dialog that cannot be cancelled; the OK listener is empty because clicking an
	 * AlertDialog button already dismisses it.
	 */
	public void showPurchaseSuccessDialog(String text) {
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.shoppopupbuyview,null);
		TextView textView = (TextView) contentView
				.findViewById(R.id.buy_info_view);
		
		AlertDialog builder = new AlertDialog.Builder(
				ShopActivity.this).create();
		builder.setTitle("Purchase Successful");
		textView.setText(text);
		builder.setView(contentView);

		builder.setButton("OK", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
			}
		});

		builder.setCancelable(false);
		builder.show();

	}

	/**
	 * Opens NewShareActivity with a source marker of 1 and act set to false, for that activity to
	 * read.
	 */
	public void handleShare(View v)
	{
		Intent Tintent = new Intent(ShopActivity.this, NewShareActivity.class);
		Tintent.putExtra("##intent_from##", 1);
		Tintent.putExtra("act", false);
		startActivity(Tintent);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * The contains check keeps each adapter registered once, so notifyAdaptors refreshes it only
	 * once.
	 */
	private void registerAdapter(BaseAdapter adaptor) {
		try {
			if (!listAdapters.contains(adaptor)){
				listAdapters.add(adaptor);
			}
		} catch (Exception e) {
		}
	}

	private void unregisterAdapter(BaseAdapter adaptor) {
		try {
			if (listAdapters.contains(adaptor)){
				listAdapters.remove(adaptor);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Refreshes adapters in registration order; an exception from one adapter skips the rest.
	 */
	private void notifyAdaptors() {
		try {
			Iterator<BaseAdapter> iterator = listAdapters.iterator();
			while (iterator.hasNext()) {
				iterator.next().notifyDataSetChanged();
			}
		} catch (Exception e) {
		}
	}
	/**
	 * Shows the in-screen dialog area and replaces its contents with the given layout. Inflating
	 * against mainParent without attaching applies its layout params before the view is added.
	 * removeDialog undoes this.
	 */
	protected void setContentViewforDialog(int id) {
		((View) findViewById(R.id.dialogparentparent)).setVisibility(View.VISIBLE);
		RelativeLayout mainParent = (RelativeLayout) findViewById(R.id.dialogparent);
		mainParent.setVisibility(View.VISIBLE);
		mainParent.removeAllViews();

		LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup view = (ViewGroup) vi.inflate(id, mainParent, false);

		TextUtils.applyGameScreenFont(this, view);

		mainParent.addView(view);
	}
	@Override
	public void  onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Needed for Facebook login and share results to reach their registered callbacks.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Opens the send panel, then binds its list; the order matters because giftList exists only
	 * after the layout is inflated.
	 */
	protected void sendGift() {
		try {
			setContentViewforDialog(R.layout.send_gifts);
			fetchSendGiftData();
		} catch (Exception e) {
		}


	}


	/**
	 * The adapter is created once and reused, but each call inflates a new list view, so the
	 * adapter and the click listener are set again every time.
	 */
	public void fetchSendGiftData() {

		if(sendAdaptor == null)
		{
			sendAdaptor = new SendGiftsAdaptor();
			registerAdapter(sendAdaptor);
		}

		ListView listView = (ListView) findViewById(R.id.giftList);
		listView.setAdapter(sendAdaptor);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view, final int position,
					final long id) {
				try {
					
					// Records the same selection as the Send button in a row, keyed by list
					// position.
					ShopData.GiftItem item = sendAdaptor.getItem(position);
					giftName = item.name;
					giftPrice = item.price;
					giftImageUrl = item.imageUrl;
					giftImage = item.imageResourceId;
					giftId = item.id;
					giftPosition = position;

					ShopActivity.this.launchFacebook("");
					
				} catch (Exception e) {
				}
			}
		});
	}
	
	
	/**
	 * package_name is ignored; every call goes straight to shareOnFacebook.
	 */
	public void launchFacebook(String package_name) {
		
			shareOnFacebook();
	}

	@Override
	public void onProfileChanged()
	{
		super.onProfileChanged();
		// Continue a share that was waiting for the Facebook login
		if(pendingSharing)
			facebookGiftShare();
	}
	/**
	 * Checks the network first. With no access token, it starts a login with read permissions and
	 * marks the share as pending instead of sharing now. facebookNewLogin is an inherited flag set
	 * to 1 for that login.
	 */
	public void shareOnFacebook() {
		if (! NetworkUtils.isInternetWorking(ShopActivity.this)) {
			NetworkUtils.buildNetworkAlertDialogWithOKButton(ShopActivity.this, getString(R.string.networkError), getString(R.string.checkInternetConnection)).show();
			return;
		}

		if(AccessToken.getCurrentAccessToken() == null)
		{
			pendingSharing = true;
			facebookNewLogin = 1;
			LoginManager.getInstance().logInWithReadPermissions(this,Arrays.asList("public_profile", "email", "user_friends"));
		}else 
			facebookGiftShare();
	}

	public void facebookGiftShare() {
		// Cleared first, so a later profile change does not reopen the same share.
		pendingSharing = false;
		
		if(shareDialog == null)
			shareDialog = new ShareDialog(ShopActivity.this);
		
		// Registers shareCallback again on each share, including a dialog created just above.
		shareDialog.registerCallback(callbackManager, shareCallback);
		
		String applicationName = getString(R.string.app_name);
		String action = GIFT_DESC;
		String urlImage = giftImageUrl;
		String upperTagValue = gameData.getUser().getDisplayName() + ACTION + giftName;

		boolean messengerSendDialog = false;
		// The dialog opens only if ShareDialog can show link content; otherwise nothing is shown
		// and no item is used up.
		messengerSendDialog = ShareDialog.canShow(ShareLinkContent.class);
		ShareLinkContent content = new ShareLinkContent.Builder()
				.setContentTitle(applicationName)
				.setContentDescription(action)
				.setContentUrl(Uri.parse(APP_URL))
				.setImageUrl(Uri.parse(urlImage)).build();
		if(messengerSendDialog){
			shareDialog.show(content);
		}

	}

	/**
	 * Sends a request and reports its outcome by type: 1 gift sent, 4 gift accepted, 3 all gifts
	 * accepted, 5 reads the newgifts array. Type 2 also shows a cancelable wait dialog and swaps
	 * the accept-all button for its not-available view, looked up from the current layout.
	 */
	public void processGiftQuery(final String query, int queryType)
	{
		Button acceptAllGifts = (Button)findViewById(R.id.acceptAllGifts);
		View AllgiftsNotUsed = findViewById(R.id.acceptGiftsNotAvailable);

		if(queryType == 2)
		{
			busyDialog = ProgressDialog.show(this, "", getString(R.string.please_wait), true, true);
			acceptAllGifts.setVisibility(View.INVISIBLE);
			AllgiftsNotUsed.setVisibility(View.VISIBLE);
		}
		if(connection!= null)
		{
			connection.stopAndCleanup();
			connection = null;
		}
		connection  = new MWHttpConnection(query,  new BaseConnectionCallback(){

			@Override
			public void	 connectionSuccessful(MWHttpConnection conn, byte[] data, int responseCode) {
				try
				{
					if(busyDialog != null && busyDialog.isShowing())
					{
						busyDialog.dismiss();
					}
				}
				catch(Exception e)
				{}
				connection = null;
			}

			@Override
			public void connectionSuccessful(MWHttpConnection conn,
					String response) {
				try
				{
					if(busyDialog != null && busyDialog.isShowing())
						busyDialog.dismiss();

					// A success ends the current run of failures, so the next failure starts
					// counting from zero again.
					counterforGiftQuery = 0;
					switch (queryType) {
					case 1:
						Toast.makeText(ShopActivity.this, "Gift sent!! ", Toast.LENGTH_SHORT).show();
						break;
					case 4:
						Toast.makeText(ShopActivity.this, "Gift Accepted!! ", Toast.LENGTH_SHORT).show();
						break;
					case 3:
						Toast.makeText(ShopActivity.this, "All Gifts Accepted!! ", Toast.LENGTH_SHORT).show();
						break;


					case 5:
						JSONObject rootJson = new JSONObject(response);
						JSONArray giftsJSONArray = rootJson.getJSONArray("newgifts");

						break;

					}


				}catch(Exception e)
				{
					ErrorHandler.handleException(e);
				}
				connection = null;
			}

			@Override
			public void	 connectionFailed(MWHttpConnection conn, int responseCode, String msg) {
				try
				{
					if(busyDialog != null && busyDialog.isShowing())
						busyDialog.dismiss();

					// Trace: the first and second failures retry at once with the same query. The
					// third brings the counter to 3, resets it to 0 and shows the retry dialog,
					// whose Retry button starts a fresh run of three attempts.
					counterforGiftQuery++;
					
					if(counterforGiftQuery >= 3)
					{
						counterforGiftQuery = 0;
						
						Dialog dialog = new Dialog(ShopActivity.this, R.style.Theme_Dialog_Translucent);
						
						dialog.setContentView(R.layout.retrydialoglayout);
						// Copies the dialog window's attributes and then widens it to the full
						// screen width, keeping its height fitted to its contents.
						WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
						lp.copyFrom(dialog.getWindow().getAttributes());
						lp.width = WindowManager.LayoutParams.MATCH_PARENT;
						lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
						dialog.getWindow().setAttributes(lp);
						TextView title = (TextView)dialog.findViewById(R.id.title);
						title.setText("" + getString(R.string.networkError));
						
						TextView message = (TextView)dialog.findViewById(R.id.message);
						message.setText("" + getString(R.string.checkInternetConnection));
						
						Button buttonRetry = (Button)dialog.findViewById(R.id.btn_retry);
						Button buttonCancel = (Button)dialog.findViewById(R.id.btn_cancel);
						
						buttonRetry.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View view) {
								try
								{
									dialog.dismiss();
									processGiftQuery(query, queryType);
								}
								catch(Exception e)
								{}
							}
						});
						
						buttonCancel.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View view) {
								try
								{
									dialog.dismiss();
								}
								catch(Exception e)
								{}
							}
						});
						ViewGroup parent = (ViewGroup) dialog.findViewById(R.id.retrydialogParent);
						TextUtils.applyGameScreenFont(ShopActivity.this, parent);
						parent.invalidate();
						dialog.show();
						
					}
					else
					{
						processGiftQuery(query, queryType);
					}

				}
				catch(Exception e)
				{}
				// Clears the field only if it still holds this request, because a retry above may
				// already have stored a newer connection.
				if(connection == conn)
					connection= null;
			}
		});
		connection.fetch();
	}

	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		
		// The first block handles back when the news panel is visible: it hides the panel and
		// returns without calling super, so the press goes no further.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			try {
				if(newsContainer.getVisibility() == View.VISIBLE)
				{
					try
					{
						findViewById(R.id.btnNewsBubble).setVisibility(View.GONE);
					}catch(Exception e)
					{}
					newsContainer.setVisibility(View.GONE);
					return false;
				}
				
			}catch(Exception e)
			{
				
			}
		}
		
		
		// The second block closes an open in-screen dialog instead of leaving the screen.
		// ShowBestDeal is set on any repeat-free back press that reaches this point.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			try {
				MWActivity.ShowBestDeal = true;
				RelativeLayout mainParent = (RelativeLayout) findViewById(R.id.dialogparent);
				if (mainParent.getChildCount() > 0) {
					removeDialog(true);
					return false;
				}

			} catch (Exception e) {

			}
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Handler taking a View, which closes the in-screen dialog with isFromBack set to false.
	 */
	public void onCancelDialog(View v) {
		removeDialog(false);
	}

	/**
	 * Hides both containers and removes the children, so a later back press finds getChildCount()
	 * at 0 and falls through to super. System.gc() only asks for a collection.
	 */
	void removeDialog(final boolean isFromBack) {
		try {

			RelativeLayout mainParent = (RelativeLayout) findViewById(R.id.dialogparent);
			((View) findViewById(R.id.dialogparentparent)).setVisibility(View.GONE);
			mainParent.removeAllViews();
			mainParent.setVisibility(View.GONE);

			System.gc();
		} catch (Exception e) {
		}

	}

	private class ImagesDownloadOverCallback implements
	ImageDownloader.ImageDownloadCallback {

		public ImagesDownloadOverCallback() {

		}

		@Override
		public void dataChanged() {
			try
			{
				try {
					ShopActivity.this.dataChanged();
				} catch (final Throwable e) {
					ErrorHandler.handleException(e);
				}
				notifyAdaptors();
			}catch(Exception e) {}
		}
	}

	/**
	 * Supplies the shop grid cells straight from shopData. Every item id is 0, so clicks rely on
	 * the position.
	 */
	private class ShopGiftsAdaptor extends BaseAdapter {
		@Override
		public int getCount() {
			return shopData.getCount();
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public ShopData.GiftItem getItem(int position) {
			return shopData.getItem(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewGroup viewGroup;

			if (convertView != null) {
				viewGroup = (ViewGroup) convertView;
			} else {
				viewGroup = (ViewGroup) getLayoutInflater().inflate(R.layout.profile_item_view, parent, false);
			}

			ShopData.GiftItem giftItem = getItem(position);


			((ImageView) viewGroup.findViewById(R.id.giftImage)).setImageResource(giftItem.imageResourceId);

			((TextView) viewGroup.findViewById(R.id.giftPriceText)).setText("$" + giftItem.price);

			String status;
			// Only the first cell carries the "You own" prefix. For example, a count of 2 and the
			// name "Rose" give "You own (2) Rose(s)" at position 0 and "(2) Rose(s)" elsewhere.
			if (position == 0) {
				status = "You own ({0}) {1}(s)";
			} else {
				status = "({0}) {1}(s)";
			}
			((TextView) viewGroup.findViewById(R.id.giftStatusText)).setText(MessageFormat.format(status, giftItem.getCount(), giftItem.name));

			return viewGroup;
		}
	}

	private class ShopItemBuyListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try
			{
				ShopData.GiftItem giftItem = shopAdaptor.getItem(position);

				// useCoins returns whether the price could be paid. Only on true is one item
				// added, the grid refreshed and the purchase reported, with the message showing
				// the balance after payment.
				if (gameBank.useCoins(giftItem.price)) {
					giftItem.addItem();
					shopAdaptor.notifyDataSetChanged();
					ScoreloopSDKManager.getInstance().sendShopItem(gameBank.incrementCounter(), giftItem.getCount(), giftItem.itemMode);
					showPurchaseSuccessDialog(
							MessageFormat
							.format(BUY_GIFT_MESSAGE,
									giftItem.price, giftItem.name,
									gameBank.getAvailableCoins()));
				} else {
					// On a failed payment the count and balance are unchanged, and the alert shows
					// the current balance.
					AlertDialog.Builder alert = new AlertDialog.Builder(ShopActivity.this);
					alert.setTitle("Purchase Failed");
					alert.setMessage(MessageFormat.format(NOT_ENOUGH_COINS, giftItem.name, gameBank.getAvailableCoins()));
					alert.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {}
					}).show();
				}
			}catch(Exception e)
			{}
		}
	}

	/**
	 * Binds send-list rows with a ViewHolder. Each inflated row gets one button listener, which
	 * reads holder.position when clicked, so a recycled row sends the item it shows now.
	 */
	private class SendGiftsAdaptor extends BaseAdapter {
		@Override
		public int getCount() {
			return shopData.getCount();
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}


		@Override
		public ShopData.GiftItem getItem(int position) {
			return shopData.getItem(position);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewGroup viewGroup;

			if (convertView != null) {
				viewGroup = (ViewGroup) convertView;
			} else {
				ViewHolder viewHolder;
				viewGroup = (ViewGroup) getLayoutInflater().inflate(
						R.layout.gift_item, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.picture = (ImageView) viewGroup
						.findViewById(R.id.gift_item_picture);
				viewHolder.details = (TextView) viewGroup
						.findViewById(R.id.gift_item_details);
				viewHolder.btnSend = (Button) viewGroup
						.findViewById(R.id.gift_item_btn_send);

				
				viewHolder.btnSend.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try
						{
							ViewHolder holder = (ViewHolder)v.getTag();
							
							ShopData.GiftItem item = SendGiftsAdaptor.this.getItem(holder.position);
							giftName = item.name;
							giftPrice = item.price;
							giftImageUrl = item.imageUrl;
							giftImage = item.imageResourceId;	
							giftId = item.id;
							giftPosition = holder.position;
							
							ShopActivity.this.launchFacebook("");
						}catch(Exception e)
						{}
					}
				});

				viewGroup.setTag(viewHolder);
				viewHolder.btnSend.setTag(viewHolder);
			}

			ViewHolder holder = (ViewHolder) viewGroup.getTag();
			// Updated on every bind, because a recycled row's holder and button listener still
			// carry the position it had before.
			holder.position = position;

			holder.picture.setImageResource(getItem(holder.position).imageResourceId);

			// Send is enabled only when the count is above zero, so a share cannot start for an
			// item the player does not own. For example, a count of 0 shows "You don't own any"
			// and disables the button.
			if (getItem(holder.position).getCount() > 0) {
				holder.details.setText("You own "
						+ getItem(holder.position).getCount() + " "
						+ getItem(holder.position).name);
				
				holder.btnSend.setEnabled(true);
			} else {
				holder.details.setText("You don't own any "
						+ getItem(holder.position).name);
				holder.btnSend.setEnabled(false);
			}

			return viewGroup;
		}
	}

	private class ViewHolder {
		ImageView picture;
		TextView details;
		Button btnAccept;
		Button btnSend;
		/**
		 * The row's current adapter position, rewritten in getView and read by the Send button's
		 * listener.
		 */
		int position;
	}
}
