// Stand-in for the host platform: builds a data set row by row.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects rows, in the builder's column order, into a data set.
 */
public class DataSetBuilder {
	private final List<String> columns;
	private final List<Object[]> rows = new ArrayList<>();

	DataSetBuilder(List<String> columns) {
		this.columns = columns;
	}

	public void append(Object[] values) {
		rows.add(values);
	}

	public DataSet build() {
		return new DataSet(columns, rows);
	}
}
