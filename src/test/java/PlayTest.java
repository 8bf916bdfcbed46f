import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * New game into level 1, the player's moves, pickups and the HUD, and the six levels. Level 1 (tools/levels.py):
 * ground y 320 from the wall at column 0 to column 63, coin x 96, hearts x 160 and 208, ladder foot x 256..271 up to
 * the platform y 224 (x 192..367), pit x 480..543 down to y 640.
 */
public class PlayTest {
	static GameScreen2 game;
	/**
	 * Other speeds are set only for a while and reset to this one.
	 */
	static final int FRAME_MS = 10; // the tests play at four times the game's speed (40 ms a frame); the game counts frames
	static int startX, startY, startDir, startHealth, startScore, startCols, startRows;

	@BeforeClass
	public static void newGame() throws Exception {
		game = GameDriver.toMainMenu();
		GameDriver.press("SELECT"); // new game: the first item without a saved game
		GameDriver.waitForScreen(11);
		game.setFrameDelay(1); // the loading screen's 200 frames go by fast
		GameDriver.waitForScreen(28);
		game.setFrameDelay(FRAME_MS);
		GameDriver.press("SELECT");
		toPlay();
		startX = x();
		startY = y();
		startDir = GameScreen2.playerDir;
		startHealth = game.playerHealth;
		startScore = game.score;
		startCols = game.mapCols;
		startRows = game.mapRows;
	}

	/** Every test but the first starts in level 1 with the player standing on the ground. */
	@Before
	public void inLevelOne() throws Exception {
		// Reloads level 1 only when an earlier test left the player elsewhere: another level or
		// screen, not standing, or off the ground line.
		if (game.level != 1 || game.menu.screen != 12 || GameScreen2.playerState != 0 || y() != 320)
			loadLevel(1);
	}

	@Test(timeout = 30000)
	public void newGameLoadsLevelOneAndStartsPlay() {
		assertEquals(1, game.level);
		assertEquals(64, startCols);
		assertEquals(42, startRows);
		assertEquals(32, startX);
		assertEquals(320, startY);
		assertEquals(1, startDir);
		assertEquals(100, startHealth);
		assertEquals(0, startScore);
	}

	@Test(timeout = 30000)
	public void walksAndTheCameraFollows() throws Exception {
		walkTo(40);
		int from = x();
		GameDriver.pressAndKeep("RIGHT");
		GameDriver.waitFor("walking", new GameDriver.Condition() {
			public boolean holds(GameScreen2 g) {
				// Animation 24 is the walk. Waiting for it makes the 20 frames that follow all
				// walking.
				return GameScreen2.playerState == 1 && GameScreen2.sprites[7][0].getAnimation() == 24;
			}
		});
		GameDriver.frames(20);
		GameDriver.release("RIGHT");
		GameDriver.frames(6);
		assertTrue("walked " + (x() - from), x() - from >= 60);
		assertEquals(0, GameScreen2.playerState);
		assertEquals(320, y());
		// the camera keeps the player 60 px from the left edge of the screen when facing right
		assertEquals(x() - 60, GameScreen2.cameraX);
		assertEquals(320 - 260, GameScreen2.cameraY);
	}

	@Test(timeout = 30000)
	public void turnsToTheOtherSide() throws Exception {
		walkTo(120);
		byte dir = GameScreen2.playerDir;
		// 4 turns left and 6 turns right.
		GameDriver.press(dir == 1 ? "4" : "6");
		GameDriver.waitFor("standing", state(0));
		assertEquals(1 - dir, GameScreen2.playerDir);
		assertEquals(1 - dir, GameScreen2.sprites[7][0].getAnimation()); // standing, facing left (0) or right (1)
	}

	@Test(timeout = 30000)
	public void ducksWhileDownIsHeld() throws Exception {
		GameDriver.pressAndKeep("8");
		GameDriver.waitFor("ducking", state(2));
		GameDriver.frames(5);
		assertEquals(2, GameScreen2.playerState);
		assertEquals(32, game.actors.playerBox[0].height); // the body is lower: shots at head height pass over
		GameDriver.release("8");
		GameDriver.waitFor("standing", state(0));
	}

