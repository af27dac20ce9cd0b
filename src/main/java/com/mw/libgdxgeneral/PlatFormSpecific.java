/*
 * Operations the game asks of the platform layer, gathered behind one interface: access to the
 * Android Activity, dialogs and panels, sounds, buddy and game requests, purchases, ads,
 * screenshots and vibration. RoundedCornerImage uses getKnownActivity to reach the app's
 * resources.
 */
package com.mw.libgdxgeneral;

import android.app.Activity;

import com.zalveren.poker.components.Chair;
import com.zalveren.poker.server.ServerMessage;

public interface PlatFormSpecific {
	Activity getActivity();

	Activity getKnownActivity();

	void uploadScoreToMW();
	boolean busyDialogVisible();
	void takeScreenshot(byte[] bytes);

	void showPD();

	void hidePD();

	void showBusyDialog();

	void hideBusyDialog();

	void commitData();

	int playSound(String key, String type);

	void startSendingBuddyRequest(String buddy);

	int playSound(String key);

	void removeFullScreenPanels();

	void removeNewsView(boolean fake);

	/**
	 * Hands the table, seat, joined and group identifiers, the points, the registration timer and
	 * the server message to the platform side.
	 */
	void blockSeatFailed(final String tableID,
			final String seatID,final String joinedID,final String group,
			final double points,
			final long registrationTimer, final ServerMessage message);

	void disconnectedCurrentGame();

	void removeGiftsPanel();

	void closeScreenshot();

	void removeFbFriends();

	void showFbFriends();

	void sendGameAcceptRequest(String gameId,String buddyId,String tableID,String pointsAndCurrency,boolean join);

	void sendGameRoomDetails(String gameName, String moveType,
			String tableName, String tableCreatorId);
	/**
	 * The delay is given in milliseconds.
	 */
	void playSoundDelayed(String name, long timeInMilliSeconds);

	void launchPurchaseActivity(boolean subscription, String itemToBuy);

	void showAlertButton();

	public void showGiftsPanel(Chair chair);

	void launchActivity(int i);

	void setCommunicatingServerCallback();

	void imagesDownloaded();

	void showAd();

	void vibrateDevice();
}
