/*
 * Keeps a catalogue of eight buyable gifts, how many of each the player holds, the gifts waiting
 * to be accepted and the last accepted sequence number. It converts this state to and from JSON.
 * The constructor builds one GiftItem per catalogue index from parallel arrays. Parsing starts
 * from that fresh catalogue and then lays stored counts over it by position, so saved data depends
 * on the arrays keeping their order.
 */
package com.zalveren.poker.android.data;

import com.zalveren.poker.android.GameApplication;
import com.zalveren.poker.android.R;
import com.zalveren.poker.utils.ErrorHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopData {

	/**
	 * Parallel arrays: index i of giftImage, giftImageUrl, giftName, giftPrice, giftId and
	 * itemModes describe one gift. initData loops up to giftImage.length, so every array needs at
	 * least that many entries.
	 */
	private int[] giftImage = {
			R.drawable.shopitem_rolex,
			R.drawable.shopitem_pendant,
			R.drawable.shopitem_limo,
			R.drawable.shopitem_yacht,
			R.drawable.shopitem_mansion,
			R.drawable.shopitem_golf_course,
			R.drawable.shopitem_private_jet,
			R.drawable.shopitem_island
	};
	
	private int[] giftImageUrl = {
			R.string.shopitem_rolex_url,
			R.string.shopitem_pendant_url,
			R.string.shopitem_limo_url,
			R.string.shopitem_yacht_url,
			R.string.shopitem_mansion_url,
			R.string.shopitem_golf_course_url,
			R.string.shopitem_private_jet_url,
			R.string.shopitem_island_url,
	};
	
	private String[] giftName = {
			"rolex",
			"pendant",
			"limo",
			"yacht",
			"mansion",
			"golfcourse",
			"private jet",
			"island"
	};
	
	private long[] giftPrice = {
			4000,
			8000,
			60000,
			100000,
			400000,
			800000,
			1000000,
			12000000
	};
	
	
	private int[] giftId = {
			1,2,3,4,5,6,7,8
	};
	
	/**
	 * Lines up with the other arrays; for example, index 2 gives id 3, name "limo", price 60000
	 * and mode LIMO.
	 */
	private ShopItemMode[] itemModes = {
			ShopItemMode.ROLEX,ShopItemMode.PENDANT,ShopItemMode.LIMO,ShopItemMode.YACHT,
			ShopItemMode.MANSION,ShopItemMode.GOLFCOURSE,ShopItemMode.PRIVATEJET,ShopItemMode.ISLAND
	};
	
	public static enum ShopItemMode
	{
		ROLEX,PENDANT,LIMO,YACHT,MANSION,GOLFCOURSE,PRIVATEJET,ISLAND
	}
	
	
	/**
	 * One GiftItem per catalogue entry in array order; the list index is the position used for
	 * saved counts.
	 */
	private ArrayList<GiftItem> giftItems  = new ArrayList<GiftItem>();
	private ArrayList<AcceptGiftInfo> acceptPendingGifts = new ArrayList<AcceptGiftInfo>();
	
	private int lastAcceptedSequenceNo = 0;
	
	/**
	 * Inner non-static class, so each GiftItem belongs to a ShopData instance, and ShopData reads
	 * and writes its private count directly.
	 */
	public class GiftItem
	{
		public ShopItemMode itemMode;
		public int id = 0;
		public String name = "";
		public long price = 0;
		public String imageUrl ="";
		public int imageResourceId = 0;
		private int count = 0;
		
		public int getCount() {
			return count;
		}
		
		public void useItem()
		{
				// Decrements only while count is positive, so this method never takes it below 0.
				if(count > 0)
				count--;
		}
		
		public void addItem()
		{
			count++;
		}
		
		
	}
	
	
	public ShopData()
	{
		initData();
	}
	
	private void initData()
	{
		for(int i=0;i<giftImage.length;i++)
		{
			GiftItem giftItem = new GiftItem();
			giftItem.id = giftId[i];
			giftItem.name = giftName[i];
			giftItem.price = giftPrice[i];
			// Resolves the URL string resource through the application singleton, so
			// GameApplication.getInstance() must return an instance before any ShopData is built.
			giftItem.imageUrl = GameApplication.getInstance().getString(giftImageUrl[i]);
			giftItem.imageResourceId = giftImage[i];
			giftItem.itemMode = itemModes[i];
			giftItem.count = 0;
			giftItems.add(giftItem);
		}
	}
	
	public int getCount()
	{
		return giftItems.size();
	}
	
	public GiftItem getItem(int index)
	{
		return giftItems.get(index);
	}
	
	public ArrayList<AcceptGiftInfo> getAcceptPendingGifts() {
		// Returns the live list, so callers add and remove pending gifts on this object directly.
		return acceptPendingGifts;
	}
	
	
	/**
	 * @return the lastAcceptedSequenceNo
	 */
	public int getLastAcceptedSequenceNo() {
		return lastAcceptedSequenceNo;
	}

	/**
	 * @param lastAcceptedSequenceNo the lastAcceptedSequenceNo to set
	 */
	public void setLastAcceptedSequenceNo(int lastAcceptedSequenceNo) {
		this.lastAcceptedSequenceNo = lastAcceptedSequenceNo;
	}

	private static final String GIFT_COUNTS = "giftCounts";
	private static final String LAST_ACCEPTED_SEQUENCE_NO = "lastAcceptedSequenceNo";
	private static final String PENDING_GIFTS = "pendingGifts";
	
	/**
	 * Writes the counts as an array in catalogue order and each pending gift as its own JSON
	 * string inside an array. Any exception leaves the result as "{}".
	 */
	public String toJsonString()
	{
		String json = "{}";
		try{
			JSONObject jsonObject= new JSONObject();
			
			JSONArray countsJSON = new JSONArray();
			for(int i =0;i<this.giftItems.size(); i++)
			{
				countsJSON.put(giftItems.get(i).count);
			}
			
			jsonObject.put(GIFT_COUNTS, countsJSON);
			jsonObject.put(LAST_ACCEPTED_SEQUENCE_NO, lastAcceptedSequenceNo);
			
			JSONArray pendingGiftsJson = new JSONArray();
			
			for(int i =0;i<this.acceptPendingGifts.size(); i++)
			{
				pendingGiftsJson.put(acceptPendingGifts.get(i).toJsonString());
			}
			
			jsonObject.put(PENDING_GIFTS, pendingGiftsJson);
			
			json = jsonObject.toString();
		}catch(JSONException jsonException)
		{
			ErrorHandler.handleException(jsonException);
		}catch(Exception e)
		{
			ErrorHandler.handleException(e);
		}
		return json;
	}
	public static ShopData praseJsonString(String jsonStr)
	{
		ShopData shopData = new ShopData();
		try{
			JSONObject jsonObject = new JSONObject(jsonStr);
			
			if(jsonObject.has(GIFT_COUNTS))
			{
				JSONArray countsJsonArray  = jsonObject.getJSONArray(GIFT_COUNTS);
				// Counts are applied by position, so a shorter array leaves the remaining counts
				// at 0. A longer array makes get throw IndexOutOfBoundsException, which the outer
				// catch handles, leaving the sequence number and pending gifts at their defaults.
				for(int i =0; i<countsJsonArray.length(); i++)
				{
					if(shopData.giftItems.get(i)!= null)
						shopData.giftItems.get(i).count = countsJsonArray.getInt(i);
				}
			}
			
			if(jsonObject.has(LAST_ACCEPTED_SEQUENCE_NO))
			{
				shopData.lastAcceptedSequenceNo = jsonObject.getInt(LAST_ACCEPTED_SEQUENCE_NO);
			}
			
			if(jsonObject.has(PENDING_GIFTS))
			{
				JSONArray pendingGiftsJsonArray = jsonObject.getJSONArray(PENDING_GIFTS);
				for(int i=0; i<pendingGiftsJsonArray.length(); i++)
				{
					// Each entry is a string holding one gift's JSON, matching how toJsonString
					// writes it.
					AcceptGiftInfo giftInfo = AcceptGiftInfo.praseJsonString(pendingGiftsJsonArray.getString(i));
					shopData.acceptPendingGifts.add(giftInfo);
				}
			}
			
		}catch(JSONException jsonException)
		{
			ErrorHandler.handleException(jsonException);
		}catch(Exception e)
		{
			ErrorHandler.handleException(e);
		}
		return shopData;
	}
}
