import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Enemies fight, played through the keys. Level 1 (tools/levels.py): the guard, actor 0 of type 0, patrols
 * x 672..768 on the ground (y 320) past the pit (x 480..543), shoots (10 a hit), has 100 health and takes 25 a blow,
 * and drops health. Level 4: actor 0 (type 0 at 1040) has no gun and rushes; actors of types 0, 1, 3 and 4. Level 6: the
 * boss (type 5) and its minions (types 3 and 4).
 */
public class FightTest {
	/**
	 * One game for the whole class, started once; each test picks its level with loadLevel.
	 */
	static GameScreen2 game;
	/**
	 * The guard's actor row is fetched again after every loadLevel, and the helpers below read it.
	 */
	static int[] guard;

	@BeforeClass
	public static void newGame() throws Exception {
		PlayTest.newGame();
		game = PlayTest.game;
	}

	@Test(timeout = 30000)
	public void guardPatrolsThenSeesAndShootsThePlayer() throws Exception {
		PlayTest.loadLevel(1);
		guard = ActorSystem.actorData[0];
		// Starts as an empty range (min 9999, max 0), so the first patrolling sample sets both
		// ends.
		final int[] span = { 9999, 0 };
		final boolean[] hit = new boolean[2];
		pastThePit();
		GameDriver.waitFor("the shot", new GameDriver.Condition() {
			public boolean holds(GameScreen2 g) {
				if (guard[5] == 1) { // patrolling
					span[0] = Math.min(span[0], guard[3]);
					span[1] = Math.max(span[1], guard[3]);
				}
				hit[0] = GameScreen2.playerState == 9; // flinching
				hit[1] = effectPlayed(1, 0);
				return g.playerHealth < 100;
			}
		});
		// Allows 8 px of slack before the round's left end, and requires at least 24 px of walking
		// so a guard standing still fails.
		assertTrue("walked its round " + span[0] + ".." + span[1], span[0] >= 672 - 8 && span[1] <= 768 && span[1] - span[0] >= 24);
		assertEquals(2, guard[5]); // shooting
		assertEquals(14, GameScreen2.sprites[0][0].getAnimation()); // facing the player on the left
		assertEquals(90, game.playerHealth); // one shot, one hit of the guard's 10
		assertTrue("the player flinched", hit[0]);
		assertTrue("a spark where the player was hit", hit[1]);
		assertEquals(0xD02020, PlayTest.pixel(guard[3] + 15 - GameScreen2.cameraX, guard[4] - 40 - GameScreen2.cameraY));
		assertEquals(44, PlayTest.healthBarPixels(0x00CC00)); // the HUD: 49 px at 100
		GameDriver.waitFor("the next shot", new GameDriver.Condition() {
			public boolean holds(GameScreen2 g) {
				return g.playerHealth < 90;
			}
		});
		assertEquals(80, game.playerHealth);
		game.playerHealth = 10; // as after more hits
		// Health 10 and the guard's 10-point shot leave exactly 0, which must bring the player's
		// dying state 7.
		GameDriver.waitFor("the last shot", PlayTest.state(7)); // dying
		assertEquals(0, game.playerHealth);
		assertEquals(28 + GameScreen2.playerDir, GameScreen2.sprites[7][0].getAnimation());
	}

	@Test(timeout = 30000)
	public void guardChasesToThePitsEdgeCoolsDownAndGoesHome() throws Exception {
		shotPastThePit();
		PlayTest.walkTo(552);
		PlayTest.jump("1"); // back over the pit, out of the guard's sight
		assertTrue(PlayTest.x() < 480);
		// Indexed by the guard's state, so every state it passes through must be below 20.
		final boolean[] seen = new boolean[20];
		final int[] nearest = { 9999 };
		// Put back below; any other test that runs meanwhile would play at this pace.
		game.setFrameDelay(4); // the 100 frames of cooling down go by fast
		GameDriver.waitFor("the guard back on its round", new GameDriver.Condition() {
			public boolean holds(GameScreen2 g) {
				seen[guard[5]] = true;
				nearest[0] = Math.min(nearest[0], guard[3]);
				return seen[4] && guard[5] == 1;
			}
		});
		game.setFrameDelay(PlayTest.FRAME_MS);
		assertTrue("chased", seen[7]);
		assertTrue("cooled down", seen[3]);
		// Allows 16 px before the edge, since the guard stops on its own step, not exactly at 544.
		assertTrue("stopped at x " + nearest[0] + ", at the pit's edge (x 544)", nearest[0] >= 544 - 16);
		assertEquals(0, guard[15]); // facing left again, as it started
		assertTrue("home at x " + guard[3], guard[3] <= 720 && guard[3] >= 720 - 8); // and on its round from there
	}

