// Stand-in for the business platform: a data row typed by its DynamicObjectType. A dotted path walks
// base-data references; a reference is kept as an id and resolved against the store when read.
package kd.bos.dataentity.entity;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.host.Schema;
import kd.bos.host.Store;

public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new HashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public Object getPkValue() {
        return get("id");
    }

    public Object get(String path) {
        int dot = path.indexOf('.');
        Object value = getValue(dot < 0 ? path : path.substring(0, dot));
        if (dot < 0) {
            return value;
        }
        String rest = path.substring(dot + 1);
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).get(rest);
        }
        // 引用的资料不存在时保留原始id
        return value != null && "id".equals(rest) ? value : null;
    }

    private Object getValue(String name) {
        DynamicProperty property = property(name);
        Object value = values.get(name);
        if (property instanceof DynamicComplexProperty && value != null && !(value instanceof DynamicObject)) {
            DynamicObject ref = Store.get().load(((DynamicComplexProperty) property).getBaseEntityId(), value);
            if (ref != null) {
                values.put(name, ref);
                return ref;
            }
        } else if ("text".equals(property.getKind()) && value == null) {
            // 未设置的文本字段取其默认值：空文本
            return "";
        } else if (property instanceof DynamicCollectionProperty && value == null) {
            value = new DynamicObjectCollection(((DynamicCollectionProperty) property).getItemType());
            values.put(name, value);
        }
        return value;
    }

    public void set(String name, Object value) {
        DynamicProperty property = property(name);
        Object coerced = Schema.coerce(property, value);
        values.put(name, coerced);
        if ("fbasedataid".equals(name) && type.getProperty("fbasedataid_id") != null) {
            values.put("fbasedataid_id", Schema.idOf(coerced));
        }
    }

    /** Whether the field holds a value, without resolving it (host use). */
    public Object getRaw(String name) {
        return values.get(name);
    }

    public long getLong(String path) {
        Object value = get(path);
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getLong("id");
        }
        return value == null ? 0L : value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
    }

    public int getInt(String path) {
        Object value = get(path);
        return value == null ? 0 : value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString());
    }

    public boolean getBoolean(String path) {
        Object value = get(path);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
    }

    public String getString(String path) {
        Object value = get(path);
        if (value instanceof ILocaleString) {
            return ((ILocaleString) value).getLocaleValue();
        }
        return value == null ? null : value.toString();
    }

    public Date getDate(String path) {
        return (Date) get(path);
    }

    public ILocaleString getLocaleString(String path) {
        return (ILocaleString) get(path);
    }

    public DynamicObject getDynamicObject(String path) {
        Object value = get(path);
        return value instanceof DynamicObject ? (DynamicObject) value : null;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String path) {
        return (DynamicObjectCollection) get(path);
    }

    private DynamicProperty property(String name) {
        DynamicProperty property = type.getProperty(name);
        if (property == null) {
            throw new IllegalArgumentException(type.getName() + " has no field " + name);
        }
        return property;
    }

    @Override
    public String toString() {
        return type.getName() + Schema.toPlain(this);
    }
}
