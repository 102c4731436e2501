/*
 * Keeps a player's state in step with a game server over HTTP, on top of the local bookkeeping
 * inherited from Player. Each buy, unlock, energy fill and game start is first applied locally by
 * the superclass and then posted with the player id and secret obtained at login. logIn stores
 * those credentials and then triggers refreshInfo, requestWeeklyTournamentInfo, requestLeaderBoard
 * and the request timer list. A finished game is reported in a two-step challenge and report
 * exchange, keyed by the start time the server sent back at game start. A local copy of the
 * friends leaderboard is re-sorted with heap sorts to detect rank changes, and updateAll watches a
 * weekly countdown to reset weekly scores.
 */
package com.raldavo.oreblitz;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.facebook.Session;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Date;
import java.util.Formatter;
import java.util.Vector;

import org.andengine.util.debug.Debug;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login state lives in mPlayerId, mUid and mSecret; until logIn's reply arrives the id is -1 and
 * the secret null, and any request sent earlier carries those values. Server replies are handled
 * in AsyncHttpResponseHandler callbacks that write straight into these fields.
 */
public class OnlinePlayer extends Player{
	private static final String alphabets =  "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXZY0123456789";
	private static final SecureRandom sRandom = new SecureRandom();
	/**
	 * Builds the string one character at a time, each drawn uniformly by SecureRandom from the
	 * 62-character alphabets string; a length of 0 or less returns an empty string.
	 */
	private static String generateRandomStringLength(int length) {
		String s = "";
		for (int i=0;i<length;i++) {
			int t = sRandom.nextInt(alphabets.length());
			s += alphabets.charAt(t);
		}
		return s;
	}

