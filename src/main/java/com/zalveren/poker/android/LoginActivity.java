/*
 * Lets the player sign in as a guest or through Facebook before multiplayer play, and copies
 * stored preferences into Common's in-memory settings on each resume. onCreate maps the launching
 * screen's id, passed in the LAST_ACTIVITY extra, to a GameType. The two buttons share a tap
 * timestamp, check the network and then start account creation or the Facebook flow. Facebook
 * results return through onActivityResult to the callback manager. Once the inherited connection
 * logic reports a game server through connected, multiplayer launches with the chosen game type,
 * and the back key stops any pending account-creation connection.
 */
package com.zalveren.poker.android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.zalveren.poker.Assets;
import com.zalveren.poker.GameType;
import com.zalveren.poker.android.common.Common;
import com.zalveren.poker.android.utils.NetworkUtils;
import com.zalveren.poker.server.GameServer;
import com.zalveren.poker.server.RemoteGameServer;
import com.zalveren.poker.utils.ErrorHandler;

import java.util.Arrays;

public class LoginActivity extends AbstractMasterActivity {

    /**
     * Intent extra key for the id of the view that led here; onCreate reads it with getInt.
     */
    public static final String LAST_ACTIVITY = "LAST_ACTIVITY";
    public static final String FIRST_LAUNCH = "FIRST_LAUNCH";

    /**
     * Game type handed to launchMultiplayer once a game server connects; onCreate sets it from
     * LAST_ACTIVITY, with HOLDEMTABLES as the default.
     */
    private GameType gameType = null;

    private SharedPreferences sharedPreferences;

    /**
     * Time of the last accepted login tap, shared by both buttons; -1 means no tap yet, so the
     * first tap always passes the 1000 ms check.
     */
    long lastbuttonclickmillis = -1L;

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    public void onPause() {

        super.onPause();
    }

    /**
     * Copies each game setting from the shared preferences file into Common's memory store, using
     * key strings from resources. Booleans default to true. List-style settings are stored as
     * strings and parsed to int with a default of "1", so a non-numeric stored value throws
     * NumberFormatException, which skips the remaining copies and is caught in onResume.
     */
    void loadDefaultGameSettings() {

        sharedPreferences = getSharedPreferences(Assets.PREFS_NAME, 0);

        Resources res = getResources();

        Common.saveToMemory(LoginActivity.this, res.getString(R.string.keysfx), sharedPreferences.getBoolean(res.getString(R.string.keysfx), true));
        Common.saveToMemory(LoginActivity.this, res.getString(R.string.keymusic), sharedPreferences.getBoolean(res.getString(R.string.keymusic), true));

        Common.saveToMemory(LoginActivity.this, res.getString(R.string.keydeckSizes), Integer.parseInt(sharedPreferences.getString(res.getString(R.string.keydeckSizes), "1")));
        Common.saveToMemory(LoginActivity.this, res.getString(R.string.keycountinfo), Integer.parseInt(sharedPreferences.getString(res.getString(R.string.keycountinfo), "1")));
        Common.saveToMemory(LoginActivity.this, res.getString(R.string.keycountsystem), Integer.parseInt(sharedPreferences.getString(res.getString(R.string.keycountsystem), "1")));

        Common.saveToMemory(LoginActivity.this, res.getString(R.string.keyinsurance), sharedPreferences.getBoolean(res.getString(R.string.keyinsurance), true));
        Common.saveToMemory(LoginActivity.this, res.getString(R.string.keyshowhands), sharedPreferences.getBoolean(res.getString(R.string.keyshowhands), true));
        Common.saveToMemory(LoginActivity.this, res.getString(R.string.keysurrender), sharedPreferences.getBoolean(res.getString(R.string.keysurrender), true));
        Common.saveToMemory(LoginActivity.this, res.getString(R.string.keygamestyle), Integer.parseInt(sharedPreferences.getString(res.getString(R.string.keygamestyle), "1")));
        Common.saveToMemory(LoginActivity.this, res.getString(R.string.keydealerhit), Integer.parseInt(sharedPreferences.getString(res.getString(R.string.keydealerhit), "1")));
        Common.saveToMemory(LoginActivity.this, res.getString(R.string.keycounting), sharedPreferences.getBoolean(res.getString(R.string.keycounting), true));
        Common.saveToMemory(LoginActivity.this, res.getString(R.string.keysummary), sharedPreferences.getBoolean(res.getString(R.string.keysummary), true));
    }

