import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Saving at the level's save point, continuing, dying and retrying, pausing and quitting, played in level 1
 * (tools/levels.py): start x 32, coin x 96 (object 1), pit x 480..543, save point x 600 (object 5), guard (actor 0)
 * at 720. Slot 0 holds the level's state (MainMenu.saveGameState), slot 2 the position and the score (saveScores);
 * MicroEmulator keeps the record stores in files under user.home, so they outlive a restart of the MIDlet.
 */
public class SaveTest {
	/**
	 * The tests share this one game and run in no fixed order, so each test first checks the
	 * screen, level or save point it needs.
	 */
	static GameScreen2 game;
	static final int SAVE = 5, COIN = 1; // level 1's objects: the save point and the first coin

	@BeforeClass
	public static void newGame() throws Exception {
		// PlayTest's helpers read PlayTest.game, so use() keeps both fields on the same instance.
		use(GameDriver.toMainMenu());
		GameDriver.press("SELECT"); // new game: no save yet, no question
		play();
	}

	@Test(timeout = 30000)
	public void savePointSavesTheLevelAndTheScore() throws Exception {
		PlayTest.loadLevel(1);
		int score = game.score;
		toSavePoint();
		assertTrue(GameScreen2.savePointReached);
		assertTrue(game.menu.hasSave);
		// Column 2 of an object's row is 1 once used; a second touch saves nothing.
		assertEquals(1, GameScreen2.spawnList[SAVE][2]); // used: it saves once
		byte[] state = game.loadRecord(0), place = game.loadRecord(2);
		assertNotNull(state);
		assertNotNull(place);
		// slot 2: the player's position where he touched the save point and the score with the coin
		int x = readInt(place, 0) >> 8;
		assertTrue("saved at x " + x, x > 540 && x < 600);
		assertEquals(320, readInt(place, 4) >> 8);
		// The score at the level's start plus the coin's 5.
		assertEquals(score + 5, readShort(place, 24));
		// slot 0: the objects' rows, shorts: the save point's x (600) does not fit in a byte
		assertEquals(600, object(state, SAVE, 0));
		assertEquals(320, object(state, SAVE, 1));
		assertEquals(4, object(state, SAVE, 3));
		assertEquals(1, object(state, SAVE, 2));
		assertEquals(1, object(state, COIN, 2)); // the coin is taken
	}

	@Test(timeout = 30000)
	public void continueLoadsTheSaveAlsoAfterARestart() throws Exception {
		int[] saved = saved();
		quitToMenu();
		assertEquals(0, game.menu.cursorRow()); // continue is shown, first
		assertEquals(109, game.menu.menuItems[0]);
		GameDriver.press("SELECT");
		play();
		assertAsSaved(saved);

		// restart() makes a new MIDlet and GameScreen2, so both fields must be pointed at it
		// before the next step.
		use(GameDriver.restart()); // the phone switched off and on: a new MIDlet reads the records
		assertEquals(109, game.menu.menuItems[0]);
		GameDriver.press("SELECT");
		play();
		assertAsSaved(saved);
	}

	@Test(timeout = 30000)
	public void newGameWithASaveAsksFirst() throws Exception {
		saved();
		quitToMenu();
		toRow(1);
		GameDriver.press("SELECT");
		// Screen 18 is the question that only a present save brings up.
		GameDriver.waitForScreen(18);
		GameDriver.press("SOFT2"); // no
		GameDriver.waitForScreen(4);
		assertTrue(game.menu.hasSave);
		assertEquals(109, game.menu.menuItems[0]);
		assertNotNull(game.loadRecord(2));

		toRow(1);
		GameDriver.press("SELECT");
		GameDriver.waitForScreen(18);
		GameDriver.press("SOFT1"); // yes: the save is gone and level 1 starts afresh
		GameDriver.waitForScreen(11);
		// Slot 2 gone and hasSave false: answering yes deletes the save, not only the menu entry.
		assertNull(game.loadRecord(2));
		assertFalse(game.menu.hasSave);
		play();
		assertEquals(1, game.level);
		assertEquals(32, PlayTest.x());
		assertEquals(0, game.score);
		assertFalse(GameScreen2.savePointReached);
		assertEquals(0, GameScreen2.spawnList[SAVE][2]);
		// -1 in column 4 marks an object removed from play, so the coin is back.
		assertTrue(GameScreen2.spawnList[COIN][4] != -1);
	}

	@Test(timeout = 30000)
	public void deathFadesToRetryWhichReloadsTheSave() throws Exception {
		int[] saved = saved();
		die();
		GameDriver.press("SOFT1"); // retry
		play();
		assertAsSaved(saved);
		assertEquals(0, game.fadeState);

		die();
		GameDriver.press("SOFT2"); // back
		GameDriver.waitForScreen(4);
		assertEquals(109, game.menu.menuItems[0]);
	}