	@Test(timeout = 30000)
	public void shotsPassOverADuckingPlayerTillTheGuardComesForHim() throws Exception {
		PlayTest.loadLevel(1);
		guard = ActorSystem.actorData[0];
		pastThePit();
		GameDriver.pressAndKeep("8");
		final int[] shots = { 0, 0 };
		GameDriver.waitFor("the guard to give up shooting", new GameDriver.Condition() {
			public boolean holds(GameScreen2 g) {
				// Counts entries into state 2, not polls in it. A shot shorter than the 20 ms poll
				// can go unseen, hence "at least 2".
				if (guard[5] == 2 && shots[1] != 2)
					shots[0]++;
				shots[1] = guard[5];
				return guard[5] == 12;
			}
		});
		assertEquals(100, game.playerHealth);
		assertTrue(shots[0] + " shots", shots[0] >= 2);
		assertEquals(2, GameScreen2.playerState); // still ducking
		int from = guard[3];
		GameDriver.waitFor("the rush", new GameDriver.Condition() {
			public boolean holds(GameScreen2 g) {
				return guard[5] != 12;
			}
		});
		GameDriver.release("8");
		assertTrue("ran from " + from + " to " + guard[3], guard[3] < from);
	}

	@Test(timeout = 30000)
	public void blowsStunAndKillTheGuard() throws Exception {
		PlayTest.loadLevel(1);
		guard = ActorSystem.actorData[0];
		pastThePit();
		assertEquals(20, healthBarPixels());
		// Four blows, leaving 75, 50, 25 and 0.
		for (int health = 75; health >= 0; health -= 25) {
			strikeUntil(health);
			assertEquals(health, guard[6]); // a blow takes 25
			if (health > 0) {
				assertEquals(5, guard[5]); // stunned
				assertEquals(24, GameScreen2.sprites[0][0].getAnimation());
				// One frame so the bar is painted with the new health.
				GameDriver.frames(1);
				// The bar is 20 px at 100, so 75, 50 and 25 give 15, 10 and 5 px; integer division
				// rounds down.
				assertEquals(health * 20 / 100, healthBarPixels());
			}
		}
		assertEquals(6, guard[5]); // dying
		assertEquals(22, GameScreen2.sprites[0][0].getAnimation());
		GameDriver.waitFor("the dead guard", new GameDriver.Condition() {
			public boolean holds(GameScreen2 g) {
				return guard[5] == 11;
			}
		});
		assertEquals(0, healthBarPixels());
	}

	@Test(timeout = 30000)
	public void deadGuardsDropIsTakenByTouch() throws Exception {
		PlayTest.loadLevel(1);
		guard = ActorSystem.actorData[0];
		pastThePit();
		strikeUntil(25);
		// Full health, so the drop is not taken on touch until health is lowered below.
		game.playerHealth = 100; // as after a heart
		strikeUntil(0);
		GameDriver.waitFor("the dead guard", new GameDriver.Condition() {
			public boolean holds(GameScreen2 g) {
				return guard[5] == 11;
			}
		});
		assertEquals(0, GameScreen2.dropSprites[0][0].getAnimation()); // health
		PlayTest.walkTo(guard[3] - 80);
		assertEquals(0xFF4080, PlayTest.pixel(guard[3] - GameScreen2.cameraX, guard[4] - 38 - GameScreen2.cameraY)); // over it
		PlayTest.walkTo(guard[3] - 20); // onto it at full health: it stays for later
		GameDriver.frames(8); // 32 frames of the game at the tests' pace: more than the 575 ms a taken drop shows
		assertEquals(0, guard[22]);
		assertEquals(0, guard[16]);
		game.playerHealth = 50; // as after a hit
		GameDriver.frames(2);
		assertEquals(75, game.playerHealth);
		assertEquals(1, guard[22]); // taken
		assertEquals(2, GameScreen2.dropSprites[0][0].getAnimation());
		GameDriver.waitFor("the drop to go", new GameDriver.Condition() {
			public boolean holds(GameScreen2 g) {
				return guard[16] == 1;
			}
		});
		assertEquals(75, game.playerHealth);
		GameDriver.frames(2);
		assertEquals(0x87B8E8, PlayTest.pixel(guard[3] + 40 - GameScreen2.cameraX, guard[4] - 6 - GameScreen2.cameraY)); // the body is gone
	}

