import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class EndingTest {
	static GameScreen2 game;

	@BeforeClass
	public static void newGame() throws Exception {
		PlayTest.newGame();
		game = PlayTest.game;
	}

	static void log(String s) {
		System.out.println("[E] " + s + " | scr " + game.menu.SCREEN + " lvl " + game.level + " px " + (GameScreen2.playerX >> 8) + "," + (GameScreen2.playerY >> 8)
				+ " ps " + GameScreen2.playerState + " hp " + game.playerHealth + " exit " + game.exitReason + " near " + game.nearbyObject);
	}

	@Test(timeout = 120000)
	public void explore5() throws Exception {
		PlayTest.loadLevel(5);
		log("level 5");
		if (true) { PlayTest.loadLevel(6); } else
		for (int i = 0; i < 30 && game.menu.SCREEN == 12 && (GameScreen2.playerX >> 8) < 940; i++) {
			game.playerHealth = 100;
			fight();
			walk(944);
			log("walking");
			if (GameScreen2.playerState == 0 && (GameScreen2.playerY >> 8) == 368 && enemyNear(120) < 0) { PlayTest.jump("3"); log("jumped"); }
		}
		GameDriver.frames(3);
		javax.imageio.ImageIO.write(shot(), "png", new java.io.File("/tmp/i6/hint40.png"));
		log("at device o0 " + GameScreen2.spawnList[0][7] + " kind " + GameScreen2.spawnList[0][3]);
		GameDriver.press("5");
		for (int i = 0; i < 10 && game.menu.SCREEN == 12; i++) { GameDriver.frames(3); log("after fire"); }
		for (int i = 0; i < 10 && game.menu.SCREEN == 11; i++) { GameDriver.frames(5); log("to level 6"); }
		PlayTest.toPlay();
		log("level 6 boss " + ActorSystem.actorData[0][3] + " arena " + game.actors.scoreBonus + " stop " + game.bossStopX);
		for (int i = 0; i < 100 && (game.menu.SCREEN == 12 || game.menu.SCREEN == 28); i++) {
			if (game.menu.SCREEN == 28) { log("prompt " + game.menu.pendingTextId); GameDriver.press("SELECT"); }
			game.playerHealth = 100;
			fight();
			int[] b = ActorSystem.actorData[0];
			if (b[5] != 15 && b[5] != 16) walk(b[3] - 50); else GameDriver.frames(5);
			if (b[5] == 11 || game.menu.SCREEN == 27) { GameDriver.frames(10); break; }
			String m = "";
			for (int k = 1; k < 6; k++) m += " m" + k + " " + ActorSystem.actorData[k][3] + "/" + ActorSystem.actorData[k][5] + "/" + ActorSystem.actorData[k][16] + "/" + ActorSystem.actorData[k][6];
			log("boss x " + b[3] + " st " + b[5] + " hp " + b[6] + " ph " + b[14] + m);
		}
	}

	@Test(timeout = 30000)
	public void explore1() throws Exception {
		PlayTest.loadLevel(1);
		GameScreen2.introActive = true;
		game.startDelay = 0;
		for (int i = 0; i < 100 && game.menu.SCREEN != 29; i++) GameDriver.frames(1);
		GameDriver.frames(3);
		javax.imageio.ImageIO.write(shot(), "png", new java.io.File("/tmp/i6/tut.png"));
		log("story " + game.menu.storyPage);
	}

	/** Beats the awake enemies near the player on his floor: goes up to each, faces it and strikes until it is down. */
	static void fight() throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end && game.menu.SCREEN == 12) {
			int near = enemyNear(120);
			if (near < 0)
				return;
			int[] a = ActorSystem.actorData[near];
			int px = GameScreen2.playerX >> 8;
			boolean right = a[3] > px + 20;
			if ((GameScreen2.playerDir == 1) != right)
				GameDriver.press(right ? "6" : "4");
			else if (right ? a[3] - (px + 41) > 24 : px - a[3] > 24)
				GameDriver.hold(right ? "6" : "4", 60);
			else
				GameDriver.press("5");
			Sprite sp = GameScreen2.sprites[a[1]][a[2]];
			log("fight " + near + " hp " + a[6] + " st " + a[5] + " x " + a[3] + " grp " + a[1] + "/" + a[2] + " act " + sp.getAction() + " fr " + sp.getFrame() + " el " + sp.getElapsed() + " box " + game.actors.attackBoxes[near][0].x + "," + game.actors.attackBoxes[near][0].width + " probe " + game.actors.probeBox[0].x + "," + game.actors.probeBox[0].width + " bytes " + game.actors.byteCount);
		}
	}

	/** Walks (arrow held) toward x until he gets there, an enemy is near, or the screen changes. */
	static void walk(int x) throws Exception {
		boolean right = (GameScreen2.playerX >> 8) < x;
		String key = right ? "RIGHT" : "LEFT";
		GameDriver.pressAndKeep(key);
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end && game.menu.SCREEN == 12 && (right ? (GameScreen2.playerX >> 8) < x : (GameScreen2.playerX >> 8) > x)) {
			Thread.sleep(10);
			if (enemyNear(70) >= 0)
				break;
		}
		GameDriver.release(key);
		GameDriver.frames(2);
	}

	static int enemyNear(int range) {
		for (int i = 0; i < game.actorCount; i++) {
			int[] a = ActorSystem.actorData[i];
			if (a[16] == 0 && a[5] != 11 && a[5] != 6 && a[5] != 15 && a[5] != 16 && a[4] == (GameScreen2.playerY >> 8) && Math.abs(a[3] - (GameScreen2.playerX >> 8) - 20) < range)
				return i;
		}
		return -1;
	}

	static java.awt.image.BufferedImage shot() {
		int[] px = GameDriver.screen();
		java.awt.image.BufferedImage im = new java.awt.image.BufferedImage(240, 400, java.awt.image.BufferedImage.TYPE_INT_RGB);
		im.setRGB(0, 0, 240, 400, px, 0, 240);
		return im;
	}
}
