/*
 * Runs one timed round of a 7×7 match-three board on AndEngine: it loads its sounds, music and
 * texture packs, builds a layered scene, and steps a state machine from INIT through PRE_READY,
 * READY, START and LAST_WAVE to END. A touch selects an ore, and a tap or drag onto an orthogonal
 * neighbour animates a swap; putHoldingToTable keeps the swap only if traverse finds a run of
 * three. tryMatch then repeats isAnyMatch, clearMatchWithAnimation and a falling-time
 * DelayModifier until no run is left, and finishes with tryRefill, which recolours until a move
 * exists. Ores with a multiplier of 2 to 5 start bomb effects through processBomb; mBombCallback
 * counts the ones still running, and the clock, touches and the next match step wait until it is
 * zero and the bomb layer is empty. When time runs out the round waits for pending scene modifiers
 * and bombs, then shows time-up, reports the score and moves to the total-score scene.
 */
package com.raldavo.oreblitz;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Vector;

import android.opengl.GLES20;

import org.andengine.audio.music.Music;
import org.andengine.audio.music.MusicFactory;
import org.andengine.audio.music.MusicManager;
import org.andengine.audio.sound.Sound;
import org.andengine.audio.sound.SoundFactory;
import org.andengine.audio.sound.SoundManager;
import org.andengine.engine.camera.Camera;
import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.ColorModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.FadeInModifier;
import org.andengine.entity.modifier.FadeOutModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveByModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.TexturePackTextureRegionLibrary;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TextureRegionFactory;
import org.andengine.opengl.util.GLState;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.HorizontalAlign;
import org.andengine.util.color.Color;
import org.andengine.util.debug.Debug;
import org.andengine.util.modifier.IModifier;

/**
 * Overrides the loadResources, startScene and unloadResources hooks of ManagedResourceScene;
 * initialGameStates resets the per-round fields, so any new field that must start fresh each round
 * needs resetting there too.
 */
public class GamePlayScene extends ManagedResourceScene {

    /**
     * Pitch of one board cell in pixels, both across and up; positionInTableAtRowColumn multiplies
     * by it and indexInTableAtPosition steps by it, so both depend on it together.
     */
    private static final float ORE_SIZE = 64.5F;
    /**
     * X of column 0's left edge; a touch x above 0 is also raised to at least this value before it
     * is mapped to a cell.
     */
    public static final float ORE_TABLE_LEFT_MARGIN = 16;
    /**
     * Point used by moveOreFarFromCenter as the table centre; the x value also places the
     * triple-rush button.
     */
    public static final float ORE_TABLE_CENTER_X = 205;
    public static final float ORE_TABLE_CENTER_Y = 435;
    /**
     * Y of row 0; higher rows sit higher on screen, so row 6 is at 627 − 6 × 64.5 = 240.
     */
    private static final float ORE_TABLE_BOTTOM_MARGIN = 627;
    /**
     * Column count and second index of mOres; TABLE_HEIGHT is the row count and first index.
     */
    public static final int TABLE_WIDTH = 7;
    public static final int TABLE_HEIGHT = 7;
    /**
     * True while a time ore is on the board; the update loop skips genTimeOre while it is set, and
     * matching or bombing the time ore clears it.
     */
    private boolean mHasTimeOre;
    /**
     * Pending DelayModifier that runs the next tryMatch step after ores fall; non-null means a
     * cascade is in progress, which putHoldingToTable uses to mark a new swap's runs instead of
     * starting a second cycle, and bombDone unregisters it before it schedules its own.
     */
    private DelayModifier mTryMatchTimer;

    /**
     * Clips the time gauge sprite to the fraction of time left, set by updateTimeBar.
     */
    private ClippingXEntity mTimeGaugeMask;
    /**
     * Clips the bonus gauge sprite to mBonustimeCounter / 30, capped at 1, set by
     * updateBonusGaugeMask.
     */
    private ClippingReverseXEntity mBonusGaugeMask;

    /**
     * Holds every ore sprite; a rejected swap shakes this whole layer.
     */
    private ClippingEntity mOreTableLayer;
    /**
     * Holds running bomb effects and gets the same clipping arguments as the ore layer; a non-zero
     * child count holds back the clock, touches and the next match step.
     */
    private ClippingEntity mBombEffectLayer;
    /**
     * Holds short-lived effects such as ready, go, time-up, match flashes and hourglasses; restart
     * and exit detach everything in it.
     */
    private Entity mEffectLayer;
    /**
     * Holds the lock marker, the hint and the pause button.
     */
    private Entity mHUDLayer;

    private Text mScoreText;
    private Text mTimeText;
    /**
     * Same number as mTimeText in the red font, shown instead of it once 10 seconds or fewer
     * remain.
     */
    private Text mTimeTextRed;
    private Text mBonusMultiplierLabel;
    /**
     * Marker over the ore chosen by the first touch; shown by showLock and hidden when the
     * selection ends.
     */
    private Sprite mLockSprite;
    /**
     * Pulsing marker over an ore that has a matching move, placed by showHint.
     */
    private Sprite mHintSprite;
    /**
     * Four border pieces that flash between red and white while bonus time runs and are hidden,
     * with updates ignored, otherwise.
     */
    private Sprite mLeftBorderSprite;
    private Sprite mRightBorderSprite;
    private Sprite mTopBorderSprite;
    private Sprite mBottomBorderSprite;

    /**
     * True while an X5 bomb is running; processBomb then only flags further bomb ores as fired
     * without starting effects, bombAt hides them, and bombDone clears it once the last bomb has
     * finished.
     */
    private boolean mIsX5Activated = false;

    /**
     * Looping bonus-time background; its updates are ignored while it is hidden.
     */
    private NonTiledAnimatedSprite mBonusTimeSprite;
    private TexturePackTextureRegionLibrary mBonusTimeBGSpritesheetTexturePackTextureRegionLibrary;

    private Sprite mBackgroundSprite;
    private ITextureRegion mBackgroundTextureRegion;

    /**
     * Source of the round's options (extra time, bomb generation, time ores, wormhole, bonus
     * starter, triple rush) and receiver of the final score.
     */
    private Player mPlayer;
    /**
     * Board indexed [row][column] with row 0 at the bottom; cells are null only briefly inside
     * clearMatchWithAnimation and during restart or exit teardown.
     */
    private Ore[][] mOres;
    /**
     * Per column, the lowest row cleared in the current animated step, or −1; an ore at or above
     * that row counts as falling, so the touch handlers refuse it. tryMatch and a reshuffle reset
     * every entry to −1.
     */
    private int[] mIsAnimates;
    /**
     * Cell picked by the first touch, or null when nothing is selected.
     */
    private TableIndex mFirstOreIndex;
    /**
     * True from a touch-down that selects an ore until a drag swaps or the finger lifts;
     * handleTouchMoved acts only while it is set.
     */
    private boolean mWaitForTouchMoved;
    /**
     * True from a swap attempt until the swap is kept or its bounce-back ends; tryRefill defers
     * itself while it is set.
     */
    private boolean mIsSwapping;
    /**
     * Set when tryRefill was skipped during a swap, so doneSwapping runs it afterwards.
     */
    private boolean mIsDelayTryRefill;
    /**
     * True inside tryRefill's recolour loop; isAnyMatch then starts no bombs and plays no effects
     * or sounds.
     */
    private boolean mIsReshuffling;
    /**
     * Number of bomb effects started by processBomb and not yet reported through bombDone.
     */
    private int mBombCallback;

    private GameStates mGameState;
    /**
     * Falling speed in pixels per second; each cascade step adds 250, and the end of a cascade
     * resets it to 1100.
     */
    private float falling_velocity;
    /**
     * Seconds until the next special ore; counts down only while bomb generation is enabled.
     */
    private float mBombGenCounter;
    /**
     * Seconds until the next time-ore attempt; counts down only while time ores are enabled.
     */
    private float mTimeOreGenCounter;
    /**
     * Score multiplier from bonus time; it is 1 outside bonus time.
     */
    private int mBonusMultiplier;
    /**
     * Idle seconds since the last accepted touch or hint reset; at 3 showHint runs, and the
     * counter then stops until hideHint zeroes it.
     */
    private float mHintCounter;
    /**
     * Bonus gauge value: each cleared ore adds 1 during play, reaching 30 triggers bonus time, and
     * it drains every frame; stopBonustime and degradeBonusTime set it to 10, and triggerBonusTime
     * leaves at least 10.
     */
    private float mBonustimeCounter;
    /**
     * Seconds left in the round; time ores add 1, and the update loop clamps it at 0.
     */
    private float mRemainingTime;
    /**
     * Round length in seconds, 60 or 65, and the denominator of the time gauge.
     */
    private float mTimeLimit;
    private long mScore;
    /**
     * Combo multiplier for scoring; each scored run and each bomb processBomb starts adds 1, and
     * it returns to 1 when a cascade ends.
     */
    private int mComboCount;

    /**
     * Progress returned when the score is reported; it is handed to the total-score scene.
     */
    private PlayerProgressInfo mPlayerProgressInfo;

    private OreBlitzActivity mContext;

    private VertexBufferObjectManager mVertexBufferObjectManager;

    /**
     * Sounds created in loadResources and removed and nulled in unloadResources.
     */
    private Sound mCantPutSound;
    private Sound mMatchSound;
    private Sound mReadySound;
    private Sound mTimeupSound;
    private Sound mBallFxSound;
    private Sound mBonusUpSound;
    private Sound mBonusDownSound;
    private Sound mBonusMatchSound;
    private Sound mFallingSound;
    private Sound mHourGlassSound;
    private Sound mButtonUpSound;
    private Sound mX4Sound;
    private Sound mX5Sound;

    /**
     * Two looping tracks: the intro while more than 10 seconds remain, the fast one at 10 or
     * below.
     */
    private Music mIntroMusic;
    private Music mFastMusic;

    private SoundManager mSoundManager;
    private MusicManager mMusicManager;

    /**
     * Whole seconds last drawn, so the time text is rebuilt only when the integer part changes; it
     * starts at 0, so the first frame of play redraws.
     */
    private int mPreviousRemainingTime = 0;
    /**
     * Whole-number score format with grouping every three digits, e.g. 1234567 becomes 1,234,567
     * with the default locale's separator.
     */
    private DecimalFormat df = new DecimalFormat("###,###,###,##0");

    /**
     * Sprite libraries from texture packs; all but the pause-menu one are also handed to Ore or
     * the bomb classes through their static fields.
     */
    private TexturePackTextureRegionLibrary mOreSpritesheetTexturePackTextureRegionLibrary;
    private TexturePackTextureRegionLibrary mX2X3X4SpritesheetTexturePackTextureRegionLibrary;
    private TexturePackTextureRegionLibrary mX5_1SpritesheetTexturePackTextureRegionLibrary;
    private TexturePackTextureRegionLibrary mX5_2SpritesheetTexturePackTextureRegionLibrary;
    private TexturePackTextureRegionLibrary mX5_3SpritesheetTexturePackTextureRegionLibrary;
    private TexturePackTextureRegionLibrary mX5_4SpritesheetTexturePackTextureRegionLibrary;
    private TexturePackTextureRegionLibrary mInGameSpritesheetTexturePackTextureRegionLibrary;
    private TexturePackTextureRegionLibrary mForbiddenPowerSpritesheetTexturePackTextureRegionLibrary;
    private TexturePackTextureRegionLibrary mPauseSpritesheetTexturePackTextureRegionLibrary;

    /**
     * Exists only when bomb generation is enabled, and is dropped after a successful trigger, so
     * it can fire at most once per round.
     */
    private TripleRushBtn mTripleRushBtn;
    /**
     * Pause button, enabled by doneReadyGo and disabled when time runs out.
     */
    private OpacityButtonSprite mPauseButton;

    /**
     * Round phases in order. onManagedDraw advances INIT to PRE_READY to READY on successive
     * frames, and doneReadyGo enters START. Several checks compare ordinals, so the order of the
     * constants matters.
     */
    enum GameStates {
        INIT, PRE_READY, READY, START, LAST_WAVE, END
    }

    /**
     * Stores the activity's managers and allocates the empty board and the column array; ores are
     * created later by initialGameStates, after loadResources has filled Ore's static fields.
     */
    public GamePlayScene(OreBlitzActivity pContext, Player pPlayer) {
        mPlayer = pPlayer;
        mContext = pContext;
        mVertexBufferObjectManager = mContext.getVertexBufferObjectManager();
        mSoundManager = mContext.getSoundManager();
        mMusicManager = mContext.getMusicManager();
        mOres = new Ore[TABLE_HEIGHT][TABLE_WIDTH];
        mIsAnimates = new int[TABLE_WIDTH];
        mGameState = GameStates.INIT;
    }

