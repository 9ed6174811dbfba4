// Stand-in for the business platform: a base-data reference field.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;

public class BasedataProp extends DynamicComplexProperty {
    public BasedataProp(String name, String displayName, boolean mustInput, String baseEntity) {
        super(name, displayName, mustInput, baseEntity);
    }
}
