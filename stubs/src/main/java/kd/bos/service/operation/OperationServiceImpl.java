// Stand-in for the business platform: runs an operation on objects. Only "save": each object's
// must-input fields are checked; objects with errors are reported and not stored. With the variable
// callType "onlyValidate" nothing is stored and no plug-in runs; otherwise the entity's save plug-ins
// run on the objects without errors, which are then stored.
package kd.bos.service.operation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.host.Store;

public class OperationServiceImpl {

    public OperationResult localInvokeOperation(String operationKey, DynamicObject[] dataEntities, OperateOption option) {
        // Any key other than save throws here, whereas the platform's operation service also runs
        // other operations such as delete, submit and audit.
        if (!"save".equals(operationKey)) {
            throw new UnsupportedOperationException(operationKey);
        }
        OperationResult result = new OperationResult();
        List<DynamicObject> valid = new ArrayList<>();
        for (DynamicObject object : dataEntities) {
            ValidateResult errors = new ValidateResult();
            for (IDataEntityProperty p : object.getDynamicObjectType().getProperties()) {
                DynamicProperty property = (DynamicProperty) p;
                if (property.isMustInput() && isEmpty(object.get(property.getName()))) {
                    errors.getAllErrorInfo().add(new OperateErrorInfo(object.getPkValue(), "“" + property.getDisplayName() + "”不能为空"));
                }
            }
            if (errors.getAllErrorInfo().isEmpty()) {
                valid.add(object);
            } else {
                result.getValidateResult().getValidateErrors().add(errors);
            }
        }
        if ("onlyValidate".equals(option.getVariableValue("callType")) || valid.isEmpty()) {
            return result;
        }
        DynamicObject[] saving = valid.toArray(new DynamicObject[0]);
        MainEntityType type = (MainEntityType) saving[0].getDynamicObjectType();
        // Only the beforeExecuteOperationTransaction event of each plug-in is called, whereas the
        // platform also raises others such as onAddValidators, beginOperationTransaction and
        // afterExecuteOperationTransaction.
        for (String plugin : type.getPlugins().getOrDefault("save", Collections.emptyList())) {
            try {
                ((AbstractOperationServicePlugIn) Class.forName(plugin).getDeclaredConstructor().newInstance())
                        .beforeExecuteOperationTransaction(saving);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("save plug-in " + plugin, e);
            }
        }
        valid.forEach(Store.get()::save);
        return result;
    }

    private static boolean isEmpty(Object value) {
        if (value instanceof LocaleString) {
            return ((LocaleString) value).getLocaleValue() == null || ((LocaleString) value).getLocaleValue().trim().isEmpty();
        }
        return value == null || value.toString().trim().isEmpty() || value instanceof Collection && ((Collection<?>) value).isEmpty();
    }
}
