package standin;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One table of the game server's stand-in (SgsStandIn): a channel with 5 chairs on which hands of
 * hold'em are dealt and their betting turns run, as the table's code reads them (ChannelCommunicator,
 * MultiplayerGameStateUpdater). Every step goes to all its clients as OP_MOVE_SERVER@@@json:
 * READY (the clients answer READY with their chips) → DEAL (blinds of half the big blind and the big
 * blind, two cards for every player from a shuffled deck) → ACTION turns (OP_TOKEN_NAME acts; each
 * move is replayed as OP_LAST_MOVE, and token "" closes the round) → FLOP, TURN, RIVER with their
 * rounds → RESULT, or MID_RESULT when all but one folded → READY again. A client that doesn't move
 * within WAIT_TIME (and 5 s for its animations) is folded. While one client sits here, a stand-in
 * player sits too; it checks where it can, else calls. Chips are kept from the moves and the pots
 * are paid as the clients pay them at the showdown; a Sit-n-Go table deals no hand after its time.
 */
class TableStandIn {

	static final String[] SUITS = {"c", "d", "h", "s"};

	static final String FACES = "23456789TJQKA";

	final String name;

	final byte[] id;

	final boolean sitgo;

	final long bigBlind;

	private final long time;

	private final int waitTime;

	private final Random random;

	private final ScheduledExecutorService timer;

	private final Map<String, TableStandIn> tables;

	private final Seat[] chairs = new Seat[5];

	/** Chairs that OP_PKR_BLOCK_SEAT keeps, with the player who blocked them, for a JOIN naming this table. */
	private final Map<Integer, String> blocked = new HashMap<Integer, String>();

	private final List<Seat> hand = new ArrayList<Seat>();

	private final List<Integer> board = new ArrayList<Integer>();

	private String phase = "IDLE";

	private long endsAt = Long.MAX_VALUE;

	private int dealer = -1, actor = -1, street, token, packetId;

	private long tableBet;

	private ScheduledFuture<?> pending;

	static class Seat {
		final SgsStandIn.Session session;
		final String id, name, im;
		long chips, bet, total, highestWorth, gamesPlayed;
		boolean folded, allIn, acted, ready;
		final List<Integer> cards = new ArrayList<Integer>();

		Seat(SgsStandIn.Session session, String id, String name, String im, long chips, long highestWorth) {
			this.session = session;
			this.id = id;
			this.name = name;
			this.im = im;
			this.chips = chips;
			this.highestWorth = highestWorth;
		}
	}

	TableStandIn(String name, byte[] id, long bigBlind, boolean sitgo, long time, int waitTime, Long seed,
			ScheduledExecutorService timer, Map<String, TableStandIn> tables) {
		this.name = name;
		this.id = id;
		this.bigBlind = bigBlind;
		this.sitgo = sitgo;
		this.time = time;
		this.waitTime = waitTime;
		this.random = seed == null ? new Random() : new Random(seed);
		this.timer = timer;
		this.tables = tables;
	}

	/** A free chair for a JOIN: a blocked one only for a JOIN that names this table. Sit-n-Go tables take none once dealt. */
	synchronized int freeChair(boolean named) {
		if (sitgo && endsAt != Long.MAX_VALUE) {
			return -1;
		}
		for (int i = 0; i < chairs.length; i++) {
			if (chairs[i] == null && (named || !blocked.containsKey(i))) {
				return i;
			}
		}
		return -1;
	}

	synchronized void block(String player) {
		int chair = freeChair(false);
		if (chair >= 0) {
			blocked.put(chair, player);
		}
	}