	@Test(timeout = 30000)
	public void pauseStopsPlayAndSoundUntilResumeAndQuitAsks() throws Exception {
		if (game.menu.screen != 12)
			PlayTest.loadLevel(1);
		final int x = GameScreen2.playerX, score = game.score, health = game.playerHealth;
		// the back key
		attackSound();
		GameDriver.press("BACK");
		GameDriver.waitForScreen(14);
		assertFalse("the sound stopped", game.sound.isStarted(-1));
		int guard = ActorSystem.actorData[0][3];
		GameDriver.frames(10);
		// Column 3 of the guard must not move while paused, over 10 frames.
		assertEquals("the guard waits", guard, ActorSystem.actorData[0][3]);
		GameDriver.press("SELECT"); // resume
		GameDriver.waitForScreen(12);
		assertEquals(x, GameScreen2.playerX);
		assertEquals(score, game.score);
		assertEquals(health, game.playerHealth);

		// the phone pauses the MIDlet (a call), then starts it again
		attackSound();
		GameDriver.pauseMidlet();
		assertEquals(14, game.menu.screen);
		assertFalse("the sound stopped", game.sound.isStarted(-1));
		GameDriver.resumeMidlet();
		// Some frames pass to show that resuming the MIDlet does not leave the pause menu by
		// itself.
		GameDriver.frames(3);
		assertEquals(14, game.menu.screen);
		GameDriver.press("BACK"); // resume
		GameDriver.waitForScreen(12);
		assertEquals(x, GameScreen2.playerX);

		// quit asks: no returns to the pause menu, yes to the main menu
		GameDriver.press("SOFT2");
		GameDriver.waitForScreen(14);
		GameDriver.press("UP"); // the last item, main menu
		GameDriver.press("SELECT");
		GameDriver.waitForScreen(25);
		GameDriver.press("SOFT2");
		GameDriver.waitForScreen(14); // its cursor on resume again
		GameDriver.press("UP");
		GameDriver.press("SELECT");
		GameDriver.waitForScreen(25);
		GameDriver.press("SOFT1");
		GameDriver.waitForScreen(4);
	}

	/** Keeps fire down until an attack's sound plays: the player takes fire only when he may attack (not while the
	 * attack the pause cut short goes on, or while he is hit). */
	static void attackSound() throws InterruptedException {
		// Fire is held rather than pressed once, because a single press may land while the player
		// cannot attack.
		GameDriver.pressAndKeep("5");
		GameDriver.waitFor("the attack sound", new GameDriver.Condition() {
			public boolean holds(GameScreen2 g) {
				return g.sound.isStarted(1);
			}
		});
		GameDriver.release("5");
	}

	@Test(timeout = 30000)
	public void savedActorsAndLinksComeBackExactly() throws Exception {
		PlayTest.loadLevel(1);
		// Both values differ from the level's data, so finding them after continue proves they
		// came from the save.
		ActorSystem.actorData[0][6] = 75; // as after a fight: the guard hurt, a link used
		ActorSystem.spawnData[1][1] = 9;
		toSavePoint();
		byte[] state = game.loadRecord(0);
		assertEquals(75, actor(state, 0, 4));
		quitToMenu();
		GameDriver.press("SELECT"); // continue: the level afresh from its data, then the save
		play();
		assertEquals(75, ActorSystem.actorData[0][6]);
		// The 13 saved shorts per actor, in saved order: saved column i holds actorData column
		// cols[i], e.g. saved 4 is column 6.
		int[] cols = { 0, 1, 2, 5, 6, 7, 8, 13, 14, 16, 17, 18, 22 };
		for (int a = 1; a < 4; a++) // the hidden guards: all their saved columns
			for (int i = 0; i < cols.length; i++)
				assertEquals("actor " + a + " column " + cols[i], actor(state, a, i), ActorSystem.actorData[a][cols[i]]);
		assertEquals(9, ActorSystem.spawnData[1][1]);
	}

	// helpers

	static void use(GameScreen2 g) {
		game = g;
		PlayTest.game = g;
	}

	/** Lets the loading screen run fast, then confirms the prompts up to play. */
	static void play() throws Exception {
		GameDriver.waitForScreen(11);
		// One ms per frame only while loading, then the normal delay, since later waits count
		// frames.
		game.setFrameDelay(1);
		GameDriver.waitFor("the level", new GameDriver.Condition() {
			public boolean holds(GameScreen2 g) {
				return g.menu.screen != 11;
			}
		});
		game.setFrameDelay(PlayTest.FRAME_MS);
		PlayTest.toPlay();
	}

