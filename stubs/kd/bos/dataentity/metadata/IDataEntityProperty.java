// Stand-in for the host platform: a property of an entity type.
package kd.bos.dataentity.metadata;

/**
 * A property that has a name shown to users.
 */
public interface IDataEntityProperty {
	String getDisplayName();
}
