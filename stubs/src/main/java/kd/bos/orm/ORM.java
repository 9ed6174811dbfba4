// Stand-in for the business platform's object-relational layer: new ids from the store.
package kd.bos.orm;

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
}
