// Stand-in for the host platform: an entry of an entity type.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * An entry property: its display name and the type of its rows.
 */
public class EntryProp implements IDataEntityProperty {
	private final String displayName;
	private final DynamicObjectType itemType;

	public EntryProp(String displayName, DynamicObjectType itemType) {
		this.displayName = displayName;
		this.itemType = itemType;
	}

	@Override
	public String getDisplayName() {
		return displayName;
	}

	public DynamicObjectType getDynamicCollectionItemPropertyType() {
		return itemType;
	}
}
