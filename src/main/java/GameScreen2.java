/*
 * Runs the canvas of a touch-screen game: pointer events, each tick's update and each frame's
 * drawing are routed by menu.screen, where screen 12 is live play and screen 11 is a level's
 * loading intro. During play, renderGameScreen paints the tile layer, nearby map objects, actors,
 * ropes, the player and the HUD, while updateCamera and clampCamera keep a 240x400 view inside the
 * map. Player and chaser positions are fixed point with 8 fraction bits; camera, objects and tiles
 * are in pixels. The helpers built in changeState(0) and initControllers receive this object and
 * share its fields, so they must exist before renderFrame or any pointer handler runs.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Most state is public or static so that GameScreen, Player, SpriteController, MainMenu and
 * ActorSystem, which are all built with this instance, can read and write it directly. Static
 * fields outlive a level, so resetGame and renderIntro reassign them on each level instead of
 * relying on construction.
 */
public class GameScreen2 extends BaseCanvas implements GameEventListener, ScoreProvider {

	/**
	 * Sprite groups by index: 6 is the level 1 gate, 7 holds the player [0] and the partner or
	 * chaser [1], 8 holds 100 effect sprites, and 9 and 10 are indexed by spawn slot in
	 * updateSpawns. The outer array is allocated with 11 groups on the fifth intro frame and kept
	 * across levels.
	 */
	static Sprite[][] sprites;
	public Bitmap bitmaps[];
	public SpriteSheet mainSheet;
	MainMenu menu;
	ActorSystem actors;
	SoundTable soundTable;
	public SoundPlayer sound;
	static SpriteSheet backgroundSheet, backgroundAnimation, extraSheet;
	static Bitmap[] cursorBitmaps;
	public static Bitmap dropBitmaps[];
	static SpriteSheet dropSheet;
	static Sprite dropSprites[][];
	boolean levelMusicLoaded;
	public int winCounter;
	public BitmapFont font;
	public int introFrames, frameTime = 0;
	GameScreen gameScreen;
	Player player;
	SpriteController spriteController;
	// x, y, width, height and button id of the touch buttons
	public int buttonRects[][] = { { 0, 265, 51, 50, 1 },
			{ 51, 265, 68, 50, 2 },
			{ 119, 265, 56, 50, 3 },
			{ 0, 315, 51, 39, 4 },
			{ 119, 315, 56, 39, 6 },
			{ 51, 354, 68, 45, 8 },
			{ 177, 281, 63, 63, 5 } };

	/**
	 * Virtual button flags set by the pointer handlers. pointerReleased clears all of them only
	 * while menu.screen is 12, so a flag set on a menu screen stays set until other code clears
	 * it.
	 */
	public static boolean leftSoftTouched = false;
	public static boolean rightSoftTouched = false;
	public static boolean selectTouched = false;
	public static boolean fireTouched = false;
	public static boolean jumpLeftTouched = false;
	public static boolean upTouched = false;
	public static boolean jumpRightTouched = false;
	public static boolean leftTouched = false;
	public static boolean rightTouched = false;
	public static boolean downTouched = false;
	/**
	 * Point of the last press. pointerDragged moves touchY to the current y after each scroll step
	 * and each change of drag direction, so its delta is measured from there and not from the
	 * press.
	 */
	int touchX = 0;
	int touchY = 0;
	/**
	 * Set when a menu row is chosen by touch. While it is set, pointerPressed ignores presses and
	 * updateGame skips all game logic until lockTimer passes 10.
	 */
	boolean inputLocked = false;
	int lockTimer = 0;
	/**
	 * True once the pointer has moved more than 5 px vertically since the press; a release after a
	 * drag selects no menu row.
	 */
	boolean dragged = false;

	/**
	 * dragDir is -1 before the first drag sample, 0 while moving up and dragDown (1) while moving
	 * down; dragThreshold is the 20 px of movement needed per scroll step.
	 */
	public int dragDir = -1, dragDown = 1;
	public int lastDragY = 0;
	public int dragThreshold = 20;
	/**
	 * renderGameScreen runs the message timer only when this equals 10.
	 */
	public int startDelay = 0;
	/**
	 * Chaser or partner position, fixed point like playerX; drawPlayerAndPartner shifts it right
	 * by 8 to get pixels.
	 */
	int chaserX, chaserY;
	/**
	 * Both reset to true by resetGame. While fresh is true, level 2 draws the chaser; while
	 * firstFrame is true, a close chaser ends the level.
	 */
	boolean firstFrame = true;
	boolean deviceEventSeen, chaseSceneSeen, bossPromptSeen;
	/**
	 * Screen shown before the width left 240; checkScreenSize returns to it when the width is 240
	 * again.
	 */
	public int savedScreen = 0;
	public Graphics graphics;

	/**
	 * Stays -1 until startup has finished: renderFrame then calls gameScreen.initStartup instead
	 * of drawing a screen, and updateGame runs no game logic.
	 */
	public int previousScreen = -1;
	// settings and saved game values (MainMenu): list text colour, a game was started, the demo info line, intro flags
	public int drawColor = 0x000000;
	public boolean gameActive = false, showInfoLine = false, introDone = true, introReady = true;
	public int saveValueA, saveValueB, saveValueC, saveValueD;
	public boolean savedFlag;
	public boolean lowVolume, highVolume; // sound level, with soundEnabled
	static byte[] resourceOrder;

	// positions read from the level map: commands 22 and 56, and the y of 134 (its x is bossStopX)
	int finishX, finishY, checkpointX, checkpointY, targetY;

	/**
	 * Lower camera bounds, recomputed from zero on each clampCamera call by the rule for edgeType.
	 */
	public int cameraMinX = 0;

	public int cameraMinY = 0;
	/**
	 * Fixed point with 8 fraction bits: the pixel position is playerX >> 8, so 11520 is 45 px.
	 */
	public static int playerX = 0;
	public static int playerY = 0;

	/**
	 * resetLayout sets this to 1; updateScrollTarget does nothing while it is -1.
	 */
	public static byte startDir = 0;
	/**
	 * Row of ScoreProvider.levelData used for the scroll targets; updateScrollTarget returns at
	 * once for values above 1. restoreAfterFrame sets it to 0 on levels 2 and 4 and to 1 on the
	 * others.
	 */
	public static byte playerDir = 0;
	public static byte playerState = 0;
	/**
	 * True from the moment a level is entered until its intro finishes or its save point (map
	 * object kind 4) is touched; it chooses which save, message and screen branches run.
	 */
	public static boolean introActive = true;
	/**
	 * Set when the kind 4 object is touched and cleared when the next level begins; with
	 * introActive false it sends levels 1, 3 and 5 straight into play after the intro.
	 */
	public static boolean savePointReached = false;
	// player input and jump (Player): last direction polled (-1 none), 1 while it is held, where the jump began
	public static byte lastInput = -1;
	public static int inputHeld = 0;
	public static int jumpStartX = 0, jumpStartY = 0;
	public int currentState = 0, jumpTurnCount = 0, deathTimer = 0;
	public int fadeAlpha = 0;
	// level 2: the chaser no longer follows; carried item (-1 none: fire attacks); object touched last
	public boolean chaseOver = false;
	public int heldItem = -1;
	public int nearbyObject = 0;
	// rope release (Player state 19/20): power 0..50, its swing level, and the x the player leaves from
	public int throwTimer = 0, throwPower = 0, throwLevel = 5, powerDecay = 0, throwBaseX = 0, throwX = 0, throwY = 0;
	public boolean powerReversed = false;
	public int cameraShift = 0;
	// watcher of level 4: image drawn instead of the sheet's (null: the sheet's own) and the pose shown
	public Image spriteImage;
	public int watcherSprite = 4;
	/**
	 * Holds playerState as it was at the start of the current renderGameScreen call.
	 */
	int prevPhase = -1;
	boolean finishNow = false;
	/**
	 * 0 after resetGame, 1 when level 6 is resumed from its save point, 2 once the opening message
	 * has timed out; phases 1 and 3 let the message be drawn.
	 */
	public byte bossScenePhase;
	/**
	 * Values 1 and 3 make renderGameScreen call player.updateFade at the end of the frame.
	 */
	byte fadeState;
	/**
	 * Raised offset of the player sprite, subtracted from its y only while playerState is 3.
	 */
	int spawnRowsRead = 0, jumpHeight = 0;
	boolean fresh = true;
	// level 1: the gate item that closes the way until the device is switched on (map command 82)
	public int gateX, gateY;
	public boolean gateClosed = true;
	public boolean level3PromptSeen = false;
	public int returnScreen = -1;
	/**
	 * Filled each frame by playerSheet.getBounds for the player's current animation.
	 */
	static int[] climbMetrics = new int[4];
	/**
	 * Levels 1 to 6; resetGame indexes tileIds with level - 1, so any other value throws.
	 */
	public byte level = 1;
	/**
	 * Set by setTileImage and createLayer. getTileAt divides by 8 when tileWidth is 8 and by 16
	 * for any other width, and uses the same shift for y.
	 */
	public int tileWidth, tileHeight, mapCols, mapRows;
	public TileLayer tileLayer;
	public int flash = 0;
	/**
	 * Camera edge point taken from startPoints row 0 by resetGame; edgeType says how clampCamera
	 * applies it.
	 */
	public static int spawnX = 0;
	public static int spawnY = 0;
	/**
	 * Map size in pixels, set by createLayer. clampCamera lowers mapWidthPx to spawnX for edge
	 * type 3 and mapHeightPx to spawnY for types 4, 6 and 8, and only createLayer sets them again.
	 */
	public static int mapWidthPx = 0;
	public static int mapHeightPx = 0;
	/**
	 * Top-left corner of the view in map pixels; drawing subtracts it from world positions.
	 */
	public static int cameraX = 0;
	public static int cameraY = 0;
	public static int relX = 0;
	public static int relY = 0;
	/**
	 * On-screen position where the player should appear; updateCamera eases playerScreenX/Y
	 * towards it, 16 px a frame in x and 8 px in y.
	 */
	public static int scrollTargetX = 0;
	public static int scrollTargetY = 0;
	public static int playerScreenX = 0;
	public static int playerScreenY = 0;
	/**
	 * Twelve rows of x, y and edge type; resetGame reads only row 0.
	 */
	public static int[][] startPoints = new int[12][3];
	/**
	 * Chooses the clampCamera rule: 0 and 9 left wall, 1 and 10 top wall, 3 right edge, 4 and 8
	 * bottom edge, 6 left wall plus bottom edge.
	 */
	public byte edgeType = 0;
	public byte spriteIndex = 0;
	public int layerCount = 0, spriteCount = 0;
	// tile roles of the level (Player, ActorSystem), set in resetGame()
	public int floorTile, groundTileFirst, groundTileLast, blockTileFirst, blockTileLast, ladderTile, ladderTileAlt, ladderTopTile;
	public int slopeUpTile, slopeDownTile, stepTileLeft = 512, stepTileRight = 512, solidTile;

