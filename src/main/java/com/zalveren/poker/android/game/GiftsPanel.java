/*
 * Shows a grid of gifts the player can buy, either for the chair the panel was opened from or for
 * every player at the table. The constructor builds the gift list from parallel image and price
 * arrays. getView inflates the panel and connects the grid to the adapter and the item click
 * listener. A tap on a gift plays a sound and compares the bank balance with the price times the
 * number of recipients. It then deducts the cost and asks the activity to send the gift. The
 * send-to-everyone checkbox is read through hView, which getView sets.
 */
package com.zalveren.poker.android.game;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mw.libgdxgeneral.Utils;
import com.zalveren.poker.PlayingScreen;
import com.zalveren.poker.android.GameApplication;
import com.zalveren.poker.android.R;
import com.zalveren.poker.components.Chair;
import com.zalveren.poker.utils.ErrorHandler;

import java.util.ArrayList;

public class GiftsPanel implements View.OnClickListener {

	private MainGameActivity activity;
	private GiftsAdapter giftsAdapter;
	private GiftItemClickListener giftClickListener;
	private ArrayList<GameGiftItem> items;
	/**
	 * Receives the single gift when the send-to-everyone box is unchecked.
	 */
	private Chair openedFromChair = null;
	/**
	 * Root of the inflated panel, set by getView; the click handlers look up the checkbox through
	 * it.
	 */
	private ViewGroup hView = null;

	public GiftsPanel(MainGameActivity activity, Chair openedFromChair) {
		try {
			this.activity = activity;
			items = new ArrayList<GameGiftItem>();
			initGiftsData();

			giftsAdapter = new GiftsAdapter();
			giftClickListener = new GiftItemClickListener();
			this.openedFromChair = openedFromChair;
		} catch (Throwable t) {
			ErrorHandler.handleException(t);
		}
	}

	/**
	 * Each gift's id is its array index, so image 3 is priced by price[3] and sent as id 3; the
	 * price array must be at least as long as the image array.
	 */
	public void initGiftsData() {

		for (int x = 0; x < Utils.images.length; x++) {
			GameGiftItem item = new GameGiftItem(Utils.images[x], Utils.price[x], x);
			this.items.add(item);
		}
	}

