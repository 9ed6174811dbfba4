// Stand-in for the business platform: a property that refers to another entity.
package kd.bos.dataentity.metadata;

public interface IComplexProperty extends IDataEntityProperty {
}
