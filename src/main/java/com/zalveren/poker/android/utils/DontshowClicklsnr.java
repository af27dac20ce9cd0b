package com.zalveren.poker.android.utils;

import android.view.View;
import android.widget.CheckBox;

import com.zalveren.poker.android.GameApplication;
import com.zalveren.poker.utils.ErrorHandler;

/**
 * Click listener that flips the show-pop-ups setting, then sets the checkbox from the stored
 * value, with checked meaning pop-ups are off. Reading the setting back after the toggle keeps the
 * box matching the setting rather than merely inverting its own state.
 */
public class DontshowClicklsnr implements View.OnClickListener
{
	public CheckBox cbox = null;
	
	public DontshowClicklsnr(CheckBox cbox)
	{
		this.cbox = cbox;

	}


	public void onClick(View v)
	{
		try
		{
			GameApplication.getInstance().getSettingsData().toggleShowPopUps();			
			cbox.setChecked(!(GameApplication.getInstance().getSettingsData().isShowPopUpsOn()));
		}
		catch (Throwable e)
		{
			ErrorHandler.handleException(e);
		}
	}

}
