/*
 * Runs the single leave bill operation plugins through OperationTestSupport.run. Each input names
 * the entity, the operation key, the plugin, user 7, variables, a store of tables and the bills.
 * Each test then checks the messages, the passed bill numbers, the returned bills and the store
 * tables after the run. The helpers assemble the JSON with single quotes, which the support code
 * turns into double quotes before parsing.
 */
package kd.wtc.wtabm.opplugin.web.vaapply;

import static kd.wtc.wtabm.opplugin.OperationTestSupport.messages;
import static kd.wtc.wtabm.opplugin.OperationTestSupport.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.JsonNode;

import kd.wtc.wtabm.opplugin.OperationTestSupport;

/**
 * Single leave bill operations run through the runner: save/submit, other bill operations,
 * change, delete and the archive-controlled audit, re-audit and discard.
 */
class VaApplyOperationTest {

    /**
     * Attendance files shared by most tests: boid 500 and 600 are enabled and 700 is disabled, the
     * one the tests expect an expiry error for. Only the record under 500 has user 7.
     */
    private static final String FILES = "'wtp_attfilebase':[{'id':501,'boid':500,'number':'AF500','user':7,'enable':'1'},"
            + "{'id':601,'boid':600,'number':'AF600','enable':'1'},{'id':701,'boid':700,'number':'AF700','enable':'0'}]";

    /**
     * The plugin name is appended to the vaapply plugin package. vars and store are inserted
     * inside braces and bills inside an array, so each must be a bare JSON fragment.
     */
    private static JsonNode run(String plugin, String opKey, String vars, String store, String bills) {
        return OperationTestSupport.run("{'entity':'wtabm_vaapply','operationKey':'" + opKey + "','plugin':'kd.wtc.wtabm.opplugin.web.vaapply."
                + plugin + "','userId':7,'variables':{" + vars + "},'store':{" + store + "},'bills':[" + bills + "]}");
    }

    /** An entry of type typeId in hours (unit B) or days (A). */
    private static String entry(int typeId, String start, String end, String unit, String times) {
        // Adds the year 2026 to both times, so start "03-02 09:00" becomes 2026-03-02 09:00. times
        // is a raw fragment that is either empty or begins with a comma.
        return "{'entryvacationtype':{'id':" + typeId + ",'name':'T" + typeId + "'},'entrystartdate':'2026-" + start
                + "','entryenddate':'2026-" + end + "','entryunit':'" + unit + "'" + times + "}";
    }

    private static String hours(String day, int from, int to) {
        // Always type 32 in unit B with the hour count to minus from, for example hours("04-01",
        // 9, 18) gives 9 hours.
        return entry(32, String.format("%s %02d:00", day, from), String.format("%s %02d:00", day, to), "B", ",'entryvatimehour':" + (to - from));
    }

    /**
     * extra is a raw fragment that begins with a comma or is empty, and it lands right after
     * attfile.
     */
    private static String bill(String billNo, int attFile, String extra, String... entries) {
        return "{'billno':'" + billNo + "','attfile':{'id':" + attFile + "}" + extra + ",'entryentity':[" + String.join(",", entries) + "]}";
    }

    /** Bill number -> level: message, in output order. */
    private static List<String> texts(JsonNode out) {
        // Lines read "billno level: message", for example "S2 Error: ...", so the order of the
        // output messages is asserted too.
        List<String> texts = new ArrayList<>();
        out.path("messages").forEach(m -> texts.add(m.path("billno").asText() + " " + m.path("level").asText() + ": " + m.path("message").asText()));
        return texts;
    }

    private static JsonNode bill(JsonNode out, int index) {
        return out.path("bills").path(index);
    }

    private static String passed(JsonNode out) {
        // Returns the passed array as JSON text, for example ["S5"].
        return out.path("passed").toString();
    }

