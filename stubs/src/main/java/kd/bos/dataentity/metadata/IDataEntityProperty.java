// Stand-in for the business platform: a property of an entity type.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty extends IMetadata {
    String getDisplayName();
}
