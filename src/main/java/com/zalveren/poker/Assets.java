/*
 * Holds the poker game's shared assets and screen widgets as static state that other classes read
 * directly. loadSplashScreen runs first: it picks a texture density folder, records the pixel
 * sizes of the atlas regions into standardSizes, and builds the splash image. loadFonts then takes
 * the fonts from an AssetManager. loadCommonTextures builds the shared skin, sprites and panels,
 * and loadTextures builds the background and the settings panel. resizeTextures and
 * resizeBackground fit actors to the camera, and checksliderraise is meant to be called every
 * frame to apply held plus/minus presses to the raise slider.
 */
package com.zalveren.poker;

import android.app.Activity;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.mw.libgdxgeneral.CameraHelper;
import com.mw.libgdxgeneral.PackReader;
import com.mw.libgdxgeneral.Utils;
import com.zalveren.poker.components.ChoosePokerFacePanel;
import com.zalveren.poker.components.PlayerInfoPanel;
import com.zalveren.poker.components.TopBar;
import com.zalveren.poker.utils.ErrorHandler;

import java.util.ArrayList;
import java.util.List;

public class Assets {

	// Current constants
	public static int AD_HEIGHT;

	/**
	 * Constant flag kept alongside the sizing values; nothing in this class reads it.
	 */
	public static final boolean keepAspectRatio = true;

	/**
	 * The pot limit also sets the length of the coin sprite array, so the ten coinsmall sprites
	 * loaded in loadCommonTextures fill it exactly.
	 */
	public static final int MAX_COINS_IN_A_STACK = 5;
	public static final int MAX_COINS_IN_A_POT = 10;


	/**
	 * Created in loadCommonTextures; it stays null if its constructor throws, because that failure
	 * is swallowed there.
	 */
	public static ChoosePokerFacePanel choosePokerFacePanel;

	/**
	 * Filled by loadSplashScreen from the chosen density, e.g. density 24 gives
	 * data/textures/24/common, data/textures/24/landscape and data/fonts/24.
	 */
	public static String commonTextureDir;
	public static String textureDir;
	public static String fontDir;
	public static String PREFS_NAME = "MwPoker";
	public static String GAME_NAME = "Live Hold'em Poker";
	/**
	 * Must be set before loadSounds(AssetManager) runs, because that loop walks these names by
	 * index.
	 */
	public static String[] soundnames;

	public static int SCREENSHOT_ACTIVITY = 1;
	public static int HELP_ACTIVITY = 0;

	// game variables
	public static int GAMERUNNING = 0;

	/**
	 * Integer codes for game and dealer states, compared by value by the code that uses them.
	 */
	public static int GAMERESULTS = 1;

	public static int SHOWESULTS = 2;

	public static int RESETGAME = 3;


	public static int GAMEEND = 4;


	public static int GAMEBEGIN = -1;

	/**
	 * Wait times as plain integers; this class only stores them and never converts their units.
	 */
	public static int TABLE_WAIT_TIME = 10;

	public static int PLAYERS_READY_WAIT_TIME = 10;
	public static int PLAYERS_DEAL_WAIT_TIME = 30;
	public static int PLAYERS_ACTION_WAIT_TIME = 15;
	public static int PLAYERS_RESHUFFLING_WAIT_TIME = 1;

	public static int PLAYERS_PLACEBETS_WAIT_TIME = 30;

	public static int PLAYERHIT = 4;

	public static int PLAYERSTAND = 5;

	public static int DEALERFIRSTDEAL = 6;

	public static int DEALERHIT = 7;

	public static int DEALERSTAND = 8;

	public static int DEALERWAIT = 9;

	public static int DEALERWORKING = 10;

	public static int DEFAULT_AMOUNT = 1000;

	/**
	 * World-space size handed to calculatePixelDensity; loadSplashScreen resets both values to 30
	 * by 20 before choosing a density.
	 */
	public static float VIRTUAL_WIDTH = 30, VIRTUAL_HEIGHT = 20;


	/**
	 * Panels built once by loadCommonTextures and loadTextures and hidden until shown elsewhere;
	 * each builder also writes its own field, so the field and the returned value are the same
	 * object.
	 */
	public static Table settingPanel, prebettingPanel, bettingPanel, raisePanel, bettingPanel2, dimPanel;

	public static Button btn_settings, btn_settings1, btn_screenshot, btn_buychips;
	public static Drawable call_check_icon, bet_icon, fold_icon, allin_icon, raise_icon;
	public static CheckBox btn_music, btn_sound, btn_precheck, btn_precall, btn_prefold, btn_precallany,
		btn_precheckorfold;
	public static CheckBox.CheckBoxStyle cStyle;
	public static TextButton btn_call, btn_raise, btn_check, btn_fold, btn_allin, btn_bet;
	public static Slider raiseSlider;
	public static Button raiseYes, raiseNo, minusButton, plusButton;
	/**
	 * Set by the touch listeners on the plus and minus buttons and read by checksliderraise; at
	 * most one stays true after a frame, because checksliderraise clears the other.
	 */
	public static boolean raiseminusdown = false, raiseplusdown = false;
	public static TextButton raiseTitle, raiseValue;
	/**
	 * Current raise value shared by the slider's change listener and checksliderraise; it starts
	 * at 10, which equals the slider minimum of 2 + 8.
	 */
	static int raiseAmount = 10;
	static int callWidth;
	public static Image touchabledialogBg, useless;



	/**
	 * Resting positions of the all-in, fold, raise and call buttons, recorded at the end of
	 * buildBettingPanel.
	 */
	public static Vector2[] buttonPos = new Vector2[4];
	/**
	 * Square root of the screen area divided by the 800 by 480 base area; a 1600 by 960 screen
	 * gives sqrt(4) = 2.
	 */
	public static float RATIO = 1f;
	public static float EXTRA_FOR_SAFE_CAMERA_WIDTH = 997, EXTRA_FOR_SAFE_CAMERA_HEIGHT = 566;
	public static float BASE_CAMERA_WIDTH = 800, BASE_CAMERA_HEIGHT = 480;
	public static int CAMERA_HEIGHT = 480;
	public static int CAMERA_WIDTH = 800;
	public static PackReader packReader;

	/**
	 * Reset to 1 in loadSplashScreen and used by loadFonts to scale font2.
	 */
	public static float scalingFactor = 1;

	/**
	 * Name and pixel size of every atlas region read in loadSplashScreen; the list is cleared
	 * first, so running the splash setup again does not add duplicate entries.
	 */
	public static ArrayList<StandardSizes> standardSizes = new ArrayList<Assets.StandardSizes>();

	// pixel density at runtime
	public static float pixelDensity;



	/**
	 * Sound keys kept as strings; this class does not resolve them to files.
	 */
	public static String s_allin = "s_allin";
	public static String s_button_pressed = "s_button_pressed";
	public static String s_call = "s_call";
	public static String s_cameraclick = "s_camera_sound";
	public static String s_card_flip = "s_card_flip";
	public static String s_check = "s_check";
	public static String s_fold = "s_fold";
	public static String s_raise = "s_raise";
	public static String s_timerunningout = "s_timerunningout";
	public static String s_turnstarted = "s_turnstarted";
	public static String s_win = "s_win_sound";