	/** Seats a client whose JOIN found this table free; the first client starts the hands. */
	synchronized void sit(SgsStandIn.Session session, JSONObject join, boolean named) throws JSONException {
		int chair = freeChair(named);
		for (int kept : blocked.keySet()) {
			chair = named && chairs[kept] == null ? kept : chair;
		}
		blocked.remove(chair);
		chairs[chair] = new Seat(session, session.name, join.optString("NAME", "Guest"), join.optString("IM", "0"),
				(long) join.optDouble("SCORE", 0), (long) join.optDouble("HIGHESTWORTH", 0));
		session.table = this;
		session.joinChannel(name, id);
		if ("IDLE".equals(phase)) {
			ready();
		}
	}

	synchronized void leave(SgsStandIn.Session session) {
		Seat seat = seat(session);
		if (seat == null) {
			return;
		}
		chairs[Arrays.asList(chairs).indexOf(seat)] = null;
		blocked.values().remove(seat.id);
		if (clients() == 0) {
			cancel();
			phase = "IDLE";
			tables.remove(name, this);
		} else if ("PLAYING".equals(phase) && hand.contains(seat) && !seat.folded) {
			seat.folded = true;
			if (actor < 0 || chairs[actor] == null || live() == 1) {
				cancel();
				turn(seat, move("FOLD", 0, false));
			}
		} else if ("READY".equals(phase) && allReady()) {
			deal();
		}
	}

	/** OP_MOVE_CLIENT (READY or ACTION), OP_CHAT_CLIENT and OP_POKER_FACE_CLIENT from a client of this table. */
	synchronized void received(SgsStandIn.Session session, String op, JSONObject message) throws JSONException {
		Seat seat = seat(session);
		if (seat == null) {
			return;
		}
		if ("OP_CHAT_CLIENT".equals(op)) {
			broadcast("OP_CHAT_SERVER@@@" + message);
		} else if ("OP_POKER_FACE_CLIENT".equals(op)) {
			broadcast("OP_POKER_FACE_SERVER@@@" + message);
		} else if (!"OP_MOVE_CLIENT".equals(op)) {
			return;
		} else if ("READY".equals(message.optString("OP_ACTION")) && "READY".equals(phase)) {
			seat.chips = (long) message.optDouble("SCORE", seat.chips);
			seat.highestWorth = (long) message.optDouble("HIGHESTWORTH", seat.highestWorth);
			seat.ready = true;
			if (allReady()) {
				deal();
			}
		} else if ("ACTION".equals(message.optString("OP_ACTION")) && "PLAYING".equals(phase) && actor >= 0
				&& chairs[actor] == seat && message.optInt("OP_TOKEN", token) == token) {
			cancel();
			JSONObject payload = message.getJSONObject("ACTION_PAYLOAD");
			play(seat, payload);
		}
	}

	private void ready() {
		cancel();
		if (clients() == 0 || (sitgo && System.currentTimeMillis() >= endsAt)) {
			phase = "IDLE";
			return;
		}
		Seat standIn = null;
		for (Seat seat : chairs) {
			if (seat != null && seat.session == null) {
				standIn = seat;
			}
		}
		if (standIn != null && (clients() > 1 || (sitgo && standIn.chips == 0))) {
			chairs[Arrays.asList(chairs).indexOf(standIn)] = null;
		} else if (standIn == null && clients() == 1 && (!sitgo || endsAt == Long.MAX_VALUE)) {
			Seat client = null;
			for (Seat seat : chairs) {
				client = seat != null ? seat : client;
			}
			// It sits with the client's chips, which stay its HIGHESTWORTH, and buys back to them at a cash table.
			chairs[Arrays.asList(chairs).indexOf(null)] = new Seat(null, "standin" + new BigInteger(1, id), "Robin", "3",
					client.chips, client.chips);
		} else if (standIn != null && !sitgo && standIn.chips < bigBlind) {
			standIn.chips = standIn.highestWorth;
		}
		phase = "READY";
		actor = -1;
		hand.clear();
		board.clear();
		for (Seat seat : chairs) {
			if (seat != null) {
				seat.cards.clear();
				seat.bet = seat.total = 0;
				seat.folded = seat.allIn = false;
				seat.ready = seat.session == null;
				hand.add(seat);
			}
		}
		send("READY", null, null);
		pending = timer.schedule(new Runnable() {
			public void run() {
				synchronized (TableStandIn.this) {
					if ("READY".equals(phase)) {
						deal();
					}
				}
			}
		}, 10, TimeUnit.SECONDS);
	}

