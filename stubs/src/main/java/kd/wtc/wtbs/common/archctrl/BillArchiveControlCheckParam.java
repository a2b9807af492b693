/* Stand-in for the attendance base platform's archive-control check parameter (outside code, not part of this project). */
package kd.wtc.wtbs.common.archctrl;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;

public class BillArchiveControlCheckParam {

    private final List<DynamicObject> billDys;
    private final VaBillEntityProp entityProp;
    private final String opKey;
    private String opName;

    public BillArchiveControlCheckParam(List<DynamicObject> billDys, VaBillEntityProp entityProp, String opKey) {
        this.billDys = billDys;
        this.entityProp = entityProp;
        this.opKey = opKey;
    }

    public List<DynamicObject> getBillDys() {
        return billDys;
    }

    public VaBillEntityProp getEntityProp() {
        return entityProp;
    }

    public String getOpKey() {
        return opKey;
    }

    public String getOpName() {
        return opName;
    }

    public void setOpName(String opName) {
        this.opName = opName;
    }

    /** The bill type, app and entity are not read by this stand-in. */
    public void setBillTypeEnum(BillTypeEnum billTypeEnum) {
    }

    public void setAppId(String appId) {
    }

    public void setEntityId(String entityId) {
    }
}
