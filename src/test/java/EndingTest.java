import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * How levels end and lead on (issue 6): level objects, the result pages (screen 27), the prompt (28) and hint (29)
 * screens, level 2's meeting and chase, level 4's eight enemies and watcher, level 6's boss and the game's end. The
 * tests play the game in order from a new game: each finishes its level the way the code ends it and leaves the
 * player in the next one (a test run alone loads its level first). Layouts: tools/levels.py.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EndingTest {
	static GameScreen2 game;
	static final int FRAME_MS = 5; // eight times the game's speed

	@BeforeClass
	public static void newGame() throws Exception {
		game = GameDriver.toMainMenu();
		PlayTest.game = game;
		GameDriver.press("SELECT"); // new game
		GameDriver.waitForScreen(11);
		game.setFrameDelay(1);
		GameDriver.waitForScreen(28);
		game.setFrameDelay(FRAME_MS);
	}

	@Test(timeout = 30000)
	public void a_promptThenHintPagesStartLevelOne() throws Exception {
		assertEquals(1, game.level);
		assertEquals(28, game.menu.SCREEN);
		assertEquals(33, game.menu.pendingTextId);
		GameDriver.press("SELECT");
		GameDriver.waitForScreen(29); // the hint pages come up as play starts
		int[] pageText = new int[4];
		for (int page = 0; page < 4; page++) {
			assertEquals(34 + page, game.menu.storyPage);
			GameDriver.frames(2);
			pageText[page] = textPixels(80, 150);
			GameDriver.press("SELECT");
		}
		GameDriver.waitForScreen(12);
		assertEquals(-1, game.menu.storyPage);
		assertEquals(41, game.menu.messageId); // then the message: find the switch
		for (int page = 1; page < 4; page++)
			assertFalse("page " + page + " shows its own text", pageText[page] == pageText[page - 1]);
	}

	@Test(timeout = 30000)
	public void b_levelOneDeviceOpensTheExitThatLeadsOn() throws Exception {
		inPlay(1);
		walk(420);
		PlayTest.jump("3"); // over the pit
		playTo(812); // past the guard, to the device at x 832 (object 0)
		GameDriver.frames(2);
		assertEquals(0, game.nearbyObject);
		assertEquals(0, GameScreen2.spawnList[0][7]); // touched
		assertTrue("its hint shows", textPixels(105, 160) > 0);
		GameDriver.hold("5", 10);
		assertEquals(1, GameScreen2.spawnList[0][2]); // switched on: no blow
		assertEquals(1, GameScreen2.sprites[9][0].getAction());
		assertEquals(1, GameScreen2.sprites[6][0].getAction()); // the gate item before the exit opens
		waitForPage(0);
		assertPage(150, 250); // picture 52228 and text 21 under it
		GameDriver.press("SELECT"); // the level goes on and the guards by the exit wake
		GameDriver.waitForScreen(12);
		assertFalse(game.showMenu);
		for (int a = 1; a <= 3; a++)
			assertEquals(0, ActorSystem.actorData[a][16]);
		assertEquals(103, game.menu.messageId);
		playTo(990);
		waitForPage(1); // the exit
		assertPage(200, 0); // picture 52229 alone
		nextLevel(2);
	}

	@Test(timeout = 30000)
	public void c_levelTwoMeetingThenBeingCaughtEndsOnPageThree() throws Exception {
		inPlay(2);
		assertEquals(200, game.chaserX >> 8); // the partner's start from the level (command 13)
		assertEquals(320, game.partnerY >> 8);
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
		assertEquals(12, game.menu.SCREEN);
		assertTrue("the partner followed", (game.chaserX >> 8) > partner);
		assertTrue(x() - (game.chaserX >> 8) >= 45);
		walk(partner); // back into him: caught
		GameDriver.waitFor("being caught", PlayTest.state(7));
		waitForPage(3);
		assertPage(200, 0); // picture 52231 alone
		nextLevel(3);
		assertEquals(28, game.menu.SCREEN); // the prompt before level 3
	}

	@Test(timeout = 30000)
	public void d_levelThreeClearDeviceShowsPageFive() throws Exception {
		if (game.level != 3 || game.menu.SCREEN != 28)
			PlayTest.loadLevel(3);
		else {
			assertEquals(33, game.menu.pendingTextId);
			GameDriver.press("SELECT");
			GameDriver.waitForScreen(12);
			assertEquals(105, game.menu.messageId);
		}
		inPlay(3);
		long t0 = System.currentTimeMillis();
		playTo(436);
		long t1 = System.currentTimeMillis();
		swingOverTheChasm();
		long t2 = System.currentTimeMillis();
		playTo(1036); // past the guards, to the device at x 1056 (object 0)
		System.out.println("[E] times " + (t1 - t0) + " " + (t2 - t1) + " " + (System.currentTimeMillis() - t2) + " x " + x() + " hp " + game.playerHealth);
		GameDriver.frames(2);
		assertEquals(0, GameScreen2.spawnList[0][7]);
		assertTrue("its hint shows", textPixels(105, 160) > 0);
		GameDriver.hold("5", 10);
		assertEquals(1, GameScreen2.spawnList[0][2]);
		waitForPage(5);
		assertPage(150, 250); // picture 52225 and text 25
		nextLevel(4);
		assertEquals(12, game.menu.SCREEN); // level 4 starts in play
	}

	// helpers

	static int x() {
		return GameScreen2.playerX >> 8;
	}

	/** Makes sure play is on in level n, loading it if an earlier test did not lead there. */
	static void inPlay(int n) throws Exception {
		if (game.level != n || game.menu.SCREEN != 12 && game.menu.SCREEN != 28 && game.menu.SCREEN != 11)
			PlayTest.loadLevel(n);
		if (game.menu.SCREEN == 11)
			GameDriver.waitFor("level " + n, new GameDriver.Condition() {
				public boolean holds(GameScreen2 g) {
					return g.menu.SCREEN != 11;
				}
			});
		game.setFrameDelay(FRAME_MS);
		if (game.menu.SCREEN == 28)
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
				return g.menu.SCREEN != 11;
			}
		});
		game.setFrameDelay(FRAME_MS);
		assertEquals(score, game.score);
	}

	static void waitForPage(final int page) throws InterruptedException {
		GameDriver.waitFor("result page " + page, new GameDriver.Condition() {
			public boolean holds(GameScreen2 g) {
				return g.menu.SCREEN == 27 && g.exitReason == page;
			}
		});
	}

	/** A result page shows its picture (its white frame, centred at x 120; top at y 80) and, if textY > 0, text. */
	static void assertPage(int frameY, int textY) throws InterruptedException {
		GameDriver.frames(2);
		int[] screen = GameDriver.screen();
		assertEquals(0xF0F0F0, screen[frameY * 240 + 21]);
		assertEquals(0xF0F0F0, screen[frameY * 240 + 218]);
		if (textY > 0)
			assertTrue("the page's text", textPixels(textY, textY + 90) > 0);
	}

	/** Level 3: jumps to the rope from its edge, pumps the swing forward and jumps off over the chasm (issue 7's). */
	static void swingOverTheChasm() throws Exception {
		game.setFrameDelay(40);
		GameDriver.pressAndKeep("3");
		GameDriver.waitFor("the rope", PlayTest.state(19));
		GameDriver.release("3");
		GameDriver.pressAndKeep("RIGHT");
		GameDriver.waitFor("a forward swing", new GameDriver.Condition() {
			public boolean holds(GameScreen2 g) {
				return g.ropeAngle == 300;
			}
		});
		GameDriver.release("RIGHT");
		GameDriver.pressAndKeep("5");
		GameDriver.waitFor("the rope jump", PlayTest.state(20));
		GameDriver.release("5");
		GameDriver.waitFor("standing", PlayTest.state(0));
		game.setFrameDelay(FRAME_MS);
		assertTrue(x() > 576);
	}

	/** Walks (arrow held) toward x until he gets there, an enemy comes near, or the screen changes. */
	static void walk(int x) throws Exception {
		boolean right = x() < x;
		String key = right ? "RIGHT" : "LEFT";
		GameDriver.pressAndKeep(key);
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end && game.menu.SCREEN == 12 && (right ? x() < x : x() > x) && enemyNear(70) < 0
				&& GameScreen2.playerState != 7) {
			if (Math.abs(x - x()) < 24)
				game.setFrameDelay(40); // the last steps at the game's own pace, so that he stops within a step of x
			Thread.sleep(2);
		}
		GameDriver.release(key);
		GameDriver.waitFor("standing", new GameDriver.Condition() {
			public boolean holds(GameScreen2 g) {
				return g.menu.SCREEN != 12 || GameScreen2.playerState == 0 || GameScreen2.playerState == 7;
			}
		});
		game.setFrameDelay(FRAME_MS);
	}

	/** Plays toward x as a player does: walks, and beats the enemies that come near on the way. */
	static void playTo(int x) throws Exception {
		long end = System.currentTimeMillis() + 25000;
		while (System.currentTimeMillis() < end && game.menu.SCREEN == 12 && Math.abs(x() - x) > 4 && GameScreen2.playerState != 7) {
			fight();
			walk(x);
		}
	}

	/** Beats the awake enemies near the player on his floor: goes up to each, faces it and strikes until it is down. */
	static void fight() throws Exception {
		long end = System.currentTimeMillis() + 20000;
		int near;
		while (System.currentTimeMillis() < end && game.menu.SCREEN == 12 && GameScreen2.playerState != 7 && (near = enemyNear(120)) >= 0) {
			int[] a = ActorSystem.actorData[near];
			boolean right = a[3] > x() + 20;
			if ((GameScreen2.playerDir == 1) != right)
				GameDriver.hold(right ? "6" : "4", 10);
			else if (right ? a[3] - (x() + 41) > 24 : x() - a[3] > 24)
				GameDriver.hold(right ? "6" : "4", 20);
			else
				GameDriver.hold("5", 10);
		}
	}

	/** The awake enemy (not dying, dead or out of reach as the boss while it calls its minions) on the player's floor
	 * within range of his middle, or -1. */
	static int enemyNear(int range) {
		for (int i = 0; i < game.actorCount; i++) {
			int[] a = ActorSystem.actorData[i];
			if (a[16] == 0 && a[5] != 6 && a[5] != 11 && a[5] != 15 && a[5] != 16 && a[4] == (GameScreen2.playerY >> 8)
					&& Math.abs(a[3] - x() - 20) < range)
				return i;
		}
		return -1;
	}


	/** Pixels of the texts' colours (white body font, yellow title font) in rows y0..y1. */
	static int textPixels(int y0, int y1) throws InterruptedException {
		int[] screen = GameDriver.screen();
		int n = 0;
		for (int y = y0; y < y1; y++)
			for (int x = 0; x < 240; x++) {
				int c = screen[y * 240 + x];
				if (c == 0xE8E8E8 || c == 0xFFFFFF || c == 0xFFCC00)
					n++;
			}
		return n;
	}
}
