// Stand-in for the business platform: one field of a DynamicObjectType, typed by the schema's "type".
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicProperty implements IDataEntityProperty {
    private final String name;
    private final String kind;
    private final String displayName;
    private final boolean mustInput;

    public DynamicProperty(String name, String kind, String displayName, boolean mustInput) {
        this.name = name;
        this.kind = kind;
        this.displayName = displayName == null ? name : displayName;
        this.mustInput = mustInput;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    /** The schema type: text, mltext, long, int, boolean, date, basedata, mulbasedata or entry. */
    public String getKind() {
        return kind;
    }

    public boolean isMustInput() {
        return mustInput;
    }
}