	@Test(timeout = 30000)
	public void jumpsUpAndLands() throws Exception {
		walkTo(120);
		int from = x();
		GameDriver.pressAndKeep("2");
		GameDriver.waitFor("the top of the jump", new GameDriver.Condition() {
			public boolean holds(GameScreen2 g) {
				return GameScreen2.playerState == 3 && g.jumpHeight >= 64;
			}
		});
		GameDriver.release("2");
		GameDriver.waitFor("standing", state(0));
		// A jump straight up lands at the x it started from.
		assertEquals(from, x());
		assertEquals(320, y());
	}

	@Test(timeout = 30000)
	public void jumpsLeftAndRight() throws Exception {
		walkTo(120);
		int from = x();
		// 3 jumps to the right and 1 to the left.
		jump("3");
		assertTrue("jumped " + (x() - from), x() - from >= 64);
		assertEquals(1, GameScreen2.playerDir);
		from = x();
		jump("1");
		assertTrue("jumped " + (from - x()), from - x() >= 64);
		assertEquals(0, GameScreen2.playerDir);
		assertEquals(320, y());
	}

	@Test(timeout = 30000)
	public void wallStopsWalkingAndJumping() throws Exception {
		walkTo(0);
		assertEquals(12, x()); // the wall is column 0; the player's front (x) stops in its last 4 px
		jump("1");
		assertEquals(12, x());
	}

	@Test(timeout = 30000)
	public void climbsTheLadderUpAndDown() throws Exception {
		toLadder();
		// One flag per player state, indexed by playerState. The array must be longer than any
		// state reached while climbing.
		final boolean[] seen = new boolean[22];
		// Up to the platform (y 224), leaving the ladder through state 13.
		climb("UP", 224, 13, seen);
		assertTrue("grabbed the ladder", seen[12]);
		assertTrue("climbed", seen[15]);
		assertTrue("stepped off at the top", seen[13]);
		climb("DOWN", 320, 11, seen);
		assertTrue("went onto the ladder from its top (700 ms)", seen[10]);
		assertTrue("climbed down", seen[14]);
		assertTrue("left the ladder at its foot", seen[11]);
	}

	@Test(timeout = 30000)
	public void stepsOffAnEdgeAndLands() throws Exception {
		toLadder();
		climb("UP", 224, 13, new boolean[22]);
		int health = game.playerHealth;
		GameDriver.pressAndKeep("RIGHT");
		// State 8 is falling.
		GameDriver.waitFor("falling", state(8));
		GameDriver.release("RIGHT");
		GameDriver.waitFor("standing on the ground", new GameDriver.Condition() {
			public boolean holds(GameScreen2 g) {
				return GameScreen2.playerState == 0;
			}
		});
		assertEquals(320, y());
		// The 96 px drop from the platform (224 to 320) costs no health.
		assertEquals(health, game.playerHealth);
		assertTrue(x() > 340); // past the platform's edge
	}

	@Test(timeout = 30000)
	public void aLongFallKills() throws Exception {
		// Close to the pit's edge at x 480, so a walk right falls in.
		walkTo(440);
		GameDriver.pressAndKeep("RIGHT");
		GameDriver.waitFor("falling", state(8));
		GameDriver.release("RIGHT");
		GameDriver.waitFor("dying", state(7));
		assertEquals(640, y()); // on landing at the bottom of the pit, 320 px down
	}

	@Test(timeout = 30000)
	public void attackReachesPastTheFront() throws Exception {
		walkTo(120);
		// The front is x facing left and x + 41 facing right: at x 120 facing right, 161.
		final int front = x() + 41 * GameScreen2.playerDir;
		final boolean[] reached = new boolean[1];
		GameDriver.pressAndKeep("5");
		GameDriver.waitFor("the blow", new GameDriver.Condition() {
			public boolean holds(GameScreen2 g) {
				Hitbox probe = g.actors.attackBox[0];
				// The flag keeps the result for the assert after the wait.
				return reached[0] = GameScreen2.playerState == 4
						&& (GameScreen2.playerDir == 1 ? probe.x + probe.width > front + 10 : probe.x < front - 10);
			}
		});
		GameDriver.release("5");
		GameDriver.waitFor("standing again", state(0));
		assertTrue("the blow's box reached past the front", reached[0]);
	}

