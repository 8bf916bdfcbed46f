import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The screens outside play: main menu, options, language lists, help pages, links, exit and the screen-size notice. */
public class MenuTest {
	/**
	 * Static, because JUnit makes a new instance for each test: the MIDlet is started once for the
	 * class, and `game` has to be set again in every test.
	 */
	private static boolean started;
	private GameScreen2 game;

	/** Every test starts on the main menu: from the start of the MIDlet, or backing out of the menus with the right soft key. */
	@Before
	public void mainMenu() throws Exception {
		if (!started){
			started = true;
			game = GameDriver.toMainMenu();
			return;
		}
		// A test that ends the MIDlet leaves no game, so the next test restarts it.
		game = GameDriver.game() == null ? GameDriver.restart() : GameDriver.game();
		// Right soft key at most four times. A screen that does not lead back to the main menu in
		// four presses falls back to a restart.
		for (int i = 0; i < 4 && game.menu.screen != 4; i++)
			GameDriver.press("SOFT2");
		if (game.menu.screen != 4)
			game = GameDriver.restart();
		waitForScreen(4);
	}

	// the screen is changed first, then the rest of the step: it is done a frame later
	private static void waitForScreen(int screen) throws InterruptedException {
		GameDriver.waitForScreen(screen);
		GameDriver.frames(1);
	}

	// rows of the menus and lists start at menuY and are rowHeight apart
	private void tapRow(int row) throws InterruptedException {
		GameDriver.tap(120, game.menu.menuY + row * game.menu.rowHeight);
	}

	private void tapLeftSoftKey() throws InterruptedException {
		// The left soft key's place in the bottom-left corner of the 240 x 400 screen. The right
		// one is at the same height in the other corner.
		GameDriver.tap(16, 383);
	}

	private void tapRightSoftKey() throws InterruptedException {
		GameDriver.tap(223, 383);
	}

	private void waitForCursor(final int row) throws InterruptedException {
		GameDriver.waitFor("the cursor on row " + row, new GameDriver.Condition() {
			public boolean holds(GameScreen2 game) {
				return game.menu.cursorRow() == row;
			}
		});
	}

	// up or down, the shorter way round the menu
	private void cursorTo(int row) throws InterruptedException {
		int rows = game.menu.menuItems.length;
		// At most one press per row, so a cursor that never reaches the row ends in
		// waitForCursor's timeout rather than a loop. Example with 7 rows, cursor 6 and target 0:
		// (6 - 0 + 7) % 7 = 6 > 3, so DOWN, which wraps to 0 in one press.
		for (int i = 0; i < rows && game.menu.cursorRow() != row; i++)
			GameDriver.press((game.menu.cursorRow() - row + rows) % rows <= rows / 2 ? "UP" : "DOWN");
		waitForCursor(row);
	}

	private void waitForUrl(final String url, final int before) throws InterruptedException {
		GameDriver.waitFor("a request to open " + url, new GameDriver.Condition() {
			public boolean holds(GameScreen2 game) {
				// before is the count of requests made before the action. An earlier request for
				// the same URL must not satisfy the wait.
				return GameDriver.requestedUrls().size() > before && url.equals(GameDriver.requestedUrls().lastElement());
			}
		});
	}

	@Test(timeout = 60000)
	public void mainMenuCursorMovesAndSelectsByKeysAndTouch() throws Exception {
		// a demo copy without a save: no continue; new game, help, publisher, more games, buy, options, exit
		assertArrayEquals(new int[] { 110, 111, 112, 113, 114, 115, 116 }, game.menu.menuItems);
		// -1: no soft key icon is shown on the main menu.
		assertEquals(-1, game.menu.leftSoftKeyIcon);
		assertEquals(-1, game.menu.rightSoftKeyIcon);

		cursorTo(0);
		// UP on the first row wraps to the last (exit, row 6).
		GameDriver.press("UP");
		waitForCursor(6);
		assertEquals(6, game.menu.selectedIndex);
		GameDriver.press("DOWN");
		waitForCursor(0);
		GameDriver.press("DOWN");
		waitForCursor(1);
		GameDriver.press("SELECT");
		waitForScreen(17);
		assertEquals(1, game.menu.rightSoftKeyIcon);
		tapRightSoftKey();
		waitForScreen(4);

		// Row 5 is options.
		tapRow(5);
		waitForScreen(7);
		assertEquals(-1, game.menu.leftSoftKeyIcon);
		GameDriver.press("SOFT2");
		waitForScreen(4);
		// Back from options puts the cursor on the row that opened them.
		assertEquals(5, game.menu.cursorRow());
	}

