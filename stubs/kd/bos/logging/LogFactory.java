// Stand-in for the host platform: gives loggers that write to standard error.
package kd.bos.logging;

/**
 * Loggers named after their class, writing to standard error.
 */
public class LogFactory {
	private LogFactory() {
	}

	public static Log getLog(Class<?> type) {
		return message -> System.err.println("WARN " + type.getName() + " - " + message);
	}
}
