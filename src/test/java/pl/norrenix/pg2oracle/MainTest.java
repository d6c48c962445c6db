/*
 * Checks two ways a run ends early: with no options Main prints its option list to standard
 * output, caught here by swapping System.out, and a Convert built from an edited config.ini must
 * throw IllegalStateException.
 */
package pl.norrenix.pg2oracle;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import pl.norrenix.pg2oracle.work.Convert;
import pl.norrenix.pg2oracle.work.ConvertArgs;

public class MainTest {

	@Test
	public void noOptionsPrintsTheOptionList() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			Main.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String text = printed.toString("UTF-8");
		for (String option : new String[] { "-po =>", "-op =>", "-a  =>", "-s  =>", "-sq =>", "-t  =>", "-v  =>", "-d  =>", "-p  =>", "-c  =>",
				"-ss =>", "-st =>", "-usq =>" }) {
			assertTrue(text, text.contains(option));
		}
	}

	@Test
	public void aDatabaseThatRefusesTheConnectionStopsTheRun() throws Exception {
		Config.load();
		// The unchanged config must connect, so a failure below comes from the edited setting
		// alone.
		new Convert(new ConvertArgs(), Config.getPref());
		// "port=\\d*" turns the first port in the file to 1; the second pattern, greedy across
		// lines, puts "wrong" in front of the last password after [oracle], so a password "p"
		// becomes "wrongp".
		for (String[] refused : new String[][] { { "port=\\d*", "port=1" }, { "(?s)(\\[oracle\\].*password=)", "$1wrong" } }) {
			try {
				new Convert(new ConvertArgs(), Databases.settings(refused[0], refused[1]));
				fail(refused[1]);
			} catch (IllegalStateException expected) {
			}
		}
	}
}
