/*
 * Business-rule validator whose empty validate override examines nothing and reports no errors.
 */
package kd.wtc.wtabm.opplugin.web.validation;

import kd.hr.hbp.business.bizrule.validate.validator.AbstractHRBizRuleBaseValidator;

public class VaAdviceAndAfterValidator extends AbstractHRBizRuleBaseValidator {
    @Override
    public void validate() {
    }

}
