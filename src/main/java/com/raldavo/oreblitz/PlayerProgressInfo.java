/*
 * Data holder for one finished game's results; Player.reportFinishGameWithScore fills the score,
 * highscore, experience, level, coin and energy fields, not the player, friend, rank or challenge
 * ones.
 */
package com.raldavo.oreblitz;

public class PlayerProgressInfo {
	public boolean gotHighscore;
	public boolean needEnergyRefill;
	public int initialExp;
	public int initialLevel;
	public int lastExp;
	public int lastLevel;
	public int initialCoin;
	public int lastCoin;
	
	public String playerUID;
	public String friendUID;
	public String playerName;
	public String friendName;
	/**
	 * Score after the level bonus; pureScore holds it before.
	 */
	public long scoreEarned;
	public long pureScore;
	public long friendScore;
	public int lastRank;
	public int friendLastRank;
	public boolean wonChallenge;
	public boolean isOnline;
	
	public int maxBonusTime;
}