	// Preferences
	public static boolean music = true;
	/**
	 * Checked by playSound; when false no effect is played.
	 */
	public static boolean sfx = true;


	public static BitmapFont font2;
	public static BitmapFont font1;

	public static Drawable black;
	public static Drawable red;
	public static Drawable grn;
	public static Drawable org;
	public static Drawable playerinfobg;
	public static Drawable plusbtn;
	public static Drawable addbuddy;
	public static Drawable addedbuddy;
	public static Drawable sendgift;
	public static Drawable minusbtn;

	public static Drawable playerborder;
	public static Drawable profilebg;
	public static Drawable you_are_here_indicator;
	public static Drawable borderline_yourplayer;
	public static Drawable playerbordergrn;
	public static Drawable playerborderorg;
	public static Drawable playerborderred;
	public static Drawable emptychair_invite;
	public static Drawable betBg;
	public static Drawable betBgdark;
	public static Drawable betbgyellow;
	public static Drawable dealertag;
	public static Drawable chatbgyel;
	public static Drawable blackbg;

	public static Drawable dimbg;
	public static Drawable dialogbg;
	public static Drawable dialogbtn;
	public static Drawable dialogbtnclick;
	public static Drawable dialogtitle;
	public static Drawable starblack;
	public static Image bsettingbg;
	public static Actor backgroundRegion;
	public static Actor splashScreen;
	public static Skin skin;

	/**
	 * Sprites created from the common atlas in loadCommonTextures; cards holds every region named
	 * card in atlas order.
	 */
	public static Sprite cardback, cardbacknew;
	public static Array<Sprite> cards = new Array<Sprite>();
	public static Sprite coinhalf;
	/**
	 * Sized by MAX_COINS_IN_A_POT and filled with coinsmall1 to coinsmall10.
	 */
	public static Sprite[] coin = new Sprite[MAX_COINS_IN_A_POT];
	public static Sprite variableValuedCoin;

	public static Sprite[] playerImages = new Sprite[4];
	public static Array<Sprite> stars = new Array<Sprite>();
	public static Sprite win;
	public static Image timerbg;
	public static Image timerfg;


	/**
	 * Multipliers applied in resizeTextures: 0.65 to the card back size and 0.9 to the open card
	 * size.
	 */
	public static float cardNewScale = 0.9f, cardScale = 0.65f;

	/**
	 * Derived in resizeTextures from the scaled card back width.
	 */
	public static int defaultCardsSpacing, cardsTrayWidth;

	public static int cardBackWidth, cardBackHeight, openCardWidth, openCardHeight;

	public static TextField textfield;

	public static Button dialogBg;
	public static TopBar topBar;

	public static PlayerInfoPanel playerInfoPanel;

	public static Image btn_presetBet;

	public static Image callIcon, foldIcon, checkIcon, raiseIcon, betIcon, allinIcon;

	public static boolean activityPaused;

	/**
	 * Kept only so that disposeSplashScreen can release the splash atlas texture.
	 */
	private static TextureAtlas splashAtlas;


	/**
	 * Must run before loadCommonTextures, because the dim and dialog backgrounds copy these sizes
	 * when they are built and do not follow later changes.
	 */
	public static void initCameraSizes(int width, int height) {
		CAMERA_WIDTH = width;
		CAMERA_HEIGHT = height;
	}

	// Loading splash screen for the libgdx
	public static void loadSplashScreen() {
		// Reset before the density choice, because calculatePixelDensity passes these values to
		// CameraHelper.bestDensity.
		Assets.VIRTUAL_WIDTH = 30;
		Assets.VIRTUAL_HEIGHT = 20;

		pixelDensity = calculatePixelDensity();

		// The density is cut to an int to name a folder, so a density of 24.0 yields the folder
		// 24.
		commonTextureDir = "data/textures" + "/" + (int) pixelDensity + "/common";
		textureDir = "data/textures" + "/" + (int) pixelDensity + "/landscape";
		fontDir = "data/fonts" + "/" + (int) pixelDensity;

		if ((int) pixelDensity != 16 && (int) pixelDensity != 24) {
			float density = pixelDensity;
		}
		// Fixed at 1 here, so font2 ends up at its natural scale unless the value is changed after
		// this method.
		scalingFactor = 1;

		// Clearing first lets the splash setup run again without stacking duplicate size entries.
		standardSizes.clear();
		packReader = new PackReader();
		// Region sizes always come from the 24 density packs, whatever density was chosen above,
		// so every entry in standardSizes is measured at that one reference density.
		PackReader.read(Gdx.files.internal("data/textures" + "/" + "24" + "/landscape" + "/" + "common.pack"),
			Gdx.files.internal("data/textures" + "/" + "24" + "/landscape"), false);
		boolean cardAdded = false;
		// Every region except those named card is recorded from the landscape pack.
		for (int i = 0; i <= PackReader.regions.size - 1; i++) {
			if (!(PackReader.regions.get(i).name.equalsIgnoreCase("card"))) {
				standardSizes.add(new StandardSizes(PackReader.regions.get(i).name,
					PackReader.regions.get(i).width, PackReader.regions.get(i).height));
			}
		}
		// The reader is disposed and dropped once its sizes are copied, since only the recorded
		// numbers are kept.
		packReader.dispose();
		packReader = null;
		System.gc();

		// Common pack sizes; only the first "card" region is recorded
		packReader = new PackReader();
		PackReader.read(Gdx.files.internal("data/textures" + "/" + "24" + "/" + "common" + "/" + "common.pack"),
			Gdx.files.internal("data/textures" + "/" + "24" + "/landscape"), false);
		// For the common pack each card region after the first is skipped, so standardSizes holds
		// a single card entry no matter how many card frames the pack lists.
		cardAdded = false;
		for (int i = 0; i <= PackReader.regions.size - 1; i++) {
			if (!(PackReader.regions.get(i).name.equalsIgnoreCase("card"))) {
				standardSizes.add(new StandardSizes(PackReader.regions.get(i).name,
					PackReader.regions.get(i).width, PackReader.regions.get(i).height));
			} else if (!cardAdded) {
				standardSizes.add(new StandardSizes(PackReader.regions.get(i).name,
					PackReader.regions.get(i).width, PackReader.regions.get(i).height));
				cardAdded = true;
			}
		}
		packReader.dispose();
		packReader = null;
		System.gc();

		// Creating objects of the common assets
		String fileName = textureDir + "/" + "common.pack";
		FileHandle pack = Gdx.files.internal(fileName);
		FileHandle dir = Gdx.files.internal(textureDir);
		// Unlike the size passes above, this atlas is loaded from the chosen density folder, so
		// the splash image matches the device.
		TextureAtlas atlas = new TextureAtlas(pack, dir);
		splashAtlas = atlas;
		// This atlas and skin serve only the splash image; the atlas is kept so that
		// disposeSplashScreen can release it. Assets.skin is assigned
		// later in loadCommonTextures.
		Skin skin = new Skin(atlas);
		// The splash uses the region named bg, the same name resizeBackground looks up in
		// standardSizes.
		Drawable bg1 = skin.getDrawable("bg");

		splashScreen = new Image(bg1);
		// Sizes and centres the splash right away, so it can be drawn the moment this method
		// returns.
		resizeSplashScreen();

	}

