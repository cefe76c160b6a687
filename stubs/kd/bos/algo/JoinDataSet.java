// Stand-in for the host platform: a left join of two data sets.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.List;

/**
 * Each left row is given once per matching right row, or once with the right columns null when
 * none matches. A row matches when every "on" pair of columns holds equal values.
 */
public class JoinDataSet {
	private final DataSet left;
	private final DataSet right;
	private final List<String> names = new ArrayList<>();
	private final List<Boolean> fromLeft = new ArrayList<>();
	private final List<Integer> positions = new ArrayList<>();
	private final List<int[]> on = new ArrayList<>();

	JoinDataSet(DataSet left, DataSet right) {
		this.left = left;
		this.right = right;
	}

	/**
	 * Each name is taken from the left side where it has that column, else from the right.
	 */
	public JoinDataSet select(String[] columns) {
		for (String name : columns) {
			add(name, left.columns.contains(name));
		}
		return this;
	}

	public JoinDataSet select(String[] leftColumns, String[] rightColumns) {
		for (String name : leftColumns) {
			add(name, true);
		}
		for (String name : rightColumns) {
			add(name, false);
		}
		return this;
	}

	public JoinDataSet on(String leftColumn, String rightColumn) {
		on.add(new int[] { DataSet.index(left.columns, leftColumn), DataSet.index(right.columns, rightColumn) });
		return this;
	}

	public DataSet finish() {
		List<Object[]> rows = new ArrayList<>();
		for (Object[] l : left.rows) {
			boolean matched = false;
			for (Object[] r : right.rows) {
				if (on.stream().allMatch(pair -> DataSet.same(l[pair[0]], r[pair[1]]))) {
					rows.add(pick(l, r));
					matched = true;
				}
			}
			if (!matched) {
				rows.add(pick(l, new Object[right.columns.size()]));
			}
		}
		return new DataSet(names, rows);
	}

	private void add(String name, boolean isLeft) {
		positions.add(DataSet.index((isLeft ? left : right).columns, name));
		names.add(name);
		fromLeft.add(isLeft);
	}

	private Object[] pick(Object[] l, Object[] r) {
		Object[] values = new Object[names.size()];
		for (int i = 0; i < values.length; i++) {
			values[i] = (fromLeft.get(i) ? l : r)[positions.get(i)];
		}
		return values;
	}
}
