/*
 * Runs the batch leave bill operation plugins through the shared test runner and checks what they
 * produce. Each test builds a request with op (or info, for the batch info entity) from a shared
 * two-row bill template, and supplies a store of shifts, archives, parameters and existing bills.
 * The tests then read back the passed bill numbers, the messages by level, the failed data ids,
 * the changed bill fields and the rows written to the store. The bill-level checks cover row
 * filling from shifts, overlap and change-bill rules, quota use, recalculation messages, archive
 * control on audit, re-audit and discard, change field keys and the delete status check.
 */
package kd.wtc.wtabm.opplugin.web.vaapply.batchbill;

import static kd.wtc.wtabm.opplugin.OperationTestSupport.messages;
import static kd.wtc.wtabm.opplugin.OperationTestSupport.rows;
import static kd.wtc.wtabm.opplugin.OperationTestSupport.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * Batch leave bill operations run through the runner: save, submit, info check, audit / re-audit /
 * discard under archive control, change and delete.
 */
class BatchVaOperationTest {

    /**
     * Shift hours on 2026-03-02: file 500 has 8 hours a day and file 600 has 7.5. Row 1 is in days
     * (unit A), so it gets 2 days and 2 × 8 = 16 hours. Row 2 is in hours (unit B), so it gets
     * 7.5.
     */
    private static final String SHIFTS = "'wtp_dutyshift':[{'attfile':500,'shiftdate':'2026-03-02','alldayhour':8},"
            + "{'attfile':600,'shiftdate':'2026-03-02','alldayhour':7.5}]";

    /**
     * File 500 is archived up to 2026-03-05, which covers VA-10 (2026-03-02 to 03-03). File 600,
     * used by VA-20 in the default bill, has no archive row.
     */
    private static final String ARCHIVE = "'wtp_archive':[{'attfile':500,'archivedate':'2026-03-05'}]";

    /**
     * This parameter turns an archived-row audit failure into an exception-bill record, as the
     * audit test shows.
     */
    private static final String ALLOW = "'wtbs_param':[{'number':'allowauditedinarchctrl','value':'1'}]";

    /**
     * An unhandled exception-bill row for bill 1000, entry 10. Re-audit and discard are expected
     * to set handled to 1.
     */
    private static final String EXBILL = "'wtp_invalidexbill':[{'billtype':'BVA','billid':1000,'billentryid':10,'handled':'0'}]";

    /** Two rows: VA-10 (file 500, 2 days) and VA-20 (file %F2, one day); %H head fields, %T row 1 type fields, %S row 1 sub-entry fields. */
    private static final String BILL = "{'id':1000,'billno':'BVA-1','org':{'id':1}%H,'entryentity':["
            + "{'id':10,'entrybillno':'VA-10','attfile':{'id':500},'attfilebasef7':{'id':501},'startdate':'2026-03-02','enddate':'2026-03-03',"
            + "'subentryentity':[{'id':101,'entryvacationtype':{'id':31,'name':'年假'%T},"
            + "'entrystartdate':'2026-03-02 09:00','entryenddate':'2026-03-03 18:00','entryunit':'A'%S}]},"
            + "{'id':20,'entrybillno':'VA-20','attfile':{'id':%F2},'attfilebasef7':{'id':601},'startdate':'2026-03-02','enddate':'2026-03-02',"
            + "'subentryentity':[{'id':201,'entryvacationtype':{'id':32,'name':'事假'},"
            + "'entrystartdate':'2026-03-02 09:00','entryenddate':'2026-03-02 18:00','entryunit':'B'}]}]}";

    /**
     * The head and the two type and sub-entry strings are spliced in raw, so each must start with
     * a comma or be empty. For example, bill(",'billstatus':'B'", 600, "", "") only adds a status.
     * Passing 500 as file2 puts both rows on one file and one day, so they overlap.
     */
    private static String bill(String head, int file2, String type, String sub) {
        return BILL.replace("%H", head).replace("%F2", String.valueOf(file2)).replace("%T", type).replace("%S", sub);
    }

