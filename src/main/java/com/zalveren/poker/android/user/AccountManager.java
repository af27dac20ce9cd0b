/*
 * Builds request URLs for the account server and parses its JSON replies into AccountUser objects,
 * keeping a static cache of users keyed by rds id. Most methods only return a query string for the
 * caller to fetch. syncAccount alone sends a request, through MWHttpConnection, and applies the
 * reply to GameApplication's GameData. Replies carry their account payload under the ActResp key,
 * which parseResponse flattens into the key set that AccountUser.parseJsonString reads. Parse
 * helpers pass failures to ErrorHandler and fall back to empty results instead of throwing.
 */
package com.zalveren.poker.android.user;

import android.widget.TextView;

import com.mw.commonutils.MWActivity;
import com.mw.commonutils.MWHttpConnection;
import com.mw.libgdxgeneral.Utils;
import com.zalveren.poker.android.CurrentDownload;
import com.zalveren.poker.android.GameApplication;
import com.zalveren.poker.android.HomeActivity;
import com.zalveren.poker.android.NewShareActivity;
import com.zalveren.poker.android.R;
import com.zalveren.poker.android.data.GameData;
import com.zalveren.poker.android.utils.BaseConnectionCallback;
import com.zalveren.poker.server.RdsServerInfo;
import com.zalveren.poker.utils.ErrorHandler;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountManager {
	/**
	 * Every builder starts from this base and appends the action and its parameters as key=value
	 * pairs.
	 */
	public static final String SERVER_URL = "https://profile.pokerserver.example:442/gameserver_pkr?websocket=1&";
	private static AccountManager selfInstance = null;
	/**
	 * The map is static, so all callers share it; because it is keyed by AccountUser.getRdsId(),
	 * adding a user whose rds id is already present replaces the earlier entry.
	 */
	private static HashMap<String, AccountUser> userAccountsCache = new HashMap<String, AccountUser>();
	/**
	 * parseResponse, parseOpponentUsers and syncAccount all read the server's account payload from
	 * under this key.
	 */
	private static String ACCOUNT_RESPONSE = "ActResp";
	/**
	 * These are the server-side field names; parseResponse maps them onto AccountUser's own JSON
	 * keys, so id becomes userId and fbid becomes facebookId.
	 */
	private static String ACCOUND_RDS_SERVER = "server";
	private static String CHAT_RDS_SERVER = "chat_server";
	private static String USER_ID = "id";
	private static String USER_FB_ID = "fbid";
	private static String USER_EMAIL_ID = "emailid";
	private static String USER_DISPLAY_NAME = "displayName";
	private static String USER_IMG_URL = "imgurl";
	/**
	 * parseUserAvailableResponse treats a reply as a free user id only when the whole reply equals
	 * this word.
	 */
	private static String USER_NAME_AVAILABLE_RESPONSE = "Available";
	private static String ACCOUNT_RDS_ID = "rds_id";
	private static String USER_LAST_ACTIVITY = "last_login_timestamp";

	private AccountManager() {

	}

	/**
	 * The instance is created on the first call and reused afterwards; it has no fields of its
	 * own, because the user cache is static.
	 */
	public static AccountManager getInstance() {
		if (selfInstance == null) {
			selfInstance = new AccountManager();
		}
		return selfInstance;
	}

	public boolean hasAccountUser(String rdsId) {
		return userAccountsCache.containsKey(rdsId);
	}

	public AccountUser getAccountUser(String rdsId) {
		return userAccountsCache.get(rdsId);
	}

	public void clearAccountUsers() {
		userAccountsCache.clear();
	}

	/**
	 * A null user is ignored rather than stored under a null key.
	 */
	public void addAccountUser(AccountUser accountUser) {
		if (accountUser == null) {
			return;
		}
		userAccountsCache.put(accountUser.getRdsId(), accountUser);
	}

	/**
	 * A guest account needs only the device id; URLEncoder.encode throws NullPointerException on a
	 * null udid.
	 */
	public String getCreateUserQuery(String udid) {
		StringBuilder query = new StringBuilder(SERVER_URL);
		query.append("&action=create_guest");
		query.append("&udid=" + URLEncoder.encode(udid));
		return query.toString();
	}

	/**
	 * A blank or null Facebook id or name still sends its key with an empty value, so fbid, fbname
	 * and imgurl are always present. For example, fbId "42" with a null name yields fbname= with
	 * nothing after it, while fbid and imgurl carry values.
	 */
	public String getCreateUserQuery(String udid, String fbId, String name,
			String imageUrl) {
		StringBuilder query = new StringBuilder(SERVER_URL);
		query.append("&action=create_fb");
		query.append("&udid=" + URLEncoder.encode(udid));

		if (fbId != null && fbId.trim().length() > 0) {
			query.append("&fbid=" + URLEncoder.encode(fbId));
		} else {
			query.append("&fbid=");
		}

		if (name != null && name.trim().length() > 0) {
			query.append("&fbname=" + URLEncoder.encode(name));
		} else {
			query.append("&fbname=");
		}

		if (fbId != null && fbId.trim().length() > 0) {
			query.append("&imgurl=" + URLEncoder.encode(imageUrl));
		} else {
			query.append("&imgurl=");
		}
		return query.toString();
	}

	public String getSyncronizeUserQuery(String udid, AccountUser user) {
		StringBuilder query = new StringBuilder(SERVER_URL);
		query.append("&action=sync_account");
		query.append("&udid=" + URLEncoder.encode(udid));
		query.append("&rdsid=" + URLEncoder.encode(user.getRdsId()));
		return query.toString();
	}

	/**
	 * rdsIds goes out as one encoded value, so any separator the caller puts between ids is
	 * percent-encoded along with them.
	 */
	public String getUserProfilesQuery(String rdsIds) {
		StringBuilder query = new StringBuilder(SERVER_URL);
		query.append("&action=get_user_details");
		query.append("&rdsids=" + URLEncoder.encode(rdsIds));
		return query.toString();
	}

	public String getUserProfileByFbIdQuery(String fbId) {
		StringBuilder query = new StringBuilder(SERVER_URL);
		query.append("&action=get_rdsid_for_fbid");
		query.append("&fbid=" + URLEncoder.encode(fbId));
		return query.toString();
	}

	public String getUserProfileByUserIdQuery(String userId) {
		StringBuilder query = new StringBuilder(SERVER_URL);
		query.append("&action=get_rdsid_for_uid");
		query.append("&uid=" + URLEncoder.encode(userId));
		return query.toString();
	}

	public String getPokerFriendsQuery(String rdsId) {
		StringBuilder query = new StringBuilder(SERVER_URL);
		query.append("&action=get_pkr_friends");
		query.append("&rdsid=" + URLEncoder.encode(rdsId));
		return query.toString();
	}

	public String getPokerOnlineFriendsQuery(String rdsId) {
		StringBuilder query = new StringBuilder(SERVER_URL);
		query.append("&action=get_pkr_online_friends");
		query.append("&rdsid=" + URLEncoder.encode(rdsId));
		return query.toString();
	}

	public String getPokerFriendRequestsQuery(String rdsId) {
		StringBuilder query = new StringBuilder(SERVER_URL);
		query.append("&action=get_pkr_friend_requests");
		query.append("&rdsid=" + URLEncoder.encode(rdsId));
		return query.toString();
	}

	public String getUpdateTimeStampQuery(String rdsId) {
		StringBuilder query = new StringBuilder(SERVER_URL);
		query.append("&action=update_timestamp");
		query.append("&rdsid=" + URLEncoder.encode(rdsId));
		return query.toString();
	}

	/**
	 * fbid and imgurl are sent together when fbId is non-blank and are both left empty otherwise,
	 * while uid is always empty. Display name and email are taken from user, and the GCM
	 * registration id is read from GameData at call time.
	 */
	public String getUpdateFacebookQuery(String udid, String name,
			String fbId, String imageUrl, AccountUser user) {
		StringBuilder query = new StringBuilder(SERVER_URL);
		query.append("&action=update_user");
		query.append("&udid=" + URLEncoder.encode(udid));
		query.append("&rdsid=" + URLEncoder.encode(user.getRdsId()));
		GameData gameData = GameApplication.getInstance().getGameData();
		query.append("&regid="
				+ URLEncoder.encode(gameData.getGoogleCloudMessagingId()));
		query.append("&uid=");
		if (fbId != null && fbId.trim().length() > 0) {
			query.append("&fbid=" + URLEncoder.encode(fbId));
			query.append("&imgurl=" + URLEncoder.encode(imageUrl));
		} else {
			query.append("&fbid=");
			query.append("&imgurl=");
		}
		query.append("&displayname=" + URLEncoder.encode(user.getDisplayName()));
		query.append("&emailid=" + URLEncoder.encode(user.getEmailId()));
		return query.toString();
	}

	/**
	 * fbid is always empty in this query, and the GCM registration id is read from GameData at
	 * call time.
	 */
	public String getUpdateUserQuery(String udid, String userId,
			String name, String email, String imageUrl, AccountUser user) {
		StringBuilder query = new StringBuilder(SERVER_URL);
		query.append("&action=update_user");
		query.append("&udid=" + URLEncoder.encode(udid));
		query.append("&rdsid=" + URLEncoder.encode(user.getRdsId()));
		GameData gameData = GameApplication.getInstance().getGameData();
		query.append("&regid="
				+ URLEncoder.encode(gameData.getGoogleCloudMessagingId()));
		query.append("&fbid=");
		query.append("&imgurl=");
		// A null imageUrl makes URLEncoder.encode throw; the catch leaves imgurl empty instead of
		// failing the whole query.
		try{
			query.append(URLEncoder.encode(imageUrl));
		}catch(Throwable t) {
			
		}
		// uid is sent only when it differs from the stored id, ignoring case. With a stored id
		// "Ace" and a new id "ace", the parameter goes out empty.
		if (!user.getUserId().equalsIgnoreCase(userId)) {
			query.append("&uid=" + URLEncoder.encode(userId));
		} else {
			query.append("&uid=");
		}
		query.append("&displayname=" + URLEncoder.encode(name));
		query.append("&emailid=" + URLEncoder.encode(email));
		return query.toString();
	}

	public String getUserAvailableQuery(String userId) {
		StringBuilder query = new StringBuilder(SERVER_URL);
		query.append("&action=unique_uid_check");
		query.append("&uid=" + URLEncoder.encode(userId));
		return query.toString();
	}

	/**
	 * The rds id comes from the recipient user, and fbid comes from the sender argument.
	 */
	public String sendNotificationQuery(AccountUser user, String senderFbId,
			String messageId) {
		StringBuilder query = new StringBuilder(SERVER_URL);
		query.append("&action=send_notification");
		query.append("&rdsid=" + URLEncoder.encode(user.getRdsId()));
		query.append("&fbid=" + URLEncoder.encode(senderFbId));
		query.append("&msg=" + URLEncoder.encode(messageId));
		return query.toString();
	}

	/**
	 * Packs the coupon states and one done flag for each CurrentDownload id into a parameter
	 * string, then encodes the whole string once. Its inner & and = therefore travel as %26 and
	 * %3D inside a single value. With two ids where only the first is done, the raw string ends in
	 * &download0=1&download1=0.
	 */
	public static String ldbd_other_data() {
		StringBuilder data = new StringBuilder();
		data.append("&invite_coupon="
				+ NewShareActivity.getInviteCouponState());
		data.append("&promotion_coupon="
				+ NewShareActivity.getPromotionCouponState());

		for (int i = 0; i < CurrentDownload.ids.length; i++) {
			data.append("&download" + i + "="
					+ (CurrentDownload.oncedone(i) == true ? "1" : "0"));
		}

		return URLEncoder.encode(data.toString());
	}

	/**
	 * The ot value is already encoded by ldbd_other_data, so it is appended as it is; score is the
	 * bank amount passed in.
	 */
	public String buildSaveScoreQuery(AccountUser user, long bankAmount) {
		StringBuilder query = new StringBuilder(SERVER_URL);
		query.append("&action=update_score");
		query.append("&rdsid=" + user.getRdsId());
		query.append("&score=" + bankAmount);
		query.append("&ot=" + ldbd_other_data());
		return query.toString();
	}

	/**
	 * Reports the local coin balance as score; syncAccount handles the reply, which may raise that
	 * balance.
	 */
	public String buildSyncAccountQuery(AccountUser user) {
		StringBuilder query = new StringBuilder(SERVER_URL);
		query.append("&action=sync_account");
		query.append("&rdsid=" + user.getRdsId());
		query.append("&score="
				+ GameApplication.getInstance().getGameData()
						.getGameBank().getAvailableCoins());
		return query.toString();
	}

	/**
	 * Fetches asynchronously with a 7 second connect timeout and a 15 second read timeout. Only a
	 * success handler is written here, so every change to the user and the balance happens inside
	 * connectionSuccessful.
	 */
	public void syncAccount(AccountUser user) {
		String query = buildSyncAccountQuery(user);
		MWHttpConnection connection = new MWHttpConnection(query,
				new BaseConnectionCallback() {

					@Override
					public void connectionSuccessful(
							MWHttpConnection connection, String data) {

						// Captured before setUser so that the old and new chat servers can be
						// compared afterwards.
						AccountUser oldUser = GameApplication.getInstance()
								.getGameData().getUser();

						// parseResponse returns "{}" when any required field is missing; returning
						// here keeps the current user and balance unchanged.
						String parsedUser = parseResponse(data);
						if ("{}".equals(parsedUser)) {
							return;
						}
						AccountUser newUser = AccountUser.parseJsonString(parsedUser);

						JSONObject jsonObj;
						try {
							jsonObj = new JSONObject(data);
							jsonObj = jsonObj.getJSONObject(ACCOUNT_RESPONSE);
							long score = jsonObj.getLong("score");
							long scoreTimeStamp = jsonObj
									.getLong("score_timestamp");

							GameData gameData = GameApplication.getInstance()
									.getGameData();

							// Chips and coins are added together for the comparison, but only
							// coins are replaced. With 500 chips, 1000 coins and a newer server
							// score of 2000, coins become 2000 and chips stay at 500.
							double currentChips = gameData.getGameBank()
									.getAvailableChips() +
									gameData.getGameBank()
									.getAvailableCoins();

							// Take the server score only if it is higher and newer than the last sync
							if ((currentChips < (double) score)
									&& gameData.getScoreSynchedTimeStamp() < scoreTimeStamp) {
								gameData.getGameBank().setAvailableCoins(
										(double) score);
							}

							// The timestamp is stored whenever both score fields parse, even when
							// the server score was lower. A later reply whose timestamp is not
							// newer then cannot raise the balance.
							GameApplication.getInstance().getGameData()
									.setScoreSynchedTimeStamp(scoreTimeStamp);
							
						} catch (Throwable e) {
							ErrorHandler.handleException(e);
						}

						// This runs even if the score block failed, so the parsed user replaces
						// the stored one whenever parseResponse succeeded.
						GameApplication.getInstance().getGameData()
								.setUser(newUser);
						// The UI follow-up runs only while the home screen is the current
						// activity. A change in chat host or port forces a reconnect. The top bar
						// label is redrawn from the coins cast to long, so 1234.9 coins are shown
						// from "1234".
						if (MWActivity.currentKnownBaseActivity instanceof HomeActivity) {
							if (!oldUser.getChatServerInfo().getHost()
									.equals(newUser.getChatServerInfo().getHost())
									|| !oldUser.getChatServerInfo().getPort()
											.equals(newUser.getChatServerInfo().getPort())) {
								((HomeActivity) MWActivity.currentKnownBaseActivity)
										.forceDisconnectAndReconnect();
							}
							try{
								TextView childChild = (TextView) ((HomeActivity) MWActivity.currentKnownBaseActivity)
										.findViewById(R.id.playerCoins_home_topbar);
								childChild
										.setText(Utils
												.insertCommas(String.valueOf((long) GameApplication
														.getInstance()
														.getGameData()
														.getGameBank()
														.getAvailableCoins())));
							}catch(Exception e) {
								ErrorHandler.handleException(e);
							}
						}
					}
				});
		connection.readTimeout = 15000;
		connection.connectTimeout = 7000;
		connection.fetch();
	}

	/**
	 * Each array entry under ActResp must have rds_id, displayName, imgurl and
	 * last_login_timestamp. A bad entry ends the loop, so the map holds only the users read before
	 * it. When rds ids repeat, the last entry wins.
	 */
	public static HashMap<String, AccountUser> parseOpponentUsers(
			String responseText) {
		HashMap<String, AccountUser> opponentUsers = new HashMap<String, AccountUser>();
		try {
			JSONObject response = new JSONObject(responseText);
			JSONArray jsonArray = response.getJSONArray(ACCOUNT_RESPONSE);
			for (int i = 0; i < jsonArray.length(); i++) {
				AccountUser user = new AccountUser();
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				user.setRdsId(jsonObject.getString(ACCOUNT_RDS_ID));
				user.setDisplayName(jsonObject.getString(USER_DISPLAY_NAME));
				user.setImageUrl(jsonObject.getString(USER_IMG_URL));
				user.setLastPlayedTimeStamp(jsonObject
						.getString(USER_LAST_ACTIVITY));
				opponentUsers.put(user.getRdsId(), user);
			}
		} catch (JSONException e) {
			ErrorHandler.handleException(e);
		} catch (Exception e) {
			ErrorHandler.handleException(e);
		}
		return opponentUsers;
	}

	public static RdsServerInfo parseServerInfoFromResponse(String text) {
		return new RdsServerInfo();
	}

	/**
	 * When parseResponse yields "{}", parseJsonString cannot read userId and returns a blank user,
	 * so this method does not return null.
	 */
	public static AccountUser parseAccountResponse(String responseText) {
		AccountUser user = AccountUser
				.parseJsonString(parseResponse(responseText));
		return user == null ? new AccountUser() : user;
	}

	/**
	 * The reply is trimmed and compared ignoring case, so " available\n" returns true; any other
	 * text, JSON included, returns false. A null reply throws.
	 */
	public static boolean parseUserAvailableResponse(String responseText) {
		if (responseText.trim().equalsIgnoreCase(
				USER_NAME_AVAILABLE_RESPONSE) == true) {
			return true;
		}
		return false;
	}

	/**
	 * rds_id is read at the top level of the reply, not under ActResp; an empty string comes back
	 * if the key is absent or the text is not JSON.
	 */
	public static String parseUserRdsIdResponse(String responseText) {
		try {
			JSONObject jsonObj = new JSONObject(responseText);
			return jsonObj.getString(ACCOUNT_RDS_ID);
		} catch (JSONException e) {
			ErrorHandler.handleException(e);
		} catch (Exception e) {
			ErrorHandler.handleException(e);
		}
		return "";
	}

	/**
	 * Copies the server fields under the keys AccountUser.parseJsonString reads. Every field is
	 * required, and a single missing key makes the whole result "{}". imgurl is copied with get
	 * rather than getString, so a value that is not a string keeps its JSON type.
	 */
	private static String parseResponse(String responseText) {
		try {
			JSONObject jsonObj = new JSONObject();
			JSONObject response = new JSONObject(responseText);
			response = response.getJSONObject(ACCOUNT_RESPONSE);
			jsonObj.put("userId", response.getString(USER_ID));
			jsonObj.put("facebookId", response.getString(USER_FB_ID));
			jsonObj.put("displayName", response.getString(USER_DISPLAY_NAME));
			jsonObj.put("emailId", response.getString(USER_EMAIL_ID));
			jsonObj.put("imageUrl", response.get(USER_IMG_URL));
			jsonObj.put("rdsId", response.getString(ACCOUNT_RDS_ID));
			jsonObj.put("server", response.getString(ACCOUND_RDS_SERVER));
			jsonObj.put("chatserver", response.getString(CHAT_RDS_SERVER));
			return jsonObj.toString();
		} catch (JSONException e) {
			ErrorHandler.handleException(e);
		} catch (Exception e) {
			ErrorHandler.handleException(e);
		}
		return "{}";
	}

	/**
	 * Stores a new push registration id against the user's rds id.
	 */
	public String updateNotificationIdQuery(AccountUser user, String regId) {
		StringBuilder query = new StringBuilder(SERVER_URL);
		query.append("&action=save_gcm_regid");
		query.append("&rdsid=" + URLEncoder.encode(user.getRdsId()));
		query.append("&regid=" + URLEncoder.encode(regId));
		return query.toString();
	}

	public String sendNotificationUsingRdsIdQuery(String rdsId, String msgId) {
		StringBuilder query = new StringBuilder(SERVER_URL);
		query.append("&action=send_notification");
		query.append("&fbid=abc");
		query.append("&rdsid=" + URLEncoder.encode(rdsId));
		query.append("&msg=" + URLEncoder.encode(msgId));
		return query.toString();
	}

	/**
	 * Addresses the notification by Facebook id alone, with no rds id.
	 */
	public String sendNotificationUsingFbIdQuery(String fbId, String msgId) {
		StringBuilder query = new StringBuilder(SERVER_URL);
		query.append("&action=send_notification");
		query.append("&fbid=" + URLEncoder.encode(fbId));
		query.append("&msg=" + URLEncoder.encode(msgId));
		return query.toString();
	}
}