	/**
	 * Reallocated by resetGame each level: ropes as 5 rows of rowCount (4) values, checkpoints as
	 * 12 rows of maxRows (7) values.
	 */
	static int[][] ropes, checkpoints;
	/**
	 * One entry per level, passed to loadTheme as tileIds[level - 1].
	 */
	static int[] tileIds = { 0x7C01, 0x8807, 0x8C07, 0x8C08, 0x8407, 0x8001 };

	static Bitmap[] playerBitmaps, bitmapSet1, bitmapSet2, bitmapSet3, watcherBitmaps, bitmapSet5, bitmapSet6, effectBitmaps, bitmapSet8, bitmapSet9, levelBitmaps,
			bitmapSet11, bitmapSet12, gateBitmaps, bonusBitmaps, bitmapSet15;

	static SpriteSheet playerSheet, sheet1, sheet2, watcherSheet, sheet4, sheet5, sheet6, effectSheet, gateSheet, sheet9, sheet10, levelSheet, sheet12, sheet13, bonusSheet,
			sheet15;
	/**
	 * Loaded only for level 6, in loadSpritesForState.
	 */
	public static Image bossBarImage;
	// sheets of the actor sprite groups 0-5 (ActorSystem), set per level in loadSpritesForState()
	static SpriteSheet type0Sheet, type4Sheet, group2Sheet, bossSheet, type1Sheet, type3Sheet;
	// level 6: where the boss walks to at its health thresholds (map command 134)
	public int bossStopX;
	// level data freed by GameScreen.clearStaticData()
	static Object tileSheet, tileSprites, itemSheet, itemSprites, effectSprites, platformSheet, platformSprites, bossSprites, hazardSheet, hazardSprites,
			particleData, springSheet, springSprites, ringSheet, ringSprites, monitorSheet, monitorSprites, signSheet, signSprites, waterSheet,
			waterSprites, parallaxSheet, parallaxSprites, musicData, fanSheet, fanSprites, goalSheet, goalSprites;
	// progress tables freed when the game is finished
	static Object stageData, stageScores, stageTimes, stageRings, bossFrames, bossPaths, bossTimers;
	Object levelMap;
	/**
	 * Set when the item menu (screen 14) was opened from play (screen 12).
	 */
	boolean wasInGame = false;

	/**
	 * Rows of x, y and sheet13 frame, drawn by drawSprites for the first spawnCount rows;
	 * renderIntro reallocates it with 300 rows.
	 */
	static int[][] spawnTable = new int[100][3];
	/**
	 * Rows of x, y and sheet15 frame, drawn for the first effectCount rows; skipped on level 5,
	 * where sheet15 is not loaded.
	 */
	static int[][] effectTable = new int[100][3];
	short spawnCount = 0, effectCount;
	// map markers and spots: x, y, kind
	static int[][] markerList, spotList;
	int markerCount, spotCount;
	/**
	 * Rows of x, y, used flag, kind, animation, mode, used animation, not-touching flag and sheet.
	 * A row index is also the slot used in sprites[9], sprites[10] and hitboxes.
	 */
	public static short[][] spawnList;
	/**
	 * Next free row of spawnList; clearSpawns allocates 201 rows, so at most 201 objects fit
	 * between clearSpawns calls.
	 */
	short spawnLength = 0;
	public int spawnMode, defaultSpawnMode;
	/**
	 * Once true, renderGameScreen draws and updates nothing until resetGame clears it; it is set
	 * as soon as level data is freed.
	 */
	boolean levelEnded;
	public boolean gameCompleted;

	/**
	 * Collision boxes per spawn slot; updateSpawns rebuilds [i][0] each frame from the current
	 * frame rectangle.
	 */
	static Hitbox[][] hitboxes;
	/**
	 * resultPage stays -1 until an outcome picks the page screen 27 shows (0, 1, 2, 4 or 5);
	 * updateSpawns tests it for -1 so an outcome is not taken twice.
	 */
	public int exitCode = -1, resultPage = -1;
	boolean hitFlag, chaseActive;
	boolean secondEventPending;

	/**
	 * Image id stored by setTileImage and used by createLayer for the tile layer's image.
	 */
	int imageIndex;
	/**
	 * Sum of the counts of the actor commands in applyCommand; renderIntro sizes dropSprites with
	 * it.
	 */
	public int mapActorCount = 0;
	public byte type0Count, type1Count, type3Count, type4Count, bossCount;
	public int spawnDataCount;
	public byte actorCount, bonusA = 0, bonusC = 0;
	public int trigLeft, trigTop, aimLeft, aimTop;
	/**
	 * Health from 0 to 100; a heart adds 25 and the result is capped at 100.
	 */
	int resetFlag, playerHealth = 100;
	public int healthBlink;
	public int progress;
	int score;

	/**
	 * Level 4 watcher sprites, nodeCount of them, all on watcherSheet.
	 */
	static Sprite[] enemySprites;
	/**
	 * Two rows; resetGame sets column enemyStateSlot (1) to 1 and column enemyTimerSlot (2) to 0
	 * in each row.
	 */
	static int[][] enemyStates = { { 1, 1, 0, 0, 0 }, { 2, 0, 0, 0, 0 } };

	/**
	 * actionLevel is the level on which player.drawSprites runs (4); the watcher values are
	 * indices into enemySprites (4 rest, 5 turn, 6 back) and nodeCount (7) is its length.
	 */
	int actionLevel = 4, enemyStateSlot = 1, watcherTurnSprite = 5, watcherBackSprite = 6, enemyTimerSlot = 2, nodeCount = 7, watcherRestSprite = 4;

	/**
	 * ropeCount comes from map command 0x5B; rowCount is the number of values per rope row.
	 */
	int ropeCount = 0, ropesPlaced, rowCount = 4, comboCount = 0;
	int ropeBaseAngle = 270;
	int swingAngleStep = 15;
	int swingLimit = 2;
	boolean leftHeld, rightHeld;
	// swinging rope (SpriteController): rope in use, its angle, end and rest end, frame of the hanging player
	int activeRope = 0, ropeAngle = 270, ropeEndX, ropeEndY, ropeRestX, ropeRestY, ropeFrame, ropeFrameMax = 8;
	int swingStep, mirroredSwingStep, swingTick, swingDelay = 5, defaultSwingDelay = 5, slowdownTick;
	boolean swingStarted, swingReturning;
	// hold counter that drops the player, time held, grab box below the anchor (the rope is 60 px long)
	int ropeLimit = 500, ropeHoldTime, ropeHitWidth = 20, ropeHitHeight = 60;
	static Image ropeImage;
	static SpriteSheet ropeAnimation;
	static FrameInfo[] ropeSprites;
	static Bitmap[] overlayBitmaps;
	static SpriteSheet overlaySheet;
	static Sprite[] actorSprites;
	/**
	 * checkpointCount is one more than the count of map command 0x39; maxRows is the number of
	 * values in each checkpoints row.
	 */
	int itemTimer = 0, checkpointCount, itemRoll = 0, selectedItem = -1, maxRows = 7;
	/**
	 * Column indices 1 to 6 into the seven-value checkpoints rows.
	 */
	int colY = 1, colWidth = 2, colHeight = 3, colOrientation = 4, colDirection = 5, colVisited = 6;
	// route gates (SpriteController): last gate crossed, next gate, gates active so far, and their values
	int prevCheckpoint = -1, checkpointIndex = 0, activeCheckpoints = 1;
	int prevCheckpointX, prevCheckpointY, prevCheckpointDir, prevCheckpointOrientation;
	int currentCheckpointDir, currentCheckpointOrientation;
	boolean checkpointCrossed;
	boolean skipPlayerDraw;
	int stageStarted;
	static int verticalDir;
	int zoneCount;
	int dirUp = 1, dirDown = 2, dirRight = 3;

	/**
	 * Builds only the base canvas; menu, actors and the other helpers come later from
	 * initControllers and changeState(0).
	 */
	public GameScreen2(MIDlet dlet){
		super(dlet);
	}

	/**
	 * State 0 builds GameScreen, Player and SpriteController before the loop starts; state 1
	 * pauses; state 3 saves the settings; states 2 and 5 add nothing here. Each state is then
	 * passed to the base class.
	 */
	public void changeState(int targetState){
		if (targetState == 0){
			gameScreen = new GameScreen(this);
			player = new Player(this);
			spriteController = new SpriteController(this);
			setRunning(true);
		}
		else if (targetState == 1){
			// Leaving play (12) or the hint page (29): the screen is kept in player.savedScreen
			// and previousScreen, sound stops and the item menu (14) is shown.
			if (menu.screen == 12 || menu.screen == 29){
				player.savedScreen = menu.screen;
				previousScreen = menu.screen;
				sound.stopAll();
				menu.screen = 14;
				menu.refresh();
				menu.resetPlayFlags(58);
			}
			// wasInGame is set only when the paused screen was play itself.
			if (menu.screen == 14 && player.savedScreen == 12)
				wasInGame = true;
			if (sound != null)
				sound.stopAll();
		}
		else if (targetState == 2)
			;
		else if (targetState == 5)
			;
		else if (targetState == 3){
			menu.saveSettings((byte) 0, 1, 2);
		}

		super.changeState(targetState);
	}

	/**
	 * The soft keys are 33x33 areas at the bottom corners (y 367, x 0 and 207), the same spots
	 * where renderFrame draws their icons, and they count only while an icon is shown. On screens
	 * 3 and 29 any release counts as both fire and select.
	 */
	public void checkTouchButtons(int x, int y){
		if (menu.leftSoftKeyIcon != -1 && rectsOverlap(x, y, 1, 1, 0, 367, 33, 33))
			leftSoftTouched = true;
		else if (menu.rightSoftKeyIcon != -1 && rectsOverlap(x, y, 1, 1, 207, 367, 33, 33))
			rightSoftTouched = true;

		if (menu.screen == 3 || menu.screen == 29){
			fireTouched = selectTouched = true;
		}
	}

