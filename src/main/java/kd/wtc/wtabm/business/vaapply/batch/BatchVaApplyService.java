/*
 * Checks the required data of a batch leave bill through one shared instance: an organization, at
 * least one person row, and for each row an attendance file and at least one leave detail.
 * Messages are collected into one BillResponse, with row problems numbered from 1.
 */
package kd.wtc.wtabm.business.vaapply.batch;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.util.WTCStringUtils;

/**
 * 批量休假单服务
 */
public final class BatchVaApplyService {

    /**
     * Eager single instance; the private constructor leaves getInstance as the only access.
     */
    private static final BatchVaApplyService INSTANCE = new BatchVaApplyService();

    private BatchVaApplyService() {
    }

    public static BatchVaApplyService getInstance() {
        return INSTANCE;
    }

    /**
     * 数据规则校验：组织、分摊行、考勤档案、休假明细必填
     */
    public BillResponse checkDataRule(DynamicObject batchBill) {
        BillResponse response = new BillResponse();
        // This is checked before the rows, so a missing organization is reported even when the
        // rows are missing too.
        if (WTCDynamicObjectUtils.getBaseDataId(batchBill, "org") == 0L) {
            response.addError(ResManager.loadKDString("请选择组织。", "BatchVaApplyService_0", "wtc-wtabm-business"));
        }
        DynamicObjectCollection rows = batchBill.getDynamicObjectCollection("entryentity");
        if (rows.isEmpty()) {
            response.addError(ResManager.loadKDString("请至少添加一行休假人员。", "BatchVaApplyService_1", "wtc-wtabm-business"));
            // With no rows there is nothing more to check, so the response returns with this error
            // plus any organization error.
            return response;
        }
        for (int index = 0; index < rows.size(); index++) {
            DynamicObject rowDy = rows.get(index);
            // Index 0 is reported as row 1; both row checks run, so one row can yield two
            // messages.
            if (WTCDynamicObjectUtils.getBaseDataId(rowDy, "attfile") == 0L) {
                response.addError(WTCStringUtils.format(ResManager.loadKDString("第%s行：考勤档案不能为空。",
                        "BatchVaApplyService_2", "wtc-wtabm-business"), index + 1));
            }
            if (rowDy.getDynamicObjectCollection("subentryentity").isEmpty()) {
                response.addError(WTCStringUtils.format(ResManager.loadKDString("第%s行：休假明细不能为空。",
                        "BatchVaApplyService_3", "wtc-wtabm-business"), index + 1));
            }
        }
        return response;
    }
}