    @Test
    void saveRejectsIllegalDiscardedOverlappingAndOverQuotaBills() {
        // S1 asks 4 days of type 31 against a quota of 5 with 2 used. S2 has no entries. S3 uses
        // disabled file 700. S4 takes 13 to 18 inside OLD's 9 to 18 on the same day. S5 changes
        // PARENT on PARENT's own day.
        JsonNode out = run("VaApplyOp", "save", "", FILES
                + ",'wtp_quota':[{'attfile':500,'vacationtype':31,'unit':'A','quota':5}]"
                + ",'wtabm_quotause':[{'billid':9001,'attfile':500,'vacationtype':31,'usetime':2}]"
                + ",'wtabm_vaapply':[" + bill("OLD", 600, ",'id':8001,'billstatus':'C'", hours("04-01", 9, 18))
                + "," + bill("PARENT", 500, ",'id':8002,'billstatus':'C'", hours("05-01", 9, 18)) + "]",
                bill("S1", 500, "", entry(31, "03-02 09:00", "03-06 18:00", "A", ",'entryvatimeday':4"))
                        + ",{'billno':'S2','attfile':{'id':500}}"
                        + "," + bill("S3", 700, "", hours("03-02", 9, 18))
                        + "," + bill("S4", 600, "", hours("04-01", 13, 18))
                        + "," + bill("S5", 500, ",'ischange':true,'parentid':8002",
                        entry(32, "05-01 09:00", "05-01 12:00", "B", ",'entryvatimehour':3,'entryvalidtimehour':3,'entryvatimeday':0.5,'entryvalidtimeday':0.5"),
                        entry(33, "05-02 09:00", "05-02 18:00", "A", ",'entryvatimehour':8,'entryvalidtimehour':7,'entryvatimeday':1,'entryvalidtimeday':1")));
        // Quota fails for S1 because 4 exceeds the 3 left (5 minus 2); note its message comes
        // after the other three.
        assertEquals(List.of("S2 Error: 休假明细不能为空。",
                "S3 Error: 考勤档案AF700已失效，无法操作该休假单。",
                "S4 Error: 第1行：休假时间与已有单据OLD第1行重叠。",
                "S1 Error: 单据编号S1：休假类型T31额度不足：额度5，已占用2，本次申请4。"), texts(out));
        // Only S5 passes, although its hours fall on the same day as its parent's.
        assertEquals("[\"S5\"]", passed(out));
        // a change bill does not clash with its parent; hours then days give the DATE unit
        JsonNode s5 = bill(out, 4);
        assertEquals("A", s5.path("billstatus").asText());
        // 0.5 day plus 1 day gives 1.5 for both vatime and applytime.
        assertEquals("1.5 1.5 A", s5.path("vatime").asText() + " " + s5.path("applytime").asText() + " " + s5.path("unit").asText());
        // The bill start is taken from the earlier of S5's two entries.
        assertEquals("2026-05-01 09:00:00", s5.path("startdate").asText());
        // Save leaves no submitter on the bill.
        assertTrue(s5.path("submitter").isMissingNode());
        // save writes no quota use
        assertEquals(1, rows(out, "wtabm_quotause").size());
    }

    @Test
    void submitStampsSubmitterWarnsOnWorkYearsAndWritesQuotaUse() {
        // T1 joined a year and two months before its leave, against 3 years required, and asks 2
        // days against a quota of 1. T2 and T3 overlap on the same day (13 to 15 inside 9 to 18).
        // T4 lies inside stored OLD's hours.
        JsonNode out = run("VaApplyOp", "submit", "'appnumber':'wtam'", FILES
                + ",'wtp_quota':[{'attfile':500,'vacationtype':31,'unit':'A','quota':1}]"
                + ",'wtabm_vaapply':[" + bill("OLD", 600, ",'id':8001,'billstatus':'C'", hours("04-01", 9, 18)) + "]",
                bill("T1", 500, ",'employee':{'id':11,'joindate':'2025-01-01'}",
                        "{'entryvacationtype':{'id':31,'name':'年假','workyears':3,'isdisposable':'1'},'entrystartdate':'2026-03-02 09:00',"
                                + "'entryenddate':'2026-03-03 18:00','entryunit':'A','entryvatimeday':2}")
                        + "," + bill("T2", 600, "", hours("03-02", 9, 18))
                        + "," + bill("T3", 600, "", hours("03-02", 13, 15))
                        + "," + bill("T4", 600, "", hours("04-01", 13, 15)));
        // overlaps among the bills are found; the stored bills are then not looked at (T4 passes)
        assertEquals(List.of("T2 Error: 第1行：休假时间与本次提交的单据T3第1行重叠。",
                "T3 Error: 第1行：休假时间与本次提交的单据T2第1行重叠。",
                "T1 Warning: 单据编号T1：第1行休假类型年假要求工龄满3年，员工工龄为1年。"), texts(out));
        // The warning and the quota shortfall do not block T1; only the overlap errors remove T2
        // and T3.
        assertEquals("[\"T1\",\"T4\"]", passed(out));
        JsonNode t1 = bill(out, 0);
        // Submit moves the bill to status B and stamps the running user 7 as submitter.
        assertEquals("B 7", t1.path("billstatus").asText() + " " + t1.path("submitter").asText());
        // Passed bills share one submit date.
        assertEquals(bill(out, 3).path("submitdate"), t1.path("submitdate"));
        // T2 failed, so it gets no submitter.
        assertTrue(bill(out, 1).path("submitter").isMissingNode());
        // The leave type's isdisposable "1" becomes true on the entry.
        assertTrue(t1.path("entryentity").path(0).path("isdisposable").asBoolean());
        // vacationtypelist holds the leave types of the entries, here type 31.
        assertEquals(31, t1.path("vacationtypelist").path(0).path("fbasedataid").path("id").asInt());
        // no trial freeze on submit: the quota use is written past the quota
        List<JsonNode> uses = rows(out, "wtabm_quotause");
        // Two rows, one for each passed bill; T1's row holds its 2 days under opkey submit.
        assertEquals(2, uses.size());
        assertEquals("T1 2 submit", uses.get(0).path("billno").asText() + " " + uses.get(0).path("usetime").asText() + " " + uses.get(0).path("opkey").asText());
        // Two incremental calculation messages, matching the two passed bills.
        assertEquals(2, rows(out, "wtbs_incrcalcmsg").size());
    }

