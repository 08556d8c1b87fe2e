/*
 * Stand-in for the phone's application access settings: grants the MIDlet
 * file read, file write and http ("Always Allowed"), then starts the phone
 * (MicroEmulator) with the arguments given.
 */
import org.microemu.app.Main;
import org.microemu.app.util.MIDletSystemProperties;

public class PhoneAccessSettings {
	public static void grant() {
		MIDletSystemProperties.setPermission("javax.microedition.io.Connector.file.read", 1);
		MIDletSystemProperties.setPermission("javax.microedition.io.Connector.file.write", 1);
		MIDletSystemProperties.setPermission("javax.microedition.io.Connector.http", 1);
	}

	public static void main(String[] args) {
		grant();
		Main.main(args);
	}
}