	/**
	 * Call again after the camera size changes so the splash is re-centred on the new camera.
	 */
	public static void resizeSplashScreen() {
		resizeBackground(splashScreen);
	}

	/**
	 * Safe to call more than once: the field is nulled after the first dispose, so a second call
	 * does nothing.
	 */
	public static void disposeSplashScreen() {
		if (splashAtlas != null) {
			splashAtlas.dispose();
			splashAtlas = null;
		}
	}

	// Loading the fonts
	public static void loadFonts(AssetManager assetManager) {
		// The width and height are multiplied as ints and then divided by a float, so the square
		// root is taken of a float ratio.
		RATIO = (float) Math.sqrt((Gdx.graphics.getWidth() * Gdx.graphics.getHeight()) / (800 * 480f));
		font1 = assetManager.get(fontDir + "/" + "font1" + ".fnt", BitmapFont.class);
		font2 = assetManager.get(fontDir + "/" + "font2" + ".fnt", BitmapFont.class);
		// Requires loadSplashScreen to have run, since fontDir is built there, and requires both
		// .fnt files to be finished loading in the manager, because AssetManager.get throws for
		// assets that are not loaded.
		font2.setScale(1 * Assets.scalingFactor);

	}

	/**
	 * Needs Assets.skin to be set before any builder runs, and needs font1 and font2 from
	 * loadFonts, because the pre-betting, betting and raise panels style their text with those
	 * fonts.
	 */
	static void loadCommonTextures(final PokerGame game, TextureAtlas atlas, final Activity activity) {

		// Creating the skin that has all of the necessary Drawable
		skin = new Skin(atlas);

		// Storing the drawables into the respective members
		cardback = atlas.createSprite("cardback");
		cardbacknew = atlas.createSprite("cardbacknew");
		cards = atlas.createSprites("card");
		stars = atlas.createSprites("star");
		timerbg = new Image(atlas.createSprite("timerbg"));
		timerfg = new Image(atlas.createSprite("timerfg"));

		// Ten stack sprites, one for each coin count from 1 to 10; coinsmall11 is kept apart as
		// the variable valued coin.
		coin[0] = atlas.createSprite("coinsmall1");
		coin[1] = atlas.createSprite("coinsmall2");
		coin[2] = atlas.createSprite("coinsmall3");
		coin[3] = atlas.createSprite("coinsmall4");
		coin[4] = atlas.createSprite("coinsmall5");
		coin[5] = atlas.createSprite("coinsmall6");
		coin[6] = atlas.createSprite("coinsmall7");
		coin[7] = atlas.createSprite("coinsmall8");
		coin[8] = atlas.createSprite("coinsmall9");
		coin[9] = atlas.createSprite("coinsmall10");
		variableValuedCoin = atlas.createSprite("coinsmall11");
		grn = skin.getDrawable("grn");
		org = skin.getDrawable("org");
		red = skin.getDrawable("red");
		black = skin.getDrawable("black");
		playerinfobg = skin.getDrawable("playerinfobg");
		profilebg = skin.getDrawable("profilebg");

		playerborder = skin.getDrawable("borderlineyell");
		borderline_yourplayer = skin.getDrawable("borderline_yourplayer");
		you_are_here_indicator = skin.getDrawable("redpointer");
		playerbordergrn = skin.getDrawable("borderlinegrn");
		playerborderorg = skin.getDrawable("borderlineorg");
		playerborderred = skin.getDrawable("borderlinered");
		win = atlas.createSprite("win");
		// A second sprite built from the coinsmall5 region, wrapped in an Image.
		useless = new Image(atlas.createSprite("coinsmall5"));
		coinhalf = atlas.createSprite("coinhalf");
		starblack = skin.getDrawable("starblack");
		blackbg = skin.getDrawable("blackbg");
		betBg = skin.getDrawable("betbg");
		betBgdark = skin.getDrawable("betbgdark");
		betbgyellow = skin.getDrawable("betbgyellow");
		dealertag = skin.getDrawable("dealerchip");
		chatbgyel = skin.getDrawable("chatbgyel");
		plusbtn = skin.getDrawable("plusbtn");
		addbuddy = skin.getDrawable("addbuddy");
		addedbuddy = skin.getDrawable("addedbuddy");
		emptychair_invite = skin.getDrawable("emptychair_invite");
		sendgift = skin.getDrawable("sendgift");
		minusbtn = skin.getDrawable("minusbtn");
		call_check_icon = skin.getDrawable("call_check_icon");
		bet_icon = skin.getDrawable("bet_icon");
		fold_icon = skin.getDrawable("fold_icon");
		allin_icon = skin.getDrawable("allin_icon");
		raise_icon = skin.getDrawable("raise_icon");
		dialogbg = skin.getDrawable("libgdxdialogbg");
		dialogbtn = skin.getDrawable("libgdxdialogbtn");
		dialogbtnclick = skin.getDrawable("libgdxdialogbtnclick");
		dialogtitle = skin.getDrawable("libgdxdialogtitlebg");

		playerImages[0] = atlas.createSprite("playername1");
		playerImages[1] = atlas.createSprite("playername2");
		playerImages[2] = atlas.createSprite("playername3");
		playerImages[3] = atlas.createSprite("playername4");


		// Each of these guarded builds swallows any Throwable, so on failure the field keeps
		// whatever it held before and loading goes on.
		try {
			btn_presetBet = new Image(plusbtn);
		} catch (Throwable th) {}

		try {
			topBar = TopBar.buildTopBar(skin);
		} catch (Throwable th) {}

		// These builders read the skin field and CAMERA_WIDTH and CAMERA_HEIGHT, so they must run
		// after the skin assignment above.
		dimPanel = buildDimPanel();

		dialogBg = buildDialogBg();

		touchabledialogBg = buildTouchableDialogBg();

		// Builds bettingPanel, bettingPanel2 and raisePanel together, and records buttonPos as
		// well.
		bettingPanel = buildBettingPanel();
		prebettingPanel = buildPreBettingPanel();

		try {
			playerInfoPanel = buildPlayerInfoPanel(game, skin);
		} catch (Throwable th) {}
		try {
			choosePokerFacePanel = new ChoosePokerFacePanel(game, skin, activity);
		} catch (Throwable th) {}

	}

	// Loading the specific textures
	static void loadTextures(TextureAtlas atlas) {
		// A second skin built over the screen-specific atlas; the settings panel takes its
		// background from this skin and everything else from the shared Assets.skin, so
		// loadCommonTextures has to run first.
		Skin skin1 = new Skin(atlas);

		backgroundRegion = new Image(atlas.createSprite("bg"));

		settingPanel = buildSettingsPanel(skin1);

	}