	/**
	 * Returns the SHA-1 digest of the UTF-8 bytes as 40 lowercase hex characters; if the algorithm
	 * or encoding is unavailable, the stack trace is printed and an empty string is returned.
	 * Every key in the score report chain comes from nested calls to this method.
	 */
	private static String encryptPassword(String password) {
		String sha1 = "";
		try
		{
			MessageDigest crypt = MessageDigest.getInstance("SHA-1");
			crypt.reset();
			crypt.update(password.getBytes("UTF-8"));
			sha1 = byteToHex(crypt.digest());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return sha1;
	}
	
	/**
	 * Each byte becomes exactly two hex digits because %02x formats a Byte as its unsigned value,
	 * so -1 gives "ff" and 10 gives "0a".
	 */
	private static String byteToHex(final byte[] hash) {
		Formatter formatter = new Formatter();
		for (byte b : hash)
		{
			formatter.format("%02x", b);
		}
		String result = formatter.toString();
		formatter.close();
		return result;
	}
	
	/**
	 * Friends leaderboard as last received, including the player's own record found by uid; after
	 * requestLeaderBoard it is ordered by weekly score, highest first, and updateLeaderboard
	 * re-sorts it in place.
	 */
	private Vector<LeaderBoardRecord> mLeaderBoard = new Vector<LeaderBoardRecord>();
	/**
	 * Stays -1 until login succeeds; updateAll only acts once it is at least 1.
	 */
	int mPlayerId = -1;
	int mWorldRank = 0;
	int mWeeklyWorldRank = 0;
	/**
	 * Start time issued by the server in the start_game reply; requestChallenge uses it once and
	 * clears it, so a game whose start reply has not arrived yet is not reported.
	 */
	String mStartPlayedTime;
	String mSecret;
	/**
	 * Medal code from the server; refreshPlayerInfoForWeeklyEnd counts 1 as gold, 2 as silver and
	 * 3 as bronze, and gotMedal reads and clears it.
	 */
	int mGotMedal;
	double mWeeklyTournamentCounter; // in sec
	/**
	 * Epoch seconds at which mWeeklyTournamentCounter was read; 0 means no tournament info yet,
	 * which keeps updateAll from ending a week.
	 */
	long   mWeeklyTournamentTimeStamp;
	private RequestTimerList mRequestTimerList;
	/**
	 * One client serves every request in this class.
	 */
	AsyncHttpClient client = new AsyncHttpClient();
	/**
	 * One finished game awaiting server confirmation: the start time identifies it in both
	 * replies, and cKey is the raw random key whose hash alone went into the challenge request.
	 */
	private class GameRecord {
		public String startPlayedTime;
		public long score;
		public String cKey;
	}
	/**
	 * Games reported but not yet confirmed; a record leaves only when a finish_game reply names
	 * its start time, so records from failed reports stay here.
	 */
	private Vector<GameRecord> mGameRecords = new Vector<GameRecord>();
	private String mUid;
	
	/**
	 * Only sets up local state; nothing is sent until logIn is called.
	 */
	public OnlinePlayer(OreBlitzActivity pContext) {
		mIsFacebook = true;
		mPlayerId = -1;
		mRequestTimerList = new RequestTimerList(this);
	}
	public int getAllTimeWorldRank() { return mWorldRank; }
	
	public int getWeeklyWorldRank() { return mWeeklyWorldRank; }

	public String getUid() { return mUid; }
	
	public Vector<LeaderBoardRecord> getLeaderBoard() { return mLeaderBoard; }
	/**
	 * One-shot read: returns the pending medal code and clears it to 0 when it is 1 or more, so a
	 * second call returns 0 until the server reports another medal.
	 */
	public int gotMedal() {
		int tmpMedal = mGotMedal;
		if(mGotMedal >= 1) mGotMedal = 0;
		return tmpMedal;
	}
	
	/**
	 * Runs the base update, then ends the weekly tournament locally once the countdown reaches
	 * zero, but only while logged in with an active session that holds an access token.
	 */
	@Override
	protected void updateAll() {
		super.updateAll();
		// check if weekly tournament is over
		if(client != null && mSecret != null && mPlayerId >= 1 && Session.getActiveSession() != null && Session.getActiveSession().getAccessToken() != null) {
			// The weekly rank of 1 and the zeroed weekly scores are set at once and stay until the
			// asynchronous player_info reply overwrites the rank. The countdown restarts at a full
			// week from now, so this branch fires again only after another 604800 seconds.
			if(mWeeklyTournamentTimeStamp > 0 && counterForWeeklyTournament() <= 0) {
				refreshPlayerInfoForWeeklyEnd();

				mWeeklyWorldRank = 1;
				resetAllWeeklyScore();
				mWeeklyTournamentCounter = 604800; // 7*24*60*60
				mWeeklyTournamentTimeStamp = (new Date().getTime()) / 1000;
			}
		}
	}
	
	/**
	 * Zeroes every weekly score without re-sorting, so the board order is unchanged.
	 */
	void resetAllWeeklyScore() {
		for (LeaderBoardRecord r : mLeaderBoard) {
			r.setWeeklyScore(0);
		}
	}
	
	/**
	 * Seconds left: the counter as read minus the seconds elapsed since it was read. Example: a
	 * counter of 3600 read 600 seconds ago gives 3000; the result goes negative once the week has
	 * passed. Before any info arrives both fields are 0, so the result is minus the current epoch
	 * seconds.
	 */
	public double counterForWeeklyTournament() {
		return (mWeeklyTournamentCounter - (((new Date().getTime()) / 1000) - mWeeklyTournamentTimeStamp));
	}
	
	public RequestTimerList getRequestTimerList() { return mRequestTimerList; }
	
	/**
	 * Tells the server to drop the given request; only a debug log follows on success.
	 */
	public void ignoreRequest(String request_id) {
		RequestParams params = new RequestParams("request_id", request_id);
		client.post(System.getProperty("oreblitz.server", "https://game-server.example") + "/ignore_request.php", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String s) {
				Debug.d("Request", "Ignore Request");
			}
		});
	}
	
	/**
	 * Marks the given request as processed on the server; the reply body is not inspected.
	 */
	public void processRequest(String request_id) {
		RequestParams params = new RequestParams("request_id", request_id);
		client.post(System.getProperty("oreblitz.server", "https://game-server.example") + "/ios_process_request.php", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String s) {
				Debug.d("Request", "Ignore Request");
			}
		});
	}
	
	/**
	 * Energy rises locally right away, without waiting for the server's answer.
	 */
	public void acceptGift(String request_id) {
		processRequest(request_id);
		mEnergy ++;
	}
	
	public void acceptRequest(String request_id) {
		processRequest(request_id);
	}
	
	// Transaction Processing
	public void requestBuyItem(String itemName, int amount) {
		// The reply counts as success only when m_type is buy_item_none. Any other m_type, or a
		// body that is not JSON with an m_type string, shows a "Cannot connect to server." dialog.
		// The dialog is built through runOnUiThread because Android dialogs must be shown from the
		// UI thread.
		RequestParams params = new RequestParams();
		params.put("player_id", String.valueOf(mPlayerId));
		params.put("secret", mSecret);
		params.put("item", itemName);
		params.put("amount", String.valueOf(amount));
		
		client.post(System.getProperty("oreblitz.server", "https://game-server.example") + "/player_buy_item.php", params, new AsyncHttpResponseHandler() {
		    @Override
		    public void onSuccess(String response) {
		        Debug.d("OnlinePlayer", response);
		        try {
		            JSONObject myjson = new JSONObject(response);
		            if(myjson.getString("m_type").compareTo("buy_item_none") == 0) {
		            	Debug.d("BuyItem", "Success");
		            } else {
						OreBlitzActivity.getInstance().runOnUiThread( new Runnable()
						{				
							@Override
							public void run()
							{
								final AlertDialog.Builder builder = new AlertDialog.Builder(OreBlitzActivity.getInstance());
								final AlertDialog alert;
								builder.setTitle("Failed");
								builder.setMessage("Cannot connect to server.");
								builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
										//Do Nothing (Closing the Dialog)
										}
								});

								alert = builder.create();
								alert.show();
		            		}
		            	});
		            }
		        } catch (JSONException e) {
		            e.printStackTrace();
		            OreBlitzActivity.getInstance().runOnUiThread( new Runnable()
					{				
						@Override
						public void run()
						{
							final AlertDialog.Builder builder = new AlertDialog.Builder(OreBlitzActivity.getInstance());
							final AlertDialog alert;
							builder.setTitle("Failed");
							builder.setMessage("Cannot connect to server.");
							builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
									//Do Nothing (Closing the Dialog)
								}
							});

							alert = builder.create();
							alert.show();
						}
					});
		        }
			}
		});
	}
	public void requestUnlockItem(String itemName) {
		// Same flow as requestBuyItem against the unlock endpoint; success is signalled by m_type
		// unlock_item_from_gold.
		RequestParams params = new RequestParams();
		params.put("player_id", String.valueOf(mPlayerId));
		params.put("secret", mSecret);
		params.put("item", itemName);
		
		client.post(System.getProperty("oreblitz.server", "https://game-server.example") + "/player_unlock_item_by_gold.php", params, new AsyncHttpResponseHandler() {
		    @Override
		    public void onSuccess(String response) {
		        Debug.d("OnlinePlayer", response);
		        try {
		            JSONObject myjson = new JSONObject(response);
		            if(myjson.getString("m_type").compareTo("unlock_item_from_gold") == 0) {
		            	Debug.d("UnlockItem", "Success");
		            } else {
						OreBlitzActivity.getInstance().runOnUiThread( new Runnable()
						{				
							@Override
							public void run()
							{
								final AlertDialog.Builder builder = new AlertDialog.Builder(OreBlitzActivity.getInstance());
								final AlertDialog alert;
								builder.setTitle("Failed");
								builder.setMessage("Cannot connect to server.");
								builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
										//Do Nothing (Closing the Dialog)
										}
								});

								alert = builder.create();
								alert.show();
		            		}
		            	});
		            }
		        } catch (JSONException e) {
		            e.printStackTrace();
		            OreBlitzActivity.getInstance().runOnUiThread( new Runnable()
					{				
						@Override
						public void run()
						{
							final AlertDialog.Builder builder = new AlertDialog.Builder(OreBlitzActivity.getInstance());
							final AlertDialog alert;
							builder.setTitle("Failed");
							builder.setMessage("Cannot connect to server.");
							builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
									//Do Nothing (Closing the Dialog)
								}
							});

							alert = builder.create();
							alert.show();
						}
					});
		        }
			}
		});
		
	}
	/**
	 * The server hears of the purchase only when the superclass accepts it locally. The returned
	 * value is the local result, given at once, and does not depend on the server's reply.
	 */
	@Override
	public boolean buyTimeOreAmount(int amount) {
		boolean result = false;
		if( super.buyTimeOreAmount(amount) ) {
			result = true;
			requestBuyItem("time_ore", amount);
		}
		return result;
	}
	
	@Override
	public boolean buyBonusStarterAmount(int amount) {
		boolean result = false;
		// Same pattern as buyTimeOreAmount, with the item name the server expects for this item.
		if( super.buyBonusStarterAmount(amount) ) {
			result = true;
			requestBuyItem("bonus_starter", amount);
		}
		return result;
	}
	
	@Override
	public boolean buyBonusGenAmount(int amount) {
		boolean result = false;
		if( super.buyBonusGenAmount(amount) ) {
			result = true;
			requestBuyItem("bonus_gen", amount);
		}
		return result;
	}
	
	@Override
	public boolean buyFiveSecAmount(int amount) {
		boolean result = false;
		if( super.buyFiveSecAmount(amount) ) {
			result = true;
			requestBuyItem("five_sec", amount);
		}
		return result;
	}
	
	@Override
	public boolean buyBombGenAmount(int amount) {
		boolean result = false;
		if( super.buyBombGenAmount(amount) ) {
			result = true;
			requestBuyItem("bomb_gen", amount);
		}
		return result;
	}
	
	@Override
	public boolean buyWormHoleAmount(int amount) {
		boolean result = false;
		if( super.buyWormHoleAmount(amount) ) {
			result = true;
			requestBuyItem("worm_hole", amount);
		}
		return result;
	}
	
	@Override
	public boolean unlockBonusStarter() {
		boolean result = false;
		// The unlock request is sent only when the superclass unlock succeeds; the other unlock
		// overrides follow the same pattern with their own item names.
		if( super.unlockBonusStarter() ) {
			result = true;
			requestUnlockItem("bonus_starter");
		}
		return result;
	}

	@Override
	public boolean unlockBonusGen() {
		boolean result = false;
		if( super.unlockBonusGen() ) {
			result = true;
			requestUnlockItem("bonus_gen");
		}
		return result;
	}
	
	@Override
	public boolean unlockFiveSec() {
		boolean result = false;
		if( super.unlockFiveSec() ) {
			result = true;
			requestUnlockItem("five_sec");
		}
		return result;
	}
	
	@Override
	public boolean unlockBombGen() {
		boolean result = false;
		if( super.unlockBombGen() ) {
			result = true;
			requestUnlockItem("bomb_gen");
		}
		return result;
	}
	
	@Override
	public boolean unlockWormHole() {
		boolean result = false;
		if( super.unlockWormHole() ) {
			result = true;
			requestUnlockItem("worm_hole");
		}
		return result;
	}
	
	// game information processing
	@Override
	public boolean startOneGame() {
		// With no energy left, the game does not start and nothing is sent.
		boolean result = true;
		if(mEnergy < 1) result = false;
		else {
			mEnergy--;
			Debug.d("OnlinePlayer", "Energy: " + mEnergy);
			// Reaching exactly 4 after the decrement starts the regeneration clock now; lower
			// values leave a running clock as it is. The start_game reply later replaces the
			// energy and the clock with the server's values.
			if(mEnergy == 4) {
				mEnergyNeedRegen = true;
				mLastTimeEnergyIncreased = (new Date().getTime()) / 1000;
			}
			// The base start runs before the server call, whose reply supplies the start time that
			// requestChallenge needs when the game ends.
			super.startOneGame();
			requestEnergyForOneGame();
		}
		return result;
	}
	
	@Override
	public PlayerProgressInfo reportFinishGameWithScore(long inscore, int currentMaxBonusTime) {
		// The base class computes the result first; the score is then reported, and the local
		// board is updated only when it holds the player's record. The returned object is the one
		// updateLeaderboard fills with friend and rank details.
		PlayerProgressInfo paramOut = super.reportFinishGameWithScore(inscore, currentMaxBonusTime);
		requestChallenge(paramOut.scoreEarned, currentMaxBonusTime);
		if(mLeaderBoard != null && locatePlayerIndex() >= 0) {
			updateLeaderboard(paramOut, paramOut.scoreEarned);
			mLeaderBoard.get(locatePlayerIndex()).setLevel(mLevel);
		}
		paramOut.isOnline = true;
		return paramOut;
	}
	/**
	 * Linear scan for the first record whose uid equals mUid; -1 when there is none, such as
	 * before the board arrives or after logOut clears it.
	 */
	private int locatePlayerIndex() {
		int leaderBoardSize = mLeaderBoard.size();
		for(int i = 0; i < leaderBoardSize; ++i) {
			if(mLeaderBoard.get(i).getUid().compareTo(mUid) == 0) {
				return i;
			}
		}
		return -1;
	}
	private void updateLeaderboard(PlayerProgressInfo paramOut, long score) {
		// check if break leaderboard record
		int playerIndex = locatePlayerIndex();
		// For the best score and the weekly score alike, when the new score matches or beats it,
		// the board is sorted first so the old position is known. The score is then stored and the
		// board sorted again; a new position means a friend was overtaken, namely the record now
		// just below the player. Example: board A 500, P 300, B 200 and P scores 600: P moves from
		// index 1 to 0, so wonChallenge is set with A as friend, friendLastRank 1 and lastRank 0.
		// A score of 400 leaves P at index 1, and no challenge is won.
		paramOut.playerUID = mUid;
		paramOut.playerName = mLeaderBoard.get(playerIndex).getName();
		paramOut.wonChallenge = false;
		if(score >= mLeaderBoard.get(playerIndex).getHighScore()) {
			sortByAllTimeHighScore();
			playerIndex = locatePlayerIndex();
			int tmpPlayerIndex = playerIndex;
			mLeaderBoard.get(playerIndex).setHighScore(score);
			sortByAllTimeHighScore();
			playerIndex = locatePlayerIndex();
			if(playerIndex == tmpPlayerIndex) {
				paramOut.wonChallenge = false;
			} else {
				paramOut.wonChallenge = true;
				paramOut.friendUID = mLeaderBoard.get(playerIndex+1).getUid();
				paramOut.friendName = mLeaderBoard.get(playerIndex+1).getName();
				paramOut.friendScore = mLeaderBoard.get(playerIndex+1).getHighScore();
				paramOut.friendLastRank = playerIndex+1;
				paramOut.lastRank = playerIndex;
			}
		}
		// gotHighscore is set whenever the weekly score is matched or beaten. Friend details from
		// the weekly order are filled only if the all-time step did not already win a challenge,
		// and the board is left sorted by weekly score.
		if(score >= mLeaderBoard.get(playerIndex).getWeeklyScore()) {
			paramOut.gotHighscore = true;
			sortByWeeklyScore();
			playerIndex = locatePlayerIndex();
			int tmpPlayerIndex = playerIndex;
			mLeaderBoard.get(playerIndex).setWeeklyScore(score);
			sortByWeeklyScore();
			playerIndex = locatePlayerIndex();
			if(!paramOut.wonChallenge && playerIndex != tmpPlayerIndex) {
				paramOut.wonChallenge = true;
				paramOut.friendUID = mLeaderBoard.get(playerIndex+1).getUid();
				paramOut.friendName = mLeaderBoard.get(playerIndex+1).getName();
				paramOut.friendScore = mLeaderBoard.get(playerIndex+1).getWeeklyScore();
				paramOut.friendLastRank = playerIndex+1;
				paramOut.lastRank = playerIndex;
			}
		}
	}
	
	// other shops player info processing
	@Override
	public boolean fillEnergyWithGold() {
		boolean result = false;
		// The server is told only after the local fill succeeds; the local result is returned
		// without waiting for it.
		if( super.fillEnergyWithGold() ) {
			result = true;
			requestEnergiesWithGold();
		}
		return result; 
	}
	
	private void requestEnergiesWithGold() {
		// Posts the fill with credentials; success is m_type fill_energy, and any other reply or
		// non-JSON body shows the same failure dialog as requestBuyItem.
		RequestParams params = new RequestParams();
		params.put("player_id", String.valueOf(mPlayerId));
		params.put("secret", mSecret);
		
		client.post(System.getProperty("oreblitz.server", "https://game-server.example") + "/player_fill_energies.php", params, new AsyncHttpResponseHandler() {
		    @Override
		    public void onSuccess(String response) {
		        Debug.d("OnlinePlayer", response);
		        try {
		            JSONObject myjson = new JSONObject(response);
		            if(myjson.getString("m_type").compareTo("fill_energy") == 0) {
		            	Debug.d("FillEnergy", "Success");
		            } else {
						OreBlitzActivity.getInstance().runOnUiThread( new Runnable()
						{				
							@Override
							public void run()
							{
								final AlertDialog.Builder builder = new AlertDialog.Builder(OreBlitzActivity.getInstance());
								final AlertDialog alert;
								builder.setTitle("Failed");
								builder.setMessage("Cannot connect to server.");
								builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
										//Do Nothing (Closing the Dialog)
										}
								});

								alert = builder.create();
								alert.show();
		            		}
		            	});
		            }
		        } catch (JSONException e) {
		            e.printStackTrace();
		            OreBlitzActivity.getInstance().runOnUiThread( new Runnable()
					{				
						@Override
						public void run()
						{
							final AlertDialog.Builder builder = new AlertDialog.Builder(OreBlitzActivity.getInstance());
							final AlertDialog alert;
							builder.setTitle("Failed");
							builder.setMessage("Cannot connect to server.");
							builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
									//Do Nothing (Closing the Dialog)
								}
							});

							alert = builder.create();
							alert.show();
						}
					});
		        }
			}
		});
	}
	
	/**
	 * Reports a finished game in two steps. First, only the hash of a fresh random key, plus a
	 * salted hash of that hash, is posted to challenge_request together with the start time. The
	 * server answers with skey and the start time. Then the matching record's score, raw key and
	 * skey are chained through SHA-1 and posted to player_finish_one_game, whose reply refreshes
	 * level, experience, coins, ranks and unlocks and removes the record. With no start time,
	 * nothing is sent and no record is kept.
	 */
	private void requestChallenge(long scoreEarned, final int currentMaxBonusTime) {
		// report one played game to the server
		if(mStartPlayedTime != null && mStartPlayedTime.length() > 0) {
			// add to unconfirmed record
			final GameRecord newRecord = new GameRecord();
			newRecord.startPlayedTime = mStartPlayedTime;
			
			// start played time for this round should be clear
			mStartPlayedTime = null;
			newRecord.score = scoreEarned;
			// Eight characters drawn from a 62-character alphabet.
			newRecord.cKey = generateRandomStringLength(8);
			
			// The raw key stays on the device in newRecord until the second step; the challenge
			// carries only its hash.
			String hashedString = encryptPassword(newRecord.cKey);
			String sumxkey = encryptPassword(hashedString + "XKEY_SALT_PLACEHOLDER");
			
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("player_id", mPlayerId);
				jsonObject.put("ckey", hashedString);
				jsonObject.put("sumxkey", sumxkey);
				jsonObject.put("start_played_time", newRecord.startPlayedTime);
			} catch(JSONException e) {
				// A JSON error ends the method before the record is added, so this game is never
				// reported.
				e.printStackTrace();
				return;
			}
			String enc = jsonObject.toString();
			// The JSON text travels as the single form field enc.
			RequestParams params = new RequestParams("enc", enc);
			
			client.post(System.getProperty("oreblitz.server", "https://game-server.example") + "/challenge_request.php", params, new AsyncHttpResponseHandler() {
			    @Override
			    public void onSuccess(String response) {
			        Debug.d("OnlinePlayer", response);
			        try {
			            JSONObject myjson = new JSONObject(response);
			            if(myjson.getString("m_type").compareTo("challenge_info") == 0) {
			            	// encode information and upload to server
			            	String skey = myjson.getString("skey");
			            	// The returned start time selects which pending records to report, so
			            	// only games this client still holds in mGameRecords continue to the
			            	// second step.
			            	String recvStartPlayedTime = myjson.getString("start_played_time");
			            	
			            	// construct sumscorekey
			            	for(GameRecord rec : mGameRecords) {
			            		if(rec.startPlayedTime.compareTo(recvStartPlayedTime) == 0) {
					            	String scoreStr = String.valueOf(rec.score);
					            	// Chain: sumscorekey = SHA-1(score + salt), sumskey =
					            	// SHA-1(sumscorekey + raw key + skey), sumxkey = SHA-1(sumskey
					            	// + salt); each depends on the score, the raw key and the
					            	// server's skey.
					            	String sumscorekey = encryptPassword(scoreStr + "SCORE_SALT_PLACEHOLDER");
					            	String sumskey = encryptPassword(sumscorekey + rec.cKey + skey);
					            	String sumxkey = encryptPassword(sumskey + "XKEY_SALT_PLACEHOLDER");
					            	
					            	// generate jsonObject
					            	JSONObject jsonObject = new JSONObject();
									try {
										jsonObject.put("player_id", mPlayerId);
										jsonObject.put("secret", mSecret);
										jsonObject.put("score", scoreStr);
										jsonObject.put("sumscorekey", sumscorekey);
										jsonObject.put("sumskey", sumskey);
										jsonObject.put("ckey", rec.cKey);
										jsonObject.put("sumxkey", sumxkey);
										jsonObject.put("start_played_time", rec.startPlayedTime);
									} catch(JSONException e) {
										e.printStackTrace();
										// This return leaves the whole callback, so any later
										// matching records are not reported in this reply.
										return;
									}
									String enc = jsonObject.toString();
									RequestParams params = new RequestParams("enc", enc);
					            	
									client.post(System.getProperty("oreblitz.server", "https://game-server.example") + "/player_finish_one_game.php", params, new AsyncHttpResponseHandler() {
									    @Override
									    public void onSuccess(String response) {
									        try {
									            JSONObject myjson = new JSONObject(response);
									            // Only a finish_game reply changes state; other
									            // m_type values leave the record pending.
									            if(myjson.getString("m_type").compareTo("finish_game") == 0) {
									            	mLevel = myjson.getInt("level");
									            	mExp = myjson.getInt("exp");
									            	mHighscore = myjson.getLong("highscore");
									            	mCoin = myjson.getInt("coin");
									            	mWorldRank = myjson.getInt("world_rank");
									            	mWeeklyWorldRank = myjson.getInt("weekly_world_rank");
									            	
									            	mIsUnlockBombGen = myjson.getBoolean("unlock_bomb_gen");
									            	mIsUnlockBonusGen = myjson.getBoolean("unlock_bonus_gen");
									            	mIsUnlockBonusStarter = myjson.getBoolean("unlock_bonus_starter");
									            	mIsUnlockFiveSec = myjson.getBoolean("unlock_five_sec");
									            	mIsUnlockTimeOre = myjson.getBoolean("unlock_time_ore");
									            	mIsUnlockWormHole = myjson.getBoolean("unlock_worm_hole");
										            
									            	String startPlayedTime = myjson.getString("start_played_time");
									            	// Removes the first record with the confirmed start
									            	// time and stops, so a duplicate start time would
									            	// leave one copy behind.
									            	for(int i = 0; i < mGameRecords.size(); ++i) {
									            		if(mGameRecords.get(i).startPlayedTime.compareTo(startPlayedTime) == 0) {
									            			mGameRecords.remove(i);
									            			break;
									            		}
									            	}
									            	
									            	Debug.d("OnlinePlayer", "report Finish game done");
									            } 
									        } catch (JSONException e) {
									            e.printStackTrace();
									        }
										}
									});
			            		}
			            	}
			            }
			        } catch (JSONException e) {
			            e.printStackTrace();
			        }
				}
			});
	    	// Added whether or not the challenge post succeeds; it leaves the list only through a
	    	// finish_game reply.
	    	mGameRecords.add(newRecord);
		}
		return;
	}
	
	/**
	 * A start_game reply supplies the start time for requestChallenge and replaces the local
	 * energy, item counts and item enable flags with the server's values. String.valueOf sends a
	 * null secret as the text "null".
	 */
	private void requestEnergyForOneGame() {
		// player start one game at server
		RequestParams params = new RequestParams();
		params.put("player_id", String.valueOf(mPlayerId));
		params.put("secret", String.valueOf(mSecret));
		client.post(System.getProperty("oreblitz.server", "https://game-server.example") + "/player_start_one_game.php", params, new AsyncHttpResponseHandler() {
		    @Override
		    public void onSuccess(String response) {
		        Debug.d("OnlinePlayer", response);
		        try {
		            JSONObject myjson = new JSONObject(response);
		            if(myjson.getString("m_type").compareTo("start_game") == 0) {
		            	mStartPlayedTime = myjson.getString("start_played_time");
		            	mEnergy = myjson.getInt("energy");
		            	if(mEnergy <= 4) {
		            		mEnergyNeedRegen = true;
		            		// Sets the last-increase time so that the next energy is due when the
		            		// server's counter runs out, on a 480-second interval. Example: a
		            		// counter of 300 gives now minus 180, and 480 seconds after that is
		            		// 300 seconds from now.
		            		mLastTimeEnergyIncreased = ((new Date().getTime()) / 1000) + myjson.getDouble("energy_regen_counter") - 60 * 8;
		            		Debug.d("LastTimeIncreased", "Time: " + mLastTimeEnergyIncreased);
		            	}
		            	mTimeOre = myjson.getInt("time_ore");
		            	mBombGen = myjson.getInt("bomb_gen");
		            	mBonusGen = myjson.getInt("bonus_gen");
		            	mBonusStarter = myjson.getInt("bonus_starter");
		            	mWormHole = myjson.getInt("worm_hole");
		            	mFiveSec = myjson.getInt("five_sec");
		            	// A flag counts as enabled only when its value is exactly 1.
		            	mIsEnableTimeOre = (myjson.getInt("en_time_ore") == 1);
		            	mIsEnableBombGen = (myjson.getInt("en_bomb_gen") == 1);
		            	mIsEnableBonusGen = (myjson.getInt("en_bonus_gen") == 1);
		            	mIsEnableBonusStarter = (myjson.getInt("en_bonus_starter") == 1);
		            	mIsEnableFiveSec = (myjson.getInt("en_five_sec") == 1);
		            	mIsEnableWormHole = (myjson.getInt("en_worm_hole") == 1);
		            }
		        } catch (JSONException e) {
		            e.printStackTrace();
		        }
		    }
		});
    }
	
	// login, logout, and query information
	public void logIn() {
        // log in at the server with the Facebook access token
		RequestParams params = new RequestParams("access_token", Session.getActiveSession().getAccessToken());
		// Needs an active session with an access token. On an fb_login reply the id, uid and
		// secret are stored before refreshInfo runs, because refreshInfo sends the id and secret
		// in its request.
		client.post(System.getProperty("oreblitz.server", "https://game-server.example") + "/fb_login.php", params, new AsyncHttpResponseHandler() {
		    @Override
		    public void onSuccess(String response) {
				Debug.d("OnlinePlayer", "fb_login response received");
	               try {
	                   JSONObject myjson = new JSONObject(response);
	                   if(myjson.getString("m_type").compareTo("fb_login") == 0) {
	                	   mPlayerId = myjson.getInt("player_id");
	                	   mUid = myjson.getString("uid");
	                   	   mSecret = myjson.getString("secret");
	                   	   refreshInfo();
	                   	   requestWeeklyTournamentInfo();
	                   }
	               } catch (JSONException e) {
	                   e.printStackTrace();
	               }
		    }
		});
	}
	
	/**
	 * Clearing the secret and id makes updateAll skip the weekly check; the uid, the weekly
	 * countdown and pending game records are kept.
	 */
	public void logOut() {
		mLeaderBoard.removeAllElements();
		mSecret = null;
		mPlayerId = -1;
	}
	
	public void requestWeeklyTournamentInfo() {
		// fetch weekly tournament info
		client.get(System.getProperty("oreblitz.server", "https://game-server.example") + "/weekly_tournament_info.php", new AsyncHttpResponseHandler() {
		    // A plain GET with no credentials; storing counter_to_end with the current epoch
		    // seconds arms the week-end check in updateAll.
		    @Override
		    public void onSuccess(String response) {
		        Debug.d("OnlinePlayer", response);
		        try {
		            JSONObject myjson = new JSONObject(response);
		            if(myjson.getString("m_type").compareTo("weekly_tournament_info") == 0) {
		            	mWeeklyTournamentCounter = myjson.getDouble("counter_to_end");
						mWeeklyTournamentTimeStamp = (new Date().getTime()) / 1000;
		            }
		        } catch (JSONException e) {
		            e.printStackTrace();
		        }
		    }
		});
	}
	
	/**
	 * Uses the same endpoint and credentials as refreshInfo but takes only the weekly rank and
	 * medal from the reply, ignoring replies for another player id. A medal code of 1, 2 or 3 adds
	 * one gold, silver or bronze medal to the player's leaderboard record, and mGotMedal stays set
	 * for gotMedal to hand out.
	 */
	public void refreshPlayerInfoForWeeklyEnd() {
		// refresh information
		RequestParams params = new RequestParams();
		params.put("access_token", Session.getActiveSession().getAccessToken());
		params.put("player_id", String.valueOf(mPlayerId));
		params.put("secret", mSecret);
		
		client.post(System.getProperty("oreblitz.server", "https://game-server.example") + "/player_info.php", params, new AsyncHttpResponseHandler() {
		    @Override
		    public void onSuccess(String response) {
		        Debug.d("OnlinePlayer", response);
		        try {
		            JSONObject myjson = new JSONObject(response);
		            if(myjson.getString("m_type").compareTo("player_info") == 0 && myjson.getInt("player_id") == mPlayerId) {
		            	mWeeklyWorldRank = myjson.getInt("weekly_world_rank");
		            	mGotMedal = myjson.getInt("got_medal");
		            	int playerIndex = locatePlayerIndex();
		            	if(playerIndex < 0) {
		            		// The leaderboard has not come yet; when it does, it holds the new medal.
		            	} else if(mGotMedal == 1) {
		            		mLeaderBoard.get(playerIndex).setGoldMedal(mLeaderBoard.get(playerIndex).getGoldMedal() + 1);
		            	} else if (mGotMedal == 2) {
		            		mLeaderBoard.get(playerIndex).setSilverMedal(mLeaderBoard.get(playerIndex).getSilverMedal() + 1);
		            	} else if (mGotMedal == 3) {
		            		mLeaderBoard.get(playerIndex).setBronzeMedal(mLeaderBoard.get(playerIndex).getBronzeMedal() + 1);
		            	}
		            }
		        } catch (JSONException e) {
		            e.printStackTrace();
		        }
		    }
		});
	}
	
	/**
	 * Needs the player's record in the board; without it, locatePlayerIndex gives -1 and
	 * Vector.get throws ArrayIndexOutOfBoundsException. The silver and bronze getters share this
	 * rule.
	 */
	public int getGoldMedal() {
		return mLeaderBoard.get(locatePlayerIndex()).getGoldMedal();
	}
	public int getSilverMedal() {
		return mLeaderBoard.get(locatePlayerIndex()).getSilverMedal();
	}
	public int getBronzeMedal() {
		return mLeaderBoard.get(locatePlayerIndex()).getBronzeMedal();
	}
	
	/**
	 * Replaces nearly all local player state with the server's values and arms energy regeneration
	 * when energy is 4 or less. It then starts requestLeaderBoard and the request timer list, so
	 * those run only after a valid player_info reply for this player id.
	 */
	public void refreshInfo() {
		// refresh information
		RequestParams params = new RequestParams();
		params.put("access_token", Session.getActiveSession().getAccessToken());
		params.put("player_id", String.valueOf(mPlayerId));
		params.put("secret", mSecret);
		
		client.post(System.getProperty("oreblitz.server", "https://game-server.example") + "/player_info.php", params, new AsyncHttpResponseHandler() {
		    @Override
		    public void onSuccess(String response) {
		        Debug.d("OnlinePlayer", response);
		        try {
		            JSONObject myjson = new JSONObject(response);
		            if(myjson.getString("m_type").compareTo("player_info") == 0 && myjson.getInt("player_id") == mPlayerId) {
		            	mGold = myjson.getInt("gold");
		            	mLevel = myjson.getInt("level");
		            	mExp = myjson.getInt("exp");
		            	mEnergy = myjson.getInt("energy");
		            	mHighscore = myjson.getLong("highscore");
		            	mWorldRank = myjson.getInt("world_rank");
		            	mWeeklyWorldRank = myjson.getInt("weekly_world_rank");
		            	
		            	mCoin = myjson.getInt("coin");
		            	mTimeOre = myjson.getInt("time_ore");
		            	mBombGen = myjson.getInt("bomb_gen");
		            	mBonusGen = myjson.getInt("bonus_gen");
		            	mBonusStarter = myjson.getInt("bonus_starter");
		            	mFiveSec = myjson.getInt("five_sec");
		            	mWormHole = myjson.getInt("worm_hole");
		            	
		            	mIsUnlockBombGen = myjson.getBoolean("unlock_bomb_gen");
		            	mIsUnlockBonusGen = myjson.getBoolean("unlock_bonus_gen");
		            	mIsUnlockBonusStarter = myjson.getBoolean("unlock_bonus_starter");
		            	mIsUnlockFiveSec = myjson.getBoolean("unlock_five_sec");
		            	mIsUnlockTimeOre = myjson.getBoolean("unlock_time_ore");
		            	mIsUnlockWormHole = myjson.getBoolean("unlock_worm_hole");
		            	
		            	mGotMedal = myjson.getInt("got_medal");
		            	
		            	if(mEnergy <= 4) {
		            		mEnergyNeedRegen = true;
		            		// Same last-increase formula as in requestEnergyForOneGame: the
		            		// server's counter minus the 480-second interval, added to now.
		            		mLastTimeEnergyIncreased = ((new Date().getTime()) / 1000) + myjson.getDouble("energy_regen_counter") - 60 * 8;
		            	}
		            	Debug.d("Player Info", "Refresh Successful");
		            	// fetch leader board
		            	requestLeaderBoard();
		            	// Runs after the board request has been issued, using the same refreshed
		            	// session.
		            	mRequestTimerList.requestRequestTimerList();
		            }
		        } catch (JSONException e) {
		            e.printStackTrace();
		        }
		    }
		});
		
	}
	
	public void requestLeaderBoard() {
		// fetch leaderboard
		RequestParams params = new RequestParams("access_token", Session.getActiveSession().getAccessToken());
		// A leader_board reply replaces the local vector entirely; any other m_type leaves the old
		// board untouched. A record missing a field throws JSONException midway, leaving only the
		// records added before it. The weekly sort runs last, so the board ends up ordered by
		// weekly score, highest first.
		client.post(System.getProperty("oreblitz.server", "https://game-server.example") + "/leader_board_no_sort.php", params, new AsyncHttpResponseHandler() {
		    @Override
		    public void onSuccess(String response) {
		        Debug.d("OnlinePlayer", response);
		        try {
		            JSONObject myjson = new JSONObject(response);
		            if(myjson.getString("m_type").compareTo("leader_board") == 0) {
		            	JSONArray leaderboard = myjson.getJSONArray("board");
		            	mLeaderBoard.removeAllElements();
		            	int leaderBoardSize = leaderboard.length();
		            	for(int i = 0; i < leaderBoardSize; ++i) {
		            		JSONObject record = leaderboard.getJSONObject(i);
		            		mLeaderBoard.add(new LeaderBoardRecord(record.getString("uid"), record.getString("name"), record.getLong("highscore"), 
		            				record.getInt("level"), record.getInt("gold_medal"), record.getInt("silver_medal"), record.getInt("bronze_medal"), record.getLong("weekly_score")));
		            	}
		            	sortByAllTimeHighScore();
		            	sortByWeeklyScore();
		            	Debug.d("Leaderboard Info", "leaderboard size: " + mLeaderBoard.size());
		            }
		        } catch (JSONException e) {
		            e.printStackTrace();
		        }
		    }
		});
	}
	
	/**
	 * Vector.set returns the element it replaced, so the two entries swap with a single temporary.
	 */
	void exchangeObjectInVector(Vector<LeaderBoardRecord> vec, int a, int b) {
		LeaderBoardRecord temp = vec.set(a, vec.get(b));
		vec.set(b, temp);
	}
	
	/**
	 * Heap sort: heapify builds a min-heap on high score, then the minimum at index 0 is swapped
	 * to the current end and the heap shrinks by one. The smallest scores therefore fill the
	 * vector from the back, giving descending order. Example: 200, 500, 300 becomes 500, 300, 200.
	 * Sizes 0 and 1 are left alone.
	 */
	public void sortByAllTimeHighScore() {
		if(mLeaderBoard.size() > 1) {
			heapifyByAllTimeHighScore();
			int end = mLeaderBoard.size() - 1;
			while(end > 0) {
				exchangeObjectInVector(mLeaderBoard, 0, end);
				end = end - 1;
				siftDownByAllTimeHighScore(0, end);
			}
		}
	}
	/**
	 * Starts at the last parent, (n-2)/2, and sifts down each parent back to the root; for 5
	 * records that is index 1, then 0.
	 */
	void heapifyByAllTimeHighScore() {
		int start = (mLeaderBoard.size() - 2) / 2;
		while(start >= 0) {
			siftDownByAllTimeHighScore(start, mLeaderBoard.size() - 1);
			--start;
		}
	}
	/**
	 * Moves the root down while a child within the inclusive end has a lower high score, swapping
	 * with the smaller child, so each subtree keeps its lowest score on top; equal scores never
	 * swap.
	 */
	void siftDownByAllTimeHighScore(int start, int end) {
		int root = start;
		while(root * 2 + 1 <= end) {
			int child = root * 2 + 1;
			int swap = root;
			if(mLeaderBoard.get(swap).getHighScore() > mLeaderBoard.get(child).getHighScore()) {
				swap = child;
			}
			if(child + 1 <= end && (mLeaderBoard.get(swap).getHighScore() > mLeaderBoard.get(child + 1).getHighScore())) {
				swap = child + 1;
			}
			if(swap != root) {
				exchangeObjectInVector(mLeaderBoard, root, swap);
				root = swap;
			} else {
				return;
			}
		}
	}
	
	/**
	 * Same heap sort keyed on weekly score, again leaving the highest score at index 0.
	 */
	void sortByWeeklyScore() {
		if(mLeaderBoard.size() > 1) {
			heapifyByWeeklyScore();
			int end = mLeaderBoard.size() - 1;
			while(end > 0) {
				exchangeObjectInVector(mLeaderBoard, 0, end);
				end = end - 1;
				siftDownByWeeklyScore(0, end);
			}
		}
	}
	void heapifyByWeeklyScore() {
		int start = (mLeaderBoard.size() - 2) / 2;
		while(start >= 0) {
			siftDownByWeeklyScore(start, mLeaderBoard.size() - 1);
			--start;
		}
	}
	/**
	 * Same as siftDownByAllTimeHighScore, comparing weekly scores.
	 */
	void siftDownByWeeklyScore(int start, int end) {
		int root = start;
		while(root * 2 + 1 <= end) {
			int child = root * 2 + 1;
			int swap = root;
			if(mLeaderBoard.get(swap).getWeeklyScore() > mLeaderBoard.get(child).getWeeklyScore()) {
				swap = child;
			}
			if(child + 1 <= end && (mLeaderBoard.get(swap).getWeeklyScore() > mLeaderBoard.get(child + 1).getWeeklyScore())) {
				swap = child + 1;
			}
			if(swap != root) {
				exchangeObjectInVector(mLeaderBoard, root, swap);
				root = swap;
			} else {
				return;
			}
		}
	}

}