	/** From the start of level 1 over the coin and the pit to the save point; stops when it has saved. */
	static void toSavePoint() throws Exception {
		PlayTest.walkTo(425);
		PlayTest.jump("3");
		GameDriver.pressAndKeep("RIGHT");
		GameDriver.waitFor("the save", new GameDriver.Condition() {
			public boolean holds(GameScreen2 g) {
				return GameScreen2.savePointReached;
			}
		});
		GameDriver.release("RIGHT");
		GameDriver.waitFor("standing", PlayTest.state(0));
	}

	/** Plays in level 1 with its save point touched; the saved x, y and score. */
	static int[] saved() throws Exception {
		// Walks to the save point only if this game is not already in level 1's play past it.
		if (game.level != 1 || game.menu.screen != 12 || !GameScreen2.savePointReached) {
			PlayTest.loadLevel(1);
			toSavePoint();
		}
		byte[] place = game.loadRecord(2);
		return new int[] { readInt(place, 0), readInt(place, 4), readShort(place, 24) };
	}

	static void assertAsSaved(int[] saved) {
		assertEquals(1, game.level);
		assertEquals(saved[0], GameScreen2.playerX);
		assertEquals(saved[1], GameScreen2.playerY);
		assertEquals(saved[2], game.score);
		assertEquals(1, GameScreen2.spawnList[SAVE][2]);
		assertEquals(-1, GameScreen2.spawnList[SAVE][4]);
		assertEquals(-1, GameScreen2.spawnList[COIN][4]);
	}

	/** Walks back into the pit: the dying animation, the fade, then the retry screen. */
	static void die() throws Exception {
		GameDriver.pressAndKeep("LEFT");
		GameDriver.waitFor("falling", PlayTest.state(8));
		GameDriver.release("LEFT");
		GameDriver.waitFor("dying", PlayTest.state(7));
		final int[] dying = new int[1];
		GameDriver.waitFor("the fade", new GameDriver.Condition() {
			public boolean holds(GameScreen2 g) {
				// Sampled every frame until the fade starts, so it holds the dying animation's
				// last elapsed time.
				dying[0] = GameScreen2.sprites[7][0].getElapsed();
				return g.fadeState != 0;
			}
		});
		assertTrue("the dying animation ran " + dying[0] + " ms", dying[0] >= 700);
		// Four frames into the eleven-frame fade the screen must still be play.
		Thread.sleep(4 * PlayTest.FRAME_MS);
		assertEquals("the screen fades out over eleven frames", 12, game.menu.screen);
		GameDriver.waitForScreen(26);
		assertEquals(2, game.fadeState);
		assertFalse(game.sound.isStarted(-1));
	}

	/** From play to the main menu: pause, main menu, yes. */
	static void quitToMenu() throws Exception {
		GameDriver.press("BACK");
		GameDriver.waitForScreen(14);
		GameDriver.press("UP");
		GameDriver.press("SELECT");
		GameDriver.waitForScreen(25);
		GameDriver.press("SOFT1");
		GameDriver.waitForScreen(4);
	}

	static void toRow(int row) throws Exception {
		// At most 8 presses, so a row that is never reached fails on the assert instead of at the
		// timeout.
		for (int i = 0; i < 8 && game.menu.cursorRow() != row; i++)
			GameDriver.press("DOWN");
		assertEquals(row, game.menu.cursorRow());
	}

	static int readShort(byte[] b, int at) {
		// b[at] is sign-extended before the shift and the cast keeps 16 bits: 0xFF 0xFE reads as
		// -2.
		return (short) ((b[at] << 8) | (b[at + 1] & 0xFF));
	}

	static int readInt(byte[] b, int at) {
		// The low half is masked, or a negative low short would fill the high half with ones:
		// 0x0002 0x5800 reads as 153600.
		return (readShort(b, at) << 16) | (readShort(b, at + 2) & 0xFFFF);
	}

	/** The i-th saved column of actor a in slot 0. */
	static int actor(byte[] state, int a, int i) {
		// 16 header bytes, then 26 bytes per actor: actor 1's column 4 starts at byte 50.
		return readShort(state, 16 + 26 * a + 2 * i);
	}

	/** Column c of object i in slot 0: after 6 shorts, a bool, a short, a bool and 13 shorts per actor, 9 shorts an object. */
	static int object(byte[] state, int i, int c) {
		// With an actorCount of 4, the save point's column 0 starts at 16 + 104 + 90 = 210.
		return readShort(state, 16 + 26 * game.actorCount + 18 * i + 2 * c);
	}
}
