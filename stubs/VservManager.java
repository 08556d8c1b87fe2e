/*
 * Stand-in for the Vserv ad SDK's VservManager, which no registry serves.
 * It shows no ad: showAtStart() runs the MIDlet's own start, and
 * showAtEnd() ends the MIDlet. It is built into the MIDlet jar, as the SDK is.
 */
import java.util.Hashtable;

public class VservManager {
	private MP3Player midlet;

	public VservManager(MP3Player midlet, Hashtable config) {
		this.midlet = midlet;
	}

	public void showAtStart() {
		midlet.constructorMainApp();
		midlet.startMainApp();
	}

	public void showAtEnd() {
		midlet.notifyDestroyed();
	}
}
