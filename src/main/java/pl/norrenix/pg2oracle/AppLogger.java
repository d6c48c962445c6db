/*
 * Wraps the log4j root logger in one shared instance: the first get() call creates it and loads
 * log4j.xml from the working directory, and later calls return that same instance.
 */
package pl.norrenix.pg2oracle;

import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

public final class AppLogger {

	private static final String FILENAME_LOG4J = "log4j.xml";
	private static AppLogger instance;
	private Logger logger;
	
	private AppLogger() {
		logger = Logger.getRootLogger();
		DOMConfigurator.configure(FILENAME_LOG4J);
	}
	
	public static AppLogger get() {
		if(instance==null) {
			instance = new AppLogger();
		}
		return instance;
	}
	
	public void error(Exception e) {
		// A null message makes log4j record only the exception and its stack trace.
		logger.error(null, e);
	}
	
	public void error(Throwable t) {
		logger.error(null, t);
	}
	
	public void error(String msg, Exception e) {
		logger.error(msg, e);
	}
	
	public void error(String msg, Throwable t) {
		logger.error(msg, t);
	}
	
	public void info(String msg) {
		logger.info(msg);
	}
}