    /**
     * The default bill has rows on different files, so they do not overlap and both have shifts in
     * SHIFTS.
     */
    private static String bill() {
        return bill("", 600, "", "");
    }

    /**
     * store is the inside of the store object. extra, when not empty, starts with a comma and adds
     * top-level request keys such as variables, operationName or validators.
     */
    private static JsonNode op(String plugin, String opKey, String store, String bill, String extra) {
        return run("{'entity':'wtabm_batchvaapply','operationKey':'" + opKey + "','plugin':'kd.wtc.wtabm.opplugin.web.vaapply.batchbill."
                + plugin + "','userId':7,'store':{" + store + "},'bills':[" + bill + "]" + extra + "}");
    }

    /**
     * Reads a JSON Pointer path. A missing path gives an empty string, so tests that need absence
     * check isMissingNode instead.
     */
    private static String text(JsonNode out, String pointer) {
        return out.at(pointer).asText();
    }

    /**
     * Gives one value per store row of the entity, in row order. A row without the field gives an
     * empty string.
     */
    private static List<String> col(JsonNode out, String entity, String field) {
        return rows(out, entity).stream().map(row -> row.path(field).asText()).collect(Collectors.toList());
    }

    @Test
    void saveFillsRowsFromShiftsAndSendsRecalcWithoutQuota() {
        JsonNode out = op("BatchVaApplySaveOp", "save", SHIFTS, bill(), "");
        assertEquals("[\"BVA-1\"]", out.path("passed").toString());
        // The row-level applytime and unit come from the sub-entry: 2 days, unit A.
        assertEquals(List.of("2", "A"), List.of(text(out, "/bills/0/entryentity/0/applytime"), text(out, "/bills/0/entryentity/0/unit")));
        // owndate is the leave's start date at midnight.
        assertEquals(List.of("2", "16", "2026-03-02 00:00:00"), List.of(text(out, "/bills/0/entryentity/0/subentryentity/0/entryvatimeday"),
                text(out, "/bills/0/entryentity/0/subentryentity/0/entryvatimehour"), text(out, "/bills/0/entryentity/0/subentryentity/0/owndate")));
        // 按小时的行取小时数
        assertEquals(List.of("7.5", "B"), List.of(text(out, "/bills/0/entryentity/1/applytime"), text(out, "/bills/0/entryentity/1/unit")));
        // Save sends one recalculation message per entry row id, but writes no quota use.
        assertEquals(List.of("10", "20"), col(out, "wtbs_incrcalcmsg", "billid"));
        assertTrue(rows(out, "wtabm_quotause").isEmpty());
        assertEquals(1, rows(out, "wtabm_batchvaapply").size());
    }

    @Test
    void saveRefusesBillWithoutRowsOrOrg() {
        // A bill with an empty entry list.
        JsonNode noRows = op("BatchVaApplySaveOp", "save", SHIFTS, "{'id':1000,'billno':'BVA-1','org':{'id':1},'entryentity':[]}", "");
        assertEquals(List.of("请至少添加一行休假人员。"), messages(noRows, "Error"));
        // Setting org to 0 is treated the same as a missing org, and no bill is stored.
        JsonNode noOrg = op("BatchVaApplySaveOp", "save", SHIFTS, bill().replace("'org':{'id':1}", "'org':0"), "");
        assertEquals(List.of("请选择组织。"), messages(noOrg, "Error"));
        assertTrue(rows(noOrg, "wtabm_batchvaapply").isEmpty());
    }