	@Test(timeout = 30000)
	public void coinAndHeartsChangeTheHud() throws Exception {
		loadLevel(1); // the score is kept from level to level
		int score = game.score;
		assertEquals(digitPixels(score), scoreDigitPixels());
		walkTo(240); // over the coin (x 96) and, at full health, over the hearts (x 160, 208), which stay
		// The coin is worth 5.
		assertEquals(score + 5, game.score);
		assertEquals(digitPixels(score + 5), scoreDigitPixels());
		assertEquals(100, game.playerHealth);
		// 49 px is the bar's full width, x 34..82.
		assertEquals(49, healthBarPixels(0x00CC00));
		game.playerHealth = 50; // as after a hit
		walkTo(180); // back onto the second heart
		// A heart gives 25: 50 becomes 75, drawn as 36 px of bar.
		assertEquals(75, game.playerHealth);
		GameDriver.frames(2);
		assertEquals(36, healthBarPixels(0x00CC00));
		game.playerHealth = 90;
		// 90 + 25 is cut to 100.
		walkTo(130); // onto the first: at most 100
		assertEquals(100, game.playerHealth);
		GameDriver.frames(2);
		assertEquals(49, healthBarPixels(0x00CC00));
	}

	@Test(timeout = 30000)
	public void touchPadWalksAttacksAndLightsItsButtons() throws Exception {
		walkTo(60);
		int from = x();
		game.pointerPressed(147, 334); // the pad's right button
		GameDriver.frames(10);
		assertEquals(4, game.gameScreen.dpadFrame);
		// The pad's frame is lit while a button is held.
		assertEquals(0xFFE040, pixel(120, 330)); // its frame is lit
		game.pointerReleased(147, 334);
		GameDriver.waitFor("standing", state(0));
		assertTrue("walked " + (x() - from), x() - from >= 16);
		assertEquals(0, game.gameScreen.dpadFrame);
		GameDriver.frames(2);
		assertFalse(pixel(120, 330) == 0xFFE040);
		game.pointerPressed(208, 312); // the fire button
		GameDriver.waitFor("attacking", state(4));
		assertEquals(8, game.gameScreen.fireButtonFrame);
		game.pointerReleased(208, 312);
		GameDriver.waitFor("standing", state(0));
	}

	@Test(timeout = 30000)
	public void healthBarBlinksWhenLow() throws Exception {
		walkTo(40); // away from the hearts
		game.playerHealth = 20;
		boolean lit = false, dark = false;
		for (int i = 0; i < 12; i++) {
			GameDriver.frames(1);
			int red = healthBarPixels(0xFF0000);
			// 9 red px is the low bar lit, 0 is the blink's dark phase.
			lit |= red == 9;
			dark |= red == 0;
		}
		assertTrue("the red bar shows", lit);
		assertTrue("and goes", dark);
		// game is shared by all tests, so health is put back.
		game.playerHealth = 100;
	}

	@Test(timeout = 30000)
	public void messageShowsForFortyTicks() throws Exception {
		loadLevel(5); // level 5 starts with a message
		GameDriver.waitFor("the message", new GameDriver.Condition() {
			public boolean holds(GameScreen2 g) {
				return g.menu.showMessage && g.menu.messageTimer > 0;
			}
		});
		GameDriver.frames(1);
		// A pixel inside the message box, compared after the message goes.
		int box = pixel(30, 80);
		int line = game.menu.messageTimer;
		long shown = System.currentTimeMillis();
		GameDriver.waitFor("the message to go", new GameDriver.Condition() {
			public boolean holds(GameScreen2 g) {
				return !g.menu.showMessage;
			}
		});
		long time = System.currentTimeMillis() - shown;
		// messageTimer counts up: read at 5, at least 35 frames of 10 ms remain, 350 ms.
		assertTrue("shown " + time + " ms more", time >= (40 - line) * FRAME_MS && time < 4000); // 40 frames in all
		GameDriver.frames(2);
		assertFalse(box == pixel(30, 80));
	}