    /**
     * Sound loading and music loading each sit in one try block, so an IOException leaves that
     * asset and every later one in the same block unassigned, and is only logged.
     */
    @Override
    public void loadResources() {

        // The base path applies to every createSoundFromAsset call after it, so it is set first.
        SoundFactory.setAssetBasePath("mfx/");

        try {
            mCantPutSound = SoundFactory.createSoundFromAsset(mSoundManager, mContext, "cantput.mp3");
            mMatchSound = SoundFactory.createSoundFromAsset(mSoundManager, mContext, "match.mp3");
            mBallFxSound = SoundFactory.createSoundFromAsset(mSoundManager, mContext, "ball_fx.mp3");
            mBonusUpSound = SoundFactory.createSoundFromAsset(mSoundManager, mContext, "supercombo.mp3");
            mBonusDownSound = SoundFactory.createSoundFromAsset(mSoundManager, mContext, "bonus_down.mp3");
            // X2Bomb and X3Bomb hold their sounds in their own static fields, which
            // unloadResources removes and clears.
            X2Bomb.sX2BombSound = SoundFactory.createSoundFromAsset(mSoundManager, mContext, "x2.mp3");
            X3Bomb.sX3BombSound = SoundFactory.createSoundFromAsset(mSoundManager, mContext, "x3.mp3");
            mX4Sound = SoundFactory.createSoundFromAsset(mSoundManager, mContext, "x4.mp3");
            mX5Sound = SoundFactory.createSoundFromAsset(mSoundManager, mContext, "x5.mp3");
            mBonusMatchSound = SoundFactory.createSoundFromAsset(mSoundManager, mContext, "bonus_match.mp3");
            mFallingSound = SoundFactory.createSoundFromAsset(mSoundManager, mContext, "falling.mp3");
            mHourGlassSound = SoundFactory.createSoundFromAsset(mSoundManager, mContext, "hourglass_fx.mp3");
            mButtonUpSound = SoundFactory.createSoundFromAsset(mSoundManager, mContext, "button_up.mp3");
            mReadySound = SoundFactory.createSoundFromAsset(mSoundManager, mContext, "ready_go.mp3");
            mTimeupSound = SoundFactory.createSoundFromAsset(mSoundManager, mContext, "time_up.mp3");
        } catch (final IOException e) {
            Debug.e(e);
        }

        MusicFactory.setAssetBasePath("mfx/");

        try {
            mIntroMusic = MusicFactory.createMusicFromAsset(mMusicManager, mContext, "intro_bg_music.mp3");
            mIntroMusic.setLooping(true);
            mFastMusic = MusicFactory.createMusicFromAsset(mMusicManager, mContext, "fast_bg_music.mp3");
            mFastMusic.setLooping(true);
        } catch (final IOException e) {
            Debug.e(e);
        }

        // The same file names are passed to dontUseTexture in unloadResources, so a renamed asset
        // must change in both places.
        mBackgroundTextureRegion = TextureRegionFactory.extractFromTexture(mContext.getTexture("gfx/bg_ingame.png"));
        mOreSpritesheetTexturePackTextureRegionLibrary = mContext.getTexturePack("ore.xml").getTexturePackTextureRegionLibrary();
        mX2X3X4SpritesheetTexturePackTextureRegionLibrary = mContext.getTexturePack("x2_x3_x4_bomb.xml").getTexturePackTextureRegionLibrary();
        mX5_1SpritesheetTexturePackTextureRegionLibrary = mContext.getTexturePack("x5_bomb_1.xml").getTexturePackTextureRegionLibrary();
        mX5_2SpritesheetTexturePackTextureRegionLibrary = mContext.getTexturePack("x5_bomb_2.xml").getTexturePackTextureRegionLibrary();
        mX5_3SpritesheetTexturePackTextureRegionLibrary = mContext.getTexturePack("x5_bomb_3.xml").getTexturePackTextureRegionLibrary();
        mX5_4SpritesheetTexturePackTextureRegionLibrary = mContext.getTexturePack("x5_bomb_4.xml").getTexturePackTextureRegionLibrary();
        mBonusTimeBGSpritesheetTexturePackTextureRegionLibrary = mContext.getTexturePack("bg_bonustime.xml").getTexturePackTextureRegionLibrary();
        mInGameSpritesheetTexturePackTextureRegionLibrary = mContext.getTexturePack("ingameui.xml").getTexturePackTextureRegionLibrary();
        mForbiddenPowerSpritesheetTexturePackTextureRegionLibrary = mContext.getTexturePack("forbidden_powers.xml").getTexturePackTextureRegionLibrary();
        mPauseSpritesheetTexturePackTextureRegionLibrary = mContext.getTexturePack("pause_menu.xml").getTexturePackTextureRegionLibrary();

        // These statics are assigned before initialGameStates creates any Ore, and unloadResources
        // nulls them again.
        Ore.sVertexBufferObjectManager = mVertexBufferObjectManager;
        Ore.sOreSpritesheetTexturePackTextureRegionLibrary = mOreSpritesheetTexturePackTextureRegionLibrary;
        Ore.sInGameSpritesheetTexturePackTextureRegionLibrary = mInGameSpritesheetTexturePackTextureRegionLibrary;
        Ore.sForbiddenPowerSpritesheetTexturePackTextureRegionLibrary = mForbiddenPowerSpritesheetTexturePackTextureRegionLibrary;
        // Picks one of the colours declared before NUM at random: Math.random() times NUM's
        // ordinal, truncated, runs from 0 to that ordinal minus 1, so NUM itself is never chosen.
        Ore.sForbiddenColor = ORE_COLORS.values()[(int) (Math.random() * ORE_COLORS.NUM.ordinal())];

        X2Bomb.sVertexBufferObjectManager = mVertexBufferObjectManager;
        X2Bomb.sOreSpritesheetTexturePackTextureRegionLibrary = mOreSpritesheetTexturePackTextureRegionLibrary;
        X2Bomb.sX2SpritesheetTexturePackTextureRegionLibrary = mX2X3X4SpritesheetTexturePackTextureRegionLibrary;

        X3Bomb.sVertexBufferObjectManager = mVertexBufferObjectManager;
        X3Bomb.sX3SpritesheetTexturePackTextureRegionLibrary = mX2X3X4SpritesheetTexturePackTextureRegionLibrary;

        X4Bomb.sVertexBufferObjectManager = mVertexBufferObjectManager;
        X4Bomb.sX4SpritesheetTexturePackTextureRegionLibrary = mX2X3X4SpritesheetTexturePackTextureRegionLibrary;

        X5Bomb.sVertexBufferObjectManager = mVertexBufferObjectManager;
        X5Bomb.sX5_1SpritesheetTexturePackTextureRegionLibrary = mX5_1SpritesheetTexturePackTextureRegionLibrary;
        X5Bomb.sX5_2SpritesheetTexturePackTextureRegionLibrary = mX5_2SpritesheetTexturePackTextureRegionLibrary;
        X5Bomb.sX5_3SpritesheetTexturePackTextureRegionLibrary = mX5_3SpritesheetTexturePackTextureRegionLibrary;
        X5Bomb.sX5_4SpritesheetTexturePackTextureRegionLibrary = mX5_4SpritesheetTexturePackTextureRegionLibrary;

        mContext.unloadUnusedTextures();
    }

    /**
     * Acts only during START, so music in other phases is left as it is.
     */
    public void pauseMusic() {
        if (mGameState == GameStates.START) {
            if (mIntroMusic.isPlaying())
                mIntroMusic.pause();
            if (mFastMusic.isPlaying())
                mFastMusic.pause();
        }
    }

    /**
     * Chooses the fast track at 10 seconds or less, the same threshold the update loop uses.
     */
    public void resumeMusic() {
        if (mGameState == GameStates.START) {
            if (mRemainingTime <= 10) {
                mFastMusic.play();
            } else {
                mIntroMusic.play();
            }
        }
    }

