// Stand-in for the host platform: the type of a data entity.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

/**
 * An entity type and its properties.
 */
public class DynamicObjectType {
	private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

	public DataEntityPropertyCollection getProperties() {
		return properties;
	}
}
