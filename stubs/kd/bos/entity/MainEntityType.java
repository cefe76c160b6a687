// Stand-in for the host platform: the type of a bill.
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * The type of a bill entity, with its entries among its properties.
 */
public class MainEntityType extends DynamicObjectType {
}
