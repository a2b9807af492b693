/* Stand-in for the attendance base platform's unified bill apply attributes (outside code, not part of this project): what one bill operation carries to the checks. */
package kd.wtc.wtbs.common.model.bill.unifybill;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.enums.bill.unify.BillSourceTypeEnum;

public class UnifyBillApplyAttr {

    private final String appId;
    private final String attFileF7AuthEntity;
    private List<DynamicObject> billDys;
    private boolean checkWarning;
    private String entityNumber;
    private String opKey;
    private Map<String, List<Map<String, Object>>> attachments;
    private BillSourceTypeEnum sourceType;

    public UnifyBillApplyAttr(String appId, String attFileF7AuthEntity) {
        this.appId = appId;
        this.attFileF7AuthEntity = attFileF7AuthEntity;
    }

    public String getAppId() {
        return appId;
    }

    public String getAttFileF7AuthEntity() {
        return attFileF7AuthEntity;
    }

    public List<DynamicObject> getBillDys() {
        return billDys;
    }

    public void setBillDys(List<DynamicObject> billDys) {
        this.billDys = billDys;
    }

    public boolean isCheckWarning() {
        return checkWarning;
    }

    public void setCheckWarning(boolean checkWarning) {
        this.checkWarning = checkWarning;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getOpKey() {
        return opKey;
    }

    public void setOpKey(String opKey) {
        this.opKey = opKey;
    }

    /** Attachments by bill id (as String). */
    public Map<String, List<Map<String, Object>>> getAttachments() {
        return attachments;
    }

    public void setAttachments(Map<String, List<Map<String, Object>>> attachments) {
        this.attachments = attachments;
    }

    public BillSourceTypeEnum getSourceType() {
        return sourceType;
    }

    public void setSourceType(BillSourceTypeEnum sourceType) {
        this.sourceType = sourceType;
    }
}
