// Stand-in for the business platform: the outcome of an operation.
package kd.bos.entity.operate.result;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.entity.validate.ValidateResultCollection;

public class OperationResult {
    private final ValidateResultCollection validateResult = new ValidateResultCollection();

    public boolean isSuccess() {
        return validateResult.getValidateErrors().isEmpty();
    }

    public ValidateResultCollection getValidateResult() {
        return validateResult;
    }

    public List<IOperateInfo> getAllErrorOrValidateInfo() {
        return validateResult.getValidateErrors().stream().flatMap(result -> result.getAllErrorInfo().stream())
                .collect(Collectors.toList());
    }
}
