// Stand-in for the host platform: queries on the in-memory database.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * Tells whether records exist, and selects columns of the matching records into a data set.
 */
public class QueryServiceHelper {
	private QueryServiceHelper() {
	}

	public static boolean exists(String entity, QFilter[] filters) {
		return !MemoryDatabase.find(entity, filters).isEmpty();
	}

	/**
	 * Each comma-separated item reads "path [alias]"; a whole number in place of the path gives
	 * that constant, and a referenced object gives its id. The order is not applied.
	 */
	public static DataSet queryDataSet(String algoKey, String entity, String selectFields, QFilter[] filters,
			String orderBy) {
		List<String> paths = new ArrayList<>();
		List<String> names = new ArrayList<>();
		for (String item : selectFields.split(",")) {
			String[] words = item.trim().split("\\s+");
			paths.add(words[0]);
			names.add(words[words.length - 1]);
		}
		List<Object[]> rows = new ArrayList<>();
		for (DynamicObject record : MemoryDatabase.find(entity, filters)) {
			Object[] values = new Object[paths.size()];
			for (int i = 0; i < values.length; i++) {
				String path = paths.get(i);
				Object value = path.matches("-?\\d+") ? Long.valueOf(path) : record.get(path);
				values[i] = value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
			}
			rows.add(values);
		}
		return new DataSet(names, rows);
	}
}
