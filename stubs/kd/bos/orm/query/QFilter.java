// Stand-in for the host platform: a query condition on one property.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * Compares a property with "=", "in" or "is not null". A dotted property walks through
 * referenced objects and entries; a referenced object compares by its id, and an entry matches
 * when any of its rows does.
 */
public class QFilter {
	private final String property;
	private final String cp;
	private final Object value;

	public QFilter(String property, String cp, Object value) {
		this.property = property;
		this.cp = cp;
		this.value = value;
	}

	/**
	 * Whether the record meets this condition.
	 */
	public boolean test(DynamicObject record) {
		List<Object> found = new ArrayList<>();
		collect(record, property.split("\\."), 0, found);
		for (Object v : found) {
			boolean match;
			switch (cp) {
				case "=":
					match = Objects.equals(v, value);
					break;
				case "in":
					match = ((Collection<?>) value).contains(v);
					break;
				case "is not null":
					match = v != null;
					break;
				default:
					throw new IllegalArgumentException("Unknown comparison " + cp);
			}
			if (match) {
				return true;
			}
		}
		return false;
	}

	private static void collect(Object value, String[] path, int i, List<Object> found) {
		if (value instanceof DynamicObjectCollection) {
			for (DynamicObject row : (DynamicObjectCollection) value) {
				collect(row, path, i, found);
			}
		} else if (i == path.length) {
			found.add(value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
		} else if (value instanceof DynamicObject) {
			collect(((DynamicObject) value).get(path[i]), path, i + 1, found);
		} else {
			found.add(null);
		}
	}
}
