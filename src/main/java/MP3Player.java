/*
 * Downloads a fixed catalogue of songs over HTTP into a folder on the device's file system and
 * plays the downloaded ones with the Mobile Media API, as a MIDlet. The list screen first shows
 * three folder entries (indices 0 to 2). Each folder opens a range of song indices: 3 to 17, 18 to
 * 19 or 20 to 22. Selecting a song runs process() on a new thread, which either plays the stored
 * file "<index>.mp3" via processPlay() or streams it to disk with processDownload() and
 * loadHttpFile(). The download thread and commandAction() share pause_flag, cancel_flag,
 * download_index and the stream field is, which both sides lock to wait and notify.
 * constructorMainApp() must run before startApp() leads to startMIDlet(), because the alert,
 * arrays and commands it creates are used everywhere.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.Ticker;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Handles its own screen commands and receives events from each Player it creates, which drive
 * automatic advance and next/previous skipping.
 */
public class MP3Player extends MIDlet implements CommandListener,
		PlayerListener {
	/**
	 * Appended to a song index to form its file name, so song 5 is stored as "5.mp3" under
	 * fullMusicPath.
	 */
	public static String FILE_EXTENSION = ".mp3";

	/**
	 * Reset to titles.length in startMIDlet, which is 23 with the catalogue below, and used as the
	 * wrap point when playerUpdate searches for the next or previous stored song.
	 */
	private static int number_of_songs = 1;

	private Alert alert;
	// Music
	public static Player player = null;
	/**
	 * Taken from the current player in processPlay; stays null when the player offers no
	 * VolumeControl.
	 */
	public static VolumeControl volumeControl = null;
	/**
	 * -1 means no level is known yet. It is loaded from the record store at start, set to 50 on
	 * the first play if still -1, and saved on exit only when it is not -1.
	 */
	public static int volumeLevel = -1;
	/**
	 * When set, the next "volumeChanged" player event makes playerUpdate search backwards for a
	 * stored song; nextFlag is tested first and wins if both are set.
	 */
	public static boolean prevFlag = false;
	/**
	 * When set, the next "volumeChanged" event plays the following stored song. While it is set,
	 * processPlay leaves the old song's row icon unchanged.
	 */
	public static boolean nextFlag = false;
	/**
	 * Chosen once in startMIDlet and prefixed to every song file URL; it ends with "/" so "7.mp3"
	 * can be appended directly.
	 */
	private static String fullMusicPath = "";
	private static final String musicFolder = "gnanak4";
	/**
	 * The three fixed locations are tried in this order, and the first whose folder exists or can
	 * be created is used.
	 */
	private static final String firstDefaultMusicPath = "file:///SDCard/gnanak4/";
	private static final String secondDefaultMusicPath = "file:///MemoryStick/gnanak4/";
	private static final String thirdDefaultMusicPath = "file:///CFCard/gnanak4/";
	/**
	 * Tells startMainApp whether to resume playback or run the full start sequence.
	 */
	private boolean midletPaused;
	private RecordStore volumeRecordStore;
	// Used to download files
	InputStream is;
	/**
	 * True while the download loop must block; the download thread waits on is until commandAction
	 * clears it and notifies.
	 */
	boolean pause_flag;
	/**
	 * True while loadHttpFile is running. process refuses to start a second download while it is
	 * set, so only one download runs at a time.
	 */
	boolean download_flag;
	/**
	 * True while the list shows the three folder entries, so a selection opens a folder instead of
	 * a song.
	 */
	boolean folder_flag;
	/**
	 * Marks that the current pause was caused by Cancel, so the waiting loop prints the
	 * confirmation question instead of "Paused".
	 */
	boolean cancel_flag;
	/**
	 * Index of the song being downloaded, -1 when none. commandAction uses it to find the form
	 * whose commands it swaps.
	 */
	int download_index;
	int descIndex;
	/**
	 * Bounds of the range last passed to getLstPlayList; getMusicCanvas reuses them when it builds
	 * a canvas.
	 */
	int playListStart, playListEnd;

	/**
	 * urls, titles, isDownloading and downloadingForm are parallel arrays indexed by song index.
	 * Entries 0 to 2 are folder names with empty URLs.
	 */
	private String[] urls;
	private String[] titles;
	private boolean[] isDownloading;
	/**
	 * Holds the progress form of a download in progress so reselecting that song shows it again;
	 * set to null when the download ends.
	 */
	private Form[] downloadingForm;

	// Commands for lstPlayList
	private Command cmdPlay;

	// Commands for downloadingForm, navigation and exit
	private Command downloadPause;
	private Command downloadResume;
	private Command cmdToLstPlayList;
	private Command downloadCancel;
	private Command cancelYes;
	private Command cancelNo;
	private Command cmdExit;
	private Command cmdBack;

	/**
	 * Created lazily by getMusicCanvas and set to null when another folder is opened, so the next
	 * call builds it over the new list.
	 */
	private MusicCanvas musicCanvas;
	/**
	 * Replaced by a new List on every getLstPlayList call, so any reference kept elsewhere may
	 * point at an older list.
	 */
	private List lstPlayList;

	// Player state before the app was paused
	private int beforePauseAppState;
	/**
	 * Song index of the loaded player, -1 until the first song is played; getLstPlayList gives
	 * this row the play icon.
	 */
	private int currentPlaying;

	private Form frmAboutUs;

	private Command cmdAboutUs;

	private Font fontBold;
	/**
	 * Rebuilt in startApp and exitMIDlet with the keys passed to VservManager.
	 */
	static Hashtable configHashTable;
	/**
	 * Static so it survives repeated startApp calls: the first call takes the VservManager branch
	 * and later calls run startMainApp.
	 */
	static boolean isStartInstanceRunning = false;

	/**
	 * Builds the form once and caches it. The logo asset depends on form width: under 220 pixels
	 * the 208 asset is used (both first branches load it), under 290 the 240 asset, otherwise the
	 * 320 asset. The logo is then rescaled to width minus 5, with height in proportion to the full
	 * width. For a width of 240, the 240 asset is scaled to 235 pixels wide and 240 * h / w pixels
	 * high.
	 */
	public Form getFrmAbout() {
		if (frmAboutUs == null) {
			fontBold = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font
					.getDefaultFont().getSize());
			frmAboutUs = new Form("About us");
			StringItem appName = new StringItem("",
					"\n\nGurunanak Jayanti Vol 4 -");
			appName.setFont(fontBold);

			StringItem aboutUsText = new StringItem(
					"",
					"Lyra Audio brings to you Shabad Gurbani from the raagis of famous Gurudwaras like Harmandir Sahib & Paunta Sahib. The app takes you to the divine experiences of \"Jis Ke Sir Upar Tu Swami\" & \"Satnam Waheguru\" and many more.");

			StringItem timesMusic = new StringItem("", "Aurora Sound -");

			StringItem aboutWinjit = new StringItem("",
					"\n\nAbout Softvale -   \n(www.softvale.example)");
			aboutWinjit.setFont(fontBold);

			StringItem aboutWinjitText = new StringItem(
					"",
					"\nSoftvale Technologies is a Premium application developer on the mobility platform. Softvale over a period of time has evolved as a leading mobile application development organization in the consumer as well as the enterprise space. Softvale along with its partners have brought over some exclusive application on the mobility platform.");

			StringItem nupur = new StringItem("", "\n\nAbout Lyra - ");
			nupur.setFont(fontBold);

			StringItem aboutNupur = new StringItem(
					"",
					"\nLyra Marketing Inc. started it's operations at the dawn of new millennium, under the expert management of its director, Alex Sample. The company has come up leaps and bounds in a short span of time. Known for its wide range, Lyra audio has made its presence felt in the music industry and has captured a respectable share in the music market.");
			timesMusic.setFont(fontBold);

			StringItem timesMusicText = new StringItem(
					"",
					"\nAurora Sound is a part of the Aurora Media House, one of the largest music label's in India and a creator of premium Indian devotional, spiritual and wellness content.\nKnown for the quality of its content, Aurora Sound partners with the most renowned names in the music and multi media space to create and produce content that is tasteful and rich in Indian customs and rituals.\nA music offering from our stable is a divine experience of spirituality and is closest to the real thing. We welcome you to treat your senses to an absolutely pure and unadulterated multimedia experience.");

			frmAboutUs.append(timesMusic);
			frmAboutUs.append(timesMusicText);
			frmAboutUs.append(nupur);
			frmAboutUs.append(aboutNupur);
			frmAboutUs.append(appName);
			frmAboutUs.append(aboutUsText);
			frmAboutUs.append(aboutWinjit);
			frmAboutUs.append(aboutWinjitText);

			Image img = null;
			if (frmAboutUs.getWidth() < 150) {
				img = getImage("BottomStrips_ Logo_208");
				img = rescaleImage(img, frmAboutUs.getWidth() - 5, frmAboutUs
						.getWidth()
						* img.getHeight() / img.getWidth());
			} else if (frmAboutUs.getWidth() < 220) {
				img = getImage("BottomStrips_ Logo_208");
				img = rescaleImage(img, frmAboutUs.getWidth() - 5, frmAboutUs
						.getWidth()
						* img.getHeight() / img.getWidth());
			} else if (frmAboutUs.getWidth() < 290) {
				img = getImage("BottomStrips_ Logo_240");
				img = rescaleImage(img, frmAboutUs.getWidth() - 5, frmAboutUs
						.getWidth()
						* img.getHeight() / img.getWidth());
			} else {
				img = getImage("BottomStrips_ Logo_320");
				img = rescaleImage(img, frmAboutUs.getWidth() - 5, frmAboutUs
						.getWidth()
						* img.getHeight() / img.getWidth());
			}
			frmAboutUs.append(img);

			frmAboutUs.addCommand(cmdToLstPlayList);
			frmAboutUs.setCommandListener(this);
		}

		return frmAboutUs;
	}

	/**
	 * Keeps one record holding the level as a four-byte int from writeInt. If a record exists, the
	 * first enumerated one is overwritten; otherwise one is added. Open and write failures are
	 * shown in the shared alert over the current screen, so constructorMainApp must already have
	 * created the alert.
	 */
	public void storeVolumeLevelInRecordStore(int vol) {
		try {
			volumeRecordStore = RecordStore.openRecordStore("volumeRecordStore",
					true);
			try {
				ByteArrayOutputStream outStream = new ByteArrayOutputStream();
				DataOutputStream outputDataStream = new DataOutputStream(
						outStream);
				outputDataStream.writeInt(vol);
				outputDataStream.flush(); // store record into outStream
				byte[] outputRecord = outStream.toByteArray();
				if (volumeRecordStore.getNumRecords() > 0) {
					// With a null filter and comparator, the enumeration yields the store's
					// records, and the first id it returns is the record updated.
					int recordID = volumeRecordStore.enumerateRecords(null,
							null, false).nextRecordId();
					volumeRecordStore.setRecord(recordID, outputRecord, 0,
							outputRecord.length);
				} else {
					volumeRecordStore.addRecord(outputRecord, 0,
							outputRecord.length);
				}
				outStream.close();
				outputDataStream.close();
				volumeRecordStore.closeRecordStore();
			} catch (Exception e) {
				alert.setString("Error Storing Volume Level in Record Store. Error message: "
						+ e.getMessage());
				switchDisplayable(alert, getDisplay().getCurrent());
			}
		} catch (Exception e) {
			alert.setString("Error Opening Volume Record Store. Error message: "
					+ e.getMessage());
			switchDisplayable(alert, getDisplay().getCurrent());
		}
	}

	/**
	 * Returns -1 when the store is empty or reading fails, which callers treat as no saved level.
	 * readInt mirrors the writeInt in storeVolumeLevelInRecordStore.
	 */
	public int getVolumeLevelFromRecordStore() {
		int vol = -1;
		try {
			volumeRecordStore = RecordStore.openRecordStore("volumeRecordStore",
					true);

			if (volumeRecordStore.getNumRecords() > 0) {
				byte[] data = volumeRecordStore.enumerateRecords(null, null,
						false).nextRecord();
				ByteArrayInputStream bais = new ByteArrayInputStream(data);
				DataInputStream inputStream = new DataInputStream(bais);
				vol = inputStream.readInt();
				inputStream.close();
				bais.close();
				volumeRecordStore.closeRecordStore();
			}
		} catch (Exception e) {
			alert.setString("Error Reading Record Store. Error message: "
					+ e.getMessage());
			switchDisplayable(alert, getDisplay().getCurrent());
		}
		return vol;
	}

	/**
	 * Nearest-neighbour scaling. For each target pixel it clips to that 1x1 cell and draws the
	 * whole source shifted so that source pixel (dx, dy) lands on (x, y). Scaling 208 pixels to
	 * 100, x = 50 gives dx = 50 * 208 / 100 = 104. It issues width times height draw calls, and
	 * the result is an immutable copy of the mutable canvas.
	 */
	private Image rescaleImage(Image image, int width, int height) {
		int sourceWidth = image.getWidth();
		int sourceHeight = image.getHeight();
		Image newImage = Image.createImage(width, height);
		Graphics g = newImage.getGraphics();
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				g.setClip(x, y, 1, 1);
				int dx = (x * sourceWidth / width);
				int dy = (y * sourceHeight / height);
				g.drawImage(image, x - dx, y - dy, Graphics.LEFT
						| Graphics.TOP);
			}
		}
		return Image.createImage(newImage);
	}

	/**
	 * Requires the titles and alert from constructorMainApp. Nothing else happens unless all three
	 * permissions are granted. Folder errors from createFolder accumulate in the alert text, so a
	 * final alert lists every failed location. The timeout is set to FOREVER so that list stays
	 * until it is dismissed.
	 */
	public void startMIDlet() {
		number_of_songs = titles.length;
		if (checkPermission()) {
			switchDisplayable(null, new SplashScreen(this));
			alert.setTimeout(Alert.FOREVER);
			if (createFolder(firstDefaultMusicPath)) {
				fullMusicPath = firstDefaultMusicPath;
			} else if (createFolder(secondDefaultMusicPath)) {
				fullMusicPath = secondDefaultMusicPath;
			} else if (createFolder(thirdDefaultMusicPath)) {
				fullMusicPath = thirdDefaultMusicPath;
			} else {
				// Asks the file system registry for a root when none of the fixed card paths
				// works; a null result means no root exists at all.
				fullMusicPath = getFullMusicPath();
				if (fullMusicPath == null) {
					alert.setString("Could not get any storages for storing music. You will not be able to save songs downloaded.\n---------\n"
							+ alert.getString());
					switchDisplayable(alert, getLstPlayList(0, 2));
				} else if (createFolder(fullMusicPath) == false) {
					alert.setString("Couldn't create folder music. Songs can't be saved.\n---------\n"
							+ alert.getString());
					switchDisplayable(alert, getLstPlayList(0, 2));
				}
			}
			// Loaded after the folder is chosen; it remains -1 if nothing was saved, and
			// processPlay then uses 50.
			volumeLevel = getVolumeLevelFromRecordStore();
		}

	}

	/**
	 * Built over the current playlist range on first use. Calling getLstPlayList here rebuilds
	 * lstPlayList as a side effect.
	 */
	public MusicCanvas getMusicCanvas() {
		if (musicCanvas == null) {
			musicCanvas = new MusicCanvas(getLstPlayList(playListStart, playListEnd), this);
		}
		return musicCanvas;
	}

	/**
	 * Restarts playback only if the player was playing when pauseApp recorded its state, so a song
	 * the user had stopped stays stopped.
	 */
	public void resumeMIDlet() {
		if (player != null && beforePauseAppState == Player.STARTED) {
			try {
				player.start();
			} catch (Exception e) {
				alert.setString("Error Resuming the Player. Error message: "
						+ e.getMessage());
				switchDisplayable(alert, getDisplay().getCurrent());
			}
		}
	}

	/**
	 * With a null alert, the screen is shown directly; otherwise the alert is shown first and
	 * nextDisplayable follows when it is dismissed.
	 */
	public void switchDisplayable(Alert alert, Displayable nextDisplayable) {
		Display display = getDisplay();
		if (alert == null) {
			display.setCurrent(nextDisplayable);
		} else {
			display.setCurrent(alert, nextDisplayable);
		}
	}

	/**
	 * Builds a new list for indices start to end inclusive and records the range. The icon checks
	 * run in order. Indices below 3 are folders, and the playing song gets the play icon even if
	 * other tests would match. A stored file gets a check, the song being downloaded gets the
	 * download icon, and the rest get a cross. A range ending below 4 is the folder list and gets
	 * Exit; song ranges get Back.
	 */
	public List getLstPlayList(int start, int end) {
		playListStart = start;
		playListEnd = end;
		if (lstPlayList != null) {
			lstPlayList.deleteAll();
		}
		lstPlayList = new List(" Playlist", List.IMPLICIT);

		lstPlayList.setFitPolicy(List.TEXT_WRAP_OFF);

		for (int i = start; i <= end; i++) {
			if (i < 3) {
				lstPlayList.append(titles[i], getImage("foldericon"));
			} else if (currentPlaying == i) {
				lstPlayList.append(titles[i], getImage("playicon"));
			} else if (isFileExisted(i + FILE_EXTENSION)) {
				lstPlayList.append(titles[i], getImage("checkicon"));
			} else if (download_index != i) {
				lstPlayList.append(titles[i], getImage("crossicon"));
			} else {
				lstPlayList.append(titles[i], getImage("downloadicon"));
			}
		}
		// Making cmdPlay the select command routes a row selection to commandAction like any other
		// command.
		lstPlayList.setSelectCommand(cmdPlay);

		if (end < 4) {
			lstPlayList.addCommand(cmdExit);
		} else {
			lstPlayList.addCommand(cmdBack);
		}
		lstPlayList.addCommand(cmdAboutUs);
		lstPlayList.setCommandListener(this);

		return lstPlayList;
	}

	/**
	 * Loads "/<filename>.png" from the application resources and returns null on any failure,
	 * including a missing file.
	 */
	public Image getImage(String filename) {

		Image img = null;
		try {
			img = Image.createImage(getClass().getResourceAsStream(
					"/" + filename + ".png"));
		} catch (Exception e) {
		}
		return img;
	}

	public Display getDisplay() {
		return Display.getDisplay(this);
	}

	/**
	 * Saves the volume only when it is known, clears the screen and releases the player through
	 * destroyApp before building the exit configuration for VservManager.
	 */
	public void exitMIDlet() {
		if (volumeLevel != -1) {
			storeVolumeLevelInRecordStore(volumeLevel);
		}
		switchDisplayable(null, null);
		destroyApp(true);
		configHashTable = new Hashtable();
		configHashTable.put("appId_end", "YOUR_APP_ID");
		configHashTable.put("showAt", "both");
		configHashTable.put("viewMandatory_end", "false");

		new VservManager(this, configHashTable).showAtEnd();
	}

	/**
	 * The first call runs the full start sequence, and later calls after pauseApp resume playback.
	 */
	public void startMainApp() {
		if (midletPaused) {
			resumeMIDlet();
		} else {
			startMIDlet();
		}
		midletPaused = false;
	}

	/**
	 * Records the player state before stopping it, because resumeMIDlet restarts only a player
	 * that was STARTED; stop failures are ignored.
	 */
	public void pauseApp() {
		midletPaused = true;
		if (player != null) {
			beforePauseAppState = player.getState();
			if (player.getState() == Player.STARTED) {
				try {
					player.stop();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Deallocates and closes the player, then clears the static field so later null checks see no
	 * player.
	 */
	public void destroyApp(boolean unconditional) {
		if (player != null) {
			player.deallocate();
			player.close();
			player = null;
		}
	}

	/**
	 * Checks for filename under fullMusicPath, for example "7.mp3". Every failure, including a
	 * denied permission, returns false, so a song counts as not downloaded.
	 */
	public boolean isFileExisted(String filename) {
		boolean isExisted = false;
		FileConnection filecon = null;

		try {
			String path = fullMusicPath + filename;
			filecon = (FileConnection) Connector.open(path, Connector.READ);
			isExisted = filecon.exists();
		} catch (SecurityException se) {
		} catch (Exception e) {
		} finally {
			try {
				if (filecon != null) {
					filecon.close();
				}
			} catch (Exception e) {
			}
		}
		return isExisted;
	}

	/**
	 * Returns true when the folder exists already or mkdir succeeds. On failure it returns false
	 * and prepends a message to the alert text without showing the alert; callers decide when to
	 * display it.
	 */
	public boolean createFolder(String path) {
		FileConnection filecon = null;
		try {
			filecon = (FileConnection) Connector.open(path,
					Connector.READ_WRITE);
			if (!filecon.exists()) {
				try {
					filecon.mkdir();
				} catch (Exception e) {
					alert.setString("Error creating the music folder at "
							+ path + "\nError message: "
							+ e.getMessage() + "\n---------\n"
							+ alert.getString());
					return false;
				}
			}
			return true;
		} catch (Exception e) {
			alert.setString("Error opening the music folder at "
					+ path + "\nError message: " + e.getMessage() + "\n---------\n"
					+ alert.getString());
		} finally {
			try {
				if (filecon != null) {
					filecon.close();
				}
			} catch (IOException ioe) {
			}
		}
		return false;
	}

	private String getFullMusicPath() {
		// Get the list of FileSystemRegistry roots
		Enumeration drives = FileSystemRegistry.listRoots();
		String root = null;
		while (drives.hasMoreElements()) {
			root = (String) drives.nextElement();
			if (root.equalsIgnoreCase("sdcard/")) {
				return "file:///" + root + musicFolder + "/";
			}
		}
		return (root == null) ? null : "file:///" + root + musicFolder + "/";
	}

	/**
	 * Runs on its own thread so file checks and the network transfer do not block the thread that
	 * delivered the command. The checks run in order: the playing song shows the canvas, a stored
	 * file plays, and a download in progress shows its form again. When no download is running, a
	 * new one starts on this thread; otherwise the user is told to wait.
	 */
	private void process(final int index) {
		new Thread(new Runnable() {
			public void run() {
				if (MP3Player.this.currentPlaying == index) {
					switchDisplayable(null, getMusicCanvas());
				} else if (isFileExisted(index + FILE_EXTENSION)) {
					processPlay(index);
				} else if (isDownloading[index]) {
					switchDisplayable(null, downloadingForm[index]);
				} else if (!download_flag) {
					Form frmDownload = new Form(" Downloading..");
					// Starts with a maximum of 200; loadHttpFile replaces it with the size in KB
					// once the content length is known.
					Gauge gauge = new Gauge(" Please Wait....", false, 200, 0);
					Ticker ticker = new Ticker(lstPlayList.getString(lstPlayList
							.getSelectedIndex()));
					frmDownload.setTicker(ticker);
					StringItem strInfo = new StringItem("", "");

					frmDownload.addCommand(cmdToLstPlayList);
					frmDownload.append(gauge);
					frmDownload.append(strInfo);
					frmDownload.setCommandListener(MP3Player.this);
					switchDisplayable(null, frmDownload);
					// Recorded before the download starts so commandAction can swap Pause, Resume
					// and Cancel on this form through download_index.
					downloadingForm[index] = frmDownload;
					isDownloading[index] = true;
					int a = lstPlayList.getSelectedIndex();
					lstPlayList.set(a, lstPlayList.getString(a),
							getImage("downloadicon"));
					processDownload(index, gauge, strInfo);
				} else {
					alert.setString("Please wait until the current song finished downloading.");
					switchDisplayable(alert, getDisplay().getCurrent());
				}
			}
		}).start();
	}

	/**
	 * Reselecting the playing song only shows the canvas. Otherwise the old player is deallocated
	 * and, unless nextFlag is set, the old song's row (matched by title) gets its check icon back.
	 * A new player is realized and prefetched, its volume set (50 when nothing was saved), its row
	 * marked as playing, and the canvas shown. currentPlaying takes the new index only if its
	 * title is found in the current list.
	 */
	public void processPlay(int index) {
		if (currentPlaying == index) {
			switchDisplayable(null, getMusicCanvas());
		} else {
			// On the first play, currentPlaying becomes the index itself, so the title search
			// below finds the new song's own row and marks it with a check before the play icon
			// replaces it.
			if (currentPlaying == -1) {
				currentPlaying = index;
			}
			if (currentPlaying != -1) {
				if (player != null) {
					player.deallocate();
				}
				if (!nextFlag) {
					for (int i = 0; i < lstPlayList.size(); i++) {
						if (lstPlayList.getString(i).equals(titles[MP3Player.this.currentPlaying])) {
							System.out.println(lstPlayList.getString(i) + "   ==  "
									+ titles[MP3Player.this.currentPlaying]);
							lstPlayList.set(i, lstPlayList.getString(i),
									getImage("checkicon"));
							break;
						}

					}
				}
				System.out.println("\n\n  ");
			}
			try {
				player = Manager.createPlayer(fullMusicPath + index
						+ FILE_EXTENSION);

				// Registered before start so end-of-media and volume events reach playerUpdate.
				player.addPlayerListener(this);
				player.realize();
				player.prefetch();
				volumeControl = (VolumeControl) player.getControl("VolumeControl");
				if (volumeControl != null) {
					if (volumeLevel != -1) {
						volumeControl.setLevel(volumeLevel);
					} else {
						volumeLevel = 50;
						volumeControl.setLevel(volumeLevel);
					}
				}
				for (int i = 0; i < lstPlayList.size(); i++) {
					if (lstPlayList.getString(i).equals(titles[index])) {
						currentPlaying = index;
						lstPlayList.set(i, lstPlayList.getString(i),
								getImage("playicon"));
						getMusicCanvas().setCurrentPlaying(lstPlayList.getString(i));
						break;
					}

				}
				player.start();
				switchDisplayable(null, getMusicCanvas());
			} catch (SecurityException e) {
				alert.setString("SecurityException: " + e.getMessage());
				switchDisplayable(alert, getDisplay().getCurrent());
			} catch (Exception e) {
				alert.setString("Error Playing Song" + e.getMessage());
				switchDisplayable(alert, getDisplay().getCurrent());
			}
		}
	}

	/**
	 * Writes to "<index>._a" and renames it to "<index>.mp3" only after a complete transfer, so
	 * isFileExisted never reports a partial file as playable. A leftover temporary file is deleted
	 * first. On success, the form gains Play, the selected row gets a check, and the method
	 * returns early. Every failure or cancel falls through to the cleanup at the end, which shows
	 * a cross and clears the per-song state and download_index.
	 */
	private void processDownload(int index, Gauge gauge, StringItem str) {
		String url = urls[index];
		FileConnection filecon = null;
		download_index = index;
		try {
			// Download into a temporary file that is renamed when complete
			filecon = (FileConnection) Connector.open(fullMusicPath + index
					+ "._a");

			if (filecon.exists()) {
				filecon.delete();
			}
			filecon.create();
			try {
				if (loadHttpFile(url, gauge, str, filecon)) {
					filecon.rename(index + FILE_EXTENSION);
					str.setText(str.getText() + "\n  Done!");

					downloadingForm[index].addCommand(cmdPlay);
					int a = lstPlayList.getSelectedIndex();
					lstPlayList.set(a, lstPlayList.getString(a),
							getImage("checkicon"));
					isDownloading[index] = false;
					downloadingForm[index] = null;
					return;
				} else {
					// Cancel and Pause are removed here because the transfer is over; the partial
					// temporary file is deleted.
					downloadingForm[download_index].removeCommand(downloadCancel);
					downloadingForm[download_index].removeCommand(downloadPause);
					if (filecon.exists()) {
						download_flag = false;
						filecon.delete();
					}
				}
			} catch (Exception e) {
				filecon.delete();
				str.setText(str.getText() + "\n" + "Error: " + e.getMessage());
			}
		} catch (Exception e) {
			str.setText(str.getText() + "\n" + "Error: " + e.getMessage());
		} finally {
			if (filecon != null) {
				try {
					filecon.close();
				} catch (Exception e) {
				}
			}
		}
		// Download failed or was cancelled
		download_flag = false;
		// Marks the row currently selected in the list, and isDownloading is cleared so selecting
		// the song again starts a new download.
		int a = lstPlayList.getSelectedIndex();
		lstPlayList.set(a, lstPlayList.getString(a), getImage("crossicon"));
		isDownloading[index] = false;
		downloadingForm[index] = null;
		download_index = -1;
	}

	/**
	 * Runs the command for each screen. Folder selections open ranges 3 to 17, 18 to 19 or 20 to
	 * 22 and drop the cached canvas. Song selections find the index by matching the row text
	 * against titles, so with duplicate titles the first match wins. The download commands change
	 * the shared flags and notify the download thread while holding the monitor of is, because
	 * wait and notify require that lock.
	 */
	public void commandAction(Command command, Displayable displayable) {
		if (command == cmdBack) {
			switchDisplayable(null, getLstPlayList(0, 2));
			lstPlayList.addCommand(cmdExit);
			lstPlayList.removeCommand(cmdBack);
			folder_flag = true;
		} else if (command == cmdPlay) {
			int index = lstPlayList.getSelectedIndex();
			if (folder_flag) {
				if (index == 0) {
					switchDisplayable(null, getLstPlayList(3, 17));
					lstPlayList.removeCommand(cmdExit);
					lstPlayList.addCommand(cmdBack);
					folder_flag = false;
					musicCanvas = null;
				} else if (index == 1) {
					switchDisplayable(null, getLstPlayList(18, 19));
					lstPlayList.removeCommand(cmdExit);
					lstPlayList.addCommand(cmdBack);
					folder_flag = false;
					musicCanvas = null;
				} else if (index == 2) {
					switchDisplayable(null, getLstPlayList(20, 22));
					lstPlayList.removeCommand(cmdExit);
					lstPlayList.addCommand(cmdBack);
					folder_flag = false;
					musicCanvas = null;
				}

			} else {

				for (int i = 0; i < titles.length; i++) {
					if (lstPlayList.getString(lstPlayList.getSelectedIndex()).equals(titles[i])) {
						process(i);
						lstPlayList.addCommand(cmdBack);
						lstPlayList.removeCommand(cmdExit);
						break;
					}

				}
			}
		} else if (command == cancelNo) {
			// Clears the pause started by Cancel and wakes the waiting thread, then puts Cancel
			// and Pause back.
			pause_flag = false;
			synchronized (is) {
				is.notify();
			}
			downloadingForm[download_index].removeCommand(cancelNo);
			downloadingForm[download_index].removeCommand(cancelYes);
			downloadingForm[download_index].addCommand(downloadCancel);
			downloadingForm[download_index].addCommand(downloadPause);
			cancel_flag = false;
		} else if (command == cancelYes) {
			downloadingForm[download_index].removeCommand(cancelNo);
			downloadingForm[download_index].removeCommand(cancelYes);
			// Clearing isDownloading makes the download thread report "Cancelled" instead of a
			// lost connection. With is cleared, its next read on the field throws, and the handler
			// at the end of the transfer sees isDownloading false.
			isDownloading[download_index] = false;
			download_flag = false;
			if (pause_flag) {
				pause_flag = false;
				synchronized (is) {
					is.notify();
				}
			}
			is = null;
			cancel_flag = false;
		} else if (command == downloadCancel) {
			if (pause_flag == true) {
				downloadingForm[download_index].removeCommand(downloadResume);
			}
			// Cancel pauses the transfer first and asks for confirmation. If the thread was
			// already waiting, notify wakes it, and the loop sees both flags set, prints the
			// question and waits again.
			pause_flag = true;
			cancel_flag = true;
			synchronized (is) {
				is.notify();
			}
			downloadingForm[download_index].removeCommand(downloadPause);
			downloadingForm[download_index].removeCommand(downloadCancel);
			downloadingForm[download_index].addCommand(cancelNo);
			downloadingForm[download_index].addCommand(cancelYes);
		} else if (command == downloadPause) {
			downloadingForm[download_index].removeCommand(downloadPause);
			downloadingForm[download_index].addCommand(downloadResume);
			// Only sets the flag; the download thread checks it after its current read returns, so
			// at most one more buffer is read before it blocks.
			pause_flag = true;
		} else if (command == downloadResume) {
			downloadingForm[download_index].addCommand(downloadPause);
			downloadingForm[download_index].removeCommand(downloadResume);
			pause_flag = false;
			synchronized (is) {
				is.notify();
			}
		} else if (command == cmdToLstPlayList) {
			switchDisplayable(null, lstPlayList);
		} else if (command == cmdAboutUs) {

			switchDisplayable(null, getFrmAbout());
		} else if (command == cmdExit) {
			exitMIDlet();
		}
	}

	/**
	 * Sends a GET request and streams the body into filecon. The stream is kept in the field is so
	 * commandAction can lock and notify on it. A known length drives the gauge and the pause and
	 * cancel loop. An unknown length (getLength returns -1, which also passes the free-space
	 * check) is read to end of stream without those commands. It returns true only for a complete
	 * transfer, and each exit path resets download_flag.
	 */
	private boolean loadHttpFile(String url, Gauge gauge, StringItem str,
			FileConnection filecon) {

		download_flag = true;
		int BUFFER_SIZE = 1024;
		HttpConnection hc = null;
		try {
			hc = (HttpConnection) Connector.open(url);
			hc.setRequestMethod(HttpConnection.GET);
			hc.setRequestProperty("User-Agent",
					"Profile/MIDP-2.0 Configuration/CLDC-1.0");

			if (hc.getResponseCode() == HttpConnection.HTTP_OK) {
				try {
					is = hc.openInputStream();

					long len = hc.getLength();
					if (filecon.availableSize() < len) {
						str.setText(str.getText() + "\n"
								+ "Disk is full!!! Song can't be saved.");
						return false;
					}

					DataOutputStream out = null;
					try {
						out = filecon.openDataOutputStream();
						if (len > 0) {
							// Sizes are shown in units of 1000 bytes. For 3,456,789 bytes, the
							// gauge maximum is 3456 and the label reads "0 KB of 3456 KB".
							gauge.setMaxValue((int) (len / 1000));
							str.setText("  0 KB of " + len / 1000 + " KB");
							byte[] buffer = new byte[BUFFER_SIZE];
							int byteCount;
							long byteDone = 0;

							downloadingForm[download_index].addCommand(downloadCancel);
							downloadingForm[download_index].addCommand(downloadPause);

							// The byteDone check stops the loop at the advertised length even if
							// the server sends more, and a read of -1 ends it early.
							while (byteDone < len
									&& (byteCount = is.read(buffer)) >= 0) {
								// A loop rather than a single wait, so the thread waits again if
								// it wakes while still paused, as when Cancel arrives during a
								// pause. The buffer read before the pause is written only after it
								// ends.
								while (pause_flag) {
									synchronized (is) {
										if (pause_flag && !cancel_flag) {
											str.setText(str.getText() + "\n  Paused....");
										} else if (pause_flag && cancel_flag) {
											str.setText(str.getText()
													+ "\n\nDo you want to cancel Downloading?");
										}
										is.wait();
									}
								}
								try {
									out.write(buffer, 0, byteCount);
								} catch (OutOfMemoryError e) {
									str.setText(str.getText() + "\n"
											+ "Out Of Memory Error: " + e.getMessage());
									download_flag = false;
									return false;
								} catch (Error e) {
									str.setText(str.getText() + "\n"
											+ "Error: Disk is full or " + e.getMessage());
									download_flag = false;
									return false;
								} catch (Exception e) {
									str.setText(str.getText() + "\n " + byteCount
											+ "Error writing to disk! " + e.getMessage());
									download_flag = false;
									return false;
								}
								byteDone += byteCount;
								gauge.setValue((int) (byteDone / 1000));
								str.setText("  " + byteDone / 1000 + " KB of " + len
										/ 1000 + " KB");
							}

							// Compares the written count with the advertised length. A shortfall
							// while the song is still marked as downloading means the stream ended
							// early; otherwise the user cancelled.
							if (byteDone == len) {
								downloadingForm[download_index]
										.removeCommand(downloadCancel);
								downloadingForm[download_index]
										.removeCommand(downloadPause);
								download_flag = false;
								return true;
							} else if (isDownloading[download_index]) {
								download_flag = false;
								str.setText(str.getText() + "\n"
										+ "Error! Lost connection while downloading...");
								return false;
							} else {
								str.setText(str.getText() + "\n" + "Cancelled...");
								return false;
							}
						} else {
							gauge.setLabel("Downloading... unknown filesize");
							byte[] buffer = new byte[BUFFER_SIZE];
							int count;
							long byteDone = 0;
							while ((count = is.read(buffer)) >= 0) {
								out.write(buffer, 0, count);
								byteDone += count;
								gauge.setLabel("Downloading... " + byteDone / 1000
										+ "KB of unknow filesize");
							}
							download_flag = false;
							return true;
						}
					} catch (Exception e) {
						if (isDownloading[download_index]) {
							str.setText(str.getText() + "\n" + "Error Code 1: "
									+ e.getMessage());
						} else {
							str.setText(str.getText() + "\n  Cancelled...");
						}
						return false;

					} finally {
						if (out != null) {
							out.close();
						}

					}
				} catch (Exception e) {
					str.setText(str.getText() + "\n" + "Error Downloading Song: "
							+ e.getMessage());
					download_flag = false;
					return false;
				} finally {
					if (is != null) {
						is.close();
					}
				}
			} else {
				download_flag = false;
				str.setText(str.getText()
						+ "\n\nError: Sorry! This song is temporarily  unavailable.");
			}
		} catch (Exception e) {
			download_flag = false;
			str.setText(str.getText() + "\n" + "Error Code 2: "
					+ e.getMessage());
		} finally {
			if (hc != null) {
				try {
					hc.close();
				} catch (Exception e) {
				}
			}
		}
		download_flag = false;
		return false;
	}

	/**
	 * A "volumeChanged" event with nextFlag or prevFlag set skips to the nearest stored song in
	 * that direction. "endOfMedia" always advances. Before playing, the canvas is rebuilt over the
	 * folder range that contains the found index, so the list matches the new song.
	 */
	public void playerUpdate(Player player, String event, Object eventData) {
		if ("volumeChanged".equals(event)) {
			if (MP3Player.nextFlag) {
				// Searching forward from 17 when 18.mp3 is missing and 19.mp3 exists rebuilds the
				// canvas over 18 to 19 and plays song 19.
				int nextIndex = MP3Player.this.currentPlaying + 1;
				while (true) {
					if (isFileExisted(nextIndex + FILE_EXTENSION)) {
						nextFlag = false;
						if (nextIndex >= 3 && nextIndex <= 17) {
							musicCanvas = new MusicCanvas(getLstPlayList(3, 17), this);
						} else if (nextIndex >= 18 && nextIndex <= 19) {
							musicCanvas = new MusicCanvas(getLstPlayList(18, 19),
									this);
						} else if (nextIndex >= 20 && nextIndex <= 22) {
							musicCanvas = new MusicCanvas(getLstPlayList(20, 22),
									this);
						}

						processPlay(nextIndex);
						return;
					}
					// The index number_of_songs itself is checked once before the search wraps to
					// 0, then continues upward.
					if (nextIndex == number_of_songs) {
						nextIndex = 0;
					} else {
						nextIndex++;
					}
				}

			} else if (prevFlag == true) {
				// Starts one below the current song. From index 0 the start is number_of_songs
				// minus 1, which is 22 with this catalogue. From 3 the search checks 2, 1 and 0,
				// then wraps to 22.
				int prevIndex;
				if (currentPlaying == 0) {
					prevIndex = number_of_songs;
				} else {
					prevIndex = currentPlaying;
				}
				prevIndex--;
				while (true) {
					if (isFileExisted(prevIndex + FILE_EXTENSION)) {
						prevFlag = false;
						if (prevIndex >= 3 && prevIndex <= 17) {
							musicCanvas = new MusicCanvas(getLstPlayList(3, 17), this);
						} else if (prevIndex >= 18 && prevIndex <= 19) {
							musicCanvas = new MusicCanvas(getLstPlayList(18, 19),
									this);
						} else if (prevIndex >= 20 && prevIndex <= 22) {
							musicCanvas = new MusicCanvas(getLstPlayList(20, 22),
									this);
						}
						processPlay(prevIndex);
						break;
					}
					if (prevIndex == 0) {
						prevIndex = number_of_songs;
					}
					prevIndex--;
				}
			}
		}

		// Handled separately from the volume case, so the next stored song starts automatically
		// when one finishes, searching and wrapping as above.
		if ("endOfMedia".equals(event)) {
			int nextIndex = MP3Player.this.currentPlaying + 1;
			while (true) {
				if (isFileExisted(nextIndex + FILE_EXTENSION)) {
					nextFlag = false;
					if (nextIndex >= 3 && nextIndex <= 17) {
						musicCanvas = new MusicCanvas(getLstPlayList(3, 17), this);
					} else if (nextIndex >= 18 && nextIndex <= 19) {
						musicCanvas = new MusicCanvas(getLstPlayList(18, 19), this);
					} else if (nextIndex >= 20 && nextIndex <= 22) {
						musicCanvas = new MusicCanvas(getLstPlayList(20, 22), this);
					}

					processPlay(nextIndex);
					return;
				}
				if (nextIndex == number_of_songs) {
					nextIndex = 0;
				} else {
					nextIndex++;
				}
			}
		}
	}

	/**
	 * Opens an HTTP and a file connection first, ignoring any exception or error, and then sums
	 * MIDlet.checkPermission for file read, file write and HTTP. Each returns 1 when allowed, 0
	 * when denied and -1 when unknown, so a sum of 3 requires all three to be allowed. Otherwise
	 * an instruction form with Exit is shown and false stops startMIDlet.
	 */
	private boolean checkPermission() {
		try {
			HttpConnection con = (HttpConnection) Connector
					.open("http://www.google.com");
			FileConnection filecon = (FileConnection) Connector.open(
					getFullMusicPath(), Connector.READ_WRITE);

		} catch (Exception e) {
		} catch (Error e) {
		}

		int permissions = checkPermission("javax.microedition.io.Connector.file.read")
				+ checkPermission("javax.microedition.io.Connector.file.write")
				+ checkPermission("javax.microedition.io.Connector.http");

		if (permissions >= 3) {
			return true;
		} else {
			Form form = new Form("Request permissions");
			form
					.append("This app needs read/write data and Internet connection permissions to work properly. Please exit and go to Home Screen > Menu > Applications > App.Manager > Select this app in the app list > Options > Application access > for each permission in the list, set it to 'Always Allowed'. Note some phones may have different ways for doing this.");
			form.addCommand(cmdExit);
			form.setCommandListener(this);
			switchDisplayable(null, form);
			return false;
		}
	}

	/**
	 * Resets the download state and fills the catalogue and commands. startMIDlet, process and
	 * commandAction all rely on these objects, so this must run before them.
	 */
	public void constructorMainApp() {
		alert = new Alert("Error", "", null, AlertType.WARNING);
		midletPaused = false;
		volumeRecordStore = null;

		is = null;
		pause_flag = false;
		download_flag = false;
		folder_flag = true;
		cancel_flag = false;
		download_index = -1;
		descIndex = -1;

		// Aligned with titles by index. The first three entries belong to the folder rows and are
		// never downloaded.
		urls = new String[] {
				"",
				"",
				"",
				"http://www.tunesource.example/tm/SG/V4/Bhai%20Sohan%20Singh%20Rasia/01.%20Jis%20Ke%20Sir%20Upar%20Tu%20Swami%20%28Bhai%20Sohan%20Singh%20Rasia%29.mp3",
				"http://www.tunesource.example/tm/SG/V4/Bhai%20Sohan%20Singh%20Rasia/02.%20Tumri%20Saran%20Tumhari%20Aasa%20%28Bhai%20Sohan%20Singh%20Rasia%29.mp3",
				"http://www.tunesource.example/tm/SG/V4/Bhai%20Sohan%20Singh%20Rasia/03.%20Sab%20Kich%20Ghar%20Mein%20%28Bhai%20Sohan%20Singh%20Rasia%29.mp3",
				"http://www.tunesource.example/tm/SG/V4/Bhai%20Sohan%20Singh%20Rasia/04.%20Mere%20Baba%20Mein%20Bora%20%28Bhai%20Sohan%20Singh%20Rasia%29.mp3",
				"http://www.tunesource.example/tm/SG/V4/Bhai%20Sohan%20Singh%20Rasia/05.%20Satgur%20Dhaak%20Liya%20Mohe%20%28Bhai%20Sohan%20Singh%20Rasia%29.mp3",
				"http://www.tunesource.example/tm/SG/V4/Bhai%20Sohan%20Singh%20Rasia/06.%20Har%20Ras%20Pivoh%20%28Bhai%20Sohan%20Singh%20Rasia%29.mp3",
				"http://www.tunesource.example/tm/SG/V4/Bhai%20Sohan%20Singh%20Rasia/07.%20Hum%20Kukkar%20%28Bhai%20Sohan%20Singh%20Rasia%29.mp3",
				"http://www.tunesource.example/tm/SG/V4/Bhai%20Sohan%20Singh%20Rasia/10.%20Singh%20Amritdhari.mp3",
				"http://www.tunesource.example/tm/SG/V4/Bhai%20Sohan%20Singh%20Rasia/11.%20Karan%20Dalilan.mp3",
				"http://www.tunesource.example/tm/SG/V4/Bhai%20Sohan%20Singh%20Rasia/12.%20Paatshah%20Haske%20Kehen%20Lagey.mp3",
				"http://www.tunesource.example/tm/SG/V4/Bhai%20Sohan%20Singh%20Rasia/13.%20Raato%20Raat%20Niklo.mp3",
				"http://www.tunesource.example/tm/SG/V4/Bhai%20Sohan%20Singh%20Rasia/14.%20Aidhar%20Udhar%20Bhaleya.mp3",
				"http://www.tunesource.example/tm/SG/V4/Bhai%20Sohan%20Singh%20Rasia/15.%20Sun%20Veer%20Bachiter%20Sian.mp3",
				"http://www.tunesource.example/tm/SG/V4/Bhai%20Sohan%20Singh%20Rasia/16.%20Ainee%20Sun%20Satgur%20Ton.mp3",
				"http://www.tunesource.example/tm/SG/V4/Bhai%20Sohan%20Singh%20Rasia/17.%20Vaar%20Bachiter%20Singh.mp3",
				"http://www.tunesource.example/tm/SG/V4/Bhai%20Balwinder%20Singh/08.%20Saachi%20Preet%20Hum%20(Bhai%20Balvinder%20Singh).mp3",
				"http://www.tunesource.example/tm/SG/V4/Bhai%20Balwinder%20Singh/09.%20Pragteyo%20Khalsa%20(Bhai%20Balvinder%20Singh).mp3",
				"http://www.tunesource.example/tm/SG/V4/Bhai%20Jaswinder%20Singh/18.%20Waheguru%20Jaap%20(Bhai%20Jaswinder%20Singh).mp3",
				"http://www.tunesource.example/tm/SG/V4/Bhai%20Jaswinder%20Singh/19.%20Aad%20Gureh%20Nameh%20(Bhai%20Jaswinder%20Singh).mp3",
				"http://www.tunesource.example/tm/SG/V4/Bhai%20Jaswinder%20Singh/20.%20Satnam%20Waheguru%20(Bhai%20Harjinder%20Singh%20Shant).mp3" };

		// Row text in every list is matched against these strings to map a selection back to a
		// song index, so each title should stay unique.
		titles = new String[] {
				"Bhai Sohan Singh Rasia",

				"Bhai Balwinder Singh",
				"Bhai Jaswinder Singh",

				"Jis Ke Sir Upar Tu Swami (Bhai Sohan Singh Rasia)",
				"Tumri Saran Tumhari Aasa (Bhai Sohan Singh Rasia)",
				"Sab Kich Ghar Mein (Bhai Sohan Singh Rasia)",
				"Mere Baba Mein Bora (Bhai Sohan Singh Rasia)",
				"Satgur Dhaak Liya Mohe (Bhai Sohan Singh Rasia)",
				"Har Ras Pivoh (Bhai Sohan Singh Rasia)",
				"Hum Kukkar (Bhai Sohan Singh Rasia)",
				"Singh Amritdhari",
				"Karan Dalilan",
				"Paatshah Haske Kehen Lagey",
				"Raato Raat Niklo",
				"Aidhar Udhar Bhaleya",
				"Sun Veer Bachiter Sian",
				"Ainee Sun Satgur Ton",
				"Vaar Bachiter Singh",
				"Saachi Preet Hum (Bhai Balvinder Singh)",
				"Pragteyo Khalsa (Bhai Balvinder Singh)",
				"Waheguru Jaap (Bhai Jaswinder Singh)",
				"Aad Gureh Nameh (Bhai Jaswinder Singh)",
				"Satnam Waheguru (Bhai Harjinder Singh Shant)" };

		// Sized from titles so any song index can address its flag and form.
		isDownloading = new boolean[titles.length];
		downloadingForm = new Form[titles.length];

		cmdPlay = new Command("Open", Command.ITEM, 0);

		downloadPause = new Command(" Pause", Command.ITEM, 6);
		downloadResume = new Command("Resume", Command.ITEM, 6);
		cmdToLstPlayList = new Command(" Playlist", Command.OK, 2);
		downloadCancel = new Command(" Cancel", Command.CANCEL, 1);
		cancelYes = new Command(" Yes", Command.ITEM, 6);
		cancelNo = new Command(" No", Command.CANCEL, 1);
		cmdExit = new Command("Exit ", Command.BACK, 2);
		cmdBack = new Command("Back ", Command.BACK, 2);
		beforePauseAppState = Player.UNREALIZED;
		// -1 means nothing has played; processPlay and getLstPlayList test for it.
		currentPlaying = -1;
		cmdAboutUs = new Command(" About Us", Command.ITEM, 1);
	}

	/**
	 * The first call sets the static flag and passes a start configuration to VservManager instead
	 * of starting the app; later calls go to startMainApp.
	 */
	protected void startApp() {
		if (isStartInstanceRunning) {
			startMainApp();
		} else {
			isStartInstanceRunning = true;
			configHashTable = new Hashtable();
			configHashTable.put("appId_start", "YOUR_APP_ID");
			configHashTable.put("showAt", "both");
			configHashTable.put("viewMandatory_start", "false");

			new VservManager(this, configHashTable).showAtStart();
		}
	}
}
