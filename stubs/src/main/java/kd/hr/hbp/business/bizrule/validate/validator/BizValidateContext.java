/*
 * Stand-in for the HR platform's business-rule context (outside code, not part of this project):
 * takes the named values of one operation for its validators.
 */
package kd.hr.hbp.business.bizrule.validate.validator;

public class BizValidateContext {

    /** Nothing here reads the values back. */
    public void put(String name, Object value) {
    }
}