    @Test
    void saveReportsFailingRowByIdAndWarnsOnlyWithoutError() {
        // Only file 500 has a shift here, so row 2 (file 600) cannot be computed.
        String store = "'wtp_dutyshift':[{'attfile':500,'shiftdate':'2026-03-02','alldayhour':8}]";
        // 第2行没有班次；第1行工龄不足只在没有错误时提示
        JsonNode out = op("BatchVaApplySaveOp", "submit", store, bill("", 600, ",'workyears':3", ""), "");
        assertEquals(List.of("第2行：2026-03-02没有班次，无法计算休假时长。"), messages(out, "Error"));
        // The work-years warning on row 1 is dropped because an error exists.
        assertTrue(messages(out, "Warning").isEmpty());
        // Failed data ids are entry row ids (20), not row numbers.
        assertEquals("[20]", out.at("/feedback/faildataids").toString());
        assertEquals("2", text(out, "/bills/0/entryentity/0/applytime"));
        // Row 1 is still filled, but the failing row gets no applytime.
        assertTrue(out.at("/bills/0/entryentity/1/applytime").isMissingNode());

        JsonNode overlap = op("BatchVaApplySaveOp", "save", SHIFTS, bill("", 500, "", ""), "");
        // Both rows overlap each other, so both ids fail. Index 1 is the message for row 2, which
        // names VA-10 row 1.
        assertEquals("[10,20]", overlap.at("/feedback/faildataids").toString());
        assertEquals("第2行：休假时间与本次提交的单据VA-10第1行重叠。", messages(overlap, "Error").get(1));

        // 非保存操作：按校验后的休假单占用额度
        JsonNode warned = op("BatchVaApplySaveOp", "submit", SHIFTS, bill("", 600, ",'workyears':3", ""), "");
        // Row 1's type needs 3 work years and the employee has 0. With no error present, this
        // surfaces as a warning.
        assertEquals(List.of("第1行：第1行休假类型年假要求工龄满3年，员工工龄为0年。"), messages(warned, "Warning"));
        // Quota is taken in days for row 1 and in hours for row 2, tagged with the submit key.
        assertEquals(List.of("2", "7.5"), col(warned, "wtabm_quotause", "usetime"));
        assertEquals(List.of("submit", "submit"), col(warned, "wtabm_quotause", "opkey"));
    }

    @Test
    void saveOfChangeBillChecksEditedRowAndSkipsParentRows() {
        // Only file 600 has a shift, so row 1 (file 500) would fail if it were checked.
        String store = "'wtp_dutyshift':[{'attfile':600,'shiftdate':'2026-03-02','alldayhour':7.5}]";
        // entryCurrentRowIndex 1 is the zero-based second row, so only VA-20 is checked, filled
        // and recalculated.
        JsonNode out = op("BatchVaApplySaveOp", "save", store, bill(",'ischangebill':true", 600, "", ""),
                ",'variables':{'entryCurrentRowIndex':'1'}");
        assertTrue(messages(out, "Error").isEmpty());
        assertTrue(out.at("/bills/0/entryentity/0/applytime").isMissingNode());
        assertEquals("7.5", text(out, "/bills/0/entryentity/1/applytime"));
        assertEquals(List.of("20"), col(out, "wtbs_incrcalcmsg", "billid"));

        // 变更单的行与原单行的休假单重叠不算重复
        String parentStore = SHIFTS + ",'wtabm_batchvaapply':[{'id':999,'billno':'BVA-0','entryentity':[{'id':10,'attfile':500}]}],"
                + "'wtabm_vaapply':[{'id':10,'billno':'VA-10','attfile':500,'billstatus':'C','entryentity':"
                + "[{'id':771,'entrystartdate':'2026-03-03 09:00','entryenddate':'2026-03-03 12:00'}]}]";
        // The entry id changes from 10 to 30, while parent bill 999 still lists entry 10 on file
        // 500. Existing bill VA-10 covers 2026-03-03 09:00 to 12:00, inside row 1's span.
        String changeBill = bill(",'ischangebill':true,'parent':999", 600, "", "").replace("'id':10,", "'id':30,");
        assertTrue(messages(op("BatchVaApplySaveOp", "save", parentStore, changeBill, ""), "Error").isEmpty());
        // The same bill, not marked as a change bill, reports the overlap with VA-10.
        JsonNode plain = op("BatchVaApplySaveOp", "save", parentStore, changeBill.replace("'ischangebill':true", "'ischangebill':false"), "");
        assertEquals(List.of("第1行：休假时间与已有单据VA-10第1行重叠。"), messages(plain, "Error"));
    }