    @Test
    void openApiSubmitEffectFillsAttFileAndRefusesChangeOfChangedBill() {
        // Through the Open API, O1's employee 11 has file 501 under boid 500. Employee 99 has no
        // file. O3 changes bill 8002, which is already marked as changed.
        JsonNode out = run("VaApplyOp", "submiteffect", "'isopenapi':'1'",
                "'wtp_attfilebase':[{'id':501,'boid':500,'number':'AF500','employee':{'id':11},'startdate':'2026-01-01','enable':'1'}]"
                        + ",'wtabm_vaapply':[{'id':8002,'billno':'P1','billstatus':'C','ishavechange':true,'attfile':{'id':500}}]",
                "{'billno':'O1','employee':{'id':11},'startdate':'2026-03-02','entryentity':["
                        + "{'entryvacationtype':{'id':31,'workyears':3},'entrystartdate':'2026-03-02 09:00','entryenddate':'2026-03-02 18:00'}]}"
                        + ",{'billno':'O2','employee':{'id':99},'startdate':'2026-03-02','entryentity':[" + hours("03-03", 9, 18) + "]}"
                        + ",{'billno':'O3','employee':{'id':11},'startdate':'2026-03-05','ischange':true,'parentid':8002,'entryentity':["
                        + hours("03-05", 9, 18) + "]}");
        // no work-years warning for Open API bills
        assertEquals(List.of("O2 Error: 员工没有可用的考勤档案。", "O3 Error: 该休假单已发生变更，不能重复变更。"), texts(out));
        // O1 passes although its leave type needs 3 years and no join date is given.
        assertEquals("[\"O1\"]", passed(out));
        // submiteffect leaves O1 in status C, with attfile filled as boid 500 and attfilebasef7 as
        // record 501.
        assertEquals("C 500 501", bill(out, 0).path("billstatus").asText() + " " + bill(out, 0).path("attfile").path("id").asText()
                + " " + bill(out, 0).path("attfilebasef7").path("id").asText());
    }

