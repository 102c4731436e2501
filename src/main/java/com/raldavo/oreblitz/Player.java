/*
 * Keeps one player's progress and wallet: level and experience, energy, gold, coins, high score,
 * and stocks of six in-game boosts, each with an enable flag and an unlock flag. A Timer started
 * in the constructor runs PlayerInfoUpdater once a second, which calls updateAll to regenerate
 * energy; pauseUpdate and resumeUpdate stop and restart it. Shop methods trade gold for energy or
 * coins and coins for boost stock, and return false without changing anything when funds are
 * short. startOneGame spends one unit of each stocked boost, and reportFinishGameWithScore turns a
 * score into high score, experience, levels, unlocks and coins.
 */
package com.raldavo.oreblitz;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A class for record player's info
 * 
 */
public class Player {
	
	private static final int EXP_FACTOR = 4;
	private static final int MAX_LEVEL = 99;
		
	int mExp = 0;
	int mLevel = 1;
	
	int mEnergy = 5;
	int mGold = 12;
	
	long mHighscore = 0;
	int mCoin = 500;
	
	int mTimeOre	= 5; // 河狸超人 - 增加開始的時間
	int mBombGen 	= 0; // 快樂神龍 - 固定發生炸彈
	int mBonusGen 	= 0; // 恐怖水母 - 固定發生時間
	int mBonusStarter = 0; // 偷懶熊 - 固定開始帶入時間塊
	int mWormHole	= 0; // 動態洞
	int mFiveSec    = 0; // 三味線 - 提示5秒有哪些礦石會落下
	
	boolean mIsEnableTimeOre = false;
	boolean mIsEnableBombGen = false;
	boolean mIsEnableBonusGen = false;
	boolean mIsEnableFiveSec = false;
	boolean mIsEnableBonusStarter = false;
	boolean mIsEnableWormHole = false;
	
	/**
	 * Time ore starts unlocked; the other five are unlocked by level in updateUnlockFromLevel or
	 * bought with gold.
	 */
	boolean mIsUnlockTimeOre 	= true;
	boolean mIsUnlockBombGen = false;
	boolean mIsUnlockBonusGen = false;
	boolean mIsUnlockFiveSec = false;
	boolean mIsUnlockBonusStarter = false;
	boolean mIsUnlockWormHole = false;
	
	boolean mEnergyNeedRegen = false;
	
	boolean mIsFacebook = false;
	private PlayerInfoUpdater mPlayerInfoUpdater = new PlayerInfoUpdater();
	
	/**
	 * Epoch seconds, truncated by the long division before widening to double; marks the start of
	 * the current 480-second energy interval.
	 */
	double mLastTimeEnergyIncreased = new Date().getTime() / 1000;
	private Timer mTimer = new Timer("EnergyUpdate"); 
	
	public Player() {
		// Delay 0 makes the first update run at once, then every 1000 ms on the timer's own
		// thread.
		mTimer.schedule(mPlayerInfoUpdater, 0, 1000);
	}
	
	public void pauseUpdate() {
		if(mTimer != null) {
			mTimer.cancel();
			// A cancelled Timer cannot be reused, so the field is cleared and resumeUpdate builds
			// a new one.
			mTimer = null;
		}
	}
	
