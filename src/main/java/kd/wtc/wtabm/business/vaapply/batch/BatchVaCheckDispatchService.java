/*
 * Checks batch leave data row by row. Each row is turned into a leave bill whose id is the row id,
 * the single-bill checks run on it, and the messages are mapped back to row numbers. The three
 * public entry points differ in how rows become bills, which rows are reported and which rows
 * count as the original of a change bill, and all of them end in check. check drops isnotleave
 * bills, fills durations from shifts, runs VaBillCheckService per bill, then runs the overlap
 * checks on bills still free of errors, and fills a BatchBillCheckResult. The instance keeps the
 * bills of its last check, read through getCheckBillDys.
 */
package kd.wtc.wtabm.business.vaapply.batch;

import java.math.BigDecimal;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtabm.business.bo.VaRepeatExtensionParam;
import kd.wtc.wtabm.business.vaapply.VaBaseService;
import kd.wtc.wtabm.business.vaapply.VaBillRepeatService;
import kd.wtc.wtabm.business.vaapply.checker.VaBillCheckService;
import kd.wtc.wtbs.business.bill.BillAttachmentCheckService;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.applybill.operatecore.va.VaAutoOperator;
import kd.wtc.wtbs.business.web.evaluation.EvaluationServiceHelper;
import kd.wtc.wtbs.common.bill.batchbill.BatchBillCheckResult;
import kd.wtc.wtbs.common.bill.validation.BillValidationResult;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.bill.BillApplyTypeEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.BillFailInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.model.evaluation.DutyShiftResponse;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.wtp.enums.vaplan.BaseSetTimeUnitEnum;

/**
 * 批量休假校验分发：分摊行转成休假单，按班次计算时长，执行单据校验与重复校验，按行id汇总结果
 */
public class BatchVaCheckDispatchService {

    /**
     * The batch leave entity, used to read batch attachments and to load the original bill of a
     * change.
     */
    private static final String BATCH_ENTITY = "wtabm_batchvaapply";

    private static final String ENTRY = "entryentity";

    private static final String SUB_ENTRY = "subentryentity";

    /**
     * Both values are passed into the UnifyBillApplyAttr built for each check; authEntityId is
     * also set as its entity number.
     */
    private final String appId;

    private final String authEntityId;

    /**
     * 组织，批量休假信息转换时用作休假单组织
     */
    private final long orgId;

    /**
     * 本次校验的休假单
     */
    private final List<DynamicObject> checkBillDys = new ArrayList<>(16);

    public BatchVaCheckDispatchService(String appId, String authEntityId, long orgId, long adminOrgId) {
        this.appId = appId;
        this.authEntityId = authEntityId;
        this.orgId = orgId;
    }

    /**
     * 批量申请校验：校验全部分摊行
     */
    public BatchBillCheckResult checkBatchApply(DynamicObject batchBill, String opKey) {
        // Ids come first because conversion, row numbers and the result all key on row id, and new
        // rows still have id 0.
        setRowIds(batchBill);
        List<DynamicObject> bills = BatchVaModelTransferUtil.transferBatchVaEntryToVaApply(batchBill, -1, -1);
        // A null report set means every row is reported; no rows are treated as originals.
        return check(bills, getRowNos(batchBill), null, Collections.emptySet(), batchBill, opKey);
    }

    /**
     * 变更校验：editRow > -1 时只校验该行
     */
    public BatchBillCheckResult checkChange(DynamicObject batchBill, int editRow, String opKey) {
        setRowIds(batchBill);
        List<DynamicObject> bills = BatchVaModelTransferUtil.transferBatchVaEntryToVaApply(batchBill, editRow, -1);
        // Parents are linked before checking so that the check against saved bills skips each
        // bill's original.
        Set<Long> parentRowIds = linkParentRows(bills, batchBill);
        return check(bills, getRowNos(batchBill), null, parentRowIds, batchBill, opKey);
    }