	/**
	 * Writes the static field and returns the same object, so the assignment in loadCommonTextures
	 * is the same reference.
	 */
	private static PlayerInfoPanel buildPlayerInfoPanel(PokerGame pGame, Skin skin) {
		playerInfoPanel = new PlayerInfoPanel(pGame, skin);
		return playerInfoPanel;
	}

	//TOUCHABLE DIALOG BG
	private static Button buildDialogBg() {
		// A Button over the dim drawable, hidden, covering the camera area; unlike the Image below
		// it keeps the default touchable setting, so while visible it takes touches in its own
		// bounds.
		dialogBg = new Button(skin.getDrawable("dimbg"), null);
		dialogBg.setWidth(CAMERA_WIDTH);
		dialogBg.setHeight(CAMERA_HEIGHT);
		dialogBg.setVisible(false);
		return dialogBg;
	}

	private static Image buildTouchableDialogBg() {
		// The same dim drawable as an Image with touch disabled, so while visible it darkens the
		// view but lets touches pass through to actors underneath.
		touchabledialogBg = new Image(skin.getDrawable("dimbg"));
		touchabledialogBg.setWidth(CAMERA_WIDTH);
		touchabledialogBg.setHeight(CAMERA_HEIGHT);
		touchabledialogBg.setVisible(false);
		touchabledialogBg.setTouchable(Touchable.disabled);
		return touchabledialogBg;
	}

	///DIM BACKGROUND
	private static Table buildDimPanel() {
		// Also stores the dim drawable in the dimbg field as a side effect, for other code to use.
		dimPanel = new Table();
		dimbg = skin.getDrawable("dimbg");
		dimPanel.setBackground(Assets.dimbg);
		dimPanel.setWidth(CAMERA_WIDTH);
		dimPanel.setHeight(CAMERA_HEIGHT);
		dimPanel.setVisible(false);
		return dimPanel;
	}

	private static Table buildPreBettingPanel() {
		prebettingPanel = new Table();
		prebettingPanel.setBackground(betBgdark);
		// One style is shared by all five pre-bet checkboxes; checked labels switch to yellow
		// through checkedFontColor.
		cStyle = new CheckBox.CheckBoxStyle(skin.getDrawable("check1"), skin
			.getDrawable("checkclick1"), font2, Color.valueOf("ffffff"));
		cStyle.checkedFontColor = Color.YELLOW;
		cStyle.up = skin.getDrawable("checkbg");
		// The font scale divides the target height that Utils.adjustHgt1 returns for 12 by the
		// height of a capital M in the font, so capitals come out at that adjusted height whatever
		// the font's native size.
		btn_precheck = new CheckBox(" CHECK", cStyle);

		// alignment 1 = center
		btn_precheck.getLabel().setFontScale(Utils.adjustHgt1(12) / btn_precheck.getLabel().getStyle()
			.font.getBounds("M").height);
		btn_precheck.getLabel().setAlignment(1);
		btn_prefold = new CheckBox(" FOLD", cStyle);
		btn_prefold.getLabel().setFontScale(Utils.adjustHgt1(12) / btn_prefold.getLabel().getStyle()
			.font.getBounds("M").height);
		btn_prefold.getLabel().setAlignment(1);
		btn_precall = new CheckBox(" CALL", cStyle);
		btn_precall.getLabel().setFontScale(Utils.adjustHgt1(12) / btn_precall.getLabel().getStyle()
			.font.getBounds("M").height);
		btn_precall.getLabel().setAlignment(1);
		btn_precallany = new CheckBox(" CALL ANY", cStyle);
		btn_precallany.getLabel().setFontScale(Utils.adjustHgt1(12) / btn_precallany.getLabel().getStyle()
			.font.getBounds("M").height);
		btn_precallany.getLabel().setAlignment(1);
		btn_precheckorfold = new CheckBox(" CHECK/FOLD", cStyle);
		btn_precheckorfold.getLabel().setFontScale(Utils.adjustHgt1(12) / btn_precheckorfold.getLabel()
			.getStyle().font.getBounds("M").height);
		btn_precheckorfold.getLabel().setAlignment(1);


		// Only the check/fold box is packed, since it has the longest label and every other box is
		// sized from its packed width and height.
		btn_precheckorfold.getLabel().pack();
		btn_precheckorfold.pack();
		prebettingPanel.addActor(btn_precheck);
		prebettingPanel.addActor(btn_precall);
		prebettingPanel.addActor(btn_prefold);
		prebettingPanel.addActor(btn_precallany);
		prebettingPanel.addActor(btn_precheckorfold);
		// The check/fold box has to be resized last: the other four read its width before it
		// changes, so all five end up 1.3 times its packed size, instead of 1.69 times.
		btn_precheck.setWidth(btn_precheckorfold.getWidth() * 1.3f);
		btn_precall.setWidth(btn_precheckorfold.getWidth() * 1.3f);
		btn_prefold.setWidth(btn_precheckorfold.getWidth() * 1.3f);
		btn_precallany.setWidth(btn_precheckorfold.getWidth() * 1.3f);
		btn_precheckorfold.setWidth(btn_precheckorfold.getWidth() * 1.3f);
		btn_precheck.setHeight(btn_precheckorfold.getHeight() * 1.3f);
		btn_precall.setHeight(btn_precheckorfold.getHeight() * 1.3f);
		btn_prefold.setHeight(btn_precheckorfold.getHeight() * 1.3f);
		btn_precallany.setHeight(btn_precheckorfold.getHeight() * 1.3f);
		btn_precheckorfold.setHeight(btn_precheckorfold.getHeight() * 1.3f);

		// This gives a two by two grid, with check and call sharing the top left cell, check/fold
		// at the bottom left, call any at the top right and fold at the bottom right.
		btn_precall.setPosition(0, btn_precheck.getHeight());
		btn_precheck.setPosition(0, btn_precheck.getHeight());
		btn_precheckorfold.setPosition(0, 0);
		btn_precallany.setPosition(btn_precheckorfold.getWidth(), btn_precheck.getHeight());
		btn_prefold.setPosition(btn_precheckorfold.getWidth(), 0);
		// Panel size before padding: two columns wide and two rows high.
		prebettingPanel.setWidth(btn_precallany.getWidth() + btn_precheckorfold.getWidth());
		prebettingPanel.setHeight(btn_precheck.getHeight() * 2);

		// Growing the panel by 1.3 and 1.4 and moving every box by the change in half size keeps
		// the grid centred; for a 200 by 100 grid the panel becomes 260 by 140 and each box moves
		// by 30 and 20.
		float originalwidth = prebettingPanel.getWidth() / 2;
		float orignalheight = prebettingPanel.getHeight() / 2;
		prebettingPanel.setWidth(prebettingPanel.getWidth() * 1.3f);
		prebettingPanel.setHeight(prebettingPanel.getHeight() * 1.4f);
		float finalwidth = prebettingPanel.getWidth() / 2;
		float finalHeight = prebettingPanel.getHeight() / 2;
		float displacementX = finalwidth - originalwidth;
		float displacementY = finalHeight - orignalheight;
		// Each box is then pushed one twentieth of the panel size away from the centre, left or
		// right by column and up or down by row, to open gaps between the cells.
		btn_precall.setPosition(btn_precall.getX() + displacementX - prebettingPanel.getWidth() / 20f,
			btn_precall.getY() + displacementY + prebettingPanel.getHeight() / 20f);
		btn_precheck.setPosition(btn_precheck.getX() + displacementX - prebettingPanel.getWidth() / 20f,
			btn_precheck.getY() + displacementY + prebettingPanel.getHeight() / 20f);
		btn_precheckorfold.setPosition(btn_precheckorfold.getX() + displacementX - prebettingPanel
			.getWidth() / 20f, btn_precheckorfold.getY() + displacementY - prebettingPanel.getHeight() / 20f);
		btn_precallany.setPosition(btn_precallany.getX() + displacementX + prebettingPanel.getWidth() / 20f,
			btn_precallany.getY() + displacementY + prebettingPanel.getHeight() / 20f);
		btn_prefold.setPosition(btn_prefold.getX() + displacementX + prebettingPanel.getWidth() / 20f,
			btn_prefold.getY() + displacementY - prebettingPanel.getHeight() / 20f);
		prebettingPanel.setVisible(false);
		return prebettingPanel;
	}