    @Test
    void importedNotLeaveChangeBillsAreCheckedAgainstTheirParents() {
        // All four not-leave bills reuse these hours, which equal I1's.
        String leave = hours("03-02", 9, 18);
        // importtype new marks the bills as imported. N1's parent is already changed, N2's parent
        // is a not-leave bill, N3's parent is plain, and N4 uses disabled file 700.
        JsonNode out = run("VaApplyOp", "submit", "'importtype':'new'", FILES + ",'wtabm_vaapply':["
                        + "{'id':8002,'billno':'P1','billstatus':'C','ishavechange':true},{'id':8003,'billno':'P2','billstatus':'C','isnotleave':true},"
                        + "{'id':8004,'billno':'P3','billstatus':'C'}]",
                bill("I1", 500, "", entry(31, "03-02 09:00", "03-02 18:00", "B", "").replace("'name'", "'workyears':3,'name'"))
                        + "," + bill("N1", 500, ",'isnotleave':true,'ischange':true,'parentid':8002", leave)
                        + "," + bill("N2", 500, ",'isnotleave':true,'ischange':true,'parentid':8003", leave)
                        + "," + bill("N3", 500, ",'isnotleave':true,'ischange':true,'parentid':8004", leave)
                        + "," + bill("N4", 700, ",'isnotleave':true", leave));
        // imported bills get no warning; a not-leave bill holds no time, so N3 does not clash with I1
        assertEquals(List.of("N1 Error: 该单据已发生变更，不能再次变更。", "N2 Error: 不能变更已销假的数据。",
                "N4 Error: 考勤档案AF700已失效，无法操作该休假单。"), texts(out));
        // For not-leave change bills the wording differs from the normal change bill error seen in
        // the Open API test.
        assertEquals("[\"I1\",\"N3\"]", passed(out));
    }

    @Test
    void storedBillsClashUnlessSupersededChangedOrNotLeave() {
        // H1 (status F), H2 (already changed) and H3 (not-leave) all cover 9 to 12, which R1's 10
        // to 11 falls inside. H4 is still saved (status A), and its second entry covers 9 to 12 on
        // the day R2 asks 8 to 10.
        JsonNode out = run("VaApplyOp", "submit", "", FILES + ",'wtabm_vaapply':["
                        + bill("H1", 600, ",'id':1,'billstatus':'F'", hours("03-02", 9, 12))
                        + "," + bill("H2", 600, ",'id':2,'billstatus':'C','ishavechange':true", hours("03-02", 9, 12))
                        + "," + bill("H3", 600, ",'id':3,'billstatus':'C','isnotleave':true", hours("03-02", 9, 12))
                        + "," + bill("H4", 600, ",'id':4,'billstatus':'A'", hours("03-03", 9, 12), hours("03-04", 9, 12)) + "]",
                bill("R1", 600, "", hours("03-02", 10, 11)) + "," + bill("R2", 600, "", hours("03-04", 8, 10)));
        // Only R2 clashes, with H4's second row; a saved stored bill still counts.
        assertEquals(List.of("R2 Error: 第1行：休假时间与已有单据H4第2行重叠。"), texts(out));
    }

    @Test
    void attachmentsAndQuotaOfParentOnSave() {
        // Type 31 has 10 hours with 8 used by bill 8002. X1 (id 1) has a stored attachment row, X2
        // needs one and has none, X3 is a change bill of 8002 asking 8, and X4 is an ordinary bill
        // asking 8.
        JsonNode out = run("VaApplyOp", "save", "", FILES
                        + ",'wtp_quota':[{'attfile':500,'vacationtype':31,'unit':'B','quota':10}]"
                        + ",'wtabm_quotause':[{'billid':8002,'attfile':500,'vacationtype':31,'usetime':8}]"
                        + ",'wtbs_attachment':[{'billid':1,'entity':'wtabm_vaapply','panel':'attachmentpanel','name':'a.pdf'}]"
                        + ",'wtabm_vaapply':[{'id':8002,'billno':'P','billstatus':'C'}]",
                bill("X1", 500, ",'id':1,'applytyperadio':'1'", hours("03-02", 9, 17).replace("'name'", "'isneedattachment':'1','name'"))
                        + "," + bill("X2", 500, ",'applytyperadio':'0'", hours("03-03", 9, 17).replace("'name'", "'isneedattachment':'1','name'"))
                        + "," + bill("X3", 500, ",'ischange':true,'parentid':8002",
                        entry(31, "03-04 09:00", "03-04 17:00", "B", ",'entryvatimehour':8"))
                        + "," + bill("X4", 500, "", entry(31, "03-05 09:00", "03-05 17:00", "B", ",'entryvatimehour':8")));
        // the parent's quota use does not count against its change bill, another bill's does
        assertEquals(List.of("X2 Error: 单据编号X2：休假类型T32需要上传附件。",
                "X4 Error: 单据编号X4：休假类型T31额度不足：额度10，已占用8，本次申请8。"), texts(out));
        // X3 passes because its parent's 8 hours are not counted (10 is at least 8), while X4
        // fails with only 2 left.
        assertEquals("[\"X1\",\"X3\"]", passed(out));
    }

