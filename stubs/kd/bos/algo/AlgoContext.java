// Stand-in for the host platform: the scope that data sets live in.
package kd.bos.algo;

/**
 * Data sets here are plain in-memory lists, so closing the scope has nothing to release.
 */
public class AlgoContext implements AutoCloseable {
	@Override
	public void close() {
	}
}