    @Test
    void cancelEntryCancelsOperation() {
        // cancelentry cancels the operation, so neither the bill nor recalculation messages are
        // stored.
        JsonNode out = op("BatchVaApplySaveOp", "cancelentry", SHIFTS, bill(), "");
        assertTrue(out.path("cancelled").asBoolean());
        assertTrue(rows(out, "wtabm_batchvaapply").isEmpty());
        assertTrue(rows(out, "wtbs_incrcalcmsg").isEmpty());
    }

    @Test
    void submitUsesQuotaOfConvertedBillsAndSendsRecalc() {
        JsonNode out = op("BatchVaApplyOp", "submit", SHIFTS, bill(), "");
        // BatchVaApplyOp moves the head to status B on submit.
        assertEquals("B", text(out, "/bills/0/billstatus"));
        assertEquals(List.of("10", "20"), col(out, "wtabm_quotause", "billid"));
        // Quota rows carry the entry bill id and its sub-entry id.
        assertEquals(List.of("101", "201"), col(out, "wtabm_quotause", "entryid"));
        assertEquals(List.of("2", "7.5"), col(out, "wtabm_quotause", "usetime"));
        assertEquals(List.of("10", "20"), col(out, "wtbs_incrcalcmsg", "billid"));

        JsonNode overlap = op("BatchVaApplyOp", "submit", SHIFTS, bill("", 500, "", ""), "");
        assertEquals("[10,20]", overlap.at("/feedback/faildataids").toString());
        // When rows overlap, both ids fail and no quota is written.
        assertTrue(rows(overlap, "wtabm_quotause").isEmpty());
    }

    /**
     * Rows here have the unit and dates directly, with no sub-entries. The store holds an
     * attachment for bill 1000's attachment panel. type is appended to row 1's vacation type, and
     * file2 sets row 2's file.
     */
    private static JsonNode info(int file2, String type, String extra) {
        return run("{'entity':'wtabm_batchvainfo','operationKey':'save','plugin':'kd.wtc.wtabm.opplugin.web.vaapply.batchbill.BatchVaInfoOp',"
                + "'store':{" + SHIFTS + ",'wtbs_attachment':[{'billid':1000,'entity':'wtabm_batchvaapply','panel':'attachmentpanel'}]},"
                + "'bills':[{'billno':'INFO','org':{'id':1},'entryentity':["
                + "{'id':10,'attfile':{'id':500},'entryvacationtype':{'id':31,'name':'年假'" + type + "},"
                + "'entrystartdate':'2026-03-02 09:00','entryenddate':'2026-03-03 18:00','unit':'A'},"
                + "{'id':20,'attfile':{'id':" + file2 + "},'entryvacationtype':{'id':32},"
                + "'entrystartdate':'2026-03-02 09:00','entryenddate':'2026-03-02 18:00','unit':'B'}]}]" + extra + "}");
    }

    @Test
    void infoFillsRowsAndMarksFailingRow() {
        JsonNode out = info(600, "", "");
        assertTrue(messages(out, "Error").isEmpty());
        // Day and hour values are 2 days and 2 × 8 = 16 hours on file 500, with the start date as
        // owndate.
        assertEquals(List.of("2", "16", "2026-03-02 00:00:00", "A"), List.of(text(out, "/bills/0/entryentity/0/vatimeday"),
                text(out, "/bills/0/entryentity/0/vatimehour"), text(out, "/bills/0/entryentity/0/owndate"), text(out, "/bills/0/entryentity/0/unit")));
        assertEquals("7.5", text(out, "/bills/0/entryentity/1/vatimehour"));

        // 只报告编辑的行
        JsonNode edited = info(500, "", ",'variables':{'entryCurrentRowIndex':'1'}");
        // With row index 1 edited and both rows on file 500, only row 2's overlap is reported. The
        // message names no bill number.
        assertEquals(List.of("第2行：休假时间与本次提交的单据第1行重叠。"), messages(edited, "Error"));
        assertEquals("[20]", edited.at("/feedback/faildataids").toString());
        assertTrue(edited.at("/bills/0/entryentity/0/checksuccess").isMissingNode());
        // The default of true makes a missing field fail this assertion, so row 2 must carry
        // checksuccess set to false.
        assertFalse(edited.at("/bills/0/entryentity/1/checksuccess").asBoolean(true));
        // The failing row is still filled: one day.
        assertEquals("1", text(edited, "/bills/0/entryentity/1/vatimeday"));
    }

