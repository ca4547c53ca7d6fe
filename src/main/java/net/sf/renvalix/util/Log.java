/*
 * Static helpers that write messages or exceptions to the plug-in's log with info, warning or
 * error severity.
 */
package net.sf.renvalix.util;

import net.sf.renvalix.Activator;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.Status;

public final class Log {

	private Log() {
	}

	public static void debug(String message) {
	}

	public static void info(String message) {
		log(Status.INFO, message, null);
	}

	public static void warn(String message) {
		log(Status.WARNING, message, null);
	}

	public static void error(String message) {
		log(Status.ERROR, message, null);
	}

	public static void error(Exception ex) {
		log(Status.ERROR, null, ex);
	}

	/**
	 * Each entry goes to the default Activator's log under the id renvalix; error(Exception)
	 * passes a null message and the exception.
	 */
	private static void log(int severity, String message, Throwable ex) {
		ILog log = Activator.getDefault().getLog();
		log.log(new Status(severity, "renvalix", message, ex));
	}

}
