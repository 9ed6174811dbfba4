// Stand-in for the business platform: a text field.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class TextProp extends DynamicProperty {
    public TextProp(String name, String kind, String displayName, boolean mustInput) {
        super(name, kind, displayName, mustInput);
    }
}
