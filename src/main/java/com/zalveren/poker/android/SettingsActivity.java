/*
 * Shows the settings menu as a list of title and summary rows, and sends each tapped row to a
 * screen: the profile screen (or login when the user has no id), game behaviour, avatar choice, or
 * the ad consent dialog. On creation it asks the consent library for the user's consent status.
 * When the request location is known and outside the EEA, the adapter switches to the three-row
 * arrays, so the ad entry disappears. On pause it copies the stored preference values into
 * Common's memory store.
 */
package com.zalveren.poker.android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.mw.commonutils.MWActivity;
import com.zalveren.poker.Assets;
import com.zalveren.poker.android.common.Common;

public class SettingsActivity extends AbstractMasterActivity {

	/**
	 * These are parallel arrays: index i of the titles pairs with index i of the summaries. Their
	 * order must match the position checks in the click listener (0 profile, 1 behaviour, 2
	 * avatars, 3 ad settings).
	 */
	public static String[] mTitleStrings = {"Profile", "Behaviour", "Avatars", "Launch Ad Settings" };
	public static String[] mSummaryStrings = {"Configure your profile", "Configure game settings", "Choose an Avatar for yourself",  "Choose between Personalized & Non-Personalized Ads."};
	
	/**
	 * Same rows without the ad entry. Once applied, the row count drops from 4 to 3, so position 3
	 * can no longer be tapped.
	 */
	public static String[] mTitleStrings_old = {"Profile", "Behaviour", "Avatars" };
	public static String[] mSummaryStrings_old = {"Configure your profile", "Configure game settings", "Choose an Avatar for yourself"};

	customSettingsListAdapter mAdapter;
	
    @Override
    protected void onStart() {
        super.onStart();
    }

