package kd.wtc.wtabm.business.bo;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.web.applybill.operatecore.va.VaAutoOperator;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;

/**
 * 休假单重叠校验参数
 */
public class VaRepeatExtensionParam {

    private final List<DynamicObject> bills;

    private final UnifyBillApplyAttr applyAttr;

    private VaAutoOperator vaAutoOperator;

    private boolean useStartOrEnd;

    public VaRepeatExtensionParam(List<DynamicObject> bills, UnifyBillApplyAttr applyAttr) {
        this.bills = bills;
        this.applyAttr = applyAttr;
    }

    public List<DynamicObject> getBills() {
        return bills;
    }

    public void setVaAutoOperator(VaAutoOperator vaAutoOperator) {
        this.vaAutoOperator = vaAutoOperator;
    }

    public void setUseStartOrEnd(boolean useStartOrEnd) {
        this.useStartOrEnd = useStartOrEnd;
    }
}
