// Stand-in for the host platform: entity metadata from the in-memory database.
package kd.bos.servicehelper;

import kd.bos.entity.MainEntityType;

/**
 * Gives the type of a bill entity.
 */
public class MetadataServiceHelper {
	private MetadataServiceHelper() {
	}

	public static MainEntityType getDataEntityType(String entity) {
		return MemoryDatabase.getType(entity);
	}
}
