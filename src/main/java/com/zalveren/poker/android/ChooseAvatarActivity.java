/*
 * Lets the player pick an avatar from a grid of eight drawables or choose their Facebook picture,
 * and stores the choice in the shared game data. A grid pick is saved as playerAvatarId; the
 * Facebook choice is saved as id -1 with useFacebookImage set, so no grid cell is ticked and
 * tick_fb is shown instead. Each change calls notifyDataSetChanged so getView redraws the ticks
 * from the game data. A Facebook login, when needed, reports back through onActivityResult to
 * callbackManager. Then onProfileChanged or removeSpinningDialogs closes the progress dialog.
 */
package com.zalveren.poker.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.zalveren.poker.android.utils.NetworkUtils;

import java.util.Arrays;

public class ChooseAvatarActivity extends AbstractMasterActivity
{

	ImageAdapter	imageAdapter	= null;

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
	public void removeSpinningDialogs()
	{
		// Called when a Facebook login attempt ends without success; closes the progress dialog
		// shown before the login and tells the user.
		this.hideProgressDialog();
		Toast.makeText(this, "Logging into Facebook failed", Toast.LENGTH_SHORT).show();

	}

	@Override
	public void onProfileChanged() {
		super.onProfileChanged();

        // Reached after a successful login; applies the same selection as the Facebook button and
        // ends the spinner started there.
        gameData.setPlayerAvatarId(-1);
        gameData.setUseFacebookImage(true);
        tick_fb.setVisibility(View.VISIBLE);
        imageAdapter.notifyDataSetChanged();
		hideProgressDialog();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_avatar);
		gameData = GameApplication.getInstance().getGameData();
		GridView gridview = (GridView) findViewById(R.id.chooseAvatarGridView);
		imageAdapter = new ImageAdapter(this);
		gridview.setAdapter(imageAdapter);
		tick_fb = (ImageView) findViewById(R.id.avatar_tick_fb);
        // Only the Facebook tick is switched on here; when a grid avatar is saved, the tick keeps
        // the visibility from the layout.
        if(gameData.isUseFacebookImage()){
            tick_fb.setVisibility(View.VISIBLE);
        }
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Tapping the already chosen cell changes nothing; any other cell becomes the
				// avatar and turns the Facebook choice off.
				if (gameData.getPlayerAvatarId() != position)
				{
					gameData.setPlayerAvatarId(position);
                    gameData.setUseFacebookImage(false);
                    tick_fb.setVisibility(View.INVISIBLE);
					imageAdapter.notifyDataSetChanged();

				}

			}

		});
		Button fb = (Button) findViewById(R.id.useMyFacebookImage);
		View.OnClickListener clickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A non-empty Facebook id means the account is already linked, so the picture is
				// chosen without logging in.
				if(gameData.getUser().getFacebookId() != null && !gameData.getUser().getFacebookId().equals("") && gameData.getUser().getFacebookId().length()>0){
					gameData.setPlayerAvatarId(-1);
					gameData.setUseFacebookImage(true);
					tick_fb.setVisibility(View.VISIBLE);
					imageAdapter.notifyDataSetChanged();
				}else{
					// Without internet, the dialog built by showNetworkErrorDialog finishes this
					// activity when confirmed.
					if(!NetworkUtils.isInternetWorking(ChooseAvatarActivity.this)){
						showNetworkErrorDialog(R.string.networkError,R.string.checkInternetConnection);
					}else{
                        // A missing or expired token needs a fresh login; the selection is then
                        // applied in onProfileChanged.
                        if (AccessToken.getCurrentAccessToken() == null || AccessToken.getCurrentAccessToken().isExpired())
                        {
                            showProgressDialog(getString(R.string.please_wait));
                            facebookNewLogin = 1;
                            LoginManager.getInstance().logInWithReadPermissions(ChooseAvatarActivity.this, Arrays.asList("public_profile", "email", "user_friends"));
                        }
                        else
                        {
                            // With a valid token the user is queried again and the Facebook
                            // picture is selected at once, without waiting for the query.
                            facebookManager.queryFacebookUser();
                            gameData.setPlayerAvatarId(-1);
                            gameData.setUseFacebookImage(true);
                            tick_fb.setVisibility(View.VISIBLE);
                            imageAdapter.notifyDataSetChanged();
                        }
					}
				}
			}
		};
		fb.setOnClickListener(clickListener);
		
	}

	ImageView	tick_fb	= null;

	public void onPause()
	{
		super.onPause();
	}

	protected void onResume()
	{
		super.onResume();

	}
	
	public void showNetworkErrorDialog(int titleId, int msgId)
	{
		NetworkUtils.buildNetworkAlertDialogWithOKButtonToFinishActivity(this,getString(titleId),getString(msgId)).show();
	}

	public class ImageAdapter extends BaseAdapter
	{
		private Context		mContext;

		/**
		 * Position in this array is the avatar id stored by the grid click listener.
		 */
		public Integer[]	mThumbIds	=
												new Integer[] { R.drawable.avatar_1, R.drawable.avatar_2, R.drawable.avatar_3, R.drawable.avatar_4, R.drawable.avatar_5, R.drawable.avatar_6, R.drawable.avatar_7,
															R.drawable.avatar_8 };

		// Constructor
		public ImageAdapter(Context c)
		{
			mContext = c;
		}

		public int getCount()
		{
			return mThumbIds.length;
		}

		public Object getItem(int position)
		{
			return mThumbIds[position];
		}

		public long getItemId(int position)
		{
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			if (convertView == null)
			{
				convertView = new View(mContext);

				convertView = inflater.inflate(R.layout.avatar_image, null);
			}

			ImageView imageView = (ImageView) convertView.findViewById(R.id.avatar_image);
			imageView.setBackgroundResource(mThumbIds[position]);

			ImageView tick = (ImageView) convertView.findViewById(R.id.avatar_tick);
			// The tick follows the stored avatar id, so id -1 (Facebook image) clears every cell.
			if (gameData.getPlayerAvatarId() == position)
			{
				tick.setVisibility(View.VISIBLE);

			}
			else
			{
				tick.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}
	}

	public void onActivityResult(int requestCode, int responseCode, Intent data)
	{
		super.onActivityResult(requestCode, responseCode, data);
		// Forwarding to callbackManager delivers the result of the Facebook login started by the
		// button.
		callbackManager.onActivityResult(requestCode, responseCode, data);
	}

}
