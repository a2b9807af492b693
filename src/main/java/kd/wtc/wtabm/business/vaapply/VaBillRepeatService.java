/*
 * Finds time overlaps between leave entries of the same attendance file and reports each one
 * against the entry that has it. checkStagingBillRepeat compares the bills in the parameter with
 * each other, including entries within one bill, and marks both sides of every overlap.
 * checkHisBillRepeat compares them with saved wtabm_vaapply bills and marks only the bill being
 * operated on. Both skip bills without an attendance file or marked isnotleave. Both go through
 * addOverlaps, which uses a half-open interval test and records each error as plain text and as an
 * entry error on entrystartdate.
 */
package kd.wtc.wtabm.business.vaapply;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtabm.business.bo.VaRepeatExtensionParam;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.model.bill.BillFailInfo;
import kd.wtc.wtbs.common.util.WTCStringUtils;

/**
 * 休假单时间重叠校验：本次操作的单据之间、与已保存的单据之间（同一考勤档案）
 */
public class VaBillRepeatService {

    /**
     * 本次操作的单据之间（含同一单据的分录之间）分录时间重叠，重叠的两条分录都报错；不休假的单据不占时间
     */
    public BillFailInfo checkStagingBillRepeat(VaRepeatExtensionParam param) {
        BillFailInfo failInfo = new BillFailInfo();
        List<DynamicObject> bills = param.getBills();
        for (int i = 0; i < bills.size(); i++) {
            DynamicObject bill = bills.get(i);
            long attFileBoId = WTCDynamicObjectUtils.getBaseDataId(bill, "attfile");
            // A bill without an attendance file, or marked isnotleave, takes no time and is never
            // compared.
            if (attFileBoId == 0L || bill.getBoolean("isnotleave")) {
                continue;
            }
            // j starts at i, so each bill is paired with itself, for overlaps inside one bill, and
            // with every later bill once: bills A and B give the pairs A–A, A–B and B–B.
            for (int j = i; j < bills.size(); j++) {
                DynamicObject other = bills.get(j);
                // The partner must also be a leave bill with the same attendance file id.
                if (!other.getBoolean("isnotleave") && attFileBoId == WTCDynamicObjectUtils.getBaseDataId(other, "attfile")) {
                    addOverlaps(failInfo, bill, other, true);
                }
            }
        }
        return failInfo;
    }

    /**
     * 与已保存的同一考勤档案的单据重叠；不含本次操作的单据、其原单（parentid）及已被变更的单据
     * （billstatus F、ishavechange、isnotleave）
     */
    public BillFailInfo checkHisBillRepeat(VaRepeatExtensionParam param) {
        BillFailInfo failInfo = new BillFailInfo();
        List<DynamicObject> bills = param.getBills();
        // Ids of the bills being operated on; their saved copies would otherwise overlap with
        // themselves.
        Set<Long> opBillIds = new HashSet<>(bills.size());
        for (DynamicObject bill : bills) {
            opBillIds.add(bill.getLong("id"));
        }
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtabm_vaapply");
        // 同一考勤档案的已保存单据只查询一次
        Map<Long, DynamicObject[]> hisBillsByAttFile = new HashMap<>(bills.size());
        for (DynamicObject bill : bills) {
            long attFileBoId = WTCDynamicObjectUtils.getBaseDataId(bill, "attfile");
            if (attFileBoId == 0L || bill.getBoolean("isnotleave")) {
                continue;
            }
            long parentId = bill.getLong("parentid");
            // Queried once per attendance file and reused for every bill with that file; only the
            // header flags and entry dates needed below are loaded.
            DynamicObject[] hisBills = hisBillsByAttFile.computeIfAbsent(attFileBoId, boId -> helper.queryOriginalArray(
                "id,billno,billstatus,ishavechange,isnotleave,entryentity.id,entryentity.entrystartdate,entryentity.entryenddate",
                new QFilter[]{new QFilter("attfile", "=", boId)}));
            for (DynamicObject hisBill : hisBills) {
                long hisId = hisBill.getLong("id");
                // Skipped: bills in this operation, the bill this one changes, bills with status
                // F, bills already changed, and saved isnotleave bills.
                if (opBillIds.contains(hisId) || (parentId != 0L && hisId == parentId)
                    || "F".equals(hisBill.getString("billstatus")) || hisBill.getBoolean("ishavechange")
                    || hisBill.getBoolean("isnotleave")) {
                    continue;
                }
                // Only the bill being operated on gets the error; the saved bill does not.
                addOverlaps(failInfo, bill, hisBill, false);
            }
        }
        return failInfo;
    }

