/* Stand-in for the attendance base platform's leave auto-operator (outside code, not part of this project): whether one leave operation uses start or end times. */
package kd.wtc.wtbs.business.web.applybill.operatecore.va;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;

public class VaAutoOperator {

    private boolean useStartOrEnd;

    /** The bills and apply attributes are not read by this stand-in. */
    public VaAutoOperator(List<DynamicObject> billDys, UnifyBillApplyAttr applyAttr) {
    }

    public boolean isUseStartOrEnd() {
        return useStartOrEnd;
    }

    public void setUseStartOrEnd(boolean useStartOrEnd) {
        this.useStartOrEnd = useStartOrEnd;
    }
}
