// Stand-in for the host platform: the properties of an entity type by name.
package kd.bos.dataentity.metadata.clr;

import java.util.HashMap;

import kd.bos.dataentity.metadata.IDataEntityProperty;

/**
 * Properties by name; get gives null for a name the type does not have.
 */
public class DataEntityPropertyCollection extends HashMap<String, IDataEntityProperty> {
	private static final long serialVersionUID = 1L;
}
