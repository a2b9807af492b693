/* Stand-in for the attendance base platform's validation-context helpers (outside code, not part of this project). */
package kd.wtc.wtbs.business.web.applybill.validation.utils;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.hr.hbp.business.bizrule.validate.validator.BizValidateContext;
import kd.wtc.wtbs.business.web.applybill.operatecore.va.VaAutoOperator;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;

public class BillValidationContextUtils {

    /** Context name of the operation's VaAutoOperator. */
    public static final String AUTO_OPERATOR = "autoOperator";

    /** Context name of the ApplyBillCheckEnum. */
    public static final String APPLY_BILL_CHECK = "applyBillCheck";

    private BillValidationContextUtils() {
    }

    public static BizValidateContext getBizValidateContext(AddValidatorsEventArgs args) {
        return new BizValidateContext();
    }

    public static void initParamsToContext(BizValidateContext context, VaAutoOperator operator, ApplyBillCheckEnum check) {
        if (context == null) {
            return;
        }
        context.put(AUTO_OPERATOR, operator);
        context.put(APPLY_BILL_CHECK, check);
    }
}
