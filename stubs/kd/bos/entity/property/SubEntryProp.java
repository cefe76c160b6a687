// Stand-in for the host platform: a subentry, an entry inside an entry's rows.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * An entry that belongs to the rows of another entry.
 */
public class SubEntryProp extends EntryProp {
	public SubEntryProp(String displayName, DynamicObjectType itemType) {
		super(displayName, itemType);
	}
}