    /**
     * 批量休假信息校验：每行转一张休假单；editRow > -1 时只报告该行
     */
    public BatchBillCheckResult checkBatchVaInfo(DynamicObject info, DynamicObject mainBill, int editRow) {
        setRowIds(info);
        List<DynamicObject> bills = transferInfoRows(info, mainBill);
        Set<Long> reportIds = null;
        // Every row is still converted and checked, so overlaps with other rows still surface;
        // only the edited row's messages are reported. editRow 2 reports the third row, and an
        // out-of-range value reports all rows.
        if (editRow > -1 && editRow < bills.size()) {
            reportIds = Collections.singleton(bills.get(editRow).getLong("id"));
        }
        // Only a change main bill links originals; a null or ordinary main bill gives an empty
        // set.
        Set<Long> parentRowIds = mainBill != null && mainBill.getBoolean("ischangebill")
                ? linkParentRows(bills, mainBill) : Collections.emptySet();
        // The main bill supplies the attachments, and the operation is always checked as save.
        return check(bills, getRowNos(info), reportIds, parentRowIds, mainBill, "save");
    }

    public List<DynamicObject> getCheckBillDys() {
        return checkBillDys;
    }

    private BatchBillCheckResult check(List<DynamicObject> bills, Map<Long, Integer> rowNos, Set<Long> reportIds,
            Set<Long> parentRowIds, DynamicObject attachmentBill, String opKey) {
        // The list is replaced on every check, so it holds only the latest call's bills.
        checkBillDys.clear();
        checkBillDys.addAll(bills);
        // Messages are keyed by bill id, which is the row id; any key present in errors marks that
        // bill as failed for the later stages.
        Map<Long, List<String>> errors = new HashMap<>(16);
        Map<Long, List<String>> warnings = new HashMap<>(16);

        // 非请假行不计算时长也不校验
        List<DynamicObject> leaveBills = bills.stream().filter(bill -> !bill.getBoolean("isnotleave"))
                .collect(Collectors.toList());
        fillVaTime(leaveBills, errors);
        // Bills that failed duration filling skip the bill checks, so those checks only see
        // computed durations.
        List<DynamicObject> checkBills = withoutErrors(leaveBills, errors);
        if (!checkBills.isEmpty()) {
            // One apply attribute and one operator are built over all remaining bills and shared
            // by each single-bill check below.
            UnifyBillApplyAttr applyAttr = createApplyAttr(checkBills, attachmentBill, opKey);
            VaAutoOperator operator = VaBaseService.getInstance().getVaAutoOperator(checkBills, applyAttr);
            // 逐单校验，失败只归到该行
            for (DynamicObject bill : checkBills) {
                // Each check gets a one-bill list, so its messages belong to that row alone.
                BillResponse response = new VaBillCheckService(ApplyBillCheckEnum.VACATION, UnifyBillEnum.VA,
                        Lists.newArrayList(bill), operator, applyAttr).checkAll();
                long billId = bill.getLong("id");
                response.getMessage().forEach(msg -> addMsg(errors, billId, msg));
                response.getWarnings().forEach(msg -> addMsg(warnings, billId, msg));
            }
            // 变更单：原单的分摊行不算重复
            List<DynamicObject> repeatBills = withoutErrors(checkBills, errors).stream()
                    .filter(bill -> !parentRowIds.contains(bill.getLong("id"))).collect(Collectors.toList());
            // Bills that failed any single-bill check are left out too, so they neither get nor
            // cause overlap errors.
            checkRepeat(repeatBills, operator, applyAttr, errors);
        }

        BatchBillCheckResult result = new BatchBillCheckResult();
        for (DynamicObject bill : bills) {
            long billId = bill.getLong("id");
            // Every bill goes into the data map, including isnotleave and unreported bills.
            result.getMapOfDataById().put(billId, bill);
            // With a report set, the other bills are checked but their messages are dropped.
            if (reportIds != null && !reportIds.contains(billId)) {
                continue;
            }
            Integer rowNo = rowNos.get(billId);
            List<String> billErrors = errors.getOrDefault(billId, Collections.emptyList());
            // Only errors mark a row failed; warnings are passed on without failing it.
            if (!billErrors.isEmpty()) {
                result.getFailDataIds().add(billId);
                billErrors.forEach(msg -> result.getFailMessages().add(rowMsg(rowNo, msg)));
            }
            warnings.getOrDefault(billId, Collections.emptyList())
                    .forEach(msg -> result.getWarnMessages().add(rowMsg(rowNo, msg)));
        }
        return result;
    }