    @Test
    void billBizOpResetsDisposableWritesQuotaUseAndSendsMessages() {
        // Unsubmit through the bill operation plugin. The store holds a submit row of 9 for entry
        // 11. B2's entry says isdisposable true while its type says "0".
        JsonNode out = run("VaApplyBillBizOp", "unsubmit", "",
                "'wtabm_quotause':[{'billid':1,'entryid':11,'usetime':9,'opkey':'submit'}],'wtabm_vaapply':[{'id':1,'billno':'B1','billstatus':'B'}]",
                "{'id':1,'billno':'B1','attfile':{'id':500},'entryentity':[{'id':11,'entryvacationtype':{'id':31,'isdisposable':'1'},"
                        + "'entryunit':'A','entryvatimeday':2}]},{'id':2,'billno':'B2','attfile':{'id':600},'unit':'B','entryentity':["
                        + "{'id':21,'entryvacationtype':{'id':32,'isdisposable':'0'},'entryvatimehour':3,'isdisposable':true}]}");
        // Both bills pass; this plugin adds no error for either.
        assertEquals("[\"B1\",\"B2\"]", passed(out));
        assertTrue(bill(out, 0).path("entryentity").path(0).path("isdisposable").asBoolean());
        // isdisposable is reset from the leave type, so B2's true becomes false.
        assertEquals(false, bill(out, 1).path("entryentity").path(0).path("isdisposable").asBoolean());
        List<String> uses = new ArrayList<>();
        // Each row is read as entry id, unit, use time and opkey.
        rows(out, "wtabm_quotause").forEach(r -> uses.add(r.path("entryid").asText() + " " + r.path("unit").asText() + " "
                + r.path("usetime").asText() + " " + r.path("opkey").asText()));
        // Only two rows remain, so the stored submit row of 9 is gone. The unit comes from the
        // entry for B1 (A) and from the header for B2 (B).
        assertEquals(List.of("11 A 2 unsubmit", "21 B 3 unsubmit"), uses);
        List<JsonNode> msgs = rows(out, "wtbs_incrcalcmsg");
        assertEquals(2, msgs.size());
        // The second message carries B2's attendance file 600 and the operation key.
        assertEquals("B2 600 unsubmit", msgs.get(1).path("billno").asText() + " " + msgs.get(1).path("attfile").asText() + " " + msgs.get(1).path("opkey").asText());
    }

    /**
     * The same bills go into the store and the input, next to FILES, so the change plugin finds
     * each bill stored as well.
     */
    private static JsonNode change(String entity, String store, String... bills) {
        String input = "{'entity':'" + entity + "','operationKey':'change','operationName':'变更','plugin':"
                + "'kd.wtc.wtabm.opplugin.web.vaapply.VaApplyChangeOp','userId':7,'store':{" + FILES + store
                + ",'wtabm_vaapply':[" + String.join(",", bills) + "]},'bills':[" + String.join(",", bills) + "]}";
        return OperationTestSupport.run(input);
    }

    /**
     * Builds approved bill C<id> on file 500, created by user 7 (the running user), with two
     * entries whose ids are the id followed by 1 and 2.
     */
    private static String approved(int id, String extra) {
        return bill("C" + id, 500, ",'id':" + id + ",'billstatus':'C','applytyperadio':'0','creator':7" + extra,
                "{'id':" + id + "1,'entrystartdate':'2026-03-02 09:00','entryenddate':'2026-03-02 18:00'}",
                "{'id':" + id + "2,'entrystartdate':'2026-03-05 09:00','entryenddate':'2026-03-05 18:00'}");
    }

    @Test
    void changeTakesOneBillOnly() {
        // Two selected bills give one error, reported against the first.
        JsonNode out = change("wtabm_vaapply", "", approved(1, ""), approved(2, ""));
        assertEquals(List.of("C1 Error: 请选择一条单据变更。"), texts(out));
    }

