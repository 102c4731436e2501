// Stand-in for the game's server and Facebook's Graph API (a game's server: plain stand-in): one small HTTP server on 127.0.0.1 answering the game's PHP calls, FQL, profile pictures, app requests and feed posts from its own state.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class GameServer {
	private static final String XKEY_SALT = "XKEY_SALT_PLACEHOLDER";
	private static final String SCORE_SALT = "SCORE_SALT_PLACEHOLDER";
	private static final long ENERGY_REGEN_MS = 480 * 1000L;
	private static final long WEEK_MS = 604800 * 1000L;
	private static final long TIMER_MS = 3600 * 1000L;
	private static final int MAX_LEVEL = 99;
	// Player's items, with their coin price, gold unlock price and unlock level.
	private static final String[] ITEMS = { "time_ore", "bonus_starter", "bonus_gen", "five_sec", "bomb_gen", "worm_hole" };
	private static final int[] COIN_PRICES = { 200, 600, 1000, 1600, 2000, 3000 };
	private static final int[] GOLD_PRICES = { 0, 10, 20, 30, 40, 50 };
	private static final int[] UNLOCK_LEVELS = { 0, 5, 10, 15, 20, 25 };
	private static final Pattern FQL_TABLE = Pattern.compile("FROM\\s+(\\w+)", Pattern.CASE_INSENSITIVE);
	private static final Pattern PICTURE = Pattern.compile("/([^/]+)/picture");
	private static final SecureRandom sRandom = new SecureRandom();
	private static final Object sLock = new Object();

	// Everyone in the seed is everyone's friend; mPlays is false for a friend who has not joined the game yet.
	public static class Account {
		public String mUid, mName, mToken, mSecret;
		public int mPlayerId;
		public boolean mPlays = true;
		public int mGold = 12, mLevel = 1, mExp = 0, mEnergy = 5, mCoin = 500;
		public long mHighscore, mWeeklyScore;
		public int mGoldMedal, mSilverMedal, mBronzeMedal;
		// Rank in the last ended week (0: not ranked); player_info reports it until the next game start.
		public int mGotMedal;
		public long mEnergyTime;
		public int[] mItems = { 5, 0, 0, 0, 0, 0 };
		public boolean[] mUnlocked = { true, false, false, false, false, false };
		// start_played_time -> { hashed ckey, skey } of games started and not yet finished
		final Map<String, String[]> mGames = new HashMap<String, String[]>();
	}

	public static class Request {
		public String mId, mSenderUid, mRecipientUid, mData;
	}

	private static class SentTimer {
		String mSender, mReceiver;
		int mType;
		long mSentAt;
	}

	private static class Failure extends RuntimeException {
		final int mStatus;

		Failure(int pStatus, String pMessage) {
			super(pMessage);
			mStatus = pStatus;
		}
	}

	private static HttpServer sServer;
	private static List<Account> sAccounts = new ArrayList<Account>();
	private static List<Request> sRequests = new ArrayList<Request>();
	private static List<Map<String, String>> sPosts = new ArrayList<Map<String, String>>();
	private static List<SentTimer> sTimers = new ArrayList<SentTimer>();
	private static long sWeekEnd;
	private static long sLastStart;
	private static int sNextId;

	// Starts afresh from the seed (system property oreblitz.seed, default stubs/standin/seed.json); port 0 takes any free port.
	public static int start(int pPort) throws IOException {
		stop();
		load(System.getProperty("oreblitz.seed", "stubs/standin/seed.json"));
		sServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), pPort), 0);
		sServer.createContext("/", GameServer::handle);
		sServer.start();
		return sServer.getAddress().getPort();
	}

	public static void stop() {
		if (sServer != null) {
			sServer.stop(0);
			sServer = null;
		}
	}

	// For tests: the server's own state.
	public static Account getAccount(String pUid) {
		synchronized (sLock) {
			return byUid(pUid);
		}
	}

	public static List<Request> getRequests() {
		synchronized (sLock) {
			return new ArrayList<Request>(sRequests);
		}
	}

	public static List<Map<String, String>> getPosts() {
		synchronized (sLock) {
			return new ArrayList<Map<String, String>>(sPosts);
		}
	}

	@SuppressWarnings("unchecked")
	private static void load(String pPath) throws IOException {
		Map<String, Object> seed = (Map<String, Object>) Json.parse(new String(Files.readAllBytes(Paths.get(pPath)), StandardCharsets.UTF_8));
		synchronized (sLock) {
			long now = System.currentTimeMillis();
			sAccounts = new ArrayList<Account>();
			sRequests = new ArrayList<Request>();
			sPosts = new ArrayList<Map<String, String>>();
			sTimers = new ArrayList<SentTimer>();
			sNextId = 1000;
			sLastStart = 0;
			String weekEndsIn = System.getProperty("oreblitz.weekEndsIn", str(seed, "week_ends_in"));
			sWeekEnd = now + ((weekEndsIn == null) ? WEEK_MS : (long) (Double.parseDouble(weekEndsIn) * 1000));
			for (Object item : (List<Object>) seed.get("accounts")) {
				Map<String, Object> s = (Map<String, Object>) item;
				Account a = new Account();
				a.mPlayerId = sAccounts.size() + 1;
				a.mUid = str(s, "uid");
				a.mName = str(s, "name");
				a.mToken = str(s, "token");
				a.mPlays = !Boolean.FALSE.equals(s.get("plays"));
				a.mGold = (int) num(s, "gold", a.mGold);
				a.mLevel = (int) num(s, "level", a.mLevel);
				a.mExp = (int) num(s, "exp", a.mExp);
				a.mEnergy = (int) num(s, "energy", a.mEnergy);
				a.mCoin = (int) num(s, "coin", a.mCoin);
				a.mHighscore = num(s, "highscore", 0);
				a.mWeeklyScore = num(s, "weekly_score", 0);
				a.mGoldMedal = (int) num(s, "gold_medal", 0);
				a.mSilverMedal = (int) num(s, "silver_medal", 0);
				a.mBronzeMedal = (int) num(s, "bronze_medal", 0);
				a.mEnergyTime = now;
				unlockFromLevel(a);
				sAccounts.add(a);
			}
		}
	}

	private static void handle(HttpExchange pExchange) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		readForm(pExchange.getRequestURI().getRawQuery(), params);
		readForm(new String(pExchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
		int status = 200;
		String type = "application/json; charset=utf-8";
		byte[] body;
		try {
			Object answer;
			synchronized (sLock) {
				rollWeek();
				answer = answer(pExchange.getRequestURI().getPath(), params);
			}
			if (answer instanceof byte[]) {
				type = "image/png";
				body = (byte[]) answer;
			} else {
				body = Json.write(answer).getBytes(StandardCharsets.UTF_8);
			}
		} catch (RuntimeException e) {
			status = (e instanceof Failure) ? ((Failure) e).mStatus : 500;
			// Every error is typed GraphMethodException here, whereas the Graph API reports a bad
			// access token as an OAuthException and adds an error code.
			body = Json.write(map("error", map("message", String.valueOf(e.getMessage()), "type", "GraphMethodException"))).getBytes(StandardCharsets.UTF_8);
		}
		pExchange.getResponseHeaders().set("Content-Type", type);
		pExchange.sendResponseHeaders(status, body.length);
		pExchange.getResponseBody().write(body);
		pExchange.close();
	}

	private static Object answer(String pPath, Map<String, String> pParams) {
		switch (pPath) {
		case "/fb_login.php": return fbLogin(pParams);
		case "/player_info.php": return playerInfo(pParams);
		case "/leader_board_no_sort.php": return leaderBoard(pParams);
		case "/weekly_tournament_info.php": return reply("weekly_tournament_info", "counter_to_end", (sWeekEnd - System.currentTimeMillis()) / 1000.0);
		case "/challenge_request.php": return challenge(pParams);
		case "/player_finish_one_game.php": return finishGame(pParams);
		case "/player_start_one_game.php": return startGame(pParams);
		case "/player_buy_item.php": return buyItem(pParams);
		case "/player_unlock_item_by_gold.php": return unlockItem(pParams);
		case "/player_fill_energies.php": return fillEnergies(pParams);
		case "/ios_request_timer_list.php": return requestTimers(pParams);
		case "/send_energy.php": return sendTimer(pParams, 1, "send_energy");
		case "/send_request_for_energy.php": return sendTimer(pParams, 2, "send_request_for_energy");
		case "/ignore_request.php": return endRequest(pParams, false);
		case "/ios_process_request.php": return endRequest(pParams, true);
		case "/fql": return fql(pParams);
		case "/apprequests": return appRequests(pParams);
		case "/feed": return feed(pParams);
		}
		Matcher picture = PICTURE.matcher(pPath);
		if (picture.matches()) {
			// The Graph API's picture edge gives the user's profile photo, by default as a
			// redirect; here the PNG bytes are sent directly.
			return picture(picture.group(1));
		}
		throw new Failure(404, "Unknown path " + pPath);
	}

	private static Object fbLogin(Map<String, String> pParams) {
		Account a = byToken(pParams.get("access_token"));
		if (a == null) {
			return error("Invalid access token.");
		}
		a.mPlays = true;
		if (a.mSecret == null) {
			a.mSecret = randomHex(16);
		}
		return reply("fb_login", "player_id", a.mPlayerId, "uid", a.mUid, "secret", a.mSecret);
	}

	private static Object playerInfo(Map<String, String> pParams) {
		Account a = player(pParams.get("player_id"), pParams.get("secret"));
		if (a == null || !a.mToken.equals(pParams.get("access_token"))) {
			return error("Not logged in.");
		}
		regen(a);
		Map<String, Object> r = reply("player_info", "player_id", a.mPlayerId, "gold", a.mGold, "level", a.mLevel, "exp", a.mExp,
				"energy", a.mEnergy, "highscore", a.mHighscore, "world_rank", rank(a, false), "weekly_world_rank", rank(a, true), "coin", a.mCoin);
		for (int i = 0; i < ITEMS.length; i++) {
			r.put(ITEMS[i], a.mItems[i]);
			r.put("unlock_" + ITEMS[i], a.mUnlocked[i]);
		}
		r.put("got_medal", a.mGotMedal);
		r.put("energy_regen_counter", regenCounter(a));
		return r;
	}

	// The player and the friends who play, unsorted
	private static Object leaderBoard(Map<String, String> pParams) {
		if (byToken(pParams.get("access_token")) == null) {
			return error("Invalid access token.");
		}
		List<Object> board = new ArrayList<Object>();
		for (Account a : sAccounts) {
			if (a.mPlays) {
				board.add(map("uid", a.mUid, "name", a.mName, "highscore", a.mHighscore, "level", a.mLevel, "gold_medal", a.mGoldMedal,
						"silver_medal", a.mSilverMedal, "bronze_medal", a.mBronzeMedal, "weekly_score", a.mWeeklyScore));
			}
		}
		return reply("leader_board", "board", board);
	}

	// One energy and one of each item in stock, as Player.startOneGame
	private static Object startGame(Map<String, String> pParams) {
		Account a = player(pParams.get("player_id"), pParams.get("secret"));
		if (a == null) {
			return error("Not logged in.");
		}
		regen(a);
		if (a.mEnergy < 1) {
			return error("Insufficient energy.");
		}
		setEnergy(a, a.mEnergy - 1);
		a.mGotMedal = 0;
		long start = Math.max(System.currentTimeMillis(), sLastStart + 1);
		sLastStart = start;
		String startPlayedTime = String.valueOf(start);
		a.mGames.put(startPlayedTime, new String[2]);
		Map<String, Object> r = reply("start_game", "start_played_time", startPlayedTime, "energy", a.mEnergy, "energy_regen_counter", regenCounter(a));
		for (int i = 0; i < ITEMS.length; i++) {
			boolean enabled = a.mItems[i] >= 1;
			if (enabled) {
				a.mItems[i]--;
			}
			r.put(ITEMS[i], a.mItems[i]);
			r.put("en_" + ITEMS[i], enabled ? 1 : 0);
		}
		return r;
	}

	// Checks sumxkey = SHA1(SHA1(cKey) + XKEY_SALT) and hands out the game's skey
	private static Object challenge(Map<String, String> pParams) {
		Map<String, Object> enc = enc(pParams);
		Account a = byId(str(enc, "player_id"));
		String[] game = (a == null) ? null : a.mGames.get(str(enc, "start_played_time"));
		if (game == null || game[1] != null) {
			return error("Unknown game.");
		}
		String hashedKey = str(enc, "ckey");
		if (hashedKey == null || !sha1(hashedKey + XKEY_SALT).equals(str(enc, "sumxkey"))) {
			return error("Bad key.");
		}
		game[0] = hashedKey;
		game[1] = randomHex(8);
		return reply("challenge_info", "skey", game[1], "start_played_time", str(enc, "start_played_time"));
	}

	// Checks the keys as the client computes them, then applies the score as Player.reportFinishGameWithScore
	private static Object finishGame(Map<String, String> pParams) {
		Map<String, Object> enc = enc(pParams);
		Account a = player(str(enc, "player_id"), str(enc, "secret"));
		String startPlayedTime = str(enc, "start_played_time");
		String[] game = (a == null) ? null : a.mGames.get(startPlayedTime);
		String score = str(enc, "score");
		String key = str(enc, "ckey");
		if (game == null || game[1] == null || score == null || key == null) {
			return error("Unknown game.");
		}
		String sumScoreKey = sha1(score + SCORE_SALT);
		String sumSKey = sha1(sumScoreKey + key + game[1]);
		if (!sha1(key).equals(game[0]) || !sumScoreKey.equals(str(enc, "sumscorekey")) || !sumSKey.equals(str(enc, "sumskey"))
				|| !sha1(sumSKey + XKEY_SALT).equals(str(enc, "sumxkey")) || !score.matches("\\d{1,18}")) {
			return error("Bad key.");
		}
		long points = Long.parseLong(score);
		a.mGames.remove(startPlayedTime);
		a.mHighscore = Math.max(a.mHighscore, points);
		a.mWeeklyScore = Math.max(a.mWeeklyScore, points);
		a.mExp += Math.ceil(points / 3000.0);
		updateLevel(a);
		a.mCoin += Math.ceil(points / 1000.0);
		Map<String, Object> r = reply("finish_game", "level", a.mLevel, "exp", a.mExp, "highscore", a.mHighscore, "coin", a.mCoin,
				"world_rank", rank(a, false), "weekly_world_rank", rank(a, true), "start_played_time", startPlayedTime);
		for (int i = 0; i < ITEMS.length; i++) {
			r.put("unlock_" + ITEMS[i], a.mUnlocked[i]);
		}
		return r;
	}

	private static Object buyItem(Map<String, String> pParams) {
		Account a = player(pParams.get("player_id"), pParams.get("secret"));
		int item = Arrays.asList(ITEMS).indexOf(pParams.get("item"));
		int amount = toInt(pParams.get("amount"));
		if (a == null || item < 0 || amount < 1) {
			return error("Bad request.");
		}
		if (a.mCoin < COIN_PRICES[item] * amount) {
			return error("Insufficient coin.");
		}
		a.mCoin -= COIN_PRICES[item] * amount;
		a.mItems[item] += amount;
		return reply("buy_item_none");
	}

	private static Object unlockItem(Map<String, String> pParams) {
		Account a = player(pParams.get("player_id"), pParams.get("secret"));
		int item = Arrays.asList(ITEMS).indexOf(pParams.get("item"));
		if (a == null || item < 1 || a.mUnlocked[item]) {
			return error("Bad request.");
		}
		if (a.mGold < GOLD_PRICES[item]) {
			return error("Insufficient gold.");
		}
		a.mGold -= GOLD_PRICES[item];
		a.mItems[item] += 5;
		a.mUnlocked[item] = true;
		return reply("unlock_item_from_gold");
	}

	// 7 gold for 5 energy
	private static Object fillEnergies(Map<String, String> pParams) {
		Account a = player(pParams.get("player_id"), pParams.get("secret"));
		if (a == null) {
			return error("Not logged in.");
		}
		if (a.mGold < 7) {
			return error("Insufficient gold.");
		}
		regen(a);
		a.mGold -= 7;
		setEnergy(a, a.mEnergy + 5);
		return reply("fill_energy");
	}

	private static Object requestTimers(Map<String, String> pParams) {
		String sender = pParams.get("sender_uid");
		if (byUid(sender) == null) {
			return error("Unknown sender.");
		}
		long now = System.currentTimeMillis();
		List<Object> timers = new ArrayList<Object>();
		for (SentTimer t : sTimers) {
			if (t.mSender.equals(sender) && now - t.mSentAt < TIMER_MS) {
				timers.add(map("receiver_uid", t.mReceiver, "time_since_sent", (now - t.mSentAt) / 1000.0, "request_type", t.mType));
			}
		}
		return reply("request_timers", "request_timers", timers);
	}

	// Type 1 (gift) or type 2 (request): a new one-hour timer replaces the old
	private static Object sendTimer(Map<String, String> pParams, int pType, String pReplyType) {
		SentTimer timer = new SentTimer();
		timer.mSender = pParams.get("sender_uid");
		timer.mReceiver = pParams.get("receiver_uid");
		timer.mType = pType;
		timer.mSentAt = System.currentTimeMillis();
		if (byUid(timer.mSender) == null || byUid(timer.mReceiver) == null) {
			return error("Unknown player.");
		}
		for (Iterator<SentTimer> i = sTimers.iterator(); i.hasNext(); ) {
			SentTimer t = i.next();
			if ((t.mSender.equals(timer.mSender) && t.mReceiver.equals(timer.mReceiver) && t.mType == pType) || timer.mSentAt - t.mSentAt >= TIMER_MS) {
				i.remove();
			}
		}
		sTimers.add(timer);
		return reply(pReplyType);
	}

	// ignore_request forgets the request; ios_process_request also gives its energy: a gift to its recipient, a help to the friend who asked
	private static Object endRequest(Map<String, String> pParams, boolean pProcess) {
		for (Iterator<Request> i = sRequests.iterator(); i.hasNext(); ) {
			Request request = i.next();
			if (request.mId.equals(pParams.get("request_id"))) {
				i.remove();
				Account receiver = !pProcess ? null : "give_heart".equals(request.mData) ? byUid(request.mRecipientUid)
						: "request_heart".equals(request.mData) ? byUid(request.mSenderUid) : null;
				if (receiver != null) {
					regen(receiver);
					setEnergy(receiver, receiver.mEnergy + 1);
				}
				return reply(pProcess ? "process_request" : "ignore_request");
			}
		}
		return error("Unknown request.");
	}

	// Each named query answers by its table: apprequest rows for the token's user, user rows for their senders
	@SuppressWarnings("unchecked")
	private static Object fql(Map<String, String> pParams) {
		Account me = graphUser(pParams);
		List<Object> data = new ArrayList<Object>();
		// Only the table name after FROM is read: the selected fields and the WHERE clause are
		// ignored, and every table but apprequest yields sender rows, whereas FQL evaluates the
		// whole query.
		for (Map.Entry<String, Object> query : ((Map<String, Object>) Json.parse(pParams.get("q"))).entrySet()) {
			Matcher table = FQL_TABLE.matcher(String.valueOf(query.getValue()));
			String name = table.find() ? table.group(1).toLowerCase() : "";
			List<Object> rows = new ArrayList<Object>();
			List<String> senders = new ArrayList<String>();
			for (Request request : sRequests) {
				if (!request.mRecipientUid.equals(me.mUid)) {
					continue;
				}
				if (name.equals("apprequest")) {
					rows.add(map("request_id", request.mId, "sender_uid", request.mSenderUid, "data", request.mData));
				} else if (!senders.contains(request.mSenderUid)) {
					senders.add(request.mSenderUid);
					rows.add(map("uid", request.mSenderUid, "name", byUid(request.mSenderUid).mName));
				}
			}
			data.add(map("name", query.getKey(), "fql_result_set", rows));
		}
		return map("data", data);
	}

	// Requests dialog: stored for the "to" ids, or else for the sender's friends (app_non_users: those not playing) less exclude_ids
	private static Object appRequests(Map<String, String> pParams) {
		Account sender = graphUser(pParams);
		List<Account> recipients = new ArrayList<Account>();
		if (pParams.get("to") != null) {
			// With "to", each listed uid is taken as it stands, with no check that it is a friend.
			for (String uid : ids(pParams.get("to"))) {
				recipients.add(byUid(uid));
			}
		} else {
			// Without "to", every account that passes the filters receives the request at once,
			// where the real requests dialog lets the user pick recipients.
			List<String> excluded = ids(pParams.get("exclude_ids"));
			boolean nonUsers = "app_non_users".equals(pParams.get("filters"));
			for (Account a : sAccounts) {
				if (a != sender && !excluded.contains(a.mUid) && !(nonUsers && a.mPlays)) {
					recipients.add(a);
				}
			}
		}
		if (recipients.isEmpty()) {
			throw new Failure(400, "No recipients.");
		}
		String id = String.valueOf(sNextId++);
		List<Object> to = new ArrayList<Object>();
		for (Account recipient : recipients) {
			Request request = new Request();
			request.mId = id + "_" + recipient.mUid;
			request.mSenderUid = sender.mUid;
			request.mRecipientUid = recipient.mUid;
			request.mData = pParams.get("data");
			sRequests.add(request);
			to.add(recipient.mUid);
		}
		return map("request", id, "to", to);
	}

	// Feed dialog: the post is recorded with its parameters
	private static Object feed(Map<String, String> pParams) {
		Account sender = graphUser(pParams);
		// The post is stored immediately with every parameter except the token, where the real
		// feed dialog waits for the user to confirm it.
		Map<String, String> post = new LinkedHashMap<String, String>(pParams);
		post.remove("access_token");
		post.put("id", sender.mUid + "_" + (sNextId++));
		post.put("from", sender.mUid);
		sPosts.add(post);
		return map("id", post.get("id"));
	}

	// A 50x50 PNG in a colour of the uid's own
	private static Object picture(String pUid) {
		// A flat colour stands in for the profile photo, so the same uid always gives the same
		// 50x50 image.
		BufferedImage image = new BufferedImage(50, 50, BufferedImage.TYPE_INT_RGB);
		int colour = Color.HSBtoRGB((pUid.hashCode() & 0xffff) * 0.618034f, 0.6f, 0.9f);
		for (int y = 0; y < 50; y++) {
			for (int x = 0; x < 50; x++) {
				image.setRGB(x, y, colour);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", png);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return png.toByteArray();
	}

	// At each week's end: got_medal = weekly rank among the friends who scored, medals for 1-3, weekly scores back to 0.
	private static void rollWeek() {
		long now = System.currentTimeMillis();
		while (now >= sWeekEnd) {
			for (Account a : sAccounts) {
				a.mGotMedal = (a.mPlays && a.mWeeklyScore > 0) ? rank(a, true) : 0;
				if (a.mGotMedal == 1) {
					a.mGoldMedal++;
				} else if (a.mGotMedal == 2) {
					a.mSilverMedal++;
				} else if (a.mGotMedal == 3) {
					a.mBronzeMedal++;
				}
			}
			for (Account a : sAccounts) {
				a.mWeeklyScore = 0;
			}
			sWeekEnd += WEEK_MS;
		}
	}

	private static int rank(Account pAccount, boolean pWeekly) {
		int rank = 1;
		for (Account a : sAccounts) {
			if (a.mPlays && (pWeekly ? a.mWeeklyScore > pAccount.mWeeklyScore : a.mHighscore > pAccount.mHighscore)) {
				rank++;
			}
		}
		return rank;
	}

	// Player.updateLevel: exp spent on level-ups, held below the requirement at MAX_LEVEL
	private static void updateLevel(Account pAccount) {
		int tmpExp = pAccount.mExp;
		while (tmpExp > 0) {
			int expForLevel = (int) Math.ceil(pAccount.mLevel * 4 * Math.sqrt(pAccount.mLevel));
			tmpExp -= expForLevel;
			if (tmpExp < 0) {
				break;
			} else if (pAccount.mLevel == MAX_LEVEL) {
				pAccount.mExp = expForLevel - 1;
				break;
			} else {
				pAccount.mLevel++;
				pAccount.mExp -= expForLevel;
				unlockFromLevel(pAccount);
			}
		}
	}

	// Player.updateUnlockFromLevel: levels 5, 10, 15, 20, 25 unlock an item once with 5 uses
	private static void unlockFromLevel(Account pAccount) {
		for (int i = 1; i < ITEMS.length; i++) {
			if (pAccount.mLevel >= UNLOCK_LEVELS[i] && !pAccount.mUnlocked[i]) {
				pAccount.mUnlocked[i] = true;
				pAccount.mItems[i] += 5;
			}
		}
	}

	// One energy per 480 s while below 5, as Player.updateAll
	private static void regen(Account pAccount) {
		long now = System.currentTimeMillis();
		while (pAccount.mEnergy < 5 && now >= pAccount.mEnergyTime + ENERGY_REGEN_MS) {
			pAccount.mEnergy++;
			pAccount.mEnergyTime += ENERGY_REGEN_MS;
		}
	}

	private static void setEnergy(Account pAccount, int pEnergy) {
		if (pAccount.mEnergy >= 5 && pEnergy < 5) {
			pAccount.mEnergyTime = System.currentTimeMillis();
		}
		pAccount.mEnergy = pEnergy;
	}

	private static double regenCounter(Account pAccount) {
		return (pAccount.mEnergy < 5) ? (pAccount.mEnergyTime + ENERGY_REGEN_MS - System.currentTimeMillis()) / 1000.0 : 0;
	}

	private static Account graphUser(Map<String, String> pParams) {
		Account a = byToken(pParams.get("access_token"));
		if (a == null) {
			throw new Failure(400, "Invalid OAuth access token.");
		}
		return a;
	}

	private static Account byToken(String pToken) {
		for (Account a : sAccounts) {
			if (a.mToken.equals(pToken)) {
				return a;
			}
		}
		return null;
	}

	private static Account byUid(String pUid) {
		for (Account a : sAccounts) {
			if (a.mUid.equals(pUid)) {
				return a;
			}
		}
		return null;
	}

	private static Account byId(String pPlayerId) {
		int id = toInt(pPlayerId);
		return (id >= 1 && id <= sAccounts.size()) ? sAccounts.get(id - 1) : null;
	}

	private static Account player(String pPlayerId, String pSecret) {
		Account a = byId(pPlayerId);
		return (a != null && a.mSecret != null && a.mSecret.equals(pSecret)) ? a : null;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> enc(Map<String, String> pParams) {
		return (Map<String, Object>) Json.parse(pParams.get("enc"));
	}

	// "a", "a,b" or "[a, b]"
	private static List<String> ids(String pList) {
		List<String> ids = new ArrayList<String>();
		if (pList != null) {
			for (String id : pList.replace("[", "").replace("]", "").split(",")) {
				if (id.trim().length() > 0) {
					ids.add(id.trim());
				}
			}
		}
		return ids;
	}

	private static void readForm(String pForm, Map<String, String> pParams) {
		if (pForm == null || pForm.length() == 0) {
			return;
		}
		for (String pair : pForm.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				pParams.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
			}
		}
	}

	private static Map<String, Object> map(Object... pKeysAndValues) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < pKeysAndValues.length; i += 2) {
			map.put((String) pKeysAndValues[i], pKeysAndValues[i + 1]);
		}
		return map;
	}

	private static Map<String, Object> reply(String pType, Object... pKeysAndValues) {
		Map<String, Object> reply = map("m_type", pType);
		reply.putAll(map(pKeysAndValues));
		return reply;
	}

	private static Map<String, Object> error(String pMessage) {
		return reply("error", "message", pMessage);
	}

	private static String str(Map<String, Object> pMap, String pKey) {
		Object value = pMap.get(pKey);
		return (value == null) ? null : String.valueOf(value);
	}

	private static long num(Map<String, Object> pMap, String pKey, long pDefault) {
		Object value = pMap.get(pKey);
		return (value instanceof Number) ? ((Number) value).longValue() : pDefault;
	}

	private static int toInt(String pText) {
		try {
			return Integer.parseInt(pText);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static String randomHex(int pBytes) {
		byte[] bytes = new byte[pBytes];
		sRandom.nextBytes(bytes);
		return hex(bytes);
	}

	private static String sha1(String pText) {
		try {
			return hex(MessageDigest.getInstance("SHA-1").digest(pText.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] pBytes) {
		StringBuilder hex = new StringBuilder();
		for (byte b : pBytes) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