    /**
     * 按分录开始日的班次计算休假天数与小时数：天数为自然日（含首尾），小时 = 天数 x 班次全天小时
     */
    private void fillVaTime(List<DynamicObject> bills, Map<Long, List<String>> errors) {
        // Ids may repeat here; they are made distinct before the shift query.
        List<Long> attFileBoIds = new ArrayList<>(bills.size());
        Date minDay = null;
        Date maxDay = null;
        for (DynamicObject bill : bills) {
            attFileBoIds.add(WTCDynamicObjectUtils.getBaseDataId(bill, "attfile"));
            for (DynamicObject entry : bill.getDynamicObjectCollection(ENTRY)) {
                Date startDate = entry.getDate("entrystartdate");
                if (startDate == null) {
                    continue;
                }
                // Start dates are cut to the start of the day to bound one shift query for all
                // files: starts on the 3rd at 14:00 and the 5th at 09:00 give the range 3rd 00:00
                // to 5th 00:00.
                Date day = WTCDateUtils.getDayBegin(startDate);
                minDay = minDay == null || day.before(minDay) ? day : minDay;
                maxDay = maxDay == null || day.after(maxDay) ? day : maxDay;
            }
        }
        // Without any start date no service call is made, and every entry then fails the date
        // check below before any shift lookup.
        DutyShiftResponse shifts = minDay == null ? new DutyShiftResponse()
                : EvaluationServiceHelper.getDutyShiftsByAttFileBoId(attFileBoIds.stream().distinct().collect(Collectors.toList()), minDay, maxDay);
        for (DynamicObject bill : bills) {
            long billId = bill.getLong("id");
            long attFileBoId = WTCDynamicObjectUtils.getBaseDataId(bill, "attfile");
            for (DynamicObject entry : bill.getDynamicObjectCollection(ENTRY)) {
                // A blank unit defaults to the day code before the date check, so even failing
                // entries leave with a unit.
                if (WTCStringUtils.isBlank(entry.getString("entryunit"))) {
                    entry.set("entryunit", BaseSetTimeUnitEnum.DATE.code);
                }
                Date startDate = entry.getDate("entrystartdate");
                Date endDate = entry.getDate("entryenddate");
                if (startDate == null || endDate == null) {
                    addMsg(errors, billId, ResManager.loadKDString("请填写休假开始时间和结束时间。",
                            "BatchVaCheckDispatchService_0", "wtc-wtabm-business"));
                    continue;
                }
                entry.set("owndate", WTCDateUtils.getDayBegin(startDate));
                // Only the shift on the start date is used, even for leave spanning several days.
                Optional<Shift> shift = shifts.getShiftByAttFileBoId(attFileBoId, startDate);
                if (!shift.isPresent()) {
                    addMsg(errors, billId, WTCStringUtils.format(ResManager.loadKDString("%s没有班次，无法计算休假时长。",
                            "BatchVaCheckDispatchService_1", "wtc-wtabm-business"), WTCDateUtils.toLocalDate(startDate)));
                    continue;
                }
                // Calendar days are counted inclusively, ignoring time of day. The 3rd to the 5th
                // gives 3, and the same day gives 1 even for 09:00–12:00. An end on the 1st for a
                // start on the 3rd gives −1, which is raised to 0.
                long days = ChronoUnit.DAYS.between(WTCDateUtils.toLocalDate(startDate), WTCDateUtils.toLocalDate(endDate)) + 1;
                BigDecimal vaDay = BigDecimal.valueOf(Math.max(days, 0L));
                entry.set("entryvatimeday", vaDay);
                // Example: 3 days at 8 all-day hours gives 24.
                entry.set("entryvatimehour", vaDay.multiply(shift.get().getShiftMiddleRule().getAlldayhour()));
            }
        }
    }

    /**
     * 暂存单据之间与历史单据的重复校验
     */
    private void checkRepeat(List<DynamicObject> bills, VaAutoOperator operator, UnifyBillApplyAttr applyAttr,
            Map<Long, List<String>> errors) {
        if (bills.isEmpty()) {
            return;
        }
        VaRepeatExtensionParam repeatParam = new VaRepeatExtensionParam(bills, applyAttr);
        repeatParam.setVaAutoOperator(operator);
        repeatParam.setUseStartOrEnd(operator.isUseStartOrEnd());
        VaBillRepeatService repeatService = new VaBillRepeatService();
        // Overlaps among the current bills are checked first, then overlaps with saved bills; both
        // add to the same error map.
        addFailInfo(repeatService.checkStagingBillRepeat(repeatParam), errors);
        addFailInfo(repeatService.checkHisBillRepeat(repeatParam), errors);
    }