	public void resumeUpdate() {
		if(mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		
		// A TimerTask cannot be scheduled twice, so a fresh one is needed
		mPlayerInfoUpdater = new PlayerInfoUpdater();
		mTimer = new Timer("EnergyUpdate");
		mTimer.schedule(mPlayerInfoUpdater, 0, 1000);
	}
	
	public boolean isUnlockTimeOre() {
		return mIsUnlockTimeOre;
	}
	
	public boolean isUnlockBombGen() {
		return mIsUnlockBombGen;
	}
	
	public boolean isUnlockBonusGen() {
		return mIsUnlockBonusGen;
	}
	
	public boolean isUnlockFiveSec() {
		return mIsUnlockFiveSec;
	}
	
	public boolean isUnlockBonusStarter() {
		return mIsUnlockBonusStarter;
	}
	
	public boolean isUnlockWormHole() {
		return mIsUnlockWormHole;
	}
	
	public boolean isEnableTimeOre() {
		return mIsEnableTimeOre;
	}
	
	public boolean isEnableBonusStarter() {
		return mIsEnableBonusStarter;
	}
	
	public boolean isEnableBonusGen() {
		return mIsEnableBonusGen;
	}
	
	public boolean isEnableFiveSec() {
		return mIsEnableFiveSec;
	}
	
	public boolean isEnableBombGen() {
		return mIsEnableBombGen;
	}
	
	public boolean isEnableWormHole() {
		return mIsEnableWormHole;
	}
	
	public int getTimeOre() {
		return mTimeOre;
	}
	
	public int getBonusStarter() {
		return mBonusStarter;
	}
	
	public int getBonusGen() {
		return mBonusGen;
	}
	
	public int getFiveSec() {
		return mFiveSec;
	}
	
	public int getBombGen() {
		return mBombGen;
	}
	
	public int getWormHole() {
		return mWormHole;
	}
	
	public boolean isFacebook() {
		return mIsFacebook;
	}
	
	public long getHighScore() {
		return mHighscore;
	}
	
	public int getEnergy() {
		return mEnergy;
	}
	
	public int getCoin() {
		return mCoin;
	}
	
	public int getGold() {
		return mGold;
	}
	
	public int getLevel() {
		return mLevel;
	}
	
	public static int getMaxLevel() {
		return MAX_LEVEL;
	}
	
	public static float percentExpForExpLevel(int exp, int level) {
		// Multiplying by 10000 and dividing by 100 keeps two decimals, truncated: exp 6 at level 2
		// needs 12, so 60000/12 = 5000, then 50.0 percent.
		return (int)((float)(exp*10000)/(float)expForLevel(level))/100.0f;
	}
	
	public float ratioExp() {
		// Unrounded fraction of the current level's requirement, e.g. 6 of 12 gives 0.5.
		return (float)mExp/(float)expForLevel(mLevel);
	}
	
	public float percentExp() {
		return percentExpForExpLevel(mExp, mLevel);
	}

	public static int expForLevel(int inlevel) {
		// Requirement grows as level to the power 1.5 times 4, rounded up: level 1 needs 4, level
		// 2 needs ceil(11.31) = 12, level 4 needs 32.
		return (int)(Math.ceil(inlevel*EXP_FACTOR*Math.sqrt(inlevel))); 
	}
	
	public int counterForEnergy() {
		if(mEnergy < 5) {
			// Seconds left until the next energy unit, 480 after the last increase: last at 1000,
			// now 1300 gives 180. Returns 0 once energy reaches 5.
			return (int)((8*60) + mLastTimeEnergyIncreased - (new Date().getTime()/1000));
		} else {
			return 0;
		}
	}
	
	private void updateLevel() {
		int tmpExp = mExp;
		// Carries leftover experience across as many levels as it covers: level 1 with 10 exp pays
		// 4, reaches level 2 with 6 left, then stops because 6 is below 12.
		while (tmpExp > 0) {
			int expForLevel = expForLevel(mLevel);
			tmpExp -= expForLevel;
			if (tmpExp<0) {
				break;
			} else if (mLevel == MAX_LEVEL) {
				// At the top level the level stays put and experience is capped one below that
				// level's requirement.
				mExp = expForLevel-1;
				break;
			} else {
				mLevel++;
				mExp -= expForLevel;
				// Checked after each single level-up, so a jump across several thresholds still
				// grants each one.
				updateUnlockFromLevel();
			}			
		}
	}
	
	private void updateUnlockFromLevel() {
		// Levels 5, 10, 15, 20 and 25 each grant five uses once; the unlock flag stops a later
		// level-up from granting them again.
		if (mLevel >=5 && mIsUnlockBonusStarter == false) {
			mIsUnlockBonusStarter = true;
			mBonusStarter += 5;
		}
		
		if (mLevel >=10 && mIsUnlockBonusGen == false) {
			mIsUnlockBonusGen = true;
			mBonusGen += 5;
		}
		
		if (mLevel >=15 && mIsUnlockFiveSec == false) {
			mIsUnlockFiveSec = true;
			mFiveSec += 5;
		}
		
		if (mLevel >=20 && mIsUnlockBombGen == false) {
			mIsUnlockBombGen = true;
			mBombGen += 5;
		}
		
		if (mLevel >=25 && mIsUnlockWormHole == false) {
			mIsUnlockWormHole = true;
			mWormHole += 5;
		}
	}
	
	protected void updateAll() {
		if (mEnergyNeedRegen && mEnergy < 5) {			
			while(true) {
				// Catches up several intervals in one call: 1000 seconds after the last increase
				// gives two units.
				if (new Date().getTime()/1000 >= mLastTimeEnergyIncreased+8*60) {
					mEnergy++;			
					// Advances by exactly 480 rather than to now, so the remainder (40 seconds in
					// the example above) counts toward the next unit.
					mLastTimeEnergyIncreased = mLastTimeEnergyIncreased+8*60;
					if (mEnergy >= 5) {
						mEnergyNeedRegen = false;
						break;
					} else {
						mEnergyNeedRegen = true;
					}
				} else {
					return;
				}
			}
		}
	}
	
	public boolean fillEnergyWithGold() {
		boolean success;
		if(mGold < 7) {
			success = false;
		} else {
			success = true;
			
			mGold -= 7;
			// Adds five whatever the current energy, so energy can end above 5.
			mEnergy += 5;
		}
		return success;
	}
	
	public boolean fillCoinWithGold(int incoin, int ingold) {
		boolean success;
		// The caller sets the exchange rate; gold is taken and coins added only when the whole
		// gold price is held.
		if(mGold < ingold) {
			success = false;
		} else {
			success = true;
			
			mGold -= ingold;
			mCoin += incoin;
		}
		
		
		return success;
	}
	
	public boolean buyTimeOreAmount(int amount) {
		boolean success;
		// Price is 200 coins per unit times amount; an amount of 0 succeeds and changes nothing.
		if(mCoin < 200*amount) {
			success = false;
		} else {
			success = true;
			
			mCoin -= 200*amount;
			mTimeOre += amount;
		}
		return success;
	}	
	
	public boolean buyBonusStarterAmount(int amount) {
		boolean success;
		if(mCoin < 600*amount) {
			success = false;
		} else {
			success = true;
			
			mCoin -= 600*amount;
			mBonusStarter += amount;
		}
		return success;
	}
	
	public boolean buyBonusGenAmount(int amount) {
		boolean success;
		if(mCoin < 1000*amount) {
			success = false;
		} else {
			success = true;
			
			mCoin -= 1000*amount;
			mBonusGen += amount;
		}
		return success;
	}
	
	public boolean buyFiveSecAmount(int amount) {
		boolean success;
		if(mCoin < 1600*amount) {
			success = false;
		} else {
			success = true;
			
			mCoin -= 1600*amount;
			mFiveSec += amount;
		}
		return success;
	}
	
	public boolean buyBombGenAmount(int amount) {
		boolean success;
		if(mCoin < 2000*amount) {
			success = false;
		} else {
			success = true;
			
			mCoin -= 2000*amount;
			mBombGen += amount;
		}
		return success;
	}
	
	public boolean buyWormHoleAmount(int amount) {
		boolean success;
		if(mCoin < 3000*amount) {
			success = false;
		} else {
			success = true;
			
			mCoin -= 3000*amount;
			mWormHole += amount;
		}
		return success;
	}
	
	public boolean unlockBonusStarter() {
		boolean success;
		if(mGold < 10 && mIsUnlockBonusStarter == false) {
			success = false;
		} else {
			success = true;
			
			// Charges 10 gold, adds the same five uses the level 5 unlock grants, and marks it
			// unlocked.
			mGold -= 10;
			mBonusStarter+=5;
			mIsUnlockBonusStarter = true;
		}
		return success;
	}
	
	public boolean unlockBonusGen() {
		boolean success;
		if(mGold < 20 && mIsUnlockBonusGen == false) {
			success = false;
		} else {
			success = true;
			
			mGold -= 20;
			mBonusGen+=5;
			mIsUnlockBonusGen = true;
		}
		return success;
	}
	
	public boolean unlockFiveSec() {
		boolean success;
		if(mGold < 30 && mIsUnlockFiveSec == false) {
			success = false;
		} else {
			success = true;
			
			mGold -= 30;
			mFiveSec+=5;
			mIsUnlockFiveSec = true;
		}
		return success;
	}
	
	public boolean unlockBombGen() {
		boolean success;
		if(mGold < 40 && mIsUnlockBombGen == false) {
			success = false;
		} else {
			success = true;
			
			mGold -= 40;
			mBombGen+=5;
			mIsUnlockBombGen = true;
		}
		return success;
	}
	
	public boolean unlockWormHole() {
		boolean success;
		if(mGold < 50 && mIsUnlockWormHole == false) {
			success = false;
		} else {
			success = true;
			
			mGold -= 50;
			mWormHole+=5;
			mIsUnlockWormHole = true;
		}
		return success;
	}
	
	public boolean startOneGame() {
		// Each boost with stock is enabled for this game and loses one unit; one with none is
		// disabled, so flags from the last game never carry over.
		if(mTimeOre >= 1) {
			mIsEnableTimeOre = true;
			mTimeOre--;
		} else {
			mIsEnableTimeOre = false;
		}
		
		if(mBombGen >= 1) {
			mIsEnableBombGen = true;
			mBombGen--;
		} else {
			mIsEnableBombGen = false;
		}
		
		if(mBonusGen >= 1) {
			mIsEnableBonusGen = true;
			mBonusGen--;
		} else {
			mIsEnableBonusGen = false;
		}
		
		if(mBonusStarter >= 1) {
			mIsEnableBonusStarter = true;
			mBonusStarter--;
		} else {
			mIsEnableBonusStarter = false;
		}
		
		if(mFiveSec >= 1) {
			mIsEnableFiveSec = true;
			mFiveSec--;
		} else {
			mIsEnableFiveSec = false;
		}
		
		if(mWormHole >= 1) {
			mIsEnableWormHole = true;
			mWormHole--;
		} else {
			mIsEnableWormHole = false;
		}
		
		// Never fails; the result is always true.
		return true;
	}
	
	public PlayerProgressInfo reportFinishGameWithScore(long scoreEarned, int maxBonusTime) {
		PlayerProgressInfo progressInfo = new PlayerProgressInfo();
		
		progressInfo.maxBonusTime = maxBonusTime;
		
		progressInfo.pureScore = scoreEarned;
		// Level bonus of one percent per level, in integer division: 10000 at level 2 becomes
		// 10200.
		scoreEarned += mLevel*scoreEarned/100;
		
		progressInfo.scoreEarned = scoreEarned;		

		// Update Highscore
		if (scoreEarned > mHighscore) {
			mHighscore = scoreEarned;
			progressInfo.gotHighscore = true;
		} else {
			progressInfo.gotHighscore = false;
		}
		
		// Update Exp
		progressInfo.initialExp = mExp;
		progressInfo.initialLevel = mLevel;
		// One experience per started 3000 points: 10200 gives ceil(3.4) = 4. The compound
		// assignment casts the double result back to int.
		mExp += Math.ceil(scoreEarned/3000.0);
		updateLevel();
		// Read after updateLevel, so these reflect any level-ups and the experience left over.
		progressInfo.lastExp = mExp;
		progressInfo.lastLevel = mLevel;
		
		
		// Update Coins
		progressInfo.initialCoin = mCoin;
		// One coin per started 1000 points of the boosted score: 10200 gives 11.
		mCoin += Math.ceil(scoreEarned/1000.0);
		progressInfo.lastCoin = mCoin;
		
		progressInfo.needEnergyRefill = (mEnergy <=0)?true:false;
		
		return progressInfo;
	}

	/**
	 * Inner class so run can call updateAll on this Player; a fresh instance is needed for each
	 * Timer.
	 */
	private class PlayerInfoUpdater extends TimerTask
	{
		@Override
		public void run() {
			updateAll();
		}
	}

	// IAP-BUY
	public void productValidated(String productName) {
		// Exact match on the product identifier; an identifier not listed adds no gold.
		if(productName.compareTo("com.raldavo.oreblitz.gold.0000010") == 0) {
			mGold += 10;
		} else if(productName.compareTo("com.raldavo.oreblitz.gold.0000040") == 0) {
			mGold += 40;
		} else if(productName.compareTo("com.raldavo.oreblitz.gold.0000100") == 0) {
			mGold += 100;
		} else if(productName.compareTo("com.raldavo.oreblitz.gold.0000400") == 0) {
			mGold += 400;
		} else if(productName.compareTo("com.raldavo.oreblitz.gold.0001000") == 0) {
			mGold += 1000;			
		} 
	}
}