	/**
	 * Only screen 12 maps presses to buttons. A touch at (60, 300) lies in {51, 265, 68, 50},
	 * because 60 is in 51..118 and 300 is in 265..314, so upTouched is set.
	 */
	public void pointerPressed(int x, int y){
		dragged = false;
		if (inputLocked)
			return;
		touchX = x;
		touchY = y;

		switch (menu.screen){
		case 12:
			for (int i = 0; i < buttonRects.length; i++){
				if (rectsOverlap(x, y, 1, 1, buttonRects[i][0], buttonRects[i][1], buttonRects[i][2], buttonRects[i][3])){
					switch (buttonRects[i][4]){
					case 1:
						jumpLeftTouched = true;
						break;
					case 2:
						upTouched = true;
						break;
					case 3:
						jumpRightTouched = true;
						break;
					case 4:
						leftTouched = true;
						break;
					case 5:
						fireTouched = true;
						break;
					case 6:
						rightTouched = true;
						break;
					case 8:
						downTouched = true;
						break;
					}

					// Leaves the rectangle loop, so only the first matching button is set.
					break;
				}
			}
			break;
		default:
			break;
		}

		super.pointerPressed(x, y);
	}

	/**
	 * On the scrolling screens each movement past dragThreshold from touchY scrolls one step and
	 * moves touchY to the pointer. A reversal against lastDragY also moves touchY, so scrolling
	 * back starts from zero. Pressing at y 100 and dragging to 125 gives a delta of 25, which is
	 * more than 20, so the offset drops by one and touchY becomes 125.
	 */
	public void pointerDragged(int x, int y){
		if (MathUtil.abs(y - touchY) > 5)
			dragged = true;

		switch (menu.screen){
		case 6:
		case 8:
		case 9:
		case 27:
		case 28: {
			int delta = y - touchY;
			if (dragDir == -1)
				dragDir = delta < 0 ? 0 : dragDown;
			if (y - lastDragY < 0 && dragDir == dragDown){
				dragDir = 0;
				touchY = y;
			}
			else if (y - lastDragY > 0 && dragDir == 0){
				dragDir = dragDown;
				touchY = y;
			}

			// Dragging down lowers the offset and dragging up raises it.
			if (delta > dragThreshold){
				touchY = y;
				menu.scrollOffset--;
			}
			else if (delta < -dragThreshold){
				touchY = y;
				menu.scrollOffset++;
			}
			lastDragY = y;
			break;
		}
		case 16:
		case 22:
		case 33: {
			int delta = y - touchY;
			if (dragDir == -1)
				dragDir = delta < 0 ? 0 : dragDown;
			if (y - lastDragY < 0 && dragDir == dragDown){
				dragDir = 0; // up
				touchY = y;
			}
			else if (y - lastDragY > 0 && dragDir == 0){
				dragDir = dragDown;
				touchY = y;
			}
			if (delta > dragThreshold){
				touchY = y;
				// listScroll stays in 0..languageCount - 8, since eight rows are visible.
				if (menu.listScroll > 0)
					menu.listScroll--;
			}
			else if (delta < -dragThreshold){
				touchY = y;
				if (menu.listScroll + 8 < menu.languageCount)
					menu.listScroll++;
			}
			lastDragY = y;
			break;
		}
		default:
			break;
		}
		super.pointerDragged(x, y);
	}

	/**
	 * Button flags are cleared first and the soft keys are checked even after a drag; a drag then
	 * stops here, so no row is selected.
	 */
	public void pointerReleased(int x, int y){
		if (menu.screen == 12){
			leftSoftTouched = false;
			rightSoftTouched = false;
			selectTouched = false;
			fireTouched = false;
			jumpLeftTouched = false;
			upTouched = false;
			jumpRightTouched = false;
			leftTouched = false;
			rightTouched = false;
			downTouched = false;
		}

		checkTouchButtons(x, y);

		if (dragged)
			return;

		switch (menu.screen){
		case 3:
		case 29:
			fireTouched = true;
			break;
		case 4:
		case 7:
		case 14:
		case 17: {
			// Rows are hit-tested from menuY: row i spans menuY + i*rowHeight - 10 - itemPadding
			// for menuItemHeight + 2*itemPadding pixels, x 20 to 220. With menuY 150, rowHeight 40
			// and padding 5, row 1 starts at y 175.
			int k = menu.menuY;
			if (menu.screen == 14)
				k = menu.menuY;
			else if (menu.screen == 4){
				if (menu.demoMode){
					if (!menu.hasSave)
						k = menu.menuY;
					else
						k = menu.menuY;
				}
				else{
					if (!menu.hasSave)
						k = menu.menuY;
					else
						k = menu.menuY;
				}
			}
			for (int i = 0; i < menu.menuItems.length; i++){
				int itemTop = k + i * menu.rowHeight - 10 - menu.itemPadding;
				if (rectsOverlap(x, y, 1, 1, 20, itemTop, 200, MainMenu.menuItemHeight + (menu.itemPadding << 1))){
					selectTouched = true;
					menu.selectItem(i, menu.screen);
					// Locks input so the selection is not repeated while the menu reacts.
					inputLocked = true;
					lockTimer = 0;
					menu.selectedIndex = i;
					break;
				}
			}
			break;
		}
		case 16:
		case 22:
		case 33: {
			int k = menu.menuY;
			// Only the eight visible rows are tested; selectedButton gets the absolute index
			// listScroll + i, while selectedIndex gets the row on screen.
			for (int i = 0; i < 8 && menu.listScroll + i < menu.languageCount; i++){
				int itemTop = k + i * menu.rowHeight - 10 - menu.itemPadding;
				if (rectsOverlap(x, y, 1, 1, 20, itemTop, 200, MainMenu.menuItemHeight + (menu.itemPadding << 1))){
					menu.selectedButton = (byte) (menu.listScroll + i);
					selectTouched = true;
					inputLocked = true;
					lockTimer = 0;
					menu.selectedIndex = i;
					break;
				}
			}
			break;
		}
		default:
			break;
		}
		super.pointerReleased(x, y);
	}

	/**
	 * Once per tick. Game logic runs only after startup (previousScreen not -1) and outside the
	 * touch lock; player.update runs only in play. While locked, lockTimer counts up from 0 and
	 * the lock ends on the 11th tick.
	 */
	public void updateGame(){
		frameTime = getFrameTime();

		if (inputLocked == false){
			if (previousScreen != -1){
				player.handleBackKey();
				gameScreen.updateState();
				if (menu.screen == 12){
					player.update();
				}
				advance();
			}

			if (menu != null){
				menu.selectedIndex = menu.cursorRow();
			}

		}
		else{
			lockTimer++;
			if (lockTimer > 10){
				lockTimer = 0;
				inputLocked = false;
			}
		}
	}

	public void logDebug(String msg){
		System.out.println(msg);
	}

	public void keyPressed(int keyCode){
		super.keyPressed(keyCode);
	}

	/**
	 * True when the player's pixel position lies in a square of 100 px with aimLeft as its left
	 * edge and aimTop as its bottom edge. With aimLeft 300 and aimTop 500, x 300..400 and y
	 * 400..500 count.
	 */
	public boolean isLevelComplete(){
		return (playerX >> 8) >= aimLeft && (playerX >> 8) <= aimLeft + 100 && (playerY >> 8) <= aimTop && (playerY >> 8) >= aimTop - 100;
	}

	// level 2: the chaser is on the player's floor and closer than the 45 px it keeps while following
	public boolean isCaught(){
		// x is compared in fixed point (11520 >> 8 = 45 px) and y on the exact same pixel row.
		return Math.abs(chaserX - playerX) < 11520 && (playerY >> 8) == (chaserY >> 8);
	}

	/**
	 * Same 100 px square test as isLevelComplete, around trigLeft and trigTop.
	 */
	public boolean isInRegionB(){
		return (playerX >> 8) >= trigLeft && (playerX >> 8) <= trigLeft + 100 && (playerY >> 8) <= trigTop && (playerY >> 8) >= trigTop - 100;
	}



	/**
	 * Wraps round without changing selectedButton: from 0 it returns maxIndex.
	 */
	public final int previousIndex(int maxIndex){
		if (menu.selectedButton > 0)
			return menu.selectedButton - 1;
		else
			return maxIndex;
	}

	/**
	 * Wraps round: from maxIndex it returns 0.
	 */
	public final int nextIndex(int maxIndex){
		if (menu.selectedButton < maxIndex)
			return menu.selectedButton + 1;
		else
			return 0;
	}

	/**
	 * Called each frame from renderFrame. A width other than 240 parks the game on screen 24 and
	 * stops sound; at 240 again the saved screen returns, but play (12) comes back as the item
	 * menu (14), so the game does not resume by itself.
	 */
	public void checkScreenSize(){
		if (this.getWidth() != 240 && menu.screen != 24){
			savedScreen = menu.screen;
			menu.screen = 24;
			menu.refresh();
			if (sound != null)
				sound.stopAll();
			logDebug("prevScreen on at the time of size change :: " + previousScreen);
		}
		else if (this.getWidth() == 240 && menu.screen == 24){
			if (menu.screen == 24){
				if (savedScreen == 12){
					menu.screen = 14;
				}
				else
					menu.screen = savedScreen;
			}
			menu.refresh();
		}
	}

	/**
	 * Screen 34 is a timed splash of 151 frames that then moves to screen 2. The soft-key icons
	 * are drawn after every screen, over its content.
	 */
	public void renderFrame(Graphics g){
		graphics = g;
		if (previousScreen == -1){
			gameScreen.initStartup();
		}
		else{
			checkScreenSize();
			switch (menu.screen){
			case 1:
				menu.drawLogoScreen();
				break;
			case 2:
				menu.drawSplashFrames();
				break;
			case 3:
				menu.drawTitleScreen();
				break;
			case 4:
				menu.drawMainMenu();
				break;
			case 6:
				menu.drawHowToPlay();
				break;
			case 7:
				menu.drawOptionsMenu();
				break;
			case 8:
				menu.drawAboutPage();
				break;
			case 9:
				menu.drawCreditsPage();
				break;

			case 11:
				renderIntro();
				break;

			case 12:
				renderGameScreen();
				break;

			case 13:
				menu.drawCreditsMenu();
				break;
			case 14:
				menu.drawItemMenu();
				break;
			case 16:
			case 22:
			case 33:
				menu.drawLanguageMenu();
				break;
			case 17:
				menu.drawItemMenu();
				break;
			case 18:
				menu.drawOverwriteConfirm();
				break;
			case 19:
				menu.drawExitConfirm();
				break;
			case 23:
				menu.drawDemoInfo();
				break;

			case 24:
				g.setColor(0x000000);
				g.fillRect(0, 0, getScreenWidth(), getScreenHeight());
				menu.drawText(getText(137), getScreenWidth() >> 1, getScreenWidth(),
						8, (getScreenHeight() / 2) - 40, Graphics.HCENTER | Graphics.TOP, 0, 2);
				break;

			case 25:
				menu.drawQuitConfirm();
				break;
			case 26:
				menu.drawGameOver();
				break;
			case 27:
				gameScreen.drawResultPage();
				break;
			case 28:
				menu.drawPromptScreen();
				break;

			case 29:
				menu.drawHintPage();
				break;

			case 34: // loading screen before the game starts
				introFrames++;
				// introFrames counts up from 0, so the switch happens on the 151st frame.
				if (introFrames > 150){
					introFrames = 0;
					menu.screen = 2;
					menu.refresh();
					menu.resetPlayFlags(55);
				}
				else{
					menu.drawSplashText();
				}

				break;

			}

			if (menu.leftSoftKeyIcon != -1)
				cursorBitmaps[menu.leftSoftKeyIcon].paint(g, 1, 367, 0);
			if (menu.rightSoftKeyIcon != -1)
				cursorBitmaps[menu.rightSoftKeyIcon].paint(g, 207, 367, 0);
		}

	}


