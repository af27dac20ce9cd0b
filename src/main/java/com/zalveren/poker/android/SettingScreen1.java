/*
 * Lets the player switch sound effects, game music, news, pop-ups and notifications on or off,
 * with each setting bound to both a check box and a separate toggle view. All changes go through
 * the shared Settingsdata from GameApplication, and after each toggle the check box is set from
 * the stored value, so it always shows the saved state. Turning news off also hides the news
 * bubble and container, as does the "don't show" control wired in onResume.
 */
package com.zalveren.poker.android;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.zalveren.poker.android.data.Settingsdata;
import com.zalveren.poker.utils.ErrorHandler;

public class SettingScreen1 extends AbstractMasterActivity implements View.OnClickListener
{
	private View showNotifications;
	private CheckBox showPopUpsCheckBox;
	private View showPopUpsToggle;
	private CheckBox showNotificationsCheckBox;
	// CHECK BOXES
	private CheckBox soundEffectsCheckBox;
	private CheckBox gameMusicCheckBox;
	private CheckBox showNewsCheckBox;

	// TOGGLE VIEWS
	private View soundEffectsToggle;
	private View gameMusicToggle;
	private View showNewsToggle;

	/**
	 * Shared settings object from GameApplication; every click handler reads and writes it.
	 */
	private Settingsdata settingsData;
	
	@Override
	protected void onStart()
	{
		super.onStart();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		try
		{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.setting_screen1);
			
			soundEffectsCheckBox = (CheckBox) findViewById(R.id.soundEffectsCheckBox);
			soundEffectsCheckBox.setOnClickListener(this);
			soundEffectsToggle =  findViewById(R.id.soundEffectsToggle);
			soundEffectsToggle.setOnClickListener(this);
			
			gameMusicCheckBox = (CheckBox) findViewById(R.id.gameMusicCheckBox);
			gameMusicCheckBox.setOnClickListener(this);
			gameMusicToggle =  findViewById(R.id.gameMusicToggle);
			gameMusicToggle.setOnClickListener(this);

			showNewsCheckBox = (CheckBox) findViewById(R.id.showNewsCheckBox);
			showNewsCheckBox.setOnClickListener(this);
			showNewsToggle =  findViewById(R.id.showNewsToggle);
			showNewsToggle.setOnClickListener(this);

			showPopUpsCheckBox = (CheckBox) findViewById(R.id.showPopUpsCheckBox);
			showPopUpsCheckBox.setOnClickListener(this);
			showPopUpsToggle =  findViewById(R.id.showPopUpsToggle);
			showPopUpsToggle.setOnClickListener(this);
			
			showNotificationsCheckBox = (CheckBox) findViewById(R.id.showNotificationsCheckBox);
			showNotificationsCheckBox.setOnClickListener(this);
			showNotifications =  findViewById(R.id.allownotifications);
			// A failure anywhere in this setup is swallowed, which leaves any later views unwired.
			showNotifications.setOnClickListener(this);
			
			// GET PREFERENCES
			settingsData = GameApplication.getInstance().getSettingsData();
			
			// APPLY PREFERENCES
			applyPreferences();
		}
		catch (Exception e)
		{}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// set the click listener to close the news promo container
		try {
			// The "don't show" news control is wired only when rdsid holds a non-empty value.
			if(rdsid != null && !"".equals(rdsid)){
				findViewById(R.id.newsDontShow).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try{
							findViewById(R.id.NewsContainer).setVisibility(View.GONE);
							findViewById(R.id.btnNewsBubble).setVisibility(View.GONE);
							// Turning news off here also updates the check box so it matches the
							// stored value.
							settingsData.setShowNews(false);
							showNewsCheckBox.setChecked(settingsData.isShowNewsOn());
						}catch (Throwable t){}
					}
				});
			}
		} catch (Throwable t){}
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	// MY METHODS
	private void applyPreferences()
	{
		try
		{
			if (settingsData == null)
			{
				// Without settings data the check boxes keep their layout defaults.
				return;
			}
			
			soundEffectsCheckBox.setChecked(settingsData.isSoundEffectsOn());
			gameMusicCheckBox.setChecked(settingsData.isGameMusicOn());
			showNewsCheckBox.setChecked(settingsData.isShowNewsOn());

			showPopUpsCheckBox.setChecked(settingsData.isShowPopUpsOn());
			showNotificationsCheckBox.setChecked(settingsData.isShowNotifyOn());
		}
		catch (Throwable e)
		{
			ErrorHandler.handleException(e);
		}
	}
	
	///////////////////////////////
	///// OVERRIDDEN METHODS //////
	///////////////////////////////

	@Override
	public void onClick(View v)
	{
		try
		{
			// Each case pairs a check box with its toggle view so both act the same: flip the
			// stored value, then set the box from it.
			switch (v.getId())
			{
				case R.id.gameMusicCheckBox:
				case R.id.gameMusicToggle:
				{
					settingsData.toggleGameMusic();
					// Music is also switched on the menu at once, not only saved.
					toggleMenuMusic();
					gameMusicCheckBox.setChecked(settingsData.isGameMusicOn());
					break;
				}
				case R.id.soundEffectsCheckBox:
				case R.id.soundEffectsToggle:
				{
					settingsData.toggleSoundEffects();
					soundEffectsCheckBox.setChecked(settingsData.isSoundEffectsOn());
					break;
				}
				case R.id.showNewsCheckBox:
				case R.id.showNewsToggle:
				{
					settingsData.toggleShowNews();
					showNewsCheckBox.setChecked(settingsData.isShowNewsOn());

					Button btnNews = (Button)this.findViewById(R.id.btnNewsBubble);
					if (btnNews != null) {
						// When news is turned off, both the bubble and the news container are
						// hidden; turning it back on shows only the bubble.
						if (!settingsData.isShowNewsOn()) {
							try {
								btnNews.setVisibility(View.GONE);
								this.newsContainer.setVisibility(View.GONE);
							} catch (Throwable t) {
								ErrorHandler.handleException(t);
							}
						} else {
							btnNews.setVisibility(View.VISIBLE);
						}
					}
					break;
				}
				case R.id.showPopUpsCheckBox:
				case R.id.showPopUpsToggle:
				{
					settingsData.toggleShowPopUps();
					showPopUpsCheckBox.setChecked(settingsData.isShowPopUpsOn());
					break;
				}
				case R.id.showNotificationsCheckBox:
				case R.id.allownotifications: {
					settingsData.toggleNotifications();
					showNotificationsCheckBox.setChecked(settingsData.isShowNotifyOn());
					break;
				}
			}
		} catch (Throwable t) {
			ErrorHandler.handleException(t);
		}
	}
}
