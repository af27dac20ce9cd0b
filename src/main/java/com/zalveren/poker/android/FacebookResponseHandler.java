/*
 * Handles the message sent after a Facebook user query, turning the fetched profile into either a
 * new game account or an update of the logged-in one. One shared instance is used. setActivity
 * must point it at the current AbstractMasterActivity before message 128 arrives, since every
 * branch reports back through that activity. New accounts go through activity.createUser. Existing
 * accounts get the Facebook values applied locally and an update request, whose callbacks store
 * the parsed user and report done, unsuccessful or failed.
 */
package com.zalveren.poker.android;

import android.os.Handler;
import android.os.Message;

import com.mw.commonutils.MWHttpConnection;
import com.zalveren.poker.android.user.AccountManager;
import com.zalveren.poker.android.user.AccountUser;
import com.zalveren.poker.android.user.FacebookManager;
import com.zalveren.poker.android.utils.BaseConnectionCallback;

public class FacebookResponseHandler extends Handler {

    private static FacebookResponseHandler selfInstance = null;
    private AbstractMasterActivity activity = null;

    /**
     * Private so getInstance is the only way to obtain the handler.
     */
    private FacebookResponseHandler() {
        //private
    }

    public static FacebookResponseHandler getInstance() {
        if(selfInstance == null) {
            // Created on first use; the no-argument Handler constructor binds it to the looper of
            // the thread making that first call.
            selfInstance = new FacebookResponseHandler();
        }
        return selfInstance;
    }

    public void setActivity(AbstractMasterActivity activity) {
        this.activity = activity;
    }

    public void handleMessage(Message msg)
    {
        // Any error, including an unset activity, is swallowed by the outer catch and the message
        // is dropped.
        try
        {

            if (128 == msg.what)
            {
                // No profile means the query produced no user, so account creation is reported as
                // failed.
                if (FacebookManager.getInstance().facebookUser == null)
                {
                    activity.showAccountCreationFail();
                    return;
                }

                try
                {
                    if(!GameApplication.getInstance().isLoggedIn()) {
                        String query = activity.userManager.getCreateUserQuery(activity.gameData.getUdid(),
                                FacebookManager.getInstance().facebookUser.getId(),
                                FacebookManager.getInstance().facebookUser.getName(),
                                FacebookManager.getInstance().facebookUser.getPicture());
                        activity.createUser(query, true);
                    } else {
                        activity.startUpdate();
                        activity.applyFacebookValues(FacebookManager.getInstance().facebookUser);

                        String query = activity.userManager.getUpdateFacebookQuery(activity.gameData.getUdid(),
                                "", FacebookManager.getInstance().facebookUser.getId(),
                                FacebookManager.getInstance().facebookUser.getPicture(), activity.gameData.getUser());
                        // Stored on the activity so the running request stays reachable from it.
                        activity.accountCreationConnection = new MWHttpConnection(query, new BaseConnectionCallback() {

                            @Override
                            public void connectionSuccessful(MWHttpConnection connection, String httpResponse) {

                                // Only a text response is parsed into the stored user; a byte
                                // response counts as unsuccessful.
                                AccountUser user = AccountManager.parseAccountResponse(httpResponse);
                                GameApplication.getInstance().getGameData().setUser(user);

                                activity.onAccountCreationDone();

                            }

                            @Override
                            public void connectionSuccessful(MWHttpConnection connection,
                                                             byte[] responseArr, int responseRef) {

                                activity.onAccountCreationDoneButUnsuccessful();

                            }

                            @Override
                            public void connectionFailed(MWHttpConnection connection, int responseCode, String message) {

                                activity.onAccountCreationFailed();
                            }
                        });
                        activity.accountCreationConnection.fetch();
                    }
                } catch (Exception e) {
                    activity.showAccountCreationFail();
                }
                // Drops any other queued 128 messages so the same profile is not processed twice.
                FacebookResponseHandler.this.removeMessages(128);
            }
        }
        catch (Exception e)
        {
        }
    }

}