	/**
	 * Must run before renderFrame or a pointer handler, as both read menu.
	 */
	public void initControllers(){
		menu = new MainMenu(this);
		actors = new ActorSystem(this);
	}

	// one-time loads of the start-up frame: the soft-key icons drawn under every screen
	public void prepareStartup(){
		// Index is the icon number stored in menu.leftSoftKeyIcon and rightSoftKeyIcon.
		cursorBitmaps = ResourceLoader.loadBitmaps(1028);
	}


	/**
	 * Takes the scroll target from levelData row 1, columns 4 and 5, with y 200 on level 4, and
	 * sets the on-screen position to it at once, so updateCamera has nothing left to ease.
	 */
	public void resetLayout(){
		startDir = 1;

		scrollTargetX = (ScoreProvider.levelData[startDir][4]);
		scrollTargetY = (ScoreProvider.levelData[startDir][5]);
		if (level == 4)
			scrollTargetY = 200;

		playerScreenX = scrollTargetX;
		playerScreenY = scrollTargetY;

	}

	public String getAppProperty(String key){
		return (super.midlet.getAppProperty(key));
	}

	/**
	 * actorData column 6 is lowered by column 23 and state column 5 becomes 6 at or below zero,
	 * with animation 0x16 plus column 15. An actor already in state 5 keeps its reaction. Type 5
	 * actors turn away from the player: a clear 40 px sweep on that side gives animation 0x1A, a
	 * blocked one 0x18, each plus the new column 15.
	 */
	public void hitActor(int slot){// monsters
		if (ActorSystem.actorData[slot][6] > 0)
			ActorSystem.actorData[slot][6] -= ActorSystem.actorData[slot][23];
		if (ActorSystem.actorData[slot][6] <= 0 && ActorSystem.actorData[slot][5] != 6){
			ActorSystem.actorData[slot][5] = 6;
			actors.setAnimation(slot, 0x16 + ActorSystem.actorData[slot][15]);
			return;
		}

		if (ActorSystem.actorData[slot][5] == 5)
			;
		else{
			if (ActorSystem.actorData[slot][0] == 5){
				// Player to the left: the sweep tests the 40 px to the right of the actor and
				// column 15 becomes 0.
				if ((playerX >> 8) < ActorSystem.actorData[slot][3]){
					if (!actors.sweepBlocked(ActorSystem.actorData[slot][3], ActorSystem.actorData[slot][4], ActorSystem.actorData[slot][3] + 40, ActorSystem.actorData[slot][4], 4, 1)){
						ActorSystem.actorData[slot][0xF] = 0;
						actors.setAnimation(slot, 0x1A + ActorSystem.actorData[slot][15]);
					}
					else{
						ActorSystem.actorData[slot][0xF] = 0;
						actors.setAnimation(slot, 0x18 + ActorSystem.actorData[slot][15]);
					}
				}
				else{
					if (!actors.sweepBlocked(ActorSystem.actorData[slot][3], ActorSystem.actorData[slot][4], ActorSystem.actorData[slot][3] - 40, ActorSystem.actorData[slot][4], 4, 1)){
						ActorSystem.actorData[slot][0xF] = 1;
						actors.setAnimation(slot, 0x1A + ActorSystem.actorData[slot][15]);
					}
					else{
						ActorSystem.actorData[slot][0xF] = 1;
						actors.setAnimation(slot, 0x18 + ActorSystem.actorData[slot][15]);
					}
				}
				ActorSystem.actorData[slot][5] = 5;
				return;
			}
			actors.setAnimation(slot, 0x18 + ActorSystem.actorData[slot][15]);
			ActorSystem.actorData[slot][5] = 5;
		}
	}

	/**
	 * Records the touched object in nearbyObject, then shows nothing while playerState is 2 or 3.
	 * Kinds 0, 5 and 7 each have their own text; kind 7 also sets lineHeight to 18.
	 */
	public void showSpawnText(int index){
		nearbyObject = index;
		if (playerState == 2 || playerState == 3)
			return;
		for (int i = 0; i < spawnLength; i++){
			switch (spawnList[index][3]){
			case (0x0):
				menu.clearText();
				menu.drawText(getText(0x26), 120, 160, 3, 105, Graphics.HCENTER | Graphics.TOP, 0, 1);
				break;
			case (0x5):
				menu.clearText();
				menu.drawText(getText(0x28), 120, 160, 3, 105, Graphics.HCENTER | Graphics.TOP, 0, 1);
				break;
			case (0x7):
				menu.clearText();
				menu.lineHeight = 18;
				menu.drawText(getText(0x27), 120, 160, 3, 105, Graphics.HCENTER | Graphics.TOP, 0, 1);
				break;

			}
		}
	}

	/**
	 * Uses strict comparisons, so rectangles that only share an edge do not overlap: (0, 0, 10,
	 * 10) and (10, 0, 10, 10) give 0 + 10 > 10, which is false.
	 */
	public final boolean rectsOverlap(int x, int y, int w, int h, int x2, int y2, int w2, int h2){
		if ((x + w > x2) && (x2 + w2 > x) && (y + h > y2) && (y2 + h2 > y))
			return true;
		else
			return false;
	}

	/**
	 * Inclusive range: for min 2 and max 5 the remainder by 4 is -3..3, its absolute value 0..3,
	 * plus 2 gives 2..5. A new Random is made each call, and results above 127 wrap in the byte
	 * cast.
	 */
	public byte randomByte(int min, int max){
		return (byte) (Math.abs(new Random().nextInt() % (max + 1 - min)) + min);
	}

	/**
	 * Pixel to tile by shift: with 16 px tiles, x 40 is column 2. Only the low 12 bits of the tile
	 * are returned; -1 means off the map.
	 */
	public int getTileAt(int x, int y){
		int shift = 0;
		if (tileWidth == 8)
			shift = 3;
		else
			shift = 4;

		if ((x >> shift) < mapCols && (y >> shift) < mapRows && (x >> shift) >= 0 && (y >> shift) >= 0){
			return tileLayer.getTile(x >> shift, y >> shift) & 0xfff;
		} // read properties of tile
		return -1;
	}

	// ground to stand on, as Player tests the tile under its foot; ActorSystem.isBlockedAhead stops actors where it ends
	public boolean isGround(int tile){
		// On level 2 every role except floorTile (130) holds 512, so ground there is tile 130 or
		// 512.
		return tile >= groundTileFirst && tile <= groundTileLast || tile == floorTile || tile == slopeUpTile || tile == slopeDownTile || tile == ladderTopTile
				|| tile == ladderTile || tile == ladderTileAlt || tile == stepTileRight || tile == stepTileLeft || tile >= blockTileFirst && tile <= blockTileLast;
	}

	/**
	 * Picks where the player should sit on screen. Level 2, after its first chase frame, uses
	 * column 8. The level 6 boss, once its state 6 or 11 animation has run its time, centres the
	 * view: 120 for playerDir 0 and 79 for 1. Rope state 19 changes only x, using column 7.
	 * Otherwise columns 4 and 5 apply, with y 330 on level 4.
	 */
	public void updateScrollTarget(int stage){
		if (startDir == -1 || playerDir > 1)
			return;

		if (fresh && !(firstFrame)){
			scrollTargetX = ScoreProvider.levelData[playerDir][8];
			scrollTargetY = ScoreProvider.levelData[playerDir][5];
			return;
		}

		if (level == 6){
			if ((ActorSystem.actorData[0][5] == 6) || (ActorSystem.actorData[0][5] == 11)){
				if (sprites[ActorSystem.actorData[0][1]][ActorSystem.actorData[0][2]].getElapsed() >= actors.getStateDuration(0)){

					scrollTargetX = (getScreenWidth() >> 1) - (41 * playerDir);
					scrollTargetY = ScoreProvider.levelData[playerDir][5];
					return;
				}
			}
		}
		else{
			if (playerState == 19){
				scrollTargetX = (ScoreProvider.levelData[playerDir][7]);
				return;
			}
		}


		scrollTargetX = ScoreProvider.levelData[playerDir][4];
		scrollTargetY = ScoreProvider.levelData[playerDir][5];
		if (level == 4)
			scrollTargetY = 330;
	}

	/**
	 * Eases without overshoot: playerScreenX 100 with target 120 gives 116, then 120. Then
	 * clampCamera rebuilds the camera from the new offset.
	 */
	public final void updateCamera(){
		if (playerScreenX != scrollTargetX){
			if (playerScreenX < scrollTargetX){
				playerScreenX += 16;
				if (playerScreenX > scrollTargetX)
					playerScreenX = scrollTargetX;
			}
			else if (playerScreenX > scrollTargetX){
				playerScreenX -= 16;
				if (playerScreenX < scrollTargetX)
					playerScreenX = scrollTargetX;
			}
		}
		if (playerScreenY != scrollTargetY){
			if (playerScreenY < scrollTargetY){
				playerScreenY += 8;
				if (playerScreenY > scrollTargetY)
					playerScreenY = scrollTargetY;
			}
			else if (playerScreenY > scrollTargetY){
				playerScreenY -= 8;
				if (playerScreenY < scrollTargetY)
					playerScreenY = scrollTargetY;
			}
		}
		clampCamera();
	}

