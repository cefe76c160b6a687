// Stand-in for the host platform: loads records from the in-memory database.
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * Loads whole records; the field list is not needed, since every property is held.
 */
public class BusinessDataServiceHelper {
	private BusinessDataServiceHelper() {
	}

	public static DynamicObject[] load(String entity, String fields, QFilter[] filters) {
		return MemoryDatabase.find(entity, filters).toArray(new DynamicObject[0]);
	}

	/**
	 * The first matching record, or null.
	 */
	public static DynamicObject loadSingle(String entity, String fields, QFilter[] filters) {
		List<DynamicObject> found = MemoryDatabase.find(entity, filters);
		return found.isEmpty() ? null : found.get(0);
	}
}
