/*
 * Keeps a Player's progress on the device by writing its fields to a private app file as one JSON
 * string and reading them back on construction. Each overridden action calls the Player version
 * and saves only when that reports success. updateAll saves only if energy changed, while
 * reportFinishGameWithScore and productValidated always save. The constructor first sets all six
 * unlock flags to true and then lets loadStates replace them with saved values. If nothing could
 * be parsed, loadStates writes the current state as a new file. The JSON keys are the field names,
 * so saveStates and loadStates must use the same set.
 */
package com.raldavo.oreblitz;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.andengine.util.debug.Debug;
import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;

public class OfflinePlayer extends Player {
	
	// ===========================================================
	// Constants
	// ===========================================================
	private static final String sFileName  = "oreblitz_player_stat_json.info";
	
	// ===========================================================
	// Constructors
	// ===========================================================
	public OfflinePlayer() {
		super();
		// These defaults survive only when no saved state is parsed; a readable file overwrites
		// them in loadStates.
		mIsUnlockTimeOre = true;
		mIsUnlockBombGen = true;
		mIsUnlockBonusGen = true;
		mIsUnlockFiveSec = true;
		mIsUnlockBonusStarter = true;
		mIsUnlockWormHole = true;
		// Needs OreBlitzActivity.getInstance() to return the activity, since both loading and
		// saving open the file through it.
		loadStates();
	}
	
	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================
	@Override
	public void updateAll() {
		// Energy is noted before the update so that a write happens only when the update changed
		// it.
		int tmpEnergy = mEnergy;
		super.updateAll();
		if(tmpEnergy != mEnergy) { saveStates(); }
	}
	
	@Override
	public boolean fillEnergyWithGold() {
		// Every override below follows this pattern: a false result from Player means no write and
		// false is passed on.
		if(super.fillEnergyWithGold()) { saveStates(); return true; }
		return false;
	}
	
	@Override
	public boolean fillCoinWithGold(int incoin, int ingold) {
		if(super.fillCoinWithGold(incoin, ingold)) { saveStates(); return true; }
		return false;
	}
	
	@Override
	public boolean buyTimeOreAmount(int amount) {
		if(super.buyTimeOreAmount(amount)) { saveStates(); return true; }
		return false;
	}
	
	@Override
	public boolean buyBonusStarterAmount(int amount) {
		if(super.buyBonusStarterAmount(amount)) { saveStates(); return true; }
		return false;
	}
	
	@Override
	public boolean buyBonusGenAmount(int amount) {
		if(super.buyBonusGenAmount(amount)) { saveStates(); return true; }
		return false;
	}
	
	@Override
	public boolean buyFiveSecAmount(int amount) {
		if(super.buyFiveSecAmount(amount)) { saveStates(); return true; }
		return false;
	}
	
	@Override
	public boolean buyBombGenAmount(int amount) {
		if(super.buyBombGenAmount(amount)) { saveStates(); return true; }
		return false;
	}
	
	@Override
	public boolean buyWormHoleAmount(int amount) {
		if(super.buyWormHoleAmount(amount)) { saveStates(); return true; }
		return false;
	}
	
	@Override
	public boolean unlockBonusStarter() {
		if(super.unlockBonusStarter()) { saveStates(); return true; }
		return false;
	}
	
	@Override
	public boolean unlockBonusGen() {
		if(super.unlockBonusGen()) { saveStates(); return true; }
		return false;
	}
	
	@Override
	public boolean unlockFiveSec() {
		if(super.unlockFiveSec()) { saveStates(); return true; }
		return false;
	}
	
	@Override
	public boolean unlockBombGen() {
		if(super.unlockBombGen()) { saveStates(); return true; }
		return false;
	}
	
	@Override
	public boolean unlockWormHole() {
		if(super.unlockWormHole()) { saveStates(); return true; }
		return false;
	}
	
	@Override
	public boolean startOneGame() {
		// Saving on success keeps the spent game on disk even if the app stops during play.
		if(super.startOneGame()) { saveStates(); return true; }
		return false;
	}
	
	@Override
	public PlayerProgressInfo reportFinishGameWithScore(long scoreEarned, int maxBonusTime) {
		Debug.d("OfflinePlayer", "reportFinishGameWithScore Start");
		PlayerProgressInfo playerProgressInfo = super.reportFinishGameWithScore(scoreEarned, maxBonusTime);
		// Saves whatever the base report did, then marks the returned info as an offline result.
		saveStates();
		playerProgressInfo.isOnline = false;
		Debug.d("OfflinePlayer", "reportFinishGameWithScore Finish");
		return playerProgressInfo;
	}
	
	@Override
	public void productValidated(String productName) {
		// Saves every time, whatever the validated product changed.
		super.productValidated(productName);
		saveStates();
	}
	
	// ===========================================================
	// Methods
	// ===========================================================