    @Test
    void infoTakesAttachmentsFromParentBill() {
        String type = ",'isneedattachment':'1'";
        // The stored attachment belongs to bill 1000, so it is only found through a parentBill
        // with that id.
        JsonNode noParent = info(600, type, "");
        assertEquals(List.of("第1行：休假类型年假需要上传附件。"), messages(noParent, "Error"));
        assertFalse(noParent.at("/bills/0/entryentity/0/checksuccess").asBoolean(true));
        // The parentBill's id matches the attachment row's billid, which satisfies the type's
        // attachment rule.
        JsonNode withParent = info(600, type, ",'parentBill':{'id':1000,'billno':'BVA-1','adminorg':{'id':100}}");
        assertTrue(messages(withParent, "Error").isEmpty());
    }

    @Test
    void auditFailsArchivedRowOrRecordsExceptionBillsWhenAllowed() {
        String audited = bill(",'billstatus':'B'", 600, "", "");
        // operationName is the verb quoted in the archive message.
        JsonNode out = op("BatchVaArchiveControlCheckOp", "audit", ARCHIVE, audited, ",'operationName':'审核'");
        // VA-10's file is archived past its dates, which is a fatal error for entry id 10. The
        // head status stays B.
        assertEquals(List.of("单据VA-10的考勤档案已归档至2026-03-05，不能执行审核操作。"), messages(out, "FatalError"));
        assertEquals("[10]", out.at("/feedback/faildataids").toString());
        assertEquals("B", text(out, "/bills/0/billstatus"));

        // With the parameter on, there are no messages. The head and both entries go to AP, and
        // one unhandled exception-bill row is recorded for entry 10 on file 500.
        JsonNode allowed = op("BatchVaArchiveControlCheckOp", "audit", ARCHIVE + "," + ALLOW, audited, ",'operationName':'审核'");
        assertTrue(allowed.path("messages").isEmpty());
        assertEquals(List.of("AP", "AP", "AP"), List.of(text(allowed, "/bills/0/billstatus"),
                text(allowed, "/bills/0/entryentity/0/entrybillstatus"), text(allowed, "/bills/0/entryentity/1/entrybillstatus")));
        List<JsonNode> exBills = rows(allowed, "wtp_invalidexbill");
        assertEquals(1, exBills.size());
        assertEquals(List.of("BVA", "1000", "10", "500", "0"), List.of(exBills.get(0).path("billtype").asText(),
                exBills.get(0).path("billid").asText(), exBills.get(0).path("billentryid").asText(),
                exBills.get(0).path("attfilebo").asText(), exBills.get(0).path("handled").asText()));

        // Without an archive row the audit completes to status C and records no exception bill.
        JsonNode clean = op("BatchVaArchiveControlCheckOp", "audit", ALLOW, audited, "");
        assertEquals("C", text(clean, "/bills/0/billstatus"));
        assertTrue(rows(clean, "wtp_invalidexbill").isEmpty());
    }

