/* Stand-in for the attendance base platform's leave auto-operator (outside code, not part of this project): the bills and apply attributes of one leave operation. */
package kd.wtc.wtbs.business.web.applybill.operatecore.va;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;

public class VaAutoOperator {

    private final List<DynamicObject> billDys;
    private final UnifyBillApplyAttr applyAttr;
    private boolean useStartOrEnd;

    public VaAutoOperator(List<DynamicObject> billDys, UnifyBillApplyAttr applyAttr) {
        this.billDys = billDys;
        this.applyAttr = applyAttr;
    }

    public List<DynamicObject> getBillDys() {
        return billDys;
    }

    public UnifyBillApplyAttr getApplyAttr() {
        return applyAttr;
    }

    public boolean isUseStartOrEnd() {
        return useStartOrEnd;
    }

    public void setUseStartOrEnd(boolean useStartOrEnd) {
        this.useStartOrEnd = useStartOrEnd;
    }
}
