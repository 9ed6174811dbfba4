// Stand-in for the HR base platform: data access to one entity over the platform's store. The field
// lists are checked against the schema; the objects handed out carry every field of the entity.
package kd.hr.hbp.business.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.host.Schema;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {
    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    private List<DynamicObject> select(String fields, QFilter[] filters) {
        if (fields != null) {
            for (String field : fields.split(",")) {
                if (!field.trim().isEmpty()) {
                    QFilter.checkPath(Schema.type(entityName), field.trim());
                }
            }
        }
        return Store.get().query(entityName, filters);
    }

    public DynamicObject[] queryOriginalArray(String fields, QFilter[] filters) {
        return select(fields, filters).toArray(new DynamicObject[0]);
    }

    public DynamicObjectCollection queryOriginalCollection(String fields, QFilter[] filters) {
        DynamicObjectCollection rows = new DynamicObjectCollection(Schema.type(entityName));
        rows.addAll(select(fields, filters));
        return rows;
    }

    public DynamicObject queryOne(String fields, Object pk) {
        List<DynamicObject> rows = select(fields, new QFilter[] {new QFilter("id", "=", pk)});
        return rows.isEmpty() ? null : rows.get(0);
    }

    public DynamicObject loadDynamicObject(Object pk) {
        return pk == null ? null : Store.get().load(entityName, pk);
    }

    /** A new object of the entity, every field empty, id 0. */
    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(Schema.type(entityName));
    }

    /** Stores the objects (new ids where 0), replacing the rows of their ids. */
    public void save(DynamicObject[] objects) {
        for (DynamicObject object : objects) {
            Store.get().save(object);
        }
    }

    /** Deletes the rows that meet the filters. */
    public void deleteByFilter(QFilter[] filters) {
        for (DynamicObject row : Store.get().query(entityName, filters)) {
            Store.get().delete(entityName, row.getLong("id"));
        }
    }
}