	@Test(timeout = 60000)
	public void optionsChangeSoundVibrationAndLanguageAndKeepThemAfterARestart() throws Exception {
		tapRow(5);
		waitForScreen(7);
		cursorTo(0);
		// sound cycles low -> high -> off -> low by OK on the first item
		for (int i = 0; i < 3 && game.soundEnabled; i++)
			GameDriver.press("SELECT");
		assertFalse(game.soundEnabled || game.lowVolume || game.highVolume);
		GameDriver.press("SELECT");
		assertTrue(game.soundEnabled && game.lowVolume && !game.highVolume);
		GameDriver.press("SELECT");
		assertTrue(game.soundEnabled && !game.lowVolume && game.highVolume);

		// Final so the anonymous Condition can read it.
		final boolean vibration = game.menu.vibrationOn;
		tapRow(1);
		GameDriver.waitFor("vibration switched", new GameDriver.Condition() {
			public boolean holds(GameScreen2 game) {
				return game.menu.vibrationOn != vibration;
			}
		});

		// the language list by keys: the second language is German
		cursorTo(2);
		GameDriver.press("SELECT");
		waitForScreen(33);
		assertEquals(0, game.menu.cursorRow());
		// The font before the change, to check that picking a language loads another set.
		Bitmap[] font = game.menu.bitmapSets[0];
		GameDriver.press("DOWN");
		waitForCursor(1);
		GameDriver.press("SELECT");
		waitForScreen(7);
		assertEquals("de", game.menu.currentLocale);
		assertEquals("OPTIONEN", game.getText(57));
		assertNotSame(font, game.menu.bitmapSets[0]);

		// the phone ends the MIDlet and starts it again: the settings come back from record slot 1
		game = GameDriver.restart();
		assertEquals("de", game.menu.currentLocale);
		assertEquals("HAUPTMENÜ", game.getText(120));
		assertTrue(game.soundEnabled && !game.lowVolume && game.highVolume);
		assertEquals(!vibration, game.menu.vibrationOn);
	}

	@Test(timeout = 60000)
	public void pauseMenuSettingsAndItsLanguageList() throws Exception {
		// new game, and the back key while the level loads pauses
		cursorTo(0);
		GameDriver.press("SELECT");
		waitForScreen(11);
		GameDriver.press("BACK");
		waitForScreen(14);

		cursorTo(1);
		GameDriver.press("SELECT");
		waitForScreen(22);
		GameDriver.press("DOWN");
		waitForCursor(1);
		GameDriver.press("SELECT");
		waitForScreen(14);
		assertEquals("de", game.menu.currentLocale);
		assertEquals("WEITERSPIELEN", game.getText(11));
		assertEquals("the pause menu's title", "MENÜ", game.getText(49));
		assertEquals(1, game.menu.cursorRow());

		// the sound and vibration items of the pause menu
		String sound = game.soundEnabled + " " + game.lowVolume + " " + game.highVolume;
		boolean vibration = game.menu.vibrationOn;
		// Row 2 is sound (SELECT cycles it) and row 3 is vibration (SELECT switches it).
		GameDriver.press("DOWN");
		GameDriver.press("SELECT");
		GameDriver.press("DOWN");
		GameDriver.press("SELECT");
		assertEquals(3, game.menu.cursorRow());
		assertNotEquals(sound, game.soundEnabled + " " + game.lowVolume + " " + game.highVolume);
		assertEquals(!vibration, game.menu.vibrationOn);

		cursorTo(1);
		GameDriver.press("SELECT");
		waitForScreen(22);
		// Row 0 of the language list is English.
		GameDriver.press("SELECT");
		waitForScreen(14);
		assertEquals("en", game.menu.currentLocale);
		assertEquals("RESUME", game.getText(11));
		assertEquals("MENU", game.getText(49));
		assertEquals(1, game.menu.cursorRow());

		// up from the first item wraps to the last: quit to the main menu
		GameDriver.press("UP");
		GameDriver.press("UP");
		waitForCursor(5);
		GameDriver.press("SELECT");
		waitForScreen(25);
		tapLeftSoftKey();
		waitForScreen(4);
	}

	@Test(timeout = 60000)
	public void helpPagesOpenScrollAndReturn() throws Exception {
		tapRow(1);
		waitForScreen(17);
		GameDriver.press("SELECT");
		waitForScreen(6);
		// More than two steps of scroll, so one key step and the drag below can be told apart.
		assertTrue("how to play is longer than the page", game.menu.maxScroll > 2);
		GameDriver.press("DOWN");
		assertEquals(1, game.menu.scrollOffset);
		GameDriver.press("UP");
		assertEquals(0, game.menu.scrollOffset);
		GameDriver.drag(120, 300, 200);
		assertTrue("dragging up scrolls down", game.menu.scrollOffset > 1);
		GameDriver.press("SOFT2");
		waitForScreen(17);

		// page 8 writes the MIDlet-Version of the JAD where its text has '#'
		GameDriver.press("DOWN");
		GameDriver.press("SELECT");
		waitForScreen(8);
		GameDriver.frames(2);
		assertEquals("~VERSION #", game.getText(64).substring(0, 10));
		int version = textWidth("VERSION " + game.getAppProperty("MIDlet-Version"));
		// A band from 15 px above menuY to 3 px below it, across the whole 240 px width.
		int shown = inkWidth(GameDriver.screen(), game.menu.menuY - 15, game.menu.menuY + 3, 0, 240);
		// Up to 4 px either way is allowed between the drawn width and the width computed from the
		// glyphs.
		assertTrue("the version line is " + shown + " px wide, not " + version, Math.abs(shown - version) <= 4);
		GameDriver.press("BACK");
		waitForScreen(17);

		GameDriver.press("DOWN");
		GameDriver.press("SELECT");
		waitForScreen(9);
		tapRightSoftKey();
		waitForScreen(17);
		assertEquals(2, game.menu.cursorRow());
	}

