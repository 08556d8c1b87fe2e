/*
 * Without granted permissions, the MIDlet shows its request-permissions form, which Exit closes.
 */
import org.junit.Test;

public class PermissionsTest {
	@Test
	public void withoutPermissionsTheRequestFormShows() throws Exception {
		Phone phone = new Phone(false);
		phone.waitFor("Request permissions");
		phone.press("Exit");
	}
}