	public void saveStates() {
		Debug.d("OfflinePlayer", "saveStates Start");
		try {
			 
			// One key per field, in four groups: stats, inventory counts, enable flags and unlock
			// flags.
			JSONObject myjson = new JSONObject();
			// Update the game stats
			myjson.put("mGold", mGold);
			myjson.put("mLevel", mLevel);
			myjson.put("mExp", mExp);
			myjson.put("mEnergy", mEnergy);
			myjson.put("mHighscore", mHighscore);
			myjson.put("mCoin", mCoin);
			myjson.put("mEnergyNeedRegen", mEnergyNeedRegen);
			// Stored as a double, and loadStates reads it back with getDouble.
			myjson.put("mLastTimeEnergyIncreased", mLastTimeEnergyIncreased);
			// Update the inventory
			myjson.put("mTimeOre", mTimeOre);
			myjson.put("mBombGen", mBombGen);
			myjson.put("mBonusGen", mBonusGen);
			myjson.put("mBonusStarter", mBonusStarter);
			myjson.put("mFiveSec", mFiveSec);
			myjson.put("mWormHole", mWormHole);
			// Update the enable state
			myjson.put("mIsEnableTimeOre", mIsEnableTimeOre);
			myjson.put("mIsEnableBombGen", mIsEnableBombGen);
			myjson.put("mIsEnableBonusGen", mIsEnableBonusGen);
			myjson.put("mIsEnableFiveSec", mIsEnableFiveSec);
			myjson.put("mIsEnableBonusStarter", mIsEnableBonusStarter);
			myjson.put("mIsEnableWormHole", mIsEnableWormHole);
			// Update the unlock state
			myjson.put("mIsUnlockTimeOre", mIsUnlockTimeOre);
			myjson.put("mIsUnlockBombGen", mIsUnlockBombGen);
			myjson.put("mIsUnlockBonusGen", mIsUnlockBonusGen);
			myjson.put("mIsUnlockFiveSec", mIsUnlockFiveSec);
			myjson.put("mIsUnlockBonusStarter", mIsUnlockBonusStarter);
			myjson.put("mIsUnlockWormHole", mIsUnlockWormHole);
			
			// MODE_PRIVATE replaces any earlier content of the file.
			FileOutputStream fos = OreBlitzActivity.getInstance().openFileOutput(sFileName, Context.MODE_PRIVATE);
		    DataOutputStream out = new DataOutputStream(fos);
		    // writeUTF puts a two-byte length before the text, which is the form readUTF in
		    // loadStates expects.
		    out.writeUTF(myjson.toString());
            out.close();
            fos.close();
            
            Debug.d("OfflinePlayer", "saveStates completed");
		} catch (IOException ex) {
			Debug.d("OfflinePlayer", "IOException: " + ex.getMessage());
		} catch (JSONException ex) {
			Debug.d("OfflinePlayer", "JSONException: " + ex.getMessage());
		}
		Debug.d("OfflinePlayer", "saveStates done");
	}
	
	public void loadStates() {
		Debug.d("OfflinePlayer", "loadStates");
		JSONObject myjson = null;
		FileInputStream fis = null;
		try {
		    fis = OreBlitzActivity.getInstance().openFileInput(sFileName);
		    if (fis != null) {
		    	DataInputStream in = new DataInputStream(fis);
		        // myjson is assigned before any key is read, so a missing key later on still
		        // leaves it non-null and no new file is written.
		        myjson = new JSONObject(in.readUTF());
		        // Read stats from File
		        mGold = myjson.getInt("mGold");
				mLevel = myjson.getInt("mLevel");
				mExp = myjson.getInt("mExp");
				mEnergy = myjson.getInt("mEnergy");
				// The high score is read as a long, the only long among these fields.
				mHighscore = myjson.getLong("mHighscore");
				mCoin = myjson.getInt("mCoin");
				mEnergyNeedRegen = myjson.getBoolean("mEnergyNeedRegen");
				mLastTimeEnergyIncreased = myjson.getDouble("mLastTimeEnergyIncreased");
				// Read inventory from File
				mTimeOre = myjson.getInt("mTimeOre");
				mBombGen = myjson.getInt("mBombGen");
				mBonusGen = myjson.getInt("mBonusGen");
				mBonusStarter = myjson.getInt("mBonusStarter");
				mFiveSec = myjson.getInt("mFiveSec");
				mWormHole = myjson.getInt("mWormHole");
				// Read the enable state
				mIsEnableTimeOre = myjson.getBoolean("mIsEnableTimeOre");
				mIsEnableBombGen = myjson.getBoolean("mIsEnableBombGen");
				mIsEnableBonusGen = myjson.getBoolean("mIsEnableBonusGen");
				mIsEnableFiveSec = myjson.getBoolean("mIsEnableFiveSec");
				mIsEnableBonusStarter = myjson.getBoolean("mIsEnableBonusStarter");
				mIsEnableWormHole = myjson.getBoolean("mIsEnableWormHole");
				// Read the unlock state
				mIsUnlockTimeOre = myjson.getBoolean("mIsUnlockTimeOre");
				mIsUnlockBombGen = myjson.getBoolean("mIsUnlockBombGen");
				mIsUnlockBonusGen = myjson.getBoolean("mIsUnlockBonusGen");
				mIsUnlockFiveSec = myjson.getBoolean("mIsUnlockFiveSec");
				mIsUnlockBonusStarter = myjson.getBoolean("mIsUnlockBonusStarter");
				mIsUnlockWormHole = myjson.getBoolean("mIsUnlockWormHole");

				in.close();
				fis.close();
		    }
		    Debug.d("OfflinePlayer", "Load States From File");
		} catch (FileNotFoundException ex) {
			// A missing file, as on a first launch, leaves myjson null, so the current state is
			// saved below.
			Debug.d("OfflinePlayer", "FileNotFoundException: " + ex.getMessage());
		} catch (IOException ex) {
			Debug.d("OfflinePlayer", "IOException: " + ex.getMessage());
		} catch (JSONException ex) {
			Debug.d("OfflinePlayer", "JSONException: " + ex.getMessage());
		} finally {
			// A read that stops midway skips the close calls above.
			try { if (fis != null) fis.close(); } catch (IOException ex) { }
		}
		// No saved state could be read, so write the current one
		if(myjson == null) { 
			Debug.d("OfflinePlayer", "Create new file for offline player");
			saveStates(); 
		}
		Debug.d("OfflinePlayer", "loadStates finish");
	}
}