	@Test(timeout = 60000)
	public void eachLevelLoadsAndIsPlayableToItsWall() throws Exception {
		int[][] expect = { // levels 2-6 (level 1: the tests above): columns, rows, start x, facing, the way to the nearest wall
				{ 60, 30, 800, 0, 1 }, { 72, 30, 48, 1, -1 }, { 80, 30, 1200, 0, 1 }, { 64, 30, 48, 1, -1 }, { 64, 30, 48, 1, -1 } };
		for (int n = 2; n <= 6; n++) {
			loadLevel(n);
			int[] e = expect[n - 2];
			String level = "level " + n;
			assertEquals(level, e[0], game.mapCols);
			assertEquals(level, e[1], game.mapRows);
			assertEquals(level, e[2], x());
			assertEquals(level, 320, y());
			assertEquals(level, e[3], GameScreen2.playerDir);
			assertEquals(level, 0, GameScreen2.playerState); // standing on ground of the level's tiles
			if (n == 4)
				assertEquals(8, game.actorCount);
			// Far enough that only the wall stops the walk.
			walkTo(e[4] < 0 ? 0 : 2000);
			// The tile at the player's front: x facing left, x + 41 facing right.
			int wall = game.getTileAt(x() + (e[4] < 0 ? 0 : 41), 320);
			// Tile 222 also counts as a stop.
			assertTrue(level + ": stopped at tile " + wall, wall >= game.blockTileFirst && wall <= game.blockTileLast || wall == 222);
		}
		// level 6 is loaded now: its boss is actor 0, its minions come in pairs from actors 1 and 4
		assertEquals(5, ActorSystem.actorData[0][0]);
		assertEquals(2000, ActorSystem.actorData[0][6]);
		assertEquals(1, ActorSystem.spawnData[0][0]);
		assertEquals(4, ActorSystem.spawnData[1][0]);
	}

	// helpers

	static int x() {
		// Positions are kept with 8 fraction bits: 81920 >> 8 = 320.
		return GameScreen2.playerX >> 8;
	}

	static int y() {
		return GameScreen2.playerY >> 8;
	}

	static GameDriver.Condition state(final int state) {
		return new GameDriver.Condition() {
			public boolean holds(GameScreen2 g) {
				return GameScreen2.playerState == state;
			}
		};
	}

	/** Jumps with the key (held until the jump starts) and waits until the player stands again. */
	static void jump(String key) throws Exception {
		GameDriver.pressAndKeep(key);
		GameDriver.waitFor("the jump", state(3));
		GameDriver.release(key);
		GameDriver.waitFor("standing", state(0));
	}

	/** Climbs with the key held until the player has left the ladder (state off) at y (held on, he would jump or duck
	 * there), then waits until he stands; seen gets the states he went through. */
	static void climb(String key, final int y, final int off, final boolean[] seen) throws Exception {
		// Cleared so that an earlier climb's state does not end this wait early.
		seen[off] = false;
		GameDriver.pressAndKeep(key);
		GameDriver.waitFor("the end of the ladder", new GameDriver.Condition() {
			public boolean holds(GameScreen2 g) {
				seen[GameScreen2.playerState] = true;
				// At the target height, having gone through off and out of it again.
				return y() == y && seen[off] && GameScreen2.playerState != off;
			}
		});
		GameDriver.release(key);
		GameDriver.waitFor("standing", state(0));
		assertEquals(y, y());
	}

	/** Walks to the ladder's foot facing right: the foot probe (x + 20) is in its column (x 256..271). */
	static void toLadder() throws Exception {
		// Walking to 200 first makes the walk to 236 go right, so the player faces right from
		// either side.
		walkTo(200);
		walkTo(236);
		assertEquals(1, GameScreen2.playerDir);
		// A foot probe in 256..271 means x is 236..251.
		assertTrue(x() + 20 >= 256 && x() + 20 < 272);
	}

