/*
 * Groups shared leave-bill services behind one eager singleton: the fields an operation must load,
 * a basic legality check, writing and checking quota usage, and recalculation messages. Quota
 * usage lives in entity wtabm_quotause. invokeQuotaInterface replaces a bill's rows there, one per
 * entry, and invokeTryFrozenQuota reads them back against wtp_quota totals. Both measure an
 * entry's usage through getEntryUnit and getUseTime, so written and checked amounts follow the
 * same unit rule. Checks collect every problem into one BillResponse instead of stopping at the
 * first, and the class keeps no mutable state.
 */
package kd.wtc.wtabm.business.vaapply;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.applybill.operatecore.va.VaAutoOperator;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.wtp.enums.vaplan.BaseSetTimeUnitEnum;

/**
 * 休假单公共服务：字段、合法性校验、额度占用与重算消息
 */
public class VaBaseService {

    /**
     * Eager single instance; the private constructor below leaves getInstance as the only way to
     * obtain it.
     */
    private static final VaBaseService INSTANCE = new VaBaseService();

    /** 休假操作读取的字段 */
    private static final String[] OP_FIELDS = {"billno", "billstatus", "auditstatus", "org", "employee", "attfile",
        "attfilebasef7", "applytyperadio", "ischange", "parentid", "originalid", "isnotleave", "ishavechange",
        "creator", "startdate", "enddate", "unit", "vatime", "applytime", "entryentity", "entryvacationtype",
        "entrystartdate", "entryenddate", "entrystartmethod", "entryendmethod", "entryunit", "entryvatimeday",
        "entryvatimehour", "entryvalidtimeday", "entryvalidtimehour", "isdisposable", "vacationtypelist"};

    /**
     * Shared by the usage writer and the try-freeze check, so both work on the same usage rows.
     */
    private static final String QUOTA_USE = "wtabm_quotause";

    private VaBaseService() {
    }

    public static VaBaseService getInstance() {
        return INSTANCE;
    }

    /**
     * Appends only the fields the list lacks, keeping the caller's order and existing entries, so
     * a second call adds nothing.
     */
    public void addOpFields(List<String> fieldKeys) {
        for (String field : OP_FIELDS) {
            if (!fieldKeys.contains(field)) {
                fieldKeys.add(field);
            }
        }
    }

    /**
     * A new operator is built on each call from the same bills and apply attributes it will be
     * used with.
     */
    public VaAutoOperator getVaAutoOperator(List<DynamicObject> bills, UnifyBillApplyAttr attr) {
        return new VaAutoOperator(bills, attr);
    }

    /**
     * 单据基本合法性：考勤档案、分录、分录的休假类型和起止时间
     */
    public BillResponse checkDataIsLegal(DynamicObject bill, boolean fromOpenApi) {
        // Errors are accumulated and never returned early, so one call reports a missing
        // attendance file and every bad entry together.
        BillResponse response = new BillResponse();
        // A base data id of 0 means the reference is unset.
        if (WTCDynamicObjectUtils.getBaseDataId(bill, "attfile") == 0L) {
            // OpenAPI 的考勤档案由员工带出，找不到即员工无档案
            response.addError(fromOpenApi
                ? ResManager.loadKDString("员工没有可用的考勤档案。", "VaBaseService_0", "wtc-wtabm-business")
                : ResManager.loadKDString("考勤档案不能为空。", "VaBaseService_1", "wtc-wtabm-business"));
        }
        DynamicObjectCollection entries = bill.getDynamicObjectCollection("entryentity");
        // With no entries this error is added and the loop below does nothing.
        if (entries.isEmpty()) {
            response.addError(ResManager.loadKDString("休假明细不能为空。", "VaBaseService_2", "wtc-wtabm-business"));
        }
        for (int i = 0; i < entries.size(); i++) {
            DynamicObject entry = entries.get(i);
            // Row numbers in messages are 1-based: the entry at index 0 is reported as row 1.
            if (WTCDynamicObjectUtils.getBaseDataId(entry, "entryvacationtype") == 0L) {
                response.addError(WTCStringUtils.format(ResManager.loadKDString("第%s行休假明细的休假类型不能为空。",
                    "VaBaseService_3", "wtc-wtabm-business"), i + 1));
            }
            // A missing start, a missing end, or both gives one error for the row, not two.
            if (entry.getDate("entrystartdate") == null || entry.getDate("entryenddate") == null) {
                response.addError(WTCStringUtils.format(ResManager.loadKDString("第%s行休假明细的开始时间和结束时间不能为空。",
                    "VaBaseService_4", "wtc-wtabm-business"), i + 1));
            }
        }
        return response;
    }

