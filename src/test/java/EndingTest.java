import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * How levels end and lead on: level objects, the result pages (screen 27), the prompt (28) and hint (29)
 * screens, level 2's meeting and chase, level 4's eight enemies and watcher, level 6's boss and the game's end. The
 * tests play the game in order from a new game: each finishes its level the way the code ends it and leaves the
 * player in the next one (a test run alone loads its level first). Layouts: tools/levels.py.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EndingTest {
	/**
	 * Shared by all tests. NAME_ASCENDING makes a_ to h_ the order of play.
	 */
	static GameScreen2 game;
	static final int FRAME_MS = 5; // eight times the game's speed

	@BeforeClass
	public static void newGame() throws Exception {
		game = GameDriver.toMainMenu();
		// The helpers in those classes act on their own static field, so it is pointed at this
		// game.
		PlayTest.game = game;
		RopeTest.game = game;
		GameDriver.press("SELECT"); // new game
		GameDriver.waitForScreen(11);
		// Loading runs at 1 ms frames for speed. Play then goes back to FRAME_MS, as in nextLevel
		// and inPlay.
		game.setFrameDelay(1);
		GameDriver.waitForScreen(28);
		game.setFrameDelay(FRAME_MS);
	}

	@Test(timeout = 30000)
	public void a_promptThenHintPagesStartLevelOne() throws Exception {
		assertEquals(1, game.level);
		assertEquals(28, game.menu.screen);
		assertEquals(33, game.menu.pendingTextId);
		GameDriver.press("SELECT");
		GameDriver.waitForScreen(29); // the hint pages come up as play starts
		int[] pageText = new int[4];
		for (int page = 0; page < 4; page++) {
			assertEquals(34 + page, game.menu.hintPage);
			// Two frames let the new page draw before it is sampled.
			GameDriver.frames(2);
			pageText[page] = textPixels(80, 150);
			GameDriver.press("SELECT");
		}
		GameDriver.waitForScreen(12);
		assertEquals(-1, game.menu.hintPage);
		assertEquals(41, game.menu.messageId); // then the message: find the switch
		for (int page = 1; page < 4; page++)
			assertFalse("page " + page + " shows its own text", pageText[page] == pageText[page - 1]);
	}

	@Test(timeout = 30000)
	public void b_levelOneDeviceOpensTheExitThatLeadsOn() throws Exception {
		inPlay(1);
		walk(420);
		PlayTest.jump("3"); // over the pit
		playTo(700);
		fight(300); // the guard, before fire next to the device would switch it on
		walk(990); // past the device to the exit: it stays closed, the gate item (command 82) before it
		GameDriver.frames(10);
		assertEquals("closed" + where() + " page " + game.resultPage, 12, game.menu.screen);
		assertTrue(game.gateClosed);
		assertTrue("the gate item", colourPixels(0x6060A0, 190, 260) > 0);
		walk(840);
		touch(0); // the device at x 832 (object 0)
		assertEquals(0, game.nearbyObject);
		assertTrue("its hint shows", textShows(105, 160));
		GameDriver.hold("5", 10);
		assertEquals(1, GameScreen2.spawnList[0][2]); // switched on: no blow
		assertEquals(1, GameScreen2.sprites[9][0].getAnimation());
		assertEquals(1, GameScreen2.sprites[6][0].getAnimation()); // the gate item before the exit opens
		waitForPage(0);
		assertPage(150, 250); // picture 52228 and text 21 under it
		GameDriver.press("SELECT"); // the level goes on and the guards by the exit wake
		GameDriver.waitForScreen(12);
		assertFalse(game.gateClosed);
		for (int a = 1; a <= 3; a++)
			assertEquals(0, ActorSystem.actorData[a][16]);
		assertEquals(103, game.menu.messageId);
		GameDriver.frames(2);
		assertEquals("the gate item is gone", 0, colourPixels(0x6060A0, 190, 260) + colourPixels(0xA0A0E0, 190, 260));
		playTo(990);
		waitForPage(1); // the exit
		assertPage(200, 0); // picture 52229 alone
		nextLevel(2);
	}

	@Test(timeout = 30000)
	public void c_levelTwoMeetingThenBeingCaughtEndsOnPageThree() throws Exception {
		inPlay(2);
		// Positions are 8.8 fixed point; >> 8 gives pixels (51200 >> 8 = 200).
		assertEquals(200, game.chaserX >> 8); // the partner's start from the level (command 13)
		assertEquals(320, game.chaserY >> 8);
		assertFalse(game.chaseActive);
		playTo(240); // past the guard, toward the partner
		waitForPage(2); // met within 75 px on his floor
		assertTrue(x() - 200 <= 75);
		assertTrue(game.chaseActive);
		assertPage(150, 250); // picture 52224 and text 23
		GameDriver.press("SELECT");
		GameDriver.waitForScreen(12);
		for (int a = 1; a <= 4; a++)
			assertEquals(0, ActorSystem.actorData[a][16]);
		assertEquals(104, game.menu.messageId);
		int from = x(), partner = game.chaserX >> 8;
		playTo(from + 80); // walking away, the partner follows at his 45 px and does not catch him
		assertEquals(12, game.menu.screen);
		assertTrue("the partner followed", (game.chaserX >> 8) > partner);
		assertTrue(x() - (game.chaserX >> 8) >= 45);
		walk(partner); // back into him: caught
		GameDriver.waitFor("being caught", PlayTest.state(7));
		waitForPage(3);
		assertPage(200, 0); // picture 52231 alone
		nextLevel(3);
		assertEquals(28, game.menu.screen); // the prompt before level 3
	}

	@Test(timeout = 30000)
	public void d_levelThreeClearDeviceShowsPageFive() throws Exception {
		// Loads level 3 unless the previous test left its prompt up.
		if (game.level != 3 || game.menu.screen != 28)
			PlayTest.loadLevel(3);
		else {
			assertEquals(33, game.menu.pendingTextId);
			GameDriver.press("SELECT");
			GameDriver.waitForScreen(12);
			assertEquals(105, game.menu.messageId);
		}
		inPlay(3);
		playTo(436);
		swingOverTheChasm();
		playTo(1036); // past the guards, to the device at x 1056 (object 0)
		touch(0);
		assertTrue("its hint shows", textShows(105, 160));
		GameDriver.hold("5", 10);
		assertEquals(1, GameScreen2.spawnList[0][2]);
		waitForPage(5);
		assertPage(150, 250); // picture 52225 and text 25
		nextLevel(4);
		assertEquals(12, game.menu.screen); // level 4 starts in play
	}

	@Test(timeout = 30000)
	public void e_levelFourEndsWhenAllEightEnemiesAreBeaten() throws Exception {
		inPlay(4);
		assertEquals(8, game.actorCount);
		// the watcher stands at the bottom of the screen; its flyers cross the sky over the player's head
		GameDriver.frames(2);
		assertTrue("the watcher", colourPixels(0x804000, 360, 400) + colourPixels(0xC06000, 360, 400) > 0);
		GameDriver.waitFor("a flyer", new GameDriver.Condition() {
			public boolean holds(GameScreen2 g) {
				return GameScreen2.enemyStates[0][g.enemyStateSlot] == 3 || GameScreen2.enemyStates[1][g.enemyStateSlot] == 3;
			}
		});
		boolean flew = false;
		// Polls the screen for up to 2 s, since a flyer shows only during part of its flight.
		for (long end = System.currentTimeMillis() + 2000; !flew && System.currentTimeMillis() < end;)
			flew = colourPixels(0xC0C040, 190, 215) > 0; // it comes in from the side in its 3430 ms
		assertTrue("a flyer shows", flew);
		GameDriver.waitFor("the flyers' flights to end", new GameDriver.Condition() { // 3430 ms each
			public boolean holds(GameScreen2 g) {
				return GameScreen2.enemyStates[0][g.enemyStateSlot] != 3 && GameScreen2.enemyStates[1][g.enemyStateSlot] != 3;
			}
		});
		playTo(620); // the four on the right
		walk(462); // down into the chasm, to the wall by its ladder out (x 464..479): he stops at 460
		assertEquals(448, GameScreen2.playerY >> 8);
		PlayTest.climb("UP", 320, 13, new boolean[22]);
		playTo(60); // the four on the left
		waitForPage(4); // 50 ticks after the eighth
		for (int a = 0; a < 8; a++)
			assertEquals(11, ActorSystem.actorData[a][5]);
		assertPage(150, 250); // picture 52230 and text 26
		nextLevel(5);
		assertEquals(28, game.menu.screen); // the prompt before level 5
		assertEquals(106, game.menu.pendingTextId);
	}

	@Test(timeout = 30000)
	public void f_levelFiveNextLevelDeviceLoadsLevelSix() throws Exception {
		inPlay(5);
		walk(500); // down the step (y 368) to its wall
		assertEquals(368, GameScreen2.playerY >> 8);
		PlayTest.jump("3"); // up out of it
		playTo(940); // past the guards, to the device at x 960 (object 0)
		touch(0);
		assertTrue("its hint shows", textShows(105, 160));
		int score = game.score;
		GameDriver.hold("5", 10);
		assertEquals(1, GameScreen2.spawnList[0][2]);
		GameDriver.waitForScreen(11); // no page: straight to the loading screen
		assertEquals(6, game.level);
		game.setFrameDelay(1);
		GameDriver.waitForScreen(12); // level 6 starts in play
		game.setFrameDelay(FRAME_MS);
		assertEquals(score, game.score);
		assertEquals(97, game.menu.messageId);
	}

	@Test(timeout = 60000)
	public void g_levelSixBossFightEndsTheGame() throws Exception {
		inPlay(6);
		walk(700); // into the arena; within 300 px of the boss its prompt comes up
		GameDriver.waitForScreen(28);
		assertEquals(98, game.menu.pendingTextId);
		GameDriver.press("SELECT");
		GameDriver.waitForScreen(12);
		assertTrue("locked in the arena", game.actors.arenaLocked);
		walk(800); // up to the boss: on screen, its health bar shows at the top right
		assertTrue("the boss's health bar" + where(), colourPixels(0x00FF00, 12, 17) > 0);
		// per call of a pair (at 1800, 1400 and 1000): the minions up while the boss waits at its stop point, and its
		// health there while one of them is dead (only their deaths lower it; the one frame after the second's is missed)
		final int[] pairs = new int[3], health = new int[3];
		final boolean[] over = new boolean[1];
		// Samples the boss every millisecond, more often than the 5 ms frame, so each call of a
		// pair is seen at least once.
		Thread watch = new Thread() {
			int dead(int pair) {
				int n = 0;
				for (int a = 1; a <= 5; a++)
					if ((pair >> a & 1) == 1 && ActorSystem.actorData[a][5] == 11)
						n++;
				return n;
			}

			public void run() {
				while (!over[0]) {
					int[] boss = ActorSystem.actorData[0];
					// An odd boss[14] marks a call. k = boss[14] / 2 maps calls 1, 3, 5 to pairs
					// 0, 1, 2.
					if (boss[5] == 16 && boss[14] % 2 == 1 && boss[3] == game.bossStopX) {
						int k = boss[14] / 2;
						for (int a = 1; a <= 5; a++)
							if (ActorSystem.actorData[a][16] == 0 && ActorSystem.actorData[a][5] != 11)
								pairs[k] |= 1 << a;
						int dead = dead(pairs[k]), h = boss[6];
						// The game thread changes these arrays between reads, so a health value
						// counts only when both looks agree that one minion is dead.
						if (dead == 1 && dead(pairs[k]) == 1) // read between two looks that agree
							health[k] = h;
					}
					if (game.playerHealth > 0 && game.playerHealth < 50)
						game.playerHealth = 100; // the test follows the boss, not the bot's luck in a long fight
					try {
						Thread.sleep(1); // a game frame is 5 ms
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		watch.start();
		try {
			// 45 s of fighting leaves time within the 60 s timeout for the checks after.
			for (long end = System.currentTimeMillis() + 45000; game.menu.screen == 12 && System.currentTimeMillis() < end;) {
				fight(400);
				if (game.menu.screen == 12 && enemyNear(400) < 0)
					walk(900);
			}
		} finally {
			// Stops the watcher on every path, even when a fight throws.
			over[0] = true;
		}
		waitForPage(6);
		assertEquals(0, ActorSystem.actorData[0][6]);
		assertEquals((1 << 1) + (1 << 2), pairs[0]);
		assertEquals((1 << 4) + (1 << 5), pairs[1]);
		assertEquals((1 << 1) + (1 << 2), pairs[2]);
		// Each pair is called at a set health; one dead minion lowers it by 40 (1800 gives 1760).
		assertEquals(1800 - 40, health[0]);
		assertEquals(1400 - 40, health[1]);
		assertEquals(1000 - 40, health[2]);
		assertPage(150, 250); // picture 52230 and text 101
		assertEquals(1, game.level);
		assertEquals(0, game.score);
		assertFalse(game.menu.hasSave);
		GameDriver.press("SELECT"); // back to the start, the saves gone
		GameDriver.waitForScreen(2);
		for (int slot = 0; slot < 3; slot++)
			assertEquals(null, game.loadRecord(slot));
		GameDriver.waitForScreen(3);
		GameDriver.press("SELECT");
		GameDriver.waitForScreen(4);
		assertFalse(game.menu.hasSave);
	}

	@Test(timeout = 30000)
	public void h_pageOneOnTheLastLevelLeadsToTheGameCompleteScreen() throws Exception {
		PlayTest.loadLevel(6); // level 6 has no exit; here page 1 comes up in it as an exit object raises it
		game.resultPage = 1;
		game.menu.screen = 27;
		game.levelEnded = true;
		game.menu.refresh();
		assertTrue(game.menu.isFinalLevel);
		GameDriver.press("SELECT");
		GameDriver.waitForScreen(23);
		assertTrue(game.gameCompleted);
		assertFalse(game.menu.hasSave);
		assertEquals(0, game.score);
		// Counts requests before confirming, so only a new one passes the wait.
		final int asked = GameDriver.requestedUrls().size();
		GameDriver.press("SELECT"); // the demo's offer (the JAD has a demo URL): confirm opens it
		GameDriver.waitFor("the buy link", new GameDriver.Condition() {
			public boolean holds(GameScreen2 g) {
				return GameDriver.requestedUrls().size() > asked;
			}
		});
		assertEquals("http://localhost/buy", GameDriver.requestedUrls().lastElement());
		GameDriver.press("SOFT2"); // back: on to the main menu; a new game starts at level 1
		GameDriver.waitForScreen(4);
		assertFalse(game.gameCompleted);
		assertEquals(1, game.level);
		assertTrue(GameScreen2.introActive);
	}

	// helpers

	static String where() {
		return " (screen " + game.menu.screen + ", level " + game.level + ", x " + x() + ", y " + (GameScreen2.playerY >> 8) + ", state "
				+ GameScreen2.playerState + ", health " + game.playerHealth + ")";
	}

	static int x() {
		return GameScreen2.playerX >> 8;
	}

	/** Makes sure play is on in level n, loading it if an earlier test did not lead there. */
	static void inPlay(int n) throws Exception {
		// && binds tighter than ||: the level loads if it differs, or if the screen is none of 12,
		// 28 and 11.
		if (game.level != n || game.menu.screen != 12 && game.menu.screen != 28 && game.menu.screen != 11)
			PlayTest.loadLevel(n);
		if (game.menu.screen == 11)
			GameDriver.waitFor("level " + n, new GameDriver.Condition() {
				public boolean holds(GameScreen2 g) {
					return g.menu.screen != 11;
				}
			});
		game.setFrameDelay(FRAME_MS);
		if (game.menu.screen == 28)
			GameDriver.press("SELECT");
		PlayTest.toPlay();
	}

	/** Confirms a result page that leads to level n, and checks that the score is kept into it. */
	static void nextLevel(int n) throws Exception {
		int score = game.score;
		GameDriver.press("SELECT");
		GameDriver.waitForScreen(11);
		assertEquals(n, game.level);
		game.setFrameDelay(1);
		GameDriver.waitFor("level " + n, new GameDriver.Condition() {
			public boolean holds(GameScreen2 g) {
				return g.menu.screen != 11;
			}
		});
		game.setFrameDelay(FRAME_MS);
		assertEquals(score, game.score);
	}

	static void waitForPage(final int page) throws InterruptedException {
		GameDriver.waitFor("result page " + page, new GameDriver.Condition() {
			public boolean holds(GameScreen2 g) {
				return g.menu.screen == 27 && g.resultPage == page;
			}
		});
	}

	/** A result page shows its picture (its white frame, centred at x 120; top at y 80) and, if textY > 0, text. */
	static void assertPage(int frameY, int textY) throws InterruptedException {
		int[] screen = GameDriver.screen();
		// Tries up to 200 frames until the frame's edge shows and, if wanted, text. Rows are 240
		// px; x 21 and 218 are the frame's edges on either side of the centre.
		for (int i = 0; i < 200 && (screen[frameY * 240 + 21] != 0xF0F0F0 || textY > 0 && textPixels(screen, textY, textY + 90) == 0); i++)
			screen = GameDriver.screen(); // each look is the next frame
		assertEquals(0xF0F0F0, screen[frameY * 240 + 21]);
		assertEquals(0xF0F0F0, screen[frameY * 240 + 218]);
		if (textY > 0)
			assertTrue("the page's text", textPixels(screen, textY, textY + 90) > 0);
	}

	/** Level 3: jumps to the rope from its edge, pumps the swing forward and jumps off over the chasm (as RopeTest does). */
	static void swingOverTheChasm() throws Exception {
		// Slower frames than FRAME_MS while on the rope.
		game.setFrameDelay(20);
		GameDriver.pressAndKeep("3");
		GameDriver.waitFor("the rope", PlayTest.state(19));
		// keyUp's wait lets the release land before the next key.
		keyUp("3");
		RopeTest.pumpAndJump("RIGHT", 285);
		GameDriver.waitFor("standing", PlayTest.state(0));
		game.setFrameDelay(FRAME_MS);
		assertTrue(x() > 576);
	}

	/** Steps toward object i until he touches it (its column 7 is 0 while he does). */
	static void touch(int i) throws Exception {
		// At most 20 tries. Steps right while the object's x is past his middle (x + 20).
		for (int n = 0; n < 20 && GameScreen2.spawnList[i][7] != 0; n++) {
			GameDriver.frames(2);
			if (GameScreen2.spawnList[i][7] != 0)
				GameDriver.hold(GameScreen2.spawnList[i][0] > x() + 20 ? "6" : "4", 15);
		}
		GameDriver.frames(2);
		assertEquals("touching object " + i + ": " + java.util.Arrays.toString(GameScreen2.spawnList[i]) + where(), 0, GameScreen2.spawnList[i][7]);
	}

	/** Walks (arrow held) toward x until he gets there, an enemy comes near, a wall stops him or the screen changes. */
	static void walk(int x) throws Exception {
		boolean right = x() < x;
		String key = right ? "RIGHT" : "LEFT";
		GameDriver.pressAndKeep(key);
		long end = System.currentTimeMillis() + 10000, moved = System.currentTimeMillis();
		int last = x();
		// Ends on any of these. 300 ms without x changing counts as a wall.
		while (System.currentTimeMillis() < end && game.menu.screen == 12 && (right ? x() < x : x() > x) && enemyNear(70) < 0
				&& GameScreen2.playerState != 7 && System.currentTimeMillis() - moved < 300) { // or a wall stops him
			// Within 24 px it slows to 40 ms frames; one step at FRAME_MS would overshoot.
			if (Math.abs(x - x()) < 24)
				game.setFrameDelay(40); // the last steps at the game's own pace, so that he stops within a step of x
			Thread.sleep(2);
			if (x() != last) {
				last = x();
				moved = System.currentTimeMillis();
			}
		}
		keyUp(key);
		// Standing (0), caught (7) or off the play screen all end the walk.
		GameDriver.waitFor("standing", new GameDriver.Condition() {
			public boolean holds(GameScreen2 g) {
				return g.menu.screen != 12 || GameScreen2.playerState == 0 || GameScreen2.playerState == 7;
			}
		});
		game.setFrameDelay(FRAME_MS);
	}

	/** Plays toward x as a player does (he stops within 10 px of it): walks, and beats the enemies that come near on
	 * the way. */
	static void playTo(int x) throws Exception {
		long end = System.currentTimeMillis() + 25000;
		// 10 px counts as there; being caught (state 7) or leaving play ends it early.
		while (System.currentTimeMillis() < end && game.menu.screen == 12 && Math.abs(x() - x) > 10 && GameScreen2.playerState != 7) {
			fight(120);
			walk(x);
		}
	}

	/** Beats the awake enemies within range of the player on his floor: goes up to each, faces it and keeps fire down
	 * (he strikes again and again) until it is down. */
	static void fight(int range) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		boolean striking = false;
		int near;
		while (System.currentTimeMillis() < end && game.menu.screen == 12 && GameScreen2.playerState != 7 && (near = enemyNear(range)) >= 0) {
			int[] a = ActorSystem.actorData[near];
			boolean right = a[3] + 15 > x() + 20; // its middle (bodies are 30 px wide) to the right of his (41 px)
			boolean far = right ? a[3] - x() > 50 : x() - a[3] > 40; // his blow reaches 19 px past his front
			boolean stuck = a[5] == 5 && a[3] == x(); // stunned on his very x, it stays so until he steps
			// Fire is pressed or released only when the wanted state changes, so a held key keeps
			// him striking.
			if (striking != ((GameScreen2.playerDir == 1) == right && !far && !stuck)) {
				striking = !striking;
				if (striking)
					GameDriver.pressAndKeep("5");
				else
					keyUp("5");
			}
			// Turns first with a short hold, then closes the gap. Moves only while standing (state
			// 0).
			if ((GameScreen2.playerDir == 1) != right && GameScreen2.playerState == 0)
				GameDriver.hold(right ? "6" : "4", 10);
			else if ((far || stuck) && GameScreen2.playerState == 0)
				GameDriver.hold(right ? "6" : "4", 15);
			else
				Thread.sleep(5);
			if (a[5] == 6 && a[13] != 2) { // down: its drop is his for a moment
				if (striking)
					keyUp("5");
				striking = false;
				pickUp(near);
			}
		}
		if (striking)
			keyUp("5");
	}

	/** Lets a key go. MicroEmulator hands the game a release 50 ms late, so a press of the key before then would be lost. */
	static void keyUp(String key) throws InterruptedException {
		GameDriver.release(key);
		// 60 ms outlasts the 50 ms delay of the release.
		Thread.sleep(60);
	}

	/** Steps onto the spot of an enemy he has just beaten, where its drop shows for a moment. */
	static void pickUp(int actor) throws Exception {
		int[] a = ActorSystem.actorData[actor];
		int to = a[3] - 20; // the drop's box (16 px wide) in the middle of his
		String key = to > x() ? "RIGHT" : "LEFT";
		GameDriver.pressAndKeep(key);
		// Stops within 4 px, or after 500 ms.
		for (long end = System.currentTimeMillis() + 500; Math.abs(x() - to) > 4 && System.currentTimeMillis() < end;)
			Thread.sleep(1);
		keyUp(key);
	}

	/** The awake enemy (not dying, dead or out of reach as the boss while it calls its minions) on the player's floor
	 * within range of his middle, or -1; one that his blows can hit (not stunned) first. */
	static int enemyNear(int range) {
		int stunned = -1;
		for (int i = 0; i < game.actorCount; i++) {
			int[] a = ActorSystem.actorData[i];
			// Same floor means the exact same y. States 6, 11, 15 and 16 are skipped.
			if (a[16] == 0 && a[5] != 6 && a[5] != 11 && a[5] != 15 && a[5] != 16 && a[4] == (GameScreen2.playerY >> 8)
					&& Math.abs(a[3] - x() - 20) < range) {
				// A stunned enemy is returned only if no hittable one is in range.
				if (a[5] != 5)
					return i;
				if (stunned < 0)
					stunned = i;
			}
		}
		return stunned;
	}


	static int colourPixels(int rgb, int y0, int y1) throws InterruptedException {
		int[] screen = GameDriver.screen();
		int n = 0;
		for (int y = y0; y < y1; y++)
			for (int x = 0; x < 240; x++)
				if (screen[y * 240 + x] == rgb)
					n++;
		return n;
	}

	/** Whether text shows in rows y0..y1 (looked at for a while: it may come a frame late). */
	static boolean textShows(int y0, int y1) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 300; System.currentTimeMillis() < end; Thread.sleep(2))
			if (textPixels(y0, y1) > 0)
				return true;
		return false;
	}

	/** Pixels of the texts' colours (white body font, yellow title font) in rows y0..y1 of the screen. */
	static int textPixels(int y0, int y1) throws InterruptedException {
		return textPixels(GameDriver.screen(), y0, y1);
	}

	static int textPixels(int[] screen, int y0, int y1) {
		int n = 0;
		for (int y = y0; y < y1; y++)
			for (int x = 0; x < 240; x++) {
				int c = screen[y * 240 + x];
				// Only these exact colours count as text.
				if (c == 0xE8E8E8 || c == 0xFFFFFF || c == 0xFFCC00)
					n++;
			}
		return n;
	}
}
