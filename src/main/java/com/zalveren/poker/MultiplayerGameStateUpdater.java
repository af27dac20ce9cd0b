/*
 * Turns server game-state JSON into changes on the shared PlayingScreen and its poker table:
 * seating players, syncing scores, dealing hole and community cards, rebuilding a hand already in
 * progress, and turning last-move messages into on-screen moves and turn timers. Player data
 * arrives as two arrays: a list of ids, and a playersinfo array of single-key objects that map an
 * id to its fields; most lookups scan that array linearly. Seats are rotated so the local player
 * sits at the center chair, so updatePlayers must run calculateRotateOffset before
 * getClientChairPos gives rotated seats. The per-message fields are cleared and refilled by
 * parseAndFillVars before updateLastMove, takeAction or announceMidResult read them.
 */
package com.zalveren.poker;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.mw.libgdxgeneral.Utils;
import com.zalveren.poker.components.Card;
import com.zalveren.poker.components.Player;
import com.zalveren.poker.components.Table;
import com.zalveren.poker.components.TablePot;
import com.zalveren.poker.components.UserAction;
import com.zalveren.poker.server.ChannelCommunicator;
import com.zalveren.poker.server.ServerUtils;
import com.zalveren.poker.utils.ErrorHandler;
import com.zalveren.poker.utils.SequenceIdGenerator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MultiplayerGameStateUpdater {

	/**
	 * Set true by dealcards and updateGameState and cleared by resetGame; removeDroppedPlayers
	 * lowers numPlayersPlaying only while it is true, because the count is rebuilt during dealing.
	 */
	public boolean dealDone = false;
	/**
	 * Id of the player whose turn the last parsed message names; parseAndFillVars turns a missing
	 * value into "", and an empty token is read as the betting round having no next actor.
	 */
	private String tokenName = null;
	private String lastMover = null;
	private JSONObject lastMove = null;
	/**
	 * Filled from OP_LAST_MOVE.LAST_ACTION_PAYLOAD; null when the message has no payload, and
	 * several branches in updateLastMove use that null to skip replaying a move.
	 */
	JSONObject lastActionPayload = null;
	UserAction action = null;
	/**
	 * Seats added to every server chair number, modulo the table size; computed at most once per
	 * instance.
	 */
	private int rotateOffsetToReachCenter = 0;
	/**
	 * Set before the search, so a failed or unmatched search still fixes the offset at its current
	 * value (0 unless already changed) for the rest of the session.
	 */
	private boolean rotateOffsetCalculated = false;
	PlayingScreen screen;

	public MultiplayerGameStateUpdater(PlayingScreen screen) {
		this.screen = screen;
	}

	/**
	 * Scans the seated players by rds id and skips empty seats; a null id throws inside equals,
	 * which is caught, so the result is false.
	 */
	public boolean isAddedAlready(String rds_id) {
		boolean returnValue = false;
		try {
			List<Player> players = screen.pokerTable.getPlayers();
			for (Player player : players) {
				if (player != null) {
					if (rds_id.equals(player.player_rds_id)) {
						returnValue = true;
						break;
					}
				}
			}
		} catch (Exception e) {
			ErrorHandler.handleException(e);
		}
		return returnValue;
	}

	/**
	 * Compares against the local player's rds id; null input and any failure both give false.
	 */
	public boolean isItMe(String rds_id) {
		boolean returnValue = false;
		try {
			if (rds_id != null) {
				if (screen.game.gameParameters.pinfo.rdsid
						.equals(rds_id)) {
					returnValue = true;
				}
			}
		} catch (Exception e) {
			ErrorHandler.handleException(e);
		}
		return returnValue;
	}

	/**
	 * Returns true only when a new Player was seated. The local player is built from its own
	 * PlayerInfo; any other player is built from the server's client info, read one key at a time,
	 * so a missing key keeps only that field's default. A missing or bad chairpos throws after the
	 * Player is built; the exception is handled, the player is not seated and the result is false.
	 */
	public boolean addPlayer(String rds_id, JSONObject object_client_info) {
		boolean returnValue = false;
		Player player = null;

		if (object_client_info == null)
			return returnValue;

		if (!isAddedAlready(rds_id)) {
			if (isItMe(rds_id)) {
				player = new Player(
						true,
						screen.game.gameParameters.pinfo,
						screen);
				if (player == null) {
					screen.writeToDisc = false;
				}
			} else {
				// Defaults used when a key is absent: a generated guest name, image "0", and the
				// table's maxBuyIn for both cash and highest worth.
				String str_playername = "Guest_mw"
						+ SequenceIdGenerator.generateNextId();
				String str_playerimage = "0";
				double playercash = screen.pokerTable.maxBuyIn;
				double highest_worth = screen.pokerTable.maxBuyIn;

				try {
					str_playername = object_client_info.getString("NAME");
				} catch (Exception e) {
					ErrorHandler.handleException(e);
				}
				try {
					str_playerimage = object_client_info.getString("IM");
				} catch (Exception e) {
					ErrorHandler.handleException(e);
				}
				try {
					playercash = object_client_info.getDouble("SCORE");
				} catch (Exception e) {
					ErrorHandler.handleException(e);
				}
				try {
					highest_worth = object_client_info
							.getDouble("HIGHESTWORTH");
				} catch (Exception e) {
					ErrorHandler.handleException(e);
				}

				player = new Player(false, new PlayerInfo(rds_id, rds_id,
						str_playername, str_playerimage, playercash,
						highest_worth, 0,
						screen.game.gameParameters.pinfo.tableInfo,
						screen.game.gameParameters.pinfo.tournamentInfo),
						screen);
			}
			// The server chair is rotated into client space before seating, so every client draws
			// itself at the center chair.
			try {
				screen.pokerTable.addPlayer(player,
						getClientChairPos(object_client_info.getInt("chairpos")));
				returnValue = true;
			} catch (Exception e) {
				ErrorHandler.handleException(e);
			}
		}
		return returnValue;
	}

	// Counts how many seats the local player must be rotated to sit at the center chair.
	private void calculateRotateOffset(JSONArray playersinfo,
			JSONArray players_ids) {
		try {
			if (!rotateOffsetCalculated) {
				rotateOffsetCalculated = true;
				boolean found = false;
				for (int num = 0; num < players_ids.length(); num++) {
					if (isItMe(players_ids.getString(num))) {
						found = true;
						int chair_of_you = getPlayerInfo(
								players_ids.getString(num), playersinfo)
								.getInt("chairpos");

						// Example: if the table held 9 seats, center_pos is 4, and a local chair
						// of 7 steps through 8, 0, 1, 2, 3, 4, giving an offset of 6. The loop
						// ends within one lap of the table because each step moves forward by one
						// seat modulo the size.
						int center_pos = Table.MAX_PLAYERS_ON_TABLE / 2;
						while (true) {
							if (chair_of_you != center_pos) {
								rotateOffsetToReachCenter++;
								chair_of_you++;
								chair_of_you %= Table.MAX_PLAYERS_ON_TABLE;
							} else {
								break;
							}
						}
						break;
					}
				}
			}
		} catch (Throwable e) {
			ErrorHandler.handleException(e);
			rotateOffsetCalculated = true;
			rotateOffsetToReachCenter = 0;
		}
	}

	/**
	 * Example with 9 seats and an offset of 6: server chair 7 maps to (7 + 6) % 9 = 4, the center,
	 * and server chair 5 maps to 11 % 9 = 2.
	 */
	private int getClientChairPos(int serverchair) {
		int newpos = serverchair;
		newpos += rotateOffsetToReachCenter;
		newpos %= Table.MAX_PLAYERS_ON_TABLE;
		return newpos;
	}

	/**
	 * Fixes the rotation first so every later addPlayer uses the same offset; images are fetched
	 * only when at least one new player was seated. An exception partway through stops seating the
	 * remaining ids.
	 */
	public void updatePlayers(JSONArray playersinfo, JSONArray players_ids) {

		calculateRotateOffset(playersinfo, players_ids);

		boolean addedAtleastOne = false;
		try {
			for (int i = 0; i < players_ids.length(); i++) {
				if (addPlayer(players_ids.getString(i),
						getPlayerInfo(players_ids.getString(i), playersinfo))) {
					addedAtleastOne = true;
				}
			}
		} catch (Exception e) {
			ErrorHandler.handleException(e);
		}
		if (addedAtleastOne) {
			screen.pokerTable.fetchPlayerImages(PlayingScreen.imageDownloader);
		}
	}

	/**
	 * Cash is set to SCORE + BET, the stack plus chips already in front. For the local player,
	 * cash and highest worth are only ever raised, so values from the server never lower a figure
	 * this client already shows. Example: SCORE 900 and BET 100 give 1000; a local stack of 950
	 * becomes 1000, while a local stack of 1200 stays. Other players are always overwritten. A
	 * missing field or an id with no seated player throws, and the loop then ends for the
	 * remaining players.
	 */
	public void updateScores(JSONArray playersinfo, JSONArray players_ids) {

		try {
			for (int i = 0; i < players_ids.length(); i++) {
				double score = getPlayerInfo(players_ids.getString(i),
						playersinfo).getDouble("SCORE");
				double bet = getPlayerInfo(players_ids.getString(i),
						playersinfo).getDouble("BET");
				Player player = screen.pokerTable.getPlayer(players_ids
						.getString(i));
				if (player.isYou()) {
					if (player.getChips() < (score + bet)) {
						player.setPlayerCash(score + bet);
					}
				} else {
					if (!player.isYou()) {
						player.setPlayerCash(score + bet);
					}
				}

				double highestworth = getPlayerInfo(players_ids.getString(i),
						playersinfo).getDouble("HIGHESTWORTH");
				if (player.isYou() && player.getHighestWorth() < highestworth) {
					player.setHighestWorth(highestworth);
				} else {
					if (!player.isYou()) {
						player.setHighestWorth(highestworth);
					}
				}

				long gamesplayed = getPlayerInfo(players_ids.getString(i),
						playersinfo).getLong("GAMESPLAYED");
				// Games-played counts are raised, never lowered, and only for players in the
				// current hand; the screen-wide stats follow the local player's count.
				if (player.isPlaying) {
					if (player.sessionStats.getGamesPlayed() < gamesplayed) {
						player.sessionStats.setGamesPlayed(gamesplayed);
					}
					if (player.isYou()
							&& screen.stats.getGamesPlayed() < gamesplayed) {
						screen.stats.setGamesPlayed(gamesplayed);
					}
				}
			}
		} catch (Exception e) {
			ErrorHandler.handleException(e);
		}
	}

	/**
	 * True only when the id is seated and that player's isPlaying flag is set.
	 */
	public boolean isPlayerPlaying(String rds_id) {
		boolean playing = false;
		try {
			List<Player> players = screen.pokerTable.getPlayers();
			for (Player player : players) {
				if (player != null) {
					if (rds_id.equals(player.player_rds_id)) {
						if (player.isPlaying) {
							playing = true;
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			ErrorHandler.handleException(e);
		}
		return playing;
	}

	/**
	 * Returns the cards of the first entry that holds the id, or an empty array when the id is
	 * absent or parsing fails, so callers can loop over it without a null check.
	 */
	public JSONArray getPlayerCards(String rds_id, JSONArray playersinfo) {
		JSONArray cards = null;
		try {
			for (int i = 0; i < playersinfo.length(); i++) {
				JSONObject object = playersinfo.getJSONObject(i);
				if (object.has(rds_id)) {
					cards = object.getJSONObject(rds_id).getJSONArray("cards");
					break;
				}
			}
		} catch (Exception e) {
			ErrorHandler.handleException(e);
		}
		if (cards == null)
			cards = new JSONArray();
		return cards;
	}

	/**
	 * Returns {BET as Double, cards array}. updateGameState casts index 0 to Double and index 1 to
	 * JSONArray. When the id is absent or parsing fails, both slots are null.
	 */
	public Object[] getPlayerGameInfo(String rds_id, JSONArray playersinfo) {
		try {
			for (int i = 0; i < playersinfo.length(); i++) {
				JSONObject object = playersinfo.getJSONObject(i);
				if (object.has(rds_id)) {
					return new Object[] {
							object.getJSONObject(rds_id).getDouble("BET"),
							object.getJSONObject(rds_id).getJSONArray("cards") };
				}
			}
		} catch (Exception e) {
			ErrorHandler.handleException(e);
		}
		return new Object[] { null, null };
	}

	/**
	 * Returns null when the id is absent; callers chain getInt, getDouble or getLong on the
	 * result, so an unknown id ends up as an exception inside the caller's own handler.
	 */
	public JSONObject getPlayerInfo(String rds_id, JSONArray playersinfo) {
		JSONObject ret_object = null;
		try {
			for (int i = 0; i < playersinfo.length(); i++) {
				JSONObject object = playersinfo.getJSONObject(i);
				if (object.has(rds_id)) {
					ret_object = object.getJSONObject(rds_id);
					break;
				}
			}
		} catch (Exception e) {
			ErrorHandler.handleException(e);
		}
		return ret_object;
	}

	/**
	 * Membership test on a list of chair numbers; a parse error is handled and gives false.
	 */
	public boolean isDropped(int chairpos, JSONArray droppedplayers_chairpos) {
		try {
			for (int i = 0; i < droppedplayers_chairpos.length(); i++) {
				int dropped_player_chairpos = droppedplayers_chairpos.getInt(i);
				if (chairpos == dropped_player_chairpos)
					return true;
			}
		} catch (Exception e) {
			ErrorHandler.handleException(e);
		}
		return false;
	}

	/**
	 * Null or empty ids and an empty list all give false before the scan starts.
	 */
	public boolean isInPlayingPlayers(JSONArray players_ids, String rds_id) {

		if (rds_id == null || "".equals(rds_id))
			return false;

		if (players_ids.length() <= 0) {
			return false;
		}
		try {
			for (int i = 0; i < players_ids.length(); i++) {
				String id = players_ids.getString(i);
				if (id.equals(rds_id)) {
					return true;
				}
			}
		} catch (Exception e) {
			ErrorHandler.handleException(e);
		}
		return false;
	}

	/**
	 * Walks the seat list by index and removes in place, so size and i are both stepped back to
	 * revisit the entry that slides into the freed slot. This loop has no try block, so exceptions
	 * reach the caller.
	 */
	public void removeDroppedPlayers(JSONArray players_ids) {
		ArrayList<Player> dropplayerslist = new ArrayList<Player>();
		Player playerremoved = null;
		int size = screen.pokerTable.getPlayers().size();
		for (int i = 0; i < size; i++) {
			Player player = screen.pokerTable.getPlayers().get(i);
			if (player != null) {
				if (!isInPlayingPlayers(players_ids, player.player_rds_id)) {
					playerremoved = screen.pokerTable.getPlayers()
							.remove(i);
					size--;
					i--;
					if (dealDone && playerremoved.isPlaying) {
						screen.pokerTable.numPlayersPlaying--;
					}
					screen.removePlayerFromGame(playerremoved);
				}
			}
		}
	}

	/**
	 * Every seated player is marked as playing again before the screen switches to RESETGAME, so
	 * the next hand starts with all seats taking part.
	 */
	public void resetGame() {
		dealDone = false;
		for (int i = 0; i < screen.pokerTable.getPlayers().size(); i++) {
			Player player = screen.pokerTable.getPlayers().get(i);
			if (player != null) {
				player.isPlaying = true;
			}
		}
		PlayingScreen.changeGameState(PlayingScreen.RESETGAME, 0.0f);
	}

	/**
	 * Defaults to the big blind when the id is absent or parsing fails.
	 */
	public int getPlayerBet(String rds_id, JSONArray playersinfo) {
		int ret = screen.pokerTable.bigBlind;
		try {
			for (int i = 0; i < playersinfo.length(); i++) {
				JSONObject object = playersinfo.getJSONObject(i);
				if (object.has(rds_id)) {
					ret = object.getJSONObject(rds_id).getInt("BET");
					break;
				}
			}
		} catch (Exception e) {
			ErrorHandler.handleException(e);
		}
		return ret;
	}

	/**
	 * Posts each playing player's current bet onto the table, labelling blinds, and raises the
	 * table bet to the highest bet seen. A non-string id throws on the cast and ends the loop, but
	 * findDealerChairNumber still runs afterwards.
	 */
	public void throwPlayersBet(JSONArray players_ids, JSONArray playersinfo) {

		try {
			for (int i = 0; i < players_ids.length(); i++) {
				String rds_id = (String) players_ids.get(i);
				if (isPlayerPlaying(rds_id)) {
					int bet = getPlayerBet(rds_id, playersinfo);
					Player player = screen.pokerTable.getPlayer(rds_id);
					player.addPlayerBet(bet);
					if (bet > 0) {
						// The small blind is tested first, so when both blinds are equal the bet
						// is labelled as the small blind. Example with blinds 5 and 10: a bet of 5
						// records the small-blind player and chair, 10 shows BIG BLIND, and 20 is
						// thrown unlabelled. A bet of 0 is still added to the player but throws
						// nothing.
						if (bet == screen.pokerTable.smallBlind) {
							screen.pokerTable.smallBlindPlayerName = rds_id;
							screen.pokerTable.smallBlindPlayerChairNum = player
									.getChair().getPosition();
							screen.throwPlayerBet(player, bet, true,
									"SMALL BLIND");
						} else if (bet == screen.pokerTable.bigBlind) {
							screen.throwPlayerBet(player, bet, true,
									"BIG BLIND");
						} else {
							screen.throwPlayerBet(player, bet, false, null);
						}
					}
					if (bet > screen.pokerTable.bet) {
						screen.pokerTable.bet = bet;
					}
				}
			}
		} catch (Exception e) {
			ErrorHandler.handleException(e);
		}
		screen.pokerTable.findDealerChairNumber();
	}

	public void closePanels() {
		screen.anims.closePanels();
	}

	/**
	 * Clearing the callback keeps the running timer from firing its expiry action once the street
	 * changes.
	 */
	public void removeTimer() {
		screen.pokerTable.getTimer().setCallBack(null);
	}

	/**
	 * Each card is parsed on its own, so a malformed card is skipped and the rest are still added.
	 */
	public void fillPlayerTempHand(Player player, JSONArray cardsarray) {
		for (int i = 0; i < (cardsarray.length()); i++) {
			try {
				int type = getSuit(((JSONObject) cardsarray.get(i))
						.getString("suit"));
				int value = getFace(((JSONObject) cardsarray.get(i))
						.getString("face"));
				player.getTempHand().addCard(new Card(value, type));
			} catch (Exception e) {
				ErrorHandler.handleException(e);
			}
		}
	}

	/**
	 * Adds cards to the board model only; no images are created here.
	 */
	public void fillBoardHand(JSONArray cardsarray) {
		for (int i = 0; i < (cardsarray.length()); i++) {
			try {
				int type = getSuit(((JSONObject) cardsarray.get(i))
						.getString("suit"));
				int value = getFace(((JSONObject) cardsarray.get(i))
						.getString("face"));
				screen.pokerTable.board.add(new Card(value, type));
			} catch (Exception e) {
				ErrorHandler.handleException(e);
			}
		}
	}

	public void fillPlayersTempHand(JSONArray playersinfo, JSONArray players_ids) {
		try {
			for (int i = 0; i < players_ids.length(); i++) {
				String rds_id = (String) players_ids.get(i);
				if (isPlayerPlaying(rds_id)) {
					Player player = screen.pokerTable.getPlayer(rds_id);
					JSONArray cards = getPlayerCards(rds_id, playersinfo);
					fillPlayerTempHand(player, cards);
				}
			}
		} catch (Exception e) {
			ErrorHandler.handleException(e);
		}
	}

	/**
	 * Returns null for a null stage and an empty array for an unknown stage. A known stage whose
	 * key is missing also returns the empty array, because the exception is thrown before cards is
	 * reassigned.
	 */
	public JSONArray getTableCards(JSONObject gamestate, String bettingstage) {
		JSONArray cards = null;
		if (bettingstage == null)
			return null;
		cards = new JSONArray();
		try {
			if (bettingstage.equals("FLOP")) {
				cards = gamestate.getJSONArray("flop");
			} else if (bettingstage.equals("TURN")) {
				cards = gamestate.getJSONArray("turn");
			} else if (bettingstage.equals("RIVER")) {
				cards = gamestate.getJSONArray("river");
			}
		} catch (Exception e) {
			ErrorHandler.handleException(e);
		}
		return cards;
	}

	/**
	 * Zeroes the table bet, the pot display total and every player's bet for the next round;
	 * unlike most loops here it has no null check, so the player list must hold no empty entries.
	 */
	public void resetBets() {
		screen.pokerTable.bet = 0;
		screen.currentPotTotalVal = 0;
		screen.betsMovedToCenterCalled = false;
		screen.gamePhase = -1;
		for (Player player : screen.pokerTable.getPlayers()) {
			player.setPlayerBet(0);
			player.coinsMovedToCenter = false;
		}
	}

	/**
	 * The board is filled before the animation starts. If the bets have already gone to the center
	 * pot, the state switches straight to DEALFLOPCARDS; otherwise the abrupt round-end move runs
	 * with argument 10 (the turn and river use 11 and 12). The acted flags are then cleared so
	 * every player can act again on the new street.
	 */
	public void dealFlopCards(JSONObject gamestate) {
		screen.setMove(null, null);
		screen.setActionString("DEALING FLOP CARDS...");
		removeTimer();
		JSONArray cards = getTableCards(gamestate, "FLOP");
		fillBoardHand(cards);
		if (screen.betsMovedToCenterCalled) {
			PlayingScreen.changeGameState(PlayingScreen.DEALFLOPCARDS, 0.0f);
		} else {
			screen.moveBetsToCenterPotAbruptRoundEnd(10);
		}
		screen.startTimerForTime(null,
				ChannelCommunicator.WAIT_TIME_FOR_MSGS, "FIRSTACTION");
		for (int i = 0; i < screen.pokerTable.getPlayers().size(); i++) {
			Player player = screen.pokerTable.getPlayers().get(i);
			if (player != null) {
				player.acted = false;
			}
		}
	}

	public void dealTurnCard(JSONObject gamestate) {
		screen.setMove(null, null);
		screen.setActionString("DEALING TURN CARD...");
		removeTimer();
		JSONArray cards = getTableCards(gamestate, "TURN");
		fillBoardHand(cards);
		if (screen.betsMovedToCenterCalled) {
			PlayingScreen.changeGameState(PlayingScreen.DEALTURNCARD, 0.0f);
		} else {
			screen.moveBetsToCenterPotAbruptRoundEnd(11);
		}
		screen.startTimerForTime(null,
				ChannelCommunicator.WAIT_TIME_FOR_MSGS, "FIRSTACTION");
		for (int i = 0; i < screen.pokerTable.getPlayers().size(); i++) {
			Player player = screen.pokerTable.getPlayers().get(i);
			if (player != null) {
				player.acted = false;
			}
		}
	}

	public void dealRiverCard(JSONObject gamestate) {
		screen.setMove(null, null);
		screen.setActionString("DEALING RIVER CARD...");
		removeTimer();
		JSONArray cards = getTableCards(gamestate, "RIVER");
		fillBoardHand(cards);
		if (screen.betsMovedToCenterCalled) {
			PlayingScreen.changeGameState(PlayingScreen.DEALRIVERCARD, 0.0f);
		} else {
			screen.moveBetsToCenterPotAbruptRoundEnd(12);
		}
		screen.startTimerForTime(null,
				ChannelCommunicator.WAIT_TIME_FOR_MSGS, "FIRSTACTION");
		for (int i = 0; i < screen.pokerTable.getPlayers().size(); i++) {
			Player player = screen.pokerTable.getPlayers().get(i);
			if (player != null) {
				player.acted = false;
			}
		}
	}

	/**
	 * Fills hidden hands before the deal animation runs, then sets dealDone so
	 * removeDroppedPlayers starts keeping numPlayersPlaying in step.
	 */
	public void dealcards(JSONObject gamestate, JSONArray playersinfo,
			JSONArray players_ids) {
		screen.setActionString("DEALING CARDS...");
		removeTimer();
		fillPlayersTempHand(playersinfo, players_ids);
		screen.anims.throwDealCards(screen.pokerTable);
		dealDone = true;
		screen.dealerPlaying = false;
		for (int i = 0; i < screen.pokerTable.getPlayers().size(); i++) {
			Player player = screen.pokerTable.getPlayers().get(i);
			if (player != null) {
				player.acted = false;
			}
		}
		screen.startTimerForTime(null,
				ChannelCommunicator.WAIT_TIME_FOR_MSGS, "FIRSTACTION");
	}

	/**
	 * Builds face-down card images for a player's hole cards, laid out to the right of the chair's
	 * playerPos. inComing counts the cards already placed, so each card moves 4/3 of the spacing
	 * further. Example with a spacing of 30: offsets of 0, then 30 + 10 = 40, then 80, each
	 * centered by half the image width. The first bad card ends the loop with the earlier cards
	 * kept, and the result is false.
	 */
	public boolean addCardsToDeck(Player player, JSONArray cardsarray) {
		boolean addCardsResult = true;
		try {
			for (int i = 0; i < (cardsarray.length()); i++) {
				int type = getSuit(((JSONObject) cardsarray.get(i))
						.getString("suit"));
				int value = getFace(((JSONObject) cardsarray.get(i))
						.getString("face"));

				Card card = new Card(value, type);
				Image img_card = new Image(Assets.cardback);
				Utils.resize(img_card, "cardback");
				float xcoord = player.getChair().playerPos.x + player.inComing
						* Assets.defaultCardsSpacing + player.inComing
						* Assets.defaultCardsSpacing / 3
						- img_card.getWidth() / 2;
				float ycoord = player.getChair().playerPos.y
						- img_card.getHeight() / 2;
				player.inComing++;
				img_card.setPosition(xcoord, ycoord);
				player.getHand().addCard(card);
				screen.thrownCardsTillNow.add(card);
				player.img_cards_map.put(card, img_card);
				screen.closedCardsParent.addActor(img_card);
			}
		} catch (Exception e) {
			ErrorHandler.handleException(e);
			addCardsResult = false;
		}
		return addCardsResult;
	}

	/**
	 * True only when the player's entry holds exactly two cards; players with any other count are
	 * treated as out of the hand.
	 */
	public boolean doesPlayerHaveCards(String rds_id, JSONArray playersinfo) {
		boolean hasCards = false;
		try {
			for (int i = 0; i < playersinfo.length(); i++) {
				JSONObject object = playersinfo.getJSONObject(i);
				if (object.has(rds_id)) {
					if (object.getJSONObject(rds_id).getJSONArray("cards")
							.length() == 2) {
						hasCards = true;
					}
					break;
				}
			}
		} catch (Exception e) {
			ErrorHandler.handleException(e);
			hasCards = false;
		}
		return hasCards;
	}

	/**
	 * index is the first community slot: the flop fills slots 0 to 2, the turn slot 3 and the
	 * river slot 4. Each card is added to the board and the thrown-cards list and shown face up at
	 * that slot's position.
	 */
	public boolean addCardsToTable(JSONArray cardsarray, int index) {
		boolean addCardsResult = true;
		try {
			for (int i = 0; i < (cardsarray.length()); i++) {
				int type = getSuit(((JSONObject) cardsarray.get(i))
						.getString("suit"));
				int value = getFace(((JSONObject) cardsarray.get(i))
						.getString("face"));

				Card card = new Card(value, type);

				screen.thrownCardsTillNow.add(card);
				screen.pokerTable.board.add(card);

				Image cardimg = new Image(Assets.cards.get(card.getIndex()));
				Utils.resize(cardimg, "card");
				cardimg.setPosition(
						Table.communityCardsPosVec.get(index + i).x
								- cardimg.getWidth() / 2,
						Table.communityCardsPosVec.get(index + i).y
								- cardimg.getHeight() / 2);
				screen.openCardsParent.addActor(cardimg);
				screen.pokerTable.img_board_cards_map.put(card, cardimg);
			}
		} catch (Exception e) {
			addCardsResult = false;
			ErrorHandler.handleException(e);
		}
		return addCardsResult;
	}

	/**
	 * Rebuilds a hand joined partway through: community cards, a single fresh pot, and every
	 * player holding two cards, with their hidden hand and the coins of their current bet. A
	 * missing street key leaves an empty array, marks the result false and carries on. A card
	 * failure on the board, or a carded id with no seated player, returns false at once. dealDone
	 * is set only when the whole pass completes.
	 */
	public boolean updateGameState(JSONObject gamestate, JSONArray playersinfo,
			JSONArray players_ids) {
		boolean addCardsResult = true;
		try {
			JSONArray cards = new JSONArray();
			try {
				cards = gamestate.getJSONArray("flop");
			} catch (Exception e) {
				ErrorHandler.handleException(e);
				addCardsResult = false;
			}
			if (!addCardsToTable(cards, 0)) {
				return false;
			}

			try {
				cards = gamestate.getJSONArray("turn");
			} catch (Exception e) {
				ErrorHandler.handleException(e);
				addCardsResult = false;
				cards = new JSONArray();
			}
			if (!addCardsToTable(cards, 3)) {
				return false;
			}

			try {
				cards = gamestate.getJSONArray("river");
			} catch (Exception e) {
				ErrorHandler.handleException(e);
				addCardsResult = false;
				cards = new JSONArray();
			}
			if (!addCardsToTable(cards, 4)) {
				return false;
			}

			// The pot map is cleared and one pot is stored under key numPots, which is 1, and
			// numPlayersPlaying is recounted from zero as carded players are found.
			screen.pokerTable.numPots = 1;
			screen.pokerTable.img_pot_coins_map.clear();
			TablePot pot = new TablePot(new Vector2(Table.potCoinsPos.x,
					Table.potCoinsPos.y - Utils.adjustHgt(10f)),
					Table.potCoinsPos);
			screen.pokerTable.img_pot_coins_map.put(
					new Integer(screen.pokerTable.numPots), pot);
			screen.pokerTable.numPlayersPlaying = 0;

			for (int i = 0; i < players_ids.length(); i++) {
				String rds_id = (String) players_ids.get(i);
				boolean decksuccess = false;
				if (doesPlayerHaveCards(rds_id, playersinfo)) {
					Object[] playergameinfo = getPlayerGameInfo(rds_id,
							playersinfo);
					Player player = screen.pokerTable.getPlayer(rds_id);
					if (player == null)
						return false;
					decksuccess = addCardsToDeck(player,
							(JSONArray) playergameinfo[1]);
					if (!decksuccess) {
						addCardsResult = false;
					} else {
						long gamesplayed = getPlayerInfo(
								players_ids.getString(i), playersinfo)
								.getLong("GAMESPLAYED");
						if (screen.pokerTable.getPlayer(
								players_ids.getString(i)).sessionStats
								.getGamesPlayed() < gamesplayed) {
							screen.pokerTable
									.getPlayer(players_ids.getString(i))
									.sessionStats.setGamesPlayed(gamesplayed);
						}
						pot.players_competing.add(player);
						player.isPlaying = true;
						screen.pokerTable.numPlayersPlaying++;
						// The bet is shown without taking it from the player's cash again, because
						// the server's SCORE already excludes it.
						player.setPlayerBetWithOutLosingCash((Double) playergameinfo[0]);
						ArrayList<Image> coins = PlayingScreen
								.getCoinsFromValue(player.getPlayerBet());
						// coins are stacked in columns of five
						int outerloopnum = (coins.size() - 1) / 5 + 1;
						for (int g = 0; g <= coins.size() - 1; g++) {
							Image img_coin = coins.get(g);
							Utils.resize(img_coin, "coinsmall1");
							// Coin g goes in column g / 5 and row g % 5. The group is centered on
							// playerCoinPos by shifting it left by half of (columns − 1) coin
							// widths. Example: 12 coins give 3 columns, and coin 7 sits in column
							// 2, row 2. Each row rises by an adjusted 4 units, and the y terms add
							// up to playerCoinPos.y minus half a coin height.
							int xind = (g / 5) + 1;
							int yind = g % 5;
							img_coin.setPosition(
									player.getChair().playerCoinPos.x
											- ((outerloopnum - 1) * img_coin
													.getWidth() / 2) + (xind - 1)
											* img_coin.getWidth()
											- img_coin.getWidth() / 2,
									player.getChair().playerCoinPos.y
											+ img_coin.getHeight()
											/ 2
											+ yind * Utils.adjustHgt(4.0f)
											- img_coin.getHeight() / 2
											- img_coin.getHeight() / 2);
							PlayingScreen.stage.addActor(img_coin);
							player.img_coins.add(img_coin);
						}
					}
				}
			}
		} catch (Exception e) {
			ErrorHandler.handleException(e);
			return false;
		}
		dealDone = true;
		return addCardsResult;
	}

	/**
	 * Maps the server's suit letters to Card suit codes: d 0, c 1, h 2, s 3. Any other value falls
	 * back to 1, the same as clubs.
	 */
	public int getSuit(String str) {
		if ("c".equals(str))
			return 1;
		else if ("d".equals(str))
			return 0;
		else if ("h".equals(str))
			return 2;
		else if ("s".equals(str))
			return 3;
		return 1;
	}

	/**
	 * Maps ranks to Card face codes from 2 as 0 up to A as 12, with T, J, Q and K as 8 to 11. Any
	 * other value falls back to 2, the same code as "4".
	 */
	public int getFace(String str) {
		if ("A".equals(str))
			return 12;
		else if ("2".equals(str))
			return 0;
		else if ("3".equals(str))
			return 1;
		else if ("4".equals(str))
			return 2;
		else if ("5".equals(str))
			return 3;
		else if ("6".equals(str))
			return 4;
		else if ("7".equals(str))
			return 5;
		else if ("8".equals(str))
			return 6;
		else if ("9".equals(str))
			return 7;
		else if ("T".equals(str))
			return 8;
		else if ("J".equals(str))
			return 9;
		else if ("Q".equals(str))
			return 10;
		else if ("K".equals(str))
			return 11;
		return 2;
	}

	public void movePlayersBetToCenterPot() {
		screen.moveBetsToCenterPot();
	}

	/**
	 * Cleared before each parse so a key missing from this message cannot leave a value from the
	 * previous one in place.
	 */
	private void resetPreviousVals() {
		tokenName = null;
		lastMover = null;
		lastMove = null;
		lastActionPayload = null;
		action = null;
	}

	/**
	 * Each key is read on its own and failures are ignored. A missing token becomes "", missing
	 * mover and move stay null, and a missing payload leaves the action as CHECK with a bet of 0
	 * and not all-in. When OP_LAST_MOVE is absent, reading the payload throws on null and is
	 * swallowed, so the payload stays null.
	 */
	private void parseAndFillVars(JSONObject message) {

		resetPreviousVals();

		try {
			tokenName = message.getString("OP_TOKEN_NAME");
		} catch (Exception e) {

		}
		if (tokenName == null) {
			tokenName = "";
		}

		try {
			lastMover = message.getString(ServerUtils.OP_LAST_MOVER_NAME);
		} catch (Exception e) {

		}

		try {
			lastMove = message.getJSONObject("OP_LAST_MOVE");
		} catch (Exception e) {

		}

		try {
			lastActionPayload = lastMove.getJSONObject("LAST_ACTION_PAYLOAD");
		} catch (Exception e) {

		}

		String userAction = "CHECK";

		try {
			userAction = lastActionPayload.getString("ACTION");
		} catch (Exception e) {

		}

		boolean allIn = false;
		int betamount = 0;
		try {
			betamount = lastActionPayload.getInt("BETAMOUNT");
		} catch (Exception e) {

		}

		try {
			allIn = lastActionPayload.getBoolean("ALLIN");
		} catch (Exception e) {
		}

		action = new UserAction(userAction, betamount, allIn);
	}

	/**
	 * In tournaments, posts the minutes left to chat before the mid-hand result is shown. Minutes
	 * = (tournamentTime × 1000 − milliseconds since sysmillis) / 60000; for example, 3600 and
	 * 1,500,000 ms elapsed give 35. Zero or less posts a null text, and any failure is swallowed
	 * so the announcement still runs.
	 */
	public void announceMidResult(JSONObject message) {

		parseAndFillVars(message);

		try {
			if (screen.game.gameParameters.gameType == GameType.TOURNAMENT) {
				long timeinminutes = ((screen.game.gameParameters.pinfo.tournamentInfo.tournamentTime * 1000) - (System
						.currentTimeMillis() - screen.sysmillis)) / (1000 * 60);
				screen.game.gameParameters.chatListener.addChat(
						null, (timeinminutes > 0) ? (timeinminutes + " MINS FOR THE TOURNAMENT TO END.")
								: null);
			}
		} catch (Throwable e) {
		}
		screen.announceMidResult();
	}

	/**
	 * A true result tells takeAction to stop. If the local player holds the token, it is marked
	 * acting, which later blocks dispatching the second message. A move recorded for the local
	 * player is squared with the local view; another player's move is replayed, or a new-round
	 * message with no dealer playing starts the showdown instead.
	 */
	public boolean updateLastMove(JSONObject message, boolean new_round_starting_msg) {
		parseAndFillVars(message);
		boolean dispatchSecondMsg = true;
		try {
			if (tokenName == null || tokenName.equals("")) {
			} else if (screen.game.gameParameters.pinfo.rdsid
					.equals(tokenName)) {
				Player yourplayer = screen.pokerTable.getYourPlayer();
				yourplayer.acting = true;
			}

			if ((lastMover == null)
					|| !(lastMover
							.equals(screen.game.gameParameters.pinfo.rdsid))
					|| lastActionPayload == null) {
			} else {
				// The local move is settled, so the turn timer's callback is dropped. If this
				// client had not acted yet, the server's CHECK or FOLD is applied as its move.
				screen.pokerTable.getTimer().setCallBack(null);
				if (!screen.pokerTable.getYourPlayer().acted) {
					Player player = screen.pokerTable.getYourPlayer();
					if (action.action.equals("CHECK")) {
						screen.setMove(player, "CHECK");
					} else if (action.action.equals("FOLD")) {
						player.hasFolded = true;
						screen.fold(player);
						screen.setMove(player, "FOLD");
					}
				} else if (screen.userActionToCompare == null
						|| screen.userActionToCompare.action.equals("CHECK")
						|| screen.userActionToCompare.action.equals("FOLD")) {

				} else if (!action.action.equals("CHECK")
						&& !action.action.equals("FOLD")) {

				} else {
					// the server recorded a check or fold instead of the bet sent from here
					Player player = screen.pokerTable.getYourPlayer();
					if (action.action.equals("CHECK")) {
						try {
							screen.setMove(player, "CHECK");
						} catch (Throwable e) {
						}
					} else if (action.action.equals("FOLD")) {
						try {
							if (screen.game.gameParameters.gameType == GameType.TOURNAMENT) {
								// The refund is the bet this client recorded for the move the
								// server replaced. Tournaments use the variant that leaves the UI
								// untouched. Each following step has its own guard, so one failing
								// call does not skip the fold, move text or reset.
								player.gainPlayerCashWithOutUpdatingUI(screen.userActionToCompare.bet);
							} else {
								player.gainPlayerCash(screen.userActionToCompare.bet);
							}
						} catch (Throwable e1) {
						}
						player.hasFolded = true;
						try {
							screen.fold(player);
						} catch (Throwable e2) {
						}
						try {
							screen.setMove(player, "FOLD");
						} catch (Throwable e3) {
						}
						try {
							player.earlyReset();
						} catch (Throwable e4) {
						}
					}
				}
				// Once squared, the stored local action is dropped. An empty token means no next
				// actor, so the bets go to the center and the call returns false without replaying
				// anything.
				screen.userActionToCompare = null;
				if (tokenName.equals("")) {
					movePlayersBetToCenterPot();
					return false;
				}
			}
			if (!new_round_starting_msg || screen.dealerPlaying) {
				if (lastMover == null
						|| lastActionPayload == null
						|| (lastMover
								.equals(screen.game.gameParameters.pinfo.rdsid))) {

				} else {
					Player lastmoverplayer = screen.pokerTable
							.getPlayer(lastMover);
					if (lastmoverplayer != null) {
						closePanels();
						// An empty token is passed to playOthersActions as true; a true result
						// from it ends this method with true.
						if (tokenName.equals("")) {
							if (screen.playOthersActions(lastmoverplayer,
									action, true)) {
								return true;
							}
						} else {
							if (screen.playOthersActions(lastmoverplayer,
									action, false)) {
								return true;
							}
						}
						// The replay handles what comes next, so the second message is not
						// dispatched.
						dispatchSecondMsg = false;
					}
				}
			} else {
				screen.pokerTable.getTimer().setVisible(false);
				screen.pokerTable.getTimer().setCallBack(null);
				screen.setActionString("TIME FOR SHOW DOWN!!!");
				// Same minutes-left calculation as announceMidResult, posted before the other
				// players' cards are opened.
				if (screen.game.gameParameters.gameType == GameType.TOURNAMENT) {
					long timeinminutes = ((screen.game.gameParameters.pinfo.tournamentInfo.tournamentTime * 1000) - (System
							.currentTimeMillis() - screen.sysmillis)) / (1000 * 60);
					screen.game.gameParameters.chatListener
							.addChat(
									null,
									(timeinminutes > 0) ? (timeinminutes + " MINS FOR THE TOURNAMENT TO END.")
											: null);
				}
				try {
					screen.openOthersCards();
				} catch (Throwable e) {
					screen.logException(e);
					screen.unknownError();
				}
				dispatchSecondMsg = false;
			}

			// The second message is processed only when nothing above took over and the local
			// player is not waiting to act; its result becomes this method's result.
			if (dispatchSecondMsg && !screen.pokerTable.getYourPlayer().acting) {
				return screen.communicator.processSecondMsg();
			}
		} catch (Exception e) {
			ErrorHandler.handleException(e);
		}
		return false;
	}

	/**
	 * Called with fromLastMove true, updateLastMove runs first and may end the call; otherwise the
	 * message is only parsed. Then the turn indicator and timer start for whoever holds the token.
	 * When fromLastMove is true and the token is empty, neither turn branch runs.
	 */
	public void takeAction(JSONObject message, boolean fromLastMove) {
		try {
			boolean gotWaitTime = false;
			if (fromLastMove) {
				if (updateLastMove(message, false))
					return;
			} else {
				parseAndFillVars(message);
			}

			// The default wait is replaced by the server's WAIT_TIME when present, and gotWaitTime
			// records which one is in use for getNewWaitTime.
			int wait_time = Assets.PLAYERS_ACTION_WAIT_TIME;
			try {
				wait_time = message.getJSONObject("OP_LAST_MOVE")
						.getJSONObject("OP_GAME_STATE_DATA").getJSONObject("poker")
						.getInt("WAIT_TIME");
				gotWaitTime = true;
			} catch (Exception e) {
				ErrorHandler.handleException(e);
			}

			if (tokenName.equals("") && !fromLastMove) {
				movePlayersBetToCenterPot();
				return;
			}

			// Handles another seated, playing player's turn: shows their name with "'S TURN" and
			// starts their countdown.
			if ((tokenName != null)
					&& !(tokenName.equals(""))
					&& (screen.pokerTable.getPlayer(tokenName) != null)
					&& isPlayerPlaying(tokenName)
					&& !screen.pokerTable.getPlayer(tokenName).isYou()) {
				Player player = screen.pokerTable.getPlayer(tokenName);

				if (player == null) {
					screen.communicator.processSecondMsg();
					return;
				}

				Label lbl_tobject_msg = screen
						.setActionString(((screen.isAscii(player.player_name) ? player.player_name
								: "") + "'S TURN"));
				// non-ASCII names are shown as an image placed before the label
				if (lbl_tobject_msg != null && !screen.isAscii(player.player_name)) {
					screen.imgderived.img = player.img_playerName;
					screen.imgderived.setPosition(lbl_tobject_msg.getX()
							- screen.imgderived.getPrefWidth(), lbl_tobject_msg
							.getY() + (lbl_tobject_msg.getHeight() / 2)
							- (screen.imgderived.getPrefHeight() / 2));
					screen.imgderived.setSize(
							screen.imgderived.getPrefWidth(),
							screen.imgderived.getPrefHeight());
					screen.setActionString("                       'S TURN");
					screen.imgderived.img = player.img_playerName;
				}
				wait_time = getNewWaitTime(message, gotWaitTime, wait_time);
				screen.startPlayerWait(player, wait_time);
			}

			// For the local player's turn, the countdown starts, panels close and
			// startMultiplayerTurn opens the local controls.
			if ((tokenName != null)
					&& (screen.game.gameParameters.pinfo.rdsid
							.equals(tokenName))) {
				Player yourplayer = screen.pokerTable.getYourPlayer();

				screen.setActionString("IT IS YOUR TURN!!!");
				wait_time = getNewWaitTime(message, gotWaitTime, wait_time);
				screen.startPlayerWait(yourplayer, wait_time);

				closePanels();
				screen.pokerTable.startMultiplayerTurn(yourplayer);
			}
		} catch (Exception e) {
			ErrorHandler.handleException(e);
		}
	}

	// Reduces the wait time by the local processing latency and the estimated transport delay.
	public int getNewWaitTime(JSONObject message, boolean gotWaitTime, int wait_time) {
		// Only the server-supplied value is reduced and divided by 1000; the default wait time,
		// and any failure on this path, returns the input undivided.
		if (gotWaitTime) {
			try {
				// Local latency is the time since the message was stamped on arrival.
				int lastmsglatency = (int) (System.currentTimeMillis() - message.getLong("MESSAGE_ARRIVED_TIME"));
				int transportdelay = 0;
				// The transport delay is computed only when none of the four communicator timing
				// fields equals 1; otherwise it stays 0. Any failure while reading it is swallowed
				// and also leaves 0.
				try {
					if (screen.communicator.time_at_client_when_server_sent_msg != 1
							&& screen.communicator.server_senttime != 1
							&& screen.communicator.synctime_client_senttime != 1
							&& screen.communicator.synctime_client_receivedtime != 1)
						transportdelay = (int) ((message.getLong("MESSAGE_ARRIVED_TIME"))
								- ((screen.communicator.time_at_client_when_server_sent_msg
										- screen.communicator.server_senttime) + message
										.getJSONObject("OP_LAST_MOVE")
										.getJSONObject("OP_GAME_STATE_DATA")
										.getJSONObject("poker").getLong("server_time")));
				} catch (Throwable e) {
				}
				// The delay is taken as an absolute value, so a negative clock difference still
				// shortens the wait rather than lengthening it.
				if (transportdelay < 0)
					transportdelay *= -1;
				// Example: a wait of 20000 with 700 transport and 300 latency gives (20000 − 1000)
				// / 1000 = 19; integer division drops any remainder, so 19,500 also gives 19.
				int newwaittime = (wait_time - (transportdelay + lastmsglatency)) / 1000;
				if (newwaittime <= wait_time)
					return newwaittime;
				return (wait_time - lastmsglatency) / 1000;
			} catch (Exception e) {
				ErrorHandler.handleException(e);
			}
		}
		return wait_time;
	}

	/**
	 * Matches on rds id, not on display name, skipping empty seats and players without an id;
	 * returns null when nobody matches.
	 */
	public Player getPlayerForName(String rds_id) {
		Player playertoreturn = null;
		for (Player player : screen.pokerTable.getPlayers()) {
			if (player != null) {
				if (player.player_rds_id != null) {
					if (player.player_rds_id.equals(rds_id)) {
						playertoreturn = player;
						break;
					}
				}
			}
		}
		return playertoreturn;
	}
}
