/*
 * Holds one player's leaderboard row: id, name, all-time high score, level, counts of gold, silver
 * and bronze medals, and weekly score. Id and name are fixed once the record is built, and every
 * other field has a setter.
 */
package com.raldavo.oreblitz;

public class LeaderBoardRecord {
	
	private long mHighScore;
	private int mLevel, mGoldMedal, mSilverMedal, mBronzeMedal;
	private String mUid, mName ;
	private long mWeeklyScore;
	
	/**
	 * The parameters share the field names, so each assignment needs this. to reach the field. The
	 * argument order differs from the declaration order, with id and name first.
	 */
	public LeaderBoardRecord(String mUid, String mName, long mHighScore, int mLevel,
			int mGoldMedal, int mSilverMedal, int mBronzeMedal,
			long mWeeklyScore) {
		super();
		this.mUid = mUid;
		this.mName = mName;
		this.mHighScore = mHighScore;
		this.mLevel = mLevel;
		this.mGoldMedal = mGoldMedal;
		this.mSilverMedal = mSilverMedal;
		this.mBronzeMedal = mBronzeMedal;
		this.mWeeklyScore = mWeeklyScore;
	}
	
	public long getHighScore() {
		return mHighScore;
	}
	public void setHighScore(long mHighScore) {
		this.mHighScore = mHighScore;
	}
	public int getLevel() {
		return mLevel;
	}
	public void setLevel(int mLevel) {
		this.mLevel = mLevel;
	}
	public int getGoldMedal() {
		return mGoldMedal;
	}
	public void setGoldMedal(int mGoldMedal) {
		this.mGoldMedal = mGoldMedal;
	}
	public int getSilverMedal() {
		return mSilverMedal;
	}
	public void setSilverMedal(int mSilverMedal) {
		this.mSilverMedal = mSilverMedal;
	}
	public int getBronzeMedal() {
		return mBronzeMedal;
	}
	public void setBronzeMedal(int mBronzeMedal) {
		this.mBronzeMedal = mBronzeMedal;
	}
	public long getWeeklyScore() {
		return mWeeklyScore;
	}
	public void setWeeklyScore(long mWeeklyScore) {
		this.mWeeklyScore = mWeeklyScore;
	}

	public String getUid() {
		return mUid;
	}

	public String getName() {
		return mName;
	}
	
}