	/**
	 * The camera's top-left is the player's pixel position minus its on-screen offset. The edge
	 * point is enforced only when it, or a point 150 px below or to its right, lies inside the
	 * 240x400 view; types 9, 10 and 8 apply with no such test. Player x 500 px with offset 120
	 * gives relX 380; on a 480 px wide map 380 + 240 > 480, so relX becomes 240.
	 */
	public void clampCamera(){
		cameraMinX = 0;
		cameraMinY = 0;

		relX = (playerX >> 8) - playerScreenX;
		relY = (playerY >> 8) - playerScreenY;

		switch (edgeType){
		case 0:
			if (pointInRect(spawnX, spawnY, relX, relY, 240, 400) || pointInRect(spawnX, spawnY + 150, relX, relY, 240, 400))
				if (relX < spawnX)
					cameraMinX = spawnX;
			break;
		case 1:
			if (pointInRect(spawnX, spawnY, relX, relY, 240, 400) || pointInRect(spawnX + 150, spawnY, relX, relY, 240, 400))
				if (relY < spawnY)
					cameraMinY = spawnY;
			break;
		case 9:
			if (relX < spawnX)
				cameraMinX = spawnX;
			break;
		case 10:
			if (relY < spawnY)
				cameraMinY = spawnY;
			break;
		case 3:
			if (pointInRect(spawnX, spawnY, relX, relY, 240, 400) || pointInRect(spawnX, spawnY + 150, relX, relY, 240, 400))
				if (spawnX > relX && spawnX < relX + 240){
					// Shrinks the map width for good, so the right edge stays at spawnX for the
					// rest of the level.
					mapWidthPx = spawnX;
				}
			break;
		case 4:
			if (pointInRect(spawnX, spawnY, relX, relY, 240, 400) || pointInRect(spawnX + 150, spawnY, relX, relY, 240, 400))
				if (spawnY > relY && spawnY < relY + 400){
					mapHeightPx = spawnY;
				}
			break;

		case 6:
			if (pointInRect(spawnX, spawnY, relX, relY, 240, 400)){
				if (relX < spawnX)
					cameraMinX = spawnX;
				if (spawnY > relY && spawnY < relY + 400){
					mapHeightPx = spawnY;
				}
			}
			break;
		case 8:
			if (spawnY > relY && spawnY < relY + 400){
				mapHeightPx = spawnY;
			}
			break;
		}

		// The minimum is tested first, so on a map smaller than the view the camera is pinned to
		// the minimum.
		if (relY < cameraMinY){
			relY = cameraMinY;
		}
		else if ((relY + 400) > mapHeightPx){
			relY = mapHeightPx - 400;
		}

		if (relX < cameraMinX){
			relX = cameraMinX;
		}
		else if ((relX + 240) > mapWidthPx){
			relX = mapWidthPx - 240;
		}

		cameraX = relX;
		cameraY = relY;
		// The tile layer is painted from the same corner that sprites subtract as cameraX/cameraY.
		tileLayer.setCamera(relX, relY);

	}

	/**
	 * Strict bounds: a point on the rectangle's border is outside.
	 */
	public boolean pointInRect(int px, int py, int x, int y, int w, int h){
		if ((px > x && px < x + w && py > y && py < y + h)){
			return true;
		}
		return false;
	}

	/**
	 * Last step of the intro (frame 50). With a save present, the game and scores are saved when
	 * the level was entered past its save point or is level 2. The facing row is set to 0 on
	 * levels 2 and 4 and to 1 elsewhere before actors.updateFrames.
	 */
	public void restoreAfterFrame(){
		actors.clearNearActors();
		if (menu.hasSave && !introActive && (savePointReached || level == 2)){
			menu.saveGameState((byte) 1, 0, 1);
			menu.saveScores((byte) 1, 2, 2);
		}

		if (introActive || level == 4 || level == 5 || level == 3){
			// keep the position and camera state while the scores are reloaded
			int ca = GameScreen2.playerX;
			int cb = GameScreen2.playerY;
			int cx = GameScreen2.cameraX;
			int cy = GameScreen2.cameraY;
			int px = this.chaserX;
			int py = this.chaserY;
			int sx = GameScreen2.playerScreenX;
			int sy = GameScreen2.playerScreenY;
			// The fields saved just above are restored after this call and before the next one.
			menu.saveScores((byte) 1, 2, 2);
			GameScreen2.playerX = ca;
			GameScreen2.playerY = cb;
			GameScreen2.cameraX = cx;
			GameScreen2.cameraY = cy;
			this.chaserX = px;
			this.chaserY = py;
			GameScreen2.playerScreenX = sx;
			GameScreen2.playerScreenY = sy;
			menu.saveScores((byte) 0, 2, 9);

		}

		if (introActive && menu.hasSave){
			actorSprites[0].setAnimation(0 + spriteController.sector);
		}

		if (level != 2 && level != 4){
			playerDir = 1;
		}
		else{
			playerDir = 0;
		}

		actors.updateFrames();
	}

	/**
	 * updateSpawns can end the level and free its data in mid-frame, so each later step tests
	 * levelEnded again and draws nothing once it is set. Order also matters for collisions: the
	 * player's boxes are rebuilt in drawPlayerAndPartner, after updateSpawns has already tested
	 * against the previous frame's boxes.
	 */
	public void renderGameScreen(){
		prevPhase = playerState;
		if (!levelEnded)
			tileLayer.paint(graphics);
		if (!levelEnded && level == 1)
			drawGate();
		if (!levelEnded)
			updateSpawns();
		if (!levelEnded){
			actors.clearNearActors(); // updateActors gathers the actors in range again
			actors.updateActors();
			actors.clearNearSpawns(); // updateSpawns handled the objects in range
			spriteController.drawRopes();
			drawPlayerAndPartner();
		}

		if (!levelEnded)
			actors.updateEffects();
		if (!levelEnded)
			drawSprites();

		// The message is shown for 41 frames (timer 0 to 40). After that the timer is parked at
		// 55; level 4 sets finishNow and level 6 moves to boss phase 2.
		if (!levelEnded && startDelay == 10){
			if (menu.messageTimer <= 40){
				menu.messageTimer++;
				menu.showMessage = true;
				finishNow = false;
			}
			else{
				menu.messageTimer = 55;
				menu.showMessage = false;
				if (level == 4)
					finishNow = true;
				else if (level == 6)
					bossScenePhase = 2;
			}
			if (menu.showMessage){
				if (introActive || (!introActive && !savePointReached) || (level == 6 && (bossScenePhase == 1 || bossScenePhase == 3)) || (level == 1 && deviceEventSeen)
						|| (level == 2 && chaseSceneSeen) || (level == 3 && level3PromptSeen) || level == 4 || level == 5)
					menu.drawMessage();
			}
		} // Draw texts
		// All eight actors 0 to 7 in state 11: winCounter counts such frames, is not reset by
		// other frames, and at 50 ends level 4 with result page 4.
		if (!levelEnded && level == 4 && ActorSystem.actorData[0][5] == 11 && ActorSystem.actorData[1][5] == 11 && ActorSystem.actorData[2][5] == 11
				&& ActorSystem.actorData[3][5] == 11 && ActorSystem.actorData[4][5] == 11 && ActorSystem.actorData[5][5] == 11 && ActorSystem.actorData[6][5] == 11
				&& ActorSystem.actorData[7][5] == 11){
			winCounter++;
			if (winCounter >= 50){
				gameScreen.clearStaticData();
				levelEnded = true;
				winCounter = 0;
				sound.stopAll();
				menu.screen = 27;
				resultPage = 4;
				menu.refresh();
			}
		}

		if (!levelEnded){
			actors.drawHealthBars();
			gameScreen.drawHud();
			if (level == actionLevel)
				player.drawSprites();
		}

		// No compass on level 4, and none on level 6 once the boss prompt has been seen.
		if (!levelEnded && level != 4){
			if (level == 6){
				if (!bossPromptSeen){
					spriteController.drawCompass();
				}
			}
			else
				spriteController.drawCompass();
		}
		if (!levelEnded && (fadeState == 1 || fadeState == 3)){
			player.updateFade();
		}

	}

	/**
	 * Called only on level 1; sprites[6] is created only by level 1's load.
	 */
	public void drawGate(){
		if (gateClosed){
			sprites[6][0].setX(gateX - cameraX);
			sprites[6][0].setY(gateY - cameraY);
			sprites[6][0].setTransform(0);
			sprites[6][0].paint(graphics);
			sprites[6][0].update(frameTime);
		}
	}

	/**
	 * Besides drawing, rebuilds actors.playerBox from frame rectangle 0 and actors.attackBox from
	 * rectangle 1 of the current frame, both moved to the player's pixel position. While on the
	 * rope (state 19) SpriteController draws instead and these boxes are left as they were.
	 */
	public void drawPlayerAndPartner(){

		if (playerState == 19){
			spriteController.drawPlayerOnRope();
		}
		else{
			sprites[7][0].setX((playerX >> 8) - cameraX);
			if (playerState == 3)
				sprites[7][0].setY((playerY >> 8) - cameraY - jumpHeight);
			else
				sprites[7][0].setY((playerY >> 8) - cameraY);
			sprites[7][0].setTransform(0);
			sprites[7][0].paint(graphics);
			sprites[7][0].update(frameTime);
			actors.playerBox[0].x = 0;
			actors.playerBox[0].y = 0;
			actors.attackBox[0].x = 0;
			actors.attackBox[0].y = 0;
			playerSheet.getBounds(sprites[7][0].getAnimation(), 0, climbMetrics);
			int frameId = sprites[7][0].getFrameId();
			int[] box = new int[5];
			playerSheet.getFrameRect(frameId, 0, box, 0);

			actors.playerBox[0].x = box[0];
			actors.playerBox[0].y = box[1];
			actors.playerBox[0].width = box[2];
			actors.playerBox[0].height = box[3];
			actors.playerBox[0].x += playerX >> 8;
			actors.playerBox[0].y += playerY >> 8;

			int[] probe = new int[5];
			playerSheet.getFrameRect(frameId, 0, probe, 1);

			actors.attackBox[0].x = probe[0];
			actors.attackBox[0].y = probe[1];
			actors.attackBox[0].width = probe[2];
			actors.attackBox[0].height = probe[3];
			actors.attackBox[0].x += (playerX >> 8);
			actors.attackBox[0].y += playerY >> 8;

		}
		if (level == 3){
			sprites[7][1].setX((chaserX >> 8) - cameraX);
			sprites[7][1].setY((chaserY >> 8) - cameraY);
			sprites[7][1].setTransform(0);
			sprites[7][1].paint(graphics);
			sprites[7][1].update(frameTime);
		}
		if (level == 2){
			if (fresh){

				sprites[7][1].setX((chaserX >> 8) - cameraX);
				sprites[7][1].setY((chaserY >> 8) - cameraY);
				sprites[7][1].setTransform(0);
				sprites[7][1].paint(graphics);
				sprites[7][1].update(frameTime);
			}
			if (firstFrame){
				// Level 2 ends with result page 2 when the chaser is within 75 px on the same
				// pixel row.
				if (Math.abs((chaserX >> 8) - (playerX >> 8)) <= 75 && (playerY >> 8) == (chaserY >> 8)){
					chaseActive = true;
					sound.stopAll();
					menu.screen = 27;
					resultPage = 2;
					menu.refresh();
				}
			}
		}
	}

	/**
	 * Does nothing until levelMusicLoaded is set. Track by level: 1 and 2 play 6, 5 plays 8, 3 and
	 * 4 play 9, and 6 plays 10.
	 */
	public void playLevelMusic(){
		if (levelMusicLoaded == false)
			return;
		if (level == 2 || level == 1)
			sound.play(6);
		else if (level == 5)
			sound.play(8);
		else if (level == 3 || level == 4)
			sound.play(9);
		else if (level == 6)
			sound.play(10);
	}

