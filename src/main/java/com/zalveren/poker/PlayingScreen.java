/*
 * Drives the multiplayer Texas Hold'em table screen. It builds two libGDX stages, one for table
 * actors and one for button panels, and sends every button tap through one shared click listener.
 * Local choices become UserAction messages for the ChannelCommunicator, and other players' actions
 * are replayed with coin and card tweens. A static state machine (gameState and stateTime, set
 * through changeGameState) is stepped once per frame in update, and when an animation ends,
 * tweenCallback or update usually hands control back to communicator.processSecondMsg. Bets are
 * gathered into side pots by performPotsSplit, and exits, network loss and tournament end all pass
 * through getOutOfGame and disconnectToGameServer; the nested PNG and ZLIB classes encode
 * screenshots without compression.
 */
package com.zalveren.poker;

import aurelienribon.tweenengine.TweenEquations;
import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenManager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.GLCommon;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Timer;
import com.mw.activity.MWBitmap;
import com.mw.activity.R;
import com.mw.commonutils.ImageDownloader;
import com.mw.commonutils.MWActivity;
import com.mw.commonutils.MWDeviceGlobals;
import com.mw.libgdxgeneral.ActorAccessor;
import com.mw.libgdxgeneral.AlphaAnim;
import com.mw.libgdxgeneral.ButtonAccessor;
import com.mw.libgdxgeneral.GameScreen;
import com.mw.libgdxgeneral.GiftImageDer;
import com.mw.libgdxgeneral.LibgdxDialog;
import com.mw.libgdxgeneral.MyImage;
import com.mw.libgdxgeneral.MyImageDer;
import com.mw.libgdxgeneral.RoundedCornerImage;
import com.mw.libgdxgeneral.TimerListener;
import com.mw.libgdxgeneral.Utils;
import com.zalveren.poker.android.data.GameBank;
import com.zalveren.poker.android.trace.G;
import com.zalveren.poker.components.Action;
import com.zalveren.poker.components.Card;
import com.zalveren.poker.components.Chair;
import com.zalveren.poker.components.Player;
import com.zalveren.poker.components.TablePot;
import com.zalveren.poker.components.UserAction;
import com.zalveren.poker.server.ChannelCommunicator;
import com.zalveren.poker.utils.ErrorHandler;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONException;

