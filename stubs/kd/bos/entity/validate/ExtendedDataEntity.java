// Stand-in for the host platform: a bill as an operation hands it to its validators.
package kd.bos.entity.validate;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Wraps one bill of the operation.
 */
public class ExtendedDataEntity {
	private final DynamicObject dataEntity;

	public ExtendedDataEntity(DynamicObject dataEntity) {
		this.dataEntity = dataEntity;
	}

	public DynamicObject getDataEntity() {
		return dataEntity;
	}
}