	public class GiftsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			try {
				return items.size();
			} catch (Throwable t) {
				ErrorHandler.handleException(t);
				return 0;
			}
		}

		@Override
		public GameGiftItem getItem(int position) {
			try {
				return items.get(position);
			} catch (Throwable t) {
				ErrorHandler.handleException(t);
				return null;
			}
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				ViewGroup itemGiftView;

				// A view recycled by the grid is reused and only its image and price are rebound.
				if (convertView != null) {
					itemGiftView = (ViewGroup) convertView;

				} else {
					itemGiftView = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.game_gift_item, parent, false);
				}

				GameGiftItem giftInfo = getItem(position);

				((ImageView) itemGiftView.findViewById(R.id.giftImage)).setImageResource(giftInfo.image);
				TextView price = ((TextView) itemGiftView.findViewById(R.id.giftPriceText));

				price.setText("$" + giftInfo.price);
				return itemGiftView;
			} catch (Throwable t) {
				ErrorHandler.handleException(t);
				return null;
			}
		}

	}

	public View getView() {
		try {

			hView = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.activity_game_gifts, null);
			((Button) hView.findViewById(R.id.closeGifts)).setOnClickListener(this);
			((LinearLayout) hView.findViewById(R.id.sendtoeveryone_parent)).setOnClickListener(this);
			GridView giftsV = (GridView) hView.findViewById(R.id.shopItemsGrid);
			giftsV.setAdapter(giftsAdapter);
			giftsV.setOnItemClickListener(giftClickListener);

			return hView;
		} catch (Throwable t) {
			ErrorHandler.handleException(t);
			return null;
		}

	}

	public class GameGiftItem {

		public int image;
		public int price;
		public int id;

		public GameGiftItem(int image, int price, int id) {
			super();
			this.image = image;
			this.price = price;
			this.id = id;
		}

	}

	public void playClickSound() {
		try {
			if (GameApplication.getInstance().getSettingsData().isSoundEffectsOn()) {
				try {
					activity.playSound(R.raw.gift_bought);
				} catch (IllegalStateException e) {
					ErrorHandler.handleException(e);
				} catch (Exception e) {

				}
			}
		} catch (Throwable t) {
			ErrorHandler.handleException(t);
		}
	}

	/**
	 * Total cost is the price times the recipient count, so 50 to four players costs 200. If the
	 * balance does not exceed that total, the balance is set to zero instead. Errors are ignored
	 * and false is returned in every case.
	 */
	public boolean deductAll(GameGiftItem item, boolean toAll) {
		try {
			int cost = item.price;
			int num = toAll ? numplayers() : 1;
			long totalcost = num * cost;

			if (activity.getGameBank().getAvailableCoins() > (double) totalcost) {

				activity.getGameBank().setAvailableCoins(activity.getGameBank().getAvailableCoins() - ((double) totalcost));

			} else {
				activity.getGameBank().setAvailableCoins(0);
			}
		} catch (Throwable t) {

		}
		return false;

	}

	public boolean canAfford(GameGiftItem item, boolean toAll) {
		try {
			PlayingScreen playin = (PlayingScreen) activity.pokerGame.getScreen();
			playin.pokerTable.getYourPlayer();
			int cost = item.price;
			int num = toAll ? numplayers() : 1;
			long totalcost = num * cost;
			// The comparison is strict, so a balance of exactly 200 cannot buy a 200 gift; any
			// exception also counts as unaffordable.
			if (activity.getGameBank().getAvailableCoins() > (double) totalcost) {
				return true;
			}
			return false;
		} catch (Throwable t) {
			return false;
		}
	}

	/**
	 * Falls back to one recipient when the table has no players or the screen lookup fails.
	 */
	public int numplayers() {
		try {
			PlayingScreen playin = (PlayingScreen) activity.pokerGame.getScreen();
			int numplayers = playin.pokerTable.getPlayers().size();
			if (numplayers > 0) {
				return numplayers;
			}

		} catch (Throwable t) {

		}
		return 1;
	}

	/**
	 * Returns the clamped charge only when the balance exceeds it, otherwise 10. For example, a
	 * price of 5 becomes 10 and a price of 70000 becomes 50000.
	 */
	public double lesser(long price) {
		try {
			// Clamp the charge to the range 10..50000
			long lesscharge = price;
			if (price < 10) {
				lesscharge = 10;
			}
			if (lesscharge > 50000) {
				lesscharge = 50000;
			}

			PlayingScreen playin = (PlayingScreen) activity.pokerGame.getScreen();
			playin.pokerTable.getYourPlayer();
			if (activity.getGameBank().getAvailableCoins() > (double) lesscharge) {
				return (double) lesscharge;
			}
		} catch (Throwable t) {
			ErrorHandler.handleException(t);
		}
		return 10.;
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.closeGifts:
				activity.androidSpecific.removeGiftsPanel();
				break;

			// The whole row toggles the checkbox, so a tap anywhere on it flips the choice used by
			// the next gift tap.
			case R.id.sendtoeveryone_parent:
				CheckBox check = (CheckBox) hView.findViewById(R.id.sendtoeveryone_checkbox);
				if (check.isChecked()) {
					check.setChecked(false);
				} else {
					check.setChecked(true);
				}
			}
		} catch (Throwable t) {
			ErrorHandler.handleException(t);
		}
	}

	public class GiftItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try {
				// Taps are ignored while the panel container is not visible; if the lookup throws,
				// the tap is still processed.
				int vs = ((ViewGroup) activity.findViewById(R.id.giftspanelparent)).getVisibility();
				if (vs != View.VISIBLE) {
					return;
				}
			} catch (Throwable t) {
				ErrorHandler.handleException(t);
			}

			try {
				playClickSound();
			} catch (Throwable t) {
				ErrorHandler.handleException(t);
			}
			try {
				GameGiftItem item = giftsAdapter.getItem(position);
				// The checkbox state at tap time decides whether the cost and the send cover every
				// player or only openedFromChair.
				if (((CheckBox) hView.findViewById(R.id.sendtoeveryone_checkbox)).isChecked()) {

					if (canAfford(item, true)) {
						// Coins are deducted before the gift is handed to the activity for
						// sending.
						deductAll(item, true);
						activity.sendGiftToAll(item.id);
					} else {
						Toast.makeText(activity, "You dont have excess money to buy gifts! Earn more!", Toast.LENGTH_SHORT).show();
					}

				} else if(canAfford(item, false)){
					deductAll(item, false);
					activity.sendGift(openedFromChair, item.id);
				}else{
					Toast.makeText(activity, "You dont have excess money to buy gifts! Earn more!", Toast.LENGTH_SHORT).show();
				}
			} catch (Throwable t) {
				ErrorHandler.handleException(t);
			}

		}

	}
}
