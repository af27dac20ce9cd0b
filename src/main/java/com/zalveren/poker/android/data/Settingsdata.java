/*
 * Reads and writes the music, sound effect, news, request popup and notification switches in the
 * private preferences file named by Assets.PREFS_NAME. It also holds static display strings for
 * deck, counting and dealer options. Each getter defaults to true when its key is absent, each
 * setter commits at once, and each toggle reads the current value and writes the opposite. Every
 * preference call is wrapped in a try, so a failure yields false from getters and does nothing in
 * setters.
 */
package com.zalveren.poker.android.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalveren.poker.Assets;

public class Settingsdata {
	private static final String KEY_GAMEMUSIC="keymusic";
	private static final String KEY_SOUNDEFFECTS="keysfx";
	public static final String KEY_SHOW_NEWS="settings_shownews";
	public static final String KEY_SHOW_REQUEST_POPUPS="settings_show_request_popups";
	public static final String KEY_SHOW_NOTIFICATIONS="settings_show_notifications";
	private SharedPreferences preferences = null;
	
	public static Settingsdata getInstance(Context context) {
		// Creates a new wrapper on every call, so instances are not cached. All of them open the
		// same preferences file, so a value written through one is read by the others.
		return new Settingsdata(context);
	}
	private Settingsdata(Context context) {
		try
		{
			// If this throws, preferences stays null and every later call ends in its catch block.
			preferences= context.getSharedPreferences(Assets.PREFS_NAME,Context.MODE_PRIVATE);
		}catch(Throwable e)
		{
			
		}
	}
	
	private Settingsdata(SharedPreferences preferences) {
		this.preferences = preferences;
	}
	
