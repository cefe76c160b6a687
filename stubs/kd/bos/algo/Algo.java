// Stand-in for the host platform: the entry point of in-memory data sets.
package kd.bos.algo;

/**
 * Creates data set builders and the scope they are used in.
 */
public class Algo {
	private Algo() {
	}

	public static Algo create(String name) {
		return new Algo();
	}

	public static AlgoContext newContext() {
		return new AlgoContext();
	}

	public DataSetBuilder createDataSetBuilder(RowMeta rowMeta) {
		return new DataSetBuilder(rowMeta.names);
	}
}
