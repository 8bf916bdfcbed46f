import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Ropes and route gates. Level 3 (tools/levels.py): ground y 320, gates at x 400 and 700, a chasm x 464..575
 * with its floor at y 448 and a rope hanging 60 px from its anchor (512, 200). The arrow to the next gate is drawn at
 * (120, 45): 0x40FF40, its head right of, left of, above or below the point.
 */
public class RopeTest {
	static GameScreen2 game;
	/**
	 * The colours of the arrow, the player's body and the rope as drawn.
	 */
	static final int ARROW = 0x40FF40, BODY = 0x2E6BFF, ROPE = 0x993300;

	@BeforeClass
	public static void newGame() throws Exception {
		// One game for all of PlayTest and RopeTest, so each test loads its level first.
		PlayTest.newGame();
		game = PlayTest.game;
	}

	@Test(timeout = 30000)
	public void catchesTheRopeSwingsItFasterByPumpingAndJumpsOff() throws Exception {
		PlayTest.loadLevel(3);
		// From x 436 with 3, a jump to the right onto the rope.
		toRope(436, "3");
		// ropes[0][2]: 1 while held, 2 once let go swinging, 0 at rest.
		assertEquals(1, GameScreen2.ropes[0][2]);
		assertEquals(320, PlayTest.y());
		int widest = 0;
		for (int i = 0; i < 15; i++) { // left alone, the rope swings slowly: 3 degrees every 5 ticks, 6 at most
			GameDriver.frames(1);
			// 270 is the rope hanging straight down; widest is the largest swing either side.
			widest = Math.max(widest, Math.abs(game.ropeAngle - 270));
		}
		assertEquals(5, game.swingDelay);
		assertTrue("swung " + widest, widest > 0 && widest <= 6);
		GameDriver.pressAndKeep("RIGHT"); // facing right, right pumps
		GameDriver.waitFor("full power", new GameDriver.Condition() {
			public boolean holds(GameScreen2 g) {
				// Above 30 is full power.
				return g.throwPower > 30;
			}
		});
		assertEquals(2, game.swingDelay); // 15 degrees every 2 ticks
		// At the game's pace, so the polled angle is seen at 300 and not passed between two looks.
		game.setFrameDelay(40);
		GameDriver.waitFor("the rope out in front", new GameDriver.Condition() {
			public boolean holds(GameScreen2 g) {
				return g.ropeAngle == 300;
			}
		});
		assertTrue("the rope is drawn swung out", ropePixelRightOfAnchor());
		GameDriver.release("RIGHT");
		letGo(285);
		assertEquals(2, GameScreen2.ropes[0][2]);
		GameDriver.waitFor("standing", PlayTest.state(0));
		GameDriver.frames(3);
		assertEquals(0, GameScreen2.playerState); // on the far side of the chasm
		assertEquals(320, PlayTest.y());
		// The front (x + 20) past the chasm's far edge at 575.
		assertTrue("landed at " + PlayTest.x(), PlayTest.x() + 20 >= 576);
	}

	@Test(timeout = 30000)
	public void dropsWithTooLittlePower() throws Exception {
		PlayTest.loadLevel(3);
		toRope(436, "3");
		int health = game.playerHealth;
		GameDriver.frames(10);
		// Ten frames without pumping keep the power low.
		assertTrue(game.throwPower <= 10);
		GameDriver.press("5");
		GameDriver.waitFor("standing", PlayTest.state(0));
		// 128 px down to the chasm's floor, without harm.
		assertEquals(448, PlayTest.y()); // on the chasm's floor, unhurt
		assertEquals(health, game.playerHealth);
		assertEquals(2, GameScreen2.ropes[0][2]); // the rope swings out by itself
	}