    private void addFailInfo(BillFailInfo failInfo, Map<Long, List<String>> errors) {
        // Only the entry errors are read; errorInfos carries the same messages, so reading both
        // would report each twice.
        for (BillValidationResult.Error error : failInfo.getBillValidationResult().getErrors()) {
            addMsg(errors, error.getBillId(), error.getMessage());
        }
    }

    private UnifyBillApplyAttr createApplyAttr(List<DynamicObject> bills, DynamicObject attachmentBill, String opKey) {
        UnifyBillApplyAttr applyAttr = new UnifyBillApplyAttr(appId, authEntityId);
        applyAttr.setBillDys(bills);
        applyAttr.setEntityNumber(authEntityId);
        applyAttr.setOpKey(opKey);
        // BillCommonService decides from the bills and operation key whether warnings are checked.
        applyAttr.setCheckWarning(BillCommonService.getInstance().needCheckWorkExp(bills, opKey));
        // 批量单据的附件对每个分摊行都有效
        Map<String, List<Map<String, Object>>> attachments = new HashMap<>(bills.size());
        // A null or unsaved batch bill (id 0) has no stored attachments to look up.
        long batchBillId = attachmentBill == null ? 0L : attachmentBill.getLong("id");
        if (batchBillId != 0L) {
            List<Map<String, Object>> batchAttachments = new BillAttachmentCheckService()
                    .getAllAttachment(BATCH_ENTITY, Collections.singleton(batchBillId), "attachmentpanel", OperateOption.create())
                    .get(String.valueOf(batchBillId));
            if (batchAttachments != null) {
                // Every bill gets the same list under its own id as a string, so an attachment on
                // the batch counts for each row.
                bills.forEach(bill -> attachments.put(bill.getString("id"), batchAttachments));
            }
        }
        applyAttr.setAttachments(attachments);
        return applyAttr;
    }

    /**
     * 批量休假信息：每行转一张只有一条分录的休假单，单据id为行id
     */
    private List<DynamicObject> transferInfoRows(DynamicObject info, DynamicObject mainBill) {
        DynamicObjectType vaType = MetadataServiceHelper.getDataEntityType("wtabm_vaapply");
        DynamicObjectCollection rows = info.getDynamicObjectCollection(ENTRY);
        List<DynamicObject> bills = new ArrayList<>(rows.size());
        for (DynamicObject rowDy : rows) {
            DynamicObject bill = new DynamicObject(vaType);
            // The bill and its entry both take the row id, so results and entry errors map back to
            // the row.
            bill.set("id", rowDy.getLong("id"));
            // mid holds the main bill id, or 0 without a main bill.
            bill.set("mid", mainBill == null ? 0L : mainBill.getLong("id"));
            bill.set("org", orgId);
            bill.set("employee", rowDy.get("employee"));
            bill.set("attfile", rowDy.get("attfile"));
            bill.set("attfilebasef7", rowDy.get("attfilebasef7"));
            bill.set("startdate", rowDy.getDate("entrystartdate"));
            bill.set("enddate", rowDy.getDate("entryenddate"));
            // Each built bill starts with status A and the batch apply type.
            bill.set("billstatus", "A");
            bill.set("applytyperadio", BillApplyTypeEnum.BATCH.getCode());
            DynamicObject entry = bill.getDynamicObjectCollection(ENTRY).addNew();
            entry.set("id", rowDy.getLong("id"));
            entry.set("seq", 1);
            entry.set("entryvacationtype", rowDy.get("entryvacationtype"));
            entry.set("entrystartdate", rowDy.getDate("entrystartdate"));
            entry.set("entryenddate", rowDy.getDate("entryenddate"));
            entry.set("entrystartmethod", rowDy.get("entrystartmethod"));
            entry.set("entryendmethod", rowDy.get("entryendmethod"));
            // The row's unit field feeds entryunit; a blank one becomes the day unit in
            // fillVaTime.
            entry.set("entryunit", rowDy.getString("unit"));
            bills.add(bill);
        }
        return bills;
    }