	/**
	 * The result arrives later through the listener. On failure nothing changes, so the four-row
	 * list stays.
	 */
	public void checkAdPrefAvailability(Activity activity) {

		final ConsentInformation consentInformation = ConsentInformation.getInstance(activity);

		String[] publisherIds = { "pub-0000000000000000" };

		consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
			@Override
			public void onConsentInfoUpdated(ConsentStatus consentStatus) {
				// Ad consent settings are only offered inside the EEA or when the location is unknown
				if(!consentInformation.isRequestLocationInEeaOrUnknown()){
					disableAdPref();
				}
			}

			@Override
			public void onFailedToUpdateConsentInfo(String errorDescription) {

			}
		});
	}

	/**
	 * Swaps both arrays together so getCount and getView stay in step, then notifies the ListView
	 * to redraw with three rows.
	 */
	private void disableAdPref(){
		try{
			mAdapter.setTitles(mTitleStrings_old);
			mAdapter.setSummaries(mSummaryStrings_old);
			mAdapter.notifyDataSetChanged();
		}
		catch (Throwable t){ }
	}
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
        setContentView(R.layout.activity_settings);
		checkAdPrefAvailability(this);

		ImageView img = (ImageView)findViewById(R.id.titleImage);
        img.setImageResource(R.drawable.title_settings);
        
        ListView lv = (ListView) findViewById(R.id.settingslist);
        mAdapter =  new customSettingsListAdapter(mTitleStrings, mSummaryStrings, this);
        lv.setAdapter(mAdapter);
          
        lv.setTextFilterEnabled(true);
        
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
            {
            	// Positions are matched against the indices of the title arrays, so reordering
            	// those arrays means reordering these branches too.
            	if(position==0)
                {
                    String userId = GameApplication.getInstance().getGameData().getUser().getRdsId();
                    // A null or empty id means there is no signed-in account, so the login screen
                    // opens first, with -100 passed as the LAST_ACTIVITY extra.
                    if(userId == null || userId.equals("")) {
                        launchLogin(-100);
                    } else {
                        Intent i = new Intent(SettingsActivity.this, AccountActivity.class);
                        startActivity(i);
                    }
                }
            	else if(position==1)
                {
                	Intent i = new Intent(getBaseContext(), SettingScreen1.class);
                    // Passes the row title, "Behaviour", as the type extra for the next screen.
                    i.putExtra("type", mTitleStrings[1]);
                    startActivity(i);
                }
                else if(position==2)
                {
                	Intent i = new Intent(SettingsActivity.this, ChooseAvatarActivity.class);
                    startActivity(i);
                }
				else if(position==3)
				{
					((GameApplication) SettingsActivity.this.getApplication()).checkConsent(SettingsActivity.this, true, null);
				}
            }
        });
        loadDefaultGameSettings2();
        }catch(Exception e){}
    }

    private void launchLogin(int lastActivity) {
        Intent i = new Intent(this, LoginActivity.class);
        i.putExtra("LAST_ACTIVITY", lastActivity);
        startActivity(i);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    public void onPause() {
    	try {
	    	// Reads each setting from the private preference file and writes it to Common's store.
	    	// Booleans default to true; list values are stored as strings, default to "1" and are
	    	// parsed to int.
	    	SharedPreferences prefs = getSharedPreferences(Assets.PREFS_NAME,MODE_PRIVATE);
	    	Resources res = getResources();
	    	{
	    		Common.saveToMemory(this, res.getString(R.string.keysfx), prefs.getBoolean(res.getString(R.string.keysfx), true));
	    		Common.saveToMemory(this, res.getString(R.string.keymusic), prefs.getBoolean(res.getString(R.string.keymusic), true));
	    		// If a stored string is not numeric, parseInt throws, and every later key in this
	    		// block is skipped because the single catch below covers them all.
	    		Common.saveToMemory(this, res.getString(R.string.keydeckSizes), Integer.parseInt(prefs.getString(res.getString(R.string.keydeckSizes), "1")));
	    	
	    		Common.saveToMemory(this, res.getString(R.string.keycountinfo), Integer.parseInt(prefs.getString(res.getString(R.string.keycountinfo), "1")));
	    		Common.saveToMemory(this, res.getString(R.string.keycountsystem), Integer.parseInt(prefs.getString(res.getString(R.string.keycountsystem), "1")));
			
				Common.saveToMemory(this, res.getString(R.string.keyinsurance), prefs.getBoolean(res.getString(R.string.keyinsurance), true));
				Common.saveToMemory(this, res.getString(R.string.keyshowhands), prefs.getBoolean(res.getString(R.string.keyshowhands), true));
				Common.saveToMemory(this, res.getString(R.string.keysurrender), prefs.getBoolean(res.getString(R.string.keysurrender), true));
				Common.saveToMemory(this, res.getString(R.string.keygamestyle), Integer.parseInt(prefs.getString(res.getString(R.string.keygamestyle), "1")));
				Common.saveToMemory(this, res.getString(R.string.keydealerhit), Integer.parseInt(prefs.getString(res.getString(R.string.keydealerhit), "1")));
				Common.saveToMemory(this, res.getString(R.string.keycounting), prefs.getBoolean(res.getString(R.string.keycounting), true));
				
				Common.saveToMemory(this, res.getString(R.string.keysummary), prefs.getBoolean(res.getString(R.string.keysummary), true));
	    	}
	    } catch (Exception e) {
	    }
	    // Runs after the copy even when it threw, since the exception is caught above.
	    super.onPause();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Only the first back-key event (repeat count 0) sets the flag, so holding the key does
    	// not set it again. The key is still passed on, so normal back handling proceeds.
    	if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
    		MWActivity.ShowBestDeal = true;
    	}
    	return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
	
	/**
	 * Builds each row from the titles and summaries arrays. Both must be the same length: the row
	 * count comes from titles alone, while summaries is indexed with the same position.
	 */
	private class customSettingsListAdapter extends BaseAdapter {
		 
             private Activity act;
             private String[] titles,summaries;
             private LayoutInflater mInflater;
              
             public customSettingsListAdapter(String[] ts, String[] su, Activity a){
                  act = a;
                  titles = ts;
                  summaries = su;
                  mInflater = this.act.getLayoutInflater();
             }
             
			 /**
			  * Replaces the array only; the caller must call notifyDataSetChanged afterwards for
			  * the list to redraw.
			  */
			 public void setTitles(String[] mTitleStrings_old) {
				 titles = mTitleStrings_old;
			 }

			 public void setSummaries(String[] mSummaryStrings_old) {
				summaries = mSummaryStrings_old;
			 }

			 public int getCount() {
                  return titles.length;
             }

             public Object getItem(int p) {
                  return titles[p];
             }

			 /**
			  * The id is just the position, so it changes meaning when the arrays are swapped.
			  */
			 public long getItemId(int p) {
                  return p;
             }

             public View getView(int p, View c, ViewGroup arg2) {
                  View v = c;
                  
                  // Reuses the recycled row when the ListView supplies one, and inflates a new
                  // layout only when it does not.
                  if(c == null){
                       v = mInflater.inflate(R.layout.customsettingslistitem, null);
                  }

                  TextView txt = (TextView)v.findViewById(R.id.settingstitle);
                  txt.setText(titles[p]);
                  
                  TextView txt2 = (TextView)v.findViewById(R.id.settingsmsg);
                  txt2.setText(summaries[p]);

                  return v;
             }
       }
	
}