	/** Walks (arrow key held) until the player's x passes x, or a wall stops him; the last steps at the game's own pace,
	 * so that he stops within a step of x. */
	static void walkTo(int x) throws Exception {
		final boolean right = x() < x;
		String key = right ? "RIGHT" : "LEFT";
		GameDriver.pressAndKeep(key);
		int last = x(), still = 0;
		long end = System.currentTimeMillis() + 20000;
		// After 15 looks 20 ms apart without a change of x, the player is taken as stopped by a
		// wall.
		while ((right ? x() < x : x() > x) && still < 15 && System.currentTimeMillis() < end) {
			// Within 20 px, each frame takes 40 ms, so a step overshoots x by at most one step.
			if (Math.abs(x - x()) < 20)
				game.setFrameDelay(40);
			Thread.sleep(20);
			still = x() == last ? still + 1 : 0;
			last = x();
		}
		GameDriver.release(key);
		GameDriver.waitFor("standing", state(0));
		game.setFrameDelay(FRAME_MS);
	}

	/** Loads level n through the loading screen, as the game does when a level is left, and plays up to its start. */
	static void loadLevel(int n) throws Exception {
		game.menu.prepareLoading();
		GameScreen2.introActive = true;
		GameScreen2.savePointReached = false;
		game.setFrameDelay(20);
		game.menu.screen = 11;
		game.menu.refresh();
		while (game.menu.introTimer < 1) // play is over: the loading screen's first frame, before it reads the level
			Thread.sleep(1);
		game.level = (byte) n;
		// The 200 loading frames at 1 ms each.
		game.setFrameDelay(1);
		GameDriver.waitFor("the level", new GameDriver.Condition() {
			public boolean holds(GameScreen2 g) {
				return g.menu.screen != 11;
			}
		});
		game.setFrameDelay(FRAME_MS);
		toPlay();
	}

	/** Confirms the prompt and hint screens up to play, then waits until the game takes the player's keys. */
	static void toPlay() throws Exception {
		long end = System.currentTimeMillis() + 20000;
		// startDelay 10 with play on screen 12 marks where the game takes keys.
		while (!(game.menu.screen == 12 && game.startDelay == 10) && System.currentTimeMillis() < end) {
			if (game.menu.screen == 28 || game.menu.screen == 29)
				GameDriver.hold("SELECT", 40);
			GameDriver.frames(1);
		}
		assertEquals(12, game.menu.screen);
		assertEquals(10, game.startDelay);
	}

	static int pixel(int x, int y) throws InterruptedException {
		// Rows of the 240 px wide screen, one int per pixel.
		return GameDriver.screen()[y * 240 + x];
	}

	/** Pixels of the given colour in the health bar (x 34..82, y 13). */
	static int healthBarPixels(int rgb) throws InterruptedException {
		int[] screen = GameDriver.screen();
		int n = 0;
		for (int x = 34; x <= 82; x++)
			if (screen[13 * 240 + x] == rgb)
				n++;
		return n;
	}

	/** Pixels of the digits of score as 9218 draws them (seven segments of 6 x 2 or 2 x 5 px that overlap at the corners). */
	static int digitPixels(int score) {
		// Pixels of the digits 0 to 9. A score of 125 gives 20 + 52 + 39 = 111.
		int[] pixels = { 60, 20, 52, 52, 39, 52, 60, 31, 68, 60 };
		int n = 0;
		String digits = String.valueOf(score);
		for (int i = 0; i < digits.length(); i++)
			n += pixels[digits.charAt(i) - '0'];
		return n;
	}

	/** Pixels of the HUD score's digits (9218 draws them in 0xFFE000) in the side bar. */
	static int scoreDigitPixels() throws InterruptedException {
		int[] screen = GameDriver.screen();
		int n = 0;
		// The side bar: y 0..35, x 130..239.
		for (int y = 0; y < 36; y++)
			for (int x = 130; x < 240; x++)
				if (screen[y * 240 + x] == 0xFFE000)
					n++;
		return n;
	}
}