    @Test
    void reauditWritesQuotaAndDiscardReleasesIt() {
        // row 1's sub-entry has no unit of its own: the row's unit (days) applies
        String approved = bill(",'billstatus':'AP'", 600, "", ",'entryvatimeday':2,'entryvatimehour':16")
                .replace("'entryunit':'A',", "").replace("'enddate':'2026-03-03',", "'enddate':'2026-03-03','unit':'A',");
        // Re-audit moves the head and rows to C, writes quota per entry bill, marks the exception
        // bill handled and sends recalculation messages. Usetime 2 comes from the sub-entry's
        // entryvatimeday under the row's unit A.
        JsonNode out = op("BatchVaArchiveControlCheckOp", "wtcreaudit", EXBILL, approved, "");
        assertEquals(List.of("C", "C", "C"), List.of(text(out, "/bills/0/billstatus"),
                text(out, "/bills/0/entryentity/0/entrybillstatus"), text(out, "/bills/0/entryentity/1/entrybillstatus")));
        assertEquals(List.of("10", "20"), col(out, "wtabm_quotause", "billid"));
        assertEquals("2", col(out, "wtabm_quotause", "usetime").get(0));
        assertEquals(List.of("1"), col(out, "wtp_invalidexbill", "handled"));
        assertEquals(List.of("wtcreaudit", "wtcreaudit"), col(out, "wtbs_incrcalcmsg", "opkey"));

        // Once file 500 is archived, re-audit reports one fatal error and the exception bill stays
        // unhandled.
        JsonNode archived = op("BatchVaArchiveControlCheckOp", "wtcreaudit", ARCHIVE + "," + EXBILL, approved, "");
        assertEquals(1, messages(archived, "FatalError").size());
        assertEquals(List.of("0"), col(archived, "wtp_invalidexbill", "handled"));

        String used = EXBILL + "," + ARCHIVE + ",'wtabm_quotause':[{'billid':10,'usetime':2},{'billid':20,'usetime':1},{'billid':30,'usetime':1}]";
        // Discard removes the quota of entry bills 10 and 20, leaving bill 30's row. It marks the
        // exception bill handled and sends no recalculation.
        JsonNode discard = op("BatchVaArchiveControlCheckOp", "discard", used, approved, "");
        assertEquals(List.of("30"), col(discard, "wtabm_quotause", "billid"));
        assertEquals(List.of("1"), col(discard, "wtp_invalidexbill", "handled"));
        assertTrue(rows(discard, "wtbs_incrcalcmsg").isEmpty());
    }

    @Test
    void changeAsksAllFieldsAndRefusesBillWithAllEntriesArchived() {
        String validators = ",'validators':['kd.wtc.wtabm.opplugin.web.validate.batchbill.BatchVaChangeValidator']";
        // The change operation reports its field keys, and the change validator refuses a bill
        // whose entries all fall within an archive.
        JsonNode out = op("BatchVaChangeOp", "change", ARCHIVE, bill(), validators);
        String fieldKeys = out.path("fieldKeys").toString();
        for (String key : List.of("billno", "adminorg", "entrybillno", "entryvatimeday", "entryentity.seq", "subentryentity.seq")) {
            assertTrue(fieldKeys.contains("\"" + key + "\""), key);
        }
        assertEquals(List.of("单据VA-10的考勤档案已归档至2026-03-05，不能执行change操作。"), messages(out, "Error"));
        // A failed change leaves feedback empty.
        assertTrue(out.path("feedback").isEmpty());

        // 只有部分明细已归档时不报告
        String partly = bill().replace("'entryunit':'A'}]", "'entryunit':'A'},{'id':102,'entrystartdate':'2026-03-09 09:00',"
                + "'entryenddate':'2026-03-09 18:00'}]");
        // A second sub-entry on 2026-03-09 lies after the 2026-03-05 archive date, so the change
        // is not refused.
        assertEquals("[\"BVA-1\"]", op("BatchVaChangeOp", "change", ARCHIVE, partly, validators).path("passed").toString());
    }

    @Test
    void deleteCheckAllowsOnlySavedBill() {
        // Status A passes the delete check, while status B is refused by bill number.
        JsonNode saved = op("BatchVaDeleteCheckOp", "delete", "", bill(",'billstatus':'A'", 600, "", ""), "");
        assertEquals("[\"BVA-1\"]", saved.path("passed").toString());
        JsonNode submitted = op("BatchVaDeleteCheckOp", "delete", "", bill(",'billstatus':'B'", 600, "", ""), "");
        assertEquals(List.of("单据BVA-1不是暂存状态，不能删除。"), messages(submitted, "Error"));
        assertTrue(submitted.path("passed").isEmpty());
    }
}
