// Stand-in for the host platform: string helpers.
package kd.bos.util;

/**
 * String tests.
 */
public class StringUtils {
	private StringUtils() {
	}

	public static boolean isEmpty(String text) {
		return text == null || text.isEmpty();
	}
}