    /**
     * 额度占用：按分录写入占用（替换单据原有占用）；废弃时释放占用
     */
    public void invokeQuotaInterface(String opKey, List<DynamicObject> bills, VaAutoOperator operator,
        UnifyBillApplyAttr attr) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(QUOTA_USE);
        List<DynamicObject> rows = new ArrayList<>(16);
        for (DynamicObject bill : bills) {
            long billId = bill.getLong("id");
            // A bill's existing usage is deleted before new rows are built, so repeating the
            // operation replaces the bill's usage rather than doubling it.
            helper.deleteByFilter(new QFilter[]{new QFilter("billid", "=", billId)});
            // Discard only deletes, which releases the bill's quota usage; no new rows are
            // written.
            if ("discard".equals(opKey)) {
                continue;
            }
            // One usage row per entry, carrying the bill, entry, attendance file, vacation type,
            // unit, amount and operation key.
            for (DynamicObject entry : bill.getDynamicObjectCollection("entryentity")) {
                DynamicObject row = helper.generateEmptyDynamicObject();
                row.set("billid", billId);
                row.set("entryid", entry.getLong("id"));
                row.set("billno", bill.getString("billno"));
                row.set("attfile", WTCDynamicObjectUtils.getBaseDataId(bill, "attfile"));
                row.set("vacationtype", WTCDynamicObjectUtils.getBaseDataId(entry, "entryvacationtype"));
                row.set("unit", getEntryUnit(bill, entry));
                row.set("usetime", getUseTime(bill, entry));
                row.set("opkey", opKey);
                rows.add(row);
            }
        }
        // All bills' rows are saved in one call; nothing is saved when every bill was discarded or
        // had no entries.
        if (!rows.isEmpty()) {
            helper.save(rows.toArray(new DynamicObject[0]));
        }
    }

    /**
     * 额度试冻结：每张单据一个结果（data 为单据）。某休假类型本单用量加上其他单据已占用量超过额度行则失败；
     * 没有额度行的类型不受限。本单及其原单（parentid）的已占用不计入。
     */
    public List<BillResponse> invokeTryFrozenQuota(List<DynamicObject> bills, VaAutoOperator operator,
        UnifyBillApplyAttr attr) {
        HRBaseServiceHelper quotaHelper = new HRBaseServiceHelper("wtp_quota");
        HRBaseServiceHelper useHelper = new HRBaseServiceHelper(QUOTA_USE);
        // One response per bill in input order; a bill that passes gets a response without
        // messages.
        List<BillResponse> responses = new ArrayList<>(bills.size());
        for (DynamicObject bill : bills) {
            BillResponse response = new BillResponse();
            // The bill itself is attached so callers can tie each result back to its bill.
            response.setData(bill);
            responses.add(response);
            long attFileBoId = WTCDynamicObjectUtils.getBaseDataId(bill, "attfile");
            // 本单按休假类型汇总用量
            Map<Long, BigDecimal> useByType = new LinkedHashMap<>(4);
            // Insertion order follows the entries, so quota errors come out in the order types
            // first appear.
            Map<Long, DynamicObject> typeById = new LinkedHashMap<>(4);
            for (DynamicObject entry : bill.getDynamicObjectCollection("entryentity")) {
                long typeId = WTCDynamicObjectUtils.getBaseDataId(entry, "entryvacationtype");
                if (typeId != 0L) {
                    // Amounts of the same type are summed: two entries of type 7 with 1.5 and 2
                    // days give 3.5.
                    useByType.merge(typeId, getUseTime(bill, entry), BigDecimal::add);
                    // The first entry's vacation type object is kept only to name the type in
                    // messages.
                    typeById.putIfAbsent(typeId, entry.getDynamicObject("entryvacationtype"));
                }
            }
            for (Map.Entry<Long, BigDecimal> use : useByType.entrySet()) {
                // Quota rows are queried per bill and type, matched on attendance file and
                // vacation type.
                DynamicObject[] quotas = quotaHelper.queryOriginalArray("quota", new QFilter[]{
                    new QFilter("attfile", "=", attFileBoId).and(new QFilter("vacationtype", "=", use.getKey()))});
                // A type with no quota rows is not limited and is skipped.
                if (quotas == null || quotas.length == 0) {
                    continue;
                }
                // Several quota rows for the same file and type are added together.
                BigDecimal quota = BigDecimal.ZERO;
                for (DynamicObject quotaDy : quotas) {
                    quota = quota.add(quotaDy.getBigDecimal("quota"));
                }
                BigDecimal used = BigDecimal.ZERO;
                // Returns usage rows of all bills for the same file and type, including this
                // bill's own rows.
                DynamicObject[] useRows = useHelper.queryOriginalArray("billid,usetime", new QFilter[]{
                    new QFilter("attfile", "=", attFileBoId).and(new QFilter("vacationtype", "=", use.getKey()))});
                for (DynamicObject useRow : useRows) {
                    long useBillId = useRow.getLong("billid");
                    // This bill's rows are left out because invokeQuotaInterface replaces them on
                    // write; rows of the bill named in parentid are left out as well.
                    if (useBillId != bill.getLong("id") && useBillId != bill.getLong("parentid")) {
                        used = used.add(useRow.getBigDecimal("usetime"));
                    }
                }
                // Fails only when strictly above the quota. With quota 10 and 6 used, a request of
                // 5 gives 11 and fails, while 4 gives exactly 10 and passes.
                if (used.add(use.getValue()).compareTo(quota) > 0) {
                    // Trailing zeros are stripped so amounts print as 5 rather than 5.00.
                    response.addError(WTCStringUtils.format(ResManager.loadKDString("休假类型%s额度不足：额度%s，已占用%s，本次申请%s。",
                        "VaBaseService_5", "wtc-wtabm-business"), getTypeName(typeById.get(use.getKey())),
                        quota.stripTrailingZeros().toPlainString(), used.stripTrailingZeros().toPlainString(),
                        use.getValue().stripTrailingZeros().toPlainString()));
                }
            }
        }
        return responses;
    }

    /**
     * 每张单据发一条增量重算消息（考勤档案与起止日期）
     */
    public void sendBillIncrCalcMessage(String opKey, List<DynamicObject> bills) {
        // Null or empty input writes nothing.
        if (bills == null || bills.isEmpty()) {
            return;
        }
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtbs_incrcalcmsg");
        List<DynamicObject> rows = new ArrayList<>(bills.size());
        // One message row per bill. It takes the header start and end dates, not the entries, so
        // the header must already span the entries, as VaApplyService.syncEntryTimeToMain sets it.
        for (DynamicObject bill : bills) {
            DynamicObject row = helper.generateEmptyDynamicObject();
            row.set("billid", bill.getLong("id"));
            row.set("billno", bill.getString("billno"));
            row.set("attfile", WTCDynamicObjectUtils.getBaseDataId(bill, "attfile"));
            row.set("startdate", bill.getDate("startdate"));
            row.set("enddate", bill.getDate("enddate"));
            row.set("opkey", opKey);
            rows.add(row);
        }
        helper.save(rows.toArray(new DynamicObject[0]));
    }

    /** 分录单位，分录未填时取单据头单位 */
    private String getEntryUnit(DynamicObject bill, DynamicObject entry) {
        String unit = entry.getString("entryunit");
        // An empty entry unit falls back to the header unit.
        return WTCStringUtils.isEmpty(unit) ? bill.getString("unit") : unit;
    }

    /** 分录用量：按天单位取天数，否则取小时数 */
    private BigDecimal getUseTime(DynamicObject bill, DynamicObject entry) {
        // Only the day unit code reads the day amount; any other unit reads hours. Example: unit
        // day with 2 days and 16 hours gives 2.
        return BaseSetTimeUnitEnum.DATE.code.equals(getEntryUnit(bill, entry))
            ? entry.getBigDecimal("entryvatimeday") : entry.getBigDecimal("entryvatimehour");
    }

    /** 休假类型名称，无名称时取编码或id */
    public String getTypeName(DynamicObject vaType) {
        // Null gives an empty string; otherwise the name, then the number, then the numeric id as
        // text, whichever is first non-empty.
        if (vaType == null) {
            return "";
        }
        String name = vaType.getString("name");
        if (WTCStringUtils.isEmpty(name)) {
            name = vaType.getString("number");
        }
        return WTCStringUtils.isEmpty(name) ? String.valueOf(vaType.getLong("id")) : name;
    }
}