	private void deal() {
		cancel();
		hand.removeIf(seat -> seat.chips <= 0 || !Arrays.asList(chairs).contains(seat));
		if (hand.size() < 2) {
			// Fewer than two with chips: another READY in a while.
			phase = "WAITING";
			pending = timer.schedule(new Runnable() {
				public void run() {
					synchronized (TableStandIn.this) {
						if ("WAITING".equals(phase)) {
							ready();
						}
					}
				}
			}, 5, TimeUnit.SECONDS);
			return;
		}
		if (endsAt == Long.MAX_VALUE && sitgo) {
			endsAt = System.currentTimeMillis() + time * 1000;
		}
		phase = "PLAYING";
		List<Integer> deck = new ArrayList<Integer>();
		for (int card = 0; card < 52; card++) {
			deck.add(card);
		}
		Collections.shuffle(deck, random);
		dealer = next(dealer, false);
		int small = hand.size() == 2 ? dealer : next(dealer, false);
		int big = next(small, false);
		post(chairs[small], bigBlind / 2);
		post(chairs[big], bigBlind);
		tableBet = Math.max(chairs[small].bet, chairs[big].bet);
		for (Seat seat : hand) {
			seat.cards.add(deck.remove(0));
			seat.cards.add(deck.remove(0));
			seat.gamesPlayed++;
			seat.acted = false;
		}
		board.addAll(deck.subList(0, 5));
		street = 0;
		send("DEAL", null, null);
		actor = big;
		turn(null, null);
	}

	private void post(Seat seat, long blind) {
		long chips = Math.min(blind, seat.chips);
		seat.chips -= chips;
		seat.bet += chips;
		seat.total += chips;
		seat.allIn = seat.chips == 0;
	}

	/** Applies a move of the player whose turn it is, then gives the turn on. */
	private void play(Seat seat, JSONObject payload) throws JSONException {
		String action = payload.optString("ACTION");
		if ("FOLD".equals(action) || ("CHECK".equals(action) && seat.bet < tableBet)) {
			payload = move("FOLD", 0, false);
			seat.folded = true;
		} else {
			long chips = Math.min(Math.max(payload.optLong("BETAMOUNT"), 0), seat.chips);
			seat.chips -= chips;
			seat.bet += chips;
			seat.total += chips;
			seat.allIn = seat.chips == 0;
			if (seat.bet > tableBet) {
				tableBet = seat.bet;
				for (Seat other : hand) {
					other.acted = false;
				}
			}
		}
		seat.acted = true;
		turn(seat, payload);
	}

	/** An ACTION replaying the last move (if any) and naming who acts next, or "" when the round closes. */
	private void turn(Seat last, JSONObject payload) {
		actor = live() > 1 ? next(actor, true) : -1;
		token++;
		send("ACTION", last, payload);
		if (actor < 0) {
			endRound();
			return;
		}
		final Seat seat = chairs[actor];
		if (seat.session == null) {
			long call = Math.min(tableBet - seat.bet, seat.chips);
			try {
				play(seat, move(call == 0 ? "CHECK" : "CALL", call, call > 0 && call == seat.chips));
			} catch (JSONException e) {
			}
			return;
		}
		final int turn = token;
		pending = timer.schedule(new Runnable() {
			public void run() {
				synchronized (TableStandIn.this) {
					if (turn == token && "PLAYING".equals(phase)) {
						try {
							play(seat, move("FOLD", 0, false));
						} catch (JSONException e) {
						}
					}
				}
			}
		}, waitTime + 5000, TimeUnit.MILLISECONDS);
	}