    @Test
    void changeRefusals() {
        // Turns on the checkbillbustype parameter, which the creator cases depend on.
        String on = ",'wtbs_param':[{'number':'checkbillbustype','value':'1'}]";
        // Each case is extra store, extra bill fields and the expected errors joined by a bar; an
        // empty expectation means the bill passes.
        String[][] cases = {
            {"", ",'applytyperadio':'2'", "批量申请生成的单据不能执行变更操作。"},
            {"", ",'billstatus':'B'", "只能变更审批通过的数据。"},
            {on, ",'creator':9", "此单由他人代您发起，无法变更。"},
            {"", ",'creator':9", ""},
            {on, ",'creator':8,'attfile':{'id':600}", ""},
            {"", ",'isnotleave':true", "不休假的单据不能变更。"},
            {"", ",'ishavechange':true", "该休假单已发生变更，不能重复变更。"},
            {"", ",'attfile':null", "无考勤档案的休假单，无法进行[变更]操作。"},
            {",'wtp_archive':[{'attfile':700,'archivedate':'2026-03-31'}]", ",'attfile':{'id':700}",
                "考勤档案AF700已失效，无法操作该休假单。|单据C1的考勤档案已归档至2026-03-31，不能执行变更操作。"},
            {",'wtp_archive':[{'attfile':500,'archivedate':'2026-03-03'}]", "", ""},
        };
        for (String[] c : cases) {
            JsonNode out = change("wtabm_vaapply", c[0], approved(1, c[1]));
            // The bill fragment labels each failing case.
            assertEquals(c[2], String.join("|", messages(out, "Error")), c[1]);
            // A case with errors must pass no bill, and one without errors must pass exactly one.
            assertEquals(c[2].isEmpty() ? 1 : 0, out.path("passed").size(), c[1]);
        }
        // On the own-application page, a bill another user created for the current user is refused
        // when the parameter is on.
        JsonNode self = change("wtabm_vaapplyself", on, approved(1, ",'creator':9,'applytyperadio':'1'"));
        assertEquals(List.of("不可在本人申请页面变更他人为我申请的单据。"), messages(self, "Error"));
    }

    @Test
    void deleteRemovesSavedBillsOnly() {
        String bills = "{'id':1,'billno':'D1','billstatus':'A'},{'id':2,'billno':'D2','billstatus':'B'}";
        // The store holds the same two bills, one saved (A) and one submitted (B).
        JsonNode out = run("VaDeleteCheckOp", "delete", "", "'wtabm_vaapply':[" + bills + "]", bills);
        assertEquals(List.of("D2 Error: 只能删除暂存状态的单据。"), texts(out));
        List<JsonNode> stored = rows(out, "wtabm_vaapply");
        assertEquals(1, stored.size());
        // D1 was removed and D2, which got the error, is the only stored bill left.
        assertEquals("D2", stored.get(0).path("billno").asText());
    }

    private static JsonNode archive(String opKey, String status, String store) {
        // A1 is on file 500 with org 3 and file record 501. Its first entry is after the 03-10
        // archive date and its second is on 03-02. A2 is on file 600, which has no archive.
        String bills = bill("A1", 500, ",'id':1,'billstatus':'" + status + "','org':{'id':3},'attfilebasef7':{'id':501},'startdate':'2026-03-02'",
                "{'id':11,'entryvacationtype':{'id':31},'entrystartdate':'2026-03-20 09:00','entryenddate':'2026-03-20 18:00','entryunit':'B','entryvatimehour':8}",
                "{'id':12,'entryvacationtype':{'id':31},'entrystartdate':'2026-03-02 09:00','entryenddate':'2026-03-02 18:00','entryunit':'B','entryvatimehour':8}")
                + "," + bill("A2", 600, ",'id':2,'billstatus':'" + status + "'", "{'id':21,'entrystartdate':'2026-03-02 09:00','entryvatimehour':4}");
        // Quota use is 8 for bill 1 and 4 for bill 2. Exception bills: bill 2 of type VA and bill
        // 1 of type OT, both unhandled.
        return run("VaArchiveControlCheckOp", opKey, "", "'wtp_archive':[{'attfile':500,'archivedate':'2026-03-10'}]"
                + ",'wtabm_quotause':[{'billid':1,'usetime':8},{'billid':2,'usetime':4}]"
                + ",'wtp_invalidexbill':[{'billid':2,'billtype':'VA','handled':'0'},{'billid':1,'billtype':'OT','handled':'0'}]"
                + store + ",'wtabm_vaapply':[" + bills + "]", bills);
    }

    private static String handled(JsonNode out) {
        StringBuilder text = new StringBuilder();
        // Renders each row as id, type and handled flag joined, for example 2VA1.
        rows(out, "wtp_invalidexbill").forEach(r -> text.append(r.path("billid").asText()).append(r.path("billtype").asText())
                .append(r.path("handled").asText()).append(' '));
        return text.toString().trim();
    }