	@Test(timeout = 30000)
	public void actorsGetTheSheetOfTheirTypeInEachLevel() throws Exception {
		PlayTest.loadLevel(4);
		for (int i = 0; i < 8; i++) {
			int[] a = ActorSystem.actorData[i];
			// The sprite sheet follows the actor's type alone, whatever its slot.
			SpriteSheet sheet = a[0] <= 1 ? GameScreen2.sheet1 : GameScreen2.sheet2; // 26624 types 0, 1; 27648 types 3, 4
			assertTrue("actor " + i + " of type " + a[0], GameScreen2.sprites[a[1]][a[2]].sheet == sheet);
		}
		PlayTest.loadLevel(6);
		for (int i = 0; i < 6; i++) {
			int[] a = ActorSystem.actorData[i];
			SpriteSheet sheet = a[0] == 5 ? GameScreen2.sheet6 : GameScreen2.sheet2; // 5120 the boss; 27648 types 3, 4
			assertTrue("actor " + i + " of type " + a[0], GameScreen2.sprites[a[1]][a[2]].sheet == sheet);
		}
	}

	@Test(timeout = 30000)
	public void rusherRunsInAndStrikes() throws Exception {
		PlayTest.loadLevel(4);
		final int[] rusher = ActorSystem.actorData[0];
		final int from = rusher[3];
		GameDriver.pressAndKeep("LEFT");
		GameDriver.waitFor("the rush", new GameDriver.Condition() {
			public boolean holds(GameScreen2 g) {
				return rusher[5] == 12;
			}
		});
		GameDriver.release("LEFT");
		assertEquals(5, GameScreen2.sprites[0][0].getAnimation()); // running right, at the player
		GameDriver.waitFor("the blow", new GameDriver.Condition() {
			public boolean holds(GameScreen2 g) {
				return g.playerHealth < 100;
			}
		});
		// Counts only whole 8 px steps, and at least two of them.
		assertTrue("ran " + (rusher[3] - from) + " px", rusher[3] - from >= 16 && (rusher[3] - from) % 8 == 0); // 8 px a frame
		assertEquals(8, rusher[5]); // melee
		assertEquals(90, game.playerHealth);
		GameDriver.waitFor("the knock back", PlayTest.state(6)); // 40 px of room behind
		GameDriver.waitFor("the puff", new GameDriver.Condition() {
			public boolean holds(GameScreen2 g) {
				return effectPlayed(2, 1);
			}
		});
	}

	/** Level 1 anew, over the pit, and the guard's first shot. */
	static void shotPastThePit() throws Exception {
		PlayTest.loadLevel(1);
		guard = ActorSystem.actorData[0];
		pastThePit();
		GameDriver.waitFor("the shot", new GameDriver.Condition() {
			public boolean holds(GameScreen2 g) {
				return g.playerHealth < 100;
			}
		});
	}

	/** From level 1's start over the pit to x 560, where the guard's round comes into sight. */
	static void pastThePit() throws Exception {
		GameDriver.pressAndKeep("RIGHT");
		GameDriver.waitFor("the pit ahead", new GameDriver.Condition() {
			public boolean holds(GameScreen2 g) {
				// Stops at x 410, short of the pit at 480, so the jump starts from standing.
				return PlayTest.x() >= 410;
			}
		});
		GameDriver.release("RIGHT");
		// Jumps only once standing (state 0), so the jump is the same every run.
		GameDriver.waitFor("standing", PlayTest.state(0));
		PlayTest.jump("3");
		// Landed on the ground past the pit, not in it.
		assertEquals(320, PlayTest.y());
	}

	/** Walks up to the guard and strikes until its health is at most health. */
	static void strikeUntil(final int health) throws Exception {
		// Strikes in 40 ms presses. Steps right in 60 ms presses only while the guard is more than
		// 48 px off and the player stands.
		while (guard[6] > health) {
			if (guard[3] - PlayTest.x() > 48 && GameScreen2.playerState == 0)
				GameDriver.hold("RIGHT", 60);
			else
				GameDriver.hold("5", 40);
		}
	}

	/** Green pixels of the guard's health bar (drawn 75 px over its feet, 20 px at full health). */
	static int healthBarPixels() throws InterruptedException {
		int[] screen = GameDriver.screen();
		// Screen is 240 px wide. The scan is clipped to columns 0..239 and covers 21 columns from
		// the guard's x.
		int x = guard[3] - GameScreen2.cameraX, y = guard[4] - 75 - GameScreen2.cameraY, n = 0;
		for (int i = Math.max(0, x); i < Math.min(240, x + 21); i++)
			if (screen[y * 240 + i] == 0x00FF00)
				n++;
		return n;
	}

	/** Whether an effect of the kind (1 spark, 2 puff) runs with the animation. */
	static boolean effectPlayed(int kind, int animation) {
		// All 32 effect slots are scanned; e[6] picks the effect's sprite in row 8.
		for (int i = 0; i < 32; i++) {
			int[] e = game.actors.effectSlots[i];
			if (e[0] == kind && GameScreen2.sprites[8][e[6]].getAnimation() == animation)
				return true;
		}
		return false;
	}
}