	/** The betting round is over: the next street, or the hand's end. */
	private void endRound() {
		if (live() == 1 || street == 3) {
			send(live() == 1 ? "MID_RESULT" : "RESULT", null, null);
			pay();
			ready();
			return;
		}
		street++;
		tableBet = 0;
		for (Seat seat : hand) {
			seat.bet = 0;
			seat.acted = false;
		}
		send(new String[] {"FLOP", "TURN", "RIVER"}[street - 1], null, null);
		actor = dealer;
		int canAct = 0;
		for (Seat seat : hand) {
			canAct += seat.folded || seat.allIn ? 0 : 1;
		}
		if (canAct > 1) {
			turn(null, null);
		} else {
			endRound();
		}
	}

	/** Pays each pot, main and side, to the best hand among those not folded who put in its level. */
	private void pay() {
		List<Long> levels = new ArrayList<Long>();
		for (Seat seat : hand) {
			if (!seat.folded && !levels.contains(seat.total)) {
				levels.add(seat.total);
			}
		}
		Collections.sort(levels);
		long paid = 0;
		for (int i = 0; i < levels.size(); i++) {
			long level = i == levels.size() - 1 ? Long.MAX_VALUE : levels.get(i);
			long pot = 0;
			List<Seat> winners = new ArrayList<Seat>();
			long best = -1;
			for (Seat seat : hand) {
				pot += Math.min(seat.total, level) - Math.min(seat.total, paid);
				long score = seat.folded || seat.total < levels.get(i) ? -1 : score(seat);
				if (score >= 0 && score > best) {
					winners.clear();
					best = score;
				}
				if (score >= 0 && score == best) {
					winners.add(seat);
				}
			}
			for (int w = 0; w < winners.size(); w++) {
				winners.get(w).chips += pot / winners.size() + (w == 0 ? pot % winners.size() : 0);
			}
			paid = level;
		}
	}

	/** The best five of a player's seven cards as one number: the kind of hand, then its faces in order. */
	private long score(Seat seat) {
		List<Integer> seven = new ArrayList<Integer>(seat.cards);
		seven.addAll(board);
		long best = 0;
		for (int a = 0; a < 7; a++) {
			for (int b = a + 1; b < 7; b++) {
				int[] count = new int[13];
				int faces = 0, suits = 0;
				for (int c = 0; c < 7; c++) {
					if (c != a && c != b) {
						count[seven.get(c) % 13]++;
						faces |= 1 << (seven.get(c) % 13);
						suits |= 1 << (seven.get(c) / 13);
					}
				}
				int straight = -1;
				for (int high = 12; high >= 3 && straight < 0; high--) {
					int run = high == 3 ? 0x100F : 0x1F << (high - 4);
					straight = (faces & run) == run ? high : -1;
				}
				long order = 0;
				int most = 0, pairs = 0;
				for (int n = 4; n >= 1; n--) {
					for (int face = 12; face >= 0; face--) {
						if (count[face] == n) {
							most = Math.max(most, n);
							pairs += n == 2 ? 1 : 0;
							for (int k = 0; k < n; k++) {
								order = order * 13 + face;
							}
						}
					}
				}
				boolean flush = Integer.bitCount(suits) == 1;
				int kind = straight >= 0 && flush ? 8 : most == 4 ? 7 : most == 3 && pairs == 1 ? 6 : flush ? 5
						: straight >= 0 ? 4 : most == 3 ? 3 : pairs == 2 ? 2 : pairs == 1 ? 1 : 0;
				best = Math.max(best, kind * 371293L + (straight >= 0 && (kind == 8 || kind == 4) ? straight : order));
			}
		}
		return best;
	}

