/*
 * Shows the splash screen and then moves to the home screen. onCreate sets the layout, blocks
 * music on resume and starts the two logo slide animations. Each onStart posts a step that enables
 * music and fits the background image. It then asks the application for consent and, once that is
 * answered, posts the launch of HomeActivity. The starts counter and onStop's removal of every
 * posted callback keep an earlier start from launching home after a stop or restart; the HTTP
 * callback methods do nothing.
 */
package com.zalveren.poker.android;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.mw.commonutils.MWDeviceGlobals;
import com.mw.commonutils.MWHttpCallback;
import com.mw.commonutils.MWHttpConnection;
import com.zalveren.poker.android.utils.AndroidUtils;
import com.zalveren.poker.utils.ErrorHandler;

public class MainActivity extends AbstractMasterActivity implements MWHttpCallback {

    /**
     * Bound to the looper of the thread that creates the activity; onStop clears everything posted
     * to it.
     */
    private final Handler delayedHandler = new Handler();

    boolean isAdded = false;

    // Counts starts and stops, so that a consent answer acts only for the start that asked it.
    private int starts = 0;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MWDeviceGlobals.FLURRY_ID = "YOUR_FLURRY_ID";

        setContentView(R.layout.splashlayout);

        // Music stays off until the second splash step allows it and starts it.
        this.setAllowMusicOnResume(false);

        loadSplashAnimations();
    }

    private void loadSplashAnimations() {

        View logoText = findViewById(R.id.splash_a_textmywavia);
        View studiosText = findViewById(R.id.splash_a_textstudios);

        try {
            Animation slideLeft = AnimationUtils.loadAnimation(this, R.anim.splashlogo_slipleft);
            // Both slides wait 400 ms before moving; if either fails to load or start, that text
            // simply stays still.
            slideLeft.setStartOffset(400);
            logoText.startAnimation(slideLeft);
        } catch (Exception e) { /* Just do not put animation */ }

        try {
            Animation slideRight = AnimationUtils.loadAnimation(this, R.anim.splashlogo_slipright);
            slideRight.setStartOffset(400);
            studiosText.startAnimation(slideRight);
        } catch (Exception e) { /* Just do not put animation */ }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // For example, the first start makes starts 1. If onStop raises it to 2 before consent
        // answers, the callback sees 1 != 2 and does nothing.
        final int start = ++starts;

        launchSecondSplashDelayed(0);
        GameApplication gameApplication = (GameApplication) getApplication();
        gameApplication.checkConsent(this, false, (consentStatus, consentFormShown) -> {
            if (start == starts) {
                // Waits 3000 ms after a consent form was shown, 1000 ms otherwise.
                launchHomeScreenDelayed(consentFormShown ? 3000 : 1000);
            }
        });
    }

    @Override
    protected void onStop() {
        starts++;
        // Pending splash steps are posted again by onStart.
        delayedHandler.removeCallbacksAndMessages(null);
        super.onStop();
    }

    private void launchSecondSplashDelayed(long delay) {
        Runnable r = new Runnable() {
            public void run() {
                try {
                    ImageView img = (ImageView) findViewById(R.id.splashimageview);
                    setAllowMusicOnResume(true);
                    startMusic(true);
                    AndroidUtils.adjustBackgroundView(MainActivity.this, img);
                } catch (Exception e) {
                    ErrorHandler.handleException(e);
                }
            }
        };

        delayedHandler.postDelayed(r, delay);
    }

    private void launchHomeScreenDelayed(long delay) {
        Runnable r = new Runnable() {
            public void run() {
                launchHome();
            }
        };

        delayedHandler.postDelayed(r, delay);
    }

    private void launchLogin(int lastActivityId) {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra(LoginActivity.LAST_ACTIVITY, lastActivityId);
        startActivity(intent);
        // Passes the id to LoginActivity, which picks the game type from it, then closes the
        // splash.
        finish();
    }

    private void launchHome() {
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        // Finishing keeps the splash off the back stack behind the home screen.
        finish();
    }

    @Override
    public void connectionSuccessful(MWHttpConnection con, byte[] data, int len) {
    }

    @Override
    public void connectionFailed(MWHttpConnection con, int statusCode, String message) {
    }

    @Override
    public void connectionSuccessful(MWHttpConnection con, String response) {
    }
}
