/*
 * Lets the player edit the display name and email of the user held in gameData, and log in to or
 * out of Facebook. The email is checked when its field loses focus and again on Back. Each check
 * reports through a ValidatorSemaphore, whose callback runs once every begun check has called
 * validationDone. On Back with a valid email, changed values go to the server through an
 * MWHttpConnection and the activity closes at once, without waiting for the reply; a good reply
 * replaces the stored user. Error messages appear as extra TableLayout rows tracked by boolean
 * flags, and the Facebook buttons swap visibility according to the current access token.
 */
package com.zalveren.poker.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.mw.commonutils.MWHttpConnection;
import com.zalveren.poker.android.user.AccountManager;
import com.zalveren.poker.android.user.AccountUser;
import com.zalveren.poker.android.utils.BaseConnectionCallback;
import com.zalveren.poker.android.utils.NetworkUtils;
import com.zalveren.poker.android.utils.TextUtils;
import com.zalveren.poker.utils.ErrorHandler;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountActivity extends  AbstractMasterActivity implements  View.OnClickListener{
	
	private EditText displayNameText;
	private EditText emailIdText;
	
	private Button loginwithfb;
	private Button logoutfromfb;
	
	MWHttpConnection accountConn = null;

	//errors part
    public static final String USERNAME_INVALID_ERROR1 = "User Name cannot be empty.";
    public static final String USERNAME_INVALID_ERROR2 = "User Name is invalid. See Help for allowed characters.";	//(length, characters, etc.);
    public static final String USERNAME_INVALID_ERROR3 = "User Name not available, choose another.";
    public static final String EMAILID_INVALID_ERROR1 = "Email Address is invalid, choose another.";

    public static final Pattern EMAIL_ADDRESS = Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");
    /**
     * Allows 1 to 32 characters from the same set as the email local part.
     */
    public static final Pattern USERID_PATTERN = Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,32}");	   

    /**
     * Row index of the user-name error row that removeUserNameErrorLabel deletes.
     */
    public static final int USERNAME_UNAVAILABLE_INDEX = 1;

    private TableLayout tl;    
    private TextView userNameAvailabilityLabel;
    private TextView userNameAvailabilityLabelDummy;

    /**
     * These flags record whether an error row is in the table. Callers check them before adding or
     * removing, so a row is not added twice or removed when absent.
     */
    private boolean username_unavailable_shown = false;
    private boolean emailid_invalid_shown = false;
    
    /**
     * These texts are appended to the error dialog when the matching row is shown.
     */
    public String username_invalid_error = "";
    public String emailid_invalid_error = "";

    
    //A temporary place to store data for, where to write the new data, 
    //only applied to in memory objects when the update call succeeds
    private String newUid = "";
    private String newDisplayName = "";    
    private String newEmailID = "";
    
    MWHttpConnection checkusername_connection = null;
	    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_account);
		
		
		// One listener serves both fields, and it acts only when a field loses focus.
		AccountSettingsListener l = new AccountSettingsListener();        
        tl = (TableLayout) findViewById(R.id.tableLayout1);
        displayNameText = (EditText)findViewById(R.id.displayNameValue);
        displayNameText.setOnFocusChangeListener(l);
        
        emailIdText =  (EditText) findViewById(R.id.emailIdValue);
        emailIdText.setOnFocusChangeListener(l);
        
        logoutfromfb=(Button)findViewById(R.id.fblogout);
		logoutfromfb.setOnClickListener(this);
        
        loginwithfb=(Button)findViewById(R.id.fblogin);
		loginwithfb.setOnClickListener(this);
		
		ViewGroup vg=(ViewGroup)findViewById(R.id.profileFieldsContainer);		
		TextUtils.applyGameScreenFont(this, vg);
		
		// The fields start with the stored user's values, which hasDataChanged later compares
		// against.
		applyValues();
		
		toggleFacebookButton();
	}	
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {	
		super.onResume();
	}

	@Override
	protected void onStart() {
	    super.onStart();
	}

	@Override
	protected void onStop() {
	    super.onStop();
	}
	
	// Adds a table row holding an error label at the given row index
	private void addErrorLabels(String text, int rowNumber) {
	    // Each call replaces both label fields, so they refer only to the most recent row.
	    userNameAvailabilityLabel = new TextView(this);
	    userNameAvailabilityLabelDummy = new TextView(this);
	    
	    TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);		        
	    userNameAvailabilityLabel.setLayoutParams(lp);
	    userNameAvailabilityLabelDummy.setLayoutParams(lp);
	    
	    userNameAvailabilityLabel.setText(text);
	    
	    TableRow tr = new TableRow(this);
	    final float scale = this.getResources().getDisplayMetrics().density;
	    // This is 5 dp in pixels: at density 2.0 it is 10.5, truncated to 10.
	    int sevenDipsInPxpx = (int) (5 * scale + 0.5f);
	    
	    tr.setPadding(sevenDipsInPxpx, sevenDipsInPxpx, sevenDipsInPxpx, sevenDipsInPxpx);
	    
	    // The empty first cell pushes the message into the second column.
	    tr.addView(userNameAvailabilityLabelDummy);
	    tr.addView(userNameAvailabilityLabel);
	    TableRow.LayoutParams lp2 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);		        		    
	    tl.addView(tr, rowNumber, lp2);  
	}

	public void applyValues(){
		// Posted to the UI thread so that the connection callbacks in handleBackPress can call it.
		runOnUiThread(new Runnable() {
		    public void run() {
		    	AccountUser ac= gameData.getUser();
		    	EditText displayNameView=(EditText) findViewById(R.id.displayNameValue);
		    	String asString=ac.getDisplayName();
		    	displayNameView.setText(asString);
		    	
		    	EditText emailIdView=(EditText) findViewById(R.id.emailIdValue);
		    	asString=ac.getEmailId();
		    	emailIdView.setText(asString);
		    }
		});
	}
	
	public void toggleFacebookButton(){
		runOnUiThread(new Runnable() {
		    public void run() {
		    	// The login button shows when AccessToken.getCurrentAccessToken() is null or isExpired() is true;
		    	// otherwise only the logout button shows.
		    	if (AccessToken.getCurrentAccessToken() ==null || AccessToken.getCurrentAccessToken().isExpired()) {
		    		loginwithfb.setVisibility(View.VISIBLE);
		    		logoutfromfb.setVisibility(View.INVISIBLE);
		    	}else{
		    		logoutfromfb.setVisibility(View.VISIBLE);
		    		loginwithfb.setVisibility(View.INVISIBLE);
		    	}
		    }
		});	
	}

	public void resetNewVars(){
		// When called on the UI thread, runOnUiThread runs this at once, so the reset finishes
		// before hasDataChanged overwrites the changed fields.
		runOnUiThread(new Runnable() {
		    public void run() {
				AccountUser ac= gameData.getUser();
				newUid = ac.getUserId();
				newDisplayName = ac.getDisplayName();    
				newEmailID = ac.getEmailId();
		    }
		});				
	}
	
	/**
	 * Compares the trimmed field text with the stored user, ignoring case, and records changed
	 * values in the new fields. Stored "Ann" and typed " ann " is no change. An emptied display
	 * name becomes the user id.
	 */
	private boolean hasDataChanged() {
		boolean hasDataChanged=false;
		resetNewVars();
		AccountUser ac= gameData.getUser(); 		

		TextView tw = (TextView) findViewById(R.id.displayNameValue);
		String displayName = tw.getText().toString().trim();
		if (!displayName.equalsIgnoreCase(ac.getDisplayName())) {
			if ("".equals(displayName)) {
				newDisplayName = newUid;//fall back to the user id								
			} else {
				newDisplayName = displayName;
			}
			hasDataChanged = true;
		}
		
		tw = (TextView) findViewById(R.id.emailIdValue);
		String emailid = tw.getText().toString().trim();

		// An emptied email counts as a change and is sent as an empty string.
		if (!emailid.equalsIgnoreCase(ac.getEmailId())) {
			newEmailID = emailid;
			hasDataChanged = true;
		}
		
		return hasDataChanged;
	}
	
	/**
	 * Called after a successful update request.
	 */
	public void applyChangedData() {
		// Uses the same comparison as hasDataChanged, but writes straight into the user held by
		// gameData.
		runOnUiThread(new Runnable() {
		    public void run() {
				AccountUser ac= gameData.getUser();
				
				TextView tw = (TextView) findViewById(R.id.displayNameValue);
				String displayName = tw.getText().toString().trim();
				if (!displayName.equalsIgnoreCase(ac.getDisplayName())) {
					if ("".equals(displayName)) {
						ac.setDisplayName(ac.getUserId());
					} else {
						ac.setDisplayName(displayName);
					}
				}
				
				tw = (TextView) findViewById(R.id.emailIdValue);
				String emailid = tw.getText().toString().trim();
				if (!emailid.equalsIgnoreCase(ac.getEmailId())) {
					ac.setEmailId(emailid);
				}					    	
		    }
		});		
	}
    
	//This is called to build a network alert dialog
	public void showNetworkErrorDialog(int titleId, int messageId) {
		// Turns the string resource ids into text and shows the dialog built by NetworkUtils.
		NetworkUtils.buildNetworkAlertDialogWithOKButtonToFinishActivity(this, getString(titleId), 
				getString(messageId)).show();
	} 
  	  
	public void onClick(View v) {
			
		// Only the two Facebook buttons are registered here, so other ids fall through.
		switch(v.getId()){
		
			case R.id.fblogin:
			{
				onFacebookLogin(v);
				break;
			}
			
			case R.id.fblogout:
			{
				logoutFromFacebook();
				break;
			}
	
		}
		
	}
	
	/**
	 * Without network, only the error dialog shows. With no token or an expired one,
	 * facebookNewLogin is set to 1 and a new login starts; its result arrives through
	 * onActivityResult. With a valid token, the user is queried again.
	 */
	public void onFacebookLogin(View view) {
		
		if (!NetworkUtils.isInternetWorking(this)) {
			
			showNetworkErrorDialog(R.string.networkError, R.string.checkInternetConnection);
			
		} else if (AccessToken.getCurrentAccessToken()==null || AccessToken.getCurrentAccessToken().isExpired()) {
			facebookNewLogin=1;
			LoginManager.getInstance().logInWithReadPermissions(this,Arrays.asList("public_profile","email", "user_friends"));
	    } else {
			facebookManager.queryFacebookUser();			
		}
	}

	/**
	 * Besides the base cleanup, this forgets the Facebook user, refreshes the buttons and clears
	 * the flag for Facebook friends added as buddies.
	 */
	public void removeSpinningDialogs() {
		super.removeSpinningDialogs();				
		facebookManager.facebookUser=null;		
		removeBusyDialog();		
        toggleFacebookButton();
		gameData.setFacebookFriendsAddedAsBuddies(false);
	}		
	
	public void logoutFromFacebook(){
		if (!NetworkUtils.isInternetWorking(this)) {			
			showNetworkErrorDialog(R.string.networkError, R.string.checkInternetConnection);			
		} else {
			try{	 
				// The busy dialog opens before logout and is not closed in this method.
				startBusyDialog();
				LoginManager.getInstance().logOut();
			} catch(Exception e) {
				ErrorHandler.handleException(e);
			}
		 }			 
	}	
	
    private void removeUserNameErrorLabel() {
    	// Removes whatever row sits at index 1.
    	tl.removeViewAt(USERNAME_UNAVAILABLE_INDEX);
    	username_unavailable_shown = false;
    }
    
    
	private void showEmailidInvalidErrorLabel(String errorString) {
		// Appends the row at the end of the table, which removeEmailidInvalidErrorLabel relies on
		// when it deletes the last row.
		addErrorLabels(errorString, tl.getChildCount());	    
    	emailid_invalid_shown = true;
	}
	
	private void removeEmailidInvalidErrorLabel() {
		tl.removeViewAt(tl.getChildCount()-1);
		emailid_invalid_shown = false;
	}	
	
    /**
     * An empty field counts as valid. Otherwise the whole trimmed text must match EMAIL_ADDRESS.
     * The error row is added or removed only when validity differs from what is shown.
     */
    private void checkEmail(final ValidatorSemaphore semaphore) {
    	String emailID = ((EditText) findViewById(R.id.emailIdValue)).getText().toString().trim();
		
        if (emailID.equalsIgnoreCase("")) {
        	// Email ID is empty, so it should not be marked as invalid (because it's optional)
        	semaphore.emailValid = true;
        	
        	if (emailid_invalid_shown) {
        		removeEmailidInvalidErrorLabel();
        	}	        	
        } else {
        	Matcher validEmailAddress = EMAIL_ADDRESS.matcher(emailID);
        	semaphore.emailValid = validEmailAddress.matches(); 
        	
        	
        	if (!semaphore.emailValid && !emailid_invalid_shown) {
        		emailid_invalid_error = EMAILID_INVALID_ERROR1;        		
        		showEmailidInvalidErrorLabel(EMAILID_INVALID_ERROR1);
        	} else if (semaphore.emailValid && emailid_invalid_shown) {
        		removeEmailidInvalidErrorLabel();
        	}
        }
        
        // Mark this validation as done (callback will execute correctly if this is the last validation done)
        semaphore.validationDone();    	
    }	
    
    // This is necessary because multiple asynchronous checks are done for the various input data of this activity
    // When all of the async checks are complete (semaphore goes to zero), this gets called to do further processing
    private static interface ValidatorCallback {
    	public void onComplete(ValidatorSemaphore sem);
    }

    // All of these method calls must be synchronized for thread safety
    private class ValidatorSemaphore {
    	
    	private boolean emailValid = true;
    	
    	private StringBuilder errorMessageBuilder = new StringBuilder();

    	private int validatorsWaiting; // semaphore
    	private ValidatorCallback validatorCallback; 
    	
    	public ValidatorSemaphore(ValidatorCallback validatorCallback) {
			super();
			this.validatorCallback = validatorCallback;
		}

		private synchronized String getErrorMessage() {
			return errorMessageBuilder.toString();
		}

		private synchronized void validationBegin() {
			validatorsWaiting++;
		}
		
		private synchronized void appendErrorMessage(String msg) {
			errorMessageBuilder.append("- ").append(msg).append("\n");
		}
		
		private synchronized void validationDone() {
			// The count never drops below zero, and a call with nothing pending fires the callback
			// at once.
			if(validatorsWaiting > 0) {
				validatorsWaiting--;
			}
			
			if(validatorsWaiting <= 0) {
				validatorCallback.onComplete(this);
			}
		}
    }
    
    // This listener is called when one of the input fields of this activity loses focus
    // When this happens, it validates the input the user just left and displays error messages if necessary
	private class AccountSettingsListener implements View.OnFocusChangeListener {
		public void onFocusChange(View v, boolean hasFocus) {
			
			// ValidatorSemaphore waits for the error checker to finish being validated 
			// before moving to the next step.  The callback is executed when validation completes.
			ValidatorSemaphore semaphore = new ValidatorSemaphore(new ValidatorCallback() {
				public void onComplete(ValidatorSemaphore sem) {                                    
                    // Nothing to do once the field has been validated
                } 
			});
			
            if(!hasFocus) {
            	switch(v.getId()){
            		
            		case R.id.displayNameValue:
            		{
            			//displayName can be anything... so what do we verify here?
            			break;
            		}
            		
            		case R.id.emailIdValue:
            		{
                    	semaphore.validationBegin();
                    	checkEmail(semaphore);
            			break;
            		}
            		
            	}                
            }                        
		}
	}	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back is consumed, so leaving happens only through handleBackPress after validation.
	    if (KeyEvent.KEYCODE_BACK == keyCode) {
	    	handleBackPress();
	        return true;
	    } else {
	        return super.onKeyDown(keyCode, event);
	    }
	}
	
	private void handleBackPress() {                    
        // Without network, the activity stays open and shows the error dialog.
        if (!NetworkUtils.isInternetWorking(this)) {
            showNetworkErrorDialog(R.string.networkError, R.string.checkInternetConnection);
            
        } else {
        	// ValidatorSemaphore waits for the error checker to finish being validated 
			// before moving to the next step.  The callback is executed when validation completes.
			ValidatorSemaphore semaphore = new ValidatorSemaphore(new ValidatorCallback() {
				public void onComplete(ValidatorSemaphore sem) {                      
                    // This runs synchronously inside the checkEmail call below, since that check
                    // calls validationDone before returning.
                    if (sem.emailValid) { // If Email OK                                          	                    	
                    	String udid = gameData.getUdid();
                    	AccountUser accountUser = gameData.getUser();                    	
                    	
                    	// Only changed data is sent, using the values that hasDataChanged filled
                    	// into the new fields.
                    	if (hasDataChanged()) {
                    		String queryString = userManager.getUpdateUserQuery(
													udid, newUid, 
													newDisplayName, 
													newEmailID, accountUser.getImageUrl(),
													accountUser);
                    		if (checkusername_connection != null) {
                    			try {
									checkusername_connection.stopAndCleanup();
					            	} catch (Exception e) {
					                    ErrorHandler.handleException(e);
									}
                    		}										
							// The request is fired and not awaited. The activity closes below, so
							// the replies only update gameData, refresh the fields and show
							// toasts.
							new MWHttpConnection(queryString,
												new BaseConnectionCallback() {
													@Override
													public void connectionSuccessful(
															MWHttpConnection conn,
															byte[] data,
															int code) {
														// A byte-array reply only refreshes the fields.
														applyValues();
													}

													@Override
													public void connectionSuccessful(
															MWHttpConnection conn,
															String response) {
														AccountUser accountUser = AccountManager
																.parseAccountResponse(response);
														// A reply counts as success only if it parses to a
														// user with a non-blank id. That user replaces the
														// stored one, and the sync-done flag is cleared
														// before the fields are refreshed.
														if (accountUser != null
																&& !"".equals(accountUser
																		.getUserId()
																		.trim())) {
															GameApplication
																	.getInstance()
																	.getGameData()
																	.setUser(accountUser);
															GameApplication
															.getInstance()
															.getGameData()
															.setScoreloopSyncDone(false);															
															
															applyChangedData();
															
															applyValues();												
														}else{
															// getYourActivity is used because this, inside the
															// callback, refers to the callback and not the
															// activity.
															Toast.makeText(getYourActivity(), "update failed", Toast.LENGTH_LONG).show();									
														}				
													}

													@Override
													public void connectionFailed(
															MWHttpConnection conn,
															int type,
															String connResponse) {
														Toast.makeText(getYourActivity(), "update failed", Toast.LENGTH_LONG).show();		
													}
												}).fetch();
							
						}                                                
											
						// Cleanup and close activity
						try {
							// A pending account creation connection is stopped and dropped before
							// leaving.
							if (accountCreationConnection != null) {
								accountCreationConnection.stopAndCleanup();
								accountCreationConnection = null;
							}
						} catch (Exception e) {
							ErrorHandler.handleException(e);
						}
						                                                
						// The qualified super reaches the activity's inherited onBackPressed from
						// inside the anonymous callback.
						AccountActivity.super.onBackPressed();
                    } else {	//one of the validations have failed - there will be error messages to display
                    	// The dialog lists only the errors whose rows are currently shown.
                    	if (username_unavailable_shown) {
                    		sem.appendErrorMessage(username_invalid_error);
                    	}
                    	
                    	if (emailid_invalid_shown) {
                    		sem.appendErrorMessage(emailid_invalid_error);
                    	}
                    	
                    	showErrorDialog(sem);                    	
                    }
                }                
            });
            
            // Check each one at simultaneously at once and keep track of whether any of them fail
        	semaphore.validationBegin();
        	checkEmail(semaphore);        	            
        }	
	}
	
	/**
	 * On OK, the dialog is dismissed, error rows are removed and an invalid email is replaced by
	 * the stored one. The activity stays open, so the user can press Back again.
	 */
	private void showErrorDialog(final ValidatorSemaphore sem) {
		String errorMessage  = sem.getErrorMessage();			
		
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle("Account Update");
		alertDialog.setMessage("Errors: \n" + errorMessage);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.dismiss();
				if (username_unavailable_shown) {
					removeUserNameErrorLabel();
				}
				
				if (!sem.emailValid) {				
					((EditText)findViewById(R.id.emailIdValue)).setText(gameData.getUser().getEmailId());
				}
				
				if (emailid_invalid_shown) {
					removeEmailidInvalidErrorLabel();
				}				
			}
		});
		alertDialog.show();    
	}
    
	@Override
	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
		super.onActivityResult(requestCode, responseCode, intent);                
		// Forwarding to callbackManager lets the Facebook login result reach its registered
		// callbacks.
		callbackManager.onActivityResult(requestCode, responseCode, intent);
	}	
	
	
	@Override
	public void showAccountCreationFail() {
		Toast.makeText(this, "Logging in failed", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Gives anonymous callbacks a reference to the activity.
	 */
	public AbstractMasterActivity getYourActivity() {
		return this;
	}
}
