package pl.norrenix.pg2oracle;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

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
}
