/*
 * Reacts to a new Firebase registration token by storing it in the game data and, for a logged-in
 * user, sending it to the game server. The sent flag in the game data is set only on a successful
 * response. Failed requests and any thrown error are ignored, leaving that flag as it was.
 */
package com.zalveren.poker.android;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.mw.commonutils.MWHttpCallback;
import com.mw.commonutils.MWHttpConnection;
import com.zalveren.poker.android.user.AccountManager;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        try {
            String refreshedToken = FirebaseInstanceId.getInstance().getToken();

            // Storing has its own try, so a failure there still lets the token be sent.
            try {
                GameApplication.getInstance().getGameData().setGoogleCloudMessagingId(refreshedToken);
            } catch (Throwable t) {
            }

            sendRegistrationToServer(refreshedToken);
        } catch (Throwable t) {
        }
    }

    /**
     * Sends nothing unless a user is logged in. The request is built by AccountManager from the
     * current user and the token, and is started with fetch.
     */
    public static void sendRegistrationToServer(String refreshedToken) {
        try {
            if (GameApplication.getInstance().isLoggedIn()) {
                MWHttpConnection connection = new MWHttpConnection(AccountManager.getInstance().updateNotificationIdQuery(GameApplication.getInstance().getGameData().getUser(), refreshedToken), new MWHttpCallback() {

                    @Override
                    public void connectionSuccessful(MWHttpConnection con, String response) {
                        GameApplication.getInstance().getGameData().setRegidSent(true);
                    }

                    @Override
                    public void connectionSuccessful(MWHttpConnection con, byte[] data, int len) {
                    }

                    @Override
                    public void connectionFailed(MWHttpConnection con, int statusCode, String message) {
                    }
                });

                connection.fetch();
            }
        } catch (Throwable t) {
        }
    }
}
