// Stand-in for the business platform: the type of an entity (not of an entry row).
package kd.bos.entity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class MainEntityType extends DynamicObjectType {
    private final Map<String, List<String>> plugins = new HashMap<>();

    public MainEntityType(String name) {
        super(name);
    }

    /** The fields of the entity and of every entry, nested entries included. */
    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> fields = new HashMap<>();
        collect(this, fields);
        return fields;
    }

    private static void collect(DynamicObjectType type, Map<String, IDataEntityProperty> fields) {
        for (IDataEntityProperty p : type.getProperties()) {
            fields.putIfAbsent(p.getName(), p);
            if (p instanceof DynamicCollectionProperty && "entry".equals(((DynamicProperty) p).getKind())) {
                collect(((DynamicCollectionProperty) p).getItemType(), fields);
            }
        }
    }

    /** Plug-in class names of an operation, from the schema's "plugins". */
    public Map<String, List<String>> getPlugins() {
        return plugins;
    }
}
