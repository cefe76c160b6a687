// Stand-in for the host platform: localized texts.
package kd.bos.dataentity.resource;

/**
 * Holds no translations, so every text is given back as written.
 */
public class ResManager {
	private ResManager() {
	}

	public static String loadKDString(String text, String key, String project) {
		return text;
	}
}
