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
    private BillTypeEnum billTypeEnum;
    private String appId;
    private String entityId;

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

    public BillTypeEnum getBillTypeEnum() {
        return billTypeEnum;
    }

    public void setBillTypeEnum(BillTypeEnum billTypeEnum) {
        this.billTypeEnum = billTypeEnum;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }
}