	/** The next chair after from, cyclically, of a player in the hand; with toAct, one who still has to act. */
	private int next(int from, boolean toAct) {
		for (int i = 1; i <= chairs.length; i++) {
			int chair = (from + i + chairs.length) % chairs.length;
			Seat seat = chairs[chair];
			if (seat != null && hand.contains(seat)
					&& (!toAct || (!seat.folded && !seat.allIn && (!seat.acted || seat.bet < tableBet)))) {
				return chair;
			}
		}
		return -1;
	}

	private int live() {
		int live = 0;
		for (Seat seat : hand) {
			live += seat.folded ? 0 : 1;
		}
		return live;
	}

	private int clients() {
		int clients = 0;
		for (Seat seat : chairs) {
			clients += seat != null && seat.session != null ? 1 : 0;
		}
		return clients;
	}

	private boolean allReady() {
		for (Seat seat : hand) {
			if (!seat.ready && Arrays.asList(chairs).contains(seat)) {
				return false;
			}
		}
		return true;
	}

	private Seat seat(SgsStandIn.Session session) {
		for (Seat seat : chairs) {
			if (seat != null && seat.session == session) {
				return seat;
			}
		}
		return null;
	}

	private void cancel() {
		if (pending != null) {
			pending.cancel(false);
			pending = null;
		}
	}

	private static JSONObject move(String action, long chips, boolean allIn) {
		try {
			return new JSONObject().put("ACTION", action).put("BETAMOUNT", chips).put("ALLIN", allIn);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private JSONArray cards(List<Integer> cards, int from, int to) throws JSONException {
		JSONArray array = new JSONArray();
		for (int i = from; i < Math.min(to, cards.size()); i++) {
			array.put(new JSONObject().put("suit", SUITS[cards.get(i) / 13]).put("face", "" + FACES.charAt(cards.get(i) % 13)));
		}
		return array;
	}

	/** One OP_MOVE_SERVER to every client: the seated players, the board dealt so far, the turn. */
	private void send(String action, Seat last, JSONObject payload) {
		try {
			JSONArray playing = new JSONArray();
			JSONArray players = new JSONArray();
			for (int chair = 0; chair < chairs.length; chair++) {
				Seat seat = chairs[chair];
				if (seat != null) {
					playing.put(seat.id);
					players.put(new JSONObject().put(seat.id, new JSONObject().put("NAME", seat.name).put("IM", seat.im)
							.put("SCORE", seat.chips).put("BET", seat.bet).put("HIGHESTWORTH", seat.highestWorth)
							.put("GAMESPLAYED", seat.gamesPlayed).put("chairpos", chair)
							.put("cards", cards(seat.cards, 0, 2))));
				}
			}
			int dealt = street == 0 ? 0 : street + 2;
			JSONObject poker = new JSONObject().put("players", players)
					.put("table", new JSONObject().put("flop", cards(board, 0, Math.min(3, dealt)))
							.put("turn", cards(board, 3, Math.min(4, dealt))).put("river", cards(board, 4, dealt)))
					.put("WAIT_TIME", waitTime).put("WAIT_TIME_FOR_MSGS", 15000).put("server_time", System.currentTimeMillis());
			JSONObject lastMove = new JSONObject().put("OP_ACTION", action)
					.put("OP_GAME_STATE_DATA", new JSONObject().put("poker", poker));
			JSONObject message = new JSONObject().put("OP_TOKEN", token).put("OP_PACKETID", ++packetId)
					.put("OP_TOKEN_NAME", actor < 0 || chairs[actor] == null ? "" : chairs[actor].id).put("OP_PLAYING", playing)
					.put("OP_LAST_MOVE", lastMove);
			if (last != null) {
				lastMove.put("LAST_ACTION_PAYLOAD", payload);
				message.put("OP_LAST_MOVER_NAME", last.id);
			}
			broadcast("OP_MOVE_SERVER@@@" + message);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private void broadcast(String text) {
		for (Seat seat : chairs) {
			if (seat != null && seat.session != null) {
				seat.session.channelMessage(id, text);
			}
		}
	}
}
