// Stand-in for the business platform: a plug-in of an operation, named in the entity's schema
// ("plugins": {"save": [class]}); it runs before the objects are stored.
package kd.bos.entity.plugin;

import kd.bos.dataentity.entity.DynamicObject;

public abstract class AbstractOperationServicePlugIn {
    public void beforeExecuteOperationTransaction(DynamicObject[] dataEntities) {
    }
}