    /**
     * 记录 bill 与 other 分录间的重叠；staging 时 other 也是本次单据，两边都记
     */
    private void addOverlaps(BillFailInfo failInfo, DynamicObject bill, DynamicObject other, boolean staging) {
        List<DynamicObject> entries = bill.getDynamicObjectCollection("entryentity");
        List<DynamicObject> otherEntries = other.getDynamicObjectCollection("entryentity");
        for (int i = 0; i < entries.size(); i++) {
            // 同一单据只比较后面的分录
            int start = bill == other ? i + 1 : 0;
            // For a bill paired with itself with entries 0, 1 and 2, this compares 0–1, 0–2 and
            // 1–2 only.
            for (int j = start; j < otherEntries.size(); j++) {
                if (!isOverlap(entries.get(i), otherEntries.get(j))) {
                    continue;
                }
                // Both sides are marked, each message naming the other bill's number and 1-based
                // row, so bills A and B overlapping on their first rows get one error each.
                if (staging) {
                    String pattern = ResManager.loadKDString("休假时间与本次提交的单据%s第%s行重叠。",
                        "VaBillRepeatService_0", "wtc-wtabm-business");
                    addError(failInfo, bill, i, other, j, pattern);
                    addError(failInfo, other, j, bill, i, pattern);
                } else {
                    addError(failInfo, bill, i, other, j, ResManager.loadKDString("休假时间与已有单据%s第%s行重叠。",
                        "VaBillRepeatService_1", "wtc-wtabm-business"));
                }
            }
        }
    }

    private void addError(BillFailInfo failInfo, DynamicObject bill, int index, DynamicObject other, int otherIndex,
        String pattern) {
        String otherBillNo = other.getString("billno");
        // A null bill number prints as empty, and the row index becomes 1-based.
        String msg = WTCStringUtils.format(pattern, otherBillNo == null ? "" : otherBillNo, otherIndex + 1);
        DynamicObject entry = bill.getDynamicObjectCollection("entryentity").get(index);
        // The text goes into errorInfos, and the same message goes into the validation result as
        // an entry error keyed by bill id and entry id, pointing at the start date field.
        failInfo.getErrorInfos().add(msg);
        failInfo.getBillValidationResult().addEntryError(index, bill.getLong("id"), entry.getLong("id"), msg, "entrystartdate");
    }

    /** 两条分录的 [开始, 结束) 区间是否相交 */
    private boolean isOverlap(DynamicObject entry, DynamicObject other) {
        Date start = entry.getDate("entrystartdate");
        Date end = entry.getDate("entryenddate");
        Date otherStart = other.getDate("entrystartdate");
        Date otherEnd = other.getDate("entryenddate");
        // An entry with any missing date never overlaps; missing dates are reported by
        // checkDataIsLegal and fillVaTime instead.
        if (start == null || end == null || otherStart == null || otherEnd == null) {
            return false;
        }
        // The ranges are half-open: 09:00–12:00 and 12:00–15:00 do not overlap because 12:00 is
        // not before 12:00, while 09:00–12:00 and 11:00–13:00 do.
        return start.before(otherEnd) && otherStart.before(end);
    }
}
