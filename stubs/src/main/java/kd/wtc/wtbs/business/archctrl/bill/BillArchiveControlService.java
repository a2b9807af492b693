/* Stand-in for the attendance base platform's archive-control check (outside code, not part of this project): entries whose attendance file is archived (wtp_archive rows in the in-memory store) up to or past their start day are blocked. */
package kd.wtc.wtbs.business.archctrl.bill;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.archctrl.BillArchiveControlCheckParam;
import kd.wtc.wtbs.common.archctrl.VaBillEntityProp;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtbs.common.util.WTCStringUtils;

public class BillArchiveControlService {

    private final BillArchiveControlCheckParam param;

    private BillArchiveControlService(BillArchiveControlCheckParam param) {
        this.param = param;
    }

    public static BillArchiveControlService newInstance(BillArchiveControlCheckParam param, Object extParam) {
        return new BillArchiveControlService(param);
    }

    /** Entry id -> messages, for the blocked entries of all bills. */
    public Map<Long, List<String>> validateBillsArchCtrl() {
        Map<Long, List<String>> result = new LinkedHashMap<>();
        validateCurrentBillsArchCtrl().values().forEach(result::putAll);
        return result;
    }

    /** Bill id -> entry id -> messages, for the blocked entries. */
    public Map<Long, Map<Long, List<String>>> validateCurrentBillsArchCtrl() {
        Map<Long, Map<Long, List<String>>> result = new LinkedHashMap<>();
        List<DynamicObject> bills = param.getBillDys();
        if (bills == null || bills.isEmpty() || "discard".equals(param.getOpKey())) {
            return result;
        }
        VaBillEntityProp prop = param.getEntityProp();
        Map<Long, LocalDate> archivedTo = archivedDays(bills, prop);
        String opName = WTCStringUtils.isEmpty(param.getOpName()) ? param.getOpKey() : param.getOpName();
        for (DynamicObject bill : bills) {
            LocalDate archiveDay = archivedTo.get(WTCDynamicObjectUtils.getBaseDataId(bill, prop.getAttFile()));
            if (archiveDay == null) {
                continue;
            }
            for (DynamicObject entry : bill.getDynamicObjectCollection(prop.getEntryEntity())) {
                LocalDate startDay = WTCDateUtils.toLocalDate(entry.getDate(prop.getEntryStartDate()));
                if (startDay == null || archiveDay.isBefore(startDay)) {
                    continue;
                }
                String msg = WTCStringUtils.format(ResManager.loadKDString(
                        "单据%1$s的考勤档案已归档至%2$s，不能执行%3$s操作。",
                        "BillArchiveControlService_0", "wtc-wtbs-business"),
                        bill.getString(prop.getBillNo()), WTCInteDateUtil.formatLocalDateBySysTzAndUserFmt(archiveDay), opName);
                result.computeIfAbsent(bill.getLong("id"), k -> new LinkedHashMap<>())
                        .computeIfAbsent(entry.getLong("id"), k -> new ArrayList<>()).add(msg);
            }
        }
        return result;
    }

    /** Attendance-file boid -> latest archived day. */
    private Map<Long, LocalDate> archivedDays(List<DynamicObject> bills, VaBillEntityProp prop) {
        Set<Long> boIds = new HashSet<>();
        bills.forEach(bill -> boIds.add(WTCDynamicObjectUtils.getBaseDataId(bill, prop.getAttFile())));
        boIds.remove(0L);
        Map<Long, LocalDate> archivedTo = new HashMap<>();
        if (boIds.isEmpty()) {
            return archivedTo;
        }
        DynamicObject[] rows = new HRBaseServiceHelper("wtp_archive")
                .queryOriginalArray("attfile,archivedate", new QFilter[]{new QFilter("attfile", "in", boIds)});
        for (DynamicObject row : rows) {
            LocalDate day = WTCDateUtils.toLocalDate(row.getDate("archivedate"));
            if (day != null) {
                archivedTo.merge(WTCDynamicObjectUtils.getBaseDataId(row, "attfile"), day,
                        (a, b) -> a.isAfter(b) ? a : b);
            }
        }
        return archivedTo;
    }
}