	//Building Betting Panel
	private static Table buildBettingPanel() {
		bettingPanel = new Table();
		// Yellow-background style with dark text, kept in this method; the buttons below use the
		// dialog-button style.
		TextButton.TextButtonStyle bettingpaneltextstyle = new TextButton.TextButtonStyle(betbgyellow, null, null, null);
		bettingpaneltextstyle.font = font2;
		bettingpaneltextstyle.fontColor = Color.valueOf("333333");

		TextButton.TextButtonStyle bettingpaneltextstyle1 = new TextButton.TextButtonStyle(skin.getDrawable(
			"libgdxdialogbtn"), skin.getDrawable("libgdxdialogbtnclick"), null, null);
		bettingpaneltextstyle1.font = font1;
		bettingpaneltextstyle1.fontColor = Color.valueOf("000000");
		// Icons are laid over the buttons with touch disabled, so a tap on the icon still reaches
		// the button below it.
		callIcon = new Image(call_check_icon);
		Utils.resize1(callIcon, "call_check_icon");
		callIcon.setTouchable(Touchable.disabled);
		checkIcon = new Image(call_check_icon);
		Utils.resize1(checkIcon, "call_check_icon");
		checkIcon.setTouchable(Touchable.disabled);
		foldIcon = new Image(fold_icon);
		Utils.resize1(foldIcon, "fold_icon");
		foldIcon.setTouchable(Touchable.disabled);
		raiseIcon = new Image(raise_icon);
		Utils.resize1(raiseIcon, "raise_icon");
		raiseIcon.setTouchable(Touchable.disabled);
		betIcon = new Image(bet_icon);
		Utils.resize1(betIcon, "bet_icon");
		betIcon.setTouchable(Touchable.disabled);
		allinIcon = new Image(allin_icon);
		Utils.resize1(allinIcon, "allin_icon");
		allinIcon.setTouchable(Touchable.disabled);
		// The leading spaces in each label leave room for the icon drawn over the left side of the
		// button.
		btn_call = new TextButton("   CALL", bettingpaneltextstyle1);
		btn_call.getLabel().setFontScale(Utils.adjustHgt1(16) / btn_call.getLabel().getStyle().font
			.getBounds("M").height);

		btn_check = new TextButton("   CHECK", bettingpaneltextstyle1);
		btn_check.getLabel().setFontScale(Utils.adjustHgt1(16) / btn_check.getLabel().getStyle().font
			.getBounds("M").height);
		btn_fold = new TextButton("   FOLD", bettingpaneltextstyle1);
		btn_fold.getLabel().setFontScale(Utils.adjustHgt1(16) / btn_fold.getLabel().getStyle().font
			.getBounds("M").height);
		btn_raise = new TextButton("   RAISE", bettingpaneltextstyle1);
		btn_raise.getLabel().setFontScale(Utils.adjustHgt1(16) / btn_raise.getLabel().getStyle().font
			.getBounds("M").height);
		btn_bet = new TextButton("   BET", bettingpaneltextstyle1);
		btn_bet.getLabel().setFontScale(Utils.adjustHgt1(16) / btn_bet.getLabel().getStyle().font
			.getBounds("M").height);
		btn_allin = new TextButton("   ALL IN", bettingpaneltextstyle1);
		btn_allin.getLabel().setFontScale(Utils.adjustHgt1(16) / btn_allin.getLabel().getStyle().font
			.getBounds("M").height);

		// Buttons are resized to the libgdxdialogbtn standard size after their fonts are set, so
		// every one gets the same box as btn_call, whose size the layout below reads.
		Utils.resize1(btn_check, "libgdxdialogbtn");
		Utils.resize1(btn_fold, "libgdxdialogbtn");
		Utils.resize1(btn_raise, "libgdxdialogbtn");
		Utils.resize1(btn_bet, "libgdxdialogbtn");
		Utils.resize1(btn_allin, "libgdxdialogbtn");
		Utils.resize1(btn_call, "libgdxdialogbtn");
		// The inner table holds the background and all actors, and the outer table wraps it, so
		// both are given the same size.
		bettingPanel2 = new Table();
		bettingPanel2.setBackground(Assets.betBg);
		bettingPanel2.addActor(btn_call);
		bettingPanel2.addActor(callIcon);
		bettingPanel2.addActor(btn_fold);
		bettingPanel2.addActor(foldIcon);
		bettingPanel2.addActor(btn_check);
		bettingPanel2.addActor(checkIcon);
		bettingPanel2.addActor(btn_raise);
		bettingPanel2.addActor(raiseIcon);
		bettingPanel2.addActor(btn_bet);
		bettingPanel2.addActor(betIcon);
		bettingPanel2.addActor(btn_allin);
		bettingPanel2.addActor(allinIcon);

		bettingPanel.addActor(bettingPanel2);
		bettingPanel.setTouchable(Touchable.enabled);
		// The height fits six button heights with 10 percent slack plus three gaps; for a 40 high
		// button and a gap of 10 that is 6 times 40 times 1.1 plus 30, which is 294.
		bettingPanel.setWidth(btn_call.getWidth() * 1.2f);
		bettingPanel.setHeight(btn_call.getHeight() * 6 * 1.1f + Utils.adjustHgt1(10) * 3);
		bettingPanel2.setWidth(btn_call.getWidth() * 1.2f);
		bettingPanel2.setHeight(btn_call.getHeight() * 6 * 1.1f + Utils.adjustHgt1(10) * 3);
		bettingPanel.setVisible(false);

		// All-in sits at the bottom, raised by half the leftover slack; for the numbers above that
		// is (294 - 240 - 30) / 2 = 12.
		btn_allin.setPosition(bettingPanel.getWidth() / 2 - btn_call.getWidth() / 2, (bettingPanel
			.getHeight() - btn_call.getHeight() * 6 - Utils.adjustHgt1(10) * 3) / 2);

		allinIcon.setPosition(Utils.adjustWid1(10) + btn_allin.getX(), btn_allin.getY() + btn_allin
			.getHeight() / 2 - allinIcon.getHeight() / 2);
		// Rows step up by 1.5 button heights plus one gap each, so fold, raise and call sit 70,
		// 140 and 210 above all-in with the numbers above; check shares the call row and bet
		// shares the raise row.
		btn_call.setPosition(bettingPanel.getWidth() / 2 - btn_call.getWidth() / 2, btn_allin.getHeight() * 3 * 3 / 2 + btn_allin
			.getY() + Utils.adjustHgt1(10) * 3);
		callIcon.setPosition(Utils.adjustWid1(10) + btn_call.getX(), btn_call.getY() + btn_call
			.getHeight() / 2 - callIcon.getHeight() / 2);
		btn_check.setPosition(bettingPanel.getWidth() / 2 - btn_call.getWidth() / 2, btn_allin.getHeight() * 3 * 3 / 2 + btn_allin
			.getY() + Utils.adjustHgt1(10) * 3);
		checkIcon.setPosition(Utils.adjustWid1(10) + btn_check.getX(), btn_check.getY() + btn_check
			.getHeight() / 2 - checkIcon.getHeight() / 2);
		btn_raise.setPosition(bettingPanel.getWidth() / 2 - btn_call.getWidth() / 2, btn_allin.getHeight() * 2 * 3 / 2 + btn_allin
			.getY() + Utils.adjustHgt1(10) * 2);
		raiseIcon.setPosition(Utils.adjustWid1(10) + btn_raise.getX(), btn_raise.getY() + btn_raise
			.getHeight() / 2 - raiseIcon.getHeight() / 2);
		btn_bet.setPosition(bettingPanel.getWidth() / 2 - btn_call.getWidth() / 2, btn_allin.getHeight() * 2 * 3 / 2 + btn_allin
			.getY() + Utils.adjustHgt1(10) * 2);
		betIcon.setPosition(Utils.adjustWid1(10) + btn_bet.getX(), btn_bet.getY() + btn_bet.getHeight() / 2 - betIcon
			.getHeight() / 2);

		btn_fold.setPosition(bettingPanel.getWidth() / 2 - btn_call.getWidth() / 2, btn_allin.getHeight() * 3 / 2 + btn_allin
			.getY() + Utils.adjustHgt1(10));
		foldIcon.setPosition(Utils.adjustWid1(10) + btn_fold.getX(), btn_fold.getY() + btn_fold.getHeight() / 2 - foldIcon
			.getHeight() / 2);

		// Saved after layout so other code can put the buttons back in these positions.
		buttonPos[0] = new Vector2(btn_allin.getX(), btn_allin.getY());
		buttonPos[1] = new Vector2(btn_fold.getX(), btn_fold.getY());
		buttonPos[2] = new Vector2(btn_raise.getX(), btn_raise.getY());
		buttonPos[3] = new Vector2(btn_call.getX(), btn_call.getY());

		raisePanel = new Table();
		raisePanel.setBackground(Assets.betBgdark);

		// CAMERA_WIDTH and CAMERA_HEIGHT are ints, so these sizes use integer division; 800 by 480
		// gives a 640 by 160 panel centred at 80, 160.
		raisePanel.setWidth(CAMERA_WIDTH * 4 / 5);
		raisePanel.setHeight(CAMERA_HEIGHT / 3);
		raisePanel.setPosition(CAMERA_WIDTH / 2 - raisePanel.getWidth() / 2, CAMERA_HEIGHT / 2 - raisePanel.getHeight() / 2);

		TextButton.TextButtonStyle bettingpaneltextstyle2 = new TextButton.TextButtonStyle(null, null, null, null);
		bettingpaneltextstyle2.font = font1;
		bettingpaneltextstyle2.fontColor = Color.valueOf("d5db2a");

		raiseTitle = new TextButton("RAISE", bettingpaneltextstyle2);
		// The title and value use TextButtons with no drawables and touch disabled, so they act as
		// plain labels.
		raiseTitle.getLabel().setFontScale(Utils.adjustHgt1(15) / raiseTitle.getLabel().getStyle().font
			.getBounds("M").height);
		raiseTitle.setTouchable(Touchable.disabled);
		TextButton.TextButtonStyle bettingpaneltextstyle3 = new TextButton.TextButtonStyle(null, null, null, null);
		bettingpaneltextstyle3.font = font1;
		bettingpaneltextstyle3.fontColor = Color.valueOf("cccccc");

		raiseValue = new TextButton("1000", bettingpaneltextstyle3);
		raiseValue.getLabel().setFontScale(Utils.adjustHgt1(15) / raiseValue.getLabel().getStyle().font
			.getBounds("M").height);
		raiseValue.setTouchable(Touchable.disabled);

		TextButton.TextButtonStyle bettingpanelbuttonstyle1 = new TextButton.TextButtonStyle(skin.getDrawable("ok"), skin
			.getDrawable("oktouch"), null, null);
		raiseYes = new Button(bettingpanelbuttonstyle1);
		Utils.resize1(raiseYes, "ok");
		TextButton.TextButtonStyle bettingpanelbuttonstyle2 = new TextButton.TextButtonStyle(skin.getDrawable("cancel"), skin
			.getDrawable("canceltouch"), null, null);
		raiseNo = new Button(bettingpanelbuttonstyle2);
		Utils.resize1(raiseNo, "cancel");
		TextButton.TextButtonStyle bettingpanelbuttonstyle3 = new TextButton.TextButtonStyle(skin.getDrawable("minus"), skin
			.getDrawable("minustouch"), null, null);
		minusButton = new Button(bettingpanelbuttonstyle3);
		Utils.resize1(minusButton, "minus");
		TextButton.TextButtonStyle bettingpanelbuttonstyle4 = new TextButton.TextButtonStyle(skin.getDrawable("plus"), skin
			.getDrawable("plustouch"), null, null);
		plusButton = new Button(bettingpanelbuttonstyle4);
		Utils.resize1(plusButton, "plus");
		Slider.SliderStyle sliderStyle = new Slider.SliderStyle(new NinePatchDrawable(
			skin.getPatch("rasiehandle")), skin.getDrawable("raise_btn"));
		// The range runs from 10 to 1000 in steps of 1, and the text shows 10 to match the initial
		// raiseAmount.
		raiseSlider = new Slider(2 + 8, 1000, 1, false, sliderStyle);
		raiseAmount = 10;
		// The slider fills the panel width left over after the yes and no buttons, and the minus
		// and plus buttons are placed just outside its two ends.
		raiseSlider.setWidth(raisePanel.getWidth() - (raiseNo.getWidth() + raiseYes.getWidth()));

		raiseValue.setText(raiseAmount + "");
		// Dragging writes the slider value straight into raiseAmount and the text, cut to an int.
		raiseSlider.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				raiseValue.setText((int) raiseSlider.getValue() + "");
				raiseAmount = (int) raiseSlider.getValue();
			}
		});
		// Holding minus/plus is tracked here; checksliderraise applies the change each frame
		minusButton.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				raiseminusdown = true;

				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				raiseminusdown = false;
			}
		});
		plusButton.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				raiseplusdown = true;
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				raiseplusdown = false;
			}
		});

		raisePanel.addActor(raiseTitle);
		raisePanel.addActor(raiseValue);
		raisePanel.addActor(raiseYes);
		raisePanel.addActor(raiseNo);
		raisePanel.addActor(minusButton);
		raisePanel.addActor(plusButton);
		raisePanel.addActor(raiseSlider);
		// The value label sits at mid height and the slider sits below it, so the controls are
		// laid out from the centre outward.
		raiseValue.setPosition(raisePanel.getWidth() / 2 - raiseValue.getWidth() / 2, raisePanel.getHeight() / 2);
		raiseSlider.setPosition(raisePanel.getWidth() / 2 - raiseSlider.getWidth() / 2, raisePanel.getHeight() / 2
			- raiseSlider.getHeight() - raiseValue.getHeight() / 2);
		raiseTitle.setPosition(raisePanel.getWidth() / 2 - raiseTitle.getWidth() / 2, raisePanel.getHeight()
			- raiseTitle.getHeight() * 1.2f);
		minusButton.setPosition(raiseSlider.getX() - minusButton.getWidth(), raiseSlider.getY()
			- minusButton.getHeight() / 2 + raiseSlider.getHeight() / 2);
		plusButton.setPosition(raiseSlider.getX() + raiseSlider.getWidth(), raiseSlider.getY()
			- plusButton.getHeight() / 2 + raiseSlider.getHeight() / 2);
		// The cancel and confirm buttons line up with the value row, reusing the slider edges as x
		// positions.
		raiseNo.setPosition(raiseSlider.getX() - minusButton.getWidth(), raiseValue.getY());
		raiseYes.setPosition(raiseSlider.getX() + raiseSlider.getWidth(), raiseValue.getY());

		raisePanel.setVisible(false);
		// Returns the outer betting table; raisePanel reaches callers only through its static
		// field.
		return bettingPanel;
	}

	/**
	 * Does nothing while the raise panel is hidden, so it can be called every frame without
	 * checking first.
	 */
	public static void checksliderraise(float deltaTime) {
		if (!raisePanel.isVisible()) {
			return;
		}
		// The time to sweep the whole range is 4 seconds plus diff divided by four million, which
		// stays close to 4 for this slider; with diff 990 and a 1/60 second frame the step is
		// int(990 / 60 / 4.0002), which is 4.
		float diff = raiseSlider.getMaxValue() - raiseSlider.getMinValue();
		float timeTakenToMoveMaxToMin = (4 + diff / (4000 * (float) 1000));
		int timeToPlus = (int) (diff * deltaTime / timeTakenToMoveMaxToMin);
		// At least one unit moves per frame, so a short frame or a narrow range still changes the
		// value.
		if (timeToPlus <= 0) {
			timeToPlus = 1;
		}

		int value = 0, sign = 0;
		// If both flags are set the plus flag wins, because it is checked second; each branch
		// clears the other flag.
		if (raiseminusdown) {
			raiseplusdown = false;
			sign = -1;
		}
		if (raiseplusdown) {
			raiseminusdown = false;
			sign = +1;
		}
		if (raiseminusdown || raiseplusdown) {
			value = timeToPlus * sign;
			raiseAmount += value;
			// The value is clamped to the slider range before it is shown, so holding a button at
			// either end stops there.
			if (raiseAmount > raiseSlider.getMaxValue()) {
				raiseAmount = (int) raiseSlider.getMaxValue();
			}
			if (raiseAmount < raiseSlider.getMinValue()) {
				raiseAmount = (int) raiseSlider.getMinValue();
			}
			// Setting the slider value also fires its change listener, which writes the same value
			// back into raiseAmount.
			try {
				raiseValue.setText(raiseAmount + "");
				raiseSlider.setValue(raiseAmount);
			} catch (Exception e) {
				ErrorHandler.handleException(e);
			}
		}

	}

	/**
	 * Takes the screen-specific skin for the panel background only; the checkboxes and buttons
	 * come from Assets.skin.
	 */
	private static Table buildSettingsPanel(Skin skin) {
		settingPanel = new Table();
		Drawable bg = skin.getDrawable("settingsbg");
		settingPanel.setBackground(bg);
		// The panel first takes the drawable's minimum size, then Utils.resize1 below replaces it
		// with the settingsbg standard size.
		settingPanel.setWidth(bg.getMinWidth());
		settingPanel.setHeight(bg.getMinHeight());

		// One style serves both checkboxes, with a light orange label in font1.
		CheckBox.CheckBoxStyle checkboxstyle = new CheckBox.CheckBoxStyle(Assets.skin
			.getDrawable("checkbox"), Assets.skin.getDrawable("checkboxclick"), Assets.font1, Color
			.valueOf("fdc689"));
		btn_sound = new CheckBox("Sound ", checkboxstyle);
		Utils.resize1(btn_sound, "checkbox");
		btn_sound.getLabel().setFontScale(Utils.adjustHgt1(15) / btn_sound.getLabel().getStyle()
			.font.getBounds("M").height);
		btn_music = new CheckBox("Music ", checkboxstyle);
		Utils.resize1(btn_music, "checkboxclick");
		btn_music.getLabel().setFontScale(Utils.adjustHgt1(15) / btn_music.getLabel().getStyle()
			.font.getBounds("M").height);
		btn_screenshot = new Button(Assets.skin.getDrawable("camerabtn"), Assets.skin.getDrawable(
			"camerabtntouch"));
		btn_settings1 = new Button(Assets.skin.getDrawable("btnsettings"), null);
		btn_settings = new Button(Assets.skin.getDrawable("btnsettings"), null);
		btn_buychips = new Button(Assets.skin.getDrawable("buychips"), null);
		Utils.resize1(settingPanel, "settingsbg");
		Utils.resize1(btn_settings1, "btnsettings");
		Utils.resize1(btn_settings, "btnsettings");
		Utils.resize1(btn_screenshot, "camerabtn");
		Utils.resize1(btn_buychips, "buychips");
		// Swap the label and the check image so the label comes first
		Actor woodentickImage = btn_sound.getChildren().get(1);
		Actor greentickImage = btn_sound.getChildren().get(0);
		// Both child references are taken before reset, since reset removes the cells, and then
		// they are added back in reversed order.
		btn_sound.reset();
		btn_sound.add(woodentickImage);
		btn_sound.add(greentickImage);

		woodentickImage = btn_music.getChildren().get(1);
		greentickImage = btn_music.getChildren().get(0);
		btn_music.reset();
		btn_music.add(woodentickImage);
		btn_music.add(greentickImage);

		Table tab = new Table();
		tab.add(btn_sound);
		tab.add(btn_music);
		// The padding sits on the facing sides of the two boxes, setting the gap between them in
		// the row.
		btn_sound.padRight(Utils.adjustWid1(25));
		btn_music.padLeft(Utils.adjustWid1(25));
		// The row is placed around the horizontal centre of the panel and a fifth of the panel
		// height above its middle.
		tab.setPosition(settingPanel.getX() + settingPanel.getWidth() / 2, settingPanel.getHeight() / 2 - font1
			.getCapHeight() / 2 + settingPanel.getHeight() / 5 + Utils.adjustHgt1(10));

		Table tab3 = new Table();
		// A camera-wide strip holding a second settings button, moved down by half its own height
		// so it straddles the strip's bottom edge.
		tab3.setWidth(CAMERA_WIDTH);
		btn_settings1.setPosition(0, -btn_settings1.getHeight() / 2);

		tab3.addActor(btn_settings1);

		settingPanel.addActor(tab);
		settingPanel.addActor(tab3);
		settingPanel.setVisible(false);
		return settingPanel;
	}

	/**
	 * Needs standardSizes to be filled and the background built by loadTextures; any exception
	 * from the size lookups goes to ErrorHandler, leaving the card fields at their old values.
	 */
	static void resizeTextures() {
		resizeBackground(backgroundRegion);
		try {
			cardBackWidth = (int) (Utils.getadjustWid(("cardback")) * cardScale);
			cardBackHeight = (int) (Utils.getadjustHeight("cardback") * cardScale);
			openCardWidth = (int) (Utils.getadjustWid(("card")) * cardNewScale);
			openCardHeight = (int) (Utils.getadjustHeight("card") * cardNewScale);
			// Integer math: a 100 wide card back gives a spacing of 40 and a tray 300 wide.
			defaultCardsSpacing = (cardBackWidth * 2) / 5;
			cardsTrayWidth = (3 * cardBackWidth);
		} catch (Exception e) {
			ErrorHandler.handleException(e);
		}
	}

	/**
	 * Gives the actor the standard bg size and centres it on the camera, so any overflow is cut
	 * off equally on both sides; a 1000 by 600 background on an 800 by 480 camera lands at -100,
	 * -60.
	 */
	private static void resizeBackground(Actor actor) {
		actor.setSize(Utils.getadjustWid(("bg")), Utils.getadjustHeight("bg"));
		actor.setOrigin(actor.getWidth() / 2, actor.getHeight() / 2);
		actor.setPosition(CAMERA_WIDTH / 2 - actor.getWidth() / 2, CAMERA_HEIGHT / 2 - actor.getHeight() / 2);
	}

	static void createAnimations() {
	}

	private static void initialiseGeometries() {
	}

	/**
	 * Takes every folder under data/textures whose name parses as a number and passes the sorted
	 * values to CameraHelper.bestDensity.
	 */
	private static float calculatePixelDensity() {

		FileHandle[] list = Gdx.files.internal("data" + "/" + "textures").list();
		FloatArray widthsAvailable = new FloatArray();
		for (int i = 0; i < list.length; i++) {
			try {
				// Entries with names that do not parse as numbers throw NumberFormatException and
				// are skipped.
				Float size = Float.parseFloat(list[i].name());
				widthsAvailable.add(size);
			} catch (NumberFormatException e) {

			}
		}

		// shrink trims the backing array to the exact count, so items holds only the parsed values
		// and no spare capacity.
		widthsAvailable.shrink();
		widthsAvailable.sort();
		return CameraHelper.bestDensity(VIRTUAL_WIDTH, VIRTUAL_HEIGHT, widthsAvailable.items);
	}

	static void loadFonts() {
		// Recomputes RATIO only; the fonts themselves come from loadFonts(AssetManager).
		RATIO = (float) Math.sqrt((Gdx.graphics.getWidth() * Gdx.graphics.getHeight()) / (800 * 480f));
	}

	/**
	 * Creates a Sound for every .ogg file in data/sounds/count directly, without an AssetManager.
	 */
	static void loadSounds() {
		sound_Count = loadSounds("count");
	}

	/**
	 * Replaces the entries of sound_Count by index with the manager's copies and disposes an old
	 * Sound only when it is a different object; sound_Count must already hold at least
	 * soundnames.length entries.
	 */
	static void loadSounds(AssetManager manager) {
		for (int i = 0; i <= soundnames.length - 1; i++) {
			Sound loaded = manager.get(soundnames[i], Sound.class);
			// Disposing before the swap frees each directly created Sound once the manager's copy
			// replaces it.
			if (sound_Count[i] != null && sound_Count[i] != loaded) {
				sound_Count[i].dispose();
			}
			sound_Count[i] = loaded;
		}
	}

	/**
	 * Returns full internal paths for the .ogg files in one sound folder, in the order the folder
	 * listing gives them, ready to be queued in an AssetManager.
	 */
	public static String[] getSoundNames(String fileName) {
		FileHandle[] list = Gdx.files.internal("data" + "/" + "sounds" + "/" + fileName).list();
		List<String> sounds = new ArrayList<String>();
		for (int i = 0; i < list.length; i++) {
			String str = list[i].name();
			if (str.endsWith(".ogg")) {
				sounds.add("data" + "/" + "sounds" + "/" + fileName + "/" + str);
			}
		}

		return sounds.toArray(new String[]{});
	}

	/**
	 * Same file filter as getSoundNames, but it loads each file at once; an empty or missing
	 * folder gives an empty array.
	 */
	private static Sound[] loadSounds(String fileName) {
		FileHandle[] list = Gdx.files.internal("data" + "/" + "sounds" + "/" + fileName).list();
		List<Sound> sounds = new ArrayList<Sound>();
		for (int i = 0; i < list.length; i++) {
			String str = list[i].name();
			if (str.endsWith(".ogg")) {
				final Sound sound = loadSound(fileName + "/" + str);
				sounds.add(sound);
			}
		}
		return sounds.toArray(new Sound[]{});
	}

	/**
	 * The name is relative to data/sounds, so a call with count/a.ogg reads
	 * data/sounds/count/a.ogg.
	 */
	private static Sound loadSound(String fileName) {
		return Gdx.audio.newSound(Gdx.files.internal("data/sounds/" + fileName));

	}

	/**
	 * Turns region pixels into world units by dividing by the density; a 48 pixel region at
	 * density 24 is 2 units.
	 */
	private static float toWidth(TextureRegion dynamicTextureRegion) {
		return dynamicTextureRegion.getRegionWidth() / pixelDensity;
	}

	private static float toHeight(TextureRegion dynamicTextureRegion) {
		return dynamicTextureRegion.getRegionHeight() / pixelDensity;

	}

	/**
	 * Plays at full volume only while sfx is on; the sound must not be null when sfx is true.
	 */
	public static void playSound(Sound sound) {
		if (Assets.sfx) {
			sound.play(1f);
		}
	}

	/**
	 * A plain record of one atlas region's name and pixel size, taken from PackReader.regions
	 * during loadSplashScreen.
	 */
	public static class StandardSizes {
		public String name;
		public int width;
		public int height;


		public StandardSizes(String name, int width, int height) {
			super();
			this.name = name;
			this.width = width;
			this.height = height;
		}

	}

	// SOUND
	public static Sound[] sound_Count;

}