	@Test(timeout = 30000)
	public void arrowPointsAtTheNextGateAndMovesOnAndBack() throws Exception {
		PlayTest.loadLevel(3);
		assertEquals(0, game.checkpointIndex);
		assertEquals('R', arrow());
		// targetX is on the screen; plus cameraX, it is the gate's x in the level.
		assertEquals(400, game.spriteController.targetX + GameScreen2.cameraX);
		PlayTest.walkTo(428); // through it facing right: on to the gate at x 700
		assertEquals(1, game.checkpointIndex);
		assertEquals('R', arrow());
		assertEquals(700, game.spriteController.targetX + GameScreen2.cameraX);
		PlayTest.walkTo(300); // back through it facing left: back to it
		assertEquals(0, game.checkpointIndex);
		assertEquals(400, game.spriteController.targetX + GameScreen2.cameraX);
		PlayTest.walkTo(428);
		assertEquals(1, game.checkpointIndex);
	}

	@Test(timeout = 30000)
	public void arrowHidesInLevelFourAndAfterTheBossPrompt() throws Exception {
		PlayTest.loadLevel(4);
		assertEquals(' ', arrow());
		PlayTest.loadLevel(6);
		assertEquals('R', arrow());
		GameDriver.pressAndKeep("RIGHT"); // the boss (x 880) calls out when the player comes within 300 px
		GameDriver.waitForScreen(28);
		GameDriver.release("RIGHT");
		GameDriver.press("SELECT");
		GameDriver.waitForScreen(12);
		GameDriver.frames(3);
		assertTrue(game.bossPromptSeen);
		assertEquals(' ', arrow());
	}

	/** The first gate of level 5 stands on the step down (foot line y 368); the player passes it there and back. */
	@Test(timeout = 30000)
	public void aGateOnALowerFloorIsPassed() throws Exception {
		PlayTest.loadLevel(5);
		PlayTest.walkTo(470); // down the step at x 384, to its far wall
		assertEquals(368, PlayTest.y());
		assertEquals(1, game.checkpointIndex);
		PlayTest.walkTo(390);
		assertEquals(0, game.checkpointIndex);
	}

	/** The page of meeting the partner in level 2 moves the arrow on past the gate at the partner (a gate walking never
	 * crosses; level 1's device has one for its page too), and the arrow turns back to the right, where the chase goes. */
	@Test(timeout = 30000)
	public void meetingThePartnerMovesTheArrowOn() throws Exception {
		PlayTest.loadLevel(2);
		assertEquals('L', arrow());
		PlayTest.walkTo(500); // through the gate at x 600, facing left
		assertEquals(1, game.checkpointIndex);
		assertEquals('L', arrow());
		GameDriver.pressAndKeep("LEFT"); // through the gate at x 300 to the partner (x 200): they meet 75 px apart
		// Screen 27 is the page of meeting the partner.
		GameDriver.waitForScreen(27);
		GameDriver.release("LEFT");
		assertEquals(2, game.checkpointIndex);
		assertEquals(200, game.spriteController.targetX + GameScreen2.cameraX); // the gate at the partner
		GameDriver.press("SELECT");
		GameDriver.waitForScreen(12);
		GameDriver.frames(3);
		assertEquals(3, game.checkpointIndex);
		assertEquals('R', arrow());
	}

	/** Facing left, the rope jump ends as far again as its frames carried the player (Player adds the carry once more);
	 * those frames (sheet 15360, sequence 48) are drawn further left as they go, so the player is not seen to leap there. */
	@Test(timeout = 30000)
	public void leftRopeJumpIsDrawnAllTheWay() throws Exception {
		PlayTest.loadLevel(3);
		toRope(436, "3");
		pumpAndJump("RIGHT", 285);
		GameDriver.waitFor("standing", PlayTest.state(0));
		// A short frame delay so the rope comes to rest sooner.
		game.setFrameDelay(5);
		GameDriver.waitFor("the rope at rest", new GameDriver.Condition() {
			public boolean holds(GameScreen2 g) {
				return GameScreen2.ropes[0][2] == 0;
			}
		});
		// From the far side at x 576, 1 jumps to the left onto the rope.
		toRope(576, "1"); // back from the far side
		pumpAndJump("LEFT", 255);
		game.setFrameDelay(100); // slow enough that each look is the next frame
		int last = bodyX(), most = 0;
		for (int i = 0; i < 20; i++) { // the jump and the camera's catching up (16 px a tick)
			int x = bodyX();
			most = Math.max(most, Math.abs(x - last));
			last = x;
		}
		assertTrue("the player was seen to jump " + most + " px", most <= 30);
		assertEquals(0, GameScreen2.playerState);
		// The front (x + 16) short of the chasm's near edge at 464.
		assertTrue("landed at " + PlayTest.x(), PlayTest.x() + 16 < 464);
	}

