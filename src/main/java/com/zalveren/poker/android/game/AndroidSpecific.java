/*
 * Android side of the platform bridge that the shared game code calls: it plays sound effects,
 * shows and hides a busy dialog, and forwards UI requests to MainGameActivity. Each sound gets its
 * own MediaPlayer, prepared asynchronously and tracked in a six-slot ring that the _n completion
 * and error listeners clear. Most methods wrap their work in a Runnable posted with runOnUiThread,
 * so callers on other threads never touch views directly, and failures go to ErrorHandler or are
 * dropped. setCommunicatingServerCallback acquires the activity's server connection, installs the
 * failed-message sender and replays queued game-state messages through processWaitingMsgs.
 */
package com.zalveren.poker.android.game;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;

import com.mw.libgdxgeneral.PlatFormSpecific;
import com.zalveren.poker.Assets;
import com.zalveren.poker.android.GameApplication;
import com.zalveren.poker.android.HelpActivity;
import com.zalveren.poker.android.R;
import com.zalveren.poker.android.server.NotificationManager;
import com.zalveren.poker.components.Chair;
import com.zalveren.poker.server.FailedMessagesSender;
import com.zalveren.poker.server.FriendsRdsIdSender;
import com.zalveren.poker.server.RemoteGameServer;
import com.zalveren.poker.server.ServerMessage;
import com.zalveren.poker.utils.ErrorHandler;
import com.zalveren.poker.utils.GameMessage;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class AndroidSpecific implements PlatFormSpecific {

	/**
	 * Current progress dialog, replaced on each show and built and dismissed inside posted UI
	 * runnables, apart from the dismiss at the start of showBusyDialog.
	 */
	public ProgressDialog busyDialog;	
	/**
	 * Latest show or hide request; volatile because it is written on the caller's thread and read
	 * in the UI runnable, so a hide that arrives before a pending show runs stops that show from
	 * building a dialog.
	 */
	private volatile boolean busyDialogWanted = false;
	private MainGameActivity mainGameActivity;
    /**
     * Maps the Assets sound keys to raw resource ids; playSound can only play keys present here.
     */
    private HashMap<String, Integer> soundsMap = new HashMap<String, Integer>();    
    /**
     * Static, so the single pending delayed sound is shared by every instance, and each new
     * delayed sound cancels the previous timer and task.
     */
    private static Timer SoundTimer;
	private static TimerTask SoundTimerTask ;
	
	public AndroidSpecific(MainGameActivity mainGameActivity) {
		this.mainGameActivity = mainGameActivity;
		initSoundsMap();
	}

	/**
	 * Eleven keys are registered; s_win plays the small_win clip.
	 */
	private void initSoundsMap() {
		soundsMap.put(Assets.s_button_pressed, R.raw.button_pressed);
		soundsMap.put(Assets.s_card_flip, R.raw.card_flip);
		soundsMap.put(Assets.s_check, R.raw.check);
		soundsMap.put(Assets.s_fold, R.raw.fold);
		soundsMap.put(Assets.s_call, R.raw.call);
		soundsMap.put(Assets.s_raise, R.raw.raise);
		soundsMap.put(Assets.s_allin, R.raw.allin);
		soundsMap.put(Assets.s_timerunningout, R.raw.timerunningout);
		soundsMap.put(Assets.s_turnstarted, R.raw.turnstarted);
		soundsMap.put(Assets.s_cameraclick, R.raw.cameraclick);
		soundsMap.put(Assets.s_win, R.raw.small_win);
	}

	/**
	 * This field is cleared at the start of each call. Only HELP_ACTIVITY assigns it, and nothing is
	 * started until an intent has been set.
	 */
	Intent myIntent = null;
	@Override
	public void launchActivity(int id) {
		myIntent = null;
		if(id==Assets.HELP_ACTIVITY){
			myIntent = new Intent(mainGameActivity, HelpActivity.class);
		}
		if(myIntent != null)
			mainGameActivity.startActivity(myIntent);
	}

	@Override
	public void takeScreenshot(byte[] screenshotData) {
		mainGameActivity.screenshot(screenshotData);
	}

	/**
	 * Starts playback as soon as prepareAsync finishes; a failing start is ignored, so a bad clip
	 * just stays silent.
	 */
	public MediaPlayer.OnPreparedListener preparedListener_n = new MediaPlayer.OnPreparedListener() {

		@Override
		public void onPrepared(MediaPlayer p) {
			try{
				p.start();
			}catch(Throwable e){
			}
		}

	};

	/**
	 * Frees a finished player after clearing every ring slot that still points at it, so the ring
	 * stops referencing a released player.
	 */
	public MediaPlayer.OnCompletionListener completeListener_n = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer p) {
			try {
				for (int x = 0; x < activePlayers.length; x++) {
					if (activePlayers[x] == p) {
						activePlayers[x] = null;
					}
				}
				p.release();
			} catch (Throwable e) {
			}
		}
	};
	/**
	 * Same clean-up on a playback error; returning true marks the error handled, so MediaPlayer
	 * does not also call the completion listener.
	 */
	public MediaPlayer.OnErrorListener errorListener_n = new MediaPlayer.OnErrorListener() {

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			try {
				for (int x=0; x < activePlayers.length;x++) {
					if (activePlayers[x] == mp) {
						activePlayers[x] = null;
					}
				}
				mp.release();
			} catch (Throwable e) {
			}
			return true;
		}

	};

	/**
	 * Ring of up to six recent players; lastinsert counts inserts and its value modulo 6 picks the
	 * slot, so the seventh sound lands in slot 0.
	 */
	MediaPlayer[] activePlayers = new MediaPlayer[6];
	int lastinsert = 0;

	/**
	 * Release-only listener; unlike the _n versions it leaves activePlayers untouched.
	 */
	public MediaPlayer.OnCompletionListener completeListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer p) {
			try {
				p.release();
			} catch (Exception e) {
				ErrorHandler.handleException(e);
			}
		}
	};

	/**
	 * Releases the player on error and returns true so no completion callback follows.
	 */
	public MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			try {
				mp.release();
			} catch (Exception e) {
			}
			return true;
		}
	};

	/**
	 * Builds a fresh MediaPlayer per call from the raw resource mapped to path. It returns 0 only
	 * when the resource descriptor is null; otherwise it returns 500 whether or not setup
	 * succeeded, including when path is missing from soundsMap and unboxing the null id throws.
	 * The two-argument overload uses that value as its delay.
	 */
	@Override
	public int playSound(String path)
	{
		MediaPlayer p;
		try {
			int soundId = soundsMap.get(path);
			
			p = new MediaPlayer();
			AssetFileDescriptor afd = mainGameActivity.getResources().openRawResourceFd(soundId);
			if(afd==null)return 0;
			p.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(),
					afd.getLength());
			// Closing the descriptor right after setDataSource is allowed, because MediaPlayer
			// keeps its own reference once that call returns.
			afd.close();
			p.setOnPreparedListener(preparedListener_n);
			p.setOnCompletionListener(completeListener_n);
			p.setOnErrorListener(errorListener_n);
			// Prepared off the calling thread; preparedListener_n then starts playback.
			p.prepareAsync();
			activePlayers[lastinsert%activePlayers.length] = p;
			lastinsert++;
		} catch (Throwable e) {
		}
		return 500;
	}

	/**
	 * Plays card now and queues name after the first sound's returned delay; with the usual 500
	 * this schedules name at 438 ms and returns 1000 as the combined duration.
	 */
	@Override
	public int playSound(String card, String name) {
		int play =playSound(card);
		playSoundDelayed(name,play);
		return play*2;
	}

	@Override
	public void playSoundDelayed(final String card, long delay) {
		// Only one delayed sound can be pending, so any earlier one is cancelled first.
		cancelSoundTimer();

		SoundTimerTask = new TimerTask() {
			@Override
			public void run() {
				try {
					
					playSound(card);
				} catch (Throwable e) {
				}

			}
		};
		// A delay of zero or less leaves the task unscheduled, so the call only cancels the
		// previous delayed sound.
		if (delay > 0) {
			SoundTimer = new Timer();
			// Fires one eighth early: a delay of 800 runs after 700 ms.
			SoundTimer.schedule(SoundTimerTask, delay
					- (delay / 8));
		}

	
		
	}

	/**
	 * Task and timer are cancelled in separate try blocks, so a failure in one still lets the
	 * other be cancelled; both references are nulled before the next schedule.
	 */
	public void cancelSoundTimer() {
		try {

			if (SoundTimerTask != null) {
				SoundTimerTask.cancel();
				SoundTimerTask = null;
			}
		} catch (Exception e) {
			ErrorHandler.handleException(e);
		}

		try {
			if (SoundTimer != null) {
				SoundTimer.cancel();
				SoundTimer = null;
			}
		} catch (Exception e) {
			ErrorHandler.handleException(e);
		}

		}

	/**
	 * Drops any delayed sound that was queued before the activity resumed.
	 */
	public void onResume() {
		cancelSoundTimer();

	}

	@Override
	public boolean busyDialogVisible() {
		if(busyDialog != null && busyDialog.isShowing()) {
			return true;
		}
		return false;
	}

	/**
	 * An already visible dialog is dismissed on the calling thread before a new one is built on
	 * the UI thread.
	 */
	@Override
	public void showBusyDialog() {
		
		busyDialogWanted = true;
		if(busyDialog != null && busyDialog.isShowing()) {
			try {
				busyDialog.dismiss();
			} catch(Exception e) {}
		}
		
		mainGameActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// Rechecks the flag because hideBusyDialog may have run between posting this
					// runnable and running it.
					if(!busyDialogWanted) return;
					busyDialog = buildBusyDialog("Loading...");
					busyDialog.show();
				} catch(Exception e) {}
			}
		});
	}

	
	
	@Override
	public void hideBusyDialog() {
		// Cleared before posting, so a show runnable still queued sees it and skips building its
		// dialog.
		busyDialogWanted = false;
		mainGameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(busyDialog != null && busyDialog.isShowing()) {
					try {
						busyDialog.dismiss();
					} catch(Exception e) {}
				}
			}
		});
	}
	
	private ProgressDialog buildBusyDialog(String title) {
        final ProgressDialog busyDialog = new ProgressDialog(mainGameActivity);
        busyDialog.setMessage(title);
        return busyDialog;
    }

	@Override
	public void closeScreenshot() {
		this.mainGameActivity.closeScreenshot();
	}

	@Override
	public Activity getActivity() {
		return this.mainGameActivity;
	}

	@Override
	public Activity getKnownActivity() {
		return this.mainGameActivity.getKnownActivity();
	}



	@Override
	public void commitData() {
		this.mainGameActivity.commitData();
	}


	
	public void removefblayout(){

	}
	
	/**
	 * Replays queued game-state messages into gameBank, holding synchLock so the server's message
	 * list cannot change during the scan.
	 */
	public void processWaitingMsgs() {
		try {
			this.mainGameActivity.handleNewsBubble();
			// walk the queued messages from newest to oldest until a non-pending game state is found
			synchronized (this.mainGameActivity.communicatingServer.synchLock) {
				// Example: if the newest message is a chat and a fresh game state sits behind it,
				// the chat fails the test, is marked processed and ends the loop, so the game
				// state is not replayed in this pass.
				for(int i=this.mainGameActivity.communicatingServer.serverMessages.size()-1;i>=0;i--) {
					ServerMessage serverMsg = this.mainGameActivity.communicatingServer.serverMessages.get(i);
					// A message qualifies only if it is a game state, is not yet processed and is
					// under 13000 ms old.
					if("OP_GAME_STATE".equalsIgnoreCase(serverMsg.getOpCode()) && !serverMsg.processed && (System.currentTimeMillis() - serverMsg.timestamp < 13000)) {
						serverMsg.processed = true;
					// Only states that the activity reports as not already applied are parsed, and
					// the msgIdList check stops a repeated id from being added twice.
					if("OP_GAME_STATE".equalsIgnoreCase(serverMsg.getOpCode()) && !this.mainGameActivity.gameStateSynched(serverMsg.getPayload(), serverMsg)) {
							GameMessage msg = RemoteGameServer.parseServerMessage(this.mainGameActivity.gameBank, serverMsg.getPayload(), 
									this.mainGameActivity.gameData.getUser().getRdsId());
							if(!this.mainGameActivity.gameBank.msgIdList.contains(msg.getMsgId())) {
								this.mainGameActivity.gameBank.addMessage(msg);		    			
							}
		    			}
					} else {
							serverMsg.processed = true;
							break;
					}
				}
			}
		} catch(Throwable e){
			ErrorHandler.handleException(e);
		}
	}
	/**
	 * On the UI thread this marks the game running. For a user with a non-empty rdsId it also
	 * acquires the server, installs the failed-message sender and replays waiting messages.
	 */
	@Override
	public void setCommunicatingServerCallback() {
		try {
			mainGameActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						mainGameActivity.gameRunning = true;
						
						String rdsId = GameApplication.getInstance().getGameData().getUser().getRdsId();
						if(rdsId != null && !"".equals(rdsId)) {
							mainGameActivity.accquireCommunicatingServer();
							if(mainGameActivity.communicatingServer != null) {								
								// set the failed message sender
								mainGameActivity.failedMessageSender = FailedMessagesSender.getInstance(mainGameActivity.communicatingServer);
								mainGameActivity.communicatingServer.setFailedMessageSender(mainGameActivity.failedMessageSender);
								
								// Sending of failed messages starts one second later on
								// gameServerHandler.
								mainGameActivity.gameServerHandler.postDelayed(mainGameActivity.sendFailedMessagesRunnable, 1000);
							} 
							// process old waiting messages
							processWaitingMsgs();
						}
						
					} catch(Throwable e) {
						ErrorHandler.handleException(e);
						// An exception here returns before the friends runnable below is posted.
						return;
					}
					
					try {						
						// Posted one second later, even when rdsId is empty.
						mainGameActivity.gameServerHandler.postDelayed(mainGameActivity.sendFriendsRDSIdsRunnable, 1000);
					} catch(Throwable e) {}
				}
			});
		} catch(Throwable e) {
			ErrorHandler.handleException(e);
		}
		
		
	}
	
	@Override
	public void disconnectedCurrentGame()
	{
		mainGameActivity.runOnUiThread(new Runnable()// make non blocking call
												// always
				{
					public void run() {
						try {
							mainGameActivity.startNewConnectionForNewGame();
						} catch (Throwable e) {
							ErrorHandler.handleException(e);
						}
					}
				});
	}
	
	/**
	 * This method and the similar ones below post the named activity call to the UI thread and
	 * hand any throwable to ErrorHandler.
	 */
	@Override
	public void showPD()
	{
		 mainGameActivity.runOnUiThread(new Runnable()
	        {
	            public void run() 
	            {
	            	try {
						mainGameActivity.showGameReqPD();

					} catch (Throwable e) {
						ErrorHandler.handleException(e);
					}
					
	            }
	        });
	}
	
	
	@Override
	public void hidePD()
	{
		 mainGameActivity.runOnUiThread(new Runnable()
	        {
	            public void run() 
	            {
	            	try {
						mainGameActivity.hideGameReqPD();
					} catch (Throwable e) {
						ErrorHandler.handleException(e);
					}
					
	            }
	        });

	}
	
	
	@Override
	public void sendGameAcceptRequest(final String opponentName,final String opponentDisplayName,final String opponentImgurl,final String opponentReqID,final boolean isExitRequest )
	{
		 mainGameActivity.runOnUiThread(new Runnable()
	        {
	            public void run() 
	            {
	            	try {
		mainGameActivity.sendGameAcceptRequest(opponentName, opponentDisplayName, opponentImgurl, opponentReqID, isExitRequest);
					} catch (Throwable e) {
						ErrorHandler.handleException(e);

	            	}
	            }
	        });
		
	}
	
	@Override
	public void sendGameRoomDetails(final String opponentName,final String opponentDisplayName,final String opponentImgurl,final String opponentReqID )
	{
		 mainGameActivity.runOnUiThread(new Runnable()
	        {
	            public void run() 
	            {
	            	try {
		mainGameActivity.sendGameRoomDetails(opponentName, opponentDisplayName, opponentImgurl, opponentReqID);
					} catch (Throwable e) {
						ErrorHandler.handleException(e);

					}
					
	            }
	        });
	}
	
	
	@Override
	public void blockSeatFailed(final String opponentRdsid,final String opponentName,final String opponentImgUrl,
                                final String opponentPlayrequestId,final double opponentBestHandRank,final long status, final ServerMessage srvMsg)
	{
		 mainGameActivity.runOnUiThread(new Runnable()
	        {
	            public void run() 
	            {
	            	try {
		mainGameActivity.handleGameRequestDialog(opponentRdsid, opponentName, opponentImgUrl, opponentPlayrequestId, opponentBestHandRank, status, srvMsg);
					} catch (Throwable e) {
						ErrorHandler.handleException(e);

					}
					
	            }
	        });
	}
	
	@Override
	public void uploadScoreToMW() 
	{
		 mainGameActivity.runOnUiThread(new Runnable()
	        {
	            public void run() 
	            {
	            	 try {
		mainGameActivity.uploadScore();
					} catch (Throwable e) {
						ErrorHandler.handleException(e);

					}
	            }
	        });
		 
	}
	
	@Override
	public void showAd() 
	{
		 mainGameActivity.runOnUiThread(new Runnable()
	        {
	            public void run() 
	            {
	            	try {
		mainGameActivity.showAd();
					} catch (Throwable e) {
						ErrorHandler.handleException(e);

					}
	            }
	        });
		 
	}

	/**
	 * Sends the friend a push notification, then calls start(0) on the shared FriendsRdsIdSender.
	 */
	@Override
	public void startSendingBuddyRequest(final String frndrdsid) {

		 mainGameActivity.runOnUiThread(new Runnable()
	        {
	            public void run() 
	            {
	            	try {

						// The id is the current milliseconds followed by the text of a random
						// double, so two requests in the same millisecond differ unless their
						// random values match.
						String msgId = String.valueOf(System.currentTimeMillis())+String.valueOf(Math.random());
						GameMessage msg = new GameMessage();
						msg.setTitle("MSG");
						// The user's display name is placed in quotes without escaping; the JSON
						// form comes from toJsonString.
						msg.setMessage("\""+GameApplication.getInstance().getGameData().getUser().getDisplayName()+"\" added you as a friend. Tap to accept.");
						msg.setImageUrl("");
						msg.setMsgId(msgId);

						NotificationManager.sendNotificationUsingRdsId(mainGameActivity, frndrdsid, msg.toJsonString());
						
					} catch (Throwable e) {
						ErrorHandler.handleException(e);
					}
	            	
	            	// Runs even if the notification above failed, because that failure is
	            	// only reported and not rethrown.
	            	try {
						
						FriendsRdsIdSender sender = FriendsRdsIdSender.getInstance(GameApplication.getInstance().getGameData().getGameBank(), GameApplication.getInstance().getGameData().getUser().getRdsId());
						sender.start(0);
					} catch (Throwable e) {
						ErrorHandler.handleException(e);
					}
	            }
	        });
		 
	}

	@Override
	public void imagesDownloaded() 
	{
		 mainGameActivity.runOnUiThread(new Runnable()
	        {
	            public void run() 
	            {

	            }
	        });
	}

	@Override
	public void removeNewsView(final boolean mustReprocess) {
		
		mainGameActivity.runOnUiThread(new Runnable() 
		{

			@Override
			public void run() {
				try {
					mainGameActivity.removeNewsView(mustReprocess);
				} catch (Throwable e) {
					ErrorHandler.handleException(e);
				}
			}
		});
		
		
	}

	@Override
	public void showAlertButton() {
		mainGameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					mainGameActivity.showAlertButton();
				} catch (Throwable e) {
					ErrorHandler.handleException(e);
				}
			}
		});
	}

	@Override
	public void vibrateDevice() {
		mainGameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					mainGameActivity.vibrateDevice();
				} catch (Throwable e) {
					ErrorHandler.handleException(e);
				}
			}
		});
	}

	@Override
	public void launchPurchaseActivity(final boolean supressSales,final String from) {

		mainGameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					mainGameActivity.launchPurchaseActivity(supressSales,from);
				} catch (Throwable e) {
					ErrorHandler.handleException(e);
				}
			}
		});
	}
	
	@Override
	public void showFbFriends() {
		mainGameActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				try {
					mainGameActivity.launchNewShareActivity();
				} catch(Throwable e) {
					ErrorHandler.handleException(e);
				}
				
			}
		});
		
	}
	
	@Override
	public void removeFbFriends() {
		mainGameActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				removefblayout();
				
			}
		});
	}

	/**
	 * Each call adds a new GiftsPanel view to giftspanelparent and makes the parent visible;
	 * removeGiftsPanel undoes both.
	 */
	@Override
	public void showGiftsPanel(final Chair chair) {
		mainGameActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				try {
					ViewGroup parent = (ViewGroup)mainGameActivity.findViewById(R.id.giftspanelparent);
					parent.setVisibility(View.VISIBLE);
					GiftsPanel panel = new GiftsPanel(mainGameActivity,chair);
					View view = panel.getView();
					parent.addView(view);
				} catch (Throwable e) {
					ErrorHandler.handleException(e);
				}
			}
		});
		
	}

	/**
	 * Runs on the caller's thread; removeFullScreenPanels calls it from the UI thread. It clears
	 * all child views, hides the parent and requests a garbage collection.
	 */
	@Override
	public void removeGiftsPanel() {
		try {
			ViewGroup parent = (ViewGroup)mainGameActivity.findViewById(R.id.giftspanelparent);
			if(parent.getChildCount() > 0) {
				parent.removeAllViews();
			}
			parent.setVisibility(View.GONE);
			System.gc();
		} catch (Throwable e) {
			ErrorHandler.handleException(e);
		}
	}

	/**
	 * Both removals run inside one UI runnable, with the gifts panel removed first.
	 */
	@Override
	public void removeFullScreenPanels() {
		mainGameActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				removeGiftsPanel();
				removeFbFriends();
			}
		});
	}

}
