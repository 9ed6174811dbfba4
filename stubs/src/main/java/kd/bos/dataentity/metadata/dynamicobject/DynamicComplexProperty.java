// Stand-in for the business platform: a field that refers to a row of another entity.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IComplexProperty;

public class DynamicComplexProperty extends DynamicProperty implements IComplexProperty {
    private final String baseEntity;

    public DynamicComplexProperty(String name, String displayName, boolean mustInput, String baseEntity) {
        super(name, "basedata", displayName, mustInput);
        this.baseEntity = baseEntity;
    }

    public String getBaseEntityId() {
        return baseEntity;
    }
}
