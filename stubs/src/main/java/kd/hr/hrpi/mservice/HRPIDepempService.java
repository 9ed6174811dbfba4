// Stand-in for the personnel service (hrpi): employment records of organisation persons.
package kd.hr.hrpi.mservice;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class HRPIDepempService {

    /** The hrpi_empposorgrel rows whose depemp is one of the ids. */
    public List<DynamicObject> listEmpOrgrelDys(List<Long> depempIds) {
        return Store.get().query("hrpi_empposorgrel", new QFilter("depemp", "in", depempIds));
    }
}
