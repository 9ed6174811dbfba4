// Stand-in for the business platform: loads stored business data.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;

public final class BusinessDataServiceHelper {
    private BusinessDataServiceHelper() {
    }

    /** The stored row of the entity with this id, or null. */
    public static DynamicObject loadSingle(Object pk, String entityName) {
        return Store.get().load(entityName, pk);
    }
}
