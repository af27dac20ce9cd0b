/*
 * Shows a full-screen shop of in-app chip packs and runs a purchase from the list or from a
 * best-deal request in the intent. Data moves in this order: the inventory fills the list, a row
 * tap or best-deal extra calls startPurchase, the billing result comes back through
 * onActivityResult to the helper, then mPurchaseFinishedListener checks it and consumable packs go
 * through mConsumeFinishedListener, which credits chips. Product rows and purchase handling share
 * inAppProductsList. Static helpers keep a "purchased once" flag and a best-deal timestamp in the
 * shared device config.
 */
package com.zalveren.poker.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mw.commonutils.MWDeviceGlobals;
import com.mw.libgdxgeneral.Utils;
import com.zalveren.poker.android.inapp.utils.IabBroadcastReceiver;
import com.zalveren.poker.android.inapp.utils.IabHelper;
import com.zalveren.poker.android.inapp.utils.IabResult;
import com.zalveren.poker.android.inapp.utils.Inventory;
import com.zalveren.poker.android.inapp.utils.Purchase;
import com.zalveren.poker.server.GameServer;
import com.zalveren.poker.utils.ErrorHandler;

import java.security.SecureRandom;

import org.json.JSONException;

public class PurchaseActivity extends AbstractMasterActivity implements View.OnClickListener, IabBroadcastReceiver.IabBroadcastListener
{
	private ListView inAppItemsListView;
	private InAppItemsAdapter itemsAdapter;
	public static final String __FAIL = "Fail";
    public static final String __START = "Start";
	public static final String __SUCCESS = "Success";
	public static final String __NAME__ = "PurchaseActivity";
	public static final String __LIST__ = "Show_Purchase_List";
	public static final String __CHIPSQUITSRC = "GAME QUIT";
    public static final String __CHIPSLESSSTAKESSRC = "LESS STAKES";
    public static final String __HOTDEALSRC = "GET DEAL";
    public static final String __CHIPSAUTOSRC = "AUTO BUYIN";
    public static final String __CHIPS1000SRC = "AUTO 1000";
    public static final String __MAINGAMECHIPSRC = "MAIN GAME CHIP";
    public static final String __CHIPSTORUNAMENTENDSRC = "TOURNAMENT END";
    public static final String __CHIPSTOURNAMENTDIALOGSRC = "TORUNAMENT DIALOG";

	/**
	 * One span object is reused for the struck-out price of every row the adapter renders.
	 */
	public final StrikethroughSpan  STRIKE_THROUGH_SPAN = new StrikethroughSpan();
	/**
	 * Set from the "BEST_DEAL" intent extra in onCreate; when true a purchase starts straight away
	 * without a row tap.
	 */
	private boolean fromBestDeal=false;
	
	public static final String __CHIPSSRC = "+CHIPS";
	public static final String __LISTPURCHASESRC = "LIST ITEM CLICK";
	
	/**
	 * Shown as a toast when a row tap throws, and in the alert that closes the shop when the
	 * inventory query fails.
	 */
	public static final String purchasesNotAvailableProgress = "In Progress! Getting Available Packs of Chips... Please try again in a moment.";

    /**
     * Read from the boolean intent extra "act"; when true, onResume leaves the remote game server
     * alone.
     */
    public boolean fromgamescreen = false;
	@Override
	public boolean  fromGameScreen(){
		return fromgamescreen;
	}

