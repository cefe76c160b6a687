// Stand-in for the host platform: a logger.
package kd.bos.logging;

/**
 * Writes warnings.
 */
public interface Log {
	void warn(String message);
}
