// Stand-in for the business platform: a query condition, evaluated in memory on a stored row. A dotted
// path walks references; through an entry or multi-basedata field, any row matching is enough.
// and/or join further conditions in place, left to right.
package kd.bos.orm.query;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.host.Schema;
import kd.bos.host.Store;

public class QFilter implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[] {true, filter});
        return this;
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[] {false, filter});
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    /** Whether a stored row (plain form) of the type meets this condition. */
    public boolean test(DynamicObjectType type, Map<String, Object> row) {
        boolean result = values(type, row, property).stream().anyMatch(this::match);
        for (Object[] nest : nests) {
            boolean next = ((QFilter) nest[1]).test(type, row);
            result = (Boolean) nest[0] ? result && next : result || next;
        }
        return result;
    }

    /** Checks that the path names fields of the type (a query's field list goes through here too). */
    public static void checkPath(DynamicObjectType type, String path) {
        values(type, Collections.emptyMap(), path);
    }

    private static List<Object> values(DynamicObjectType type, Map<String, Object> row, String path) {
        int dot = path.indexOf('.');
        String head = dot < 0 ? path : path.substring(0, dot);
        String rest = dot < 0 ? null : path.substring(dot + 1);
        DynamicProperty p = type.getProperty(head);
        if (p == null) {
            throw new IllegalArgumentException(type.getName() + " has no field " + head);
        }
        Object v = row.get(head);
        List<Object> result = new ArrayList<>();
        if (rest == null || "id".equals(rest) && p instanceof DynamicComplexProperty) {
            if (v instanceof Map && "mltext".equals(p.getKind())) {
                result.addAll(((Map<?, ?>) v).values());
            } else if (v instanceof List && "mulbasedata".equals(p.getKind())) {
                result.addAll((List<?>) v);
            } else {
                result.add(v);
            }
        } else if (p instanceof DynamicComplexProperty) {
            String entity = ((DynamicComplexProperty) p).getBaseEntityId();
            Map<String, Object> ref = v == null ? null : Store.get().table(entity).get(((Number) v).longValue());
            result.addAll(values(Schema.type(entity), ref == null ? Collections.emptyMap() : ref, rest));
        } else if ("mulbasedata".equals(p.getKind())) {
            DynamicObjectType item = ((DynamicCollectionProperty) p).getItemType();
            for (Object id : v == null ? Collections.emptyList() : (List<?>) v) {
                result.addAll(values(item, Map.of("fbasedataid", id, "fbasedataid_id", id), rest));
            }
            checkPath(item, rest);
        } else if ("entry".equals(p.getKind())) {
            DynamicObjectType item = ((DynamicCollectionProperty) p).getItemType();
            for (Object r : v == null ? Collections.emptyList() : (List<?>) v) {
                result.addAll(values(item, (Map<String, Object>) r, rest));
            }
            checkPath(item, rest);
        } else {
            throw new IllegalArgumentException(type.getName() + "." + head + " has no field " + rest);
        }
        if (result.isEmpty()) {
            result.add(null);
        }
        return result;
    }

    private boolean match(Object actual) {
        if (cp.contains("<") && !cp.equals("<>") || cp.contains(">")) {
            if (actual == null || value == null) {
                return false;
            }
        }
        switch (cp) {
            case "=":
                return same(actual, value);
            case "!=":
            case "<>":
                return !same(actual, value);
            case "in":
                return items(value).stream().anyMatch(item -> same(actual, item));
            case "not in":
                return items(value).stream().noneMatch(item -> same(actual, item));
            case "like":
                // Only % is a wildcard here and an underscore matches itself, unlike SQL LIKE,
                // where _ stands for any one character.
                return actual != null && value != null
                        && actual.toString().matches(("\\Q" + value + "\\E").replace("%", "\\E.*\\Q"));
            case "<":
                return compare(actual, value) < 0;
            case "<=":
                return compare(actual, value) <= 0;
            case ">":
                return compare(actual, value) > 0;
            case ">=":
                return compare(actual, value) >= 0;
            default:
                throw new IllegalArgumentException("unknown operator " + cp);
        }
    }

    private static List<Object> items(Object value) {
        if (value instanceof Collection) {
            return new ArrayList<>((Collection<?>) value);
        }
        List<Object> items = new ArrayList<>();
        if (value != null && value.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(value); i++) {
                items.add(Array.get(value, i));
            }
        } else {
            items.add(value);
        }
        return items;
    }

    private static boolean same(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return bool(a) == bool(b);
        }
        if (a instanceof Number || b instanceof Number || a instanceof Date) {
            try {
                return compare(a, b) == 0;
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return a.toString().equals(b.toString());
    }

    private static boolean bool(Object v) {
        return v instanceof Boolean ? (Boolean) v : "1".equals(v.toString()) || "true".equalsIgnoreCase(v.toString());
    }

    /** Numbers as numbers, dates as instants, else as text. */
    private static int compare(Object a, Object b) {
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        if (a instanceof Number || b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        }
        return a.toString().compareTo(b.toString());
    }
}
