import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Enumeration;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

/** Starts the MIDlet in MicroEmulator (headless) and plays through logo and title to the main menu. */
public class StartTest {
	private static volatile Throwable crash;

	@Test(timeout = 120000)
	public void reachesMainMenu() throws Exception {
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
				crash = e;
				e.printStackTrace();
			}
		});
		Headless.main(new String[] { "--device", "device/device.xml", "--usesystemclassloader",
				"Game", "--propertiesjad", "game.jad" });

		waitForScreen(1, "logo");
		press("SELECT"); // OK on the logo: sound on
		waitForScreen(3, "title");
		press("SELECT"); // any key on the title
		waitForScreen(4, "main menu");
		assertEquals(4, game().menu.SCREEN);
	}

	private static GameScreen2 game() {
		if (MIDletBridge.getMIDletAccess() == null)
			return null;
		Object current = MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
		return current instanceof GameScreen2 ? (GameScreen2) current : null;
	}

	private static void waitForScreen(int screen, String name) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		int last = -1;
		while (System.currentTimeMillis() < end) {
			if (crash != null)
				throw new AssertionError("the game crashed before the " + name + " screen (" + screen + ")", crash);
			GameScreen2 game = game();
			if (game != null && game.menu != null) {
				last = game.menu.SCREEN;
				if (last == screen)
					return;
			}
			Thread.sleep(20);
		}
		fail("no " + name + " screen (" + screen + ") within 30 s; the game is on screen " + last);
	}

	// press and release a device button as the emulator window does for a keyboard key
	private static void press(String button) throws InterruptedException {
		J2SEInputMethod input = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
		for (Enumeration e = DeviceFactory.getDevice().getButtons().elements(); e.hasMoreElements();) {
			J2SEButton b = (J2SEButton) e.nextElement();
			if (b.getName().equals(button)) {
				input.buttonPressed(b, '\0');
				Thread.sleep(150);
				input.buttonReleased(b, '\0');
				return;
			}
		}
		fail("the device has no button " + button);
	}
}