	public void setChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener)
	{
		try
		{
			this.preferences.registerOnSharedPreferenceChangeListener(listener);
		}catch(Throwable e)
		{
			
		}
	}
	
	public boolean isSameSharedPreference(SharedPreferences preference)
	{
		// Compares references, which lets an OnSharedPreferenceChangeListener check that a
		// callback came from the same preferences object this wrapper uses.
		return this.preferences == preference;
	}
	
	public boolean isGameMusicOn() {
		try
		{
			// A missing key counts as true, so music starts on; false is returned only when the
			// read itself fails.
			return preferences.getBoolean(KEY_GAMEMUSIC, true);
		}catch(Throwable e)
		{
			return false;
		}
	}
	public void setGameMusic(boolean val){
		
		try
		{
			SharedPreferences.Editor edit = preferences.edit();
			edit.putBoolean(KEY_GAMEMUSIC, val);
			// commit writes synchronously, and its boolean result is ignored.
			edit.commit();
		}catch(Throwable e)
		{
			
		}
	}
	public void toggleGameMusic(){
		try
		{
			// Because a missing key reads as true, the first toggle on a fresh file writes false.
			if(isGameMusicOn())setGameMusic(false);
			else setGameMusic(true);
		}catch(Throwable e)
		{
			
		}
	}
	public boolean isSoundEffectsOn() {
		try
		{
			return preferences.getBoolean(KEY_SOUNDEFFECTS, true);
		}catch(Throwable e)
		{
			return false;
		}
		
	}
	public void setSoundEffects(boolean val){
		try
		{
			SharedPreferences.Editor edit = preferences.edit();
			edit.putBoolean(KEY_SOUNDEFFECTS, val);
			edit.commit();
		}catch(Throwable e)
		{
			
		}
	}
	
	public void toggleSoundEffects(){
		
		try
		{
			if(isSoundEffectsOn())setSoundEffects(false);
			else setSoundEffects(true);
		}catch(Throwable e)
		{
			
		}
	}

	//Show news
	public boolean isShowNewsOn() {
		try
		{
			return preferences.getBoolean(KEY_SHOW_NEWS, true);
		}catch(Throwable e)
		{
			return false;
		}
		
	}
	public void setShowNews(boolean val){
		try
		{
			SharedPreferences.Editor edit = preferences.edit();
			edit.putBoolean(KEY_SHOW_NEWS, val);
			edit.commit();
		}catch(Throwable e)
		{
			
		}
	}
	public void toggleShowNews(){
		
		try
		{
			if(isShowNewsOn())setShowNews(false);
			else setShowNews(true);
		}catch(Throwable e)
		{
			
		}
	}

	//Show popups
	public boolean isShowPopUpsOn() {
		try
		{
			return preferences.getBoolean(KEY_SHOW_REQUEST_POPUPS, true);
		}catch(Throwable e)
		{
			return false;
		}
		
	}
	public void setShowPopUps(boolean val){
		try
		{
			SharedPreferences.Editor edit = preferences.edit();
			edit.putBoolean(KEY_SHOW_REQUEST_POPUPS, val);
			edit.commit();
		}catch(Throwable e)
		{
			
		}
	}
	
	//show notify
	
	public boolean isShowNotifyOn() {
		try
		{
			return preferences.getBoolean( KEY_SHOW_NOTIFICATIONS, true);
		}catch(Throwable e)
		{
			return false;
		}
		
	}
	public void setShowNotify(boolean val){
		try
		{
			SharedPreferences.Editor edit = preferences.edit();
			edit.putBoolean( KEY_SHOW_NOTIFICATIONS, val);
			edit.commit();
		}catch(Throwable e)
		{
			
		}
	}
	
	public void toggleShowPopUps(){
		
		try
		{
			if(isShowPopUpsOn())setShowPopUps(false);
			else setShowPopUps(true);
		}catch(Throwable e)
		{
			
		}
	}
	public void toggleNotifications(){
		
		try
		{
			if(isShowNotifyOn())setShowNotify(false);
			else setShowNotify(true);
		}catch(Throwable e)
		{
			
		}
	}
	
	/**
	 * Parallel arrays indexed by option number: entry i of deckMainTitles, deckTitles and
	 * deckMessages describe the same choice. For example, index 2 gives "Number of decks: 3", "3
	 * decks" and "2 decks to a game".
	 */
	public static String[] deckMainTitles = {"Number of decks: 1","Number of decks: 2","Number of decks: 3","Number of decks: 4","Number of decks: 5",
		"Number of decks: 6","Number of decks: 7","Number of decks: 8"};
	public static  String[] deckTitles = {"1 deck","2 decks","3 decks","4 decks","5 decks","6 decks","7 decks","8 decks"};
	public static  String[] deckMessages = {"Half-deck to a game","1.5 decks to a game","2 decks to a game","3 decks to a game","4 decks to a game",
		"5 decks to a game","6 decks to a game","7 decks to a game"};

	public static String[] countinfoMainTitles = {"Shows: Full info","Shows: Both Counts","Shows: Running Count","Shows: True Count"};
	public static  String[] countinfoTitles = {"Full info","Both Counts","Running Count only","True Count only"};
	/**
	 * Entries 2 and 3 are null, so the "Running Count only" and "True Count only" choices have no
	 * message text.
	 */
	public static   String[] countinfoMessages = {"Counting System \nRunning Count / True Count"," Running Count \n True Count",null,null};

	/**
	 * The four systems appear in the same order in all three arrays, and countsystemMessages holds
	 * the card values shown for each.
	 */
	public static  String[] countsystemMainTitles = {"System: HiLo","System: Hi-OptI","System: Hi-OptII","System: K-O"};
	public static  String[] countsystemTitles = {"Hi-Lo","Hi-Opt I","Hi-Opt II","K-O"};
	public static  String[] countsystemMessages = {"2-6 count as +1, 10s and Aces count as -1, other as 0","3-6 count as +1, 10s count as -1, other as 0",
		"2,3,6,7 count as +1, 4,5 count as +2,10s count as -2,others as 0","(starts with -4/deck)\n2-7 count as +1, 10s and Aces count as -1, other as 0"};
	/**
	 * Two-entry arrays: indexes 0 and 1 select the dealer peek and soft 17 variants in the order
	 * listed.
	 */
	public static  String[] gameStyleMainTitles = {"Dealer peeks on Aces/Tens","Doesn't peek on Aces/Tens"};
	public static  String[] gameStyleTitles = {"Dealer peeks (US style)","Dealer doesnt peek (European style)"};
	public static  String[] dealerHitMainTitles = {"Dealer stands on Soft 17","Dealer hits on Soft 17"};
	public static  String[] dealerHitTitles = {"Dealer stands on Soft 17","Dealer hits on Soft 17"};
	public static  String[] countingMainTitles = {"Counting: None","Counting: Button","Counting: Between Rounds","Counting: Always"};
	public static  String[] countingTitles = {"None","Count Button","Show Between Rounds","Full-time Counting"};
}
