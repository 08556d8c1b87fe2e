/*
 * Runs song downloads end to end against a local HttpServer that the phone uses as its HTTP proxy,
 * then reads the progress text on the download form, the saved file and the list icons. Each test
 * supplies a different server: SongServer over a temp folder, an empty folder, a response of
 * unknown length, or holding(), which stops after 1 KB until the release latch falls.
 * phoneWithSongsOf must run in every test because it sets the server field that stopServer stops.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.After;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class DownloadTest {
	static final String FIRST_SONG = "tm/SG/V4/Bhai Sohan Singh Rasia/01. Jis Ke Sir Upar Tu Swami (Bhai Sohan Singh Rasia).mp3";
	final File song = new File("src/test/resources/song.mp3");
	/**
	 * Falls in the test or in stopServer, so a handler held in holding() always gets to finish.
	 */
	final CountDownLatch release = new CountDownLatch(1);
	HttpServer server;

	@After
	public void stopServer() {
		// Counted down before stopping, so a handler still blocked on the latch writes its rest
		// and closes instead of hanging.
		release.countDown();
		server.stop(0);
	}

	/** The phone, with its HTTP sent to the server, showing the first singer's songs. */
	Phone phoneWithSongsOf(HttpServer server) throws Exception {
		this.server = server;
		// Every http request of the emulated phone goes to the local server as a proxy, so the
		// handler sees the song's URL path whatever host the URL names.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
		Phone phone = new Phone(true);
		phone.singers();
		phone.open(0);
		// The first singer has 15 songs; waitForList fails after about ten seconds if the list
		// does not appear.
		phone.waitForList(15);
		return phone;
	}

	Form downloadTheFirstSong(Phone phone) throws Exception {
		phone.open(0);
		// The download form's title starts with a space, and waitFor matches it exactly.
		return (Form) phone.waitFor(" Downloading..");
	}

	String progress(Form form) {
		// Item 1 of the download form holds the progress lines, for example "  4 KB of 4 KB\n
		// Done!".
		return ((StringItem) form.get(1)).getText();
	}

	String waitForProgress(Form form, String text) throws InterruptedException {
		// Polls every 50 ms for at most 200 tries, about ten seconds, and then asserts with the
		// last text as the failure message.
		for (int i = 0; i < 200 && !progress(form).contains(text); i++) {
			Thread.sleep(50);
		}
		assertTrue(progress(form), progress(form).contains(text));
		return progress(form);
	}

	@Test
	public void aSongDownloadsWholeIntoTheMusicFolder() throws Exception {
		File songs = Files.createTempDirectory("songs").toFile();
		// The folder copies the URL path that the phone asks for, so SongServer finds the file at
		// folder plus path.
		new File(songs, FIRST_SONG).getParentFile().mkdirs();
		Files.copy(song.toPath(), new File(songs, FIRST_SONG).toPath());
		// Port 0 lets the system pick a free port, which phoneWithSongsOf reads back for the
		// proxy.
		Phone phone = phoneWithSongsOf(SongServer.start(songs, 0));
		// Keeps the song list before the form replaces it, so its icon can be checked after the
		// download.
		List list = (List) phone.current();
		Form form = downloadTheFirstSong(phone);
		assertEquals("Jis Ke Sir Upar Tu Swami (Bhai Sohan Singh Rasia)", form.getTicker().getString());
		assertEquals("  4 KB of 4 KB\n  Done!", waitForProgress(form, "Done!"));
		// The first song of the first singer is saved as number 3 in gnanak4 on root e.
		File file = new File(phone.home, ".microemulator/filesystem/e/gnanak4/3.mp3");
		assertArrayEquals(Files.readAllBytes(song.toPath()), Files.readAllBytes(file.toPath()));
		// The working file 3._a must not be left behind once the download is done.
		assertFalse(new File(file.getParentFile(), "3._a").exists());
		assertEquals("checkicon", phone.icon(list, 0));
		phone.press("Open");
		phone.waitFor("Playing");
	}

	@Test
	public void aSongTheServerLacksIsUnavailableAndCrossed() throws Exception {
		Phone phone = phoneWithSongsOf(SongServer.start(Files.createTempDirectory("songs").toFile(), 0));
		Form form = downloadTheFirstSong(phone);
		waitForProgress(form, "Sorry! This song is temporarily  unavailable.");
		phone.press("Playlist");
		// A song that the server answers with 404 is marked with a cross in the list.
		assertEquals("crossicon", phone.icon(phone.waitForList(15), 0));
		phone.press("Back");
		phone.waitForList(3);
		// Reopening the singer builds the list again, and it still shows the cross, so the mark is
		// kept past the list.
		phone.open(0);
		assertEquals("crossicon", phone.icon(phone.waitForList(15), 0));
	}

	@Test
	public void aSongOfUnknownLengthDownloadsAndTheNextOneMayStart() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Length 0 makes HttpServer send the body chunked with no Content-Length, so the phone
			// must read until the stream ends.
			exchange.sendResponseHeaders(200, 0);
			Files.copy(song.toPath(), exchange.getResponseBody());
			exchange.close();
		});
		server.start();
		Phone phone = phoneWithSongsOf(server);
		waitForProgress(downloadTheFirstSong(phone), "Done!");
		assertArrayEquals(Files.readAllBytes(song.toPath()),
				Files.readAllBytes(new File(phone.home, ".microemulator/filesystem/e/gnanak4/3.mp3").toPath()));
		phone.press("Playlist");
		phone.waitForList(15);
		// After the first download ends, the second song can start, so the download slot has been
		// freed.
		phone.open(1);
		waitForProgress((Form) phone.waitFor(" Downloading.."), "Done!");
	}

	/** A server that sends the first KB of the song, then holds the rest until released. */
	HttpServer holding() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] bytes = Files.readAllBytes(song.toPath());
			// Content-Length gives the whole file, so the phone can show "1 KB of 4 KB" after only
			// the first 1024 bytes.
			exchange.sendResponseHeaders(200, bytes.length);
			OutputStream out = exchange.getResponseBody();
			out.write(bytes, 0, 1024);
			out.flush();
			try {
				// An interrupt is ignored, and the rest is still written.
				release.await();
			} catch (InterruptedException e) {
			}
			out.write(bytes, 1024, bytes.length - 1024);
			exchange.close();
		});
		server.start();
		return server;
	}

	@Test
	public void aSecondDownloadWaitsAndTheFirstPausesAndResumes() throws Exception {
		Phone phone = phoneWithSongsOf(holding());
		Form form = downloadTheFirstSong(phone);
		waitForProgress(form, "1 KB of 4 KB");
		phone.press("Playlist");
		phone.waitForList(15);
		phone.open(1);
		// A second download is refused while the first is still running.
		Alert alert = (Alert) phone.waitFor("Error");
		assertEquals("Please wait until the current song finished downloading.", alert.getString());
		// Shows the download form again so that its Pause command can be pressed.
		phone.midlet.getDisplay().setCurrent(form);
		phone.waitFor(" Downloading..");
		phone.press("Pause");
		// Lets the remaining bytes arrive during the pause; the form still reads "Paused...."
		// until Resume.
		release.countDown();
		waitForProgress(form, "Paused....");
		phone.press("Resume");
		waitForProgress(form, "Done!");
		assertTrue(new File(phone.home, ".microemulator/filesystem/e/gnanak4/3.mp3").exists());
	}

	@Test
	public void cancelAsksAndYesDropsThePartialSong() throws Exception {
		Phone phone = phoneWithSongsOf(holding());
		Form form = downloadTheFirstSong(phone);
		waitForProgress(form, "1 KB of 4 KB");
		phone.press("Cancel");
		// "No" keeps the download going; the second Cancel asks again, and "Yes" ends it.
		phone.press("No");
		phone.press("Cancel");
		phone.press("Yes");
		release.countDown();
		waitForProgress(form, "Cancelled...");
		File folder = new File(phone.home, ".microemulator/filesystem/e/gnanak4");
		// No partial or working file is left in the music folder.
		assertEquals(0, folder.list().length);
		phone.press("Playlist");
		assertEquals("crossicon", phone.icon(phone.waitForList(15), 0));
	}
}
