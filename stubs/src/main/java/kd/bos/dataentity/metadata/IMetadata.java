// Stand-in for the business platform: metadata with a name.
package kd.bos.dataentity.metadata;

public interface IMetadata {
    String getName();
}
