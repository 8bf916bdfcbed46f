import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.Vector;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.ui.DisplayRepaintListener;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;
import org.microemu.device.DeviceFactory;
import org.microemu.device.MutableImage;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

/** Starts the MIDlet in a headless MicroEmulator (once per JVM) and plays it through the device's keys and touch screen. */
public class GameDriver {
	/**
	 * Volatile: it is set on the game's threads and read on the test thread.
	 */
	private static volatile Throwable crash;
	private static boolean started;

	/** Starts the game with no saved records, as on a new phone. */
	public static synchronized void start() throws Exception {
		// The emulator can be started once per JVM; later calls leave the running one alone.
		if (started)
			return;
		started = true;
		// Records are removed before the emulator starts, so the game finds none.
		deleteRecords();
		// A throwable on any game thread is kept here, and waitFor and frames turn it into a test
		// failure.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
				crash = e;
				e.printStackTrace();
			}
		});
		Message.addListener(new MessageListener() {
			public void showMessage(int level, String title, String text, Throwable throwable) {
				// The emulator reports platformRequest as a message; the URL is the text after
				// this fixed prefix.
				if (text != null && text.startsWith(URL_REQUEST))
					urls.addElement(text.substring(URL_REQUEST.length()).trim());
			}
		});
		Headless.main(new String[] { "--device", "device/device.xml", "--usesystemclassloader",
				"Game", "--propertiesjad", "game.jad" });
	}

	/** Starts the game and plays through logo (sound on) and title to the main menu. */
	public static GameScreen2 toMainMenu() throws Exception {
		toTitle();
		press("SELECT");
		waitForScreen(4);
		return game();
	}

	/** Starts the game and answers the logo screen's question "sound on", up to the title screen. */
	public static GameScreen2 toTitle() throws Exception {
		start();
		waitForScreen(1);
		press("SELECT");
		waitForScreen(3);
		return game();
	}

	static void deleteRecords() {
		// Each directory under ~/.microemulator holds a suite's .rs record files. listFiles gives
		// null when the folder is missing, and the loop then does nothing.
		File[] suites = new File(System.getProperty("user.home"), ".microemulator").listFiles();
		for (int i = 0; suites != null && i < suites.length; i++) {
			File[] records = suites[i].isDirectory() ? suites[i].listFiles() : null;
			for (int j = 0; records != null && j < records.length; j++)
				if (records[j].getName().endsWith(".rs"))
					records[j].delete();
		}
	}

	public static GameScreen2 game() {
		if (MIDletBridge.getMIDletAccess() == null)
			return null;
		Object current = MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
		return current instanceof GameScreen2 ? (GameScreen2) current : null;
	}

	/** A condition on the running game, polled between frames. */
	public interface Condition {
		boolean holds(GameScreen2 game);
	}

	public static void waitFor(String what, Condition condition) throws InterruptedException {
		// Polled every 20 ms until a deadline 30 s away.
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			if (crash != null)
				throw new AssertionError("the game crashed while waiting for " + what, crash);
			GameScreen2 game = game();
			// Conditions are asked only while a GameScreen2 with a menu is on screen, so they may
			// read game.menu.
			if (game != null && game.menu != null && condition.holds(game))
				return;
			Thread.sleep(20);
		}
		GameScreen2 game = game();
		// Reports screen -1 when no game or menu is on screen.
		fail("no " + what + " within 30 s; the game is on screen " + (game == null || game.menu == null ? -1 : game.menu.screen));
	}

	public static void waitForScreen(final int screen) throws InterruptedException {
		waitFor("screen " + screen, new Condition() {
			public boolean holds(GameScreen2 game) {
				return game.menu.screen == screen;
			}
		});
	}

	/** Lets the game run for the given number of frames (40 ms each). */
	public static void frames(int count) throws InterruptedException {
		// Sleeps only and does not sync with the game's frames, so the frame count is approximate.
		Thread.sleep(40L * count);
		if (crash != null)
			throw new AssertionError("the game crashed", crash);
	}

	/** Presses and releases a device button (names in device/device.xml: UP, DOWN, LEFT, RIGHT, SELECT, SOFT1, SOFT2, BACK, 0-9...). */
	public static void press(String button) throws InterruptedException {
		hold(button, 150);
	}

	/** Holds a device button down for the given time, as a player keeps a key pressed. */
	public static void hold(String button, long ms) throws InterruptedException {
		J2SEInputMethod input = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
		for (Enumeration e = DeviceFactory.getDevice().getButtons().elements(); e.hasMoreElements();) {
			J2SEButton b = (J2SEButton) e.nextElement();
			if (b.getName().equals(button)) {
				input.buttonPressed(b, '\0');
				Thread.sleep(ms);
				input.buttonReleased(b, '\0');
				// The pause after release lets the game see the key come up before the next press.
				Thread.sleep(80);
				return;
			}
		}
		fail("the device has no button " + button);
	}

	/** Puts a finger on a device button and keeps it there until release(button). */
	public static void pressAndKeep(String button) {
		((J2SEInputMethod) DeviceFactory.getDevice().getInputMethod()).buttonPressed(button(button), '\0');
	}

	public static void release(String button) {
		((J2SEInputMethod) DeviceFactory.getDevice().getInputMethod()).buttonReleased(button(button), '\0');
	}

	private static J2SEButton button(String name) {
		for (Enumeration e = DeviceFactory.getDevice().getButtons().elements(); e.hasMoreElements();) {
			J2SEButton b = (J2SEButton) e.nextElement();
			if (b.getName().equals(name))
				return b;
		}
		fail("the device has no button " + name);
		// Not reached, since fail throws.
		return null;
	}

	/** Taps the touch screen at (x, y), as the emulator window does for a mouse click. */
	public static void tap(int x, int y) throws InterruptedException {
		GameScreen2 game = game();
		game.pointerPressed(x, y);
		Thread.sleep(120);
		game.pointerReleased(x, y);
		Thread.sleep(80);
	}

	/** Drags a finger on the touch screen from (x, fromY) to (x, toY). */
	public static void drag(int x, int fromY, int toY) throws InterruptedException {
		GameScreen2 game = game();
		// Moves in 5 px steps toward toY. The release is always at toY, even when the last step
		// falls short of it.
		int step = toY > fromY ? 5 : -5;
		game.pointerPressed(x, fromY);
		for (int y = fromY + step; step > 0 ? y <= toY : y >= toY; y += step) {
			Thread.sleep(15);
			game.pointerDragged(x, y);
		}
		game.pointerReleased(x, toY);
		Thread.sleep(80);
	}

	private static final String URL_REQUEST = "MIDlet requests that the device handle the following URL:";
	private static final Vector urls = new Vector();

	/** The URLs the game has asked the phone to open (MIDlet.platformRequest), oldest first. */
	public static Vector requestedUrls() {
		return urls;
	}

	/** Waits until the MIDlet has ended and the emulator shows its list of MIDlets. */
	public static void waitForExit() throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		// Ended means no GameScreen2 on the display and something else current, the MIDlet list.
		while (game() != null || MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent() == null) {
			if (System.currentTimeMillis() > end)
				fail("the MIDlet did not end within 30 s");
			Thread.sleep(20);
		}
	}

	/** Starts the MIDlet again, as the phone's application manager does, and plays to the main menu; a MIDlet that still
	 * runs is ended first, as the phone does when it is switched off. */
	public static GameScreen2 restart() throws Exception {
		if (game() != null)
			MIDletBridge.getMicroEmulator().notifyDestroyed(MIDletBridge.getMIDletContext(MIDletBridge.getCurrentMIDlet()));
		waitForExit();
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		return toMainMenu();
	}

	/** Pauses the MIDlet as the phone does for a call (MIDlet.pauseApp). */
	public static void pauseMidlet() {
		MIDletBridge.getMIDletAccess().pauseApp();
	}

	/** Starts the paused MIDlet again (MIDlet.startApp). */
	public static void resumeMidlet() throws Exception {
		MIDletBridge.getMIDletAccess().startApp();
	}

	/** Gives the phone's screen another size, as turning the phone does. */
	public static void resizeScreen(int width, int height) {
		J2SEDeviceDisplay display = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
		display.setDisplayRectangle(new Rectangle(0, 0, width, height));
		display.setDisplayPaintable(new Rectangle(0, 0, width, height));
		MIDletBridge.getMIDletAccess().getDisplayAccess().sizeChanged();
	}

	/** The colours (0xRRGGBB) of the next frame painted whole (or of the screen as it is, when no frame comes), row by row. */
	public static int[] screen() throws InterruptedException {
		// The display component is a private field, reached by reflection once. Its single
		// listener is added once too.
		if (frames == null) { // the display's one repaint listener takes a copy of a whole frame when a test asks
			try {
				Field context = J2SEDeviceDisplay.class.getDeclaredField("context");
				context.setAccessible(true);
				frames = ((EmulatorContext) context.get(DeviceFactory.getDevice().getDeviceDisplay())).getDisplayComponent();
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
			frames.addDisplayRepaintListener(new DisplayRepaintListener() {
				public void repaintInvoked(MutableImage image) {
					// Keeps only the first frame painted after frame is cleared; later repaints
					// leave it alone.
					if (frame == null)
						frame = rgb(image);
				}
			});
		}
		// Cleared so only a frame painted after this call counts. Waits at most 100 × 5 ms = 500
		// ms.
		frame = null;
		for (int i = 0; i < 100 && frame == null; i++)
			Thread.sleep(5);
		// With no repaint in that time, the image on screen now is used.
		return frame != null ? frame : rgb(frames.getDisplayImage());
	}

	private static DisplayComponent frames;
	private static volatile int[] frame;

	private static int[] rgb(MutableImage image) {
		int[] rgb = new int[image.getWidth() * image.getHeight()];
		image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		for (int i = 0; i < rgb.length; i++)
			rgb[i] &= 0xFFFFFF;
		return rgb;
	}
}
