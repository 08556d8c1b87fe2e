/*
 * Tests startup: the untitled splash, then the three singers, where the music folder goes for the
 * storage roots given, the error when there is no storage, the round trip from singer to songs,
 * About and Exit. Each test starts a new Phone in its own temp home.
 */
import static org.junit.Assert.*;

import java.io.File;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest {
	@Test
	public void startShowsTheSplashThenTheThreeSingers() throws Exception {
		Phone phone = new Phone(true);
		// The splash has no title, so waitFor(null) matches it.
		assertTrue(phone.waitFor(null) instanceof SplashScreen);
		List singers = (List) phone.waitFor(" Playlist");
		assertEquals(3, singers.size());
		assertEquals("Bhai Sohan Singh Rasia", singers.getString(0));
		assertEquals("Bhai Jaswinder Singh", singers.getString(2));
	}

	@Test
	public void musicFolderIsOnSDCardWhenThereIsOne() throws Exception {
		// When an SDCard root exists, the folder goes there rather than on e.
		Phone phone = new Phone(true, "SDCard", "e");
		phone.waitFor(" Playlist");
		assertTrue(new File(phone.home, ".microemulator/filesystem/SDCard/gnanak4").isDirectory());
		assertFalse(new File(phone.home, ".microemulator/filesystem/e/gnanak4").exists());
	}

	@Test
	public void musicFolderIsOnAnotherRootWithoutSDCard() throws Exception {
		Phone phone = new Phone(true, "c", "e");
		phone.waitFor(" Playlist");
		assertTrue(new File(phone.home, ".microemulator/filesystem/e/gnanak4").isDirectory());
	}

	@Test
	public void withoutStorageTheAlertSaysSo() throws Exception {
		// The root "" creates only the filesystem folder, so the phone has no storage roots.
		Phone phone = new Phone(true, "");
		Alert alert = (Alert) phone.waitFor("Error");
		assertTrue(alert.getString(), alert.getString().startsWith("Could not get any storages"));
	}

	@Test
	public void openOnASingerListsTheSongsAndBackReturns() throws Exception {
		Phone phone = new Phone(true);
		phone.singers();
		phone.open(1);
		// The second singer has two songs.
		List songs = phone.waitForList(2);
		assertEquals("Saachi Preet Hum (Bhai Balvinder Singh)", songs.getString(0));
		assertEquals("Pragteyo Khalsa (Bhai Balvinder Singh)", songs.getString(1));
		phone.press("Back");
		assertEquals("Bhai Balwinder Singh", phone.waitForList(3).getString(1));
	}

	@Test
	public void aboutUsShowsTheLogoAcrossTheScreen() throws Exception {
		Phone phone = new Phone(true);
		phone.singers();
		phone.press("About Us");
		Form about = (Form) phone.waitFor("About us");
		ImageItem logo = (ImageItem) about.get(about.size() - 1);
		// The logo is scaled to the form's width less 5 pixels.
		assertEquals(about.getWidth() - 5, logo.getImage().getWidth());
		phone.press("Playlist");
		phone.waitFor(" Playlist");
	}

	@Test
	public void exitEndsTheMIDlet() throws Exception {
		Phone phone = new Phone(true);
		phone.singers();
		phone.press("Exit");
		// A null context shows that the MIDlet has been destroyed.
		assertNull(MIDletBridge.getMIDletContext(phone.midlet));
	}
}
