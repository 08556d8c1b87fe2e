/*
 * Tests playback of songs already stored on the phone, reading the static fields
 * MusicCanvas.strCurrentPlaying and MP3Player.player and volumeControl that the MIDlet sets. Every
 * test starts from the first setup song playing. Next and Prev move only among the stored songs
 * and wrap at either end.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;
import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class PlayTest {
	/**
	 * The titles of songs 4, 6 and 19, in that order; Next moves forward through them.
	 */
	static final String[] TITLES = { "Tumri Saran Tumhari Aasa (Bhai Sohan Singh Rasia)",
			"Mere Baba Mein Bora (Bhai Sohan Singh Rasia)", "Pragteyo Khalsa (Bhai Balvinder Singh)" };
	Phone phone;
	MusicCanvas canvas;

	/** Songs 4, 6 and 19 are on the phone; song 4, the second of the first singer, plays. */
	@Before
	public void playTheFirstSongOnThePhone() throws Exception {
		// Only root e with gnanak4 exists, so the music folder is there.
		phone = new Phone(true, "e/gnanak4");
		for (String index : new String[] { "4", "6", "19" }) {
			Files.copy(new File("src/test/resources/song.mp3").toPath(),
					new File(phone.home, ".microemulator/filesystem/e/gnanak4/" + index + ".mp3").toPath());
		}
		phone.singers();
		phone.open(0);
		phone.waitForList(15);
		phone.open(1);
		canvas = (MusicCanvas) phone.waitFor("Playing");
	}

	void waitForSong(String title) throws InterruptedException {
		// Polls every 50 ms for at most 100 tries, about five seconds.
		for (int i = 0; i < 100 && !title.equals(MusicCanvas.strCurrentPlaying); i++) {
			Thread.sleep(50);
		}
		assertEquals(title, MusicCanvas.strCurrentPlaying);
		assertEquals(Player.STARTED, MP3Player.player.getState());
	}

	@Test
	public void openPlaysTheSongWithTheTotalTimeOfTheFile() throws Exception {
		waitForSong(TITLES[0]);
		// 2088000 µs is the sum of the MP3's frame times, about 2.09 s, which convert shows as
		// "00:02".
		assertEquals(2088000, MP3Player.player.getDuration());
		assertEquals("00:02", canvas.convert(MP3Player.player.getDuration()));
		Thread.sleep(300);
		assertTrue(MP3Player.player.getMediaTime() >= 300000);
		// Index 1 is song 4, which is playing; index 3 is song 6, which is stored but not playing.
		assertEquals("playicon", phone.icon((List) canvas.parent, 1));
		assertEquals("checkicon", phone.icon((List) canvas.parent, 3));
	}

	@Test
	public void volumeStepsByFiveWithinZeroAndHundredAndIsSavedOnExit() throws Exception {
		assertEquals(50, MP3Player.volumeControl.getLevel());
		phone.key(Canvas.KEY_NUM2);
		// Key 2 and the Up command each add 5: 50, then 55, then 60.
		phone.press("Up   (2)");
		assertEquals(60, MP3Player.volumeControl.getLevel());
		// 20 steps of 5 down from 60 reach 0; the Down command then keeps it at 0.
		for (int i = 0; i < 20; i++) {
			phone.key(Canvas.KEY_NUM8);
		}
		phone.press("Down (8)");
		assertEquals(0, MP3Player.volumeLevel);
		assertEquals(0, MP3Player.volumeControl.getLevel());
		// Key -1 raises the volume like key 2: 21 steps from 0 would give 105, which stops at 100.
		// Key -2 then lowers it to 95.
		for (int i = 0; i < 21; i++) {
			phone.key(-1);
		}
		assertEquals(100, MP3Player.volumeControl.getLevel());
		phone.key(-2);
		phone.press("Playlist");
		phone.waitForList(15);
		phone.press("Back");
		phone.waitForList(3);
		phone.press("Exit");
		// The restarted MIDlet reads back 95, so the level saved on Exit survives in the record
		// store.
		phone = phone.restart();
		phone.waitFor(" Playlist");
		assertEquals(95, MP3Player.volumeLevel);
	}

	@Test
	public void key5AndTheCommandsPauseAndResume() throws Exception {
		phone.key(Canvas.KEY_NUM5);
		// Key 5 stops the player in PREFETCHED, and its media time stays the same.
		assertEquals(Player.PREFETCHED, MP3Player.player.getState());
		long time = MP3Player.player.getMediaTime();
		Thread.sleep(200);
		assertEquals(time, MP3Player.player.getMediaTime());
		phone.key(Canvas.KEY_NUM5);
		assertEquals(Player.STARTED, MP3Player.player.getState());
		phone.press("Pause");
		assertEquals(Player.PREFETCHED, MP3Player.player.getState());
		phone.press("Resume");
		assertEquals(Player.STARTED, MP3Player.player.getState());
	}

	@Test
	public void nextAndPrevMoveBetweenTheSongsOnThePhoneAndWrapRound() throws Exception {
		// Song 4 goes to 6 and then to 19; key -4 wraps forward to 4, and key 4 wraps back to 19.
		phone.key(Canvas.KEY_NUM6);
		waitForSong(TITLES[1]);
		phone.press("Next (6)");
		waitForSong(TITLES[2]);
		phone.key(-4);
		waitForSong(TITLES[0]);
		phone.key(Canvas.KEY_NUM4);
		waitForSong(TITLES[2]);
		phone.press("Prev (4)");
		waitForSong(TITLES[1]);
		// Changing songs keeps the volume at 50.
		assertEquals(50, MP3Player.volumeControl.getLevel());
	}

	@Test
	public void theEndOfASongStartsTheNextOnThePhone() throws Exception {
		waitForSong(TITLES[0]);
		// The song lasts about 2.09 s, so after 2.2 s its end has started the next stored song.
		Thread.sleep(2200);
		waitForSong(TITLES[1]);
	}

	@Test
	public void playlistReturnsToTheListAndOpenOnThePlayingSongReturnsToThePlayer() throws Exception {
		phone.press("Playlist");
		phone.waitForList(15);
		phone.open(1);
		// Opening the playing song shows the same canvas again instead of a new one.
		assertSame(canvas, phone.waitFor("Playing"));
		waitForSong(TITLES[0]);
	}

	@Test
	public void thePhonePausingTheMIDletStopsTheSongAndStartingItPlaysOn() throws Exception {
		MIDletAccess access = MIDletBridge.getMIDletAccess(phone.midlet);
		access.pauseApp();
		assertEquals(Player.PREFETCHED, MP3Player.player.getState());
		access.startApp();
		waitForSong(TITLES[0]);
	}
}