    /**
     * 变更单：取原单的分摊行id，并按考勤档案把原单行记为休假单的父单（历史重复校验不含父单）
     */
    private Set<Long> linkParentRows(List<DynamicObject> bills, DynamicObject changeBill) {
        // No parent id, or a parent that does not load, gives an empty set and links nothing.
        long parentId = changeBill.getLong("parent.id");
        DynamicObject parentBill = parentId == 0L ? null : new HRBaseServiceHelper(BATCH_ENTITY).loadSingle(parentId);
        if (parentBill == null) {
            return Collections.emptySet();
        }
        Set<Long> parentRowIds = new HashSet<>(16);
        Map<Long, Long> parentRowIdByAttFile = new HashMap<>(16);
        for (DynamicObject parentRow : parentBill.getDynamicObjectCollection(ENTRY)) {
            parentRowIds.add(parentRow.getLong("id"));
            // The first original row per attendance file wins: two original rows for file 5 map
            // file 5 to the first row's id.
            parentRowIdByAttFile.putIfAbsent(WTCDynamicObjectUtils.getBaseDataId(parentRow, "attfile"), parentRow.getLong("id"));
        }
        for (DynamicObject bill : bills) {
            Long parentRowId = parentRowIdByAttFile.get(WTCDynamicObjectUtils.getBaseDataId(bill, "attfile"));
            // Only bills without a parent that are not that row themselves get linked;
            // checkHisBillRepeat then skips parentid among saved bills.
            if (parentRowId != null && parentRowId != bill.getLong("id") && bill.getLong("parentid") == 0L) {
                bill.set("parentid", parentRowId);
            }
        }
        // All original row ids; check leaves bills with these ids out of the overlap checks.
        return parentRowIds;
    }

    /**
     * 行及明细没有id时补上，结果按行id汇总
     */
    private static void setRowIds(DynamicObject bill) {
        for (DynamicObject rowDy : bill.getDynamicObjectCollection(ENTRY)) {
            // Ids are generated only where missing, so existing ids stay stable between checks.
            if (rowDy.getLong("id") == 0L) {
                rowDy.set("id", DB.genGlobalLongId());
            }
            // Rows without a detail property skip the detail loop.
            if (!rowDy.containsProperty(SUB_ENTRY)) {
                continue;
            }
            for (DynamicObject subDy : rowDy.getDynamicObjectCollection(SUB_ENTRY)) {
                if (subDy.getLong("id") == 0L) {
                    subDy.set("id", DB.genGlobalLongId());
                }
            }
        }
    }

    /**
     * 行id -> 行号（从1起）
     */
    private static Map<Long, Integer> getRowNos(DynamicObject bill) {
        DynamicObjectCollection rows = bill.getDynamicObjectCollection(ENTRY);
        Map<Long, Integer> rowNos = new LinkedHashMap<>(rows.size());
        for (int index = 0; index < rows.size(); index++) {
            // The row at index 0 gets number 1.
            rowNos.put(rows.get(index).getLong("id"), index + 1);
        }
        return rowNos;
    }

    private static List<DynamicObject> withoutErrors(List<DynamicObject> bills, Map<Long, List<String>> errors) {
        return bills.stream().filter(bill -> !errors.containsKey(bill.getLong("id"))).collect(Collectors.toList());
    }

    private static void addMsg(Map<Long, List<String>> msgMap, long billId, String msg) {
        // Empty or null messages are dropped before a list is created, so they never make a bill
        // count as failed.
        if (WTCStringUtils.isNotEmpty(msg)) {
            msgMap.computeIfAbsent(billId, k -> new ArrayList<>()).add(msg);
        }
    }

    private static String rowMsg(Integer rowNo, String msg) {
        // Positional placeholders put the row number first and the message second, so row 2 with
        // message m gives the localized form of "row 2: m".
        return WTCStringUtils.format(ResManager.loadKDString("第%1$s行：%2$s", "BatchVaCheckDispatchService_2",
                "wtc-wtabm-business"), rowNo, msg);
    }
}
