import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Starts the MIDlet in MicroEmulator and plays through logo and title to the main menu. */
public class StartTest {
	/**
	 * The long timeout covers starting MicroEmulator and the MIDlet as well as the logo and title
	 * screens.
	 */
	@Test(timeout = 120000)
	public void reachesMainMenu() throws Exception {
		GameScreen2 game = GameDriver.toMainMenu();
		assertEquals(4, game.menu.screen);
	}
}
