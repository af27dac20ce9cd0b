/*
 * Shows the splash screen while the asset manager loads two texture atlases and two fonts in the
 * background. Each render polls the manager; once loading has finished and the game has been told
 * to start, it hands the loaded assets to Assets, disposes its own stage and splash, hides the
 * busy dialog and switches to PlayingScreen exactly once.
 */
package com.zalveren.poker;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetErrorListener;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.BitmapFontLoader;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.GLCommon;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.mw.libgdxgeneral.GameScreen;

public class LoadingScreen extends GameScreen<PokerGame> implements AssetErrorListener{
	/**
	 * Static so unloadAllResources can release the same assets after this screen is gone; every
	 * new LoadingScreen reassigns it, so unloadAllResources needs one to have been constructed.
	 */
	static AssetManager manager;
	float totaltime = 0.f;
	private boolean gameInProgess = false;
	private boolean assetsLoaded = false;
	private Stage stage;
	public LoadingScreen(final PokerGame game) {
		super(game);
		totaltime = 0.f;
		assetsLoaded = false;
		manager = new AssetManager();
		manager.setErrorListener(this);
		// Linear min and mag filtering keeps both fonts smooth when scaled.
		BitmapFontLoader.BitmapFontParameter params = new BitmapFontLoader.BitmapFontParameter();
		params.maxFilter = Texture.TextureFilter.Linear;
		params.minFilter = Texture.TextureFilter.Linear;

		manager.load(Assets.commonTextureDir+"/common.pack",TextureAtlas.class);
		manager.load(Assets.textureDir+"/common.pack",TextureAtlas.class);
		
		manager.load(Assets.fontDir+"/font1.fnt", BitmapFont.class, params);
		manager.load(Assets.fontDir+"/font2.fnt", BitmapFont.class, params);

		this.stage  = new Stage(0,0,true);
		this.stage.setViewport(Assets.CAMERA_WIDTH, Assets.CAMERA_HEIGHT, false);
		this.stage.getCamera().position.set(Assets.CAMERA_WIDTH/2, Assets.CAMERA_HEIGHT/2, 0 );
		this.stage.addActor(Assets.splashScreen);
	
	}

	@Override
	public void render (final float delta) {
		// update() advances loading and returns true only when every queued asset has finished,
		// which is one of the conditions for switching screens below.
		final boolean update = manager.update();		
		this.totaltime += delta;
		if(!gameInProgess && game.startGame && ! assetsLoaded && update){
			
			final TextureAtlas starsAtlas = manager.get(Assets.commonTextureDir+"/common.pack", TextureAtlas.class);
			final TextureAtlas pokerAtlas = manager.get(Assets.textureDir+"/common.pack", TextureAtlas.class);
			
			// Each loading step is guarded separately so a failure in one does not stop the others
			// or the switch to PlayingScreen.
			try {
				Assets.loadFonts(manager);
			}catch(Throwable th){
				//ignore;
			}
			
			try {
				Assets.loadCommonTextures(game,starsAtlas, game.platFormSpecific.getActivity());
			}catch(Throwable th){
				//ignore;
			}
			
			try {
				Assets.loadTextures(pokerAtlas);
			}catch(Throwable th){
				//ignore
			}
			try {
				Assets.resizeTextures();
			}catch(Throwable th){
				//ignore
			}
			try{
				assetsLoaded = true;
				dispose();
			}catch(Throwable th){
				//ignore;
			}
			
			// remove the busy dialog as the game is about to start, also if it is not shown yet
			game.platFormSpecific.hideBusyDialog();
			
			game.setScreen(new PlayingScreen(game));
			gameInProgess = true;
		}
		
		// For a random table the start is automatic: the first render without a start request
		// triggers beginMultiPlayerGame, which sets startGame, so this runs only once.
		if(!game.startGame && game.gameParameters.gameType == GameType.RANDOMTABLE){
			game.beginMultiPlayerGame();
		}

		GLCommon  gl = Gdx.gl;
		gl.glClearColor(0.29f, 0.004f, 0.114f, 1);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		stage.act( delta);
		stage.draw();
	}

	public synchronized void beginGame(){
		game.startGame = true;
	}

	@Override
	public void dispose() {
		stage.dispose();
		Assets.disposeSplashScreen();
	}

	public static void unloadAllResources(){
		manager.unload(Assets.commonTextureDir+"/common.pack");
		manager.unload(Assets.textureDir+"/common.pack");
		
		manager.unload(Assets.fontDir+"/font1.fnt");
		manager.unload(Assets.fontDir+"/font2.fnt");
		
		manager.dispose();
	}

	@Override
	public void error (AssetDescriptor asset, Throwable throwable) {
		Gdx.app.error("AssetManagerTest", "couldn't load asset '" + asset.fileName + "'", throwable);
	}
	
	@Override
	public boolean keyDown(final KeyCode code) {
		// Back exits the app only when the key code's count is 1; the key is never reported as
		// handled.
		switch(code.key){
			case Keys.BACK:{
					if(code.count == 1){
						try{
							Gdx.app.exit();
						}catch(Exception ex){
							//ignore
						}
					}
				return false;
			}
		}
		return false;
	}
	
	@Override
	public void resize(int width, int height) {
		super.resize(width, height);
		Assets.resizeSplashScreen();
	}
}
