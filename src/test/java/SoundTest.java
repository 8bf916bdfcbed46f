import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The music and sound effects through JSR-135, as a player hears them: the title and level music, the player's attack
 * and the sound option's click start a javax.microedition.media.Player (SoundPlayer.isStarted: the slot's player is
 * STARTED), pausing stops it, sound off plays nothing, and the option's level (low, high) is the level SoundPlayer
 * gives the player's VolumeControl. Without a sound device (headless) MicroEmulator's MIDI player never reaches the
 * end of its sound, so a started sound stays started until the game stops it.
 */
public class SoundTest {
	static GameScreen2 game;
	static boolean titleMusic, levelOneMusic;

	@BeforeClass
	public static void start() throws Exception {
		game = GameDriver.toTitle(); // the logo screen's question answered "sound on"
		// Taken here because the title music is only heard before the main menu is left.
		titleMusic = game.sound.isStarted(0);
		GameDriver.press("SELECT");
		GameDriver.waitForScreen(4);
		GameDriver.press("SELECT"); // new game
		GameDriver.waitForScreen(28);
		// At most 30 presses with 2 frames apart, so a page that never ends fails at the waits
		// instead of hanging.
		for (int i = 0; i < 30 && game.menu.screen != 12; i++) { // the story pages, then play
			GameDriver.press("SELECT");
			GameDriver.frames(2);
		}
		GameDriver.waitForScreen(12);
		// Level 1's music is slot 6.
		levelOneMusic = game.sound.isStarted(6);
	}

	@Test(timeout = 90000)
	public void musicPlaysOnTheTitleAndInPlay() throws Exception {
		assertTrue("the title music", titleMusic);
		assertTrue("level 1's music after the hint pages", levelOneMusic);
		pause();
		assertFalse("pausing stops the music", game.sound.isStarted(-1));
		setSound(false, false);
		resume();
		assertFalse("sound off: no music", game.sound.isStarted(6));
		pause();
		setSound(true, false); // its click never ends here, and the music does not cut an effect: pause once more
		resume();
		pause();
		resume();
		assertTrue("resume starts the music again", game.sound.isStarted(6));
		PlayTest.game = game;
		PlayTest.loadLevel(6);
		assertTrue("level 6's music", game.sound.isStarted(10));
		assertFalse(game.sound.isStarted(6));
		PlayTest.loadLevel(1); // the other tests play in level 1
		game.setFrameDelay(40);
	}

	@Test(timeout = 60000)
	public void attackPlaysAndPauseStopsIt() throws Exception {
		pause();
		setSound(true, false);
		resume();
		// The attack slot is still idle, so the wait in attackSound sees a sound that really
		// starts.
		assertFalse(game.sound.isStarted(1));
		SaveTest.attackSound();
		pause();
		assertFalse("pausing stops the sound", game.sound.isStarted(-1));
	}

	@Test(timeout = 60000)
	public void soundOffPlaysNothing() throws Exception {
		pause();
		setSound(false, false);
		resume();
		GameDriver.press("SELECT");
		GameDriver.waitFor("the attack", new GameDriver.Condition() {
			public boolean holds(GameScreen2 g) {
				return GameScreen2.playerState == 4;
			}
		});
		// The frames give an attack sound the time it would need to start.
		GameDriver.frames(3);
		assertFalse("no attack sound", game.sound.isStarted(1));
	}

	@Test(timeout = 60000)
	public void optionToggleClicks() throws Exception {
		pause();
		setSound(false, false);
		resume();
		pause();
		assertFalse(game.sound.isStarted(11));
		setSound(true, false);
		assertTrue("the option's click plays", game.sound.isStarted(11));
	}

	@Test(timeout = 60000)
	public void volumeFollowsTheSetting() throws Exception {
		pause();
		setSound(false, false);
		setSound(true, false);
		// The low setting hands the VolumeControl 50, the high one 100.
		assertEquals("low", 50, volume());
		setSound(true, true);
		assertEquals("high", 100, volume());
	}

	/** From play to the pause menu by the right soft key (it stops the sound). */
	static void pause() throws Exception {
		if (game.menu.screen == 14)
			return;
		GameDriver.waitForScreen(12);
		GameDriver.press("SOFT2");
		GameDriver.waitForScreen(14);
	}

	/** From the pause menu back to play, by tapping "resume", and waits until the player stands. */
	static void resume() throws Exception {
		tapRow(11);
		GameDriver.waitFor("the player to stand in play", new GameDriver.Condition() {
			public boolean holds(GameScreen2 g) {
				return g.menu.screen == 12 && GameScreen2.playerState == 0;
			}
		});
	}

	/** Taps the pause menu's sound option until sound is on or off, and on at the high or low level. */
	static void setSound(boolean on, boolean high) throws Exception {
		// The option steps through its states one per tap; 3 taps reach any wanted state, and the
		// level matters only with sound on.
		for (int i = 0; i < 3 && (game.soundEnabled != on || on && game.highVolume != high); i++) {
			// Copied into finals for the anonymous Condition; waiting for a change keeps the next
			// tap from reading a stale setting.
			final boolean wasOn = game.soundEnabled, wasHigh = game.highVolume;
			tapRow(13);
			GameDriver.waitFor("the sound option to change", new GameDriver.Condition() {
				public boolean holds(GameScreen2 g) {
					return g.soundEnabled != wasOn || g.highVolume != wasHigh;
				}
			});
		}
		assertEquals(on, game.soundEnabled);
	}

	/** Taps the menu row showing text id, once the last tap's input lock is over. */
	static void tapRow(int text) throws Exception {
		GameDriver.waitFor("the menu to take taps", new GameDriver.Condition() {
			public boolean holds(GameScreen2 g) {
				// Taps made while the input lock holds would be lost.
				return !g.inputLocked;
			}
		});
		MainMenu menu = game.menu;
		for (int i = 0; i < menu.menuItems.length; i++)
			if (menu.menuItems[i] == text) {
				// Row i's top is menuY + i * rowHeight - 10; half an item's height lower hits its
				// middle.
				GameDriver.tap(120, menu.menuY + i * menu.rowHeight - 10 + MainMenu.menuItemHeight / 2);
				return;
			}
		throw new AssertionError("no menu row " + text + " on screen " + menu.screen);
	}

	/** The level SoundPlayer gives the VolumeControl of the sound it starts. */
	static int volume() throws Exception {
		// The field is private, so it is read by reflection.
		Field f = SoundPlayer.class.getDeclaredField("volume");
		f.setAccessible(true);
		return f.getInt(game.sound);
	}
}