    @Override
    protected void onResume() {

        // Each load has its own try, so a failure in the first still lets the second run, and
        // super.onResume is reached either way.
        try {
            loadDefaultGameSettings2();
        } catch (Exception e) {
        }

        try {
            loadDefaultGameSettings();
        } catch (Exception e) {
        }

        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        Intent homeIntent = getIntent();
        Bundle bundle = homeIntent.getExtras();
        // Bundle.getInt gives 0 for a missing key, which matches none of the ids below and leaves
        // HOLDEMTABLES.
        lastActivityId = (int) bundle.getInt(LAST_ACTIVITY);
        this.gameType = GameType.HOLDEMTABLES;

        // For example, arriving from the multiplayer_playnow view selects RANDOMTABLE, and any
        // unlisted id keeps HOLDEMTABLES.
        if (lastActivityId == R.id.multiplayer_playnow) {
            this.gameType = GameType.RANDOMTABLE;
        } else if (lastActivityId == R.id.multiplayer_holdemtables) {
            this.gameType = GameType.HOLDEMTABLES;
        } else if (lastActivityId == R.id.multiplayer_tournament) {
            this.gameType = GameType.TOURNAMENT;
        }

        findViewById(R.id.guestLoginButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Taps within 1000 ms of the last accepted tap on either button are ignored: with
                // the last tap at t=5000, a tap at t=5800 is dropped and one at t=6001 goes
                // through. The timestamp is set only after the login handler returns.
                if ((System.currentTimeMillis() - lastbuttonclickmillis) > 1000) {
                    onGuestLogin(v);
                    lastbuttonclickmillis = System.currentTimeMillis();
                }
            }
        });

        findViewById(R.id.facebookLoginButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if ((System.currentTimeMillis() - lastbuttonclickmillis) > 1000) {
                    onFacebookLogin(v);
                    lastbuttonclickmillis = System.currentTimeMillis();
                }
            }
        });

        // The privacy text is optional; any failure finding or filling the view is ignored, so the
        // login buttons still work.
        try {
            TextView pt = (TextView) findViewById(R.id.dtl_info_privacy_it);
            pt.setClickable(true);
            pt.setMovementMethod(LinkMovementMethod.getInstance());

            // The &amp; entities come out as plain & once parsed. LinkMovementMethod makes the
            // anchor tappable.
            pt.setText(fromHtml("Login is Required to Play Multiplayer Tables, Save &amp; Transfer scores, Access LeaderBoards. We care about your data privacy &amp; security. <a href=\"http://profile.example/im/policy.html\"><font color=\"#90754b\">Tap here &amp; launch Privacy Policy to see What data we collect &amp; use.</font></a>"));

        } catch (Throwable t) {
        }
    }

    /**
     * Parses HTML into styled text, using the flag-taking overload on API 24 (N) and later and the
     * single-argument form on older versions.
     */
    public static Spanned fromHtml(String source) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(source, 0);
        } else {
            return Html.fromHtml(source);
        }
    }

    /**
     * After the base class handles the connection, the launch is posted to gameServerHandler so it
     * runs on that handler's thread. Only a server whose serverType is GAME_SERVER starts
     * multiplayer. Always returns true.
     */
    @Override
    public boolean connected(final RemoteGameServer gameServer, RemoteGameServer.SimpleCallbacks callbacks) {
        super.connected(gameServer, callbacks);

        gameServerHandler.post(new Runnable() {
            @Override
            public void run() {
                if (gameServer.serverType == GameServer.GAME_SERVER) {
                    launchMultiplayer(true, gameType);
                }
            }
        });

        return true;
    }

    /**
     * Guest login plays the press sound if effects are on and resets connectionAttempts. When the
     * network check fails it shows an alert and stops; otherwise it calls createUser with a query
     * built from the device udid.
     */
    public void onGuestLogin(View v) {
        if (GameApplication.getInstance().getSettingsData().isSoundEffectsOn()) {
            // Sound failures never block login: IllegalStateException goes to ErrorHandler and any
            // other exception is ignored.
            try {
                playSound(R.raw.button_pressed);
            } catch (IllegalStateException e) {
                ErrorHandler.handleException(e);
            } catch (Exception e) {
            }
        }
        connectionAttempts = 0;

        if (!NetworkUtils.isInternetWorking(this)) {
            NetworkUtils.buildNetworkAlertDialogWithOKButton(this, getString(R.string.networkError), getString(R.string.checkInternetConnection)).show();
            return;
        }

        createUser(userManager.getCreateUserQuery(gameData.getUdid()), false);
    }

    /**
     * Facebook login runs the same sound, attempt reset and network check as guest login before
     * the token decides which path to take.
     */
    public void onFacebookLogin(View v) {
        if (GameApplication.getInstance().getSettingsData().isSoundEffectsOn()) {
            try {
                playSound(R.raw.button_pressed);
            } catch (IllegalStateException e) {
                ErrorHandler.handleException(e);
            } catch (Exception e) {
            }
        }
        connectionAttempts = 0;
        if (!NetworkUtils.isInternetWorking(this)) {
            NetworkUtils.buildNetworkAlertDialogWithOKButton(this, getString(R.string.networkError), getString(R.string.checkInternetConnection)).show();
            return;
        }

        // With no cached token, or an expired one, the Facebook login flow starts and facebookNewLogin
        // is set to 1. The result comes back through onActivityResult. A valid token skips the dialog and
        // queries the user directly.
        if (AccessToken.getCurrentAccessToken() == null || AccessToken.getCurrentAccessToken().isExpired()) {
            facebookNewLogin = 1;
            // Requests read permissions for the public profile, email and friend list.
            LoginManager.getInstance().logInWithReadPermissions(LoginActivity.this,
                    Arrays.asList("public_profile", "email", "user_friends"));
        } else {
            facebookManager.queryFacebookUser();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the Facebook callback manager, so the login flow started in
        // onFacebookLogin can complete.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override

    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back stops any in-progress account creation and clears the connection; the default key
        // handling still runs afterwards.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (accountCreationConnection != null) {
                try {
                    accountCreationConnection.stopAndCleanup();
                    accountCreationConnection = null;
                } catch (Exception e) {
                    ErrorHandler.handleException(e);
                }
            }
        }

        return super.onKeyDown(keyCode, event);

    }
}
