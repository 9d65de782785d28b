/*
 * Checks that a KitException prints a message picked by its group and detail, then a tab and a
 * code built from both, and -1 for a detail it does not know.
 */
package app.raltator;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class KitExceptionTest {

	private static String printed(KitException ke) {
		PrintStream err = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// System.err is put back in finally, so a failing print leaves later tests writing to the
		// real stream.
		System.setErr(new PrintStream(out, true));
		try {
			ke.printStackTrace();
		} finally {
			System.setErr(err);
		}
		return out.toString();
	}

	@Test
	public void composesGroupAndDetails() {
		assertTrue(printed(new KitException(KitException.RESULTS_INFO, "05")).startsWith("Error in gettable1 format. Its value must be 'yes' or 'no'.\tCode: 305"));
		assertTrue(printed(new KitException(KitException.INSTALLATION_INFO, "09")).startsWith("Database error. Installation code does not exist.\tCode: 209"));
		assertTrue(printed(new KitException(KitException.GAME_INFO, "x")).startsWith("Unknown error\tCode: -1"));
	}
}