public  class PlayingScreen extends GameScreen<PokerGame> implements
        ImageDownloader.ImageDownloadCallback,TimerListener,ChatSenderInterface {

    public static ImageDownloader imageDownloader = null;
    /**
     * Values for the static gameState. update acts on a state only on the first frame after it is
     * set, while stateTime is still 0. DEALFLOPCARDS, DEALTURNCARD and DEALRIVERCARD deal a
     * street, PREPARE_FOR_RESULT opens the remaining cards, GAMERESULTS shows one pot per pass,
     * SPLITTABLEPOT runs performPotsSplit, and DUMMYGAMESTATE makes update return without doing
     * anything until another state is set.
     */
    public static final int PLAYSTATE = 1, WAITSTATE = 2, GAMERESULTS = 5,
            GAMEENDS = 7, DEALFLOPCARDS = 10, DEALTURNCARD = 11,
            DEALRIVERCARD = 12, RESETGAME = 8, SPLITTABLEPOT = 9, DUMMYGAMESTATE = 1000, PREPARE_FOR_RESULT = 1001;

    /**
     * stage holds the table (players, cards, pots, bubbles) and stageButtons holds the panels and
     * top bar. Both are static so static helpers such as showYourPlayerTotalCoins can reach them,
     * and dispose sets them to null, so they are only valid while this screen is alive.
     */
    static public Stage stage, stageButtons ;
    /**
     * gameState and stateTime are shared by the whole screen and by the static fakeDelayCallback:
     * changeGameState writes both, and update adds each frame's delta to stateTime after handling
     * a state, so each state's step fires only on its first frame.
     */
    static public int gameState = -1;
    static public float stateTime;
    public static int timerStartX = 100;
    public static int timerStartY = 300;
    /**
     * Counts the free bankrupt credits whenLessCash has given on this screen; once it passes
     * getfreegiveawaycount the bankrupt dialog no longer lets the player simply continue.
     */
    public int freegiveawaycount = 0;
    /**
     * default min buy in is 1000
     */
    public static final int DEFAULT_MIN_BUYIN = 1000;
    /**
     * default max buy in is 10000
     */
    public static final int DEFAULT_MAX_BUYIN = 10000;
    /**
     * default big blind is 40
     */
    public static final int DEFAULT_BIG_BLIND = 40;
    //DO NOT CHANGE ORDER OF THIS ARRAY
    public static float[] betValues = {1, 5, 20, 100, 500, 1000, 5000, 10000, 100000, 1000000};

    /**
     * Model of the table: players, blinds, buy-in range, the bet to match (bet), the pots map and
     * the board cards; rebuilt by initializeGame.
     */
    public com.zalveren.poker.components.Table pokerTable = null;
    /**
     * The single tween manager for this screen. render advances it each frame, and tweens on
     * hidden images that are never added to a stage are used on it as timers (fakeDelay,
     * takeBetsToCenterPot, yourPlayerTimerFinished).
     */
    public static TweenManager manager;
    /**
     * Besides naming the method, this int field keeps its default value and serves as the message
     * id that fakeDelay stores in UserData; fakeDelayCallback compares against it to recognise a
     * delayed state change.
     */
    public static int changeGameState;
    public GameStatistics stats = null;
    /**
     * True while the screenshot view is open; the back key closes it, and taps on the screenshot
     * button are ignored meanwhile.
     */
    public static boolean screenshotVisible;
    public Label actionString = null;
    /**
     * True while the settings panel is open. It is static and is read by
     * toggleCameraBuyChipsButtons, which leaves the top buttons alone while the panel covers them.
     */
    public static boolean settingsPanelON;
    public MyImageDer imgderived = null;
    /**
     * Countdown actor created by initializeGame and passed into the table; cleanup paths set it to
     * null before the table is rebuilt.
     */
    private TimerActor timerActor = null;
    static public TextButton totalPlayerCash;
    public AllAnimations anims;
    /**
     * Receives balance updates; taken from the game parameters, and when it is null pause skips
     * saving.
     */
    private ScoreListener scoreListener = null;
    /**
     * True while a quit dialog opened by showGameExitDialog is up, so a second back press cancels
     * that dialog instead of opening another one.
     */
    private boolean isExitFromGameDialogOn = false;
    /**
     * State to switch to after performPotsSplit when a round ended before its closing move; set by
     * moveBetsToCenterPotAbruptRoundEnd and reset to -1 by resetGame.
     */
    public int gamePhase = -1;
    public boolean dealerPlaying = false;
    /**
     * When false, the back key exits at once without a prompt. The forced-exit paths (network
     * loss, inactivity, tournament end, out of chips) clear it.
     */
    public boolean needExitDialog = true;
    LibgdxDialog finishDialog = null, resetDialog;
    /**
     * Containers for player info, face-down cards and face-up cards; reset() empties their
     * children between hands and during teardown.
     */
    public Table playerInfos = new Table(), closedCardsParent = new Table(), openCardsParent = new Table();
    /**
     * Reply the turn timer is waiting for; any non-null value when the timer runs out makes
     * timerFinished treat the silence as a lost connection.
     */
    public String actionToTake = null;
    /**
     * currentPotTotalVal sums the bets gathered by takeBetsToCenterPot until performPotsSplit adds
     * them to a pot; potCounter counts the pots GAMERESULTS has already shown in this hand.
     */
    public int currentPotTotalVal = 0, potCounter = 0;
    /**
     * Per-gift-id reference counts, decremented when a gift image is replaced or discarded;
     * cleanupGiftsDB frees the matching entry of loadedMyImages once a count falls to zero or
     * below.
     */
    public int giftidref[] = null;
    public MyImage loadedMyImages[] = null;

    /**
     * One listener shared by every button and poker-face on the screen; the tapped actor is found
     * by comparing identities against the Assets fields.
     */
    ClickListener clickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            try {
                // Any tap first closes the player-info and poker-face panels, whatever was tapped.
                if (Assets.playerInfoPanel.isVisible())
                    Assets.playerInfoPanel.hidePanel();

                if (Assets.choosePokerFacePanel.isVisible())
                    Assets.choosePokerFacePanel.hidePanel();

                // The nine poker-face choices map to indexes 0 to 8; each is shown on the local
                // player at once and also sent to the table.
                if (event.getListenerActor().equals(Assets.choosePokerFacePanel.pokerface1)) {
                    pokerTable.getYourPlayer().showPokerFace(0);
                    communicator.sendPokerFaceMessage(0);
                } else if (event.getListenerActor().equals(Assets.choosePokerFacePanel.pokerface2)) {
                    pokerTable.getYourPlayer().showPokerFace(1);
                    communicator.sendPokerFaceMessage(1);
                } else if (event.getListenerActor().equals(Assets.choosePokerFacePanel.pokerface3)) {
                    pokerTable.getYourPlayer().showPokerFace(2);
                    communicator.sendPokerFaceMessage(2);
                } else if (event.getListenerActor().equals(Assets.choosePokerFacePanel.pokerface4)) {
                    pokerTable.getYourPlayer().showPokerFace(3);
                    communicator.sendPokerFaceMessage(3);
                } else if (event.getListenerActor().equals(Assets.choosePokerFacePanel.pokerface5)) {
                    pokerTable.getYourPlayer().showPokerFace(4);
                    communicator.sendPokerFaceMessage(4);
                } else if (event.getListenerActor().equals(Assets.choosePokerFacePanel.pokerface6)) {
                    pokerTable.getYourPlayer().showPokerFace(5);
                    communicator.sendPokerFaceMessage(5);
                } else if (event.getListenerActor().equals(Assets.choosePokerFacePanel.pokerface7)) {
                    pokerTable.getYourPlayer().showPokerFace(6);
                    communicator.sendPokerFaceMessage(6);
                } else if (event.getListenerActor().equals(Assets.choosePokerFacePanel.pokerface8)) {
                    pokerTable.getYourPlayer().showPokerFace(7);
                    communicator.sendPokerFaceMessage(7);
                } else if (event.getListenerActor().equals(Assets.choosePokerFacePanel.pokerface9)) {
                    pokerTable.getYourPlayer().showPokerFace(8);
                    communicator.sendPokerFaceMessage(8);
                } else if (!(event.getListenerActor() instanceof Button
                        && ((Button) event.getListenerActor()).isDisabled())) {
                    try {
                        // Disabling all six betting buttons before handling the tap means a double
                        // tap acts only once. They come back through enableBettingPanel, called by
                        // setPanelForBetting when act opens the next turn, or by closeRaisePanel
                        // when the raise panel is dismissed.
                        if (event.getListenerActor().equals(Assets.btn_call) || event.getListenerActor().equals(Assets.btn_fold) || event.getListenerActor().equals(Assets.btn_check) || event.getListenerActor().equals(Assets.btn_raise) || event.getListenerActor().equals(Assets.btn_bet) || event.getListenerActor().equals(Assets.btn_allin)) {
                            disableBettingPanel();
                        }
                    } catch (Throwable e) {
                        ErrorHandler.handleException(e);
                    }
                    if (event.getListenerActor().equals(Assets.btn_call)) {
                        // Every deliberate action clears the timeout counter that
                        // checkOrFoldPressed uses to detect an inactive player.
                        resetActCounter();
                        onCallPressed();
                    } else if (event.getListenerActor().equals(Assets.btn_presetBet)) {
                        // The same button opens and closes the pre-bet panel; openPreBetPanel
                        // refuses to open while the betting panel is showing.
                        if (Assets.prebettingPanel.isVisible()) {
                            closePreBetPanel();
                        } else {
                            openPreBetPanel(pokerTable.getYourPlayer());
                        }
                    } else if (event.getListenerActor().equals(Assets.btn_check)) {
                        resetActCounter();
                        onCheckPressed();
                    } else if (event.getListenerActor().equals(Assets.btn_fold)) {
                        resetActCounter();
                        onFoldPressed();
                    } else if (event.getListenerActor().equals(Assets.btn_bet)) {
                        resetActCounter();
                        anims.playSound(Assets.s_button_pressed);
                        // A bet can range from the big blind up to all the player's chips;
                        // showRaisePanel fixes the slider when the chips do not exceed the big
                        // blind.
                        showRaisePanel((int) pokerTable.bigBlind, (int) pokerTable.getYourPlayer().getPlayerChips(), "BET");
                    } else if (event.getListenerActor().equals(Assets.raiseYes)) {
                        resetActCounter();
                        // The raise panel serves both BET and RAISE; its title, set by
                        // showRaisePanel, decides which handler runs on confirm. Any other title
                        // only closes the panels.
                        if (Assets.raiseTitle.getText().toString().equalsIgnoreCase("BET")) {
                            onBetClicked();
                        } else if (Assets.raiseTitle.getText().toString().equalsIgnoreCase("RAISE")) {
                            onRaisePressed();
                        }
                        localClosePanels();

                    } else if (event.getListenerActor().equals(Assets.raiseNo)) {
                        resetActCounter();
                        anims.playSound(Assets.s_button_pressed);
                        closeRaisePanel();
                    } else if (event.getListenerActor().equals(Assets.btn_raise)) {
                        resetActCounter();
                        anims.playSound(Assets.s_button_pressed);
                        // The smallest raise is what the player still owes plus the last
                        // increment. Example: table bet 200, own bet 50 and last increment 100
                        // give a minimum of 250.
                        showRaisePanel((int) (pokerTable.bet - pokerTable.getYourPlayer().getPlayerBet() + lastPlayersBetIncrement), (int) pokerTable.getYourPlayer().getPlayerChips(), "RAISE");
                    } else if (event.getListenerActor().equals(Assets.btn_allin)) {
                        resetActCounter();
                        anims.playSound(Assets.s_button_pressed, Assets.s_allin);
                        // The coins are thrown for all the player's chips before addPlayerBet
                        // moves them into the bet, and the UserAction is only queued; the
                        // THROWBETCOINS callback sends it once the coins have landed.
                        pokerTable.getYourPlayer().isAllIn = true;
                        hidePreBetPanel();
                        throwPlayerBet(pokerTable.getYourPlayer(), pokerTable.getYourPlayer().getChips(), false, null);
                        String betstring;
                        String raisestring;
                        String callstring;
                        // The all-in is sent under the strongest action the server allowed: BET if
                        // allowed, else RAISE, else CALL, else RAISE. Example: allowed {CALL,
                        // FOLD} gives CALL; allowed {RAISE, CALL} gives RAISE.
                        if (actionsAllowed.contains(Action.CALL))
                            callstring = "CALL";
                        else
                            callstring = "RAISE";
                        if (actionsAllowed.contains(Action.RAISE))
                            raisestring = "RAISE";
                        else
                            raisestring = callstring;

                        if (actionsAllowed.contains(Action.BET))
                            betstring = "BET";
                        else
                            betstring = raisestring;

                        // The amount is read from getChips before addPlayerBet on the next line
                        // moves those chips into the bet.
                        userActionToSend = new UserAction(betstring, pokerTable.getYourPlayer().getChips(), true);
                        pokerTable.getYourPlayer().addPlayerBet(pokerTable.getYourPlayer().getChips());
                        pokerTable.getYourPlayer().setInAllPot(pokerTable.getYourPlayer().getPlayerBet());
                        // An all-in larger than the current table bet becomes the new amount the
                        // others must match.
                        if (pokerTable.bet < pokerTable.getYourPlayer().getPlayerBet())
                            pokerTable.bet = pokerTable.getYourPlayer().getPlayerBet();
                        setMove(pokerTable.getYourPlayer(), "ALLIN");


                    } else if (event.getListenerActor().equals(Assets.dialogBg)) {
                    } else if (event.getListenerActor().equals(Assets.btn_settings1)) {
                        settingsOnClick();
                        anims.playSound(Assets.s_button_pressed);
                    } else if (event.getListenerActor().equals(Assets.btn_settings)) {
                        settingsOnClick();
                        anims.playSound(Assets.s_button_pressed);
                    } else if (event.getListenerActor().equals(Assets.btn_screenshot)) {
                        // The camera click is played two seconds later; the shot itself is taken
                        // at once.
                        if (!screenshotVisible) {
                            anims.playSoundDelayed(Assets.s_cameraclick, 2000);
                            launchScreenshot();
                        }
                    } else if (event.getListenerActor().equals(Assets.btn_buychips)) {
                        // Buy-chip taps within one second of resumedTime are ignored. If the
                        // betting panel is open with a turn pending, the hand is folded before the
                        // purchase screen opens, so the table is not left waiting.
                        if (System.currentTimeMillis() - communicator.resumedTime > 1000) {
                            if (anims.openPanelsCalled && actionsAllowed != null) {

                                onFoldPressed();
                            }
                            anims.playSound(Assets.s_button_pressed);
                            launchPurchaseActivity(true, "MAIN GAME CHIP");
                        }
                    } else if (event.getListenerActor().equals(Assets.btn_sound)) {
                        onSoundClick();
                        anims.playSound(Assets.s_button_pressed);
                    } else if (event.getListenerActor().equals(Assets.btn_music)) {
                        onMusicClick();
                        anims.playSound(Assets.s_button_pressed);
                    } else if (event.getListenerActor().equals(Assets.btn_precall)) {
                        // The five pre-bet checkboxes behave as one radio group: checking one
                        // clears the other four.
                        Assets.btn_precallany.setChecked(false);
                        Assets.btn_precheck.setChecked(false);
                        Assets.btn_precheckorfold.setChecked(false);
                        Assets.btn_prefold.setChecked(false);

                        if (Assets.btn_precall.isChecked())
                            Assets.btn_precall.setChecked(true);
                        else
                            Assets.btn_precall.setChecked(false);
                    } else if (event.getListenerActor().equals(Assets.btn_precallany)) {
                        Assets.btn_precall.setChecked(false);
                        Assets.btn_precheck.setChecked(false);
                        Assets.btn_precheckorfold.setChecked(false);
                        Assets.btn_prefold.setChecked(false);

                        if (Assets.btn_precallany.isChecked())
                            Assets.btn_precallany.setChecked(true);
                        else
                            Assets.btn_precallany.setChecked(false);
                    } else if (event.getListenerActor().equals(Assets.btn_precheck)) {
                        Assets.btn_precall.setChecked(false);
                        Assets.btn_precallany.setChecked(false);
                        Assets.btn_precheckorfold.setChecked(false);
                        Assets.btn_prefold.setChecked(false);

                        if (Assets.btn_precheck.isChecked())
                            Assets.btn_precheck.setChecked(true);
                        else
                            Assets.btn_precheck.setChecked(false);

                    } else if (event.getListenerActor().equals(Assets.btn_precheckorfold)) {
                        Assets.btn_precall.setChecked(false);
                        Assets.btn_precallany.setChecked(false);
                        Assets.btn_precheck.setChecked(false);
                        Assets.btn_prefold.setChecked(false);
                        if (Assets.btn_precheckorfold.isChecked())
                            Assets.btn_precheckorfold.setChecked(true);
                        else
                            Assets.btn_precheckorfold.setChecked(false);
                    } else if (event.getListenerActor().equals(Assets.btn_prefold)) {
                        Assets.btn_precall.setChecked(false);
                        Assets.btn_precallany.setChecked(false);
                        Assets.btn_precheck.setChecked(false);
                        Assets.btn_precheckorfold.setChecked(false);
                        if (Assets.btn_prefold.isChecked())
                            Assets.btn_prefold.setChecked(true);
                        else
                            Assets.btn_prefold.setChecked(false);
                    }
                }
            } catch (Exception e) {
                ErrorHandler.handleException(e);
            }

        }
    };
    boolean prefold = false;
    Vector2 settingPanelPos = null;
    /**
     * Runs when the settings slide tween ends. A panel that was just closed is hidden and the
     * settings button shown again, and btn_settings1 is re-enabled, since settingsOnClick disables
     * it for the length of the slide.
     */
    TweenCallback settingsTween = new TweenCallback() {
        @Override
        public void onEvent(int type, BaseTween<?> source) {
            if (settingsPanelON != true) {
                Assets.settingPanel.setVisible(false);
                Assets.btn_settings.setVisible(true);
                if (Assets.bsettingbg != null) {
                    Assets.bsettingbg.setVisible(true);
                }
            }
            Assets.btn_settings1.setDisabled(false);
        }
    };
    boolean removeCards_via_deal = false;
    String callText = "";
    /**
     * Set by playAction when a call closes the round, so the bets move to the centre only after
     * that call's coins have landed in THROWBETCOINS.
     */
    private boolean shouldMoveCoinsToCenterAfterThrowingCoins = false;
    /**
     * Actions the server allowed on the local player's turn, set by act. A non-null value also
     * tells the exit, buy-chips and timeout paths that a fold may still be sent.
     */
    public Set<Action> actionsAllowed = null;
    /**
     * True when the round ended normally through moveBetsToCenterPot; performPotsSplit then waits
     * for the next deal instead of jumping to gamePhase, and THROWBETCOINS stops pulling the next
     * message. resetGame clears it.
     */
    public boolean betsMovedToCenterCalled = false;
    /**
     * Removes both blind bubbles when the combined bubble tween of showBlindsBubble completes.
     */
    TweenCallback blindsBubbleTimeOver = new TweenCallback() {

        @Override
        public void onEvent(int type, BaseTween<?> source) {
            isBlindBubbleShown = false;
            small_blind.remove();
            big_blind.remove();
        }
    };
    /**
     * Removes only the small-blind bubble when its own timeline completes; the big-blind callback
     * below does the same for the big blind.
     */
    TweenCallback smallBlindsBubbleTimeOver = new TweenCallback() {

        @Override
        public void onEvent(int type, BaseTween<?> source) {
            isSmallBlindBubbleShown = false;
            small_blind.remove();
        }
    };
    TweenCallback bigBlindsBubbleTimeOver = new TweenCallback() {

        @Override
        public void onEvent(int type, BaseTween<?> source) {
            isBigBlindBubbleShown = false;
            big_blind.remove();
        }
    };
    /**
     * Set while a blind bubble is up; a second show call while it is set hides the bubble instead
     * of showing it again.
     */
    boolean isBlindBubbleShown = false;
    boolean isSmallBlindBubbleShown = false;
    boolean isBigBlindBubbleShown = false;
    protected TextButton small_blind, big_blind;
    /**
     * Ends a player's chat bubble; the player is objects[0] of the UserData that showChatBubble
     * attached to the tween.
     */
    TweenCallback chatBubbleTimeOver = new TweenCallback() {

        @Override
        public void onEvent(int type, BaseTween<?> source) {
            final Player player = (Player) ((UserData) source.getUserData()).getObjects()[0];
            player.isChatBubbleShown = false;
            player.chatBubble.remove();
        }
    };
    /**
     * Ends the dealer's chat bubble; objects[0] is the table, attached by showDealerMessage.
     * Failures are only reported.
     */
    TweenCallback dealerChatBubbleTimeOver = new TweenCallback() {

        @Override
        public void onEvent(int type, BaseTween<?> source) {
            try {
                Object[] objs = ((UserData) source.getUserData()).getObjects();
                com.zalveren.poker.components.Table dealer = (com.zalveren.poker.components.Table) objs[0];
                dealer.chatBubble.remove();
            } catch (Throwable e) {
                ErrorHandler.handleException(e);
            }
        }
    };
    public boolean invited = false;
    /**
     * When false, the balance is not written out after a hand or on exit.
     */
    public boolean writeToDisc = true;
    public Label waitforplayers = null;
    /**
     * Value source that render reads every frame to cycle through the three waiting messages.
     */
    public AlphaAnim alphaAnim = new AlphaAnim(0, 1, 3000, 10000);
    /**
     * Applies server game-state updates to this screen; it and the communicator are created
     * together and replaced together in reInitScreen.
     */
    private MultiplayerGameStateUpdater stateUpdater;
    public ChannelCommunicator communicator;
    /**
     * Once true, update skips both the network watchdog and the whole state machine, and neither
     * exit dialog is offered again.
     */
    public boolean disconnectedDueToNetworkIssue;
    /**
     * Set by finishTournament and read by getRankString and showTournamentEndedDialog.
     */
    private int rankinthetournament = 5;
    /**
     * Moves the player's table chips back into the bank coins and zeroes the bank chip count, then
     * tears down the table, tweens, panels and both stages and rebuilds only the top panel.
     * initTableOnError is the matching rebuild. Any failure is swallowed silently.
     */
    public void cleanuptableOnError()
    {
        try {
            // The chips go back before pokerTable.cleanUp, while the player object still holds
            // them.
            getGameBank().setAvailableCoins(getGameBank().getAvailableCoins() + pokerTable.getYourPlayer().getChips());
            getGameBank().setAvailableChips(0);
            pokerTable.cleanUp();
            timerActor = null;


            try {
                manager.killAll();
            } catch (Throwable e) {
                ErrorHandler.handleException(e);
            }


            localClosePanels();

            openCardsParent.reset();

            closedCardsParent.reset();

            playerInfos.reset();

            stageButtons.clear();
            stage.clear();

            // Only the top bar is rebuilt here; the table actors come back when initTableOnError
            // runs.
            initializeTopPanel();
        } catch (Throwable e) {

        }

    }

    /**
     * Rebuilds the table model and re-adds the panels, containers and timer to the existing stages
     * after cleanuptableOnError; errors are swallowed.
     */
    public void initTableOnError()
    {
        try {

            thrownCardsTillNow.clear();



            initializeGame();
            addingAllActors();

        } catch (Throwable e) {
        }

    }
    /**
     * Starts a fresh random-table session on the existing stages. The table and actors are
     * rebuilt, a new state updater and communicator replace the old pair, and the last-packet time
     * is stamped now so update's watchdog does not count the silence before the new session.
     */
    public void reInitScreen()
    {
        game.gameParameters.gameType = GameType.RANDOMTABLE;
        thrownCardsTillNow.clear();



        initializeGame();
        addingAllActors();

        // With invited set and a non-tournament game, render cycles the friends' waiting messages
        // on waitforplayers.
        invited = true;

        stateUpdater = new MultiplayerGameStateUpdater(this);
        communicator = new ChannelCommunicator(this, stateUpdater);
        currentGameEnded = false;
        disconnectedDueToNetworkIssue = false;
        communicator.lastPacketReceivedAt = System.currentTimeMillis();


        // Shows the stakes of the new table for about a second.
        anims.showMessageDialog("SMALL BLIND : $" + pokerTable.smallBlind + "\n" + "BIG BLIND : $" + pokerTable.bigBlind + "\nMIN BUY IN : $" + pokerTable.minBuyIn + "\nMAX BUY IN : $" + pokerTable.maxBuyIn + "\n", 1.0f);


        try {
            Label.LabelStyle style = new Label.LabelStyle();
            style.font = Assets.font1;
            style.fontColor = Color.valueOf("cccccc");
            style.background = Assets.betBg;

            // The waiting label is seven card widths wide and placed just left of the board's
            // centre line.
            float wid = 7 * Assets.openCardWidth;

            waitforplayers = new Label("", style);
            // Dividing the target height by the font's "M" height sizes the text to about
            // Utils.adjustHgt1(14) whatever the font's own size; the same scaling is used for the
            // other labels on this screen.
            waitforplayers.setFontScale(Utils.adjustHgt1(14) / waitforplayers.getStyle().font.getBounds("M").height);
            waitforplayers.pack();
            waitforplayers.setPosition(Utils.adjustX(303) - Assets.openCardWidth / 2, Utils.adjustY(175));
            waitforplayers.setSize(wid, 40);
            waitforplayers.setAlignment(1);
            stage.addActor(waitforplayers);

            // A new AlphaAnim restarts the three-message cycle from its start.
            alphaAnim = new AlphaAnim(0f, 1f, 3000, 10000);
            alphaAnim.start();
        } catch (Exception e) {
            ErrorHandler.handleException(e);
        }



    }
    /**
     * Saves the balance whenever the app pauses. If a forced exit set addBetsToBank, the
     * interrupted hand is refunded first: a tournament player's chips are set back to the buy-in,
     * a table player regains totalBetInThisHand. The flag is cleared afterwards, so a second pause
     * does not refund again.
     */
    @Override
    public void pause() {
        super.pause();

        try {
            if (writeToDisc && scoreListener != null) {

                if (game.gameParameters.gameType == GameType.TOURNAMENT) {
                    if (addBetsToBank) {
                        try {
                            pokerTable.getYourPlayer().setPlayerCashWithOutUpdatingUI(game.gameParameters.pinfo.tournamentInfo.buyIn);
                        } catch (Exception e) {
                            ErrorHandler.handleException(e);
                        }
                        updateScore(getGameBank().getAvailableCoins(), pokerTable.getYourPlayer().getChips());
                        addBetsToBank = false;
                    } else {

                        updateScore(getGameBank().getAvailableCoins(), pokerTable.getYourPlayer().getChips());
                    }

                } else {
                    if (addBetsToBank) {
                        pokerTable.getYourPlayer().gainPlayerCashWithOutUpdatingUI(pokerTable.getYourPlayer().totalBetInThisHand);
                        updateScore(getGameBank().getAvailableCoins(), pokerTable.getYourPlayer().getChips());
                        addBetsToBank = false;
                    } else {
                        updateScore(getGameBank().getAvailableCoins(), pokerTable.getYourPlayer().getChips());
                    }

                }

            }
        } catch (Exception e) {
            ErrorHandler.handleException(e);
        }
    }
    /**
     * Ends a tournament for this player. Clearing the timer callback first stops timerFinished
     * from opening a network-issue exit; the flags then turn off the exit prompt and the watchdog
     * before disconnecting. The prize for the computed rank replaces the player's cash, and the
     * end dialog follows.
     */
    public void finishTournament() {

        pokerTable.getTimer().setCallBack(null);

        needExitDialog = false;
        disconnectedDueToNetworkIssue = true;
        disconnectToGameServer(true);

        // The rank is taken from the chip counts as they stand when the tournament ends.
        rankinthetournament = getRankInTheTournament();

        try {
            pokerTable.getYourPlayer().setPlayerCashWithOutUpdatingUI(getTournamentWinAmount(rankinthetournament));
        } catch (Exception e) {
            ErrorHandler.handleException(e);
        }

        showTournamentEndedDialog();

    }

    /**
     * resumedTime feeds the one-second guard on the buy-chips button. If the communicator cannot
     * be reached, it is set to 0 so the guard does not block.
     */
    @Override
    public void resume() {
        super.resume();
        try {
            communicator.resumedTime = System.currentTimeMillis();
        } catch (Throwable e) {
            try {
                communicator.resumedTime = 0;
            } catch (Exception e1) {
                ErrorHandler.handleException(e1);
            }
            ErrorHandler.handleException(e);
        }
    }

    /**
     * Setup order matters: the stages must exist before any actor is added, initializeGame creates
     * the timer actor that addingAllActors adds, initializeTween creates the anims used by the
     * dialogs below, and the communicator's last-packet time is stamped only after everything else
     * is built.
     */
    public PlayingScreen(PokerGame game) {
        super(game);
        if (game.gameParameters.invited) {
            invited = true;
        }
        // Gift reference counts and cached gift images have one slot per entry of Utils.images.
        giftidref = new int[Utils.images.length];
        loadedMyImages = new MyImage[Utils.images.length];

        writeToDisc = true;
        stats = game.gameParameters.stats;
        scoreListener = game.gameParameters.scoreListener;
        openCardsParent.reset();
        closedCardsParent.reset();
        playerInfos.reset();

        // Loads the sound and music settings before any button state is set from them.
        initialiseRules();

        imageDownloader = game.gameParameters.imageDownloader;

        imageDownloader.setImageDownloadCallback(this);

        initializeStage();

        initializeGame();

        initializeTween();


        initializeButtonTouch();

        addingAllActors();

        initializeTopPanel();

        initBlindsTextBubble();

        stateUpdater = new MultiplayerGameStateUpdater(this);
        communicator = new ChannelCommunicator(this, stateUpdater);


        disconnectedDueToNetworkIssue = false;

        // Starts the watchdog clock; update ends the session if two minutes pass from here without
        // a packet.
        communicator.lastPacketReceivedAt = System.currentTimeMillis();
        if (game.gameParameters.gameType == GameType.TOURNAMENT) {
            tournamentTimer = new Timer();
            // The end task only sets endTournament. When no round is running it finishes at once;
            // otherwise the end of the hand (MIDRESULTDONE or the last GAMERESULTS pot) sees the
            // flag and finishes there.
            endTournamentTask = new Timer.Task() {
                @Override
                public void run() {
                    synchronized (this) {
                        endTournament = true;
                        if (roundRunning != true) {
                            finishTournament();
                        }
                    }
                }
            };
            anims.showMessageDialog("SMALL BLIND : $" + pokerTable.smallBlind + "\n" + "BIG BLIND : $" + pokerTable.bigBlind + "\nMIN BUY IN : $" + pokerTable.minBuyIn + "\nTOURNAMENT TIME : " + Utils.convertToMins(game.gameParameters.pinfo.tournamentInfo.tournamentTime) + "\n", 1.0f);
            // A tournament starts with the player waiting until the table fills.
            setActionString("PLEASE WAIT...");
        } else {
            anims.showMessageDialog("SMALL BLIND : $" + pokerTable.smallBlind + "\n" + "BIG BLIND : $" + pokerTable.bigBlind + "\nMIN BUY IN : $" + pokerTable.minBuyIn + "\nMAX BUY IN : $" + pokerTable.maxBuyIn + "\n", 1.0f);
        }

        // The animated waiting label is shown only in tournaments and invited games, where the
        // table has to fill before play.
        if (game.gameParameters.gameType == GameType.TOURNAMENT || game.gameParameters.invited) {
            Label.LabelStyle style = new Label.LabelStyle();
            style.font = Assets.font1;
            style.fontColor = Color.valueOf("cccccc");
            style.background = Assets.betBg;
            float wid = 7 * Assets.openCardWidth;

            waitforplayers = new Label("", style);
            waitforplayers.setFontScale(Utils.adjustHgt1(14) / waitforplayers.getStyle().font.getBounds("M").height);
            waitforplayers.pack();
            waitforplayers.setPosition(Utils.adjustX(303) - Assets.openCardWidth / 2, Utils.adjustY(175));
            waitforplayers.setSize(wid, 40);
            waitforplayers.setAlignment(1);
            stage.addActor(waitforplayers);

            alphaAnim.start();

        }
    }

    /**
     * Shows status text at the top right of the screen. While the communicator waits for a new
     * game, its fixed message replaces s. Returns the label, or null if anything failed.
     */
    public Label setActionString(String s) {
        try {
            // Clearing the name image removes any winner name that announceMidResult drew beside
            // the label.
            imgderived.img = null;
            actionString.setVisible(true);
            if (communicator.waitForNewGame) {
                actionString.setText(ChannelCommunicator.waittillnextgame);
            } else
                actionString.setText("" + s);
            try {
                actionString.setWidth(actionString.getPrefWidth());
                actionString.setHeight(Assets.topBar.goldCoin.getHeight()
                        + Assets.topBar.goldCoin.getHeight() / 2);

            } catch (Exception e) {

            }

            // A label wider than half the screen is shifted so its left edge sits at mid-screen
            // and it overflows to the right. Example: screen width 800, label 500 gives add 100
            // and x = 800 - 500 + 100 = 400.
            float add = 0;
            if (actionString.getWidth() > (Assets.CAMERA_WIDTH / 2)) {
                add = actionString.getWidth() - (Assets.CAMERA_WIDTH / 2);
            }
            actionString.setPosition(Assets.CAMERA_WIDTH
                    - actionString.getWidth() + add, Assets.CAMERA_HEIGHT
                    - actionString.getHeight());

            return actionString;
        } catch (Exception e) {

        }

        return null;

    }

    /**
     * Attaches the shared click listener to every betting, top-bar, raise-panel and pre-bet
     * control; the settings buttons get it in initializeTopPanel.
     */
    private void initializeButtonTouch() {

        Assets.btn_call.addListener(clickListener);

        Assets.btn_check.addListener(clickListener);

        Assets.btn_allin.addListener(clickListener);

        Assets.btn_fold.addListener(clickListener);

        Assets.btn_raise.addListener(clickListener);

        Assets.btn_bet.addListener(clickListener);

        Assets.btn_screenshot.addListener(clickListener);

        Assets.btn_buychips.addListener(clickListener);

        Assets.btn_sound.addListener(clickListener);

        Assets.btn_music.addListener(clickListener);

        // The poker-face panel may be missing, so its listeners are attached in their own try.
        try {
            Assets.choosePokerFacePanel.pokerface1.addListener(clickListener);
            Assets.choosePokerFacePanel.pokerface2.addListener(clickListener);
            Assets.choosePokerFacePanel.pokerface3.addListener(clickListener);
            Assets.choosePokerFacePanel.pokerface4.addListener(clickListener);
            Assets.choosePokerFacePanel.pokerface5.addListener(clickListener);
            Assets.choosePokerFacePanel.pokerface6.addListener(clickListener);
            Assets.choosePokerFacePanel.pokerface7.addListener(clickListener);
            Assets.choosePokerFacePanel.pokerface8.addListener(clickListener);
            Assets.choosePokerFacePanel.pokerface9.addListener(clickListener);
        } catch (Exception e) {

        }
        Assets.raiseYes.addListener(clickListener);
        Assets.raiseNo.addListener(clickListener);
        Assets.btn_presetBet.addListener(clickListener);
        Assets.btn_precall.addListener(clickListener);
        Assets.btn_precallany.addListener(clickListener);
        Assets.btn_precheck.addListener(clickListener);
        Assets.btn_precheckorfold.addListener(clickListener);
        Assets.btn_prefold.addListener(clickListener);
    }

    /**
     * Panels go onto stageButtons, which is drawn after the table stage and gets input before it;
     * the containers and the timer go onto the table stage.
     */
    private void addingAllActors() {
        stageButtons.addActor(Assets.dimPanel);
        stageButtons.addActor(Assets.bettingPanel);
        stageButtons.addActor(Assets.raisePanel);
        stageButtons.addActor(Assets.prebettingPanel);

        stage.addActor(playerInfos);

        stage.addActor(openCardsParent);

        stage.addActor(closedCardsParent);

        stage.addActor(timerActor);
    }

    /**
     * Reads cfg_net.cfg.freegiveawaycount from the device config; a missing key or bad JSON gives
     * 2.
     */
    public static int getfreegiveawaycount() {
        try {
            return ((MWDeviceGlobals.config.getJSONObject("cfg_net")).getJSONObject("cfg")).getInt("freegiveawaycount");
        } catch (JSONException e) {
        }
        return 2;
    }

    /**
     * Runs at the end of each hand. In a tournament, chips at or below the big blind end it. At a
     * table it first buys from the bank up to maxBuyIn; if that still leaves the player at or
     * below the big blind, resetValue is credited, and the player goes on if that reaches minBuyIn
     * or is sent out of the room otherwise.
     */
    void whenLessCash(Player yourPlayer_) {
        try {
            if (game.gameParameters.gameType == GameType.TOURNAMENT) {


                if (yourPlayer_.getChips() <= pokerTable.bigBlind) {
                    finishTournament();
                }

            } else {


                if (yourPlayer_.getChips() <= pokerTable.bigBlind) {

                    // The returned amount is what the dialogs report as credited or bought.
                    double chipsToAddToBankInCash = yourPlayer_.buyChipsFromBank(pokerTable.maxBuyIn);
                    if (yourPlayer_.getChips() <= pokerTable.bigBlind) {
                        // Example: 20 chips, resetValue 5000 and minBuyIn 1000 give 5020, which is
                        // enough, so the credit is given and the bankrupt dialog shown.
                        if (yourPlayer_.getChips() + pokerTable.resetValue >= pokerTable.minBuyIn) {

                            yourPlayer_.setPlayerCash(yourPlayer_.getChips()
                                    + pokerTable.resetValue);
                            // Only the first getfreegiveawaycount credits let the player just
                            // continue; after that the dialog's only button leads to buying chips.
                            freegiveawaycount++;
                            showDialogWithMessage("You are Bankrupt!\n"
                                            + ((long) (chipsToAddToBankInCash)
                                            + pokerTable.resetValue)
                                            + " Coins have been Credited\n to continue playing.",
                                    true, "AUTO 1000", freegiveawaycount <= getfreegiveawaycount());
                        } else {
                            // Below minBuyIn even with the credit, the credit is still applied
                            // before the player is disconnected and sent out.
                            yourPlayer_.setPlayerCash(yourPlayer_.getChips()
                                    + pokerTable.resetValue);
                            disconnectToGameServer(true);
                            showRoomExitDialog();
                        }
                    } else {
                        // less than big blind not out of game
                        showDialogWithMessage("Chips in Hand less than Big Blind!\nAuto Buy-In "
                                        + (long) chipsToAddToBankInCash
                                        + " Chips\n to continue playing. ",
                                true, "AUTO BUYIN", true);
                    }

                }

            }
        } catch (Exception e1) {
            ErrorHandler.handleException(e1);
        }

    }

    /**
     * Opens the quit prompt unless a network loss already closed the session. In a tournament
     * setChipsToZero marks that confirming forfeits the chips; clickCancel clears it again.
     */
    public void showGameExitDialog() {
        if (disconnectedDueToNetworkIssue != true) {
            isExitFromGameDialogOn = true;
            if (game.gameParameters.gameType != GameType.TOURNAMENT) {
                getOutOfGame("QUIT?", "Do you want to leave the Table?", true);
            } else {
                setChipsToZero = true;
                getOutOfGame("QUIT?",
                        "You are about to leave the Tournament.\n BUY-IN is not Refunded. Are you sure?", true);
            }
        }
    }

    /**
     * Shown when auto buy-in cannot reach the room's minimum; there is no cancel, and the back key
     * no longer prompts.
     */
    public void showRoomExitDialog() {
        if(disconnectedDueToNetworkIssue!=true) {
            needExitDialog = false;
            getOutOfGame("OUT OF CHIPS!",
                    "You don't have enough cash to \nAUTO BUY-IN to play in this room.\n Try another room with lesser stakes.", false);
        }
    }

    /**
     * Prizes exist for ranks 1 to 3; every other rank wins 0.
     */
    public int getTournamentWinAmount(int rankinthetournament) {
        switch (rankinthetournament) {
            case 1:

                return game.gameParameters.pinfo.tournamentInfo.firstPrize;
            case 2:

                return game.gameParameters.pinfo.tournamentInfo.secondPrize;
            case 3:

                return game.gameParameters.pinfo.tournamentInfo.thirdPrize;
            case 4:
            case 5:
            default:

                return 0;
        }
    }
    /**
     * Rank is one plus the number of other players holding strictly more chips, so ties share the
     * better rank. Example: own 500 against 800, 500 and 300 gives rank 2. Any failure reports
     * rank 1.
     */
    public int getRankInTheTournament() {
        try {
            double yourPlayersCash = pokerTable.getYourPlayer().getChips();
            int rank = 0;
            for (Player player : pokerTable.getPlayers()) {

                if (player.isYou() != true) {
                    if (player.getChips() > yourPlayersCash) {
                        rank++;
                    }

                } else {
                    continue;
                }

            }
            return rank + 1;

        } catch (Exception e) {
            ErrorHandler.handleException(e);
        }
        return 1;
    }

    /**
     * Ranks outside 1 to 4, including 0 and anything above 5, read as 5th.
     */
    public String getRankString() {

        switch (rankinthetournament) {

            case 1:

                return "1st";
            case 2:

                return "2nd";
            case 3:

                return "3rd";
            case 4:

                return "4th";
            case 5:
                return "5th";

            default:
                return "5th";
        }


    }
    /**
     * Builds the end message from the stored rank, adding the prize in short form for ranks 1 to
     * 3, and shows it with a single OK that exits.
     */
    public void showTournamentEndedDialog() {
        needExitDialog = false;

        String str = "You finished the Tournament at\n" + getRankString() + " place.";
        switch (rankinthetournament) {

            case 1:

                str += "\nYOU WIN $"
                        + Utils.convertToShortForm(game.gameParameters.pinfo.tournamentInfo.firstPrize)
                        + ".";
                break;
            case 2:

                str += "\nYOU WIN $"
                        + Utils
                        .convertToShortForm(game.gameParameters.pinfo.tournamentInfo.secondPrize)
                        + ".";
                break;
            case 3:

                str += "\nYOU WIN $"
                        + Utils
                        .convertToShortForm(game.gameParameters.pinfo.tournamentInfo.thirdPrize)
                        + ".";
                break;

            case 4:
            case 5:
                break;
        }

        getOutOfGame("END OF TOURNAMENT!", str, false);

    }

    /**
     * Clears the player's hand state before leavePlayer while keeping isDealer as it was, since
     * reset runs first.
     */
    public void removePlayerFromGame(Player player) {


        boolean wasDealer = player.isDealer;
        player.earlyReset();
        player.reset();
        // leftTable hides the dealer chip only when the player still holds it.
        player.isDealer = wasDealer;
        pokerTable.leavePlayer(player);


    }

    public boolean setChipsToZero = false;
    public Timer tournamentTimer = null;
    public long sysmillis = -1;
    public Timer.Task endTournamentTask = null;
    public boolean endTournament = false;
    /**
     * True from resetGame until the hand's end; the tournament end task finishes at once only
     * while it is false.
     */
    public boolean roundRunning = false;
    /**
     * Set by getOutOfGame for error headings; pause then refunds the interrupted hand's bets and
     * clears it.
     */
    public boolean addBetsToBank = false;
    public boolean currentGameEnded = false;
    /**
     * Lets resetGame's full per-player reset run once; resetGame then turns it off.
     */
    public boolean shouldReset = true;
    /**
     * Cards dealt in the current hand; cleared at each reset.
     */
    public ArrayList<Card> thrownCardsTillNow = new ArrayList<Card>();
    private boolean anyAllInsInLastBettingRound = false;
    /**
     * Added to the amount owed to give the minimum raise offered by the raise panel.
     */
    public double lastPlayersBetIncrement = 0;
    ArrayList<String> userActions = new ArrayList<String>();
    /**
     * The local action waiting for its coins to land; the THROWBETCOINS callback sends it and
     * clears it.
     */
    UserAction userActionToSend = null;
    public UserAction userActionToCompare = null;
    int counter = 0;


    /**
     * Shows the single exit dialog used for every case. The heading picks whether a GET CHIPS
     * button appears and which purchase source it reports, and for error headings whether
     * addBetsToBank refunds the hand and which message replaces the one passed in.
     * isCallableFromQuit gives YES and NO buttons and leaves the turn timer running; otherwise
     * there is only OK and the timer callback is cleared first.
     */
    public void getOutOfGame(String heading, String message, boolean isCallableFromQuit) {
        if (finishDialog != null) {
            removeLibgdxDialog(finishDialog);
        }
        // Dims the table and turns chat off while the dialog is up; clickCancel turns chat back
        // on.
        anims.showDialogBg(0);

        game.gameParameters.chatListener.disableChatStuff();

        if (!isCallableFromQuit) {
            try {
                pokerTable.getTimer().setCallBack(null);
            } catch (Exception e) {

            }
        }

        boolean showBuyButton = false;
        String purchaseSource = "GAME QUIT";
        try {
            // END OF TOURNAMENT, OUT OF CHIPS and QUIT? each offer GET CHIPS with their own
            // purchase source; any other heading shows no buy button.
            if (heading != null && heading.equals("END OF TOURNAMENT!")) {
                showBuyButton = true;
                purchaseSource = "TOURNAMENT END";
            } else if (heading != null && heading.equals("OUT OF CHIPS!")) {
                showBuyButton = true;
                purchaseSource = "LESS STAKES";
            } else if (heading != null && heading.equals("QUIT?")) {
                showBuyButton = true;
                purchaseSource = "GAME QUIT";
            }


        } catch (Throwable e) {
            ErrorHandler.handleException(e);
            showBuyButton = false;
            purchaseSource = "GAME QUIT";
        }


        // NETWORK ISSUE and UNKNOWN ERROR always refund bets; NETWORK ERROR and SORRY, PLEASE
        // REJOIN refund only outside tournaments; SESSION INACTIVE never does. Headings not listed
        // leave addBetsToBank as it was.
        try {
            if (heading != null && heading.equals("NETWORK ISSUE")) {
                addBetsToBank = true;
                message = "YOUR INTERNET CONNECTION IS INTERMITTENT. \nWE CANNOT CONTINUE. ALL YOUR BET AMOUNTS ARE GIVEN BACK.";
            } else if (heading != null && heading.equals("UNKNOWN ERROR")) {
                addBetsToBank = true;
                message = "HOLD'EM POKER HAS ENCOUNTERED A PROBLEM. \nWE CANNOT CONTINUE. ALL YOUR BET AMOUNTS ARE GIVEN BACK.";
            } else if (heading != null && heading.equals("NETWORK ERROR")) {
                if (game.gameParameters.gameType == GameType.TOURNAMENT) {
                    addBetsToBank = false;
                    message = "You are disconnected from server. \nCould be Network glitch or Server update in progress. \nPlease try again. ";
                } else {
                    addBetsToBank = true;
                }
            } else if (heading != null && heading.equals("SESSION INACTIVE")) {
                addBetsToBank = false;

            } else if (heading != null && heading.equals("SORRY, PLEASE REJOIN.")) {
                if (game.gameParameters.gameType == GameType.TOURNAMENT) {
                    addBetsToBank = false;
                    message = "Tournament is interrupted. \nYou are disconnected from server. ";
                } else {
                    addBetsToBank = true;
                }
            }
        } catch (Throwable e) {
            ErrorHandler.handleException(e);
        }

        // Copied to finals so the anonymous dialog can read them when its buttons are pressed.
        final boolean finalNeedCancelButton = isCallableFromQuit;
        final String inAppSource = purchaseSource;
        finishDialog = new LibgdxDialog(heading, message, showBuyButton) {

            // Folds first only for a quit while the betting panel is open, so the table is not
            // left waiting on this player. Then it disconnects, stops image callbacks, zeroes a
            // forfeited tournament stake and exits with an ad.
            @Override
            public void clickOk() {
                if (finalNeedCancelButton) {
                    if (anims.openPanelsCalled && actionsAllowed != null) {

                        foldOnExit();
                    }
                }
                disconnectToGameServer(true);


                imageDownloader.setImageDownloadCallback(null);
                try {
                    if (game.gameParameters.gameType == GameType.TOURNAMENT
                            && setChipsToZero) {
                        pokerTable.getYourPlayer().setPlayerCash(0);
                    }
                } catch (Exception e) {
                    ErrorHandler.handleException(e);
                }


                exitGame(true);

            }

            // Backing out of a quit undoes the forfeit flag, removes the dialog and turns chat
            // back on.
            @Override
            public void clickCancel() {
                setChipsToZero = false;
                isExitFromGameDialogOn = false;
                if (finishDialog != null) {
                    removeLibgdxDialog(finishDialog);
                }
                game.gameParameters.chatListener.enableChatStuff();
            }

            @Override
            public void clickinApp() {
                launchInAppAndExit(finalNeedCancelButton, inAppSource);
            }
        };

        if (isCallableFromQuit) {
            finishDialog.addOkButton("YES");
            finishDialog.addCancelButton("NO");
        } else {
            finishDialog.addOkButton("OK");

        }

        if (showBuyButton)
            finishDialog.addBuyButton("GET CHIPS");

        finishDialog.show();

    }

    /**
     * Same teardown as the OK button, but the purchase screen opens first and the exit shows no
     * ad. An error anywhere in the teardown is swallowed and the exit still happens.
     */
    public void launchInAppAndExit(boolean callFoldOnExit, String inAppSource) {
        try {
            launchPurchaseActivity(false, inAppSource);
            if (callFoldOnExit) {
                if (anims.openPanelsCalled && actionsAllowed != null) {

                    foldOnExit();
                }
            }
            disconnectToGameServer(true);
            imageDownloader.setImageDownloadCallback(null);
            try {
                if(game.gameParameters.gameType == GameType.TOURNAMENT && setChipsToZero){
                    pokerTable.getYourPlayer().setPlayerCash(0);
                }
            } catch (Exception e) {
                ErrorHandler.handleException(e);
            }


        } catch (Throwable t) {

        }
        exitGame(false);
    }

    /**
     * With allowPopout false, the only way forward is buying chips. OK becomes "GET CHIPS" and
     * exits, the back key is ignored, and showBuyButton is not used.
     */
    public void showDialogWithMessage(String msg,
                                      final boolean showBuyButton, final String offerString,
                                      boolean allowPopout) {
        // Only one dialog is kept at a time; an earlier one is removed first.
        if (finishDialog != null)
            removeLibgdxDialog(finishDialog);
        anims.showDialogBg(0);

        game.gameParameters.chatListener.disableChatStuff();

        // showBuyButton is ignored unless allowPopout is true.
        finishDialog = new LibgdxDialog("Chips Buy-In", msg, allowPopout ? showBuyButton : false) {

            @Override
            public void clickOk() {
                if (allowPopout) {
                    if (finishDialog != null) {
                        removeLibgdxDialog(finishDialog);
                    }

                    game.gameParameters.chatListener.enableChatStuff();
                } else {
                    launchInAppAndExit(true, offerString);
                }

            }

            @Override
            public void clickinApp() {
                launchInAppAndExit(true, offerString);
            }

            @Override
            public void clickCancel() {
            }
        };
        // allowPopout is copied to the dialog so keyDown can refuse the back key while it is
        // false.
        finishDialog.allowPopout = allowPopout;
        if (allowPopout != true) {

            finishDialog.addOkButton("GET CHIPS");

        } else {

            finishDialog.addOkButton("CONTINUE");
            if (showBuyButton)
                finishDialog.addBuyButton("GET CHIPS");
        }
        finishDialog.show();

    }

    /**
     * Leaves the current table without leaving the app. It marks the game ended so the watchdog
     * stops, cashes the player out, clears everything down to the background and a connecting
     * message, and shows a progress indicator. If still connected the server disconnect follows;
     * otherwise the platform is told at once that the game is gone.
     */
    public void disconnectCurrentGame() {
         currentGameEnded=true;


        // The channel is cleared and the type reset so the next join starts as a random table.
        game.gameParameters.channelName = "";

        game.gameParameters.gameType = GameType.RANDOMTABLE;

        try {
            pokerTable.getYourPlayer().cashOut();
        } catch (Throwable t) {

        }


        pokerTable.cleanUp();
        timerActor = null;


        try {
            manager.killAll();
        } catch (Throwable e) {
            ErrorHandler.handleException(e);
        }


        localClosePanels();

        openCardsParent.reset();

        closedCardsParent.reset();

        playerInfos.reset();

        stageButtons.clear();
        stage.clear();

        // Rebuilding the top panel recreates actionString, which setActionString below needs.
        initializeTopPanel();

        stage.addActor(Assets.backgroundRegion);


        setActionString("Please wait... Connecting...");

        game.gameParameters.chatListener.cleanChat();
        game.gameParameters.chatListener.hideChatBox();
        game.platFormSpecific.showPD();
        // Without a live connection there is no disconnect to wait for, so the progress indicator
        // is hidden straight away.
        if (game.gameParameters.gameServer.isConnected()) {
            disconnectToGameServer(false);
        } else {
            game.platFormSpecific.hidePD();
            game.platFormSpecific.disconnectedCurrentGame();
        }
    }

    /**
     * Chat sending is detached and disconnectionStarted set even when there is nothing to
     * disconnect. MWActivity.disconnectPending is a process-wide flag so that two callers start
     * only one disconnect; the blocking disconnect runs on its own thread, and only a failure
     * clears the flag here. With detachCallback the server callback is removed right away, without
     * waiting for the thread.
     */
    public void disconnectToGameServer(boolean detachCallback) {
        disconnectionStarted = true;

        game.gameParameters.chatListener.setChatSenderCallback(null);

        if (!game.gameParameters.gameServer.isConnected())
            return;

        if (MWActivity.disconnectPending) {
            return;
        } else {
            MWActivity.disconnectPending = true;
        }

        Thread disconnectThread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {


                    game.gameParameters.gameServer.disconnect();
                } catch (Throwable t) {
                    // error disconnecting
                    MWActivity.disconnectPending = false;
                }
            }
        });
        disconnectThread.start();
        if (detachCallback) {

            if (game.gameParameters.gameServer != null) {
                game.gameParameters.gameServer.setCallback(null);
            }
        }
    }

    /**
     * Registers this screen as the table timer's listener and starts the wait. actionToTake
     * records what reply is awaited; any non-null value when the timer runs out is treated by
     * timerFinished as a lost connection.
     */
    public void startTimerForTime(Player currentPlayerToAct, int time, String action) {
        pokerTable.getTimer().setCallBack(this);
        this.actionToTake = action;
        pokerTable.showTableWait(time);

    }

    /**
     * Creates the timer actor and a new table model. A tournament uses its buy-in as both minimum
     * and maximum and no reset credit; a table uses the room's blinds, buy-in range and
     * firstRoomMaxBuyIn as the credit whenLessCash gives a bankrupt player.
     */
    void initializeGame() {
        timerActor = new TimerActor(this);
        timerActor.setVisible(false);

        pokerTable = new com.zalveren.poker.components.Table(timerActor,
                game.gameParameters.pinfo, this);

        timerActor.setPosition(timerStartX, timerStartY);
        final JoiningTableInfo room = game.gameParameters.pinfo.tableInfo;
        final JoiningTournamentInfo tournament = game.gameParameters.pinfo.tournamentInfo;
        if (game.gameParameters.gameType == GameType.TOURNAMENT) {
            pokerTable.setBigBlind(tournament.bigBlind);
            pokerTable.setMinMaxBuyIns(tournament.buyIn, tournament.buyIn);
            pokerTable.setResetValue(0);
        } else {
            pokerTable.setBigBlind(room.bigBlind);
            pokerTable.setMinMaxBuyIns(room.minBuyIn, room.maxBuyIn);
            pokerTable.setResetValue(room.firstRoomMaxBuyIn);
        }
    }

    /**
     * The table stage keeps its aspect ratio while the button stage stretches to fill; both use
     * the same virtual camera size centred on the screen.
     */
    void initializeStage() {
        stage = new Stage(0, 0, true);
        stage.setViewport(Assets.CAMERA_WIDTH, Assets.CAMERA_HEIGHT, true);
        stage.getCamera().position.set(Assets.CAMERA_WIDTH / 2,
                Assets.CAMERA_HEIGHT / 2, 0);

        stageButtons = new Stage(0, 0, false);
        stageButtons
                .setViewport(Assets.CAMERA_WIDTH, Assets.CAMERA_HEIGHT, false);
        stageButtons.getCamera().position.set(Assets.CAMERA_WIDTH / 2,
                Assets.CAMERA_HEIGHT / 2, 0);

        // Input order: stageButtons first so panel buttons win over table actors beneath them,
        // then the table stage, then this screen for the keys.
        InputMultiplexer multiplexer = new InputMultiplexer();

        multiplexer.addProcessor(stageButtons);
        multiplexer.addProcessor(stage);
        multiplexer.addProcessor(this);

        Gdx.input.setInputProcessor(multiplexer);
    }

    /**
     * The anonymous AllAnimations lets the base class handle each callback first and then passes
     * it to this screen's tweenCallback.
     */
    void initializeTween() {

        manager = new TweenManager();
        anims = new AllAnimations(this) {
            @Override
            public void tweenCallback(int type, UserData source) {
                super.tweenCallback(type, source);
                PlayingScreen.this.tweenCallback(type, source);
            }
        };
    }

    /**
     * Reacts to finished animations by message id, taken from the UserData. Most branches end by
     * handing control to communicator.processSecondMsg or by setting the next game state; any
     * exception is only reported.
     */
    void tweenCallback(int type, UserData source) {
        int msg = -1;
        // only callbacks of trigger type 8 are handled here
        if (type == TweenCallback.COMPLETE) {
            try {
                msg = ((UserData) source).getMessage();
                if (msg == AllAnimations.CARDTURNSDONE) {
                    final Object[] objs = ((UserData) source).getObjects();
                    // objs holds the owner, the card image and the card. A card joins the hand
                    // only once its deal animation is done; a player who dropped out meanwhile
                    // just loses the image.
                    final Image img = (Image) objs[1];
                    final Card card = (Card) objs[2];
                    if (objs[0] != null && objs[0] instanceof Player) {
                        final Player player = (Player) objs[0];
                        if (player.dropped != true) {
                            player.getHand().addCard(card);
                            player.img_cards_map.put(card, img);
                        } else {
                            img.remove();
                        }
                    } else if (objs[0] != null && objs[0] instanceof com.zalveren.poker.components.Table) {
                        final com.zalveren.poker.components.Table dealer = (com.zalveren.poker.components.Table) objs[0];
                        dealer.img_board_cards_map.put(card, img);
                    }

                } else if (msg == AllAnimations.TIMEFORSHOWDOWN) {
                    // All cards are open; GAMERESULTS starts showing the pots on the next frame.
                    PlayingScreen.changeGameState(PlayingScreen.GAMERESULTS, 0);// for
                    // the
                    // results
                    // to
                    // happen
                } else if (msg == AllAnimations.FIRSTDEALDONE) {
                    // The end of the first deal and of each street hands control back to the
                    // communicator.
                    communicator.processSecondMsg();
                } else if (msg == AllAnimations.HIGHLIGHTCARDS) {

                } else if (msg == AllAnimations.FLOPOVER) {
                    communicator.processSecondMsg();
                } else if (msg == AllAnimations.TURNOVER) {
                    communicator.processSecondMsg();
                } else if (msg == AllAnimations.RIVEROVER) {
                    communicator.processSecondMsg();
                } else if (msg == AllAnimations.THROWBETCOINS) {
                    // objs holds the player, the coin images at index 2, a blind flag at index 3
                    // and the blind text at index 4.
                    Object[] objs = ((UserData) source).getObjects();
                    Player player = (Player) objs[0];

                    ArrayList<Image> coins = (ArrayList<Image>) objs[2];
                    boolean showBlindBet = (Boolean) objs[3];
                    boolean playerBubbleBlindShowNeeded = false;
                    if (showBlindBet) {
                        String str = (String) objs[4];
                        if (str != null) {
                            if (str.equals("SMALL BLIND")) {
                                playerBubbleBlindShowNeeded = true;
                                showSmallBlindsBubble(player);
                            } else if (str.equals("BIG BLIND")) {
                                playerBubbleBlindShowNeeded = true;
                                showBigBlindsBubble(player);
                            }
                        }

                    }

                    // The bet label is updated only now, as the coins land, and the new coins join
                    // the player's stack before it is rounded off into fewer images.
                    player.updateBetUI(player.getPlayerBet());
                    // add coins to player coins list
                    for (int i = 0; i <= coins.size() - 1; i++) {
                        player.img_coins.add(coins.get(i));
                    }
                    anims.roundingOffCoins(player, player.getPlayerBet());
                    // For a blind the handler stops after starting the bubble: nothing is sent and
                    // no next message is pulled.
                    if (playerBubbleBlindShowNeeded) {
                        return;
                    }
                    // A call that closed the round asked, through this flag, for the bets to move
                    // to the centre after its coins land.
                    if (shouldMoveCoinsToCenterAfterThrowingCoins) {
                        shouldMoveCoinsToCenterAfterThrowingCoins = false;
                        moveBetsToCenterPot();
                    }
                    // A queued local action is sent only now that its coins have landed, and
                    // cleared so it cannot be sent twice.
                    if (player.isYou() && userActionToSend != null) {
                        communicator.sendActions(userActionToSend);
                        userActionToSend = null;
                    }

                    try {
                        // Another player's throw moves play on, unless the bets are already
                        // heading to the centre, whose own callback continues, or the local player
                        // is acting. If the check itself fails, play is moved on anyway.
                        if (!player.isYou() && !betsMovedToCenterCalled && !pokerTable.getYourPlayer().acting) {
                            communicator.processSecondMsg();
                        }
                    } catch (Exception e) {
                        ErrorHandler.handleException(e);
                        // try processing second msg if exception found
                        communicator.processSecondMsg();
                    }
                } else if (msg == AllAnimations.TAKEBETCOINS) {
                    // Gathered bets have reached the centre; SPLITTABLEPOT runs performPotsSplit
                    // on the next frame.
                    PlayingScreen.changeGameState(PlayingScreen.SPLITTABLEPOT,
                            0);
                }
                else if (msg == AllAnimations.MYPLAYERTIMERFINISHED) {
                    timerFinishedNew(pokerTable.getYourPlayer());
                } else if (msg == AllAnimations.TAKEBETCOINSTOPLAYER) {

                    // objs holds the winner and whether this is a showdown. The pot's coins have
                    // reached the winner, so the win is paid; in a showdown GAMERESULTS is set
                    // again after two seconds to show the next pot.
                    Object[] objs = ((UserData) source).getObjects();
                    Player player = (Player) objs[0];
                    boolean showdown = (Boolean) objs[1];
                    player.gainPlayerCash(player.getWinAmount());
                    if (player.isYou()) {
                        anims.playSound(Assets.s_allin);
                    }
                    if (showdown)
                        PlayingScreen.changeGameState(PlayingScreen.GAMERESULTS,
                                2);

                } else if (msg == AllAnimations.MIDRESULTDONE) {
                    // The hand ended without a showdown. This repeats the closing steps of
                    // GAMERESULTS: pay the win, stats, low-cash check, tournament end, the ready
                    // timer, then the next message.
                    Object[] objs = ((UserData) source).getObjects();
                    Player player = (Player) objs[0];
                    double winAmount = (Double) objs[1];
                    player.gainPlayerCash(winAmount);
                    player.isWinner = true;

                    updateStats();

                    try {
                        whenLessCash(pokerTable.getYourPlayer());
                    } catch (Exception e) {
                        ErrorHandler.handleException(e);
                    }
                    // If the tournament time ran out during the hand, it finishes here and the
                    // screen stays in WAITSTATE without pulling another message.
                    synchronized (this) {
                        roundRunning = false;
                        if (endTournament) {
                            finishTournament();
                            changeGameState(PlayingScreen.WAITSTATE, 0);
                            return;
                        }
                    }

                    // The timer waits for the next message; if none comes in time, timerFinished
                    // ends the session.
                    startTimerForTime(null, ChannelCommunicator.WAIT_TIME_FOR_MSGS, "READY");


                    try {
                        game.gameParameters.chatListener.roundComplete();
                    } catch (Throwable th) {

                    }
                    communicator.processSecondMsg();
                } else if (msg == AllAnimations.REMOVEFOLDCARDS) {
                    // The folded player's card images are cleared once their fold animation is
                    // done.
                    Object[] objs = ((UserData) source).getObjects();
                    Player player = (Player) objs[0];

                    anims.reset(player);

                } else if (msg == AllAnimations.TIMERREACHED) {

                } else if (msg == AllAnimations.REMOVE_YOU_ARE_HERE_INDICATOR) {

                    // The bouncing marker is removed after its last repeat.
                    try {
                        Object[] objs = ((UserData) source).getObjects();
                        Player player = null;
                        if (objs[0] instanceof Player) {
                            player = (Player) objs[0];
                        }
                        if (player != null) {
                            if (player.you_are_here_indicator != null) {
                                player.you_are_here_indicator.remove();
                                player.you_are_here_indicator = null;
                            }
                        }
                    } catch (Throwable e) {
                        ErrorHandler.handleException(e);
                    }
                } else if (msg == AllAnimations.DEALER_TIPPED) {

                    // objs holds the tipping player and the coin images; the coins are removed and
                    // the thanks is sent as a dealer chat line.
                    try {
                        Object[] objs = ((UserData) source).getObjects();
                        Player tipper = null;
                        if (objs[0] instanceof Player) {
                            tipper = (Player) objs[0];
                        }
                        try {
                            ArrayList<Image> al = (ArrayList<Image>) objs[1];
                            for (Image imgll : al) {
                                imgll.remove();
                            }
                            if (tipper != null)
                                communicator.sendWelcomeChatMessage("Thanks for the tip," + tipper.player_name);
                        } catch (Throwable e) {
                            ErrorHandler.handleException(e);
                        }
                    } catch (Throwable e) {
                        ErrorHandler.handleException(e);
                    }
                } else if (msg == AllAnimations.GIFT_MOVED) {

                    // objs holds the receiving player, the gift image and the gift id.
                    try {
                        Object[] objs = ((UserData) source).getObjects();
                        Player player = null;
                        if (objs[0] instanceof Player) {
                            player = (Player) objs[0];
                        }
                        try {
                            GiftImageDer imgll = (GiftImageDer) objs[1];
                            // Only a player still seated keeps the gift. A previous gift is
                            // released first: its count drops and its cache is freed at zero, then
                            // its image is removed and disposed.
                            if (player != null && pokerTable.getPlayers().contains(player)) {

                                if (player.giftreceived != null) {
                                    if (player.currentGift >= 0) {
                                        giftidref[player.currentGift]--;
                                        cleanupGiftsDB(giftidref[player.currentGift], player.currentGift);
                                    }
                                    player.giftreceived.remove();

                                    player.giftreceived.dispose();
                                    player.giftreceived = null;
                                }
                                // The new gift becomes the player's clickable gift, and the send
                                // button is removed.
                                player.currentGift = (Integer) objs[2];
                                player.giftreceived = imgll;

                                player.giftreceived.setTouchable(Touchable.enabled);
                                player.giftreceived.addListener(player.giftClickListener);

                                if (player.sendgift != null) {
                                    player.sendgift.remove();
                                    player.sendgift = null;
                                }
                            } else {
                                // The recipient has left, so the arriving gift is released and
                                // discarded; a negative id has no cache entry to release.
                                int giftId = (Integer) objs[2];
                                if (giftId >= 0) {
                                    giftidref[giftId]--;
                                    cleanupGiftsDB(giftidref[giftId], giftId);
                                }
                                imgll.remove();
                                imgll.dispose();
                            }
                        } catch (Throwable e) {
                            ErrorHandler.handleException(e);
                        }

                    } catch (Throwable e) {
                        ErrorHandler.handleException(e);
                    }
                }
            } catch (Exception e) {
                ErrorHandler.handleException(e);
            }
        }

    }

    /**
     * Frees the cached gift image at index once its reference count reaches zero or below; a
     * missing image is ignored.
     */
    public void cleanupGiftsDB(int pointer, int index) {
        if (pointer <= 0) {
            try {
                loadedMyImages[index].dispose();
                loadedMyImages[index] = null;
            } catch (Throwable e) {

            }
        }
    }

    /**
     * Each frame clears the screen, steps the state machine before the tweens, then draws the
     * table stage and the button stage on top of it. Errors are swallowed so one bad frame does
     * not stop the loop.
     */
    @Override
    public void render(final float delta) {

        try {
            GLCommon gl = Gdx.gl;
            Gdx.gl.glClearColor(0.29f, 0.004f, 0.114f, 1f);
            gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

            update(delta);
            manager.update(delta);

            stage.act(delta);
            stage.draw();
            stageButtons.act(delta);
            stageButtons.draw();

            try {
                if (game.gameParameters.gameType == GameType.TOURNAMENT) {
                    //update wait for players message

                    if (waitforplayers != null) {
                        // alphaAnim's value times 2.999 gives 0, 1 or 2, never 3 even when the
                        // value is 1.0, and picks one of three waiting texts. Example: 0.5 gives
                        // 1.499, which is 1.
                        int a = (int) (alphaAnim.getNextValue() * 2.999f);
                        waitforplayers.setText(a == 0
                                ? ChannelCommunicator.waitforplayers1
                                : a == 1 ? ChannelCommunicator.waitforplayers2
                                : ChannelCommunicator.waitforplayers3);

                    }

                }
            } catch (Exception e) {
                ErrorHandler.handleException(e);
            }

        } catch (Throwable t) {
        }
        //// friends invitation mode
        try {
            if (game.gameParameters.gameType != GameType.TOURNAMENT) {
                // update wait for players message

                if (waitforplayers != null && invited) {
                    int a = (int) (alphaAnim.getNextValue() * 2.999f);
                    waitforplayers.setText(a == 0
                            ? ChannelCommunicator.friendswaitforplayers1
                            : a == 1 ? ChannelCommunicator.friendswaitforplayers2
                            : ChannelCommunicator.friendswaitforplayers3);

                }

            }
        } catch (Throwable t) {
            //// to handle any nulls
        }


    }


    /**
     * Closes the pre-bet panel and hides its toggle, for when pre-bets no longer apply (fold,
     * all-in, results).
     */
    void hidePreBetPanel() {
        closePreBetPanel();
        Assets.btn_presetBet.setVisible(false);
    }

    /**
     * Closing swaps the toggle back to the plus image.
     */
    void closePreBetPanel() {
        Assets.prebettingPanel.setVisible(false);
        Assets.btn_presetBet.setDrawable(Assets.plusbtn);
    }

    /**
     * Not opened while the betting panel is up. Placement depends on seat position 0 to 4: below
     * or above the player's background and right-aligned to the toggle, centred on the chair, or
     * left-aligned to the toggle.
     */
    void openPreBetPanel(Player yourPlayer) {
        if (Assets.bettingPanel.isVisible()) {
            return;
        }
        Assets.btn_presetBet.setDrawable(Assets.minusbtn);
        if (yourPlayer.getChair().getPosition() == 0) {
            Assets.prebettingPanel.setPosition(Assets.btn_presetBet.getX()
                            - Assets.prebettingPanel.getWidth() + Assets.btn_presetBet.getWidth(),
                    yourPlayer.playerBG.getY() - Assets.prebettingPanel.getHeight());
        } else if (yourPlayer.getChair().getPosition() == 1) {
            Assets.prebettingPanel.setPosition(Assets.btn_presetBet.getX()
                            - Assets.prebettingPanel.getWidth() + Assets.btn_presetBet.getWidth(),
                    yourPlayer.playerBG.getY() + yourPlayer.playerBG.getHeight());
        } else if (yourPlayer.getChair().getPosition() == 2) {
            Assets.prebettingPanel.setPosition(yourPlayer.getChair().playerChairPos.x
                            - Assets.prebettingPanel.getWidth() / 2,
                    yourPlayer.playerBG.getY() + yourPlayer.playerBG.getHeight());
        } else if (yourPlayer.getChair().getPosition() == 3) {
            Assets.prebettingPanel.setPosition(Assets.btn_presetBet.getX(), yourPlayer.playerBG.getY()
                    + yourPlayer.playerBG.getHeight());
        } else if (yourPlayer.getChair().getPosition() == 4) {
            Assets.prebettingPanel.setPosition(Assets.btn_presetBet.getX(),
                    yourPlayer.playerBG.getY() - Assets.prebettingPanel.getHeight());
        }
        Assets.prebettingPanel.setVisible(true);
        // Refreshes the call checkbox for the current bet as the panel opens.
        updateprebetPanel();

    }


    /**
     * Seats 0 and 1 open the panels one way and the other seats the other way.
     */
    void openPanels() {
        try {
            if (pokerTable.getYourPlayer().getChair().getPosition() < 2) {
                anims.openPanels(true);
            } else {
                anims
                        .openPanels(false);
            }
        } catch (Exception e) {
            ErrorHandler.handleException(e);
        }

    }


    /**
     * Writes the stack trace, Android version and phone model to a .stacktrace file under
     * G.FILES_PATH, named from the app version and a random number below 99999; any failure is
     * ignored.
     */
    public void logException(Throwable p) {
        try {
            // create stack trace string
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            p.printStackTrace(pw);
            // write to disk
            Random r = new Random();
            int random = r.nextInt(99999);

            String newFileName = G.APP_VERSION + "-"
                    + Integer.toString(random);
            BufferedWriter writer = new BufferedWriter(new FileWriter(
                    G.FILES_PATH + "/" + newFileName + ".stacktrace"));
            try {
                writer.write(G.ANDROID_VERSION + "\n");
                writer.write(G.PHONE_MODEL + "\n");
                writer.write(sw.toString());
                writer.flush();
            } finally {
                writer.close();
            }
        } catch (Throwable p1) {

        }
    }

    /**
     * Steps the game state machine once per frame. Nothing runs after a network loss. Otherwise
     * the watchdog is checked, then the step for the current state runs only if stateTime is still
     * 0, that is, on the state's first frame.
     */
    private void update(float delta) {


        if (disconnectedDueToNetworkIssue != true) {
            // network check
            long now = System.currentTimeMillis();
            Assets.checksliderraise(delta);
            // Two minutes (120000 ms) without a packet while a game is running ends the session as
            // a network issue.
            if (now - communicator.lastPacketReceivedAt > 120000 && (!currentGameEnded)) {
                setChipsToZero = true;
                getOutOfGame("NETWORK ISSUE",
                        "Your Internet connection is Intermittent. \nWe cannot continue your multiplayer game.", false);
                needExitDialog = false;
                disconnectToGameServer(true);
                actionToTake = null;
                disconnectedDueToNetworkIssue = true;
                return;
            }

            // Waiting closes the betting panels and playing opens them for the local player.
            if (stateTime == 0 && gameState == WAITSTATE) {
                localClosePanels();

            } else if (stateTime == 0 && gameState == PLAYSTATE) {
                openPanels();

            } else if (stateTime == 0 && gameState == DEALFLOPCARDS) {
                // Each new street first clears the round's bets through stateUpdater.resetBets,
                // then deals its cards.
                stateUpdater.resetBets();
                anims.throwFlopCards(pokerTable);

            } else if (stateTime == 0 && gameState == DEALTURNCARD) {
                stateUpdater.resetBets();
                anims.throwTurnCard(pokerTable);

            } else if (stateTime == 0 && gameState == DEALRIVERCARD) {
                stateUpdater.resetBets();
                anims.throwRiverCard(pokerTable);
            } else if (stateTime == 0 && gameState == PREPARE_FOR_RESULT) {
                // Before the results, the bets are cleared and the remaining players' cards are
                // turned over.
                stateUpdater.resetBets();
                anims.openPlayerCards();
            } else if (stateTime == 0 && gameState == GAMERESULTS) {

                boolean abouttorecursenextgs = false;
                try {
                    // Results hide the betting controls and show the screenshot button in place of
                    // buy chips.
                    toggleCameraBuyChipsButtons(false);
                    localClosePanels();
                    hidePreBetPanel();
                    com.zalveren.poker.components.Table.result.setVisible(false);

                    // On the first pass, before any pot is shown, every player's wait timer stops
                    // and each pot prints its state.
                    if (potCounter == 0) {
                        // for the first pot(main pot)
                        for (Player p : pokerTable.getPlayers()) {

                            p.stopPlayerWait();

                        }
                        Set<Integer> potsList = pokerTable.img_pot_coins_map.keySet();
                        for (Integer potKey : potsList) {

                            TablePot pot = pokerTable.img_pot_coins_map.get(potKey);
                            pot.printAll();
                        }
                    }
                    // reset results table here.....................
                    Set<Card> set = pokerTable.img_board_cards_map.keySet();
                    Iterator<Card> setIterator = set.iterator();
                    int i = 0;
                    while (setIterator.hasNext()) {
                        Card card = setIterator.next();
                        Image tempImage = pokerTable.img_board_cards_map
                                .get(card);

                        // Board cards go back to full opacity and their slot's y position, undoing
                        // any highlight from the previous pot.
                        tempImage.setColor(tempImage.getColor().r,
                                tempImage.getColor().g, tempImage.getColor().b,
                                1f);
                        tempImage.setY(pokerTable.communityCardsPosVec.get(i).y
                                - tempImage.getHeight() / 2);
                        i++;
                    }

                    // Winner marks and bet coins from the previous pot are cleared before the next
                    // pot is shown.
                    for (Player p : pokerTable.getPlayers()) {
                        p.hideWinner();
                        p.hideLoser();
                        for (Image img : p.img_coins) {
                            img.remove();
                        }
                        p.img_coins.clear();
                    }
                    setMove(null, null);
                    // Pots are keyed from 1, so the pass with potCounter n shows pot n+1. Each
                    // showdown ends in TAKEBETCOINSTOPLAYER, which sets GAMERESULTS again, until
                    // every pot is shown and the else branch closes the hand.
                    if (potCounter < pokerTable.img_pot_coins_map.size()) {
                        pokerTable
                                .doShowdownForPot((TablePot) pokerTable.img_pot_coins_map
                                        .get(new Integer(potCounter + 1)));
                        potCounter++;

                    } else {

                        // All pots are shown: stats, low-cash check and the tournament end come
                        // before the ready timer and the next message.
                        updateStats();
                        try {
                            whenLessCash(pokerTable.getYourPlayer());
                        } catch (Exception e) {
                            ErrorHandler.handleException(e);
                        }
                        synchronized (this) {
                            roundRunning = false;
                            if (endTournament) {
                                finishTournament();
                                changeGameState(PlayingScreen.WAITSTATE, 0);
                                return;
                            }
                        }
                        startTimerForTime(null,ChannelCommunicator.WAIT_TIME_FOR_MSGS,"READY");

                        try {
                            game.gameParameters.chatListener.roundComplete();
                        } catch (Throwable th) {

                        }
                        abouttorecursenextgs = communicator
                                .processSecondMsg();

                    }
                } catch (Throwable t) {

                    // Any failure while showing results is logged to disk and ends the session as
                    // an unknown error.
                    try {
                        logException(t);
                        unknownError();
                    } catch (Throwable p) {

                    }
                }
                // When processSecondMsg returns true, the method returns before the increment, so
                // stateTime stays 0 for the state that may have just been set.
                if (abouttorecursenextgs) {
                    return;
                }

            } else if (stateTime == 0 && gameState == GAMEENDS) {
                // The game ended on the server side: the local bet is cleared and the screen waits
                // for the server's next message.
                localClosePanels();
                // when this game state happens, then reset his
                // bet & put an indicator on screen that game ended
                try {

                    pokerTable.getYourPlayer().setPlayerBet(0);
                } catch (Exception e1) {
                    ErrorHandler.handleException(e1);
                }

                setActionString("WAITING FOR SERVER...");
                communicator.processSecondMsg();

            } else if (stateTime == 0 && gameState == RESETGAME) {


                // A new hand: the table is reset and the timer waits for the deal, then the next
                // message is taken.
                resetGame();
                startTimerForTime(null,ChannelCommunicator.WAIT_TIME_FOR_MSGS,"DEAL/FLOP/TURN/RIVER");
                communicator.processSecondMsg();

            } else if (stateTime == 0 && gameState == SPLITTABLEPOT) {

                // performPotsSplit hands over itself; a true result returns before the increment
                // so a newly set state keeps stateTime at 0.
                boolean abouttorecursenextgs = performPotsSplit();
                if (abouttorecursenextgs) {

                    return;
                }

            } else if (gameState == DUMMYGAMESTATE) {
                // do nothing
                return;
            }
        }
        // Runs after every handled step, so each state's step fires only on its first frame.
        stateTime += delta;

    }

    /**
     * Ends the session after repeated timeouts; the flags stop the watchdog and state machine and
     * the exit prompt.
     */
    public void inActivityDisconnect() {
        try {
            setChipsToZero = true;
            getOutOfGame("SESSION INACTIVE",
                    "You are disconnected from server due to Inactivity. \nOther players are waiting, Please play faster in next games.", false);
            needExitDialog = false;
            disconnectToGameServer(true);
            actionToTake = null;
            disconnectedDueToNetworkIssue = true;
        } catch (Throwable t) {
            ErrorHandler.handleException(t);
        }

    }
    /**
     * Ends the session after a failure while showing results; the UNKNOWN ERROR heading also
     * refunds the hand through addBetsToBank.
     */
    public void unknownError() {
        try {
            setChipsToZero = true;
            getOutOfGame("UNKNOWN ERROR",
                    "Your Internet connection is Intermittent. \nWe cannot continue your multiplayer game.", false);
            needExitDialog = false;
            disconnectToGameServer(true);
            actionToTake = null;
            disconnectedDueToNetworkIssue = true;
        } catch (Throwable t) {
            ErrorHandler.handleException(t);
        }
    }

    /**
     * Marks the round running and clears per-hand state. The per-player and table reset runs only
     * while shouldReset is true and then turns it off, so repeated calls in the same hand leave
     * the players alone.
     */
    public void resetGame() {
        localClosePanels();
        thrownCardsTillNow.clear();
        synchronized (this) {
            roundRunning = true;
        }
        com.zalveren.poker.components.Table.result.setVisible(false);
        // Each player's seat returns to full opacity, undoing the fade that fold applies.
        if (shouldReset) {
            for (Player player : pokerTable.getPlayers()) {
                player.earlyReset();
                player.reset();
                player.resetHand();
                player.playerPlace.setColor(player.playerPlace.getColor().r,
                        player.playerPlace.getColor().g,
                        player.playerPlace.getColor().b, 1f);
                player.hideWinner();
                player.restorePlayerImage();
            }
            pokerTable.resetHand();
            setMove(null, null);
            currentPotTotalVal = 0;
            betsMovedToCenterCalled = false;
            gamePhase = -1;
            potCounter = 0;
            anyAllInsInLastBettingRound = false;
            shouldReset = false;
        }
        // The card containers are emptied on every call, whether or not the full reset ran.
        openCardsParent.reset();

        closedCardsParent.reset();
        toggleCameraBuyChipsButtons(true);

    }

    /**
     * A tournament cannot go on with fewer than two players.
     */
    public boolean tournamentHasToBeFinished() {
        if (pokerTable.getPlayers().size() < 2) {
            return true;
        }
        return false;
    }

    /**
     * Updates lifetime statistics for the local player and session statistics for every winner.
     * Highest worth counts bank coins plus table chips. Data is committed only after a local win;
     * the balance is saved only when writeToDisc is set.
     */
    public void updateStats() {
        try {

            if (pokerTable.getYourPlayer().isWinner == true) {

                stats
                        .setPlayerWon((stats.getPlayerWon()
                                + 1));
                if (stats.isBiggestWon((long) pokerTable.getYourPlayer().getWinAmount())) {
                    stats.setBiggestWon(
                            (long) pokerTable.getYourPlayer().getWinAmount());
                }
            }
            if (stats
                    .isHighestCoinLevel(getGameBank().getAvailableCoins() +
                            pokerTable.getYourPlayer().getChips())) {
                stats.setHighestCoinLevel(getGameBank().getAvailableCoins() +
                        pokerTable.getYourPlayer().getChips());
                pokerTable.getYourPlayer().setHighestWorth(
                        stats.getHighestCoinsLevel());
            }
            if (writeToDisc) {
                updateScore(getGameBank().getAvailableCoins(),
                        pokerTable.getYourPlayer().getChips());
            }
            if (pokerTable.getYourPlayer().isWinner == true) {
                game.platFormSpecific.commitData();
            }
            // Session stats are kept per player, local or not.
            for (Player p : pokerTable.getPlayers()) {

                if (p.isWinner) {

                    p.sessionStats
                            .setPlayerWon((p.sessionStats.getPlayerWon())
                                    + 1);

                    if (p.sessionStats.isBiggestWon((long) p.getWinAmount())) {
                        p.sessionStats.setBiggestWon((long) p.getWinAmount());
                    }
                }

            }
        } catch (Exception e) {
            ErrorHandler.handleException(e);
        }
    }

    /**
     * Replaces every playing player's hand, the board and the pots with a fixed layout: two cards
     * per player, five board cards, and three pots of 120, 60 and 30, each further pot dropping
     * one more player from the front of its competitor list.
     */
    public void tempRESETALLVALS() {
        thrownCardsTillNow.clear();
        for (Player player : pokerTable.getPlayers()) {

            // Players not in the hand keep their cards.
            if (!player.isPlaying) {

                continue;
            }
            player.getHand().removeAllCards();
            Card card = new Card(2, 1);
            Card card1 = new Card(2, 2);
            thrownCardsTillNow.add(card);
            thrownCardsTillNow.add(card1);

            player.getHand().addCard(card);
            player.getHand().addCard(card1);
            Set<Card> cards = player.img_cards_map.keySet();
            for (Card c : cards) {
                player.img_cards_map.get(c).remove();
            }
            player.img_cards_map.clear();

            Image cardImage = new Image(Assets.cards.get(card.getIndex()));
            Utils.resize(cardImage, "cardback");
            cardImage.setPosition(player.getChair().playerPos.x,
                    player.getChair().playerPos.y);
            openCardsParent.addActor(cardImage);
            player.img_cards_map.put(card, cardImage);

            Image cardImage2 = new Image(Assets.cards.get(card1.getIndex()));
            Utils.resize(cardImage2, "cardback");
            cardImage2.setPosition(
                    player.getChair().playerPos.x + Assets.defaultCardsSpacing
                            / 3, player.getChair().playerPos.y);
            openCardsParent.addActor(cardImage2);
            player.img_cards_map.put(card1, cardImage2);

        }

        pokerTable.board.clear();
        Card card = new Card(2, 3);
        Card card1 = new Card(3, 1);
        Card card2 = new Card(3, 2);
        Card card3 = new Card(5, 3);
        Card card4 = new Card(7, 3);
        thrownCardsTillNow.add(card);
        thrownCardsTillNow.add(card1);
        thrownCardsTillNow.add(card2);
        thrownCardsTillNow.add(card3);
        thrownCardsTillNow.add(card4);

        pokerTable.board.add(card);
        pokerTable.board.add(card1);
        pokerTable.board.add(card2);
        pokerTable.board.add(card3);
        pokerTable.board.add(card4);

        Image rangeImage = new Image(Assets.cards.get(card.getIndex()));
        Utils.resize(rangeImage, "card");
        rangeImage.setPosition(pokerTable.communityCardsPosVec.get(0).x
                - rangeImage.getWidth() / 2, pokerTable.communityCardsPosVec.get(0).y
                - rangeImage.getHeight() / 2);

        openCardsParent.addActor(rangeImage);

        Image rangeImage1 = new Image(Assets.cards.get(card1.getIndex()));
        Utils.resize(rangeImage1, "card");
        rangeImage1.setPosition(pokerTable.communityCardsPosVec.get(1).x
                - rangeImage1.getWidth() / 2, pokerTable.communityCardsPosVec.get(1).y
                - rangeImage1.getHeight() / 2);
        openCardsParent.addActor(rangeImage1);

        Image rangeImage2 = new Image(Assets.cards.get(card2.getIndex()));
        Utils.resize(rangeImage2, "card");
        rangeImage2.setPosition(pokerTable.communityCardsPosVec.get(2).x
                - rangeImage2.getWidth() / 2, pokerTable.communityCardsPosVec.get(2).y
                - rangeImage2.getHeight() / 2);
        openCardsParent.addActor(rangeImage2);

        Image rangeImage3 = new Image(Assets.cards.get(card3.getIndex()));
        Utils.resize(rangeImage3, "card");
        rangeImage3.setPosition(pokerTable.communityCardsPosVec.get(3).x
                - rangeImage3.getWidth() / 2, pokerTable.communityCardsPosVec.get(3).y
                - rangeImage3.getHeight() / 2);
        openCardsParent.addActor(rangeImage3);

        Image rangeImage4 = new Image(Assets.cards.get(card4.getIndex()));
        Utils.resize(rangeImage4, "card");
        rangeImage4.setPosition(pokerTable.communityCardsPosVec.get(4).x
                - rangeImage4.getWidth() / 2, pokerTable.communityCardsPosVec.get(4).y
                - rangeImage4.getHeight() / 2);
        openCardsParent.addActor(rangeImage4);

        // Old board images are removed from their parents before the map is replaced.
        Set<Card> boardCards = pokerTable.img_board_cards_map.keySet();
        for (Card c : boardCards) {
            pokerTable.img_board_cards_map.get(c).remove();
        }
        pokerTable.img_board_cards_map.clear();
        pokerTable.img_board_cards_map.put(card, rangeImage);
        pokerTable.img_board_cards_map.put(card1, rangeImage1);
        pokerTable.img_board_cards_map.put(card2, rangeImage2);
        pokerTable.img_board_cards_map.put(card3, rangeImage3);
        pokerTable.img_board_cards_map.put(card4, rangeImage4);

        // Existing pots lose their coins, competitors and labels before the map is cleared.
        Set<Integer> list = pokerTable.img_pot_coins_map.keySet();
        for (Integer potKey : list) {
            TablePot pot = pokerTable.img_pot_coins_map.get(potKey);
            for (Image img : pot.img_coins) {
                img.remove();
            }
            pot.img_coins.clear();
            pot.players_competing.clear();
            pot.potBet.remove();
        }
        // The pots map is rebuilt with keys 1 to 3 and numPots left at 3.
        pokerTable.img_pot_coins_map.clear();
        pokerTable.numPots = 1;
        TablePot pot1 = new TablePot(new Vector2(pokerTable.potCoinsPos.x,
                pokerTable.potCoinsPos.y - Utils.adjustHgt(10)),
                pokerTable.potCoinsPos);
        pot1.potVal = 120;

        pot1.updatePotUI();
        for (Player player : pokerTable.getPlayers()) {
            pot1.players_competing.add(player);
        }
        anims.roundingOffPotCoins(pot1);
        pot1.printAll();

        pokerTable.img_pot_coins_map.put(pokerTable.numPots, pot1);
        pokerTable.numPots++;

        // Each further pot sits Utils.adjustWid(80) to the right of the previous pot's coins, with
        // its label Utils.adjustHgt(10) lower; performPotsSplit places new pots the same way.
        Vector2 temp = (pokerTable.img_pot_coins_map.get(new Integer(
                pokerTable.numPots - 1))).coinsPos;
        Vector2 tempCoins = new Vector2(temp.x + Utils.adjustWid(80), temp.y);
        Vector2 tempPot = new Vector2(tempCoins.x, tempCoins.y
                - Utils.adjustHgt(10));
        TablePot pot2 = new TablePot(tempPot, tempCoins);
        pot2.potVal = 60;

        pot2.updatePotUI();
        for (Player player : pokerTable.getPlayers()) {
            pot2.players_competing.add(player);
        }
        // remove(0) on an ArrayList removes by index, so the first player listed leaves this pot.
        pot2.players_competing.remove(0);
        anims.roundingOffPotCoins(pot2);
        pot2.printAll();

        pokerTable.img_pot_coins_map.put(pokerTable.numPots, pot2);
        pokerTable.numPots++;

        temp = (pokerTable.img_pot_coins_map
                .get(new Integer(pokerTable.numPots - 1))).coinsPos;
        tempCoins = new Vector2(temp.x + Utils.adjustWid(80), temp.y);
        tempPot = new Vector2(tempCoins.x, tempCoins.y
                - Utils.adjustHgt(10));
        TablePot pot3 = new TablePot(tempPot, tempCoins);
        pot3.potVal = 30;

        pot3.updatePotUI();
        for (Player player : pokerTable.getPlayers()) {
            pot3.players_competing.add(player);
        }
        pot3.players_competing.remove(0);
        pot3.players_competing.remove(0);

        anims.roundingOffPotCoins(pot3);
        pot3.printAll();

        pokerTable.img_pot_coins_map.put(pokerTable.numPots, pot3);
    }

    /**
     * Closes the betting panels through the animations.
     */
    public void localClosePanels() {

        anims.closePanels();
    }

    /**
     * Turns the round's bets into pots. When every live bettor put in the same amount, the total
     * joins the current pot, or a new pot if the previous round left an all-in behind. Otherwise
     * each distinct live bet amount becomes a level with its own pot, and folded players' chips
     * are spread over the levels as dead money. Finally the bets are cleared and play moves on.
     */
    public boolean performPotsSplit() {
        try {
            anims.playSound(Assets.s_allin);
            // attemptBet is the first live bet; allSplay stays true only when every live bettor
            // matched it, so no one is short all-in in this round.
            double attemptBet = 0;
            for (Player player : pokerTable.getPlayers()) {
                if (player.isPlaying && 0 < player.getPlayerBet()
                        && !player.hasFolded) {
                    attemptBet = player.getPlayerBet();
                    break;
                }
            }
            boolean allSplay = true;
            for (Player player : pokerTable.getPlayers()) {
                if (player.isPlaying && attemptBet != player.getPlayerBet()
                        && !player.hasFolded && player.getPlayerBet() > 0) {
                    allSplay = false;
                    break;
                }
            }
            if (allSplay) {
                TablePot pot = null;
                // A previous round that left an all-in behind needs a new pot, since the all-in
                // player cannot win more; otherwise the round's money joins the current pot.
                if (anyAllInsInLastBettingRound != true) {
                    pot = pokerTable.img_pot_coins_map.get(new Integer(
                            pokerTable.numPots));// get the pot && add coins to
                    // pot
                } else {
                    pokerTable.numPots++;

                    Vector2 temp = (pokerTable.img_pot_coins_map
                            .get(new Integer(pokerTable.numPots - 1))).coinsPos;
                    Vector2 tempCoins = new Vector2(temp.x + Utils.adjustWid(80), temp.y);
                    Vector2 tempPot = new Vector2(tempCoins.x, tempCoins.y - Utils.adjustHgt(10));
                    pot = new TablePot(tempPot, tempCoins);
                    pokerTable.img_pot_coins_map.put(
                            new Integer(pokerTable.numPots), pot);
                }
                // currentPotTotalVal was summed by takeBetsToCenterPot while the coins flew in.
                pot.potVal += currentPotTotalVal;
                pot.updatePotUI();
                // Competitors are the live players, leaving out those who went all-in in an
                // earlier round and have a bet of 0 now.
                ArrayList<Player> players_comPeting = new ArrayList<Player>();
                for (Player player : pokerTable.getPlayers()) {
                    if (player.isPlaying && !player.hasFolded
                            && ((player.isAllIn && player.getPlayerBet() > 0) || !player.isAllIn)) {
                        players_comPeting.add(player);
                    }
                }
                pot.players_competing = players_comPeting;
                anims.roundingOffPotCoins(pot);
                pot.printAll();
                // Remembered for the next round: a live all-in with chips in this round means
                // later money must go to a new pot.
                anyAllInsInLastBettingRound = false;
                for (Player player : pokerTable.getPlayers()) {
                    if (player.isPlaying && player.getPlayerBet() > 0
                            && !player.hasFolded && player.isAllIn) {
                        anyAllInsInLastBettingRound = true;
                        break;
                    }
                }
            } else {
                // Unequal bets: each distinct live bet becomes a level, kept in ascending order by
                // the TreeMap.
                TreeMap<Double, ArrayList<Player>> betLevels = new TreeMap<Double, ArrayList<Player>>();
                HashMap<Double, Double> deadMoneyPerBetLevel = new HashMap<Double, Double>();
                // The largest all-in bet, used at the end to decide whether the top pot is capped.
                double lastAllinBet = -1;
                for (Player player : pokerTable.getPlayers()) {
                    if (player.isPlaying && player.isAllIn
                            && player.getPlayerBet() > 0 && !player.hasFolded) {
                        if (lastAllinBet < player.getPlayerBet()) {
                            lastAllinBet = player.getPlayerBet();
                        }
                        if (betLevels.get(new Double(player.getPlayerBet())) == null) {
                            ArrayList<Player> list = new ArrayList<Player>();
                            betLevels.put(new Double(player.getPlayerBet()),
                                    list);
                        }
                    }
                    // Live bets that are not all-in also get a level if none exists for that
                    // amount.
                    if (player.isPlaying && !player.isAllIn
                            && !player.hasFolded && player.getPlayerBet() > 0
                            && betLevels.get(new Double(player.getPlayerBet())) == null) {
                        ArrayList<Player> list = new ArrayList<Player>();
                        betLevels.put(new Double(player.getPlayerBet()), list);
                    }
                }
                // A folded player's chips are split over the levels as dead money: each level up
                // to the fold amount gets its slice, and the first higher level gets the
                // remainder. Example: levels 50 and 100 with a fold at 80 add 50 to level 50 and
                // 30 to level 100.
                for (Player player : pokerTable.getPlayers()) {
                    if (player.hasFolded && player.getPlayerBet() > 0) {
                        Set<Double> betLevelsList = betLevels.keySet();
                        Iterator<Double> it = betLevelsList.iterator();
                        double lastBetLevel = 0;
                        while (it.hasNext()) {
                            double temp = it.next();
                            if (temp <= player.getPlayerBet()) {
                                {
                                    Double tempDeadMoney = deadMoneyPerBetLevel
                                            .get(temp);
                                    {
                                        double oldVal = 0;
                                        if (tempDeadMoney != null)// to avoid
                                        // nullpointer
                                        // exception
                                        {
                                            oldVal = tempDeadMoney;
                                        }
                                        double newVal = oldVal + (temp - lastBetLevel);
                                        deadMoneyPerBetLevel.put(temp, newVal);
                                    }
                                }
                                lastBetLevel = temp;
                            } else {
                                Double tempDeadMoney = deadMoneyPerBetLevel
                                        .get(temp);
                                {
                                    double oldVal = 0;
                                    if (tempDeadMoney != null)// to avoid
                                    // nullpointer
                                    // exception
                                    {
                                        oldVal = tempDeadMoney;
                                    }
                                    double newVal = oldVal
                                            + (player.getPlayerBet() - lastBetLevel);
                                    deadMoneyPerBetLevel.put(temp, newVal);
                                }
                                break;
                            }
                        }
                    }
                }
                // Each level's competitors are the live players whose bet reaches it.
                for (Player player : pokerTable.getPlayers()) {
                    Set<Double> betLevelsList = betLevels.keySet();
                    for (double temp : betLevelsList) {
                        if (player.isPlaying && !player.hasFolded
                                && player.getPlayerBet() >= temp) {
                            ArrayList<Player> list = betLevels.get(temp);
                            list.add(player);
                        }
                    }
                }
                // A level's pot gets its competitors times the step from the previous level, plus
                // its dead money. Example: A all-in 50, B and C 100, D folded at 80: pot 50 gets
                // 3*50 + 50 = 200, pot 100 gets 2*50 + 30 = 130, together the 330 put in.
                if (betLevels.size() >= 1) {
                    Set<Double> betLevelsList = betLevels.keySet();
                    Iterator<Double> it = betLevelsList.iterator();
                    double lastBetLevel = 0;
                    int potNumber = 0;
                    while (it.hasNext()) {
                        double currentBetLevel = it.next();
                        ArrayList<Player> playersForThisLevel = betLevels
                                .get(currentBetLevel);
                        double betDiff = playersForThisLevel.size()
                                * (currentBetLevel - lastBetLevel);
                        lastBetLevel = currentBetLevel;
                        TablePot pot = null;
                        // Only the first level may extend the current pot, and only when the last
                        // round left no all-in behind; every other level gets a new pot.
                        if (potNumber != 0 || anyAllInsInLastBettingRound) {
                            pokerTable.numPots++;
                            Vector2 temp = (pokerTable.img_pot_coins_map
                                    .get(new Integer(pokerTable.numPots - 1))).coinsPos;
                            Vector2 tempCoins = new Vector2(temp.x + Utils.adjustWid(80), temp.y);
                            Vector2 tempPot = new Vector2(tempCoins.x, tempCoins.y - Utils.adjustHgt(10));
                            pot = new TablePot(tempPot, tempCoins);
                            pokerTable.img_pot_coins_map.put(
                                    new Integer(pokerTable.numPots), pot);
                        } else {
                            pot = pokerTable.img_pot_coins_map.get(new Integer(
                                    pokerTable.numPots));// get the pot && add
                        }
                        // coins to pot
                        pot.potVal += betDiff;
                        if (deadMoneyPerBetLevel.get(currentBetLevel) != null)// to
                        // avoid
                        // nullpointer
                        // exception
                        {
                            pot.potVal += deadMoneyPerBetLevel
                                    .get(currentBetLevel);
                        }
                        pot.updatePotUI();
                        pot.players_competing = betLevels.get(currentBetLevel);
                        anims.roundingOffPotCoins(pot);
                        pot.printAll();
                        potNumber++;
                        // If the top level is an all-in amount, the next round's money must start
                        // a new pot. In the example above the top level 100 is not the all-in 50,
                        // so it is not capped.
                        if (potNumber == betLevels.size()) {
                            if (currentBetLevel == lastAllinBet) {
                                anyAllInsInLastBettingRound = true;
                            } else {
                                anyAllInsInLastBettingRound = false;
                            }
                        }
                    }
                }
            }

            // The thrown coins are removed and every bet set to 0, since their value now sits in
            // the pots.
            for (Player player : pokerTable.getPlayers()) {
                for (Image img : player.img_coins) {
                    img.remove();
                }

                player.img_coins.clear();
                player.setPlayerBet(0);
            }
            // After a normal round end, the timer waits for the next deal and the communicator
            // takes over; after an early end, the state is parked in DUMMYGAMESTATE and moves to
            // the saved gamePhase after 0.5 seconds.
            if (betsMovedToCenterCalled) {
                startTimerForTime(null, ChannelCommunicator.WAIT_TIME_FOR_MSGS, "DEAL/FLOP/TURN/RIVER");

                changeGameState(
                        PlayingScreen.DUMMYGAMESTATE, 0);
                return communicator.processSecondMsg();
            } else {
                changeGameState(
                        PlayingScreen.DUMMYGAMESTATE, 0);

                changeGameState(gamePhase, 0.5f);// players folded
                return false;
            }

        } catch (Throwable t) {
            logException(t);
        }
        return false;
    }

    /**
     * Empties both card containers and the animations' state; arg also empties the player-info
     * container.
     */
    public void reset(boolean arg) {
        openCardsParent.reset();
        closedCardsParent.reset();
        anims.reset(null);
        if (arg)
            playerInfos.reset();

    }

    /**
     * Deals the hole cards to each player through the animations.
     */
    public void dealHoleCards() {
        anims.throwDealCards(pokerTable);// throw deal cards for each player

    }

    /**
     * Shows and enables the betting panel and moves to PLAYSTATE for the local turn.
     */
    public void setPanelForBetting() {
        Assets.bettingPanel.setVisible(true);
        enableBettingPanel();
        changeGameState(PlayingScreen.PLAYSTATE, 0);// now waiting for first
        // turn
        openPanels();
    }

    /**
     * Loads the sound-effect and music switches from the stored preferences.
     */
    private void initialiseRules() {

        Preferences prefs = Gdx.app.getPreferences(Assets.PREFS_NAME);
        Assets.sfx = prefs.getBoolean("keysfx");
        Assets.music = prefs.getBoolean("keymusic");
    }

    /**
     * A zero delay changes the state at once. Otherwise fakeDelay's tween makes the change later,
     * and the current state stays in force until it fires.
     */
    public static void changeGameState(int state, float delay) {

        if (delay == 0) {

            gameState = state;
            stateTime = 0;

        } else {
            // The target state travels boxed in the UserData objects.
            Object tmp[] = new Object[1];
            tmp[0] = state;
            fakeDelay(delay, changeGameState, tmp);
        }
    }

    /**
     * If the bets already reached the centre, the cards open at once; otherwise the bets are
     * gathered first and PREPARE_FOR_RESULT follows the pot split.
     */
    public void openOthersCards() {
        if (betsMovedToCenterCalled) {
            changeGameState(PREPARE_FOR_RESULT, 0);// others cards
        } else {
            moveBetsToCenterPotAbruptRoundEnd(PREPARE_FOR_RESULT);

        }
    }

    /**
     * Applies a delayed state change when fakeDelay's tween ends; other message ids are ignored.
     */
    static TweenCallback fakeDelayCallback = new TweenCallback() {

        @Override
        public void onEvent(int type, BaseTween<?> source) {
            int msg = ((UserData) source.getUserData()).getMessage();
            Object[] args = ((UserData) source.getUserData()).getObjects();
            if (msg == changeGameState) {
                PlayingScreen.gameState = ((Integer) args[0]).intValue();

                PlayingScreen.stateTime = 0;

            }
        }
    };

    /**
     * Uses a tween on a hidden image that is never added to a stage as a timer; only the END
     * trigger after delay seconds matters, through fakeDelayCallback.
     */
    static void fakeDelay(float delay, int msg, Object[] args) {
        Image rangeImage = new Image(Assets.cards.get(new Card(1, 2).getIndex()));
        rangeImage.setVisible(false);

        Tween.to(rangeImage, ActorAccessor.CPOS_XY, delay)
                .setCallback(fakeDelayCallback).target(delay).setUserData(
                new UserData(msg, args)).setCallbackTriggers(TweenCallback.END).start(manager);
    }

    /**
     * Amounts below the smallest face value get the half coin; an amount matching no face value
     * gives null.
     */
    public static Image getCoinImage(float amt) {
        if (amt < betValues[0]) {
            return new Image(Assets.coinhalf);
        }
        for (int i = 0; i <= betValues.length - 1; i++) {
            if (amt == betValues[i])
                return new Image(Assets.coin[i]);
        }
        return null;
    }

    /**
     * Breaks an amount into coin images, largest face values first. Example: 1234 gives 1000, 100,
     * 100, 20, 5, 5, then 1s; at the ninth coin 1 is still left, so a variable-value coin goes to
     * the front and ten images are returned.
     */
    public static ArrayList<Image> getCoinsFromValue(double val) {
        ArrayList<Image> coins = new ArrayList<Image>();

        for (int i = betValues.length - 1; i >= 0; i--) {
            if (val >= betValues[i]) {
                // How many coins of this value fit; the inner loop subtracts one face value per
                // coin.
                int times = (int) (val / betValues[i]);
                for (int j = 0; j <= times - 1; j++) {

                    coins.add(getCoinImage(betValues[i]));
                    val -= betValues[i];
                    // Stacks are capped: at nine coins with value left over, a variable-value coin
                    // goes at the front and the rest is not drawn.
                    if (coins.size() >= 9 && val > 0) {
                        coins.add(0, new Image(Assets.variableValuedCoin));
                        return coins;
                    }
                }
            }
        }
        // A remainder below 1 adds a half coin. Example: 2.5 gives two 1 coins and a half coin.
        if (val != 0)
            coins.add(getCoinImage(0.5f));
        return coins;
    }

    /**
     * Sends a fold through sendActionsDumb without touching the local table, for use while
     * leaving.
     */
    public void foldOnExit() {
        try {
            communicator.sendActionsDumb(new UserAction("FOLD", 0, false));
        } catch (Exception e) {
            ErrorHandler.handleException(e);
        }
    }

    /**
     * Fold and check are sent at once because no coins are thrown that would trigger the send in
     * THROWBETCOINS.
     */
    public void onFoldPressed() {
        try {
            anims.playSound(Assets.s_button_pressed, Assets.s_fold);

            fold(pokerTable.getYourPlayer());
            pokerTable.getYourPlayer().hasFolded = true;
            setMove(pokerTable.getYourPlayer(), "FOLD");
            hidePreBetPanel();
            communicator.sendActions(new UserAction("FOLD", 0, false));
        } catch (Exception e) {
            ErrorHandler.handleException(e);
        }
    }

    /**
     * Fades the player's seat over 0.5 seconds after a 0.5-second delay while the cards are taken
     * away.
     */
    void fold(Player player) {
        Tween.to(player.playerPlace, ActorAccessor.OPACITY, 0.5f).delay(0.5f).start(manager);
        anims.removeFoldedPlayerCards(player);

    }


    /**
     * When betamt is at least the player's chips, the only amount left is all the chips, so the
     * slider is fixed there and its controls disabled. Example: betamt 500 with 300 chips fixes
     * the slider at 300.
     */
    void showRaisePanel(int betamt, int playerchips, String title) {
        Assets.raiseTitle.setText(title);
        Assets.raiseValue.setText("" + betamt);
        if (betamt < playerchips) {
            Assets.raiseSlider.setRange(betamt, playerchips);
            Assets.raiseSlider.setTouchable(Touchable.enabled);
            Assets.minusButton.setTouchable(Touchable.enabled);
            Assets.plusButton.setTouchable(Touchable.enabled);
        } else {
            Assets.raiseSlider.setRange(0, playerchips);
            Assets.raiseSlider.setValue(playerchips);
            Assets.raiseSlider.setTouchable(Touchable.disabled);
            Assets.minusButton.setTouchable(Touchable.disabled);
            Assets.plusButton.setTouchable(Touchable.disabled);
        }
        // The raise panel replaces the second betting panel while it is open.
        Assets.bettingPanel2.setVisible(false);
        Assets.raisePanel.setVisible(true);
    }

    /**
     * Brings back the betting buttons disabled by the tap, hides the raise panel and clears the
     * held state of its plus and minus buttons.
     */
    void closeRaisePanel() {
        Assets.bettingPanel2.setVisible(true);
        enableBettingPanel();
        Assets.raisePanel.setVisible(false);
        Assets.raiseminusdown = false;
        Assets.raiseplusdown = false;
    }

    /**
     * Each button is set in its own try, so one failure does not leave the others unchanged.
     */
    public void disableBettingPanel() {

        try {
            Assets.btn_call.setDisabled(true);
        } catch (Throwable e) {
            ErrorHandler.handleException(e);
        }

        try {
            Assets.btn_fold.setDisabled(true);
        } catch (Throwable e) {
            ErrorHandler.handleException(e);
        }

        try {
            Assets.btn_check.setDisabled(true);
        } catch (Throwable e) {
            ErrorHandler.handleException(e);
        }
        try {
            Assets.btn_raise.setDisabled(true);
        } catch (Throwable e) {
            ErrorHandler.handleException(e);
        }
        try {
            Assets.btn_bet.setDisabled(true);
        } catch (Throwable e) {
            ErrorHandler.handleException(e);
        }
        try {
            Assets.btn_allin.setDisabled(true);
        } catch (Throwable e) {
            ErrorHandler.handleException(e);
        }
    }

    public void enableBettingPanel() {
        try {
            Assets.btn_call.setDisabled(false);
        } catch (Throwable e) {
            ErrorHandler.handleException(e);
        }
        try {
            Assets.btn_fold.setDisabled(false);
        } catch (Throwable e) {
            ErrorHandler.handleException(e);
        }
        try {
            Assets.btn_check.setDisabled(false);
        } catch (Throwable e) {
            ErrorHandler.handleException(e);
        }
        try {
            Assets.btn_raise.setDisabled(false);
        } catch (Throwable e) {
            ErrorHandler.handleException(e);
        }
        try {
            Assets.btn_bet.setDisabled(false);
        } catch (Throwable e) {
            ErrorHandler.handleException(e);
        }
        try {
            Assets.btn_allin.setDisabled(false);
        } catch (Throwable e) {
            ErrorHandler.handleException(e);
        }

    }

    /**
     * Clears the timeout counter, so only timeouts in a row lead to an inactivity disconnect.
     */
    public void resetActCounter()
    {
        pokerTable.getYourPlayer().timeOutCounter = 0;
    }


    /**
     * Places the top bar to the right of the settings button and the settings panel tucked up at
     * the top, then builds the status label, the name image used beside it, and the screenshot and
     * buy-chips buttons.
     */
    void initializeTopPanel() {
        Actor panel = Assets.topBar.getPanel();
        panel.setPosition(Assets.btn_settings.getWidth(), Assets.CAMERA_HEIGHT
                - panel.getHeight());
        stageButtons.addActor(panel);
        settingsPanelON = false;
        settingPanelPos = new Vector2(0, Assets.CAMERA_HEIGHT
                - Assets.settingPanel.getHeight());
        // The closed panel sits almost off screen; settingsOnClick slides it between here and
        // settingPanelPos.
        Assets.settingPanel.setPosition(settingPanelPos.x, Assets.CAMERA_HEIGHT
                - Assets.btn_settings1.getHeight() / 2 - 2);
        Assets.btn_settings.setPosition(0, Assets.settingPanel.getY()
                - Assets.btn_settings1.getHeight() / 2);
        stageButtons.addActor(Assets.settingPanel);
        stageButtons.addActor(Assets.btn_settings);
        Assets.btn_settings1.addListener(clickListener);
        Assets.btn_settings.addListener(clickListener);

        setSettingsButtonState();

        // The bank balance shows as whole dollars with thousands separators.
        Assets.topBar.cashInBank
                .setText("$" + Utils.insertCommas(
                        String.valueOf((long) game.gameParameters.pinfo.playertotalcash)));
        Label.LabelStyle style = new Label.LabelStyle();
        style.font = Assets.font1;
        style.fontColor = Color.valueOf("cccccc");
        style.background = Assets.betBg;
        float hgt = Assets.CAMERA_HEIGHT / 12;
        actionString = new Label("", style);

        actionString.setFontScale(Utils.adjustHgt1(14)
                / actionString.getStyle().font.getBounds("M").height);
        actionString.pack();
        actionString.setPosition(Assets.CAMERA_WIDTH - 250, Assets.CAMERA_HEIGHT - hgt);

        actionString.setSize(250, hgt);
        actionString.setVisible(false);
        stageButtons.addActor(actionString);

        // imgderived draws a player-name image beside actionString for names announceMidResult
        // cannot write as text.
        imgderived = new MyImageDer(null);
        imgderived.setVisible(true);
        stageButtons.addActor(actionString);
        stageButtons.addActor(imgderived);

        Assets.btn_screenshot.setPosition(
                Assets.CAMERA_WIDTH / 2 - Assets.btn_screenshot.getWidth() / 2,
                Assets.CAMERA_HEIGHT - Assets.btn_screenshot.getHeight());
        // The screenshot and buy-chips buttons share the top centre; toggleCameraBuyChipsButtons
        // shows one at a time.
        Assets.btn_screenshot.setVisible(false);
        Assets.btn_buychips.setPosition(
                Assets.CAMERA_WIDTH / 2 - Assets.btn_buychips.getWidth() / 2,
                Assets.CAMERA_HEIGHT - Assets.btn_buychips.getHeight());

        stageButtons.addActor(Assets.btn_screenshot);
        stageButtons.addActor(Assets.btn_buychips);

    }

    /**
     * Returns the smallest power of two strictly above bitmapSize, at least 2. Example: 20 gives
     * 32, and 16 also gives 32, since 16/16 is still 1.
     */
    public int nearest_upper_pow(int bitmapSize) {

        int x = 1;
        while (true) {
            x *= 2;
            if (bitmapSize / x == 0) {
                return x;
            }
        }
    }

    /**
     * Draws text with an Android TextView into an ARGB bitmap four times as wide as it is tall,
     * each side a power of two above size, and wraps it in a MyImage. The bitmap is recycled once
     * the image is built from it.
     */
    public MyImage unicodeText(String text, float size) {


        Bitmap reference = Bitmap.createBitmap(
                nearest_upper_pow((int) size) * 4, nearest_upper_pow((int) size),
                Bitmap.Config.ARGB_8888);
        Canvas myCanvas = new Canvas(reference);

        LinearLayout layout1 = new LinearLayout(game.platFormSpecific.getKnownActivity());

        TextView tv = new TextView(game.platFormSpecific.getKnownActivity());
        tv.setText(text);

        tv.setTextColor(android.graphics.Color.LTGRAY);

        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) size);
        layout1.addView(tv);
        layout1.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        tv.setGravity(Gravity.BOTTOM);
        tv.setPadding(0, 0, 0, 2);

        // The layout is measured and laid out to the canvas size before drawing, with the text at
        // the bottom centre.
        layout1.measure(myCanvas.getWidth(), myCanvas.getHeight());

        layout1.layout(0, 0, myCanvas.getWidth(), myCanvas.getHeight());

        layout1.draw(myCanvas);
        MyImage image = new MyImage(reference);
        reference.recycle();
        return image;
    }

    /**
     * The slider value is added to the player's bet, and that total becomes the table bet. If no
     * chips are left the move is shown as ALLIN; the action is queued either way and sent when the
     * coins land.
     */
    protected void onRaisePressed() {
        try {
            throwPlayerBet(pokerTable.getYourPlayer(), Assets.raiseSlider
                    .getValue(), false, null);
            pokerTable.getYourPlayer().addPlayerBet(Assets.raiseSlider.getValue());
            pokerTable.bet = pokerTable.getYourPlayer().getPlayerBet();
            if (pokerTable.getYourPlayer().getChips() == 0) {

                setMove(pokerTable.getYourPlayer(), "ALLIN");
                pokerTable.getYourPlayer().isAllIn = true;
                pokerTable.getYourPlayer().setInAllPot(pokerTable.getYourPlayer().getPlayerBet());
                userActionToSend = new UserAction("RAISE", (int) Assets.raiseSlider
                        .getValue(), true);
                hidePreBetPanel();
                anims.playSound(Assets.s_button_pressed, Assets.s_allin);
            } else {
                setMove(pokerTable.getYourPlayer(), "RAISE");
                userActionToSend = new UserAction("RAISE", (int) Assets.raiseSlider
                        .getValue(), false);
                anims.playSound(Assets.s_button_pressed, Assets.s_raise);
            }
            closeRaisePanel();
            localClosePanels();

        } catch (Exception e) {
            ErrorHandler.handleException(e);
        }

    }

    /**
     * The bet is truncated to whole chips and added to the table bet; the queued action is sent
     * when the coins land.
     */
    protected void onBetClicked() {
        try {
            throwPlayerBet(pokerTable.getYourPlayer(), (int) Assets.raiseSlider
                    .getValue(), false, null);
            pokerTable.getYourPlayer().addPlayerBet((int) Assets.raiseSlider.getValue());
            pokerTable.bet += (int) Assets.raiseSlider.getValue();
            if (pokerTable.getYourPlayer().getChips() == 0) {

                setMove(pokerTable.getYourPlayer(), "ALLIN");
                pokerTable.getYourPlayer().isAllIn = true;
                pokerTable.getYourPlayer().setInAllPot(pokerTable.getYourPlayer().getPlayerBet());
                userActionToSend = new UserAction("BET", (int) Assets.raiseSlider
                        .getValue(), true);
                anims.playSound(Assets.s_button_pressed, Assets.s_allin);
            } else {
                setMove(pokerTable.getYourPlayer(), "BET");
                userActionToSend = new UserAction("BET", (int) Assets.raiseSlider
                        .getValue(), false);
                anims.playSound(Assets.s_button_pressed, Assets.s_call);
            }
        } catch (Exception e) {
            ErrorHandler.handleException(e);
        }

    }

    /**
     * The call is capped at the player's chips. Example: table bet 300, own bet 100 and 150 chips:
     * 200 is owed, 150 is called, no chips remain, and the call goes out as all-in.
     */
    protected void onCallPressed() {
        try {

            double diff = pokerTable.bet - pokerTable.getYourPlayer().getPlayerBet();
            double minCall = diff > (pokerTable.getYourPlayer().getChips()) ? pokerTable
                    .getYourPlayer().getChips() : diff;
            pokerTable.getYourPlayer().addPlayerBet(minCall);
            throwPlayerBet(pokerTable.getYourPlayer(), minCall, false, null);
            if (pokerTable.getYourPlayer().getChips() <= 0) {
                userActionToSend = new UserAction("CALL", minCall, true);
                setMove(pokerTable.getYourPlayer(), "ALLIN");
                pokerTable.getYourPlayer().isAllIn = true;
                hidePreBetPanel();
                pokerTable.getYourPlayer().setInAllPot(pokerTable.getYourPlayer().getPlayerBet());
                anims.playSound(Assets.s_button_pressed, Assets.s_allin);
            } else {
                userActionToSend = new UserAction("CALL", minCall, false);
                setMove(pokerTable.getYourPlayer(), "CALL");
                anims.playSound(Assets.s_button_pressed, Assets.s_call);
            }
            localClosePanels();
        } catch (Exception e) {
            ErrorHandler.handleException(e);
        }
    }

    /**
     * The check is sent straight away, with no coins to wait for.
     */
    protected void onCheckPressed() {
        try {
            anims.playSound(Assets.s_button_pressed, Assets.s_check);
            communicator.sendActions(new UserAction("CHECK", 0, false));
            localClosePanels();
            setMove(pokerTable.getYourPlayer(), "CHECK");
        } catch (Exception e) {
            ErrorHandler.handleException(e);
        }
    }

    /**
     * Mirrors the stored sound and music switches on their toggle buttons.
     */
    void setSettingsButtonState() {
        if (Assets.sfx) {
            Assets.btn_sound.setChecked(true);
        } else {
            Assets.btn_sound.setChecked(false);
        }

        if (Assets.music) {
            Assets.btn_music.setChecked(true);
        } else {
            Assets.btn_music.setChecked(false);
        }

    }

    /**
     * Toggles the settings panel with a 0.1-second slide. btn_settings1 stays disabled until
     * settingsTween runs at the end, so taps during the slide are ignored. Opening hides the top
     * buttons and the news view; closing brings back the buy-chips button and the alert button.
     */
    void settingsOnClick() {
        if (Assets.btn_settings1.isDisabled() == true) {
            return;
        }
        if (settingsPanelON) {
            settingsPanelON = false;
            Tween.to(Assets.settingPanel, ActorAccessor.POS_XY, 0.1f)
                    .target(
                            settingPanelPos.x,
                            Assets.CAMERA_HEIGHT
                                    - Assets.btn_settings1.getHeight() / 2 - 2)
                    .ease(aurelienribon.tweenengine.equations.Quad.INOUT).setCallback(settingsTween)
                    .setCallbackTriggers(TweenCallback.END).start(manager);
            toggleCameraBuyChipsButtons(true);
            try {
                game.platFormSpecific.showAlertButton();
            } catch (Throwable e) {
                ErrorHandler.handleException(e);
            }
        } else {
            settingsPanelON = true;
            Tween.to(Assets.settingPanel, ActorAccessor.POS_XY, 0.1f).target(
                    settingPanelPos.x, settingPanelPos.y).ease(
                    aurelienribon.tweenengine.equations.Quad.INOUT).setCallback(settingsTween)
                    .setCallbackTriggers(TweenCallback.END).start(manager);
            Assets.settingPanel.setVisible(true);
            Assets.btn_settings.setVisible(false);
            if (Assets.bsettingbg != null) {
                Assets.bsettingbg.setVisible(false);
            }
            Assets.btn_screenshot.setVisible(false);
            Assets.btn_buychips.setVisible(false);
            try {
                game.platFormSpecific.removeNewsView(true);
            } catch (Throwable e) {
                ErrorHandler.handleException(e);
            }
        }
        Assets.btn_settings1.setDisabled(true);
    }

    /**
     * Starts the coin throw; its THROWBETCOINS callback finishes the bet.
     */
    public void throwPlayerBet(Player player, double amount,
                               boolean blindBet, String blindType) {
        anims
                .throwBetCoins(player, amount, blindBet, blindType);
    }

    /**
     * Ends the betting round: the bets fly into the centre pot, and when they land TAKEBETCOINS
     * leads to SPLITTABLEPOT, where performPotsSplit takes the server's next message.
     */
    public void moveBetsToCenterPot() {
        betsMovedToCenterCalled = true;
        takeBetsToCenterPot();
    }

    /**
     * The next deal or the showdown came before the round's closing move. The bets are gathered
     * the same way, and performPotsSplit then goes on to nextGameState.
     */
    public void moveBetsToCenterPotAbruptRoundEnd(int nextGameState) {
        gamePhase = nextGameState;
        takeBetsToCenterPot();
    }

    /**
     * Gathers every player's bet towards the centre and adds it to currentPotTotalVal. The table
     * bet is zeroed so the next round starts from nothing. The coins fly for half a second, and a
     * hidden image's tween of the same length raises TAKEBETCOINS.
     */
    private void takeBetsToCenterPot() {
        // the next betting round starts with no bet
        pokerTable.bet = 0;
        for (Player player : pokerTable.getPlayers()) {
            anims.takeBetCoinsToPot(player);
            currentPotTotalVal += player.getPlayerBet();
        }
        // The coins fly for half a second; a hidden image's tween raises TAKEBETCOINS then.
        Image rangeImage = new Image(Assets.cardback);
        rangeImage.setVisible(false);
        Tween.to(rangeImage, ActorAccessor.CPOS_XY, 0.5f).setCallbackTriggers(TweenCallback.COMPLETE)
                .setUserData(new UserData(AllAnimations.TAKEBETCOINS, null))
                .setCallback(anims.tweenCallback).start(manager);
    }

    /**
     * Starts the wait display for a player who is about to act.
     */
    public void startPlayerWait(Player player, int waitTime) {
        player.startPlayerWait(waitTime);
    }

    /**
     * Your turn: only the allowed actions' buttons show (fold and all-in always), and the
     * betting panel opens.
     */
    public void act(Set<Action> actions, Player player) {
        actionsAllowed = actions;
        Assets.btn_check.setVisible(actions.contains(Action.CHECK));
        Assets.checkIcon.setVisible(actions.contains(Action.CHECK));
        Assets.btn_call.setVisible(actions.contains(Action.CALL));
        Assets.callIcon.setVisible(actions.contains(Action.CALL));
        Assets.btn_bet.setVisible(actions.contains(Action.BET));
        Assets.betIcon.setVisible(actions.contains(Action.BET));
        Assets.btn_raise.setVisible(actions.contains(Action.RAISE));
        Assets.raiseIcon.setVisible(actions.contains(Action.RAISE));
        Assets.btn_fold.setVisible(true);
        Assets.foldIcon.setVisible(true);
        Assets.btn_allin.setVisible(true);
        Assets.allinIcon.setVisible(true);
        setPanelForBetting();
    }

    /**
     * Counts each player once, through the coins-moved flag. Players with no bet or not playing
     * also count, and when the count reaches numPlayersPlaying, SPLITTABLEPOT is set.
     */
    void coinsMovedToCenter(Player player) {

        if (player.areCoinsMovedToCenter()) {
            return;
        }
        player.setCoinsMovedToCenter(true);
        int coinsmovedcount = 0;

        for (Player otherPlayers : pokerTable.getPlayers()) {
            if ((otherPlayers.areCoinsMovedToCenter())
                    || (otherPlayers.getPlayerBet()) <= 0
                    || (otherPlayers.hasFolded && otherPlayers.getPlayerBet() <= 0)
                    || (otherPlayers.isAllIn && otherPlayers.getPlayerBet() <= 0)
                    || otherPlayers.isPlaying != true) {
                coinsmovedcount++;
                if (coinsmovedcount == pokerTable.numPlayersPlaying) {
                    changeGameState(
                            PlayingScreen.SPLITTABLEPOT, 0);
                    break;
                }
            }

        }

    }

    /**
     * Rebuilds the call checkbox of the open pre-bet panel for the current bet. A bet to match
     * shows a call box in place of check, labelled with the player's chips when the bet is larger.
     * The box stays checked only if its label is unchanged. Example: a preset Call 200 is
     * unchecked when the label becomes Call 400.
     */
    void updateprebetPanel() {
        try {
            if (Assets.prebettingPanel.isVisible()) {
                if (pokerTable.bet > 0 && pokerTable.bet != pokerTable.getYourPlayer().getPlayerBet()) {
                    boolean wasChecked = Assets.btn_precall.isChecked();

                    Assets.btn_precheck.setVisible(false);
                    Assets.btn_precall.remove();
                    Assets.btn_precall = null;
                    if (pokerTable.bet > pokerTable.getYourPlayer().getPlayerChips()) {
                        Assets.btn_precall = new CheckBox(" Call "
                                + pokerTable.getYourPlayer().getPlayerChips(),
                                Assets.cStyle);
                        Assets.btn_precall.getLabel().setFontScale(
                                Utils.adjustHgt1(12)
                                        / Assets.btn_precall.getLabel().getStyle().font
                                        .getBounds("M").height);
                    } else {
                        Assets.btn_precall = new CheckBox(" Call "
                                + pokerTable.bet, Assets.cStyle);
                        Assets.btn_precall.getLabel().setFontScale(
                                Utils.adjustHgt1(12)
                                        / Assets.btn_precall.getLabel().getStyle().font
                                        .getBounds("M").height);
                    }
                    Assets.btn_precall.getLabel().pack();
                    Assets.btn_precall.pack();
                    Assets.btn_precall.setWidth(Assets.btn_precheckorfold.getWidth());
                    Assets.btn_precall.setHeight(Assets.btn_precall.getHeight() * 1.3f);
                    Assets.btn_precall.setPosition(Assets.btn_precheck.getX(),
                            Assets.btn_precallany.getY());
                    Assets.btn_precall.getLabel().setAlignment(1);
                    Assets.prebettingPanel.addActor(Assets.btn_precall);

                    Assets.btn_precall.setVisible(true);
                    // callText remembers the label last shown, to detect a changed amount.
                    if (!Assets.btn_precall.getText().toString().equals(callText)) {
                        callText = Assets.btn_precall.getText().toString();
                        Assets.btn_precall.setChecked(false);
                    } else {
                        Assets.btn_precall.setChecked(wasChecked);
                    }
                } else {
                    // With nothing to match, check replaces call.
                    Assets.btn_precall.setVisible(false);
                    Assets.btn_precheck.setVisible(true);
                }
            }
        } catch (Exception e) {
            ErrorHandler.handleException(e);
        }
    }

    public boolean isAscii(String v) {
        for (int i = 0; i < v.length(); i++) {
            // any bit above the lowest seven means a non-ASCII char
            if (((short) v.charAt(i) & 0xff80) != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Announces the single remaining player, the first playing player who has not folded, and
     * moves all coins to them. A name that is not ASCII is shown as its name image beside the
     * label.
     */
    public void announceMidResult() {
        Player winner = null;

        for (Player player : pokerTable.getPlayers()) {
            if (player.isPlaying && !player.hasFolded) {
                winner = player;
                break;
            }
        }
        if (winner != null) {
            winner.showWinner();
            anims.playSound(Assets.s_win);
            // A name with non-ASCII characters is left out of the text here.
            Label messagelabel = setActionString(((isAscii(winner.player_name))
                    ? (winner.player_name)
                    : "") + " WINS");
            if (messagelabel != null) {
                if (!isAscii(winner.player_name)) {
                    imgderived.img = winner.img_playerName;
                    imgderived
                            .setPosition(
                                    messagelabel.getX()
                                            - imgderived.getPrefWidth(),
                                    messagelabel.getY()
                                            + messagelabel.getHeight()
                                            / 2
                                            - imgderived.getPrefHeight()
                                            / 2);

                    imgderived.setSize(imgderived.getPrefWidth(),
                            imgderived.getPrefHeight());

                    // The padded text leaves room for the name image. setActionString clears
                    // imgderived.img, so it is set again after the call.
                    setActionString("                       WINS");
                    imgderived.img = winner.img_playerName;
                }
            }
        }

        anims.moveAllCoinsToWinner(winner);

    }

    /**
     * Refreshes the pre-bet panel first, since another player's move may have changed the bet to
     * match. With no action, control goes straight back to the communicator.
     */
    public boolean playOthersActions(Player player, UserAction action, boolean isRoundOver) {
        updateprebetPanel();// currentBet has changed

        if (action != null) {
            return playAction(player, action, isRoundOver);
        } else {
            return communicator.processSecondMsg();
        }

    }

    /**
     * Every player's label goes back to the name image, then only the given player shows the move
     * text.
     */
    void setMove(Player player, String move) {
        for (Player player1 : pokerTable.getPlayers()) {
            player1.txt_playerName
                    .setText("" + player1.player_name);
            player1.txt_playerName.setVisible(false);
            player1.img_playerName.setVisible(true);
        }
        if (player != null) {
            player.txt_playerName.setText(move);
            player.txt_playerName.setVisible(true);
            player.img_playerName.setVisible(false);
        }
    }

    /**
     * Splits a line at "-" and adds it to chat with the second part in bold. Example: "P1 - BET
     * 100" gives "P1 -<B> BET 100</B>". Parts after a second "-" are dropped, and a line without
     * "-" fails and adds nothing.
     */
    public void addChat(String str) {
        try {
            String prevName;
            String[] words = str.split("-");
            prevName = words[0];
            String prevMsg = (words[1]);
            game.gameParameters.chatListener.addChat(null,
                    prevName + "-<B>" + prevMsg + "</B>");
        } catch (Throwable t) {

        }

    }

    /**
     * Replays another player's move. Betting moves add to the player's bet, mark all-ins, label
     * the seat, add a chat line and throw coins; their THROWBETCOINS callback continues play.
     * Check and fold end the round on isRoundOver, or hand control back to the communicator unless
     * the local player is acting. Returns the communicator's answer in that case, otherwise false.
     */
    public boolean playAction(Player player, UserAction userAction, boolean isRoundOver) {
        try {
            // The player has acted, so their wait timer stops.
            player.stopPlayerWait();
            player.acted = true;
            if (userAction.action.equals("BET")) {
                // A bet above the table bet becomes the bet to match.
                if (userAction.bet > pokerTable.bet)
                    pokerTable.bet = userAction.bet;
                player.addPlayerBet(userAction.bet);
                if (userAction.allIn) {
                    anims.playSound(Assets.s_allin);
                    player.isAllIn = true;
                    player.setInAllPot(player.getPlayerBet());
                    setMove(player, "ALLIN");
                    addChat(player.getName().toUpperCase() + " - ALLIN " + (long) (player.getPlayerBet()));
                } else {
                    anims.playSound(Assets.s_call);
                    setMove(player, "BET");
                    addChat(player.getName().toUpperCase() + " - BET " + (long) (player.getPlayerBet()));
                }

                throwPlayerBet(player, userAction.bet, false, null);
            } else if (userAction.action.equals("RAISE")) {
                player.addPlayerBet(userAction.bet);
                if (userAction.allIn) {
                    anims.playSound(Assets.s_allin);
                    player.isAllIn = true;
                    player.setInAllPot(player.getPlayerBet());
                    setMove(player, "ALLIN");
                    addChat(player.getName().toUpperCase() + " - ALLIN " + (long) (player.getPlayerBet()));
                } else {
                    anims.playSound(Assets.s_raise);
                    setMove(player, "RAISE");
                    addChat(player.getName().toUpperCase() + " - RAISE " + (long) (player.getPlayerBet()));
                }
                // For a raise the table bet follows the player's total bet, not the raised amount.
                if (player.getPlayerBet() > pokerTable.bet)
                    pokerTable.bet = player.getPlayerBet();

                throwPlayerBet(player, userAction.bet, false, null);
            } else if (userAction.action.equals("CALL")) {
                // A call that closes the round asks THROWBETCOINS to move the bets to the centre
                // once its coins land.
                if (isRoundOver) {
                    shouldMoveCoinsToCenterAfterThrowingCoins = true;
                }
                player.addPlayerBet(userAction.bet);
                if (userAction.allIn) {
                    anims.playSound(Assets.s_allin);
                    player.isAllIn = true;
                    player.setInAllPot(player.getPlayerBet());
                    setMove(player, "ALLIN");
                    addChat(player.getName().toUpperCase() + " - ALLIN " + (long) (player.getPlayerBet()));
                } else {
                    anims.playSound(Assets.s_call);
                    setMove(player, "CALL");
                    addChat(player.getName().toUpperCase() + " - CALL " + (long) (player.getPlayerBet()));
                }
                throwPlayerBet(player, userAction.bet, false, null);
            } else if (userAction.action.equals("CHECK")) {
                anims.playSound(Assets.s_check);
                setMove(player, "CHECK");
                addChat(player.getName().toUpperCase() + " - CHECK");
                // Check and fold throw no coins, so the round end or the next message is taken up
                // here.
                if (isRoundOver) {
                    moveBetsToCenterPot();
                } else if (!pokerTable.getYourPlayer().acting) {
                    return communicator.processSecondMsg();
                }
                return false;
            } else if (userAction.action.equals("FOLD")) {
                anims.playSound(Assets.s_fold);
                player.hasFolded = true;
                fold(player);
                setMove(player, "FOLD");
                addChat(player.getName().toUpperCase() + " - FOLD");
                if (isRoundOver) {
                    moveBetsToCenterPot();
                } else if (!pokerTable.getYourPlayer().acting) {
                    return communicator.processSecondMsg();
                }
                return false;
            }

        } catch (Exception e) {
            ErrorHandler.handleException(e);
        }
        return false;
    }

    /**
     * Shows "$$$" and the number at the top left on stageButtons. The label is built once and then
     * removed and re-added each time, so it ends up on top.
     */
    public static void showYourPlayerTotalCoins(int number) {
        if (totalPlayerCash == null) {
            TextButton.TextButtonStyle tbStyle = new TextButton.TextButtonStyle(Assets.blackbg, null,
                    null, null);

            tbStyle.font = Assets.font2;
            tbStyle.fontColor = Color.GREEN;

            totalPlayerCash = new TextButton("$" + number, tbStyle);

            totalPlayerCash.getLabel().setFontScale(
                    Utils.adjustHgt1(12)
                            / totalPlayerCash.getLabel().getStyle().font
                            .getBounds("M").height);

            totalPlayerCash.setPosition(100, 100);

            totalPlayerCash.setDisabled(true);

            totalPlayerCash.pad(1);
            totalPlayerCash.pack();
        }
        totalPlayerCash.remove();
        totalPlayerCash.setText("$$$" + number);
        totalPlayerCash.pad(1);
        totalPlayerCash.pack();
        totalPlayerCash.setPosition(0, Assets.CAMERA_HEIGHT
                - totalPlayerCash.getPrefHeight());
        stageButtons.addActor(totalPlayerCash);
        totalPlayerCash.setVisible(true);

    }

    /**
     * Disabled buttons are drawn at half opacity.
     */
    public static void disable(Button b, boolean disable) {
        b.setDisabled(disable);
        if (b.isDisabled()) {
            b.setColor(b.getColor().r, b.getColor().g, b.getColor().b, 0.5f);
        } else {
            b.setColor(b.getColor().r, b.getColor().g, b.getColor().b, 1f);
        }

    }

    public void clearUserActions() {
        userActions.clear();
    }

    public boolean disconnectionStarted = false;

    /**
     * Called by the table timer. Outside the wait for a new game, a timer that runs out while a
     * reply was awaited ends the session as a network issue.
     */
    @Override
    public void timerFinished() {
        if (communicator.waitForNewGame != true) {

            timerActor.timetext.setText(" 0");
            if (actionToTake != null && disconnectedDueToNetworkIssue != true) {
                setChipsToZero = true;
                getOutOfGame("NETWORK ISSUE",
                        "Your Internet connection is Intermittent. \nWe cannot continue your multiplayer game.", false);
                needExitDialog = false;
                disconnectToGameServer(true);
                actionToTake = null;
                disconnectedDueToNetworkIssue = true;

            }

        }
    }

    /**
     * Waits one second through a hidden image's tween, then MYPLAYERTIMERFINISHED calls
     * timerFinishedNew for the local player.
     */
    public void yourPlayerTimerFinished() {
        Image rangeImage = new Image(Assets.cardback);
        rangeImage.setVisible(false);
        Tween.to(rangeImage, ActorAccessor.CPOS_XY, 1f)
                .setCallbackTriggers(TweenCallback.COMPLETE).setUserData(
                new UserData(AllAnimations.MYPLAYERTIMERFINISHED, null))
                .setCallback(anims.tweenCallback).start(manager);
    }

    /**
     * Restarts the timer to wait for the next message, and for the local player performs the
     * timeout fold.
     */
    public void timerFinishedNew(Player player) {

        if (communicator.waitForNewGame != true) {
            startTimerForTime(null, ChannelCommunicator.WAIT_TIME_FOR_MSGS, "ACTION");
            if (player.isYou()) {
                checkOrFoldPressed(player, true);
            }
        }
    }

    /**
     * Folds for the local player if a turn is pending. With timedout, the third timeout in a row
     * (counter 3) ends the session as inactivity instead; any button press resets the count.
     */
    public void checkOrFoldPressed(Player player, boolean timedout) {
        try {
            try {
                if (actionsAllowed != null && timedout) {
                    player.timeOutCounter++;
                    if (player.timeOutCounter > 2) {
                        inActivityDisconnect();
                        return;
                    }

                }
            } catch (Throwable e) {
                ErrorHandler.handleException(e);
            }


            // The fold is only sent while the server allows actions.
            if (actionsAllowed != null) {
                hidePreBetPanel();
                anims.playSound(Assets.s_fold);
                fold(pokerTable.getYourPlayer());
                pokerTable.getYourPlayer().hasFolded = true;
                communicator.sendActions(new UserAction("FOLD", 0, false), timedout);
                setMove(pokerTable.getYourPlayer(), "FOLD");
            }
        } catch (Exception e) {
            ErrorHandler.handleException(e);
        }

    }

    /**
     * Removes a dialog together with its dim background.
     */
    void removeLibgdxDialog(LibgdxDialog libgdxDialog) {
        libgdxDialog.remove();
        anims.removeDialogBg();
    }

    /**
     * MENU toggles settings. BACK closes a full-screen panel first; a dialog that does not allow
     * popout swallows it; otherwise it closes the screenshot, cancels an open quit dialog or opens
     * one, or exits at once when needExitDialog is false.
     */
    @Override
    public boolean keyDown(GameScreen<PokerGame>.KeyCode keyCode) {
        try {
            // Any key press removes the news view.
            game.platFormSpecific.removeNewsView(false);
        } catch (Throwable e) {
            ErrorHandler.handleException(e);
        }
        if (keyCode.key == Keys.MENU && keyCode.count == 1) {
            settingsOnClick();
        } else if (keyCode.key == Keys.BACK && keyCode.count == 1) {
            try {
                if (pokerTable.fullScreenPanelON) {
                    game.platFormSpecific.removeFullScreenPanels();
                    pokerTable.fullScreenPanelON = false;
                    return true;
                }
            } catch (Throwable e) {
                ErrorHandler.handleException(e);
            }
            try {
                if (finishDialog != null) {
                    if (finishDialog.allowPopout != true) {
                        return false;
                    }
                }
            } catch (Throwable x) {

            }
            if (needExitDialog) {
                if (screenshotVisible) {
                    screenshotVisible = false;
                    closeScreenshot();
                } else if (isExitFromGameDialogOn) {
                    if (finishDialog != null) {
                        finishDialog.clickCancel();
                    }
                } else {
                    showGameExitDialog();
                }

            } else {
                exitGame(true);
            }
        }
        return false;
    }

    /**
     * The bank object comes from the score listener held in the game parameters.
     */
    public GameBank getGameBank()
    {
        return game.gameParameters.scoreListener.getGameBank();
    }

    /**
     * Passes both balances to the score listener, if any, then uploads the score.
     */
    public void updateScore(double coinsBal, double chipsBal) {
        try {

            if (scoreListener != null) {

                scoreListener.updateScore(coinsBal, chipsBal);
            }
            game.platFormSpecific.uploadScoreToMW();
        } catch (Throwable e) {
            ErrorHandler.handleException(e);
        }
    }

    /**
     * Final teardown before Gdx.app.exit: stops all tweens, removes each seated player, saves the
     * balance when writeToDisc is set, and shows an ad when asked.
     */
    private void exitGame(boolean showad) {

        try {
            manager.killAll();
        } catch (Exception e) {
            ErrorHandler.handleException(e);
        }
        try {
            // Null entries are skipped and any failure while removing players is ignored, so the
            // exit goes on.
            Iterator<Player> iter = pokerTable.getPlayers().iterator();
            while (iter.hasNext()) {

                Player p = iter.next();
                if (p == null)
                    continue;

                pokerTable.leavePlayer(p);
            }

        } catch (Exception e) {

        }

        try {
            if (writeToDisc) {
                updateScore(getGameBank().getAvailableCoins(),
                        pokerTable.getYourPlayer().getChips());
            }
        } catch (Exception e) {

        }
        if (showad) {
            try {
                game.platFormSpecific.showAd();
            } catch (Throwable t) {

            }
        }

        Gdx.app.exit();
    }

    void launchHelp() {
        game.launchActivity(Assets.HELP_ACTIVITY);
    }

    /**
     * Opens the platform's purchase screen, tagged with the source that asked for it.
     */
    void launchPurchaseActivity(boolean forColdStart, String offerString) {

        game.platFormSpecific.launchPurchaseActivity(
                forColdStart, offerString);

    }

    void closeScreenshot() {

        game.closeScreenshot();
    }

    /**
     * Reads the frame on the calling thread, then on a background thread scales it to at most 960
     * pixels wide, draws it inside a frame bitmap, encodes it as PNG and hands the bytes to the
     * game.
     */
    void launchScreenshot() {
        try {
            screenshotVisible = true;
            // The pixels must be read here, on the render thread where the GL context lives; the
            // rest can run on the background thread.
            final Pixmap source = getScreenshot(0, 0, Gdx.graphics
                            .getWidth(), Gdx.graphics.getHeight(),
                    true);

            new Thread() {
                @Override
                public void run() {
                    try {
                        // Example: a 1280x720 screen gives width 960 and height 960*720/1280 =
                        // 540; the whole frame is drawn into a 740 by 416 area at (104, 80), with
                        // all these offsets scaled from a 960-wide layout.
                        int width = Gdx.graphics.getWidth() > 960
                                ? 960
                                : Gdx.graphics.getWidth();
                        final int height = (width != Gdx.graphics.getWidth())
                                ? (int) (960.0 * Gdx.graphics.getHeight() / Gdx.graphics
                                .getWidth())
                                : Gdx.graphics.getHeight();
                        Pixmap dest = new Pixmap(width, height, source
                                .getFormat());
                        dest.drawPixmap(source, 0, 0, Gdx.graphics.getWidth(),
                                Gdx.graphics.getHeight(), (width != 960)
                                        ? (int) (104 * width / 960.0f)
                                        : 104,
                                (width == 960) ? 80 : (int) (80 * width / 960.0f),
                                (width == 960) ? 740 : (int) (740 * width / 960.0f),
                                (int) (((width == 960) ? 740.0f : 740 * width / 960.0f)
                                        * Gdx.graphics.getHeight() / Gdx.graphics
                                        .getWidth()));
                        // The full-size source is freed as soon as it has been scaled.
                        source.dispose();

                        Bitmap stretchable = BitmapFactory.decodeResource(
                                game.platFormSpecific.getKnownActivity()
                                        .getResources(), R.drawable.bg_snapshot);

                        Pixmap stretchablePixmap = bitmapToPixmap(stretchable);

                        int tlx = 0;
                        int tly = 0;

                        int tlheight = stretchable.getHeight();
                        int tlwidth = stretchable.getWidth();

                        // The frame bitmap is stretched across the image, inset by 40 scaled units
                        // on each side.
                        dest.drawPixmap(stretchablePixmap,
                                0,
                                0,
                                tlwidth,
                                tlheight,
                                tlx + (width != 960 ? (int) (40 * width / 960.0f)
                                        : 40),
                                tly,
                                (width)
                                        - (width != 960 ? (int) (80 * width / 960.0f)
                                        : 80),
                                (int) (width * Gdx.graphics.getHeight() / Gdx.graphics
                                        .getWidth()));

                        stretchablePixmap.dispose();
                        stretchablePixmap = null;
                        stretchable.recycle();
                        stretchable = null;
                        // Encoded with the PNG class below, which writes the pixels uncompressed.
                        byte[] imageBytes = PNG.toPNG(dest);
                        dest.dispose();
                        dest = null;

                        game.launchScreenshot(imageBytes);
                    } catch (Throwable t) {
                        ErrorHandler.handleException(t);
                    }
                }
            }.start();

        } catch (Exception e) {
            ErrorHandler.handleException(e);
        }
    }

    /**
     * Converts an Android bitmap to a libGDX Pixmap by compressing it to PNG bytes in memory and
     * decoding those. The buffer starts at two bytes per pixel, and while compress reports failure
     * it is retried 1.5 times larger. Example: 100x50 starts at 10000 bytes, then 15000.
     */
    public static Pixmap bitmapToPixmap(Bitmap bitmap) {
        int size = bitmap.getWidth() * bitmap.getHeight() * 2;
        while (true) {
            ByteArrayOutputStream out = new ByteArrayOutputStream(size);
            if (bitmap.compress(Bitmap.CompressFormat.PNG, 0, out)) {

                byte[] data = out.toByteArray();
                try {
                    out.close();
                } catch (IOException e) {
                    ErrorHandler.handleException(e);
                }
                bitmap = null;
                out = null;
                return new Pixmap(data, 0, data.length);
            }
            size = size * 3 / 2;
        }
    }

    /**
     * Reads a w by h rectangle of the frame buffer into an RGBA8888 Pixmap, optionally flipping it
     * so the first row is the top of the screen.
     */
    public Pixmap getScreenshot(int x, int y, int w, int h, boolean flipY) {

        // Pack alignment 1 makes glReadPixels write rows of exactly w*4 bytes, which the row copy
        // below relies on.
        Gdx.gl.glPixelStorei(GL20.GL_PACK_ALIGNMENT, 1);
        Pixmap pixmap = new Pixmap(w, h, Pixmap.Format.RGBA8888);
        ByteBuffer pixels = pixmap.getPixels();
        Gdx.gl.glReadPixels(x, y, w, h, GL20.GL_RGBA, GL20.GL_UNSIGNED_BYTE,
                pixels);
        final byte[] lines = new byte[w * h * 4];

        // GL rows start at the bottom, so row i of the result comes from row h-i-1. Example: with
        // h = 3, rows 0, 1 and 2 come from rows 2, 1 and 0.
        if (flipY) {
            final int numBytesPerLine = w * 4;
            for (int i = 0; i < h; i++) {
                pixels.position((h - i - 1) * numBytesPerLine);
                pixels.get(lines, i * numBytesPerLine, numBytesPerLine);
            }
            pixels.clear();
            pixels.put(lines);
        } else {
            pixels.clear();
            pixels.get(lines);
        }
        return pixmap;

    }

    /**
     * Flips the sound-effect switch and stores it at once.
     */
    void onSoundClick() {

        if (Assets.sfx) {
            Assets.sfx = false;
        } else {
            Assets.sfx = true;
        }
        Preferences prefs = Gdx.app.getPreferences(Assets.PREFS_NAME);
        prefs.putBoolean("keysfx", Assets.sfx);
        prefs.flush();

    }

    /**
     * Flips the music switch, stores it, and starts or stops the music to match.
     */
    void onMusicClick() {
        if (Assets.music) {
            Assets.music = false;
        } else {
            Assets.music = true;
        }
        Preferences prefs = Gdx.app.getPreferences(Assets.PREFS_NAME);
        prefs.putBoolean("keymusic", Assets.music);
        prefs.flush();

        if (Assets.music) {
            MWActivity.startBBMusic(false);
        } else {
            MWActivity.stopSoundsNOW();
        }
    }

    /**
     * Frees cached gift images, empties the containers and kills tweens, unloads shared resources
     * and disposes both stages, then nulls the statics so a later screen starts afresh.
     */
    @Override
    public void dispose() {
        super.dispose();

        try {
            for (int i = 0; i < loadedMyImages.length; i++) {
                if (loadedMyImages[i] != null) {
                    loadedMyImages[i].dispose();
                    loadedMyImages[i] = null;
                }
            }

        } catch (Throwable t) {
        }


        reset(true);
        manager.killAll();
        Assets.playerInfoPanel.dispose();
        stage.clear();
        stageButtons.clear();
        LoadingScreen.unloadAllResources();

        stage.dispose();
        stageButtons.dispose();
        manager = null;
        stage = null;

        stageButtons = null;

        System.gc();
    }

    /**
     * Shows the local player's message in their bubble and sends it to the table.
     */
    @Override
    public void sendChat(String msg) {
        try {
            showChatBubble(pokerTable.getYourPlayer(), msg);
            communicator.sendChatMessage(msg);
        } catch (Exception e) {
            ErrorHandler.handleException(e);
        }
    }

    /**
     * Called when downloaded images change; the work is posted to the render thread, where actors
     * and textures may be touched.
     */
    @Override
    public void dataChanged() {

        Gdx.app.postRunnable(new Runnable() {

            @Override
            public void run() {
                try {
                    game.imagesDownloaded();
                } catch (Throwable t) {
                    ErrorHandler.handleException(t);
                }
                // Players without an image URL are skipped, as are bitmaps that are missing or
                // already recycled.
                for (Player p : pokerTable.getPlayers()) {
                    if (p == null || p.playerImageURL == null) {
                        continue;
                    }
                    try {
                        MWBitmap bmp = imageDownloader.getBitmap(p.playerImageURL);

                        if (bmp != null) {
                            if (bmp.bitmap != null) {
                                if (!bmp.bitmap.isRecycled()) {

                                    // Each player takes the downloaded avatar once; later
                                    // callbacks skip players already using it.
                                    if (p.usingDownloadedImage != true) {
                                        if (p.playerRoundedImage == null) {
                                            // The local player's avatar is drawn at 60 and the
                                            // others at 50, times Assets.RATIO, centred on the
                                            // chair.
                                            p.playerRoundedImage = new RoundedCornerImage(
                                                    game,
                                                    (int) (((p.isYou() == true)
                                                            ? 60.000004f
                                                            : 50.0f) * Assets.RATIO),
                                                    bmp.bitmap);
                                            p.playerRoundedImage
                                                    .setPosition(
                                                            p.getChair().playerChairPos.x
                                                                    - p.playerRoundedImage
                                                                    .getWidth()
                                                                    / 2,
                                                            p.getChair().playerChairPos.y
                                                                    - p.playerRoundedImage
                                                                    .getHeight()
                                                                    / 2);
                                            stage.addActor(p.playerRoundedImage);

                                        } else {
                                            p.playerRoundedImage
                                                    .setBitmap(bmp.bitmap);
                                        }

                                        p.usingDownloadedImage = true;

                                    }
                                }

                            }
                        }

                    } catch (Exception e) {
                        ErrorHandler.handleException(e);
                    }
                }
            }
        });
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
    }

    /**
     * Builds a ZLIB stream from stored (uncompressed) deflate blocks, for the PNG writer.
     */
    static class ZLIB {
        final static int BLOCK_SIZE = 32000; // Must fit in the 16-bit length field of a stored block

        /**
         * Converts a byte array into a ZLIB stream made of uncompressed
         * deflate blocks.
         *
         * @param dataUncompressed The bytes to be wrapped
         */

        public static byte[] toZLIB(byte dataUncompressed[])
                throws IOException {
            // Capacity guess: data plus header and checksum plus five header bytes per block.
            ByteArrayOutputStream buf = new ByteArrayOutputStream(
                    dataUncompressed.length + 6
                            + dataUncompressed.length / BLOCK_SIZE * 5);
            DataOutputStream data = new DataOutputStream(buf);

            // Write header
            data.writeByte(0x08); // CMF bit field = deflate with 256 byte window
            data.writeByte(0x1D); // FLG bit field

            int ptr = 0;
            // Full blocks are written while more than BLOCK_SIZE bytes remain, so the final block,
            // marked last, is always written, even for empty input, where it has length 0.
            // Example: 70000 bytes give blocks of 32000, 32000 and 6000.
            for (; dataUncompressed.length - ptr > BLOCK_SIZE; ptr += BLOCK_SIZE) {
                writeUncompressedDeflateBlock(data, false, dataUncompressed,
                        ptr, (char) BLOCK_SIZE);
            }
            writeUncompressedDeflateBlock(data, true, dataUncompressed, ptr,
                    (char) (dataUncompressed.length - ptr));

            // The stream ends with the Adler-32 checksum of the uncompressed data.
            data.writeInt(calcADLER32(dataUncompressed));
            return buf.toByteArray();
        }

        /**
         * Writes an uncompressed deflate block.
         *
         * @param dataOutput         The DataOutputStream to write the block to
         * @param isLastDeflateBlock Boolean specifying if this is the last block
         * @param dataUncompressed   The bytes of uncompressed data
         * @param dataIndex          The index in the buffer of the data to be written
         * @param dataLength         The length of the data to be written
         */

        private static void writeUncompressedDeflateBlock(
                DataOutputStream dataOutput, boolean isLastDeflateBlock,
                byte dataUncompressed[], int dataIndex, char dataLength)
                throws IOException {
            // Write deflate block header/footer
            dataOutput.writeByte(isLastDeflateBlock ? 0x01 : 0x00);

            // Write length of data as unsigned less significant byte order
            dataOutput.writeByte((byte) (dataLength
                    & 255/* 0b00000000000000000000000011111111 */));
            // Example: a 6000-byte block (0x1770) writes 0x70 then 0x17, and its complement 0xE88F
            // writes 0x8F then 0xE8.
            dataOutput.writeByte((byte) ((dataLength & 65280/*
                                                             * 0b00000000000000001111111100000000
															 */) >> 8));

            // Write one's complement of the length, less significant byte first
            char oneComplement = (char) ~dataLength;
            dataOutput.writeByte((byte) (oneComplement & 255/*
                                                             * 0b00000000000000000000000011111111
															 */));
            dataOutput.writeByte((byte) ((oneComplement & 65280/*
                                                                * 0b00000000000000001111111100000000
																*/) >> 8));

            // Write the data
            dataOutput.write(dataUncompressed, dataIndex, dataLength);
        }

        /**
         * Calculates an ADLER32 checksum.
         *
         * @param data The bytes we want to calculate the ADLER32 checksum for
         * @return The ADLER32 checksum
         */

        private static int calcADLER32(byte data[]) {
            int s1 = 1; // Lower 16bit int of the Adler32 checksum
            int s2 = 0; // Upper 16bit int of the Adler32 checksum

            // Both sums are kept modulo 65521 on every byte, so they never overflow.
            for (int i = 0; i < data.length; i++) {
                int intval;
                // Java bytes are signed; adding 256 to negatives gives 0 to 255, so -1 becomes
                // 255.
                if (data[i] >= 0) {
                    intval = (int) data[i];
                } else {
                    intval = data[i] + 256;
                }

                // Example: the single byte 97 gives s1 = 98 and s2 = 98, so the checksum is (98 <<
                // 16) + 98.
                s1 = (s1 + intval) % 65521;
                s2 = (s2 + s1) % 65521;
            }

            return (s2 << 16) + s1;
        }
    }

    /**
     * Writes a Pixmap as a PNG file: signature, IHDR, IDAT and IEND chunks, with the pixel data
     * stored uncompressed.
     */
    public static class PNG {
        /**
         * CRC lookup table, built on first use by updateCRC.
         */
        static int crcTable[];

        /**
         * Converts a Pixmap to a byte array in PNG format. Uncompressed.
         */

        public static byte[] toPNG(Pixmap image) throws IOException {
            // The fixed eight-byte PNG file signature.
            byte[] magic = new byte[]{(byte) 0x89, (byte) 'P', (byte) 'N',
                    (byte) 'G', (byte) 0x0D, (byte) 0x0A, (byte) 0x1A,
                    (byte) 0x0A};

            byte header[] = createHeaderChunk(image.getWidth(), image
                    .getHeight());
            byte data[] = createDataChunk(image);
            byte trailer[] = createTrailerChunk();

            ByteArrayOutputStream ms = new ByteArrayOutputStream(magic.length
                    + header.length + data.length + trailer.length);
            ms.write(magic);
            ms.write(header);
            ms.write(data);
            ms.write(trailer);

            return ms.toByteArray();
        }

        /**
         * Creates a header chunk
         */

        public static byte[] createHeaderChunk(int w, int h) throws IOException {
            // Create stream
            ByteArrayOutputStream b = new ByteArrayOutputStream(13);
            // The IHDR data is 13 bytes: width and height as 4-byte big-endian ints, then five
            // one-byte fields.
            DataOutputStream o = new DataOutputStream(b);

            // Write Chunk
            o.writeInt(w);
            o.writeInt(h);
            o.writeByte(8); // Bits per colour per pixel (8 bit red/green/blue)
            o.writeByte(6); // Colour format (RGBA = 6, RGB = 2, Palette = 3,
            // Greyscale = 0, Greyscale w/alpha = 4)
            o.writeByte(0); // Compression type, 0 = deflate
            o.writeByte(0); // Filter, 0 = standard
            o.writeByte(0); // No interlacing

            // Dump into chunk with header
            return toChunk("IHDR", b.toByteArray());
        }

        /**
         * Lays out the rows with one filter byte of 0 in front of each and four bytes per pixel,
         * then wraps them in ZLIB. Example: a 2x2 image needs 2*(1+8) = 18 bytes.
         */
        public static byte[] createDataChunk(Pixmap image) throws IOException {
            int w = image.getWidth();
            int h = image.getHeight();
            byte data[] = new byte[(4 * (w * h))
                    + h]; // Includes alpha channel and one filter byte per row

            // Write image
            for (int y = 0, i = 0; y < h; y++) {
                // Filter type = 0
                data[i++] = 0;
                // Pixels are read left to right from the Pixmap and written in its own row order.
                for (int x = 0; x < w; x++) {
                    // Get pixel colour
                    int colour = image.getPixel(x, y);

                    // Unpack to components
                    int alpha = (colour >> 24) & 0xFF;
                    int red = (colour >> 16) & 0xFF;
                    int green = (colour >> 8) & 0xFF;
                    int blue = colour & 0xFF;

                    // Test values
                    if (alpha < 0 || alpha > 255 || red < 0 || red > 255 || green < 0 || green > 255) {
                        int r = 0 / 0;
                    }

                    // Add chunk data
                    data[i++] = (byte) alpha;
                    data[i++] = (byte) red;
                    data[i++] = (byte) green;
                    data[i++] = (byte) blue;
                }
            }

            // Use ZLIB to wrap the data
            return toChunk("IDAT", toZLIB(data));
        }

        /**
         * IEND has no data; the chunk is only its length, type and CRC.
         */
        public static byte[] createTrailerChunk() throws IOException {
            // No trailer chunk as such, simply header and checksum
            return toChunk("IEND", new byte[0]);
        }

        /**
         * Chunk layout: a 4-byte length of the data only, the 4-byte type, the data, then a CRC
         * over type and data but not the length. Only the first four characters of id are used.
         */
        public static byte[] toChunk(String id, byte data[]) throws IOException {
            // Create stream
            ByteArrayOutputStream b = new ByteArrayOutputStream(data.length + 12);
            DataOutputStream o = new DataOutputStream(b);

            // Write length
            o.writeInt(data.length);

            // Write chunk type
            byte headerBytes[] = new byte[4];
            for (int i = 0; i < 4; i++) {
                headerBytes[i] = (byte) id.charAt(i);
            }
            o.write(headerBytes);

            // Write data
            o.write(data);

            // Create crc32 code for header+data

            int crc = -1;
            // The CRC starts at all ones and is inverted at the end, as PNG's CRC-32 requires.
            crc = updateCRC(crc, headerBytes);
            crc = updateCRC(crc, data);
            crc ^= -1;

            o.writeInt(crc);

            return b.toByteArray();
        }

        /**
         * Builds the CRC32 lookup table
         */

        public static void createCRCTable() {
            // Builds the 256-entry table for the byte-at-a-time CRC, one entry per possible byte
            // value, each from eight shift steps.
            crcTable = new int[256];

            for (int i = 0; i < 256; i++) {
                int c = i;
                for (int k = 0; k < 8; k++) {
                    if ((c & 1) > 0) {
                        c = 0xEDB88320 ^ (c >>> 1);
                    } else {
                        c = c >>> 1;
                    }
                }
                crcTable[i] = c;
            }
        }

        /**
         * Builds the table on first use, then folds each byte into crc.
         */
        public static int updateCRC(int crc, byte data[]) {
            if (crcTable == null) {
                createCRCTable();
            }

            for (int n = 0; n < data.length; n++) {
                // Each byte indexes the table with the low 8 bits of crc xor byte, and crc shifts
                // right by 8; the unsigned shift keeps the top bits at zero.
                crc = (crc >>> 8) ^ (crcTable[(crc ^ data[n]) & 0xff]);
            }

            return crc;
        }

        /**
         * Converts a byte array into a ZLIB stream. Uncompressed.
         *
         * @param dataUncompressed The bytes to be wrapped
         */

        public static byte[] toZLIB(byte dataUncompressed[])
                throws IOException {
            // Delegates to the stored-block ZLIB writer.
            return ZLIB.toZLIB(dataUncompressed);
        }

    }

    /**
     * Builds the small and big blind bubbles once, as disabled text buttons sharing one dark
     * style; the show methods reuse them.
     */
    public void initBlindsTextBubble() {
        TextButton.TextButtonStyle temp = new TextButton.TextButtonStyle(Assets.betBgdark, null, null, null);

        temp.font = Assets.font2;
        temp.fontColor = Color.WHITE;

        small_blind = new TextButton("0", temp);

        small_blind.getLabel().setFontScale(
                Utils.adjustHgt1(12)
                        / small_blind.getLabel().getStyle().font
                        .getBounds("M").height);

        small_blind.setPosition(100, 100);

        small_blind.setDisabled(true);

        small_blind.pad(1);
        small_blind.pack();

        big_blind = new TextButton("0", temp);

        big_blind.getLabel().setFontScale(
                Utils.adjustHgt1(12)
                        / big_blind.getLabel().getStyle().font.getBounds("M").height);

        big_blind.setPosition(100, 100);

        big_blind.setDisabled(true);

        big_blind.pad(1);
        big_blind.pack();
    }

    /**
     * Shows the small-blind bubble at the player's coin position. If it is already shown, the call
     * hides it instead.
     */
    public void showSmallBlindsBubble(Player player) {
        if (player == null) {
            return;
        } else if (isSmallBlindBubbleShown) {
            isSmallBlindBubbleShown = false;
            small_blind.remove();
            manager.killTarget(small_blind);
        } else {
            isSmallBlindBubbleShown = true;
            manager.killTarget(small_blind);
            small_blind.setColor(small_blind.getColor().r,
                    small_blind.getColor().g, small_blind.getColor().b, 0.1f);
            small_blind.remove();
            small_blind.setText("SMALL BLIND");
            small_blind.pad(0, 10, 0, 10);
            small_blind.pack();
            small_blind.setVisible(true);
            small_blind.setPosition(player.getChair().playerCoinPos.x
                            - small_blind.getWidth() / 2,
                    player.getChair().playerCoinPos.y - small_blind.getHeight()
                            - Utils.adjustWid(30));
            stage.addActor(small_blind);
            // The bubble fades in after 1 second over 1.5 seconds, then fades again after 0.1
            // second over 2.5 seconds, so smallBlindsBubbleTimeOver removes it about 5.1 seconds
            // after the start.
            Timeline
                    .createSequence()
                    .push(Tween.to(small_blind, ButtonAccessor.OPACITY, 1.5f).delay(1).ease(
                            TweenEquations.easeInOutQuad)).push(
                    Tween.to(small_blind, ButtonAccessor.OPACITY, 2.5f).target(1.5f)
                            .delay(0.1f).ease(TweenEquations.easeInOutQuad))
                    .setCallbackTriggers(TweenCallback.COMPLETE).setCallback(
                            smallBlindsBubbleTimeOver).start(manager);
        }

    }
    /**
     * Same as the small-blind bubble, for the big blind, with its own shown flag and timeout
     * callback.
     */
    public void showBigBlindsBubble(Player player) {
        if (player == null) {
            return;
        } else if (isBigBlindBubbleShown) {
            isBigBlindBubbleShown = false;
            big_blind.remove();
            manager.killTarget(big_blind);
        } else {
            isBigBlindBubbleShown = true;
            manager.killTarget(big_blind);
            big_blind.setColor(big_blind.getColor().r,
                    big_blind.getColor().g, big_blind.getColor().b, 0.1f);
            big_blind.remove();
            big_blind.setText("BIG BLIND");
            big_blind.pad(0, 10, 0, 10);
            big_blind.pack();
            big_blind.setVisible(true);
            big_blind.setPosition(player.getChair().playerCoinPos.x
                            - big_blind.getWidth() / 2,
                    player.getChair().playerCoinPos.y - big_blind.getHeight()
                            - Utils.adjustWid(30));
            stage.addActor(big_blind);
            Timeline
                    .createSequence()
                    .push(Tween.to(big_blind, ButtonAccessor.OPACITY, 1.5f).delay(1).ease(
                            TweenEquations.easeInOutQuad)).push(
                    Tween.to(big_blind, ButtonAccessor.OPACITY, 2.5f).target(1.5f)
                            .delay(0.1f).ease(TweenEquations.easeInOutQuad))
                    .setCallbackTriggers(TweenCallback.COMPLETE).setCallback(
                            bigBlindsBubbleTimeOver).start(manager);
        }

    }

    /**
     * Shows both blind bubbles together, or hides both if they are already shown. Nothing happens
     * unless both players are given.
     */
    public void showBlindsBubble(Player smallblindPlayer, Player bigblindPlayer) {
        if (smallblindPlayer == null || bigblindPlayer == null) {
            return;
        } else if (isBlindBubbleShown) {
            isBlindBubbleShown = false;
            small_blind.remove();
            big_blind.remove();
            manager.killTarget(small_blind);
            manager.killTarget(big_blind);
        } else {
            isBlindBubbleShown = true;
            manager.killTarget(small_blind);
            small_blind.setColor(small_blind.getColor().r,
                    small_blind.getColor().g, small_blind.getColor().b, 1f);
            small_blind.remove();
            small_blind.setText("SMALL BLIND");
            small_blind.pad(0, 10, 0, 10);
            small_blind.pack();
            small_blind.setVisible(true);
            small_blind.setPosition(smallblindPlayer.getChair().playerCoinPos.x
                            - small_blind.getWidth() / 2,
                    smallblindPlayer.getChair().playerCoinPos.y
                            - small_blind.getHeight() - Utils.adjustWid(30));
            stage.addActor(small_blind);
            // Only the small-blind tween carries blindsBubbleTimeOver, which removes both bubbles
            // 0.3 + 5 seconds after the start.
            Tween.to(
                    small_blind, ButtonAccessor.OPACITY, 5).target(1.5f).setCallbackTriggers(
                    TweenCallback.COMPLETE).setCallback(blindsBubbleTimeOver)
                    .delay(0.3f).ease(TweenEquations.easeInOutQuad).start(manager);

            manager.killTarget(big_blind);
            big_blind.setColor(big_blind.getColor().r,
                    big_blind.getColor().g, big_blind.getColor().b, 1f);
            big_blind.remove();
            big_blind.setText("BIG BLIND");
            big_blind.pad(0, 10, 0, 10);
            big_blind.pack();
            big_blind.setVisible(true);
            big_blind.setPosition(bigblindPlayer.getChair().playerCoinPos.x
                            - big_blind.getWidth() / 2,
                    bigblindPlayer.getChair().playerCoinPos.y
                            - big_blind.getHeight() - Utils.adjustWid(30));
            stage.addActor(big_blind);
            Tween.to(big_blind,
                    ButtonAccessor.OPACITY, 5).target(1.5f).setCallbackTriggers(
                    TweenCallback.COMPLETE).delay(0.3f).ease(
                    TweenEquations.easeInOutQuad).start(manager);
        }

    }

    /**
     * Breaks a string into lines of at most 30 characters by recursion. Example: 65 characters
     * give lines of 30, 30 and 5.
     */
    public String insertNewLineCharacter(String allowedString) {

        if (allowedString.length() <= 30) {
            return allowedString;

        } else
            return allowedString.substring(0, 30)
                    + "\n"
                    + insertNewLineCharacter(allowedString.substring(30,
                    allowedString.length()));
    }

    /**
     * Shows a chat bubble over the player, replacing any bubble still fading there.
     */
    public void showChatBubble(Player player, String msg) {
        if (player == null) {
            return;
        }
        try {
            if (msg != null && msg.length() > 0) {
                String temp = msg;
                // Long messages are cut to 22 characters plus "...", 25 in all.
                if (msg.length() > 25) {
                    temp = msg.substring(0, 22) + "...";
                }
                player.isChatBubbleShown = true;
                // Killing the old tween and resetting opacity restarts the bubble cleanly.
                manager.killTarget(player.chatBubble);

                player.chatBubble.setColor(player.chatBubble.getColor().r,
                        player.chatBubble.getColor().g,
                        player.chatBubble.getColor().b, 1f);
                player.chatBubble.remove();

                player.chatBubble.setText(temp);
                player.chatBubble.pad(5, 10, 23, 10);
                player.chatBubble.pack();

                player.chatBubble.setVisible(true);
                // Seats 0 and 4 put the bubble beside the chair; the others put it just above the
                // player's name label.
                if (player.getChair().getPosition() == 0
                        || player.getChair().getPosition() == 4) {
                    player.chatBubble
                            .setPosition(
                                    player.getChair().playerChairPos.x
                                            - Utils
                                            .adjustWid(10),
                                    player.getChair().playerChairPos.y);
                } else {
                    player.chatBubble
                            .setPosition(
                                    player.txt_playerName
                                            .getX(),
                                    player.txt_playerName
                                            .getY()
                                            + Utils
                                            .adjustHgt(10));

                }
                stage.addActor(player.chatBubble);
                // The fade runs 6 seconds after a 0.9-second delay; chatBubbleTimeOver then
                // removes the bubble using the player stored in the UserData.
                Tween
                        .to(player.chatBubble, ButtonAccessor.OPACITY, 6)
                        .target(1.5f).setCallbackTriggers(
                        TweenCallback.COMPLETE).setUserData(new UserData(
                        AllAnimations.REMOVECHATBUBBLE, new Object[]{player}))
                        .setCallback(chatBubbleTimeOver).delay(0.9f).ease(
                        TweenEquations.easeInOutQuad).start(manager);
            }
        } catch (Exception e) {
            ErrorHandler.handleException(e);
        }
    }

    /**
     * Pulses the opacity of the local player's border through a repeating timeline.
     */
    public void animatePlayerBorder(Player player) {
        try {
            Timeline
                    .createSequence()
                    .push(Tween.to(player.yourPlayerBorder, ActorAccessor.OPACITY, 0.2f)
                            .delay(0.1f).ease(TweenEquations.easeInOutQuad)).push(
                            Tween.to(player.yourPlayerBorder, ActorAccessor.OPACITY, 0.2f).delay(1)
                                    .ease(TweenEquations.easeInOutQuad)).pushPause(0.1f)
                    .repeat(7, 0.5f).start(manager);
        } catch (Exception e) {
            ErrorHandler.handleException(e);
        }
    }

    /**
     * Applies a cash change reported from outside the table on the render thread. In a tournament
     * it goes to the bank coins; otherwise it is added to the player's chips. Failures are
     * ignored.
     */
    @Override
    public void updateUI(final int myOfflineWinsOrLossCash) {

        try {
            Gdx.app.postRunnable(new Runnable() {

                @Override
                public void run() {
                    try {
                        if (game.gameParameters.gameType == GameType.TOURNAMENT) {

                            getGameBank()
                                    .setAvailableCoins(getGameBank()
                                            .getAvailableCoins()
                                            + myOfflineWinsOrLossCash);
                            pokerTable.getYourPlayer().updateChipsUI();
                        } else {
                            pokerTable.getYourPlayer().gainPlayerCash(
                                    myOfflineWinsOrLossCash);
                        }
                    } catch (Throwable t) {
                        // updating offline player cash
                    }
                }
            });
        } catch (Throwable t) {

        }
    }

    /**
     * Bounces the marker down by Utils.adjustHgt(12) and back; when the repeating timeline
     * completes, REMOVE_YOU_ARE_HERE_INDICATOR removes it.
     */
    public void animateYouAreHereIndicator(Player player) {
        try {
            if (player.you_are_here_indicator != null) {
                Timeline
                        .createSequence()
                        .push(Tween.to(player.you_are_here_indicator, ActorAccessor.CPOS_XY, 0.4f)
                                .target(
                                        player.you_are_here_indicator.getX()
                                                + player.you_are_here_indicator
                                                .getWidth() / 2,
                                        player.you_are_here_indicator.getY()
                                                + player.you_are_here_indicator
                                                .getHeight() / 2
                                                - Utils.adjustHgt(12)).ease(
                                        TweenEquations.easeInOutQuad)).push(
                                Tween.to(player.you_are_here_indicator, ActorAccessor.CPOS_XY, 0.4f)
                                        .target(
                                                player.you_are_here_indicator
                                                        .getX()
                                                        + player.you_are_here_indicator
                                                        .getWidth() / 2,
                                                player.you_are_here_indicator
                                                        .getY()
                                                        + player.you_are_here_indicator
                                                        .getHeight()
                                                        / 2).ease(
                                                TweenEquations.easeInOutQuad))
                                .pushPause(0.1f)
                        .setCallbackTriggers(TweenCallback.COMPLETE)
                        .setCallback(anims.tweenCallback).setUserData(new UserData(AllAnimations.REMOVE_YOU_ARE_HERE_INDICATOR, new Object[]{player})).repeat(28,
                        0.2f).start(manager);
            }
        } catch (Exception e) {
            ErrorHandler.handleException(e);
        }
    }

    /**
     * Pulses the winner's seat opacity a few times.
     */
    public void animateWinner(Player player) {
        try {
            Timeline
                    .createSequence()
                    .push(Tween.to(player.playerPlace, ActorAccessor.OPACITY, 0.2f).delay(0.3f)
                            .ease(TweenEquations.easeInOutQuad)).push(
                            Tween.to(player.playerPlace, ActorAccessor.OPACITY, 0.2f).delay(1f)
                                    .ease(TweenEquations.easeInOutQuad)).pushPause(0.1f)
                    .repeat(2, 0.5f).start(manager);
        } catch (Exception e) {
            ErrorHandler.handleException(e);
        }
    }

    /**
     * Shows a dealer message in the table's bubble, cut to 25 characters like player chat, and
     * removes it after the same 0.9 + 6-second fade.
     */
    public void showDealerMessage(String msg) {
        try {
            if (msg != null && msg.length() > 0) {
                String temp = msg;
                if (msg.length() > 25) {
                    temp = msg.substring(0, 22) + "...";
                }

                manager.killTarget(pokerTable.chatBubble);

                pokerTable.chatBubble.setColor(pokerTable.chatBubble
                        .getColor().r, pokerTable.chatBubble.getColor().g,
                        pokerTable.chatBubble.getColor().b, 1f);
                pokerTable.chatBubble.remove();

                pokerTable.chatBubble.setText(temp);
                pokerTable.chatBubble.pad(5, 10, 23, 10);
                pokerTable.chatBubble.pack();

                pokerTable.chatBubble.setVisible(true);

                stage.addActor(pokerTable.chatBubble);
                Tween
                        .to(pokerTable.chatBubble, ButtonAccessor.OPACITY, 6)
                        .target(1.5f).setCallbackTriggers(
                        TweenCallback.COMPLETE).setUserData(new UserData(
                        AllAnimations.REMOVEDEALERCHATBUBBLE, new Object[]{pokerTable}))
                        .setCallback(dealerChatBubbleTimeOver).delay(0.9f).ease(
                        TweenEquations.easeInOutQuad).start(manager);

            }
        } catch (Exception e) {
            ErrorHandler.handleException(e);
        }
    }

    /**
     * Animates a gift from the local player to everyone and tells the table.
     */
    public void moveGiftToAll(int giftid) {

        try {
            anims.moveGiftToAll(pokerTable.getYourPlayer(),giftid);
            communicator.sendGameGiftMessage(true, giftid, pokerTable.getYourPlayer().player_rds_id);

        } catch (Throwable t) {
            ErrorHandler.handleException(t);
        }
    }
    /**
     * Sends a gift to the player in the given chair; an empty chair does nothing.
     */
    public void moveGift(Chair chair, int i) {
        try {

            if (chair != null && chair.getPlayer() != null) {
                anims.moveGift(pokerTable.getYourPlayer(), chair.getPlayer(), i);
                communicator.sendGameGiftMessage(false, i, chair.getPlayer().player_rds_id);
            }
        } catch (Throwable t) {
            ErrorHandler.handleException(t);
        }
    }
    /**
     * Shows either buy chips or screenshot at the top centre. While the settings panel is open
     * nothing changes, since settingsOnClick hid both.
     */
    public void toggleCameraBuyChipsButtons(boolean show_buychips)
    {
        if (!settingsPanelON) {
            if (show_buychips) {
                Assets.btn_screenshot.setVisible(false);
                Assets.btn_buychips.setVisible(true);
            } else {
                Assets.btn_screenshot.setVisible(true);
                Assets.btn_buychips.setVisible(false);
            }
        }
    }
}
