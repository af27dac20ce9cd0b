/*
 * Top-level game object that owns the session parameters and the platform bridge, starts on
 * LoadingScreen and later runs PlayingScreen. Most methods forward straight to PlatFormSpecific;
 * those that touch the table are posted with postRunnable so they run on the render thread, and
 * they do nothing unless PlayingScreen is the current screen. startGame is the shared flag
 * LoadingScreen waits on before leaving the splash.
 */
package com.zalveren.poker;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.mw.libgdxgeneral.PlatFormSpecific;
import com.zalveren.poker.components.Chair;
import com.zalveren.poker.components.Table;
import com.zalveren.poker.server.ServerMessage;
import com.zalveren.poker.utils.ErrorHandler;

public class PokerGame extends Game {


	public GameParams gameParameters;
	public final PlatFormSpecific platFormSpecific;
	public boolean startGame = false;

	public  PokerGame(final GameParams gameParameters,
					  final PlatFormSpecific platFormSpecific){
		this.gameParameters = gameParameters;
		this.platFormSpecific = platFormSpecific;
	}

	@Override
	public void create () {
		
		
		// Resets the start flag and PlayingScreen's static state so a recreated game starts fresh.
		startGame = false;
		PlayingScreen.gameState = -1;
		PlayingScreen.stateTime = 0f;
		
		Assets.initCameraSizes(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		
		// shown until the texture atlas loads up
		Assets.loadSplashScreen();
		
		// The splash must be loaded before this because the LoadingScreen constructor adds
		// Assets.splashScreen to its stage.
		setScreen(new LoadingScreen(this));
	}

	public ScoreListener getScoreListener(){
		return this.gameParameters.scoreListener;
	}
	
	public void setScoreListener(final ScoreListener listener){
		this.gameParameters.scoreListener = listener;
	}
	
	
	
	public void setCommunicatingServerCallback(){
		this.platFormSpecific.setCommunicatingServerCallback();
	}
	
	public void sendGameAcceptRequest(final String reqid, 
			final String communicationChannelName,
			final String playername,
			final String playerDisplayName,
			final boolean invited){
		this.platFormSpecific.sendGameAcceptRequest(reqid, communicationChannelName, playername, playerDisplayName, invited);
	}
	
	public void sendGameRoomDetails(final String reqid,
			final String communicationChannelName,
			final String roomid,
			final String tableid){

		this.platFormSpecific.sendGameRoomDetails(reqid, communicationChannelName,roomid, tableid);
	}
	
	public void blockSeatFailed(final String roomId,
			final String tableId,
			final String playerId,
			final String playerDispName,
			final double coins,
			final long expiry, 
			final ServerMessage sm){
		
		this.platFormSpecific.blockSeatFailed(roomId, tableId, playerId, playerDispName, coins, expiry, sm);
	}
	
	public void launchActivity(final int reason){
		platFormSpecific.launchActivity(reason);
	}
	
	public void launchScreenshot(byte[] image){
		platFormSpecific.takeScreenshot(image);
	}
	
	public void playSound(final String sound){
		platFormSpecific.playSound(sound);
	}
	
	public void playSoundDelayed(String sound, long delayInSeconds) {
		platFormSpecific.playSoundDelayed(sound, delayInSeconds);
		
	}
	
	public void playSound(final String sound, final String contextMsg){
		platFormSpecific.playSound(sound,contextMsg);
	}
	
	/**
	 * Sets the flag LoadingScreen polls and shows a busy dialog, which LoadingScreen hides when it
	 * switches to PlayingScreen; if the loading screen is current it is also told directly through
	 * its synchronized beginGame.
	 */
	public void beginMultiPlayerGame(){
		this.startGame = true;
		this.platFormSpecific.showBusyDialog();
		if(getScreen() instanceof  LoadingScreen){
			((LoadingScreen)getScreen()).beginGame();
		}
	}
	
	@Override
	public void dispose () {
		
		super.dispose();
		
		// Game.dispose only hides the current screen, so it is disposed here as well.
		if(this.getScreen() != null){
			getScreen().dispose();
		}
	}
	
	
	@Override
	public void resize (int width, int height) {
		super.resize(width, height);
		Assets.initCameraSizes(width, height);
	}
	
	
	
	public void closeScreenshot(){
		platFormSpecific.closeScreenshot();
	}

	public void disconnectCurrentGameAndCleanup(){
		// Runs later on the render thread, after the current frame; failures go to ErrorHandler.
		Gdx.app.postRunnable(new Runnable() {

			@Override
			public void run() {
				try{
					if(getScreen() instanceof PlayingScreen){
						((PlayingScreen)getScreen()).disconnectCurrentGame();
					}
				}catch(Throwable th){
					ErrorHandler.handleException(th);
				}
			}
		});
	}
	
	public void reInitScreen(){
		
		Gdx.app.postRunnable(new Runnable() {
			
			@Override
			public void run() {
				if(getScreen() instanceof PlayingScreen){
					((PlayingScreen)getScreen()).reInitScreen();
				}
			}
		});
	}
	
	public boolean isEmptyChairAvailable(){
		// Unlike the posted methods, this reads the screen directly and casts it, so it throws
		// ClassCastException unless PlayingScreen is current; it returns true while fewer than
		// Table.MAX_PLAYERS_ON_TABLE players are seated.
		final int emptyChairs  = Table.MAX_PLAYERS_ON_TABLE - ((PlayingScreen)getScreen()).pokerTable.getPlayers().size();
		return  emptyChairs > 0;
	}
	
	/**
	 * The timestamp, score and message are captured by the runnable and passed to the communicator
	 * when it runs; if the screen has changed by then the request is dropped.
	 */
	public void blockASeat(final long timestamp,  final double opponentScore, final ServerMessage msg){
		Gdx.app.postRunnable(new Runnable() {
			
			@Override
			public void run() {
				if(getScreen() instanceof PlayingScreen){
					 ((PlayingScreen)getScreen()).communicator.blockASeat(timestamp, opponentScore,  msg);
				}
			}
		});
	}
	
	
	public void startSendingBuddyRequest(final String displayName){
		this.platFormSpecific.startSendingBuddyRequest(displayName);
	}
	
	public void imagesDownloaded(){
		this.platFormSpecific.imagesDownloaded();
	}
	
	public void removeNewsView(boolean done){
		this.platFormSpecific.removeNewsView(done);
	}
	
	/**
	 * Animates the tip from your own player; any exception is swallowed, so a failed animation
	 * simply shows nothing.
	 */
	public void tipDealer(final double tip){
		Gdx.app.postRunnable(new Runnable() {
			
			@Override
			public void run() {
				try{
					if(getScreen() instanceof PlayingScreen){
						 final PlayingScreen ps = ((PlayingScreen)getScreen());
						ps.anims.tipDealer(ps.pokerTable.getYourPlayer(), tip);
					}
				}catch(Throwable th){
					//ignore;
				}
			}
		});
	}
	
	/**
	 * Both gift methods follow the same pattern: deferred to the render thread, ignored if
	 * PlayingScreen is not current, and any exception is silently dropped.
	 */
	public void sendGift(final Chair toChair, final int giftId){
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				try{
					if(getScreen() instanceof PlayingScreen){
						 ((PlayingScreen)getScreen()).moveGift(toChair ,giftId);
					}
				}catch(Throwable th){
					//ignore;
				}
			}
		});
	}
	
	public void sendGiftToAll(final int giftId){
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				try{
					if(getScreen() instanceof PlayingScreen){
						 ((PlayingScreen)getScreen()).moveGiftToAll(giftId);
					}
				}catch(Throwable th){
					//ignore;
				}
			}
		});
	}
}
