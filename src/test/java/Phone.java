import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Config;
import org.microemu.app.Headless;

/** Runs MP3Player in MicroEmulator's Headless phone, in this JVM, and presses its keys and commands. */
public class Phone {
	final File home;
	final MP3Player midlet;

	/**
	 * Starts a new MP3Player on a new phone, its permissions granted when asked.
	 * Given roots, the phone's storage has just those ("" for none); else MicroEmulator makes c/ and e/.
	 */
	Phone(boolean granted, String... roots) throws Exception {
		// Each phone gets its own temporary home, so storage and record stores never carry over
		// between tests.
		this(Files.createTempDirectory("phone").toFile(), granted, roots);
	}

	private Phone(File home, boolean granted, String... roots) throws Exception {
		this.home = home;
		for (String root : roots) {
			// A root of "" creates only the filesystem folder, leaving the storage with no roots.
			new File(home, ".microemulator/filesystem/" + root).mkdirs();
		}
		System.setProperty("user.home", home.getPath());
		// meHome is static, because it is set on null. It is pointed at this home directly rather
		// than left to user.home.
		Field config = Config.class.getDeclaredField("meHome");
		config.setAccessible(true);
		config.set(null, new File(home, ".microemulator"));
		if (granted) {
			PhoneAccessSettings.grant();
		}
		// MP3Player's statics outlive a phone in this JVM, so the last phone's player and volume
		// are cleared first.
		MP3Player.isStartInstanceRunning = false;
		if (MP3Player.player != null) {
			MP3Player.player.close();
			MP3Player.player = null;
		}
		MP3Player.volumeLevel = -1;
		Headless.main(new String[] { "--rms", "file", "--impl", "org.microemu.cldc.file.FileSystem",
				"--appclassloader", "system", "MP3Player" });
		midlet = (MP3Player) MIDletBridge.getCurrentMIDlet();
	}

	/** Starts MP3Player again on this phone, its storage and record store as they are. */
	Phone restart() throws Exception {
		return new Phone(home, true);
	}

	DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	Displayable current() {
		return midlet.getDisplay().getCurrent();
	}

	/** Waits up to ten seconds for the screen titled so (null: untitled). */
	Displayable waitFor(String title) throws InterruptedException {
		// 200 tries of 50 ms wait up to ten seconds.
		for (int i = 0; i < 200; i++) {
			Displayable d = current();
			if (d != null && (title == null ? d.getTitle() == null : title.equals(d.getTitle()))) {
				return d;
			}
			Thread.sleep(50);
		}
		Displayable d = current();
		throw new AssertionError("no screen " + title + ", but " + (d instanceof Alert ? ((Alert) d).getString() : d.getTitle()));
	}

	/** Waits up to ten seconds for a list of so many items. */
	List waitForList(int size) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			if (current() instanceof List && ((List) current()).size() == size) {
				return (List) current();
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no list of " + size);
	}

	/** The name of the status icon that the list shows at the index. */
	String icon(List list, int index) {
		int[] shown = new int[1];
		int[] icon = new int[1];
		// Only the top-left pixel is compared. Icons sharing that pixel cannot be told apart, and
		// no match gives null.
		list.getImage(index).getRGB(shown, 0, 1, 0, 0, 1, 1);
		for (String name : new String[] { "checkicon", "crossicon", "playicon", "downloadicon" }) {
			midlet.getImage(name).getRGB(icon, 0, 1, 0, 0, 1, 1);
			if (icon[0] == shown[0]) {
				return name;
			}
		}
		return null;
	}

	/** Presses the key, and waits until the phone has handled it. */
	void key(int keyCode) throws InterruptedException {
		display().keyPressed(keyCode);
		CountDownLatch handled = new CountDownLatch(1);
		// A serial call runs after the events queued before it, so its countdown means the key was
		// handled. After five seconds the wait gives up silently.
		midlet.getDisplay().callSerially(handled::countDown);
		handled.await(5, TimeUnit.SECONDS);
	}

	/** Dismisses the splash screen by a key, and waits for the singers. */
	List singers() throws Exception {
		key(Canvas.KEY_NUM5);
		return waitForList(3);
	}

	/** Selects the item and presses the select key. */
	void open(int index) throws Exception {
		((List) current()).setSelectedIndex(index, true);
		// -5 is the select key.
		key(-5);
	}

	/** Presses the command of the current screen that has this label. */
	void press(String label) throws Exception {
		Displayable d = current();
		// getCommands and getCommandListener are not public, so they are reached through
		// reflection.
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
		commands.setAccessible(true);
		listener.setAccessible(true);
		for (Object c : (Vector<?>) commands.invoke(d)) {
			// Labels are trimmed at both ends only, so inner spaces as in "Up   (2)" must match.
			if (((Command) c).getLabel().trim().equals(label)) {
				((CommandListener) listener.invoke(d)).commandAction((Command) c, d);
				return;
			}
		}
		throw new AssertionError("no command " + label + " on " + d.getTitle());
	}
}