    /**
     * Children draw in attach order, so the background, bonus background, ore layer, bomb layer,
     * borders, bars, texts, effect layer and HUD layer stack from bottom to top.
     */
    @Override
    public void startScene() {

        // With binding on, move events keep going to the touch area that took the down event, here
        // the pause button.
        setTouchAreaBindingOnActionDownEnabled(true);
        setTouchAreaBindingOnActionMoveEnabled(true);

        mBackgroundSprite = new Sprite(0, 0, mBackgroundTextureRegion, mVertexBufferObjectManager);
        attachChild(mBackgroundSprite);

        // bonus time background, hidden until bonus time starts
        Vector<TextureRegion> textureRegions = Utils.TextureRegionsForAnimation("bg_bonustime", 1, 4, mBonusTimeBGSpritesheetTexturePackTextureRegionLibrary);
        mBonusTimeSprite = new NonTiledAnimatedSprite(0, 0, -1, textureRegions, mVertexBufferObjectManager);
        mBonusTimeSprite.setTimePerFrame(0.1f);
        mBonusTimeSprite.setScale(2);
        mBonusTimeSprite.animate();
        attachChild(mBonusTimeSprite);
        mBonusTimeSprite.setVisible(false);
        mBonusTimeSprite.setIgnoreUpdate(true);

        // Both board layers get the same clipping arguments, so bomb effects are cut to the same
        // area as the ores.
        mOreTableLayer = new ClippingEntity(0, 0, 13, 231, 455, 467);
        mBombEffectLayer = new ClippingEntity(0, 0, 13, 231, 455, 467);
        attachChild(mOreTableLayer);
        attachChild(mBombEffectLayer);

        TextureRegion textureRegion = mInGameSpritesheetTexturePackTextureRegionLibrary.get("ore_table_border_left.png");
        mLeftBorderSprite = new Sprite(0, 245, textureRegion, mVertexBufferObjectManager);
        attachChild(mLeftBorderSprite);
        mLeftBorderSprite.setVisible(false);
        mLeftBorderSprite.setIgnoreUpdate(true);
        // Looping red-white flash of two seconds per cycle; the sprite stays hidden with updates
        // ignored until triggerBonusTime, which clears this loop and registers it again.
        mLeftBorderSprite.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(new ColorModifier(1, new Color(1, 0, 0, 1), new Color(1, 1, 1, 1)),
                new ColorModifier(1, new Color(1, 1, 1, 1), new Color(1, 0, 0, 1)))));

        textureRegion = mInGameSpritesheetTexturePackTextureRegionLibrary.get("ore_table_border_right.png");
        mRightBorderSprite = new Sprite(469, 245, textureRegion, mVertexBufferObjectManager);
        attachChild(mRightBorderSprite);
        mRightBorderSprite.setVisible(false);
        mRightBorderSprite.setIgnoreUpdate(true);
        mRightBorderSprite.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(new ColorModifier(1, new Color(1, 0, 0, 1), new Color(1, 1, 1, 1)),
                new ColorModifier(1, new Color(1, 1, 1, 1), new Color(1, 0, 0, 1)))));

        textureRegion = mInGameSpritesheetTexturePackTextureRegionLibrary.get("ore_table_border_top.png");
        mTopBorderSprite = new Sprite(0, 265 - 48, textureRegion, mVertexBufferObjectManager);
        attachChild(mTopBorderSprite);
        mTopBorderSprite.setVisible(false);
        mTopBorderSprite.setIgnoreUpdate(true);
        mTopBorderSprite.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(new ColorModifier(1, new Color(1, 0, 0, 1), new Color(1, 1, 1, 1)),
                new ColorModifier(1, new Color(1, 1, 1, 1), new Color(1, 0, 0, 1)))));

        textureRegion = mInGameSpritesheetTexturePackTextureRegionLibrary.get("ore_table_border_bottom.png");
        mBottomBorderSprite = new Sprite(0, 265 + 409, textureRegion, mVertexBufferObjectManager);
        attachChild(mBottomBorderSprite);
        mBottomBorderSprite.setVisible(false);
        mBottomBorderSprite.setIgnoreUpdate(true);
        mBottomBorderSprite.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(new ColorModifier(1, new Color(1, 0, 0, 1), new Color(1, 1, 1, 1)),
                new ColorModifier(1, new Color(1, 1, 1, 1), new Color(1, 0, 0, 1)))));

        textureRegion = mInGameSpritesheetTexturePackTextureRegionLibrary.get("time_score_bar.png");
        Sprite timeScoreBarSprite = new Sprite(3, 5, textureRegion, mVertexBufferObjectManager);
        attachChild(timeScoreBarSprite);

        // updateTimeBar sets this mask's ratio, so the gauge sprite inside shrinks as time runs
        // out.
        mTimeGaugeMask = new ClippingXEntity(0, 0, 6, 14, 234, 40, 1);
        attachChild(mTimeGaugeMask);

        textureRegion = mInGameSpritesheetTexturePackTextureRegionLibrary.get("time_gauge.png");
        Sprite timeGaugeSprite = new Sprite(6, 14, textureRegion, mVertexBufferObjectManager);
        mTimeGaugeMask.attachChild(timeGaugeSprite);

        textureRegion = mInGameSpritesheetTexturePackTextureRegionLibrary.get("time_score_bar_border.png");
        Sprite timeScoreBarBorderSprite = new Sprite(3, 5, textureRegion, mVertexBufferObjectManager);
        attachChild(timeScoreBarBorderSprite);

        textureRegion = mInGameSpritesheetTexturePackTextureRegionLibrary.get("bonus_gauge_bg.png");
        Sprite bonusGaugeBGSprite = new Sprite(0, 102, textureRegion, mVertexBufferObjectManager);
        attachChild(bonusGaugeBGSprite);

        // updateBonusGaugeMask sets this mask's ratio from the bonus counter.
        mBonusGaugeMask = new ClippingReverseXEntity(0, 0, 88, 170, 365, 13, 1);
        attachChild(mBonusGaugeMask);

        textureRegion = mInGameSpritesheetTexturePackTextureRegionLibrary.get("bonus_gauge.png");
        Sprite bonusGaugeSprite = new Sprite(88, 170, textureRegion, mVertexBufferObjectManager);
        mBonusGaugeMask.attachChild(bonusGaugeSprite);

        // AndEngine sizes a Text's buffer from its initial string, so "X999" allows labels of up
        // to four characters; updateBonusMultiplierLabel replaces it at once with X1.
        mBonusMultiplierLabel = new Text(17, 160, mContext.getBigBrownFont(), "X999", new TextOptions(HorizontalAlign.CENTER), mVertexBufferObjectManager);
        attachChild(mBonusMultiplierLabel);
        updateBonusMultiplierLabel(1);

        // The formatted 999999999, "999,999,999", gives an eleven-character buffer for the score.
        mScoreText = new Text(310, 19, mContext.getBigBrownFont(), df.format(999999999L), new TextOptions(HorizontalAlign.CENTER), mVertexBufferObjectManager);
        attachChild(mScoreText);
        // Right-aligns the score so its right edge sits at x 462 (310 + 152).
        mScoreText.setX(310 + (152 - mScoreText.getWidthScaled()));
        // The initial "99" limits the time text to two digits.
        mTimeText = new Text(105, 17, mContext.getBigBrownFont(), "99", new TextOptions(HorizontalAlign.CENTER), mVertexBufferObjectManager);
        attachChild(mTimeText);
        mTimeTextRed = new Text(105, 17, mContext.getBigRedFont(), "99", new TextOptions(HorizontalAlign.CENTER), mVertexBufferObjectManager);
        attachChild(mTimeTextRed);

        // Down goes to handleTouchStarted, move to handleTouchMoved, and every other action, such
        // as up or cancel, to handleTouchEnded; returning true consumes the event.
        setOnSceneTouchListener(new IOnSceneTouchListener() {
            @Override
            public boolean onSceneTouchEvent(final Scene pScene, final TouchEvent pSceneTouchEvent) {
                if (pSceneTouchEvent.isActionDown()) {
                    handleTouchStarted(pSceneTouchEvent);
                }
                else if(pSceneTouchEvent.isActionMove()) {
                    handleTouchMoved(pSceneTouchEvent);
                } else {
                    handleTouchEnded(pSceneTouchEvent);
                }
                return true;
            }
        });

        // Effect and HUD layers are attached after the board layers so they draw above ores and
        // bombs.
        mEffectLayer = new Entity(0, 0);
        mHUDLayer = new Entity(0, 0);
        attachChild(mEffectLayer);
        attachChild(mHUDLayer);

        textureRegion = mInGameSpritesheetTexturePackTextureRegionLibrary.get("lock_ore.png");
        mLockSprite = new Sprite(0, 0, textureRegion, mVertexBufferObjectManager);
        mHUDLayer.attachChild(mLockSprite);
        mLockSprite.setVisible(false);

        textureRegion = mInGameSpritesheetTexturePackTextureRegionLibrary.get("hint.png");
        mHintSprite = new Sprite(0, 0, textureRegion, mVertexBufferObjectManager);
        mHUDLayer.attachChild(mHintSprite);
        // Alpha blending lets the hint's fade in and out show.
        mHintSprite.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        mHintSprite.setVisible(false);

        mPauseButton = new OpacityButtonSprite(410, 70,
                                            mPauseSpritesheetTexturePackTextureRegionLibrary.get("btn_pause_normal.png"), mVertexBufferObjectManager, new OpacityButtonSprite.OnClickListener() {
            @Override
            public void onClick(OpacityButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                pauseGame();
            }
        });
        mHUDLayer.attachChild(mPauseButton);
        registerTouchArea(mPauseButton);
        // Stays disabled through the ready-go animation until doneReadyGo enables it.
        mPauseButton.setEnabled(false);

        // The board is built last, after the layer it attaches ores to exists.
        initialGameStates();
    }

    /**
     * Freezes the round: sounds and music pause, the pause menu is pushed, and ignoring updates
     * stops the clock and every modifier on this scene and its children.
     */
    void pauseGame() {

        mSoundManager.pauseAll();
        if (mIntroMusic.isPlaying())
            mIntroMusic.pause();
        if (mFastMusic.isPlaying())
            mFastMusic.pause();

        mButtonUpSound.play();

        mContext.pushScene(OreBlitzActivity.Scenes.PAUSE_MENU);
        this.setIgnoreUpdate(true);
    }

    /**
     * Reverses pauseGame: updates resume, the track is chosen by the 10-second threshold, and the
     * pause menu is popped.
     */
    void resumeGame() {
        this.setIgnoreUpdate(false);
        mSoundManager.resumeAll();

        if (mRemainingTime <= 10) {
            mFastMusic.play();
        } else {
            mIntroMusic.play();
        }

        mContext.popScene();
    }

    /**
     * Starts a new round if startOneGame allows it, otherwise leaves through exitGame. The
     * teardown clears this scene's modifiers first so a pending tryMatch timer, swap delay or
     * falling-sound delay cannot fire against the new board, then detaches every effect and ore.
     */
    void restartGame() {
        if (mPlayer.startOneGame()) {
            //restart game here
            mContext.popScene();
            this.setIgnoreUpdate(false);

            clearEntityModifiers();
            mBombEffectLayer.clearEntityModifiers();
            mBombEffectLayer.detachChildren();
            mEffectLayer.clearEntityModifiers();
            mEffectLayer.detachChildren();
            mOreTableLayer.clearEntityModifiers();

            // Clean all sprites
            for (int i = 0; i < TABLE_WIDTH; ++i) {
                for (int j = 0; j < TABLE_HEIGHT; ++j) {
                    mOres[j][i].clearEntityModifiers();
                    mOreTableLayer.detachChild(mOres[j][i]);
                    mOres[j][i]=null;
                }
            }

            // With INIT set before initialGameStates, the initial match clearing starts no bombs,
            // effects or bonus points, and onManagedDraw plays the ready-go sequence again.
            mGameState = GameStates.INIT;
            // Ends a running bonus time and hides the old hint; both would stay on over the new table.
            stopBonustime();
            hideHint();
            initialGameStates();
        } else {
            exitGame();
        }
    }

    /**
     * Same teardown as restartGame, then returns to the online or offline start menu depending on
     * the player's mode.
     */
    void exitGame() {
        mContext.popScene();
        this.setIgnoreUpdate(false);

        clearEntityModifiers();
        mBombEffectLayer.clearEntityModifiers();
        mBombEffectLayer.detachChildren();
        mEffectLayer.clearEntityModifiers();
        mEffectLayer.detachChildren();
        mOreTableLayer.clearEntityModifiers();
        
        // Clean all sprites
        for (int i = 0; i < TABLE_WIDTH; ++i) {
            for (int j = 0; j < TABLE_HEIGHT; ++j) {
                mOres[j][i].clearEntityModifiers();
                mOreTableLayer.detachChild(mOres[j][i]);
                mOres[j][i]=null;
            }
        }

        if (mPlayer.isFacebook()) {
            // facebook mode
            mContext.changeSceneTo(OreBlitzActivity.Scenes.ONLINE_START_MENU);
        } else {
            // offline mode
            mContext.changeSceneTo(OreBlitzActivity.Scenes.OFFLINE_START_MENU);
        }
    }

    /**
     * Fills the board, clears any starting runs without animation, makes sure a move exists, then
     * resets score and counters; the score reset comes after matchUntilNoMatch because isAnyMatch
     * adds to mScore.
     */
    void initialGameStates() {

        // Dropping any old timer keeps putHoldingToTable from treating the new board as
        // mid-cascade.
        mTryMatchTimer = null;

        for (int i = 0; i < TABLE_WIDTH; ++i) {
            mIsAnimates[i] = -1;
            // initialize the whole table
            for (int j = 0; j < TABLE_HEIGHT; ++j) {
                final Ore newOre = new Ore();
                mOres[j][i] = newOre;
                mOreTableLayer.attachChild(newOre);
                CGPoint newPosition = positionInTableAtRowColumn(j, i);
                // Each new ore is placed exactly on its cell.
                newOre.setPosition(newPosition.x, newPosition.y);
            }
        }

        mIsReshuffling = false;
        // At INIT these steps start no bombs and show no effects, sounds or bonus points.
        matchUntilNoMatch();
        tryRefill();

        mHintCounter = 0;

        // 10 of 30 shows the bonus gauge one third full.
        mBonustimeCounter = 10;
        updateBonusGaugeMask();

        mBonusMultiplier = 1;
        updateBonusMultiplierLabel(mBonusMultiplier);

        mIsX5Activated = false;
        mIsSwapping = false;
        mIsDelayTryRefill = false;
        mIsReshuffling = false;
        mBombCallback = 0;

        // Falling speed for the first cascade step.
        falling_velocity = 1100;

        mComboCount = 1;
        mScore = 0;
        // The five-second option lengthens the round from 60 to 65 seconds.
        if (mPlayer.isEnableFiveSec())
            mTimeLimit = 65;
        else
            mTimeLimit = 60;
        mRemainingTime = mTimeLimit;
        updateTimeBar();

        mHasTimeOre = false;

        // Both spawn timers start between 6 and 10 seconds.
        resetBombGenCounter();
        resetTimeOreGenCounter();

        // A button from an earlier round is detached before a fresh one is made.
        if (mPlayer.isEnableBombGen()) {
            if (mTripleRushBtn != null)
                detachChild(mTripleRushBtn);
            mTripleRushBtn = new TripleRushBtn(mForbiddenPowerSpritesheetTexturePackTextureRegionLibrary,
                    mVertexBufferObjectManager);
            attachChild(mTripleRushBtn);
            mTripleRushBtn.setPosition(ORE_TABLE_CENTER_X, 50);
        } else if (mTripleRushBtn != null) {
            mTripleRushBtn.detachSelf();
            mTripleRushBtn = null;
        }

        // Picks a random column from 0 to 6; the top-row ore there gets multiplier 5, so matching
        // it later fires an X5 bomb.
        if (mPlayer.isEnableWormHole()) {
            int column = (int) (Math.random() * TABLE_WIDTH);
            mOres[TABLE_HEIGHT-1][column].setMultiplier(5);
        }
    }

    /**
     * The sprite rises 80 px in 0.294 s, drops 30 px in 0.252 s and fades out in 0.168 s, while
     * the separate FadeInModifier brings its alpha from 0 to full during the rise; at the end it
     * hands over to showGo and detaches itself.
     */
    private void startReadyGo() {
        TextureRegion textureRegion = mInGameSpritesheetTexturePackTextureRegionLibrary.get("ready.png");
        Sprite readySprite = new Sprite(75, 400, textureRegion, mVertexBufferObjectManager);
        mEffectLayer.attachChild(readySprite);
        readySprite.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        readySprite.setAlpha(0);
        readySprite.registerEntityModifier(new SequenceEntityModifier(
                new MoveByModifier(0.294f, 0, -80),
                new MoveByModifier(0.252f, 0, 30),
                new FadeOutModifier(0.168f, new IEntityModifier.IEntityModifierListener() {
                    @Override
                    public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                    }

                    @Override
                    public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                        showGo();
                        pItem.detachSelf();
                    }
                })));
        readySprite.registerEntityModifier(new FadeInModifier(0.294f));
        mReadySound.play();
    }

    /**
     * Same motion as the ready sprite, 0.714 s; its end calls doneReadyGo, so play starts about
     * 1.43 s after "ready" appears.
     */
    private void showGo() {
        TextureRegion textureRegion = mInGameSpritesheetTexturePackTextureRegionLibrary.get("go.png");
        Sprite goSprite = new Sprite(120, 400, textureRegion, mVertexBufferObjectManager);
        mEffectLayer.attachChild(goSprite);
        goSprite.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        goSprite.setAlpha(0);
        goSprite.registerEntityModifier(new SequenceEntityModifier(
                new MoveByModifier(0.294f, 0, -80),
                new MoveByModifier(0.252f, 0, 30),
                new FadeOutModifier(0.168f, new IEntityModifier.IEntityModifierListener() {
                    @Override
                    public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                    }

                    @Override
                    public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                        doneReadyGo();
                        pItem.detachSelf();
                    }
                })));
        goSprite.registerEntityModifier(new FadeInModifier(0.294f));
    }

    /**
     * Rewinding both tracks lets the update loop start the intro from its beginning on the first
     * frame of play.
     */
    private void doneReadyGo() {
        mGameState = GameStates.START;
        mPauseButton.setEnabled(true);
        mIntroMusic.seekTo(0);
        mFastMusic.seekTo(0);
        // With the bonus starter, a counter of 30 makes triggerBonusTime leave 10 and raise the
        // multiplier from 1 to 2.
        if (mPlayer.isEnableBonusStarter()) {
            mBonustimeCounter = 30;
            triggerBonusTime();
            updateBonusGaugeMask();
        }
    }

    /**
     * Keeps the score right-aligned at x 462 as its width changes.
     */
    void updateScoreText() {
        mScoreText.setText(df.format(mScore));
        mScoreText.setX(310 + (152 - mScoreText.getWidthScaled()));
    }

    /**
     * The gauge ratio is time left over the limit, e.g. 45 of 60 gives 0.75; the text shows whole
     * seconds truncated, so 9.9 shows 9.
     */
    void updateTimeBar() {
        mTimeGaugeMask.setXRatio(mRemainingTime / mTimeLimit);
        mTimeText.setText(String.valueOf((int) mRemainingTime));
        mTimeText.setX(140 - mTimeText.getWidthScaled());
        mTimeTextRed.setText(String.valueOf((int) mRemainingTime));
        // Both texts are placed using mTimeText's width, so they share one x.
        mTimeTextRed.setX(140 - mTimeText.getWidthScaled());

        // Above 10 seconds the brown text shows; at 10 or below, the red one does.
        if (mRemainingTime > 10) {
            mTimeText.setVisible(true);
            mTimeTextRed.setVisible(false);
        } else {
            mTimeText.setVisible(false);
            mTimeTextRed.setVisible(true);
        }
    }

    /**
     * Removing the touch listener ends all input; bonus time is ended only if a multiplier of 2 or
     * more is active.
     */
    private void showTimeup() {
        setOnSceneTouchListener(null);
        if (mBonusMultiplier >= 2) {
            stopBonustime();
        }
        TextureRegion textureRegion = mInGameSpritesheetTexturePackTextureRegionLibrary.get("timeup.png");
        Sprite timeupSprite = new Sprite(20, 400, textureRegion, mVertexBufferObjectManager);
        mEffectLayer.attachChild(timeupSprite);
        timeupSprite.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        timeupSprite.setAlpha(0);
        // Rises 80 px in 0.42 s, drops 30 px, holds for 0.42 s, then fades in 0.168 s before
        // doneShowTimeup.
        timeupSprite.registerEntityModifier(new SequenceEntityModifier(
                new MoveByModifier(0.42f, 0, -80),
                new MoveByModifier(0.252f, 0, 30),
                new DelayModifier(0.42f),
                new FadeOutModifier(0.168f, new IEntityModifier.IEntityModifierListener() {
                    @Override
                    public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                    }

                    @Override
                    public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                        doneShowTimeup();
                        pItem.detachSelf();
                    }
                })));
        timeupSprite.registerEntityModifier(new FadeInModifier(0.42f));
        mTimeupSound.play();

        // report the player progress
        mPlayerProgressInfo = mPlayer.reportFinishGameWithScore(mScore, 1);
    }

    private void doneShowTimeup() {
        // Posts the scene change to the update thread instead of running it inside the modifier
        // callback.
        mContext.runOnUpdateThread(new Runnable() {
            @Override
            public void run() {
                mContext.changeSceneTo(OreBlitzActivity.Scenes.TOTAL_SCORE, mPlayerProgressInfo);
            }
        });
    }

    /**
     * The ready-go sequence starts on the second draw after INIT, so the scene has drawn at least
     * once before the spinner is hidden.
     */
    @Override
    protected void onManagedDraw(GLState pGLState, Camera pCamera) {
        super.onManagedDraw(pGLState, pCamera);

        if (mGameState == GameStates.INIT) {
            mGameState = GameStates.PRE_READY;
        } else if (mGameState == GameStates.PRE_READY) {
            mGameState = GameStates.READY;
            mContext.hideSpinner();
            startReadyGo();
        }
    }

    @Override
    protected void onManagedUpdate(float pSecondsElapsed) {
        super.onManagedUpdate(pSecondsElapsed);

        // The clock and every play timer advance only while no bomb is counted or on screen, so
        // running bombs freeze time.
        if (mGameState == GameStates.START) {
            if (mBombCallback <= 0 && mBombEffectLayer.getChildCount() <= 0) {
                mRemainingTime -= pSecondsElapsed;

                // At zero the round ends at once if no scene modifier is pending; otherwise
                // LAST_WAVE waits for the cascade to finish.
                if (mRemainingTime <= 0) {
                    mRemainingTime = 0;
                    mPauseButton.setEnabled(false);
                    mFastMusic.stop();
                    updateTimeBar();
                    if (getEntityModifierCount() == 0) {
                        mGameState = GameStates.END;
                        showTimeup();
                    } else {
                        mGameState = GameStates.LAST_WAVE;
                    }
                } else {
                    // Rebuilds the texts only when the whole-second value changes: going from
                    // 59.98 to 59.01 causes no rebuild, reaching 58.99 causes one.
                    if (mPreviousRemainingTime != (int) mRemainingTime) {
                        mPreviousRemainingTime = (int) mRemainingTime;
                        updateTimeBar();
                    }
                    // At 10 seconds or less the fast track starts from its beginning and the intro
                    // pauses.
                    if (mRemainingTime <= 10) {
                        if (!mFastMusic.isPlaying()) {
                            if (mIntroMusic.isPlaying()) {
                                mIntroMusic.pause();
                            }
                            mFastMusic.seekTo(0);
                            mFastMusic.play();
                        }
                    }
                    // A time ore can push time back above 10, and then the intro restarts from its
                    // beginning.
                    if (mRemainingTime > 10) {
                        if (!mIntroMusic.isPlaying()) {
                            if (mFastMusic.isPlaying()) {
                                mFastMusic.pause();
                            }
                            mIntroMusic.seekTo(0);
                            mIntroMusic.play();
                        }
                    }
                }

                if (mBonustimeCounter > 0) {
                    // The drain per second is 1.3 + multiplier / 10. At X2 that is 1.5 per second,
                    // so a counter of 10 empties in about 6.7 s and drops a level; at X1 the
                    // counter just reaches 0.
                    mBonustimeCounter = Math.max(mBonustimeCounter - pSecondsElapsed * (1.3f + (float) mBonusMultiplier / 10),
                                                 0);

                    if (mBonustimeCounter == 0 && mBonusMultiplier > 1) {
                        degradeBonusTime();
                    }
                    updateBonusGaugeMask();
                }

                if (mHintCounter < 3) {
                    mHintCounter += pSecondsElapsed;

                    // The counter stops once it reaches 3, so showHint runs once until hideHint
                    // zeroes the counter.
                    if (mHintCounter >= 3) {
                        showHint();
                    }
                }

                if (mPlayer.isEnableTimeOre()) {
                    // When the timer runs out, the spawn is skipped if a time ore is already out,
                    // and the timer is rerolled either way.
                    if (mTimeOreGenCounter <= 0) {
                        if (!mHasTimeOre)
                            genTimeOre();
                        resetTimeOreGenCounter();
                    } else {
                        mTimeOreGenCounter -= pSecondsElapsed;
                    }
                }

                if (mPlayer.isEnableBombGen()) {
                    // A special ore spawns every 6 to 10 seconds while bomb generation is enabled.
                    if (mBombGenCounter <= 0) {
                        genSpecialOre();
                        resetBombGenCounter();
                    } else {
                        mBombGenCounter -= pSecondsElapsed;
                    }
                }

            }
        } else if (mGameState == GameStates.LAST_WAVE) {
            // Ends the round once no bomb is counted and no scene modifier, such as a pending
            // tryMatch or swap delay, remains.
            if (mBombCallback == 0 && getEntityModifierCount() == 0) {
                mGameState = GameStates.END;
                showTimeup();
            }
        }
    }

    /**
     * Candidates are ores with no pending multiplier and multiplier 1; one of them, chosen
     * uniformly, becomes the time ore.
     */
    void genTimeOre() {
        Vector<Ore> candidates = new Vector<Ore>();

        // Find candidate ore for spawning time ore
        for (int row = 0; row < TABLE_HEIGHT; ++row) {
            for (int col = 0; col < TABLE_WIDTH; ++col) {
                final Ore ele = mOres[row][col];
                if (ele.getIsGonnaBeMultiply() == -1 && ele.getMultiplier() == 1) {
                    candidates.add(ele);
                }
            }
        }

        // Randomly spawn one time ore in candidates
        int random = (int) (Math.random() * candidates.size());
        if (random >= candidates.size())
            random -= 1;
        Ore targetOre = candidates.get(random);
        targetOre.beTimeOre();
        mHasTimeOre = true;
    }

    /**
     * Math.random is below 1, so the delay is at least 6 and below 10 seconds.
     */
    void resetTimeOreGenCounter() {
        mTimeOreGenCounter = (float) (6 + Math.random() * 4); // 6~10
    }

    /**
     * Centres the label on x 43.5 (17 + 26.5); a width of 40 puts its left edge at 23.5.
     */
    void updateBonusMultiplierLabel(int pMultiplier) {
        mBonusMultiplierLabel.setText("X" + String.valueOf(pMultiplier));
        mBonusMultiplierLabel.setX(17 + (26.5f - mBonusMultiplierLabel.getWidthScaled()/2));
    }

    /**
     * Returns to normal play: X1, the gauge at 10 of 30, the bonus background and border flashing
     * stopped and hidden, and the normal background shown.
     */
    void stopBonustime() {
        mBonustimeCounter = 10;
        mBonusMultiplier = 1;
        updateBonusMultiplierLabel(mBonusMultiplier);
        mBonusTimeSprite.setIgnoreUpdate(true);
        mBonusTimeSprite.setVisible(false);

        mBottomBorderSprite.clearEntityModifiers();
        mBottomBorderSprite.setIgnoreUpdate(true);
        mBottomBorderSprite.setVisible(false);

        mTopBorderSprite.clearEntityModifiers();
        mTopBorderSprite.setIgnoreUpdate(true);
        mTopBorderSprite.setVisible(false);

        mLeftBorderSprite.clearEntityModifiers();
        mLeftBorderSprite.setIgnoreUpdate(true);
        mLeftBorderSprite.setVisible(false);

        mRightBorderSprite.clearEntityModifiers();
        mRightBorderSprite.setIgnoreUpdate(true);
        mRightBorderSprite.setVisible(false);

        mBackgroundSprite.setVisible(true);

        updateBonusGaugeMask();
    }

    /**
     * Halves the multiplier with integer division, so X5 or X4 becomes X2, and X3 or X2 becomes
     * X1, which ends bonus time; each drop refills the gauge to 10.
     */
    void degradeBonusTime() {
        mBonustimeCounter = 10;
        mBonusMultiplier = Math.max(mBonusMultiplier / 2, 1);
        mBonusDownSound.play();

        if (mBonusMultiplier == 1) {
            stopBonustime();
        } else {
            updateBonusMultiplierLabel(mBonusMultiplier);
        }
    }

    /**
     * Each 20 of counter above 10 buys one level: while the counter is at least 30 it loses 20 and
     * the multiplier gains 1. For example, 55 at X1 goes to 35 at X2 and then 15 at X3. The
     * counter is then raised to at least 10.
     */
    void triggerBonusTime() {
        while (mBonustimeCounter >= 30) {
            mBonustimeCounter -= 20;
            mBonusMultiplier += 1;
        }
        mBonustimeCounter = Math.max(mBonustimeCounter, 10);
        updateBonusMultiplierLabel(mBonusMultiplier);

        mBonusTimeSprite.setIgnoreUpdate(false);
        mBonusTimeSprite.setVisible(true);

        // Clearing before registering keeps a repeated trigger from stacking a second flash loop
        // on each border.
        mBottomBorderSprite.clearEntityModifiers();
        mBottomBorderSprite.setIgnoreUpdate(false);
        mBottomBorderSprite.setVisible(true);
        mBottomBorderSprite.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(new ColorModifier(1, new Color(1, 0, 0, 1), new Color(1, 1, 1, 1)),
                new ColorModifier(1, new Color(1, 1, 1, 1), new Color(1, 0, 0, 1)))));

        mTopBorderSprite.clearEntityModifiers();
        mTopBorderSprite.setIgnoreUpdate(false);
        mTopBorderSprite.setVisible(true);
        mTopBorderSprite.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(new ColorModifier(1, new Color(1, 0, 0, 1), new Color(1, 1, 1, 1)),
                new ColorModifier(1, new Color(1, 1, 1, 1), new Color(1, 0, 0, 1)))));

        mLeftBorderSprite.clearEntityModifiers();
        mLeftBorderSprite.setIgnoreUpdate(false);
        mLeftBorderSprite.setVisible(true);
        mLeftBorderSprite.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(new ColorModifier(1, new Color(1, 0, 0, 1), new Color(1, 1, 1, 1)),
                new ColorModifier(1, new Color(1, 1, 1, 1), new Color(1, 0, 0, 1)))));

        mRightBorderSprite.clearEntityModifiers();
        mRightBorderSprite.setIgnoreUpdate(false);
        mRightBorderSprite.setVisible(true);
        mRightBorderSprite.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(new ColorModifier(1, new Color(1, 0, 0, 1), new Color(1, 1, 1, 1)),
                new ColorModifier(1, new Color(1, 1, 1, 1), new Color(1, 0, 0, 1)))));

        // The bonus background replaces the normal one while bonus time runs.
        mBackgroundSprite.setVisible(false);
        mBonusUpSound.play();
    }

    void updateBonusGaugeMask() {
        // For example, a counter of 15 shows half, and anything from 30 up shows full.
        mBonusGaugeMask.setXRatio(Math.min(1, mBonustimeCounter / 30));
    }

    /**
     * Candidates exclude time ores and ores with a pending multiplier or a multiplier other than
     * 1; the chosen one gets multiplier 2, 3 or 4 through setMultiplierByBombGen.
     */
    public void genSpecialOre() {

        Vector<Ore> candidates = new Vector<Ore>();

        // Find candidate ore for spawning bonus ore
        for (int row = 0; row < TABLE_HEIGHT; ++row) {
            for (int col = 0; col < TABLE_WIDTH; ++col) {
                final Ore ele = mOres[row][col];
                if (ele.getIsGonnaBeMultiply() == -1 &&
                    ele.getMultiplier() == 1 &&
                    !ele.isTimeOre()) {
                    candidates.add(ele);
                }
            }
        }

        // Randomly spawn one special ore in candidates
        int randomOreIndex = (int) (Math.random() * candidates.size());
        if (randomOreIndex >= candidates.size())
            randomOreIndex -= 1;
        // random multiply 2~4
        int randomMultiply = (int) (Math.random() * 3) + 2;

        Ore targetOre = candidates.get(randomOreIndex);
        targetOre.setMultiplierByBombGen(randomMultiply);
        mBallFxSound.play();
    }

    void resetBombGenCounter() {
        mBombGenCounter = (float) (6 + Math.random() * 4); // 6~10
    }

    /**
     * Every cell with a move that makes a run repositions the hint, so it ends on the last such
     * cell in scan order: the highest row with a move, then the rightmost such cell in that row.
     */
    void showHint() {
        for (int row = 0; row < TABLE_HEIGHT; ++row) {
            for (int col = 0; col < TABLE_WIDTH; ++col) {
                // trySwapForCheck rejects out-of-range neighbours, so edge cells need no extra
                // checks.
                if (trySwapForCheck(row, col, row+1, col) ||
                    trySwapForCheck(row, col, row-1, col) ||
                    trySwapForCheck(row, col, row, col+1) ||
                    trySwapForCheck(row, col, row, col-1)) {
                    mHintSprite.clearEntityModifiers();
                    final CGPoint hintPosition = positionInTableAtRowColumn(row, col);
                    // Shifted 22 px left of and above the cell's position.
                    mHintSprite.setPosition(hintPosition.x-22, hintPosition.y-22);
                    mHintSprite.setVisible(true);
                    mHintSprite.setAlpha(0);
                    mHintSprite.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(
                        new FadeInModifier(0.5f),
                        new FadeOutModifier(0.5f))));
                }
            }
        }
    }

    /**
     * Zeroing the counter restarts the three-second wait.
     */
    void hideHint() {
        mHintSprite.clearEntityModifiers();
        mHintSprite.setVisible(false);
        mHintCounter = 0;
    }

    void showLock(int row, int col) {
        CGPoint tablePosition = positionInTableAtRowColumn(row, col);
        mLockSprite.setPosition(tablePosition.x, tablePosition.y);
        mLockSprite.setVisible(true);
    }

    void hideLock() {
        mLockSprite.setVisible(false);
    }

    /**
     * Handles a touch-down during START. The triple-rush button is checked first; then, if no bomb
     * is active, the touch either selects an ore or swaps the held ore with a neighbour.
     */
    public void handleTouchStarted(final TouchEvent pSceneTouchEvent) {

        if (mGameState.ordinal() == GameStates.START.ordinal()) {

            CGPoint touchLocation = new CGPoint(pSceneTouchEvent.getX(), pSceneTouchEvent.getY());

            // The button is tested before the bomb check, so it works while bombs run. A trigger
            // adds 30 to the gauge: 12 at X1 becomes 42, then 22 at X2.
            if (mTripleRushBtn != null && mTripleRushBtn.inRect(touchLocation)) {
                if (mTripleRushBtn.trigger()) {
                    mBonustimeCounter += 30;
                    triggerBonusTime();
                    updateBonusGaugeMask();
                    mTripleRushBtn = null;
                }
            }

            // There might be some working bombs.
            // Disable touch during bombs activated.
            if (mBombCallback <= 0 && mBombEffectLayer.getChildCount() <=0) {

                // Clamp the touch location into the ore table.
                if (touchLocation.x > 0) {
                    touchLocation.x = Math.max(touchLocation.x, ORE_TABLE_LEFT_MARGIN);
                }
                if (touchLocation.x <= 480) {
                    touchLocation.x = Math.min(touchLocation.x, 467.5f);
                }

                if (touchLocation.y > 210) {
                    touchLocation.y = Math.max(touchLocation.y, 300);
                }
                if (touchLocation.y <= 640 + 100) {
                    touchLocation.y = Math.min(touchLocation.y, 640);
                }

                // For example, (200, 500) maps to column 2 and row 2: (200 − 16) / 64.5 is 2.85,
                // and 500 lies between row 2's top at 498 and row 1's top at 562.5.
                final TableIndex touchIndex = indexInTableAtPosition(touchLocation);
                final int row = touchIndex.row;
                final int col = touchIndex.column;

                // Outside the table or on a busy ore, drop the selection.
                if (col >= TABLE_WIDTH || col < 0 ||
                    row >= TABLE_HEIGHT || row < 0 ||
                    (mIsAnimates[col] >= 0 && row >= mIsAnimates[col]) ||
                    mOres[row][col].getEntityModifierCount() > 0 ||
                    mOres[row][col].getMatch() ||
                    mOres[row][col].getIsBeingBombed()) {
                    mFirstOreIndex = null;
                    mWaitForTouchMoved = false;
                    hideLock();
                    return;
                }

                // A second touch on an orthogonal neighbour of the held ore swaps the two, as long
                // as the held ore is still idle; if it is not, the touch is ignored and the
                // selection kept.
                if (mFirstOreIndex != null &&
                    ((((row+1 == mFirstOreIndex.row) || (row-1 == mFirstOreIndex.row)) && (mFirstOreIndex.column == col)) ||
                    (((col+1 == mFirstOreIndex.column) || (col-1 == mFirstOreIndex.column)) && (mFirstOreIndex.row == row)))) {

                    if ((mIsAnimates[mFirstOreIndex.column] >= 0 && mFirstOreIndex.row >= mIsAnimates[mFirstOreIndex.column])||
                        mOres[mFirstOreIndex.row][mFirstOreIndex.column].getEntityModifierCount() > 0 ||
                        mOres[mFirstOreIndex.row][mFirstOreIndex.column].getMatch() ||
                        mOres[mFirstOreIndex.row][mFirstOreIndex.column].getIsBeingBombed()) {
                        return;
                    }

                    // A tap-to-swap goes through the same animated path as a drag.
                    tryPutHoldingToTable(mFirstOreIndex.row, mFirstOreIndex.column, row, col);
                    mFirstOreIndex = null;
                    mIsSwapping = true;
                    mWaitForTouchMoved = false;

                    hideLock();
                } else {
                    if (mFirstOreIndex != null) {
                        mFirstOreIndex = null;
                    }
                    mFirstOreIndex = new TableIndex(row, col);
                    mWaitForTouchMoved = true;
                    showLock(row, col);
                }

                // Only touches that reach a selection or a swap reset the hint; rejected cells
                // return before this.
                hideHint();
                mHintCounter = 0;
            }
        }
    }


    /**
     * Handles a drag from the held ore. Once the finger leaves the ore's cell, the neighbour in
     * the drag direction is swapped if it is idle, and further moves are ignored until the next
     * selection.
     */
    public void handleTouchMoved(final TouchEvent pSceneTouchEvent) {

        if (mWaitForTouchMoved && mFirstOreIndex != null) {

            if (mBombCallback > 0 || mGameState.ordinal() ==  GameStates.READY.ordinal()) {
                return;
            }

            // Clamp the touch location into the ore table.
            CGPoint touchLocation = new CGPoint(pSceneTouchEvent.getX(), pSceneTouchEvent.getY());

            if (touchLocation.x > 0) {
                touchLocation.x = Math.max(touchLocation.x, ORE_TABLE_LEFT_MARGIN);
            }
            if (touchLocation.x <= 480) {
                touchLocation.x = Math.min(touchLocation.x, 467.5f);
            }

            if (touchLocation.y > 210) {
                touchLocation.y = Math.max(touchLocation.y, 300);
            }
            if (touchLocation.y <= 640 + 100) {
                touchLocation.y = Math.min(touchLocation.y, 640);
            }

            final TableIndex touchIndex = indexInTableAtPosition(touchLocation);
            final int firstOreRow = mFirstOreIndex.row;
            final int firstOreColumn = mFirstOreIndex.column;
            final int row = touchIndex.row;
            final int col = touchIndex.column;

            if ((mIsAnimates[firstOreColumn] >= 0 && firstOreRow >= mIsAnimates[firstOreColumn]) ||
                mOres[firstOreRow][firstOreColumn].getEntityModifierCount() > 0 ||
                mOres[firstOreRow][firstOreColumn].getMatch() ||
                mOres[firstOreRow][firstOreColumn].getIsBeingBombed() ||
                (firstOreColumn == col && firstOreRow == row)) {
                return;
            }

            final CGPoint firstOrePosition = positionInTableAtRowColumn(firstOreRow, firstOreColumn);

            // Deltas are measured from the held ore's top-left corner, not its centre, and screen
            // y grows downward, so a negative yDelta means the finger is above that corner.
            final float xDelta = touchLocation.x - firstOrePosition.x;
            final float yDelta = touchLocation.y - firstOrePosition.y;

            boolean swapped = false;

            // Same row: swap right when xDelta is 0 or more, otherwise left.
            if (firstOreRow == row) {

                if (xDelta >= 0) {
                    if ((firstOreColumn + 1 < TABLE_WIDTH) &&
                        !(mIsAnimates[firstOreColumn + 1] >= 0 && firstOreRow >= mIsAnimates[firstOreColumn + 1]) &&
                        !(mOres[firstOreRow][firstOreColumn + 1].getEntityModifierCount() > 0) &&
                        !mOres[firstOreRow][firstOreColumn + 1].getMatch() &&
                        !mOres[firstOreRow][firstOreColumn + 1].getIsBeingBombed()) {
                        tryPutHoldingToTable(firstOreRow, firstOreColumn, firstOreRow, firstOreColumn+1);
                        swapped = true;
                    }
                } else {
                    if ((firstOreColumn - 1 >= 0) &&
                        !(mIsAnimates[firstOreColumn - 1] >= 0 && firstOreRow >= mIsAnimates[firstOreColumn - 1]) &&
                        !(mOres[firstOreRow][firstOreColumn - 1].getEntityModifierCount() > 0) &&
                        !mOres[firstOreRow][firstOreColumn - 1].getMatch() &&
                        !mOres[firstOreRow][firstOreColumn - 1].getIsBeingBombed()) {
                        tryPutHoldingToTable(firstOreRow, firstOreColumn, firstOreRow, firstOreColumn-1);
                        swapped = true;
                    }
                }

            } else if (firstOreColumn == col) {

                if (yDelta < 0) {
                    if ((firstOreRow + 1 < TABLE_HEIGHT) &&
                        !(mIsAnimates[firstOreColumn] >= 0 && firstOreRow + 1 >= mIsAnimates[firstOreColumn]) &&
                        !(mOres[firstOreRow + 1][firstOreColumn].getEntityModifierCount() > 0) &&
                        !mOres[firstOreRow + 1][firstOreColumn].getMatch() &&
                        !mOres[firstOreRow + 1][firstOreColumn].getIsBeingBombed()) {
                        tryPutHoldingToTable(firstOreRow, firstOreColumn, firstOreRow+1, firstOreColumn);
                        swapped = true;
                    }
                } else {
                    if ((firstOreRow - 1 >= 0) &&
                        !(mIsAnimates[firstOreColumn] >= 0 && firstOreRow - 1 >= mIsAnimates[firstOreColumn]) &&
                        !(mOres[firstOreRow - 1][firstOreColumn].getEntityModifierCount() > 0) &&
                        !mOres[firstOreRow - 1][firstOreColumn].getMatch() &&
                        !mOres[firstOreRow - 1][firstOreColumn].getIsBeingBombed()) {
                        tryPutHoldingToTable(firstOreRow, firstOreColumn, firstOreRow-1, firstOreColumn);
                        swapped = true;
                    }
                }

            } else {

                if (Math.abs(xDelta) >= Math.abs(yDelta)) {
                    if (xDelta >= 0 &&
                        ((firstOreColumn + 1 < TABLE_WIDTH) &&
                        !(mIsAnimates[firstOreColumn + 1] >= 0 && firstOreRow >= mIsAnimates[firstOreColumn + 1]) &&
                        !(mOres[firstOreRow][firstOreColumn + 1].getEntityModifierCount() > 0) &&
                        !mOres[firstOreRow][firstOreColumn + 1].getMatch() &&
                        !mOres[firstOreRow][firstOreColumn + 1].getIsBeingBombed())) {
                        tryPutHoldingToTable(firstOreRow, firstOreColumn, firstOreRow, firstOreColumn+1);
                        swapped = true;
                    } else if (xDelta <= 0 &&
                               ((firstOreColumn - 1 >= 0) &&
                               !(mIsAnimates[firstOreColumn - 1] >= 0 && firstOreRow >= mIsAnimates[firstOreColumn - 1]) &&
                               !(mOres[firstOreRow][firstOreColumn - 1].getEntityModifierCount() > 0) &&
                               !mOres[firstOreRow][firstOreColumn - 1].getMatch() &&
                               !mOres[firstOreRow][firstOreColumn - 1].getIsBeingBombed())) {
                        tryPutHoldingToTable(firstOreRow, firstOreColumn, firstOreRow, firstOreColumn-1);
                        swapped = true;
                    } else if (yDelta < 0 &&
                               ((firstOreRow + 1 < TABLE_HEIGHT) &&
                               !(mIsAnimates[firstOreColumn] >= 0 && firstOreRow + 1 >= mIsAnimates[firstOreColumn]) &&
                               !(mOres[firstOreRow + 1][firstOreColumn].getEntityModifierCount() > 0) &&
                               !mOres[firstOreRow + 1][firstOreColumn].getMatch() &&
                               !mOres[firstOreRow + 1][firstOreColumn].getIsBeingBombed())) {
                        tryPutHoldingToTable(firstOreRow, firstOreColumn, firstOreRow+1, firstOreColumn);
                        swapped = true;
                    } else if (yDelta >= 0 &&
                               ((firstOreRow - 1 >= 0) &&
                               !(mIsAnimates[firstOreColumn] >= 0 && firstOreRow - 1 >= mIsAnimates[firstOreColumn]) &&
                               !(mOres[firstOreRow - 1][firstOreColumn].getEntityModifierCount() > 0) &&
                               !mOres[firstOreRow - 1][firstOreColumn].getMatch() &&
                               !mOres[firstOreRow - 1][firstOreColumn].getIsBeingBombed())) {
                        tryPutHoldingToTable(firstOreRow, firstOreColumn, firstOreRow-1, firstOreColumn);
                        swapped = true;
                    }

                } else {

                    if (yDelta < 0 &&
                        ((firstOreRow + 1 < TABLE_HEIGHT) &&
                        !(mIsAnimates[firstOreColumn] >= 0 && firstOreRow + 1 >= mIsAnimates[firstOreColumn]) &&
                        !(mOres[firstOreRow + 1][firstOreColumn].getEntityModifierCount() > 0) &&
                        !mOres[firstOreRow + 1][firstOreColumn].getMatch() &&
                        !mOres[firstOreRow + 1][firstOreColumn].getIsBeingBombed())) {
                        tryPutHoldingToTable(firstOreRow, firstOreColumn, firstOreRow+1, firstOreColumn);
                        swapped = true;
                    } else if (yDelta >= 0 &&
                               ((firstOreRow - 1 >= 0) &&
                               !(mIsAnimates[firstOreColumn] >= 0 && firstOreRow - 1 >= mIsAnimates[firstOreColumn]) &&
                               !(mOres[firstOreRow - 1][firstOreColumn].getEntityModifierCount() > 0) &&
                               !mOres[firstOreRow - 1][firstOreColumn].getMatch() &&
                               !mOres[firstOreRow - 1][firstOreColumn].getIsBeingBombed())) {
                        tryPutHoldingToTable(firstOreRow, firstOreColumn, firstOreRow-1, firstOreColumn);
                        swapped = true;
                    } else if (xDelta >= 0 &&
                               ((firstOreColumn + 1 < TABLE_WIDTH) &&
                               !(mIsAnimates[firstOreColumn + 1] >= 0 && firstOreRow >= mIsAnimates[firstOreColumn + 1]) &&
                               !(mOres[firstOreRow][firstOreColumn + 1].getEntityModifierCount() > 0) &&
                               !mOres[firstOreRow][firstOreColumn + 1].getMatch() &&
                               !mOres[firstOreRow][firstOreColumn + 1].getIsBeingBombed())) {
                        tryPutHoldingToTable(firstOreRow, firstOreColumn, firstOreRow, firstOreColumn + 1);
                        swapped = true;
                    } else if (xDelta <= 0 &&
                               ((firstOreColumn - 1 >= 0) &&
                               !(mIsAnimates[firstOreColumn - 1] >= 0 && firstOreRow >= mIsAnimates[firstOreColumn - 1]) &&
                               !(mOres[firstOreRow][firstOreColumn - 1].getEntityModifierCount() > 0) &&
                               !mOres[firstOreRow][firstOreColumn - 1].getMatch() &&
                               !mOres[firstOreRow][firstOreColumn - 1].getIsBeingBombed())) {
                        tryPutHoldingToTable(firstOreRow, firstOreColumn, firstOreRow, firstOreColumn-1);
                        swapped = true;
                    }
                }
            }

            // After a swap the selection ends, so one drag swaps at most once.
            if (swapped) {
                mFirstOreIndex = null;
                mIsSwapping = true;
                mWaitForTouchMoved = false;

                hideLock();
            }

        }
    }

    /**
     * Lifting only ends the drag; the selection stays, so a later tap on a neighbour can swap.
     */
    public void handleTouchEnded(final TouchEvent pSceneTouchEvent) {
        mWaitForTouchMoved = false;
    }

    /**
     * Slides both sprites toward each other's place for 0.1 s while mOres is left unchanged; a
     * delay of the same 0.1 s then calls putHoldingToTable with the two indices carried as the
     * modifier's arguments. During the slide both ores have modifiers, so touches refuse them.
     */
    private void tryPutHoldingToTable(int firstOreRow, int firstOreColumn, int secondOreRow, int secondOreColumn) {
        Ore firstOre = mOres[firstOreRow][firstOreColumn];
        Ore secondOre = mOres[secondOreRow][secondOreColumn];

        // Make it look like swapping
        firstOre.registerEntityModifier(new MoveModifier(0.1f,
                firstOre.getX(), secondOre.getX(),
                firstOre.getY(), secondOre.getY()));
        secondOre.registerEntityModifier(new MoveModifier(0.1f,
                secondOre.getX(), firstOre.getX(),
                secondOre.getY(), firstOre.getY()));
        Vector<TableIndex> tableIndices = new Vector<TableIndex>();
        tableIndices.add(new TableIndex(firstOreRow, firstOreColumn));
        tableIndices.add(new TableIndex(secondOreRow, secondOreColumn));

        this.registerEntityModifier(new ArgumentDelayModifier<TableIndex>(0.1f, new IEntityModifier.IEntityModifierListener() {
            @Override
            public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
            }

            @Override
            public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                // The cast recovers the argument list handed in as tableIndices.
                final ArgumentDelayModifier<TableIndex> modifier = (ArgumentDelayModifier<TableIndex>) pModifier;
                final TableIndex firstIndex = modifier.mArguments.get(0);
                final TableIndex secondIndex = modifier.mArguments.get(1);
                // then really put the ore into the table
                putHoldingToTable(firstIndex.row, firstIndex.column, secondIndex.row, secondIndex.column);
            }
        }, tableIndices));
    }

    /**
     * Commits the swap in mOres and keeps it if either cell now lies in a run of three or more,
     * returning true. Otherwise it swaps back, slides the sprites home, shakes the table and
     * returns false. The sprites already sit in their new places from tryPutHoldingToTable's
     * slide.
     */
    public boolean putHoldingToTable(int firstOreRow, int firstOreColumn, int secondOreRow, int secondOreColumn) {
        Vector<TableIndex> firstMatchedTablePositions;
        Vector<TableIndex> secondMatchedTablePositions;

        // swap two ore
        Ore tmpOre = mOres[firstOreRow][firstOreColumn];
        mOres[firstOreRow][firstOreColumn] = mOres[secondOreRow][secondOreColumn];
        mOres[secondOreRow][secondOreColumn] = tmpOre;

        // check if any match is created
        firstMatchedTablePositions = traverse(firstOreRow, firstOreColumn);
        secondMatchedTablePositions = traverse(secondOreRow, secondOreColumn);
        if (firstMatchedTablePositions.size() >= 3 || secondMatchedTablePositions.size() >= 3) {
            // A kept swap ends mIsSwapping here and drops any deferred refill, because the match
            // cycle that follows ends in tryRefill itself.
            mIsDelayTryRefill = false;
            mIsSwapping = false;

            // isAnyMatch clears every mark at the pending step, so these marks only keep touches
            // off the new runs until then, while bombs in them fire at once.
            if (mTryMatchTimer != null) {
                // A match cycle is pending: mark both match sets now
                final int oreCountMax1 = firstMatchedTablePositions.size();
                for (int i = 0; i < oreCountMax1; ++i) {
                    TableIndex matchOreIndex = firstMatchedTablePositions.get(i);
                    Ore matchOre = mOres[matchOreIndex.row][matchOreIndex.column];
                    matchOre.setMatch(true);
                    if (matchOre.getMultiplier() >= 2)
                        processBomb(matchOreIndex.row, matchOreIndex.column);
                }
                final int oreCountMax2 = secondMatchedTablePositions.size();
                for (int i = 0; i < oreCountMax2; ++i) {
                    TableIndex matchOreIndex = secondMatchedTablePositions.get(i);
                    Ore matchOre = mOres[matchOreIndex.row][matchOreIndex.column];
                    matchOre.setMatch(true);
                    if (matchOre.getMultiplier() >= 2)
                        processBomb(matchOreIndex.row, matchOreIndex.column);
                }
            } else {
                // No cascade is pending, so the first match step runs now.
                tryMatch();
            }
            hideHint();
            return true;
        } else {
            // no match, restore two ore
            tmpOre = mOres[firstOreRow][firstOreColumn];
            mOres[firstOreRow][firstOreColumn] = mOres[secondOreRow][secondOreColumn];
            mOres[secondOreRow][secondOreColumn] = tmpOre;

            // Make it look like no deal
            Ore firstOre = mOres[firstOreRow][firstOreColumn];
            Ore secondOre = mOres[secondOreRow][secondOreColumn];
            CGPoint firstOrePosition = positionInTableAtRowColumn(firstOreRow, firstOreColumn);
            CGPoint secondOrePosition = positionInTableAtRowColumn(secondOreRow, secondOreColumn);

            // Clearing first replaces any slide still running, so the ores head straight home.
            firstOre.clearEntityModifiers();
            firstOre.registerEntityModifier(new MoveModifier(0.1f,
                    firstOre.getX(), firstOrePosition.x,
                    firstOre.getY(), firstOrePosition.y));
            secondOre.clearEntityModifiers();
            secondOre.registerEntityModifier(new MoveModifier(0.1f,
                    secondOre.getX(), secondOrePosition.x,
                    secondOre.getY(), secondOrePosition.y));

            // After the 0.1 s slide home, doneSwapping clears mIsSwapping and runs any refill
            // deferred meanwhile.
            this.registerEntityModifier(new DelayModifier(0.1f,
                    new IEntityModifier.IEntityModifierListener() {
                        @Override
                        public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                        }

                        @Override
                        public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                            doneSwapping();
                        }
                    }));

            // Three 0.07 s moves of the table layer, 0.21 s in all, shake the board.
            mOreTableLayer.registerEntityModifier(new SequenceEntityModifier(
                        new MoveModifier(0.07f, 0, 0, 1, -2),
                        new MoveModifier(0.07f, 1, -2, -2, 1),
                        new MoveModifier(0.07f, -2, 1, 0, 0)));
            mCantPutSound.play();
        }
        return false;
    }

    /**
     * Fires the bomb on one ore: marks it fired, starts the effect for its multiplier, flags every
     * cell in its pattern as being bombed with any pending multiplier cleared, and scores the sum
     * of their multipliers. Multiplier 2 covers its column from row 0 up to itself, 3 the 3×3
     * block around it cut at the edges, 4 its full row and column, and 5 the whole board. Each
     * started effect adds one to mBombCallback, which bombDone takes back.
     */
    public void processBomb(int bombIndexRow, int bombIndexColumn) {
        final Ore bombOre = mOres[bombIndexRow][bombIndexColumn];
        bombOre.setIsBombed(true);

        // While an X5 runs the whole board is already flagged, so further bombs are only marked as
        // fired.
        if (mIsX5Activated)
            return;

        int numBombed = 0;

        if (bombOre.getMultiplier() == 2) {
            CGPoint effect2Position = positionInTableAtRowColumn(bombIndexRow, bombIndexColumn);

            X2Bomb x2Effect = new X2Bomb(mContext, new Bomb.BombListener() {

                @Override
                public void bombAt(TableIndex tableIndex) {
                    GamePlayScene.this.bombAt(tableIndex);
                }

                @Override
                public void bombDone(Bomb pBomb) {
                    GamePlayScene.this.bombDone(pBomb);
                }
            });
            mBombEffectLayer.attachChild(x2Effect);

            x2Effect.setPosition(effect2Position.x, effect2Position.y);
            x2Effect.startBombAtIndex(new TableIndex(bombIndexRow, bombIndexColumn));

            // For example, a 2 at row 3 flags rows 0 to 3 of its column, 4 cells.
            for (int row = 0; row <= bombIndexRow; ++row) {
                final Ore victimBox = mOres[row][bombIndexColumn];
                victimBox.setIsGonnaBeMultiply(-1);
                victimBox.setIsBeingBombed(true);
                numBombed += victimBox.getMultiplier();
            }

            mBombCallback++;
        } else if (bombOre.getMultiplier() == 3) {
            CGPoint effect3Position = positionInTableAtRowColumn(bombIndexRow, bombIndexColumn);

            X3Bomb x3Effect = new X3Bomb(mContext, new Bomb.BombListener() {

                @Override
                public void bombAt(TableIndex tableIndex) {
                    GamePlayScene.this.bombAt(tableIndex);
                }

                @Override
                public void bombDone(Bomb pBomb) {
                    GamePlayScene.this.bombDone(pBomb);
                }
            });

            mBombEffectLayer.attachChild(x3Effect);
            x3Effect.setPosition(effect3Position.x, effect3Position.y);
            x3Effect.startBombAtIndex(new TableIndex(bombIndexRow, bombIndexColumn));

            // The limits 0 and 6 clip the block to the board; a 3 at (0, 6) covers rows 0–1 and
            // columns 5–6, 4 cells.
            final int minColumn = Math.max(0, bombIndexColumn - 1);
            final int maxColumn = Math.min(6, bombIndexColumn + 1);
            final int minRow = Math.max(0, bombIndexRow - 1);
            final int maxRow = Math.min(6, bombIndexRow + 1);

            for (int row = minRow; row <= maxRow; ++row) {
                for (int column = minColumn; column <= maxColumn; ++column) {
                    final Ore victimBox = mOres[row][column];
                    victimBox.setIsGonnaBeMultiply(-1);
                    victimBox.setIsBeingBombed(true);
                    numBombed += victimBox.getMultiplier();
                }
            }
            mBombCallback += 1;
        } else if (bombOre.getMultiplier() == 4) {

            CGPoint effect4Position = positionInTableAtRowColumn(bombIndexRow, bombIndexColumn);

            X4Bomb x4Effect = new X4Bomb(mContext, effect4Position, new Bomb.BombListener() {
                @Override
                public void bombAt(TableIndex tableIndex) {
                    GamePlayScene.this.bombAt(tableIndex);
                }

                @Override
                public void bombDone(Bomb pBomb) {
                    GamePlayScene.this.bombDone(pBomb);
                }
            });

            mBombEffectLayer.attachChild(x4Effect);
            x4Effect.startBombAtIndex(new TableIndex(bombIndexRow, bombIndexColumn));

            mX4Sound.play();

            // The bomb's own cell lies in both loops, so its multiplier is added twice; 13
            // distinct cells are flagged.
            for (int row = 0; row < TABLE_HEIGHT; ++row) {
                final Ore victimBox = mOres[row][bombIndexColumn];
                victimBox.setIsGonnaBeMultiply(-1);
                victimBox.setIsBeingBombed(true);
                numBombed += victimBox.getMultiplier();
            }

            for (int column = 0; column < TABLE_WIDTH; ++column) {
                final Ore victimBox = mOres[bombIndexRow][column];
                victimBox.setIsGonnaBeMultiply(-1);
                victimBox.setIsBeingBombed(true);
                numBombed += victimBox.getMultiplier();
            }
            mBombCallback += 1;
        } else if (bombOre.getMultiplier() == 5) {
            mIsX5Activated = true;
            X5Bomb x5Effect = new X5Bomb(mContext, this, new Bomb.BombListener() {
                @Override
                public void bombAt(TableIndex tableIndex) {
                    GamePlayScene.this.bombAt(tableIndex);
                }

                @Override
                public void bombDone(Bomb pBomb) {
                    GamePlayScene.this.bombDone(pBomb);
                }
            });
            mBombEffectLayer.attachChild(x5Effect);
            x5Effect.startBombAtIndex(new TableIndex(bombIndexRow, bombIndexColumn));
            // The X5 effect is placed 3 px left of the table edge at y 231, not at the bomb's
            // cell.
            x5Effect.setPosition(ORE_TABLE_LEFT_MARGIN-3, 231);
            mX5Sound.play();
            for (int row = 0; row < TABLE_HEIGHT; ++row) {
                for (int column = 0; column < TABLE_WIDTH; ++column) {
                    final Ore victimBox = mOres[row][column];
                    victimBox.setIsGonnaBeMultiply(-1);
                    victimBox.setIsBeingBombed(true);
                    numBombed += victimBox.getMultiplier();
                }
            }
            mBombCallback += 1;
        }

        // The combo rises before scoring. For example, a 3 in the middle of plain ores sums 8 × 1
        // + 3 = 11, and at combo 1 and X1 it scores 11 × 300 × 1 × 2 = 6600.
        mComboCount += 1;
        mScore += numBombed * 300 * mBonusMultiplier * mComboCount;
        updateScoreText();
    }

    /**
     * Places the ore part of the way from its cell toward the table centre (205, 435): 0 leaves it
     * on its cell, 1 puts it on the centre, and negative values push it away. For example, row 0,
     * column 0 at 0.5 lands at (110.5, 531).
     */
    public void moveOreFarFromCenter(int row, int col, float percent) {
        CGPoint startPosition = positionInTableAtRowColumn(row, col);
        float dx = (ORE_TABLE_CENTER_X - startPosition.x) * percent;
        float dy = (ORE_TABLE_CENTER_Y - startPosition.y) * percent;
        mOres[row][col].setPosition(startPosition.x + dx, startPosition.y + dy);
    }

    /**
     * Called by a bomb effect for each cell it hits. An unfired multiplier ore chains into
     * processBomb, hidden first if an X5 runs. Any other ore is hidden; a time ore first adds one
     * second during play and stops being a time ore. Hidden ores stay in mOres until
     * clearMatchWithAnimation removes flagged cells.
     */
    void bombAt(TableIndex targetIndex) {
        final int row = targetIndex.row;
        final int column = targetIndex.column;
        final Ore victimBox = mOres[row][column];
        victimBox.setIsBeingBombed(true);
        victimBox.setIsGonnaBeMultiply(-1);
        if (victimBox.getMultiplier() >= 2
                && !victimBox.getIsBombed()) {
            if (mIsX5Activated) {
                victimBox.setVisible(false);
            }
            processBomb(row, column);
        } else {
            if (victimBox.isTimeOre()) {
                if (mGameState.ordinal() >= GameStates.START.ordinal()) {
                    if (mRemainingTime > 0) {
                        mRemainingTime += 1;
                        resetTimeOreGenCounter();
                        showHourglassMatchEffect(victimBox.getX(), victimBox.getY());
                        showHourglassEffect(victimBox.getX(), victimBox.getY());
                    }
                }
                victimBox.quitBeingTimeOre();
                mHasTimeOre = false;
            }
            victimBox.setVisible(false);
        }
    }

    /**
     * Detaches the finished effect. Once the last bomb is done and the layer is empty, outside
     * INIT, it cancels any pending tryMatch step, clears and drops the flagged ores itself, and
     * schedules the next tryMatch.
     */
    public void bombDone(Bomb pBomb) {
        mBombCallback--;
        mBombEffectLayer.detachChild(pBomb);
        if (mGameState.ordinal() > GameStates.INIT.ordinal()) {
            if (mBombCallback == 0 && mBombEffectLayer.getChildCount() == 0) {
                if (mTryMatchTimer != null) {
                    unregisterEntityModifier(mTryMatchTimer);
                    mTryMatchTimer = null;
                }
                clearMatchWithAnimation(true);

                // The delay of 516 / velocity, about 0.47 s at 1100, is longer than the longest
                // fall of 451.5 px, which clearMatchWithAnimation just timed at this same speed
                // before it rises by 250.
                mTryMatchTimer = new DelayModifier(516f/falling_velocity, new IEntityModifier.IEntityModifierListener() {
                    @Override
                    public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                    }

                    @Override
                    public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                        tryMatch();
                    }
                });
                registerEntityModifier(mTryMatchTimer);

                falling_velocity += 250;
                // Any X5 run ends with the last bomb.
                mIsX5Activated = false;
            }
        }
    }

    /**
     * Called once a rejected swap has slid back.
     */
    public void doneSwapping() {
        mIsSwapping = false;
        if (mIsDelayTryRefill) {
            mIsDelayTryRefill = false;
            tryRefill();
        }
    }

    /**
     * Releases what loadResources and startScene made: children, sounds, music, and textures by
     * file name. It also clears the static fields set on Ore and the bomb classes, so
     * loadResources must run again before the next startScene.
     */
    @Override
    public void unloadResources() {

        detachChildren();

        mSoundManager.remove(mCantPutSound);
        mSoundManager.remove(mMatchSound);
        mSoundManager.remove(mBallFxSound);
        mSoundManager.remove(mBonusUpSound);
        mSoundManager.remove(mBonusDownSound);
        mSoundManager.remove(X2Bomb.sX2BombSound);
        mSoundManager.remove(X3Bomb.sX3BombSound);
        mSoundManager.remove(mX4Sound);
        mSoundManager.remove(mX5Sound);
        mSoundManager.remove(mBonusMatchSound);
        mSoundManager.remove(mFallingSound);
        mSoundManager.remove(mHourGlassSound);
        mSoundManager.remove(mButtonUpSound);
        mSoundManager.remove(mReadySound);
        mSoundManager.remove(mTimeupSound);

        mCantPutSound = null;
        mMatchSound = null;
        mBallFxSound = null;
        mBonusUpSound = null;
        mBonusDownSound = null;
        X2Bomb.sX2BombSound = null;
        X3Bomb.sX3BombSound = null;
        mX4Sound = null;
        mX5Sound = null;
        mBonusMatchSound = null;
        mFallingSound = null;
        mHourGlassSound = null;
        mButtonUpSound = null;
        mReadySound = null;
        mTimeupSound = null;

        mMusicManager.remove(mIntroMusic);
        mMusicManager.remove(mFastMusic);

        mContext.dontUseTexture("gfx/bg_ingame.png");
        mContext.dontUseTexture("ore.xml");
        mContext.dontUseTexture("x2_x3_x4_bomb.xml");
        mContext.dontUseTexture("x5_bomb_1.xml");
        mContext.dontUseTexture("x5_bomb_2.xml");
        mContext.dontUseTexture("x5_bomb_3.xml");
        mContext.dontUseTexture("x5_bomb_4.xml");
        mContext.dontUseTexture("bg_bonustime.xml");
        mContext.dontUseTexture("ingameui.xml");
        mContext.dontUseTexture("forbidden_powers.xml");
        mContext.dontUseTexture("pause_menu.xml");

        Ore.sVertexBufferObjectManager = null;
        Ore.sOreSpritesheetTexturePackTextureRegionLibrary = null;
        Ore.sInGameSpritesheetTexturePackTextureRegionLibrary = null;
        Ore.sForbiddenPowerSpritesheetTexturePackTextureRegionLibrary = null;

        X2Bomb.sVertexBufferObjectManager = null;
        X2Bomb.sOreSpritesheetTexturePackTextureRegionLibrary = null;
        X2Bomb.sX2SpritesheetTexturePackTextureRegionLibrary = null;

        X3Bomb.sVertexBufferObjectManager = null;
        X3Bomb.sX3SpritesheetTexturePackTextureRegionLibrary = null;

        X4Bomb.sVertexBufferObjectManager = null;
        X4Bomb.sX4SpritesheetTexturePackTextureRegionLibrary = null;

        X5Bomb.sVertexBufferObjectManager = null;
        X5Bomb.sX5_1SpritesheetTexturePackTextureRegionLibrary = null;
        X5Bomb.sX5_2SpritesheetTexturePackTextureRegionLibrary = null;
        X5Bomb.sX5_3SpritesheetTexturePackTextureRegionLibrary = null;
        X5Bomb.sX5_4SpritesheetTexturePackTextureRegionLibrary = null;

        clearEntityModifiers();
        clearTouchAreas();
        clearUpdateHandlers();
    }

    /**
     * Screen position of the ore at the given table cell; row 0 is the bottom row.
     */
    CGPoint positionInTableAtRowColumn(int row, int column) {
        // For example, row 3, column 2 gives (16 + 129, 627 − 193.5) = (145, 433.5).
        return new CGPoint(ORE_TABLE_LEFT_MARGIN+column*ORE_SIZE, ORE_TABLE_BOTTOM_MARGIN-row*ORE_SIZE);
    }

    TableIndex indexInTableAtPosition(CGPoint position) {
        int col = -1;
        int row = -1;
        while (position.x >= (ORE_TABLE_LEFT_MARGIN+(col+1)*ORE_SIZE)) {
            col = col + 1;
        }
        while (position.y <= ORE_TABLE_BOTTOM_MARGIN-row*ORE_SIZE) {
            row = row + 1;
        }
        return new TableIndex(row, col);
    }

    /**
     * Collects the run through one cell: the start cell, then same-coloured neighbours not being
     * bombed, scanned up then down the column and right then left along the row, each scan
     * stopping at the first mismatch. A single neighbour on an axis makes only a pair, so it is
     * removed; a size of 3 or more therefore means a run of three on at least one axis. For
     * example, one match above and two to the right give the start plus the two right cells.
     */
    public Vector<TableIndex> traverse(int row, int col) {
        Ore ore = mOres[row][col];
        Vector<TableIndex> matchedTablePositions = new Vector<TableIndex>();
        matchedTablePositions.add(new TableIndex(row, col));

        // Traverse the row to find if any match triples
        {
            int adjacentCount = 0;

            for (int i = 1; row+i < TABLE_HEIGHT; ++i) {
                Ore e = mOres[row+i][col];
                if (ore.getOreColor() == e.getOreColor() && !e.getIsBeingBombed()) {
                    matchedTablePositions.add(new TableIndex(row+i, col));
                    adjacentCount++;
                } else {
                    break;
                }
            }

            for (int i = 1; row-i >= 0; ++i) {
                Ore e = mOres[row-i][col];
                if (ore.getOreColor() == e.getOreColor() && !e.getIsBeingBombed()) {
                    matchedTablePositions.add(new TableIndex(row-i, col));
                    adjacentCount++;
                } else {
                    break;
                }
            }

            if (adjacentCount == 1) {  // Only 1-1, remove 1 records.
                matchedTablePositions.remove(matchedTablePositions.size()-1);
            }
        }

        // Traverse the column to find if any match triples
        {
            int adjacentCount = 0;

            for (int i = 1; col+i < TABLE_WIDTH; ++i) {
                Ore e = mOres[row][col+i];
                if (ore.getOreColor() == e.getOreColor() && !e.getIsBeingBombed()) {
                    matchedTablePositions.add(new TableIndex(row, col+i));
                    adjacentCount++;
                } else {
                    break;
                }
            }

            for (int i = 1; col-i >= 0; ++i) {
                Ore e = mOres[row][col-i];
                if (ore.getOreColor() == e.getOreColor() && !e.getIsBeingBombed()) {
                    matchedTablePositions.add(new TableIndex(row, col-i));
                    adjacentCount++;
                } else {
                    break;
                }
            }

            if (adjacentCount == 1) {  // Only 1-1, remove 1 records.
                matchedTablePositions.remove(matchedTablePositions.size()-1);
            }
        }

        return matchedTablePositions;
    }

    /**
     * Unmarks every ore; isAnyMatch starts with this, so marks from an earlier step never carry
     * over.
     */
    public void clearMatches() {
        for (int row = 0; row < TABLE_HEIGHT; ++row) {
            for (int col = 0; col < TABLE_WIDTH; ++col) {
                mOres[row][col].setMatch(false);
            }
        }
    }

    /**
     * Marks every run of three or more and scores it, returning whether any was found. For each
     * run, time ores add a second each during play, members are marked and their multipliers
     * summed, unfired bombs are collected in START outside a reshuffle, and effects play.
     * Collected bombs fire only after the scan, so every run is marked first.
     */
    public boolean isAnyMatch() {
        boolean hasMatch = false;
        Ore ore;
        Vector<TableIndex> matchedTablePositions;
        int oreCountMax;

        clearMatches();

        Vector<TableIndex> bombIndices = new Vector<TableIndex>();

        for (int row = 0; row < TABLE_HEIGHT; ++row) {
            for (int col = 0; col < TABLE_WIDTH; ++col) {

                ore = mOres[row][col];
                boolean hasTimeOre = false;

                // ore is marked match
                if (ore.getMatch()) {
                    // A cell already in a found run is skipped, so a crossing run is found only
                    // from one of its cells not yet marked.
                    continue;
                }

                matchedTablePositions = traverse(row, col);
                oreCountMax = matchedTablePositions.size();

                if (oreCountMax >= 3) {

                    int sumOfMultiplier = 0;
                    // One member, from 0 to count − 1, is picked in advance to receive a pending
                    // multiplier.
                    int randomOreIndex = (int) (Math.random() * oreCountMax);
                    int randomCount = 0;
                    Ore randomOre = null;
                    CGPoint positionForScoreBurst = new CGPoint(0, 0);

                    // check time ore
                    for (int i = 0; i < oreCountMax; ++i) {
                        int row_match = matchedTablePositions.get(i).row;
                        int column_match = matchedTablePositions.get(i).column;

                        final Ore matchOre = mOres[row_match][column_match];
                        if (matchOre.isTimeOre()) {
                            if (mGameState.ordinal() >= GameStates.START.ordinal()) {
                                if (mRemainingTime > 0) {
                                    mRemainingTime += 1;
                                    resetTimeOreGenCounter();
                                    hasTimeOre = true;
                                }
                            }
                            matchOre.quitBeingTimeOre();
                            mHasTimeOre = false;
                        }
                    }

                    // check bomb ore
                    for (int i = 0; i < oreCountMax; ++i) {
                        int row_match = matchedTablePositions.get(i).row;
                        int column_match = matchedTablePositions.get(i).column;

                        // found any match, mark all in the match triple as match
                        final Ore matchOre = mOres[row_match][column_match];
                        matchOre.setMatch(true);
                        sumOfMultiplier += matchOre.getMultiplier();
                        // A bomb already fired by a swap made during the cascade is not fired again.
                        if (matchOre.getMultiplier() >= 2 && !matchOre.getIsBombed() && mGameState == GameStates.START && !mIsReshuffling) {
                            bombIndices.add(new TableIndex(row_match, column_match));
                        }

                        positionForScoreBurst.x += matchOre.getX();
                        positionForScoreBurst.y += matchOre.getY();

                        if (randomOreIndex == randomCount) {
                            randomOre = matchOre;
                        }
                        randomCount++;

                        if (mGameState.ordinal() >= GameStates.START.ordinal() && !mIsReshuffling) {
                            CGPoint effectPosition = positionInTableAtRowColumn(row_match, column_match);
                            if (hasTimeOre) {
                                showNormalMatchEffect(effectPosition.x, effectPosition.y);
                                showHourglassMatchEffect(effectPosition.x, effectPosition.y);
                            } else {
                                showNormalMatchEffect(effectPosition.x, effectPosition.y);
                            }
                        }
                    }

                    // For example, four plain ores at X2 and combo 1 score 4 × 300 × 2 × 1 = 2400,
                    // and the combo then becomes 2 for the next run.
                    mScore += sumOfMultiplier * 300 * mBonusMultiplier * mComboCount;
                    // The members' average position places the hourglass effect.
                    positionForScoreBurst.x /= oreCountMax;
                    positionForScoreBurst.y /= oreCountMax;

                    hasMatch = true;

                    if (hasTimeOre) {
                        showHourglassEffect(positionForScoreBurst.x, positionForScoreBurst.y);
                    }

                    // if more than three plain ores match, a random one becomes a 2~4 times ore
                    if (oreCountMax == sumOfMultiplier && randomOre != null) {
                        if (oreCountMax > 3 && mGameState == GameStates.START) {
                            randomOre.setIsGonnaBeMultiply((int)(Math.random()*3 + 2));
                        } else {
                            randomOre.setIsGonnaBeMultiply(-1);
                        }
                    }

                    mComboCount += 1;
                }
            }
        }
        updateScoreText();

        // One match sound per scan, the bonus variant during bonus time.
        if (hasMatch && mGameState.ordinal() >= GameStates.START.ordinal() && !mIsReshuffling) {
            if (mBonusMultiplier > 1) {
                mBonusMatchSound.play();
            } else {
                mMatchSound.play();
            }
        }

        int bombCount = bombIndices.size();
        for (int i = 0; i < bombCount; ++i) {
            TableIndex bombLocation = bombIndices.get(i);
            // A bomb where two runs cross is collected once per run, but goes off once.
            if (!mOres[bombLocation.row][bombLocation.column].getIsBombed())
                processBomb(bombLocation.row, bombLocation.column);
        }

        return hasMatch;
    }

    /**
     * Plays the 10-frame match animation at the point and detaches it when it ends.
     */
    void showNormalMatchEffect(float x, float y) {
        Vector<TextureRegion> textureRegions;

        textureRegions = Utils.TextureRegionsForAnimation("normal_match", 1, 10,
                mOreSpritesheetTexturePackTextureRegionLibrary);

        final NonTiledAnimatedSprite normalMatchFx = new NonTiledAnimatedSprite(x, y, 1, textureRegions, mVertexBufferObjectManager, new NonTiledAnimatedSprite.AnimationListener() {
            @Override
            public void onAnimationFrameChanged(NonTiledAnimatedSprite animation) {
            }

            @Override
            public void onAnimationEnded(NonTiledAnimatedSprite animation) {
                animation.safelyDetach(mContext);
            }
        });
        mEffectLayer.attachChild(normalMatchFx);
        normalMatchFx.animate();
    }

    /**
     * Plays the 8-frame hourglass match animation at the point and detaches it when it ends.
     */
    void showHourglassMatchEffect(float x, float y) {
        Vector<TextureRegion> textureRegions;

        textureRegions = Utils.TextureRegionsForAnimation("hourglass_match_fx", 1, 8,
                mInGameSpritesheetTexturePackTextureRegionLibrary);

        final NonTiledAnimatedSprite hourglassMatchFx = new NonTiledAnimatedSprite(x, y, 1, textureRegions, mVertexBufferObjectManager, new NonTiledAnimatedSprite.AnimationListener() {
            @Override
            public void onAnimationFrameChanged(NonTiledAnimatedSprite animation) {
            }

            @Override
            public void onAnimationEnded(NonTiledAnimatedSprite animation) {
                animation.safelyDetach(mContext);
            }
        });
        mEffectLayer.attachChild(hourglassMatchFx);
        hourglassMatchFx.animate();
    }

    /**
     * Places the hourglass 65 px left of and 60 px above the point, with x kept between 0 and 310,
     * so x 400 gives 310. It fades in over 0.294 s, holds for 0.798 s and fades out over 0.252 s,
     * 1.344 s in all, then detaches, while a parallel sequence drops it 20 px and lifts it 5 px.
     */
    void showHourglassEffect(float x, float y) {
        float y2 = y-60;
        float x2 = Math.max(Math.min(x-65, 310), 0);

        TextureRegion textureRegion = mInGameSpritesheetTexturePackTextureRegionLibrary.get("hourglass_fx.png");
        Sprite hourglassSprite = new Sprite(x2, y2, textureRegion, mVertexBufferObjectManager);
        mEffectLayer.attachChild(hourglassSprite);
        hourglassSprite.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        hourglassSprite.setAlpha(0);

        hourglassSprite.registerEntityModifier(new SequenceEntityModifier(
                new IEntityModifier.IEntityModifierListener() {
                    @Override
                    public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                    }

                    @Override
                    public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                        pItem.detachSelf();
                    }
                },
                new FadeInModifier(0.294f),
                new DelayModifier(0.798f),
                new FadeOutModifier(0.252f)));
        hourglassSprite.registerEntityModifier(new SequenceEntityModifier(
                new MoveModifier(0.294f, x2, x2, y2, y2+20),
                new MoveModifier(0.252f, x2, x2, y2+20, y2+15)));
        mHourGlassSound.play();
    }

    /**
     * Removes marked and bombed ores and refills the board. Each such cell adds 1 to the bonus
     * gauge during play, and an ore with a pending multiplier stays and becomes a multiplier ore
     * instead of leaving. Each column is then compacted bottom-up: an empty cell takes the nearest
     * ore above it, or a new Ore when none is left. With animation, ores slide at falling_velocity
     * and mIsAnimates records the lowest cleared row; without it, they jump into place.
     */
    public void clearMatchWithAnimation(boolean bAnimation) {

        for (int row = 0; row < TABLE_HEIGHT; ++row) {
            for (int col = 0; col < TABLE_WIDTH; ++col) {
                final Ore ore = mOres[row][col];
                if (ore.getMatch() || ore.getIsBeingBombed()) {
                    if (mGameState.ordinal() >= GameStates.START.ordinal()) {
                        // every cleared ore fills the bonus gauge
                        mBonustimeCounter += 1;
                    }

                    if (bAnimation) {
                        if (mIsAnimates[col] >= 0) {
                            // Math.min keeps the lowest cleared row when several rows of one
                            // column clear.
                            mIsAnimates[col] = Math.min(mIsAnimates[col], row);
                        } else {
                            mIsAnimates[col] = row;
                        }
                    }

                    // A pending value of 2 or more turns the ore into that multiplier and unflags
                    // it, so it stays on the board.
                    if (ore.getIsGonnaBeMultiply() >= 2) {
                        // random one become 2~4 times ore
                        ore.setMultiplier(ore.getIsGonnaBeMultiply());
                        ore.setMatch(false);
                        ore.setIsBeingBombed(false);
                    } else {
                        // delete sprites and ore structures match found
                        mOreTableLayer.detachChild(ore);
                        mOres[row][col] = null;
                    }
                }
            }
        }

        boolean hasSomeFalling = false;
        float fallingMaxTime = 0;

        // Delete match and fall and generate
        for (int col = 0; col < TABLE_WIDTH; ++col) {
            // Counts the new ores created in this column, so each one spawns one cell higher than
            // the last.
            int numOfNewSprite = 0;
            for (int row = 0; row < TABLE_HEIGHT; ++row) {
                if (mOres[row][col] == null) {
                    hasSomeFalling = true;
                    // Searches upward for the nearest ore.
                    int m = 1;
                    for (; row+m < TABLE_HEIGHT; ++m) {
                        if (mOres[row+m][col] == null) {
                            continue;
                        }
                        if (bAnimation) {

                            mOres[row][col] = mOres[row+m][col];
                            mOres[row+m][col] = null;

                            CGPoint newPos = positionInTableAtRowColumn(row, col);
                            mOres[row][col].clearEntityModifiers();
                            CGPoint currentPos = positionInTableAtRowColumn(row+m, col);

                            float dx = Math.abs(currentPos.x - newPos.x);
                            float dy = Math.abs(currentPos.y - newPos.y);
                            float distance = (float) Math.sqrt((dx * dx) + (dy * dy));

                            // Fall time is distance over speed; row 5 to row 2 is 193.5 px, or
                            // 0.176 s at 1100.
                            mOres[row][col].registerEntityModifier(new MoveModifier(distance / falling_velocity, currentPos.x, newPos.x, currentPos.y, newPos.y));
                            fallingMaxTime = Math.max(fallingMaxTime, distance / falling_velocity);
                        } else {
                            mOres[row][col] = mOres[row+m][col];
                            mOres[row+m][col] = null;

                            CGPoint newPos = positionInTableAtRowColumn(row, col);
                            mOres[row][col].setPosition(newPos.x, newPos.y);
                        }
                        // One ore fills this cell; the cell it left is handled when the row loop
                        // reaches it.
                        break;
                    }

                    if (mOres[row][col] == null) {
                        mOres[row][col] = new Ore();
                        mOreTableLayer.attachChild(mOres[row][col]);
                        if (bAnimation) {
                            // New ores start stacked above the table from row TABLE_HEIGHT up. With n new
                            // ores in a column they fill rows 7 - n to 6, each falling n cells. A full
                            // column falls 7 × 64.5 = 451.5, about 0.41 s at 1100.
                            CGPoint currentPos = positionInTableAtRowColumn(TABLE_HEIGHT+numOfNewSprite, col);
                            mOres[row][col].setPosition(currentPos.x, currentPos.y);
                            CGPoint newPos = positionInTableAtRowColumn(row, col);
                            mOres[row][col].clearEntityModifiers();

                            float dx = Math.abs(currentPos.x - newPos.x);
                            float dy = Math.abs(currentPos.y - newPos.y);
                            float distance = (float) Math.sqrt((dx * dx) + (dy * dy));

                            // Every new ore in a column falls the same number of cells at the same
                            // speed, so they land together.
                            mOres[row][col].registerEntityModifier(new MoveModifier(distance / falling_velocity, currentPos.x, newPos.x, currentPos.y, newPos.y));
                            fallingMaxTime = Math.max(fallingMaxTime, distance / falling_velocity);
                            numOfNewSprite += 1;
                        } else {
                            CGPoint currentPos = positionInTableAtRowColumn(row, col);
                            mOres[row][col].setPosition(currentPos.x, currentPos.y);
                        }
                    }
                }
            }
        }

        if (hasSomeFalling && bAnimation) {
            // The falling sound plays when the longest fall ends.
            registerEntityModifier(new DelayModifier(fallingMaxTime, new IEntityModifier.IEntityModifierListener() {
                @Override
                public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                }

                @Override
                public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                    mFallingSound.play();
                }
            }));
        }

        if (mGameState.ordinal() >= GameStates.START.ordinal()) {
            // For example, a counter of 27 with 4 cleared ores reaches 31, and triggerBonusTime
            // leaves 11 and raises the multiplier.
            if (mBonustimeCounter >= 30) {
                triggerBonusTime();
            }
        }

        updateBonusGaugeMask();
    }

    /**
     * Runs one step of the cascade. With runs and no bomb active, it clears them, lets ores fall
     * and schedules itself after 516 / velocity seconds at a speed 250 higher. With runs while a
     * bomb is active, it only marks them, and bombDone continues. Without runs the cascade ends:
     * speed and combo reset, and tryRefill checks for a move.
     */
    public void tryMatch() {
        for (int col = 0; col < TABLE_WIDTH; ++col) {
            mIsAnimates[col] = -1;
        }

        if (isAnyMatch()) {
            if (mBombCallback == 0 && mBombEffectLayer.getChildCount() == 0) {
                clearMatchWithAnimation(true);

                mTryMatchTimer = new DelayModifier(516f/falling_velocity, new IEntityModifier.IEntityModifierListener() {
                    @Override
                    public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                    }

                    @Override
                    public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                        tryMatch();
                    }
                });
                registerEntityModifier(mTryMatchTimer);

                // Each step falls faster, e.g. 1100, then 1350, then 1600 px/s.
                falling_velocity += 250;
            }
        } else {

            mTryMatchTimer = null;
            falling_velocity = 1100;

            tryRefill();

            mComboCount = 1;

            // Only when nothing else is pending does the round end in LAST_WAVE, or, outside it,
            // every ore snap to its cell.
            if (mBombCallback == 0 && getEntityModifierCount() == 0) {

                if (mGameState == GameStates.LAST_WAVE) {
                    mGameState = GameStates.END;
                    showTimeup();
                } else {
                    // Avoid location in-precision
                    for (int row = 0; row < TABLE_HEIGHT; ++row) {
                        for (int col = 0; col < TABLE_WIDTH; ++col) {
                            final CGPoint strictPosition = positionInTableAtRowColumn(row, col);
                            mOres[row][col].setPosition(strictPosition.x, strictPosition.y);
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears runs instantly until none remain; used at the start of a round and after each
     * reshuffle, where no time passes.
     */
    public void matchUntilNoMatch() {
        while (isAnyMatch()) {
            clearMatchWithAnimation(false);
        }
    }

    /**
     * Tests moving the first ore into the second cell: it swaps, runs traverse only at the second
     * cell, swaps back and reports whether a run of three formed. Only the second index is
     * range-checked, and the board is left as it was.
     */
    public boolean trySwapForCheck(int firstOreRow, int firstOreColumn, int secondOreRow, int secondOreColumn) {

        if (secondOreRow < 0 || secondOreRow >= TABLE_HEIGHT ||
            secondOreColumn < 0 || secondOreColumn >= TABLE_WIDTH) {
            return false;
        }

        // Swap two ore
        Ore tmpOre = mOres[firstOreRow][firstOreColumn];
        mOres[firstOreRow][firstOreColumn] = mOres[secondOreRow][secondOreColumn];
        mOres[secondOreRow][secondOreColumn] = tmpOre;

        // Find if any match is created
        int secondMatch = traverse(secondOreRow, secondOreColumn).size();

        // Swap back
        tmpOre = mOres[firstOreRow][firstOreColumn];
        mOres[firstOreRow][firstOreColumn] = mOres[secondOreRow][secondOreColumn];
        mOres[secondOreRow][secondOreColumn] = tmpOre;

        return (secondMatch >= 3);
    }

    /**
     * Returns true at the first cell with any matching move, or false if none exists.
     */
    public boolean isAvailableSlot() {
        for (int row = 0; row < TABLE_HEIGHT; ++row) {
            for (int column = 0; column < TABLE_WIDTH; ++column) {

                if (trySwapForCheck(row, column, row+1, column) ||
                    trySwapForCheck(row, column, row-1, column) ||
                    trySwapForCheck(row, column, row, column+1) ||
                    trySwapForCheck(row, column, row, column-1)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Recolours only the bottom row, using colours from Ore.OreColorWithoutForbidden.
     */
    public void reshuffle() {
        for (int column = 0; column < TABLE_WIDTH; ++column) {
            Ore ore = mOres[0][column];
            ore.setOreColor(Ore.OreColorWithoutForbidden());
        }
    }

    /**
     * When no swap is in progress, it recolours the bottom row and clears runs until some move
     * exists; mIsReshuffling is set meanwhile, so those runs start no bombs, effects or sounds.
     * After a reshuffle it drops the selection and flashes the bottom row. During a swap it only
     * sets mIsDelayTryRefill for doneSwapping.
     */
    public void tryRefill() {
        if (!mIsSwapping) {

            boolean shuffle = false;
            mIsReshuffling = true;

            // Reshuffle if no more avaliable slot.
            while (!isAvailableSlot()) {
                shuffle = true;
                reshuffle();
                matchUntilNoMatch();
            }

            mIsReshuffling = false;

            if (shuffle) {
                if (mFirstOreIndex != null) {
                    mFirstOreIndex = null;
                }
                mIsSwapping = false;
                mWaitForTouchMoved = false;

                hideLock();

                // Column markers are reset because the recoloured ores are not falling.
                for (int i = 0; i < TABLE_WIDTH; ++i) {
                    CGPoint effectPosition = positionInTableAtRowColumn(0, i);
                    showNormalMatchEffect(effectPosition.x, effectPosition.y);
                    mIsAnimates[i] = -1;
                }
            }
        } else {
            mIsDelayTryRefill = true;
        }
    }
}