    @Test
    void auditRefusesArchivedEntryNamingItsRow() {
        // Only the second entry, dated before the archive date, is named; the first is after it.
        JsonNode out = archive("audit", "B", "");
        assertEquals(List.of("A1 Error: 第2行：单据A1的考勤档案已归档至2026-03-10，不能执行audit操作。"), texts(out));
        // A1 stays at B while A2, on an unarchived file, becomes C.
        assertEquals("B C", bill(out, 0).path("billstatus").asText() + " " + bill(out, 1).path("billstatus").asText());
        // A refusal adds no exception bill row.
        assertEquals(2, rows(out, "wtp_invalidexbill").size());
    }

    @Test
    void auditAllowedUnderArchiveControlMarksBillAPAndRecordsExceptionBill() {
        JsonNode out = archive("audit", "B", ",'wtbs_param':[{'number':'allowauditedinarchctrl','value':'1'}]");
        assertEquals(0, out.path("messages").size());
        // With the parameter on, A1 goes to AP instead of being refused.
        assertEquals("AP C", bill(out, 0).path("billstatus").asText() + " " + bill(out, 1).path("billstatus").asText());
        List<JsonNode> exBills = rows(out, "wtp_invalidexbill");
        // One row is added after the two stored ones.
        assertEquals(3, exBills.size());
        JsonNode exBill = exBills.get(2);
        // The new row has entry id 0, file boid 500, file record 501 and org 3, and is unhandled.
        assertEquals("A1 VA 1 0 500 501 3 0", String.join(" ", exBill.path("billno").asText(), exBill.path("billtype").asText(),
                exBill.path("billid").asText(), exBill.path("billentryid").asText(), exBill.path("attfilebo").asText(),
                exBill.path("attfilevid").asText(), exBill.path("org").asText(), exBill.path("handled").asText()));
        // exinfo keeps the message without the row prefix.
        assertEquals("单据A1的考勤档案已归档至2026-03-10，不能执行audit操作。", exBill.path("exinfo").asText());
        // archivectrlcheck under the same setting reports nothing and changes nothing
        JsonNode check = archive("archivectrlcheck", "C", ",'wtbs_param':[{'number':'allowauditedinarchctrl','value':'1'}]");
        assertEquals(0, check.path("messages").size());
        // The bill status stays C and no row is added.
        assertEquals("C", bill(check, 0).path("billstatus").asText());
        assertEquals(2, rows(check, "wtp_invalidexbill").size());
    }

    @Test
    void reauditSetsApprovedWritesQuotaUseAndMarksExceptionBillsHandled() {
        JsonNode out = archive("wtcreaudit", "AP", "");
        // the archive check still refuses A1 on re-audit
        assertEquals(1, messages(out, "Error").size());
        // A1 stays AP and A2 becomes C.
        assertEquals("AP C", bill(out, 0).path("billstatus").asText() + " " + bill(out, 1).path("billstatus").asText());
        List<JsonNode> uses = rows(out, "wtabm_quotause");
        // Use times 8 and 4 follow the stored amounts, and the opkey becomes wtcreaudit.
        assertEquals("8 4 wtcreaudit", uses.get(0).path("usetime").asText() + " " + uses.get(1).path("usetime").asText()
                + " " + uses.get(1).path("opkey").asText());
        // Bill 2's VA row becomes handled; bill 1's OT row stays 0.
        assertEquals("2VA1 1OT0", handled(out));
        List<JsonNode> msgs = rows(out, "wtbs_incrcalcmsg");
        assertEquals(1, msgs.size());
        // Only A2, the bill that passed, gets an incremental calculation message.
        assertEquals("A2 wtcreaudit", msgs.get(0).path("billno").asText() + " " + msgs.get(0).path("opkey").asText());
    }

    @Test
    void discardSkipsArchiveCheckReleasesQuotaUseAndMarksHandled() {
        JsonNode out = archive("discard", "C", "");
        // Discard raises no archive error even for A1.
        assertEquals(0, out.path("messages").size());
        assertEquals("[\"A1\",\"A2\"]", passed(out));
        // Both quota use rows are removed.
        assertTrue(rows(out, "wtabm_quotause").isEmpty());
        assertEquals("2VA1 1OT0", handled(out));
        // Discard sends no incremental calculation message.
        assertTrue(rows(out, "wtbs_incrcalcmsg").isEmpty());
    }
}