	// play goes on after the pause menu or a story page: the level music stopped there starts again
	public void resumeGame(){
		playLevelMusic();
	}

	/**
	 * Called on intro frame 40, before actors.createSprites. Per-level tables are reallocated and
	 * counts zeroed; applyCommand and spawnObject only add to these counts, so they start from
	 * zero here. Tile roles are then set for the level.
	 */
	public void resetGame(){
		levelEnded = false;
		progress = 0;
		actors.clearEffects();
		for (int i = 0; i < 2; i++){
			enemyStates[i][enemyStateSlot] = 1;
			enemyStates[i][enemyTimerSlot] = 0;
		}

		level3PromptSeen = false;
		comboCount = 0;
		hitFlag = false;
		chaseActive = false;
		bossScenePhase = 0;
		menu.dialogShown = false;
		actors.arenaY = 0;
		actors.arenaLocked = false;

		player.fatalFall = false;

		ropes = new int[5][rowCount];
		checkpoints = new int[12][maxRows];
		resetFlag = 0;
		ropesPlaced = 0;
		menu.messageTimer = 0;
		menu.showMessage = false;
		startDelay = 0;
		chaserX = 0;
		chaserY = 0;
		fresh = true;
		firstFrame = true;
		gateClosed = true;

		itemTimer = 0;
		selectedItem = -1;
		exitCode = -1;
		resultPage = -1;
		itemRoll = 0;
		spawnRowsRead = 0;
		fadeState = 0;
		fadeAlpha = 0;
		spawnCount = 0;
		effectCount = 0;
		markerList = new int[300][3];
		spotList = new int[100][3];
		markerCount = 0;
		spotCount = 0;
		zoneCount = 0;
		actorCount = 0;
		mapActorCount = 0;

		ActorSystem.nearActors = new byte[25];
		ActorSystem.nearSpawns = new int[200];
		type0Count = 0;
		type1Count = 0;
		type3Count = 0;
		type4Count = 0;
		bossCount = 0;
		clearSpawns();
		playerHealth = 100;
		if (tileLayer != null)
			tileLayer.setSpeed(0, false);

		ActorSystem.actorData = new int[100][];
		// level must be 1 to 6 here, or the tileIds lookup throws.
		loadTheme(tileIds[level - 1]);
		ResourceLoader.releaseCache(null); // clear generic parsed cache
		flash = 0;
		spriteIndex = 0;

		spawnX = startPoints[0][0];
		spawnY = startPoints[0][1];
		edgeType = (byte) startPoints[0][2];

		switch (level){
		case 1:
			layerCount = 1;
			spriteCount = 1;
			floorTile = 221;
			slopeUpTile = 220;
			slopeDownTile = 220;
			groundTileFirst = 217;
			groundTileLast = 218;
			ladderTileAlt = 512;
			ladderTile = 0x97;
			ladderTopTile = 0x98;
			blockTileLast = 0x3;
			blockTileFirst = 0x2;

			break;
		case 2:
			layerCount = 1;
			spriteCount = 3;
			floorTile = 130;
			slopeUpTile = 512;
			slopeDownTile = 512;
			groundTileFirst = 512;
			groundTileLast = 512;
			ladderTileAlt = 512;
			ladderTile = 512;
			ladderTopTile = 512;
			blockTileLast = 512;
			blockTileFirst = 512;
			break;
		case 3:
			layerCount = 1;
			spriteCount = 5;
			slopeUpTile = 48;
			slopeDownTile = 48;
			groundTileFirst = 54;
			groundTileLast = 55;
			ladderTileAlt = 56;
			ladderTile = 0xa7;
			ladderTopTile = 11;
			floorTile = 57;
			blockTileLast = 512;
			blockTileFirst = 512;
			break;
		case 4:
			layerCount = 1;
			spriteCount = 5;
			slopeUpTile = 48;
			slopeDownTile = 48;
			groundTileFirst = 54;
			groundTileLast = 55;
			ladderTileAlt = 56;
			ladderTile = 0xa7;
			ladderTopTile = 11;
			floorTile = 57;

			blockTileLast = 512;
			blockTileFirst = 512;
			break;
		case 5:
			layerCount = 1;
			spriteCount = 7;
			floorTile = 81;
			slopeUpTile = 9;
			slopeDownTile = 10;
			groundTileFirst = 512;
			groundTileLast = 512;
			ladderTileAlt = 512;
			ladderTile = 512;
			ladderTopTile = 512;
			blockTileLast = 512;
			blockTileFirst = 512;
			break;
		case 6:
			layerCount = 1;
			spriteCount = 14;
			floorTile = 0x6d;
			slopeUpTile = 38;
			slopeDownTile = 0x61;
			groundTileFirst = 512;
			groundTileLast = 512;
			ladderTileAlt = 512;
			ladderTile = 512;
			ladderTopTile = 512;
			blockTileLast = 512;
			blockTileFirst = 512;
			break;
		}
		// floor: the top of a platform; blockTileFirst..Last: walls (level 1: 2..3, as ActorSystem); no step tiles
		// in these sets. The ground the actors stand on must not stop their sight (ActorSystem sweeps their foot
		// row; level 1 stops it at 219-221, 2, 3): on levels 2-6 sight stops at the wall Player stops at in every level, 222
		solidTile = 222;

		if (level == 3){
			player.setPartnerAction((byte) 0, (byte) 0, 1);
		}

		// Last step: the player gets state 0 with the current playerDir.
		player.changeState((byte) 0, playerDir, 100);

	}

	/**
	 * Draws two footer sprites, the first clipped to the band y 115 to 263, and counts
	 * menu.introTimer. Resources load on frames 5, 7, 10, 15, 20, 25, 30, 40, 45 and 50, one batch
	 * per frame. On the 202nd call the timer has passed 200 and the next screen is chosen.
	 */
	public void renderIntro(){ //Intro
		graphics.setColor(0);
		graphics.fillRect(0, 0, getScreenWidth(), getScreenHeight());

		graphics.setClip(0, 115, 240, 400 - 251);
		menu.footerSprites[0].setX(120);
		menu.footerSprites[0].setY(200);
		menu.footerSprites[0].setTransform(0);
		menu.footerSprites[0].paint(graphics);
		menu.footerSprites[0].update(frameTime);
		graphics.setClip(0, 0, 240, 400);
		menu.footerSprites[1].setX(120);
		menu.footerSprites[1].setY(400 - 15);
		menu.footerSprites[1].setTransform(0);
		menu.footerSprites[1].paint(graphics);
		menu.footerSprites[1].update(frameTime);

		if (menu.introTimer++ > 200){
			if (introActive)
				menu.saveGameState((byte) 0, 0, 2);
			menu.introTimer = 0;

			// Levels 2, 4 and 6 go straight to play, the first entry of 2 and 6 with a message.
			// Levels 1, 3 and 5 play at once only when resumed past the save point; otherwise
			// prompt screen 28 shows text 106 on level 5 and text 33 on the others.
			if (level != 1 && level != 3 && level != 5){
				if (level == 2 && introActive){
					menu.messageId = 45;
					menu.messageTimer = 0;
					menu.showMessage = true;
				}
				else if (level == 6 && introActive){
					menu.messageId = 97;
					menu.messageTimer = 0;
					menu.showMessage = true;
				}
				playLevelMusic();
				menu.screen = 12;
				spriteController.resetGates();
			}
			else if (!introActive && savePointReached){ //play
				menu.screen = 12;
				spriteController.resetGates();
				if (level == 6){
					menu.messageId = 100;
					menu.messageTimer = 0;
					menu.showMessage = true;
					bossScenePhase = 1;
				}
				logDebug("Here play BG sound");
				playLevelMusic();
				menu.refresh();
				menu.resetPlayFlags(57);
			}
			else{
				if (level == 5)
					menu.pendingTextId = 106;
				else
					menu.pendingTextId = 33;
				menu.screen = 28;
				spriteController.resetGates();
			}

			// The footer sprites are dropped here, so the next intro needs menu.footerSprites set
			// again before it runs.
			menu.spriteSheet = null;
			menu.footerSprites = null;

			updateScrollTarget(3);
			ResourceLoader.releaseCache(null); // clear generic parsed cache

			menu.refresh();
			introActive = false;
			return;
		}

		// resources are loaded a piece at a time over the intro frames
		if (menu.introTimer == 5){
			menu.scoreFont = ResourceLoader.loadBitmaps(9218);
			if (introActive && level == 6){
				gameScreen.clearStaticData();
			}

			// Room for 300 sheet13 frames, replacing the 100-row table made at class load.
			spawnTable = new int[300][3];
			effectTable = new int[100][3];
			actors.releaseSprites();
			// The outer array is kept across levels; groups are replaced as each level loads.
			if (sprites == null){
				sprites = new Sprite[11][];
			}
			playerBitmaps = ResourceLoader.loadBitmaps(15361);
			playerSheet = ResourceLoader.loadSheet(15360);
			playerSheet.load(playerBitmaps);
			sprites[7] = new Sprite[2];
			sprites[7][0] = new Sprite();
			sprites[7][0].setSheet(playerSheet);
			// The player starts with animation 1 on level 1 and 0 elsewhere; the partner sprite
			// uses animation 0x34.
			if (level == 1)
				sprites[7][0].setAnimation(1);
			else
				sprites[7][0].setAnimation(0);
			sprites[7][1] = new Sprite();
			sprites[7][1].setSheet(playerSheet);
			sprites[7][1].setAnimation(0x34);
		}

		if (menu.introTimer == 7){
			bitmaps = ResourceLoader.loadBitmaps(1027);
			// Bitmaps 4 and 5 are scaled and made partly transparent before mainSheet.load binds
			// the array.
			bitmaps[4] = bitmaps[4].scale(225);
			bitmaps[4].setAlpha(100);
			bitmaps[5] = bitmaps[5].scale(225);
			bitmaps[5].setAlpha(100);
			mainSheet = ResourceLoader.loadSheet(1025);
			mainSheet.load(bitmaps);
			gameScreen.dpadFrame = 0;
			gameScreen.fireButtonFrame = 7;
		}

		if (menu.introTimer == 10){ // particles
			effectBitmaps = ResourceLoader.loadBitmaps(24577);
			effectSheet = ResourceLoader.loadSheet(24576);
			effectSheet.load(effectBitmaps);
			// Group 8 is created once; only empty slots get a new sprite bound to effectSheet.
			if (sprites[8] == null)
				sprites[8] = new Sprite[100];
			for (int i = 0; i < 100; i++){
				if (sprites[8][i] == null){
					sprites[8][i] = new Sprite();
					sprites[8][i].setSheet(effectSheet);
				}
			}
		}

		if (menu.introTimer == 15){
			bonusBitmaps = ResourceLoader.loadBitmaps(6145);
			bonusSheet = ResourceLoader.loadSheet(6144);
			bonusSheet.load(bonusBitmaps);
		}

		if (menu.introTimer == 20)
			loadSpritesForState();

		if (menu.introTimer == 25 && level != 5){
			bitmapSet15 = ResourceLoader.loadBitmaps(7169);
			sheet15 = ResourceLoader.loadSheet(7168);
			sheet15.load(bitmapSet15);
		}

		if (menu.introTimer == 30){
			bitmapSet9 = ResourceLoader.loadBitmaps(2049);
			sheet10 = ResourceLoader.loadSheet(2048);
			sheet10.load(bitmapSet9);
		}

		if (menu.introTimer == 40){ // the level, its actors and their drops
			if (level == 3){
				ropes = new int[5][rowCount];
			}

			// resetGame first, since createSprites and dropSprites (sized from mapActorCount) need
			// the counts it rebuilds from zero.
			resetGame();
			actors.createSprites(); // the level's actor and object sprites and the boxes of play
			dropBitmaps = ResourceLoader.loadBitmaps(14337);
			dropSheet = ResourceLoader.loadSheet(14336);
			dropSheet.load(dropBitmaps);
			dropSprites = new Sprite[mapActorCount][];
			for (int i = 0; i < mapActorCount; i++){
				dropSprites[i] = new Sprite[1];
				dropSprites[i][0] = new Sprite();
				dropSprites[i][0].setSheet(dropSheet);
			}

		}

		if (menu.introTimer == 45){
			gameScreen.hudImage = ResourceLoader.getImage(57344);
			gameScreen.sideBarImage = ResourceLoader.getImage(57345);
			overlayBitmaps = ResourceLoader.loadBitmaps(13313);
			overlaySheet = ResourceLoader.loadSheet(13312);
			overlaySheet.load(overlayBitmaps);
			actorSprites = new Sprite[1];
			actorSprites[0] = new Sprite();
			actorSprites[0].setSheet(overlaySheet);
			actorSprites[0].setAnimation(0);
			spriteController.initRopeSprites();
		}

		if (menu.introTimer == 50){
			restoreAfterFrame();

		}
	}

