/*
 * Applies three pieces of leave-bill logic to loaded bill objects: it copies each entry's one-time
 * flag from its vacation type, widens the header start and end to span all entry dates, and
 * decides whether a bill may be changed. The first two change the bills in place and return
 * nothing, so callers read the results from the same objects afterwards. couldChange is static and
 * reads only the isnotleave flag.
 */
package kd.wtc.wtabm.business.vaapply;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.wtc.wtbs.business.web.applybill.operatecore.va.VaAutoOperator;
import kd.wtc.wtbs.common.model.BillResponse;

/**
 * 休假单服务：分录一次性标识、单据头起止时间、可否变更
 */
public class VaApplyService {

    /**
     * 分录的 isdisposable 取自其休假类型
     */
    public void resetBillEntryDisposable(List<DynamicObject> bills, VaAutoOperator operator) {
        for (DynamicObject bill : bills) {
            for (DynamicObject entry : bill.getDynamicObjectCollection("entryentity")) {
                DynamicObject vaType = entry.getDynamicObject("entryvacationtype");
                // An entry without a vacation type keeps whatever isdisposable value it already
                // had.
                if (vaType != null) {
                    entry.set("isdisposable", vaType.getBoolean("isdisposable"));
                }
            }
        }
    }

    /**
     * 单据头开始/结束时间 = 分录最早开始 / 最晚结束；无分录日期时不变
     */
    public void syncEntryTimeToMain(DynamicObject bill) {
        DynamicObjectCollection entries = bill.getDynamicObjectCollection("entryentity");
        Date startDate = null;
        Date endDate = null;
        // Null dates are skipped one side at a time, so an entry with only a start still counts
        // toward the earliest start. Example: entries 3rd–5th and 1st–2nd give header start 1st
        // and end 5th.
        for (DynamicObject entry : entries) {
            Date entryStart = entry.getDate("entrystartdate");
            Date entryEnd = entry.getDate("entryenddate");
            if (entryStart != null && (startDate == null || entryStart.before(startDate))) {
                startDate = entryStart;
            }
            if (entryEnd != null && (endDate == null || entryEnd.after(endDate))) {
                endDate = entryEnd;
            }
        }
        // Each side is written separately, so a bill whose entries all lack end dates still gets
        // its start updated.
        if (startDate != null) {
            bill.set("startdate", startDate);
        }
        if (endDate != null) {
            bill.set("enddate", endDate);
        }
    }

    /**
     * 可否变更：不休假的单据不能变更
     */
    public static BillResponse couldChange(DynamicObject bill, String entityKey, String appId) {
        // A bill marked isnotleave is rejected with a localized message; every other bill
        // succeeds.
        if (bill.getBoolean("isnotleave")) {
            return BillResponse.error(ResManager.loadKDString("不休假的单据不能变更。", "VaApplyService_0", "wtc-wtabm-business"));
        }
        return BillResponse.success();
    }
}
