/*
 * Stand-in for the phone's MP3 player, made by the Manager stand-in. It reads
 * the file through Connector, takes the duration from the MP3's frames
 * (jlayer), keeps the MMAPI states, counts media time while started and tells
 * the listeners "volumeChanged" and "endOfMedia". It plays no sound.
 */
package javax.microedition.media;

import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.media.control.VolumeControl;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Header;

class FilePlayer implements Player, VolumeControl {
	private final String locator;
	private final Vector listeners = new Vector();
	private int state = UNREALIZED;
	private long duration = TIME_UNKNOWN;
	private long mediaTime;
	private long startedAt;
	private Timer timer;
	private int level = 100;
	private boolean muted;

	FilePlayer(String locator) {
		this.locator = locator;
	}

	public synchronized void realize() throws MediaException {
		checkClosed();
		if (state != UNREALIZED) {
			return;
		}
		try {
			InputConnection con = (InputConnection) Connector.open(locator,
					Connector.READ);
			InputStream in = con.openInputStream();
			try {
				Bitstream frames = new Bitstream(in);
				double ms = 0;
				Header header;
				while ((header = frames.readFrame()) != null) {
					ms += header.ms_per_frame();
					frames.closeFrame();
				}
				duration = (long) (ms * 1000);
			} finally {
				in.close();
				con.close();
			}
		} catch (Exception e) {
			throw new MediaException("Cannot read " + locator + ": " + e);
		}
		state = REALIZED;
	}

	public synchronized void prefetch() throws MediaException {
		realize();
		if (state == REALIZED) {
			state = PREFETCHED;
		}
	}

	public synchronized void start() throws MediaException {
		prefetch();
		if (state == STARTED) {
			return;
		}
		if (mediaTime >= duration) {
			mediaTime = 0;
		}
		startedAt = System.currentTimeMillis();
		state = STARTED;
		final Timer started = new Timer(true);
		started.schedule(new TimerTask() {
			public void run() {
				endOfMedia(started);
			}
		}, (duration - mediaTime) / 1000);
		timer = started;
	}

	private void endOfMedia(Timer ended) {
		synchronized (this) {
			if (ended != timer) {
				return;
			}
			halt();
			mediaTime = duration;
		}
		notifyListeners(PlayerListener.END_OF_MEDIA, new Long(duration));
	}

	private void halt() {
		if (state == STARTED) {
			mediaTime = getMediaTime();
			timer.cancel();
			timer = null;
			state = PREFETCHED;
		}
	}

	public synchronized void stop() throws MediaException {
		checkClosed();
		halt();
	}

	public synchronized void deallocate() {
		checkClosed();
		halt();
		if (state == PREFETCHED) {
			state = REALIZED;
		}
	}

	/**
	 * No CLOSED event goes to the listeners here, unlike MMAPI, which posts one; start and stop
	 * likewise post no STARTED or STOPPED event.
	 */
	public synchronized void close() {
		halt();
		state = CLOSED;
	}

	public long setMediaTime(long now) throws MediaException {
		throw new MediaException("Setting the media time is not supported");
	}

	public synchronized long getMediaTime() {
		if (state != STARTED) {
			return mediaTime;
		}
		return Math.min(duration, mediaTime
				+ (System.currentTimeMillis() - startedAt) * 1000);
	}

	public synchronized int getState() {
		return state;
	}

	public long getDuration() {
		return duration;
	}

	public String getContentType() {
		return "audio/mpeg";
	}

	/**
	 * The count is ignored here, so a song plays once; an MMAPI Player loops that many times, or
	 * forever for -1.
	 */
	public void setLoopCount(int count) {
	}

	public void addPlayerListener(PlayerListener listener) {
		listeners.addElement(listener);
	}

	public void removePlayerListener(PlayerListener listener) {
		listeners.removeElement(listener);
	}

	public Control[] getControls() {
		return new Control[] { this };
	}

	/**
	 * Only the bare name matches here; MMAPI also accepts
	 * "javax.microedition.media.control.VolumeControl", which gives null in this stub.
	 */
	public Control getControl(String type) {
		return "VolumeControl".equals(type) ? this : null;
	}

	public void setMute(boolean mute) {
		muted = mute;
	}

	public boolean isMuted() {
		return muted;
	}

	public int setLevel(int newLevel) {
		level = Math.max(0, Math.min(100, newLevel));
		notifyListeners(PlayerListener.VOLUME_CHANGED, this);
		return level;
	}

	public int getLevel() {
		return level;
	}

	private void checkClosed() {
		if (state == CLOSED) {
			throw new IllegalStateException("Player is closed");
		}
	}

	private void notifyListeners(String event, Object data) {
		for (int i = 0; i < listeners.size(); i++) {
			((PlayerListener) listeners.elementAt(i)).playerUpdate(this,
					event, data);
		}
	}
}
