// Stand-in for the host platform: one row of a data set.
package kd.bos.algo;

import java.util.List;

/**
 * Reads a row's values by column name.
 */
public class Row {
	private final List<String> columns;
	private final Object[] values;

	Row(List<String> columns, Object[] values) {
		this.columns = columns;
		this.values = values;
	}

	public Object get(String column) {
		return values[DataSet.index(columns, column)];
	}

	public String getString(String column) {
		Object value = get(column);
		return value == null ? null : value.toString();
	}

	public Integer getInteger(String column) {
		Object value = get(column);
		return value == null ? null : ((Number) value).intValue();
	}

	public Long getLong(String column) {
		Object value = get(column);
		return value == null ? null : ((Number) value).longValue();
	}
}