	@Override
	protected void onResume(){
		super.onResume();
		// Server calls are wrapped so that a failure still reaches the line that clears
		// remoteServer.
		if (!fromGameScreen()){
			// returning to main screen, i.e. not gamescreen, get remote server if not yet there
            try {
                accquireRemoteServer();
                disconnectToGameServer();
            } catch (Throwable t) {

            }
			// Cleared whether or not the acquire and disconnect calls above succeeded.
			GameServer.remoteServer = null;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{	
		super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(
	    		WindowManager.LayoutParams.FLAG_FULLSCREEN,
	    		WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    setContentView(R.layout.activity_inapp_shop);
		try{
			fromgamescreen=getIntent().getBooleanExtra("act",false);
		}catch (Throwable t){
			ErrorHandler.handleException(t);
		}
		
		Display display = getWindowManager().getDefaultDisplay();
	    int width = display.getWidth();
	    int height = display.getHeight();
	    View view = findViewById(R.id.purchaseactivity_parent);
	    ViewGroup.LayoutParams param = view.getLayoutParams();
	    
	    // The parent panel is sized from the display, e.g. a 1500x1000 screen gives width
	    // 1500-100=1400 and height 7*1000/8=875.
	    param.width = (int)(width-width/15);
	    param.height = (int)(7*height/8);
		// Passing false means a missing inventory starts loading data instead of showing the
		// failure alert.
		showGridView(GameApplication.getInstance().getInventory(), false);
		// A best-deal launch shows the progress dialog and buys the "BEST_DEAL_SKU" product with
		// the hot-deal source tag; any failure here is ignored and the list stays open.
		fromBestDeal=getIntent().getExtras().getBoolean("BEST_DEAL",false);
		if(fromBestDeal)
		{
			Bundle bundle=getIntent().getExtras();
			try{
				showPurchaseProgressDialog();
				String bestdealsku=bundle.getString("BEST_DEAL_SKU");
				startPurchase(bestdealsku,__HOTDEALSRC);
			}catch(Throwable t)
			{

			}

		}
		((Button) findViewById(R.id.okButton)).setOnClickListener(this);
		
	}

    // Helper for Purchase Done
    public static void setpurchasedone() {
        // Records that at least one purchase has succeeded; a config write error is ignored.
        try {
            MWDeviceGlobals.config.put("#inapp_purch_once", true);
        } catch (JSONException e) {
        }
    }
    public static boolean purchasedone() {
        try {
            // A missing or non-boolean key throws JSONException, which is reported as false.
            return (boolean) MWDeviceGlobals.config.getBoolean("#inapp_purch_once");
        } catch (JSONException e) {
            return false;
        }
    }

    // Tracking Bestdeal Shown Times
    public static void setbestdealshowntime() {
        try {
            MWDeviceGlobals.config.put("#inapp_deal_shown", System.currentTimeMillis());
        } catch (JSONException e) {
        }
    }
    public static long bestdealshowntime() {
        try {
            // Returns 0 when no time has been recorded yet.
            return (long) MWDeviceGlobals.config.getLong("#inapp_deal_shown");
        } catch (JSONException e) {
            return 0;
        }
    }
	
	@Override
	public void onClick(View v)
	{
		try
		{
			switch (v.getId())
			{
			case R.id.okButton:
				finish();
				break;
			} // END OF SWITCH BLOCK
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Reads inAppProductsList directly, so row count and contents follow whatever that list holds
	 * when the list view asks.
	 */
	private class InAppItemsAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return inAppProductsList.size();
		}

		@Override
		public MWSkuDetails getItem(int position)
		{
			return inAppProductsList.get(position);
		}

		@Override
		public long getItemId(int itemId)
		{
			// Row ids are not used; the click listener looks items up by position.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewGroup viewGroup;
			
			// Reuses the recycled row view when the list passes one in, otherwise inflates a new
			// row.
			if (convertView != null)
				viewGroup = (ViewGroup) convertView;
			else
				viewGroup = (ViewGroup) getLayoutInflater().inflate(R.layout.inapp_item_view, parent, false);
			
			try
			{
				MWSkuDetails msd = getItem(position);
				
				if (msd != null)
				{
					((TextView) viewGroup.findViewById(R.id.itemLogo)).setText(msd.abbr);
					((TextView) viewGroup.findViewById(R.id.itemTitle)).setText(Utils.insertCommas(msd.getValue()+"") + " Chips");
					((TextView) viewGroup.findViewById(R.id.itemDesc)).setText(msd.short_desc);
					
					if (msd.bestDeal()) {
						viewGroup.findViewById(R.id.itemBest).setVisibility(View.VISIBLE);
					} else {
						viewGroup.findViewById(R.id.itemBest).setVisibility(View.INVISIBLE);
					}
					
					// CALCULATE CUT PRICE
					String cutPrice = "";
					int lastStartPtr=0;
					int lastEndPtr=0;
					// When a price multiple is set, a higher "was" price is shown before the real
					// one, e.g. 990000 micros times 2.0 over 1000000 gives "1.98  ".
					if (msd.real_price_multiple != 1.0) {
						cutPrice = String.format("%.2f", ((msd.getSkuDetails().getPriceAmountMicros() * msd.real_price_multiple) / 1000000))+"  ";
						lastEndPtr=cutPrice.length()-1;
						lastStartPtr=0;
					}
					TextView itemPriceTextView =(TextView) viewGroup.findViewById(R.id.itemPrice);
					itemPriceTextView.setText(cutPrice + msd.getSkuDetails().getPrice(), TextView.BufferType.SPANNABLE);
					Spannable spannable = (Spannable) itemPriceTextView.getText();
					// The range stops one short of the end, so the number and one space are
					// struck; with no multiple the range 0 to 0 is empty and nothing is struck.
					spannable.setSpan(STRIKE_THROUGH_SPAN, lastStartPtr, lastEndPtr, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					
					// CALCULATE FOR PROMOTED PROD
					if (msd.promoted) {
						// Promoted packs use the teal colour set, all others the magenta set, so
						// recycled rows are always recoloured.
						viewGroup.findViewById(R.id.itemImg).setBackgroundColor(0xff249aa7);
						viewGroup.findViewById(R.id.itemLogo).setBackgroundColor(0xff197a97);
						viewGroup.findViewById(R.id.itemLogo2).setBackgroundColor(0xff197a97);
					} else {
						viewGroup.findViewById(R.id.itemImg).setBackgroundColor(0xffFF00FF);
						viewGroup.findViewById(R.id.itemLogo).setBackgroundColor(0xffAA00AA);
						viewGroup.findViewById(R.id.itemLogo2).setBackgroundColor(0xffAA00AA);
					}
				}
			}
			catch (Throwable e) {
			}
			
			return viewGroup;
		}
	}
	
	private class InAppItemsClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			try
			{
				// The progress dialog stays up until a purchase or consume listener hides it.
				showPurchaseProgressDialog();
				startPurchase(inAppProductsList.get(position).getSku(), __LISTPURCHASESRC);
			}
			catch (Exception e)
			{
				Toast.makeText(PurchaseActivity.this, purchasesNotAvailableProgress, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Marks the activity active again once the billing screen returns.
		active = true;
		if (getInAppHelper() == null) return;

		// The helper returns false for results that are not its purchase request, and those go to
		// the normal handling.
		if (!getInAppHelper().handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			Log.d("INAPPPOKER", "onActivityResult handled by IABUtil.");
		}
	}
	
	/**
	 * Request code passed to launchPurchaseFlow; the billing result comes back under it through
	 * onActivityResult.
	 */
	static final int RC_REQUEST = 10241;
	
	/**
	 * Handles the billing result: failures and payload mismatches are tracked and end with the
	 * dialog hidden, a matching consumable pack is handed to consumption, and a matching
	 * non-consumable pack just hides the dialog.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
		{
			try {
				
				// if we were disposed of in the meantime, quit.
				if (getInAppHelper() == null) {
					hidePurchaseProgressDialog();
					return;
				}
				
				if (result.isFailure()) {
					Toast.makeText(PurchaseActivity.this, "Purchase Failed!", Toast.LENGTH_LONG).show();
					hidePurchaseProgressDialog();
					((GameApplication) getApplication()).trackEvent(__NAME__, __LIST__, purchase.getDeveloperPayload(), purchase.getSku() + " Fail");
					return;
				}
				
				if (!verifyDeveloperPayload(purchase)) {
					((GameApplication) getApplication()).trackEvent(__NAME__, __LIST__, purchase.getDeveloperPayload(), purchase.getSku() + " Fail");
					hidePurchaseProgressDialog();
					return;
				}
				
				String skuProductId = purchase.getSku();
				
				// Only the first product with a matching SKU is acted on.
				for (MWSkuDetails mwsd: inAppProductsList) {
					if (mwsd.getSku().equals(skuProductId)) {
						
						if (mwsd.consumable()) {
							
							Log.d("INAPPPOKER", "Purchase is " + skuProductId + ". Starting consumption.");
							// The dialog stays up here; mConsumeFinishedListener hides it once
							// consumption ends.
							preconsumeAsync(purchase, mConsumeFinishedListener);
							
							break;
						} else {
							hidePurchaseProgressDialog();
							break;
						}
					}
				}

				((GameApplication) getApplication()).trackEvent(__NAME__, __LIST__, purchase.getDeveloperPayload(), skuProductId + " Success");
                // Runs after every purchase that passed the failure and payload checks, whether or
                // not it was consumable.
                setpurchasedone();

			} catch (Throwable t) {}
		}
	};
	
	/**
	 * Credits chips only when consumption succeeded, using the value of the first listed product
	 * with the purchased SKU.
	 */
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			
			try {
				
				// if we were disposed of in the meantime, quit.
				if (getInAppHelper() == null) {
					hidePurchaseProgressDialog();
					return;
				}
				
				if (result.isSuccess()) {
					
					Log.d("INAPPPOKER", "Consumption successful. Provisioning.");
					
					String skuProductId = purchase.getSku();
					
					for (MWSkuDetails mwsd: inAppProductsList) {
						if (mwsd.getSku().equals(skuProductId)) {
							
							addPurchasedCoins(mwsd.getValue());
							
							break;
						}
					}
					
				} else {
					Toast.makeText(PurchaseActivity.this, "Error adding Chips. Please restart game and Check chips. Contact Developer for more!", Toast.LENGTH_LONG).show();
				}
				
				// Hidden after both success and failure so the shop becomes usable again.
				hidePurchaseProgressDialog();

			} catch (Throwable t) {}
		}
	};
	
	public void startPurchase(String productId, String source)
	{
		try {
			// The developer payload is a random number below 2000000000 written as a decimal
			// string.
			getInAppHelper().launchPurchaseFlow(this, productId, RC_REQUEST, mPurchaseFinishedListener, "" + new SecureRandom().nextInt(2000000000));
			((GameApplication) getApplication()).trackEvent(__NAME__, __LIST__, __LISTPURCHASESRC, productId + " " + __START);
		}
		catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	public void showAlertAndFinishOnOk()
	{
		alert(purchasesNotAvailableProgress, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				try {
					PurchaseActivity.this.finish();
				} catch (Throwable e) {}
			}
		});
	}
	
	/**
	 * With no inventory, shows the progress dialog and either loads data or, when showAlert is
	 * true, offers the alert that closes the shop; otherwise attaches the adapter and row click
	 * listener to the list.
	 */
	public void showGridView(Inventory inv, boolean showAlert)
	{
		try
		{
			if (inv == null)
			{
				showPurchaseProgressDialog();
				
				if (showAlert) {
					showAlertAndFinishOnOk();
				} else {
					prepareInAppData();
				}
				
				return;
			}
			
			try {
				inAppItemsListView = (ListView) findViewById(R.id.inAppItemsList);
				itemsAdapter = new InAppItemsAdapter();
				inAppItemsListView.setAdapter(itemsAdapter);
				inAppItemsListView.setOnItemClickListener(new InAppItemsClickListener());
			} catch (Throwable t) {}
		} catch (Throwable t) {}
	} 

	
	@Override
	public void inventoryQueryStatus(boolean inventoryQueryDone)
	{
		// Called when the inventory query ends; a successful query rebuilds the list with
		// showAlert true, so a still-missing inventory ends in the closing alert.
		super.inventoryQueryStatus(inventoryQueryDone);
		hidePurchaseProgressDialog();
		
		if (inventoryQueryDone)
			showGridView(GameApplication.getInstance().getInventory(), true);
		else
			showAlertAndFinishOnOk();
	}
	
	@Override
	public void updateCoinsUI()
	{
	}
}
