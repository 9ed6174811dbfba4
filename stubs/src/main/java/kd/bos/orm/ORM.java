// Stand-in for the business platform's object-relational layer: new ids from the store; a query's
// rows as plain objects (one field per column, typed by the column's values).
package kd.bos.orm;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.host.Store;

public class ORM {
    public static ORM create() {
        return new ORM();
    }

    /** n new ids for the entity, none of them stored. */
    public long[] genLongIds(String entityName, int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = Store.get().newId(entityName);
        }
        return ids;
    }

    public DynamicObjectCollection toPlainDynamicObjectCollection(DataSet dataSet) {
        DynamicObjectType type = new DynamicObjectType("dataset");
        for (int i = 0; i < dataSet.getColumns().size(); i++) {
            type.addProperty(new DynamicProperty(dataSet.getColumns().get(i), kind(dataSet, i), null, false));
        }
        DynamicObjectCollection rows = new DynamicObjectCollection(type);
        for (Object[] values : dataSet.getRows()) {
            DynamicObject row = new DynamicObject(type);
            for (int i = 0; i < values.length; i++) {
                row.set(dataSet.getColumns().get(i), values[i]);
            }
            rows.add(row);
        }
        return rows;
    }

    /**
     * The kind comes from each column's first non-null value (Long gives long, other numbers int,
     * all-null text), unlike the platform's DataSet, whose columns have declared types.
     */
    private static String kind(DataSet dataSet, int column) {
        Object sample = dataSet.getRows().stream().map(row -> row[column]).filter(v -> v != null).findFirst().orElse(null);
        if (sample instanceof Long) {
            return "long";
        }
        if (sample instanceof Number) {
            return "int";
        }
        if (sample instanceof Boolean) {
            return "boolean";
        }
        return sample instanceof java.util.Date ? "date" : "text";
    }
}