	// helpers

	/** Walks to x and jumps with the key onto the rope (at twice the game's pace). */
	static void toRope(int x, String key) throws Exception {
		PlayTest.walkTo(x);
		game.setFrameDelay(20);
		GameDriver.pressAndKeep(key);
		try {
			GameDriver.waitFor("hanging on the rope", PlayTest.state(19));
		} finally {
			GameDriver.release(key);
		}
	}

	/** Pumps with the key to full power, then lets go. */
	static void pumpAndJump(String key, int angle) throws Exception {
		GameDriver.pressAndKeep(key);
		GameDriver.waitFor("full power", new GameDriver.Condition() {
			public boolean holds(GameScreen2 g) {
				return g.throwPower > 30;
			}
		});
		GameDriver.release(key);
		letGo(angle);
	}

	/** At the game's pace, lets go with fire when the rope swings out to the angle (the player's way: 285 right, 255 left). */
	static void letGo(final int angle) throws Exception {
		game.setFrameDelay(40);
		GameDriver.waitFor("the rope at " + angle, new GameDriver.Condition() {
			public boolean holds(GameScreen2 g) {
				return g.ropeAngle == angle;
			}
		});
		GameDriver.pressAndKeep("5");
		GameDriver.waitFor("the rope jump", PlayTest.state(20));
		GameDriver.release("5");
	}

	/** Which way the arrow shows: 'R', 'L', 'U', 'D', or ' ' when it is not drawn in three frames. */
	static char arrow() throws Exception {
		for (int n = 0; n < 3; n++) {
			int[] s = GameDriver.screen();
			if (s[40 * 240 + 132] == ARROW)
				return 'R';
			if (s[40 * 240 + 107] == ARROW)
				return 'L';
			if (s[32 * 240 + 114] == ARROW)
				return 'U';
			if (s[57 * 240 + 114] == ARROW)
				return 'D';
			// With none of the four points lit, there may be no arrow pixel anywhere in rows
			// 28..61.
			for (int i = 28 * 240; i < 62 * 240; i++)
				assertTrue("an arrow pixel at " + i % 240 + ", " + i / 240, s[i] != ARROW);
			GameDriver.frames(1);
		}
		return ' ';
	}

	/** Whether the rope's line is drawn right of its anchor half way down (the rope swung out to the right). */
	static boolean ropePixelRightOfAnchor() throws Exception {
		int[] s = GameDriver.screen();
		// From level to screen position: 226 is 26 px below the anchor at y 200.
		int y = 226 - GameScreen2.cameraY, x0 = 512 - GameScreen2.cameraX;
		for (int x = x0 + 4; x < x0 + 30; x++)
			if (s[y * 240 + x] == ROPE)
				return true;
		return false;
	}

	/** The screen x of the player's body (its left edge, 30 px above the feet' line of the ground). */
	static int bodyX() throws Exception {
		int[] s = GameDriver.screen();
		// 30 px above the ground line at y 320, on the screen.
		int y = 290 - GameScreen2.cameraY;
		for (int x = 0; x < 240; x++)
			if (s[y * 240 + x] == BODY)
				return x;
		return -1;
	}
}
