// Stand-in for the host platform: an in-memory data set.
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Named columns over a list of rows. Filtering, union and joins give new data sets and leave
 * this one as it is.
 */
public class DataSet implements Iterable<Row> {
	private static final Pattern COMPARISON = Pattern.compile("\\s*(\\w+)\\s*(!=|=)\\s*(\\S+)\\s*");
	final List<String> columns;
	final List<Object[]> rows;

	public DataSet(List<String> columns, List<Object[]> rows) {
		this.columns = columns;
		this.rows = rows;
	}

	@Override
	public Iterator<Row> iterator() {
		return rows.stream().map(values -> new Row(columns, values)).iterator();
	}

	public DataSet copy() {
		return new DataSet(columns, new ArrayList<>(rows));
	}

	public boolean isEmpty() {
		return rows.isEmpty();
	}

	/**
	 * The rows of both, matched by column position and named as in this data set.
	 */
	public DataSet union(DataSet other) {
		List<Object[]> all = new ArrayList<>(rows);
		all.addAll(other.rows);
		return new DataSet(columns, all);
	}

	/**
	 * Keeps the rows that match comparisons of a column with a number or null ("a = 1",
	 * "a != null"), joined by "or" and "and", "and" binding first.
	 */
	public DataSet where(String expression) {
		List<Object[]> kept = new ArrayList<>();
		for (Object[] values : rows) {
			if (matches(new Row(columns, values), expression)) {
				kept.add(values);
			}
		}
		return new DataSet(columns, kept);
	}

	public JoinDataSet leftJoin(DataSet right) {
		return new JoinDataSet(this, right);
	}

	/**
	 * The rows are a plain in-memory list, so there is nothing to release.
	 */
	public void close() {
	}

	private static boolean matches(Row row, String expression) {
		for (String any : expression.split("(?i)\\s+or\\s+")) {
			boolean all = true;
			for (String comparison : any.split("(?i)\\s+and\\s+")) {
				Matcher m = COMPARISON.matcher(comparison);
				if (!m.matches()) {
					throw new IllegalArgumentException("Cannot read the condition: " + comparison);
				}
				Object literal = "null".equalsIgnoreCase(m.group(3)) ? null : new BigDecimal(m.group(3));
				all &= same(row.get(m.group(1)), literal) == "=".equals(m.group(2));
			}
			if (all) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The position of a column; a name the data set does not have is an error.
	 */
	static int index(List<String> columns, String column) {
		int index = columns.indexOf(column);
		if (index < 0) {
			throw new IllegalArgumentException("No column " + column + " in " + columns);
		}
		return index;
	}

	/**
	 * Numbers are equal by value, whatever their class; other values as by equals.
	 */
	static boolean same(Object a, Object b) {
		if (a instanceof Number && b instanceof Number) {
			return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString())) == 0;
		}
		return Objects.equals(a, b);
	}
}
