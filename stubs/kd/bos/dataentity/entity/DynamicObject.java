// Stand-in for the host platform: a data entity held as a map of property values.
package kd.bos.dataentity.entity;

import java.util.Map;

/**
 * Property values by name. A referenced object is itself a DynamicObject and an entry a
 * DynamicObjectCollection; a dotted name such as "domain.id" walks through referenced objects.
 * An entry that holds no rows may be left out: it reads as an empty collection.
 */
public class DynamicObject {
	private final Map<String, Object> values;

	public DynamicObject(Map<String, Object> values) {
		this.values = values;
	}

	public Object get(String name) {
		Object value = this;
		for (String part : name.split("\\.")) {
			if (!(value instanceof DynamicObject)) {
				return null;
			}
			value = ((DynamicObject) value).values.get(part);
		}
		return value;
	}

	public String getString(String name) {
		Object value = get(name);
		return value == null ? null : value.toString();
	}

	public Long getLong(String name) {
		Object value = get(name);
		return value == null ? null : ((Number) value).longValue();
	}

	public DynamicObject getDynamicObject(String name) {
		return (DynamicObject) get(name);
	}

	public DynamicObjectCollection getDynamicObjectCollection(String name) {
		Object rows = get(name);
		return rows == null ? new DynamicObjectCollection() : (DynamicObjectCollection) rows;
	}

	public Object getPkValue() {
		return values.get("id");
	}
}
