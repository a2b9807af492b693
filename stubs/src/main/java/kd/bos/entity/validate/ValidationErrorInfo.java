/*
 * Stand-in for the host platform's validation message (outside code, not part of this project).
 */
package kd.bos.entity.validate;

import kd.bos.entity.ExtendedDataEntity;

public class ValidationErrorInfo {

    private final ExtendedDataEntity dataEntity;

    private final ErrorLevel level;

    private final String message;

    public ValidationErrorInfo(ExtendedDataEntity dataEntity, ErrorLevel level, String message) {
        this.dataEntity = dataEntity;
        this.level = level;
        this.message = message;
    }

    public ExtendedDataEntity getDataEntity() {
        return dataEntity;
    }

    public ErrorLevel getLevel() {
        return level;
    }

    public String getMessage() {
        return message;
    }

    public boolean isError() {
        return level == ErrorLevel.Error || level == ErrorLevel.FatalError;
    }
}
