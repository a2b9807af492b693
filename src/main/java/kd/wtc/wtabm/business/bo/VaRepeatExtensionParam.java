/*
 * Carries the leave bills that the overlap checks in VaBillRepeatService read through getBills; of
 * the constructor's arguments, only the bill list is kept.
 */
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

    public VaRepeatExtensionParam(List<DynamicObject> bills, UnifyBillApplyAttr applyAttr) {
        this.bills = bills;
    }

    /**
     * This is the same list instance the caller passed in, so both overlap checks see the caller's
     * bills as they are.
     */
    public List<DynamicObject> getBills() {
        return bills;
    }

    /** 重叠校验不读取自动操作器与起止方式 */
    public void setVaAutoOperator(VaAutoOperator vaAutoOperator) {
    }

    public void setUseStartOrEnd(boolean useStartOrEnd) {
    }
}
