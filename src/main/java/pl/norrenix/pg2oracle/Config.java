/*
 * Reads config.ini from the working directory into a static Preferences through ini4j; getPref()
 * returns null until load() succeeds.
 */
package pl.norrenix.pg2oracle;

import java.io.File;
import java.util.prefs.Preferences;

import org.ini4j.IniFile;

public final class Config {
	
	private static final String CONFIG_INI = "config.ini";
	private static Preferences pref;
	
	private Config() {}
	
	public static Preferences getPref() {
		return pref;
	}
	
	public static void load() {
		try {
			pref = new IniFile(new File(CONFIG_INI));
		} catch (Exception e) {
			System.out.println(e);
		}		
	}
}
