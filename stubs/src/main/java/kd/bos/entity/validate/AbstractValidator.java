/*
 * Stand-in for the host platform's validator base (outside code, not part of this project). The
 * operation engine (the runner) hands each validator the operation's bills and shared context,
 * then calls initialize() and validate().
 */
package kd.bos.entity.validate;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.ExtendedDataEntity;

public abstract class AbstractValidator {

    protected ExtendedDataEntity[] dataEntities;

    private ValidateContext validateContext;

    private final ValidateResult validateResult = new ValidateResult();

    private String entityKey;

    private String operateKey;

    private String operationName;

    private OperateOption option;

    private ValidatePriority validatePriority = ValidatePriority.Default;

    public abstract void validate();

    public void initialize() {
    }

    /**
     * Called by the operation engine before initialize().
     */
    public void prepare(ValidateContext validateContext, ExtendedDataEntity[] dataEntities, String entityKey,
                        String operateKey, String operationName, OperateOption option) {
        this.validateContext = validateContext;
        this.dataEntities = dataEntities;
        this.entityKey = entityKey;
        this.operateKey = operateKey;
        this.operationName = operationName;
        this.option = option;
        validateContext.getValidateResults().getValidateErrors().add(validateResult);
    }

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public String getEntityKey() {
        return entityKey;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public String getOperationName() {
        return operationName;
    }

    public OperateOption getOption() {
        return option;
    }

    public ValidateContext getValidateContext() {
        return validateContext;
    }

    public ValidateResult getValidateResult() {
        return validateResult;
    }

    public ValidatePriority getValidatePriority() {
        return validatePriority;
    }

    public void setValidatePriority(ValidatePriority validatePriority) {
        this.validatePriority = validatePriority;
    }

    /**
     * The bills that have an error from any validator of this operation so far.
     */
    public List<ExtendedDataEntity> getFalseDataEntities() {
        return validateContext.getValidateResults().getValidateErrors().stream()
                .flatMap(result -> result.getAllErrorInfo().stream())
                .filter(ValidationErrorInfo::isError)
                .map(ValidationErrorInfo::getDataEntity)
                .distinct().collect(Collectors.toList());
    }

    public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        add(dataEntity, ErrorLevel.Error, message);
    }

    public void addFatalErrorMessage(ExtendedDataEntity dataEntity, String message) {
        add(dataEntity, ErrorLevel.FatalError, message);
    }

    public void addWarningMessage(ExtendedDataEntity dataEntity, String message) {
        add(dataEntity, ErrorLevel.Warning, message);
    }

    public void addPromptInfo(ExtendedDataEntity dataEntity, String message) {
        add(dataEntity, ErrorLevel.Prompt, message);
    }

    private void add(ExtendedDataEntity dataEntity, ErrorLevel level, String message) {
        validateResult.getAllErrorInfo().add(new ValidationErrorInfo(dataEntity, level, message));
    }
}
