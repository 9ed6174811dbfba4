// Stand-in for the business platform: an entry or multi-basedata field, a collection of rows.
package kd.bos.dataentity.metadata.dynamicobject;

public class DynamicCollectionProperty extends DynamicProperty {
    private final DynamicObjectType itemType;

    public DynamicCollectionProperty(String name, String kind, String displayName, boolean mustInput,
                                     DynamicObjectType itemType) {
        super(name, kind, displayName, mustInput);
        this.itemType = itemType;
    }

    public DynamicObjectType getItemType() {
        return itemType;
    }
}
