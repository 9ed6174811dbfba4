// Stand-in for the business platform's parameter service: an organisation's app parameter is a row of
// bos_sysparameter (org, key, value).
package kd.bos.servicehelper.parameter;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class SystemParamServiceHelper {

    /** The parameter's value for the org, null when unset. */
    public static String loadAppParameter(Long orgId, String key) {
        List<DynamicObject> rows = Store.get().query("bos_sysparameter",
                new QFilter("org", "=", orgId), new QFilter("key", "=", key));
        return rows.isEmpty() ? null : rows.get(0).getString("value");
    }
}