	/**
	 * Loads the music and the sheets of the current level. Each sheet is loaded from one id and
	 * its bitmaps from the next id, then load binds the two. Levels 3, 4 and 6 share sheet1 and
	 * sheet2; level 4 adds the watcher sprites and level 6 the boss bar image.
	 */
	void loadSpritesForState(){
		soundTable.loadLevelMusic(level);
		if (level == 1){
			bitmapSet3 = ResourceLoader.loadBitmaps(22529);
			sheet5 = ResourceLoader.loadSheet(22528);
			sheet5.load(bitmapSet3);

			gateBitmaps = ResourceLoader.loadBitmaps(12289);
			gateSheet = ResourceLoader.loadSheet(12288);
			gateSheet.load(gateBitmaps);
			sprites[6] = new Sprite[1];
			sprites[6][0] = new Sprite();
			sprites[6][0].setSheet(gateSheet);
			sprites[6][0].setAnimation(0);

			levelBitmaps = ResourceLoader.loadBitmaps(10241);
			levelSheet = ResourceLoader.loadSheet(10240);
			levelSheet.load(levelBitmaps);
			bitmapSet12 = ResourceLoader.loadBitmaps(19457);
			sheet13 = ResourceLoader.loadSheet(19456);
			sheet13.load(bitmapSet12);
			bitmapSet8 = ResourceLoader.loadBitmaps(3073);
			sheet9 = ResourceLoader.loadSheet(3072);
			sheet9.load(bitmapSet8);
		}
		else if (level == 2){

			bitmapSet3 = ResourceLoader.loadBitmaps(22529);
			sheet5 = ResourceLoader.loadSheet(22528);
			sheet5.load(bitmapSet3);
			levelBitmaps = ResourceLoader.loadBitmaps(10241);
			levelSheet = ResourceLoader.loadSheet(10240);
			levelSheet.load(levelBitmaps);
			bitmapSet12 = ResourceLoader.loadBitmaps(19457);
			sheet13 = ResourceLoader.loadSheet(19456);
			sheet13.load(bitmapSet12);
		}
		else if (level == 3 || level == 4){

			bitmapSet1 = ResourceLoader.loadBitmaps(26625);
			sheet1 = ResourceLoader.loadSheet(26624);
			sheet1.load(bitmapSet1);
			bitmapSet2 = ResourceLoader.loadBitmaps(27649);
			sheet2 = ResourceLoader.loadSheet(27648);
			sheet2.load(bitmapSet2);
			levelBitmaps = ResourceLoader.loadBitmaps(8193);
			levelSheet = ResourceLoader.loadSheet(8192);
			levelSheet.load(levelBitmaps);
			bitmapSet12 = ResourceLoader.loadBitmaps(20481);
			sheet13 = ResourceLoader.loadSheet(20480);
			sheet13.load(bitmapSet12);

			if (level == 4){
				watcherBitmaps = ResourceLoader.loadBitmaps(18433);
				watcherSheet = ResourceLoader.loadSheet(18432);
				watcherSheet.load(watcherBitmaps);
				enemySprites = new Sprite[nodeCount];
				// Seven watchers on pose 4, then sprites 4, 5 and 6 get poses 2, 3 and 5;
				// watcherSprite starts at the rest sprite.
				for (int i = 0; i < nodeCount; i++){
					enemySprites[i] = new Sprite();
					enemySprites[i].setSheet(watcherSheet);
					enemySprites[i].setAnimation(4);
				}
				enemySprites[watcherRestSprite].setAnimation(2);
				enemySprites[watcherTurnSprite].setAnimation(3);
				enemySprites[watcherBackSprite].setAnimation(5);
				watcherSprite = watcherRestSprite;

			}
			if (level == 3){
				bitmapSet8 = ResourceLoader.loadBitmaps(4097);
				sheet9 = ResourceLoader.loadSheet(4096);
				sheet9.load(bitmapSet8);
			}
		}
		else if (level == 5){
			bitmapSet6 = ResourceLoader.loadBitmaps(23553);
			sheet4 = ResourceLoader.loadSheet(23552);
			sheet4.load(bitmapSet6);
			levelBitmaps = ResourceLoader.loadBitmaps(11265);
			levelSheet = ResourceLoader.loadSheet(11264);
			levelSheet.load(levelBitmaps);
			bitmapSet8 = ResourceLoader.loadBitmaps(28673);
			sheet9 = ResourceLoader.loadSheet(28672);
			sheet9.load(bitmapSet8);
		}
		else if (level == 6){
			bitmapSet1 = ResourceLoader.loadBitmaps(26625);
			sheet1 = ResourceLoader.loadSheet(26624);
			sheet1.load(bitmapSet1);
			bitmapSet2 = ResourceLoader.loadBitmaps(27649);
			sheet2 = ResourceLoader.loadSheet(27648);
			sheet2.load(bitmapSet2);
			bitmapSet5 = ResourceLoader.loadBitmaps(5121);
			sheet6 = ResourceLoader.loadSheet(5120);
			sheet6.load(bitmapSet5);
			levelBitmaps = ResourceLoader.loadBitmaps(9217);
			levelSheet = ResourceLoader.loadSheet(9216);
			levelSheet.load(levelBitmaps);
			bossBarImage = ResourceLoader.getImage(52227);
		}

		// actor sheets: types 0/1 and 3/4 behave alike; one enemy sheet on levels 1, 2 and 5, two on 3, 4 and 6
		if (level == 1 || level == 2)
			type0Sheet = type1Sheet = type3Sheet = type4Sheet = bossSheet = sheet5;
		else if (level == 5)
			type0Sheet = type1Sheet = type3Sheet = type4Sheet = bossSheet = sheet4;
		else{
			type0Sheet = type1Sheet = sheet1;
			type3Sheet = type4Sheet = sheet2;
			bossSheet = level == 6 ? sheet6 : sheet2;
		}
	}

	/**
	 * Culls against a 480x800 box centred on the 240x400 screen (from -120, -200), so a frame up
	 * to half a screen outside the view is still drawn. Effect frames are skipped on level 5;
	 * spawn frames are drawn only on levels 1 to 3.
	 */
	public void drawSprites(){
		// draw only the frames close to the visible area
		for (int i = 0; i < effectCount; i++){
			if (level == 5) break;
			FrameInfo fr = sheet15.getFrame(effectTable[i][2]);
			if (rectsOverlap(effectTable[i][0] + fr.getOffsetX(0) - cameraX, effectTable[i][1] + fr.getOffsetY(0) - cameraY, fr.getWidth(0), fr.getHeight(0), -120,
					-200, 480, 800)){
				sheet15.draw(graphics, effectTable[i][2], effectTable[i][0] - cameraX, effectTable[i][1] - cameraY, 0);
			}

		}
		switch (level){
		case 2:
		case 1:
			for (int i = 0; i < spawnCount; i++){
				FrameInfo fr = sheet13.getFrame(spawnTable[i][2]);
				if (rectsOverlap(spawnTable[i][0] + fr.getOffsetX(0) - cameraX, spawnTable[i][1] + fr.getOffsetY(0) - cameraY, fr.getWidth(0), fr.getHeight(0), -120,
						-200, 480, 800)){
					sheet13.draw(graphics, spawnTable[i][2], spawnTable[i][0] - cameraX, spawnTable[i][1] - cameraY, 0);
				}
			}
			break;
		case 3:
			for (int i = 0; i < spawnCount; i++){
				FrameInfo fr = sheet13.getFrame(spawnTable[i][2]);
				if (rectsOverlap(spawnTable[i][0] + fr.getOffsetX(0) - cameraX, spawnTable[i][1] + fr.getOffsetY(0) - cameraY, fr.getWidth(0), fr.getHeight(0), -120,
						-200, 480, 800)){
					sheet13.draw(graphics, spawnTable[i][2], spawnTable[i][0] - cameraX, spawnTable[i][1] - cameraY, 0);
				}
			}
			break;
		}
	}

	/**
	 * Column 0 of every row starts as -1; spawnLength goes back to 0.
	 */
	public void clearSpawns(){
		spawnLength = 0;
		spawnList = null;
		spawnList = new short[201][9];
		for (short i = 0; i < 201; i++){
			spawnList[i][0] = -1;
		}
	}

