// Stand-in for the business platform's database: per run, in memory, entity -> rows kept plain
// (references as ids, entries as lists). Preset data under data/<entity>.json is loaded on first use.
// Reads hand out fresh objects, so a caller changes nothing until it saves.
package kd.bos.host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.orm.query.QFilter;

public final class Store {
    private static Store instance = new Store();

    private final Map<String, Map<Long, Map<String, Object>>> tables = new LinkedHashMap<>();
    private final Set<String> written = new LinkedHashSet<>();

    public static Store get() {
        return instance;
    }

    /** Starts an empty store (a new run). */
    public static void reset() {
        instance = new Store();
    }

    /** The rows of an entity, its preset data loaded on first use. */
    public Map<Long, Map<String, Object>> table(String entity) {
        Map<Long, Map<String, Object>> table = tables.get(entity);
        if (table == null) {
            table = new LinkedHashMap<>();
            tables.put(entity, table);
            String preset = Schema.resource("data/" + entity + ".json");
            if (preset != null) {
                for (Object row : JSON.parseArray(preset)) {
                    put(entity, (Map<String, Object>) row);
                }
            }
        }
        return table;
    }

    /** Stores a row given as plain data (from JSON), typed by the schema. */
    public void put(String entity, Map<String, Object> row) {
        write(Schema.fromPlain(Schema.type(entity), row));
    }

    private void write(DynamicObject object) {
        String entity = object.getDynamicObjectType().getName();
        Map<String, Object> plain = Schema.toPlain(object);
        table(entity).put(((Number) plain.getOrDefault("id", 0L)).longValue(), plain);
    }

    public DynamicObject load(String entity, Object id) {
        Map<String, Object> row = table(entity).get(((Number) id).longValue());
        return row == null ? null : Schema.fromPlain(Schema.type(entity), row);
    }

    public List<DynamicObject> query(String entity, QFilter... filters) {
        return table(entity).values().stream()
                .filter(row -> filters == null || Arrays.stream(filters).allMatch(f -> f == null || f.test(Schema.type(entity), row)))
                .map(row -> Schema.fromPlain(Schema.type(entity), row))
                .collect(Collectors.toList());
    }

    /** Saves the object (replacing the stored row of its id) and its entry rows, giving new ids where 0. */
    public void save(DynamicObject object) {
        assignIds(object);
        write(object);
        written.add(object.getDynamicObjectType().getName());
    }

    private void assignIds(DynamicObject object) {
        if (object.getLong("id") == 0) {
            object.set("id", newId(object.getDynamicObjectType().getName()));
        }
        for (Object p : object.getDynamicObjectType().getProperties()) {
            if ("entry".equals(((DynamicProperty) p).getKind())) {
                object.getDynamicObjectCollection(((IMetadata) p).getName()).forEach(this::assignIds);
            }
        }
    }

    public void delete(String entity, long id) {
        table(entity).remove(id);
        written.add(entity);
    }

    private long nextId = 1_000_000_000_000L;

    /** A new id, never one stored for the entity. */
    public synchronized long newId(String entity) {
        while (contains(entity, ++nextId)) {
            // 跳过已存在的id
        }
        return nextId;
    }

    /** A copy of every table, for a transaction to restore. */
    public Map<String, Map<Long, Map<String, Object>>> snapshot() {
        return (Map<String, Map<Long, Map<String, Object>>>) copy(tables);
    }

    public void restore(Map<String, Map<Long, Map<String, Object>>> snapshot) {
        tables.clear();
        tables.putAll(snapshot);
    }

    private static Object copy(Object value) {
        if (value instanceof Map) {
            Map<Object, Object> map = new LinkedHashMap<>();
            ((Map<?, ?>) value).forEach((k, v) -> map.put(k, copy(v)));
            return map;
        }
        if (value instanceof List) {
            return ((List<?>) value).stream().map(Store::copy).collect(Collectors.toList());
        }
        return value;
    }

    public boolean contains(String entity, long id) {
        return table(entity).containsKey(id);
    }

    /** Entities written by a save in this run, with their rows in plain form. */
    public Map<String, List<Map<String, Object>>> writtenRows() {
        Map<String, List<Map<String, Object>>> result = new LinkedHashMap<>();
        written.forEach(entity -> result.put(entity, new ArrayList<>(table(entity).values())));
        return result;
    }
}
