// Stand-in for the host program that loads this plug-in: runs one request file.
//   {"data": {"<entity>": [ {row}, ... ]}, "calls": [ {"service", "new", "method", "args", "entity"} ]}
// Rows are stored first (after the preset data), then each call runs and prints one JSON line: its
// result, or the exception's class and message. Last, the rows of every entity that a save wrote.
// In an argument typed Object (a row of a Map<String, Object>, say), a whole number is a Long and a
// "yyyy-MM-dd" text is a Date.
package kd.bos.host;

import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;

public final class HostRunner {
    private final Map<Class<?>, Object> services = new HashMap<>();

    public static void main(String[] args) throws Exception {
        String text = new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8);
        new HostRunner().run(JSON.parseObject(text)).forEach(System.out::println);
    }

    /** Runs a request on a new store and gives the lines it prints. */
    public List<String> run(JSONObject request) {
        Store.reset();
        JSONObject data = request.getJSONObject("data");
        if (data != null) {
            data.forEach((entity, rows) -> ((JSONArray) rows).forEach(row -> Store.get().put(entity, (Map<String, Object>) row)));
        }
        List<String> lines = new ArrayList<>();
        JSONArray calls = request.getJSONArray("calls");
        for (int i = 0; calls != null && i < calls.size(); i++) {
            JSONObject call = calls.getJSONObject(i);
            Map<String, Object> line = new LinkedHashMap<>();
            line.put("method", call.getString("method"));
            try {
                line.put("result", printable(invoke(call)));
            } catch (InvocationTargetException e) {
                line.put("exception", e.getCause().getClass().getName());
                line.put("message", e.getCause().getMessage());
            } catch (Exception e) {
                line.put("exception", e.getClass().getName());
                line.put("message", e.getMessage());
            }
            lines.add(toJson(line));
        }
        Store.get().writtenRows().forEach((entity, rows) -> {
            Map<String, Object> line = new LinkedHashMap<>();
            line.put("saved", entity);
            line.put("rows", printable(rows));
            lines.add(toJson(line));
        });
        return lines;
    }

    private Object invoke(JSONObject call) throws Exception {
        Class<?> type = Class.forName(call.getString("service"));
        JSONArray args = call.containsKey("args") ? call.getJSONArray("args") : new JSONArray();
        String entity = call.getString("entity");
        Method method = (Method) find(Arrays.asList(type.getMethods()), call.getString("method"), args.size());
        Object target = null;
        if (!Modifier.isStatic(method.getModifiers())) {
            target = services.get(type);
            if (target == null) {
                JSONArray ctorArgs = call.containsKey("new") ? call.getJSONArray("new") : new JSONArray();
                Constructor<?> ctor = (Constructor<?>) find(Arrays.asList(type.getConstructors()), null, ctorArgs.size());
                target = ctor.newInstance(convertAll(ctor, ctorArgs, entity));
                services.put(type, target);
            }
        }
        return method.invoke(target, convertAll(method, args, entity));
    }

    private static Executable find(List<? extends Executable> candidates, String name, int count) {
        return candidates.stream()
                .filter(e -> (name == null || e.getName().equals(name)) && e.getParameterCount() == count)
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no " + (name == null ? "constructor" : name) + " with " + count + " arguments"));
    }

    private static Object[] convertAll(Executable executable, JSONArray args, String entity) {
        Type[] types = executable.getGenericParameterTypes();
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            values[i] = convert(args.get(i), types[i], entity);
        }
        return values;
    }

    /** Converts a JSON value to the parameter's type; DynamicObjects are built from rows of the entity. */
    private static Object convert(Object value, Type type, String entity) {
        if (value == null) {
            return null;
        }
        Class<?> raw = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
        if (raw == DynamicObject.class) {
            return Schema.fromPlain(Schema.type(entity), (Map<String, Object>) value);
        }
        if (raw.isArray() && raw.getComponentType() == DynamicObject.class) {
            return ((List<?>) value).stream().map(v -> convert(v, DynamicObject.class, entity)).toArray(DynamicObject[]::new);
        }
        if (raw == Object.class) {
            return untyped(value);
        }
        if (type instanceof ParameterizedType && Collection.class.isAssignableFrom(raw)) {
            Type item = ((ParameterizedType) type).getActualTypeArguments()[0];
            Collection<Object> items = Set.class.isAssignableFrom(raw) ? new LinkedHashSet<>() : new ArrayList<>();
            ((Collection<?>) value).forEach(v -> items.add(convert(v, item, entity)));
            return items;
        }
        if (type instanceof ParameterizedType && Map.class.isAssignableFrom(raw)) {
            Type[] kv = ((ParameterizedType) type).getActualTypeArguments();
            Map<Object, Object> map = new LinkedHashMap<>();
            ((Map<?, ?>) value).forEach((k, v) -> map.put(convert(k, kv[0], entity), convert(v, kv[1], entity)));
            return map;
        }
        return JSON.parseObject(JSON.toJSONString(value), type);
    }

    private static Object untyped(Object value) {
        if (value instanceof Integer || value instanceof BigInteger) {
            return ((Number) value).longValue();
        }
        if (value instanceof String && ((String) value).matches("\\d{4}-\\d{2}-\\d{2}")) {
            return Schema.parseDate((String) value);
        }
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            ((Map<String, ?>) value).forEach((k, v) -> map.put(k, untyped(v)));
            return map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            ((List<?>) value).forEach(v -> list.add(untyped(v)));
            return list;
        }
        return value;
    }

    /** DynamicObjects in plain form, collections and maps walked, so that the result prints as JSON. */
    private static Object printable(Object value) {
        if (value instanceof DynamicObject) {
            return printable(Schema.toPlain((DynamicObject) value));
        }
        if (value instanceof LocaleString) {
            return ((LocaleString) value).toMap();
        }
        if (value instanceof Object[]) {
            return printable(Arrays.asList((Object[]) value));
        }
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            ((Collection<?>) value).forEach(v -> list.add(printable(v)));
            return list;
        }
        if (value instanceof Map) {
            Map<Object, Object> map = new LinkedHashMap<>();
            ((Map<?, ?>) value).forEach((k, v) -> map.put(k, printable(v)));
            return map;
        }
        return value;
    }

    public static String toJson(Object value) {
        return JSON.toJSONStringWithDateFormat(value, "yyyy-MM-dd", SerializerFeature.WriteNonStringKeyAsString);
    }
}
