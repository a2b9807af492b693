/* Stand-in for the attendance base platform's unified bill apply attributes (outside code, not part of this project): what one bill operation carries to the checks. */
package kd.wtc.wtbs.common.model.bill.unifybill;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.enums.bill.unify.BillSourceTypeEnum;

public class UnifyBillApplyAttr {

    private boolean checkWarning;
    private Map<String, List<Map<String, Object>>> attachments;

    /** The app, file-authority entity, bills, entity, operation and source are not read by this stand-in. */
    public UnifyBillApplyAttr(String appId, String attFileF7AuthEntity) {
    }

    public void setBillDys(List<DynamicObject> billDys) {
    }

    public boolean isCheckWarning() {
        return checkWarning;
    }

    public void setCheckWarning(boolean checkWarning) {
        this.checkWarning = checkWarning;
    }

    public void setEntityNumber(String entityNumber) {
    }

    public void setOpKey(String opKey) {
    }

    /** Attachments by bill id (as String). */
    public Map<String, List<Map<String, Object>>> getAttachments() {
        return attachments;
    }

    public void setAttachments(Map<String, List<Map<String, Object>>> attachments) {
        this.attachments = attachments;
    }

    public void setSourceType(BillSourceTypeEnum sourceType) {
    }
}
