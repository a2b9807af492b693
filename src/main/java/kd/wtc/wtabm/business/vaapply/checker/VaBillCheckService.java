/*
 * Checks a list of leave bills and gathers every error and warning into one BillResponse. For each
 * bill it checks that each entry ends after it starts and that an attachment is present where the
 * leave type requires one. Only when applyAttr asks for warnings does it also compare the leave
 * type's required work years with the employee's service. A failed check does not stop the others,
 * so one call reports every problem across all bills.
 */
package kd.wtc.wtabm.business.vaapply.checker;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.Period;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.wtc.wtabm.business.vaapply.VaBaseService;
import kd.wtc.wtbs.business.web.applybill.operatecore.va.VaAutoOperator;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;

/**
 * 休假单完整校验：分录起止时间、附件、工龄（警告）
 */
public class VaBillCheckService {

    private final List<DynamicObject> bills;

    private final UnifyBillApplyAttr applyAttr;

    public VaBillCheckService(ApplyBillCheckEnum checkEnum, UnifyBillEnum unifyBillEnum, List<DynamicObject> bills,
        VaAutoOperator operator, UnifyBillApplyAttr applyAttr) {
        this.bills = bills;
        this.applyAttr = applyAttr;
    }

    /**
     * 校验全部单据，错误与警告记入同一个结果，data 为第一张单据
     */
    public BillResponse checkAll() {
        BillResponse response = new BillResponse();
        // With null or no bills the response has neither data nor messages.
        if (bills == null || bills.isEmpty()) {
            return response;
        }
        // Data is the first bill even when later bills add errors.
        response.setData(bills.get(0));
        for (DynamicObject bill : bills) {
            checkEntryTime(bill, response);
            checkAttachment(bill, response);
            // Errors are always checked; the work years warning depends on the attribute flag.
            if (applyAttr.isCheckWarning()) {
                checkWorkYears(bill, response);
            }
        }
        return response;
    }

    /** 分录结束时间必须晚于开始时间 */
    private void checkEntryTime(DynamicObject bill, BillResponse response) {
        DynamicObjectCollection entries = bill.getDynamicObjectCollection("entryentity");
        for (int i = 0; i < entries.size(); i++) {
            Date start = entries.get(i).getDate("entrystartdate");
            Date end = entries.get(i).getDate("entryenddate");
            // Rows missing either time are skipped. The check uses after strictly, so an equal
            // start and end is an error. Row numbers are 1-based: index 0 is reported as row 1.
            if (start != null && end != null && !end.after(start)) {
                response.addError(WTCStringUtils.format(ResManager.loadKDString("第%s行的结束时间必须晚于开始时间。",
                    "VaBillCheckService_0", "wtc-wtabm-business"), i + 1));
            }
        }
    }

    /** 休假类型要求附件时，单据须有附件（每个类型提示一次） */
    private void checkAttachment(DynamicObject bill, BillResponse response) {
        // Attachments are keyed by the bill id as text. Any attachment found for the bill
        // satisfies every leave type on it.
        Map<String, List<Map<String, Object>>> attachments = applyAttr.getAttachments();
        List<Map<String, Object>> billAttachments = attachments == null ? null
            : attachments.get(String.valueOf(bill.getLong("id")));
        if (billAttachments != null && !billAttachments.isEmpty()) {
            return;
        }
        // Each leave type is reported once per bill, even when several entries use it.
        Set<Long> reported = new HashSet<>(4);
        for (DynamicObject entry : bill.getDynamicObjectCollection("entryentity")) {
            DynamicObject vaType = entry.getDynamicObject("entryvacationtype");
            // Only the value "1" of isneedattachment demands an attachment; the add call on the
            // set filters out repeats.
            if (vaType != null && "1".equals(vaType.getString("isneedattachment")) && reported.add(vaType.getLong("id"))) {
                response.addError(WTCStringUtils.format(ResManager.loadKDString("休假类型%s需要上传附件。",
                    "VaBillCheckService_1", "wtc-wtabm-business"), VaBaseService.getInstance().getTypeName(vaType)));
            }
        }
    }

    /** 休假类型要求的工龄大于员工入职日至分录开始的整年数时警告；无入职日期按 0 年 */
    private void checkWorkYears(DynamicObject bill, BillResponse response) {
        DynamicObject employee = bill.getDynamicObject("employee");
        // A missing employee or join date leaves the service at 0 years.
        Date joinDate = employee == null ? null : employee.getDate("joindate");
        DynamicObjectCollection entries = bill.getDynamicObjectCollection("entryentity");
        for (int i = 0; i < entries.size(); i++) {
            DynamicObject entry = entries.get(i);
            DynamicObject vaType = entry.getDynamicObject("entryvacationtype");
            Date start = entry.getDate("entrystartdate");
            BigDecimal workYears = vaType == null ? BigDecimal.ZERO : vaType.getBigDecimal("workyears");
            // Rows without a start are skipped, as are rows whose type needs no positive number of
            // years. A null type counts as ZERO.
            if (start == null || workYears.signum() <= 0) {
                continue;
            }
            int years = 0;
            if (joinDate != null) {
                LocalDate join = WTCDateUtils.toLocalDate(joinDate);
                LocalDate startDay = WTCDateUtils.toLocalDate(start);
                // Period counts whole years only. For example, joining 2025-01-01 and starting
                // 2026-03-02 gives 1. A start on or before the join day gives 0.
                years = startDay.isAfter(join) ? Period.between(join, startDay).getYears() : 0;
            }
            // Warns when the required years exceed the service: 3 against 1 warns, and so does 1.5
            // against 1.
            if (workYears.compareTo(BigDecimal.valueOf(years)) > 0) {
                // stripTrailingZeros prints a required value such as 3.00 as 3.
                response.addWarning(WTCStringUtils.format(ResManager.loadKDString("第%s行休假类型%s要求工龄满%s年，员工工龄为%s年。",
                    "VaBillCheckService_2", "wtc-wtabm-business"), i + 1, VaBaseService.getInstance().getTypeName(vaType),
                    workYears.stripTrailingZeros().toPlainString(), years));
            }
        }
    }
}