	/**
	 * Appends at spawnLength with the used flag cleared. Column 8 picks sprites[10] and sheet10
	 * when 0, otherwise sprites[9] and sheet9.
	 */
	public void spawnObject(int x, int y, byte s, short kind, short animation, byte mode, short usedAnimation, byte notTouching, byte sheet){
		spawnList[spawnLength][0] = (short) (x);
		spawnList[spawnLength][1] = (short) (y);
		spawnList[spawnLength][2] = 0; // used or collected
		spawnList[spawnLength][3] = kind;
		spawnList[spawnLength][4] = animation;
		spawnList[spawnLength][5] = mode;
		spawnList[spawnLength][6] = usedAnimation;
		spawnList[spawnLength][7] = notTouching;
		spawnList[spawnLength][8] = sheet; // 0 pickups (sprites[10]), 1 objects (sprites[9])
		spawnLength++;
	}

	/**
	 * First, every object within 340 px of the player joins the near list, scanned from the last
	 * row. Then each near object gets its box rebuilt from its frame plus its position and is
	 * drawn (kind 4 is updated but not painted). Mode 1 objects are events and mode 2 objects are
	 * pickups; the three calls that free level data return at once.
	 */
	public void updateSpawns(){
		if (spawnLength <= 0) return;
		for (int i = spawnLength - 1; i >= 0; i--){
			if (actors.distance(spawnList[i][0], spawnList[i][1], playerX >> 8, playerY >> 8) <= 340)
				actors.addNearSpawn(i);
		}
		for (int l = 0; l < actors.nearSpawnCount; l++){
			int i = ActorSystem.nearSpawns[l];
			short kind = spawnList[i][3];
			short x = spawnList[i][0];
			short y = spawnList[i][1];
			short mode = spawnList[i][5];
			short facing = spawnList[i][8];

			// Cleared first, so an object with no animation (-1) keeps only the size from its last
			// box.
			hitboxes[i][0].x = 0;
			hitboxes[i][0].y = 0;
			if (spawnList[i][4] != -1){ //Draw spawns
				if (facing == 0){
					int frameId = sprites[10][i].getFrameId();
					int[] box = new int[5];
					sheet10.getFrameRect(frameId, 0, box, 0);

					hitboxes[i][0].x = box[0];
					hitboxes[i][0].y = box[1];
					hitboxes[i][0].width = box[2];
					hitboxes[i][0].height = box[3];
					hitboxes[i][0].x += x;
					hitboxes[i][0].y += y;

					sprites[10][i].setX(x - cameraX);
					sprites[10][i].setY(y - cameraY);
					sprites[10][i].setTransform(0);
					if (kind != 4) sprites[10][i].paint(graphics);
					sprites[10][i].update(frameTime);
				}
				else{
					int frameId = sprites[9][i].getFrameId();
					int[] box = new int[5];
					sheet9.getFrameRect(frameId, 0, box, 0);

					hitboxes[i][0].x = box[0];
					hitboxes[i][0].y = box[1];
					hitboxes[i][0].width = box[2];
					hitboxes[i][0].height = box[3];
					hitboxes[i][0].x += x;
					hitboxes[i][0].y += y;

					sprites[9][i].setX(x - cameraX);
					sprites[9][i].setY(y - cameraY);
					sprites[9][i].setTransform(0);
					sprites[9][i].paint(graphics);
					sprites[9][i].update(frameTime);
				}
			}
			if (mode == 1){
				switch (kind){
				case 0:
					if (hitboxes[i][0].intersects(actors.playerBox[0]) && spawnList[i][2] == 0){
						hitFlag = true;
						spawnList[i][7] = 0;
						showSpawnText(i);
					}
					else
						spawnList[i][7] = 1;

					// Once used, the kind 0 object switches to animation 2 after 1400 of elapsed
					// time and opens result page 0.
					if (spawnList[i][2] == 1){
						if (resultPage == -1 && sprites[9][i].getElapsed() >= 1400){
							if (sprites[9][i].getAnimation() != 2){
								sprites[9][i].setAnimation(2);
								menu.screen = 27;
								sound.stopAll();

								menu.refresh();
								resultPage = 0;
							}
						}
					}
					break;
				case 4: // next level
					// The save point counts only in player states 0, 1 and 3, and only once,
					// because its used flag is set here.
					if (hitboxes[i][0].intersects(actors.playerBox[0]) && spawnList[i][2] == 0 && (playerState == 0 || playerState == 1 || playerState == 3)){
						if (introActive) introActive = false;
						spawnList[i][7] = 0;
						if (spawnList[i][2] == 0){
							spawnList[i][2] = 1;
							savePointReached = true;
							introActive = false;
							menu.saveGameState((byte) 0, 0, 3);
							menu.saveScores((byte) 0, 2, 11);
						}
					}
					else
						spawnList[i][7] = 1;
					break;

				case 5:

					if (hitboxes[i][0].intersects(actors.playerBox[0]) && spawnList[i][2] == 0){
						spawnList[i][7] = 0;
						showSpawnText(i);
					}
					else
						spawnList[i][7] = 1;
					if (spawnList[i][2] == 1){
						// Used next-level object: after 400 of elapsed time the score is kept,
						// level goes up by one and the intro of the new level starts on screen 11.
						if (resultPage == -1 && sprites[9][i].getElapsed() >= 400){
							menu.saveScores((byte) 0, 2, 19); // the score goes on into the next level
							level++;
							gameScreen.clearStaticData();
							levelEnded = true;
							menu.screen = 11;
							sound.stopAll();
							menu.prepareLoading();
							menu.refresh();
							introActive = true;
							savePointReached = false;
							return;
						}
					}
					break;
				case 7: // level clear
					if (hitboxes[i][0].intersects(actors.playerBox[0]) && spawnList[i][2] == 0){
						spawnList[i][7] = 0;
						showSpawnText(i);
					}
					else
						spawnList[i][7] = 1;
					if (spawnList[i][2] == 1){
						if (resultPage == -1 && sprites[9][i].getElapsed() >= 200){
							// score is kept across saveScores with mode 1 and then saved with mode
							// 0, before the level sheets are freed and result page 5 opens.
							int a = this.score;
							menu.saveScores((byte) 1, 2, 2);
							this.score = a;
							menu.saveScores((byte) 0, 2, 9);
							levelBitmaps = null;
							levelSheet = null;
							bitmapSet8 = null;
							bitmapSet11 = null;
							System.gc();
							menu.screen = 27;
							sound.stopAll();

							menu.refresh();
							resultPage = 5;
							gameScreen.clearStaticData();
							levelEnded = true;
							return;
						}
					}
					break;
				}
			}
			else if (mode == 2){
				switch (kind){

				case 1: // coin
				case 2: // heart
				case 3:
					// Pickups count only in player states 0 and 1. A coin adds 5. A heart is taken
					// only below full health: 90 + 25 = 115, capped to 100. Kind 3 ends the level
					// with page 1 only once the gate is open.
					if (hitboxes[i][0].intersects(actors.playerBox[0]) && spawnList[i][2] == 0 && (playerState == 0 || playerState == 1)){
						spawnList[i][7] = 0;
						if (spawnList[i][2] == 0){
							if (kind == 1){
								sprites[10][i].setAnimation(spawnList[i][6]);
								this.score += 5;
								spawnList[i][2] = 1;
								spawnList[i][7] = 0;
								sound.play(4);
							}
							else if (kind == 2){
								if (playerHealth < 100){ //health
									sprites[10][i].setAnimation(spawnList[i][6]);
									playerHealth += 25;
									if (playerHealth >= 100) playerHealth = 100;
									sound.play(4);
									spawnList[i][2] = 1;
								}
							}
							else if (kind == 3){
								if (!gateClosed)
									if (resultPage == -1){
										resultPage = 1;
										menu.screen = 27;
										gameScreen.clearStaticData();
										levelEnded = true;
										sound.stopAll();
										menu.refresh();
										return;
									}
							}
						}
					}
					else{
						// Kinds 1 and 2 keep their not-touching flag when the player leaves.
						if (kind != 2 && kind != 1) spawnList[i][7] = 1;
					}
					break;
				}
			}

		}
	}

	/**
	 * Keeps only the image id and the tile size; it must run before createLayer, which reads them.
	 */
	public void setTileImage(int tile, int col, int img, int width, int height, int cols, int rows){
		imageIndex = img;
		this.tileWidth = width;
		this.tileHeight = height;
	}

	/**
	 * A 240x400 view over cols x rows tiles; map size in pixels is cols times tile size, so 60
	 * columns of 16 px give 960. resetGame sets the layer's speed back to 0.
	 */
	public void createLayer(int cols, int rows){
		mapCols = cols;
		mapRows = rows;

		tileLayer = TileLayer.create(240, 400);
		tileLayer.setup(mapCols, mapRows, ResourceLoader.getImage(imageIndex), tileWidth, tileHeight);

		mapWidthPx = mapCols * tileWidth;
		mapHeightPx = mapRows * tileHeight;

		tileLayer.setSpeed(700, false);

	}

	public void setLayerTile(int x, int y, int tile){
		tileLayer.setTile(x, y, tile);
	}

	/**
	 * Actor commands add up into mapActorCount, so counts 3 and 4 give 7. 0x39 stores its count
	 * plus one, 0x84 allocates a new spawnData table of that many rows, and 0x7E and 0x80 both set
	 * bonusC, so the later one wins.
	 */
	public void applyCommand(int command, int count){
		switch (command){
		case (0x17):
			mapActorCount += count;
			break;
		case (0x18):
			mapActorCount += count;
			break;
		case (0x72):
			mapActorCount += count;
			break;
		case (0x73):
			mapActorCount += count;
			break;
		case (0x74):
			mapActorCount += count;
			break;
		case (0x75):
			mapActorCount += count;
			break;
		case (0x91):
			mapActorCount += count;
			break;
		case (0x92):
			mapActorCount += count;
			break;
		case (0x93):
			mapActorCount += count;
			break;
		case (0x94):
			mapActorCount += count;
			break;
		case (0x39):
			checkpointCount = count + 1;
			break;
		case (0x5A):
			bonusA = (byte) count;
			break;
		case (0x5B):
			ropeCount = count;
			break;
		case (0x7E):
			bonusC = (byte) count;
			break;

		case (0x80):
			bonusC = (byte) count;
			break;

		case (0x84): // spawn amount
			spawnDataCount = count;
			ActorSystem.spawnData = new int[spawnDataCount][4];
			break;

		}
	}

	public void drawFrame(FrameInfo frame, int x, int y, int flipFlags){
		tileLayer.drawFrame(frame, x, y, flipFlags);
	}

	public void delegateTo(int command, int x, int y){
		gameScreen.dispatchCommand(command, x, y);
	}

	/**
	 * Failures of platformRequest are ignored, so the caller gets no sign that the request failed.
	 */
	public void openUrl(String url){
		try{
			platformRequest(url);
		}
		catch (Exception e){
		}
	}

}
