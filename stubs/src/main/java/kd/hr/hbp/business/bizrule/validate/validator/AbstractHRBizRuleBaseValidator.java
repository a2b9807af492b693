/*
 * Stand-in for the HR platform's business-rule validator base (outside code, not part of this
 * project): a validator that carries a business-rule context.
 */
package kd.hr.hbp.business.bizrule.validate.validator;

import kd.bos.entity.validate.AbstractValidator;

public abstract class AbstractHRBizRuleBaseValidator extends AbstractValidator {

    private BizValidateContext bizValidateContext;

    public BizValidateContext getBizValidateContext() {
        return bizValidateContext;
    }

    public void setBizValidateContext(BizValidateContext bizValidateContext) {
        this.bizValidateContext = bizValidateContext;
    }
}