	// width of a text in the outline font (bitmapSets[2]) that '~' lines use
	private int textWidth(String text) {
		// Each glyph adds its width plus a 1 px gap. Starting at -1 drops the gap after the last
		// glyph: glyphs 5 and 6 wide give -1 + 6 + 7 = 12.
		int width = -1;
		for (int i = 0; i < text.length(); i++)
			width += game.menu.bitmapSets[2][BaseCanvas.glyphIndex(text.charAt(i))].frameWidth + 1;
		return width;
	}

	// width of what is drawn over the background in a part of the screen (0 if nothing)
	private static int inkWidth(int[] screen, int top, int bottom, int fromX, int toX) {
		// With no ink, right stays -1 and left stays toX, so the result is clamped to 0.
		int left = toX, right = -1;
		for (int y = top; y < bottom; y++)
			for (int x = fromX; x < toX; x++)
				if (screen[y * 240 + x] != screen[y * 240]){
					left = Math.min(left, x);
					right = Math.max(right, x);
				}
		return Math.max(0, right - left + 1);
	}

	@Test(timeout = 60000)
	public void linksAndTheBuyPageOpenTheJadUrls() throws Exception {
		tapRow(2);
		// The requests add up during the test, so before is 0, then 1, then 2.
		waitForUrl("http://localhost/publisher", 0);
		cursorTo(3);
		GameDriver.press("SELECT");
		waitForUrl("http://localhost/portal", 1);
		// The links open a URL but leave the main menu shown.
		assertEquals(4, game.menu.screen);

		// the demo banner: a black box behind "DEMO" at the top
		assertEquals(0, GameDriver.screen()[50 * 240 + 120]);

		GameDriver.press("DOWN");
		GameDriver.press("SELECT");
		waitForScreen(23);
		assertEquals(0, game.menu.leftSoftKeyIcon);
		assertEquals(2, game.menu.rightSoftKeyIcon);
		// The left soft key opens the buy URL and stays on the buy page.
		tapLeftSoftKey();
		waitForUrl("http://localhost/buy", 2);
		assertEquals(23, game.menu.screen);
		GameDriver.press("SOFT2");
		waitForScreen(4);
	}

	@Test(timeout = 60000)
	public void exitYesEndsTheMidletAndNoReturns() throws Exception {
		tapRow(6);
		waitForScreen(19);
		GameDriver.press("SOFT1");
		// SOFT1 answers yes.
		GameDriver.waitForExit();

		// started again, the cursor is on new game: continue is not shown without a save
		game = GameDriver.restart();
		assertEquals(0, game.menu.cursorRow());
		assertEquals(1, game.menu.selectedButton);

		// no returns to the main menu (not to the logo the MIDlet started on), the cursor still on exit
		GameDriver.press("UP");
		GameDriver.press("SELECT");
		waitForScreen(19);
		tapRightSoftKey();
		waitForScreen(4);
		assertEquals(6, game.menu.cursorRow());
	}

	@Test(timeout = 60000)
	public void aScreenNot240WideShowsTheNoticeUntilItIsAgain() throws Exception {
		// A landscape screen, 400 wide.
		GameDriver.resizeScreen(400, 240);
		waitForScreen(24);
		GameDriver.frames(2);
		int[] screen = GameDriver.screen();
		assertEquals(0, screen[0]);
		assertTrue("text 137 on black", inkWidth(screen, 80, 140, 0, 240) > 100);
		GameDriver.resizeScreen(240, 400);
		waitForScreen(4);
	}

	@Test(timeout = 60000)
	public void aTapOnTheLanguageListPicksTheRowTappedAndNothingBelowTheLastLanguage() throws Exception {
		tapRow(5);
		waitForScreen(7);
		tapRow(2);
		waitForScreen(33);
		GameDriver.frames(2);
		// Rows 370..399 between x 40 and 200 must be empty.
		assertEquals("both languages are shown: no scroll arrows", 0, inkWidth(GameDriver.screen(), 370, 400, 40, 200));
		final String language = game.menu.currentLocale;
		// Row 4 is below the two languages. Fifteen frames give a wrongly taken tap time to show.
		tapRow(4);
		GameDriver.frames(15);
		assertEquals(33, game.menu.screen);
		assertEquals(language, game.menu.currentLocale);

		tapRow(0);
		waitForScreen(7);
		assertEquals("en", game.menu.currentLocale);
		assertEquals("OPTIONS", game.getText(57));
	}
}
