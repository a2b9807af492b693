/*
 * Stand-in for the host platform's validation context (outside code, not part of this project):
 * shared by all validators of one operation.
 */
package kd.bos.entity.validate;

public class ValidateContext {

    private final ValidateResultCollection validateResults = new ValidateResultCollection();

    public ValidateResultCollection getValidateResults() {
        return validateResults;
    }
}
