// Stand-in for the business platform's metadata: reads metadata/<entity>.json from the class path into
// entity types, and converts between DynamicObjects and the plain rows that the store keeps.
package kd.bos.host;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.TextProp;

public final class Schema {
    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    private Schema() {
    }

    public static MainEntityType type(String entity) {
        return TYPES.computeIfAbsent(entity, Schema::load);
    }

    /** The resource's text, or null when the class path has none. */
    static String resource(String path) {
        try (InputStream in = Schema.class.getClassLoader().getResourceAsStream(path)) {
            return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(path, e);
        }
    }

    private static MainEntityType load(String entity) {
        String text = resource("metadata/" + entity + ".json");
        if (text == null) {
            throw new IllegalArgumentException("no schema for entity " + entity);
        }
        JSONObject json = JSON.parseObject(text);
        MainEntityType type = new MainEntityType(entity);
        addFields(type, json.getJSONObject("fields"));
        JSONObject plugins = json.getJSONObject("plugins");
        if (plugins != null) {
            plugins.forEach((op, names) -> type.getPlugins().put(op, JSON.parseArray(JSON.toJSONString(names), String.class)));
        }
        return type;
    }

    private static void addFields(DynamicObjectType type, JSONObject fields) {
        if (fields == null) {
            return;
        }
        fields.forEach((key, value) -> {
            JSONObject spec = (JSONObject) value;
            String kind = spec.getString("type");
            String name = spec.getString("name");
            boolean must = spec.getBooleanValue("mustinput");
            DynamicProperty property;
            switch (kind) {
                case "text":
                    property = new TextProp(key, kind, name, must);
                    break;
                case "mltext":
                    property = new MuliLangTextProp(key, name, must);
                    break;
                case "basedata":
                    property = new BasedataProp(key, name, must, spec.getString("entity"));
                    break;
                case "mulbasedata": {
                    DynamicObjectType row = new DynamicObjectType(key);
                    row.addProperty(new BasedataProp("fbasedataid", name, false, spec.getString("entity")));
                    row.addProperty(new DynamicProperty("fbasedataid_id", "long", null, false));
                    property = new DynamicCollectionProperty(key, kind, name, must, row);
                    break;
                }
                case "entry": {
                    DynamicObjectType row = new DynamicObjectType(key);
                    addFields(row, spec.getJSONObject("fields"));
                    property = new DynamicCollectionProperty(key, kind, name, must, row);
                    break;
                }
                case "long":
                case "int":
                case "boolean":
                case "date":
                    property = new DynamicProperty(key, kind, name, must);
                    break;
                default:
                    throw new IllegalArgumentException("unknown field type " + kind + " of " + type.getName() + "." + key);
            }
            type.addProperty(property);
        });
    }

    /** Converts a value to the field's type: numbers, "yyyy-MM-dd" dates, language maps, ids, rows. */
    public static Object coerce(DynamicProperty property, Object value) {
        if (value == null) {
            return null;
        }
        switch (property.getKind()) {
            case "long":
                return value instanceof Number ? (Object) ((Number) value).longValue() : Long.valueOf(value.toString());
            case "int":
                return value instanceof Number ? (Object) ((Number) value).intValue() : Integer.valueOf(value.toString());
            case "boolean":
                return value instanceof Boolean ? value : "1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString());
            case "date":
                return value instanceof Date ? value : parseDate(value.toString());
            case "text":
                return value instanceof String ? value : value.toString();
            case "mltext":
                if (value instanceof LocaleString) {
                    return value;
                }
                if (value instanceof Map) {
                    return new LocaleString((Map<String, ?>) value);
                }
                LocaleString text = new LocaleString();
                text.setItem(LocaleString.CURRENT_LANG, value.toString());
                return text;
            case "basedata":
                return value instanceof DynamicObject ? value : ((Number) value).longValue();
            default:
                return coerceRows((DynamicCollectionProperty) property, value);
        }
    }

    private static Object coerceRows(DynamicCollectionProperty property, Object value) {
        if (value instanceof DynamicObjectCollection) {
            return value;
        }
        DynamicObjectCollection rows = new DynamicObjectCollection(property.getItemType());
        for (Object item : (Collection<?>) value) {
            if (item instanceof DynamicObject) {
                rows.add((DynamicObject) item);
            } else if (item instanceof Map) {
                rows.add(fromPlain(property.getItemType(), (Map<String, Object>) item));
            } else {
                DynamicObject row = new DynamicObject(property.getItemType());
                row.set("fbasedataid", item);
                rows.add(row);
            }
        }
        return rows;
    }

    public static Date parseDate(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a date (yyyy-MM-dd): " + text, e);
        }
    }

    /** The id of a reference value: the referenced row's id, or the raw id. */
    public static Long idOf(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getLong("id");
        }
        return value == null ? null : ((Number) value).longValue();
    }

    public static DynamicObject fromPlain(DynamicObjectType type, Map<String, Object> row) {
        DynamicObject object = new DynamicObject(type);
        row.forEach(object::set);
        return object;
    }

    /** The plain form of a row: references as ids, entries as lists of rows, texts as language maps. */
    public static Map<String, Object> toPlain(DynamicObject object) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (Object p : object.getDynamicObjectType().getProperties()) {
            DynamicProperty property = (DynamicProperty) p;
            Object value = object.getRaw(property.getName());
            if (value == null) {
                continue;
            }
            if (property instanceof DynamicComplexProperty) {
                value = idOf(value);
            } else if (property instanceof DynamicCollectionProperty) {
                List<Object> rows = new ArrayList<>();
                for (DynamicObject item : (DynamicObjectCollection) value) {
                    rows.add("mulbasedata".equals(property.getKind()) ? item.getRaw("fbasedataid_id") : toPlain(item));
                }
                value = rows;
            } else if (value instanceof LocaleString) {
                value = ((LocaleString) value).toMap();
            }
            row.put(property.getName(), value);
        }
        return row;
    }
}
