/*
 * Stand-in for the phone's media player for a locator: MicroEmulator's own
 * Manager cannot open a player from a locator, so this class, ahead of
 * MicroEmulator's jar on the phone's class path, hands out a FilePlayer.
 */
package javax.microedition.media;

import java.io.IOException;

public final class Manager {
	/**
	 * Every locator gets a FilePlayer here, unlike MMAPI, which throws MediaException for one it
	 * cannot handle.
	 */
	public static Player createPlayer(String locator) throws IOException,
			MediaException {
		return new FilePlayer(locator);
	}
}
