/*
 * Drives the migration plugin for source leave bills and an advice-and-after validator through the
 * test runner. Source bills are built from a few entries and migrated over a store of attendance
 * file bases and shifts. The tests then inspect the created single bills (wtabm_vaapply), batch
 * headers (wtabm_batchvaapply), their links and computed lengths, and the per-bill error messages.
 * Further cases cover cancelling entries becoming original-plus-change pairs, the operate variable
 * gate and rollback when a save throws. The last test checks that adding the validator to a stored
 * example request leaves the outcome unchanged apart from times and ids.
 */
package kd.wtc.wtabm.opplugin.web.vaapply.trans;

import static kd.wtc.wtabm.opplugin.OperationTestSupport.messages;
import static kd.wtc.wtabm.opplugin.OperationTestSupport.rows;
import static kd.wtc.wtabm.opplugin.OperationTestSupport.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * Migration of source leave bills (ShrTransVaAppSaveOp) and the advice-and-after rule, run through the runner.
 */
class ShrTransVaAppSaveTest {

    /**
     * Employees 11 (E001) and 12 (E002) have file bases 501 and 601, valid through 2026, whose
     * file bo ids are 500 and 600. File 500 has 8-hour shifts on 03-02 and 03-03, and file 600 has
     * a 7.5-hour shift on 03-02. No base exists for employee 13, and file 500 has no shift on
     * 03-04.
     */
    private static final String STORE = "'wtp_attfilebase':["
            + "{'id':501,'boid':500,'employee':{'id':11,'empnumber':'E001'},'startdate':'2026-01-01','enddate':'2026-12-31'},"
            + "{'id':601,'boid':600,'employee':{'id':12,'empnumber':'E002'},'startdate':'2026-01-01','enddate':'2026-12-31'}],"
            + "'wtp_dutyshift':[{'attfile':500,'shiftdate':'2026-03-02','alldayhour':8},"
            + "{'attfile':500,'shiftdate':'2026-03-03','alldayhour':8},{'attfile':600,'shiftdate':'2026-03-02','alldayhour':7.5}]";

    /** The validator's messages, written as it writes them. */
    private static final String EXISTS = "\u8bf7\u5047\u5355\u53f7\uff1a%s\uff0c\u5df2\u5b58\u5728\u3002";
    /**
     * Message templates are filled with String.format: a bill number for most, and an employee
     * number plus date for the attendance file and shift ones.
     */
    private static final String NO_EMPLOYEE = "\u8bf7\u5047\u5355\u53f7\uff1a%s\uff0c\u5458\u5de5\u4e3a\u7a7a\u3002";
    private static final String NO_ATTFILE = "\u5458\u5de5\u7f16\u53f7\uff1a%s\uff0c\u65e5\u671f\uff1a%s\uff0c\u8003\u52e4\u6863\u6848\u4e3a\u7a7a\u3002";
    private static final String NO_SHIFT = "\u5458\u5de5\u7f16\u53f7\uff1a%s\uff0c\u65e5\u671f\uff1a%s\uff0c\u73ed\u6b21\u4e3a\u7a7a\u3002";
    private static final String SAVE_FAILED = "\u4fdd\u5b58\u6570\u636e\u5931\u8d25\u3002";
    private static final String NO_ENTRIES = "\u8bf7\u5047\u5355\u53f7\uff1a%s\uff0c\u5355\u636e\u5206\u5f55\u4e3a\u7a7a\u3002";

    /** Runs the migration with syncData (or the given operate value) over the bills, on the store above plus extra tables. */
    private static JsonNode migrate(String operate, String extraStore, String... bills) {
        // extraStore is spliced after STORE, so it must be empty or start with a comma. The
        // operate value goes in the hrinvokerparam#operate variable.
        return run("{'entity':'wtabm_shrtransva','operationKey':'save',"
                + "'plugin':'kd.wtc.wtabm.opplugin.web.vaapply.trans.ShrTransVaAppSaveOp',"
                + "'variables':{'hrinvokerparam#operate':'" + operate + "'},'store':{" + STORE + extraStore + "},"
                + "'bills':[" + String.join(",", bills) + "]}");
    }

    /**
     * Every source bill has the same source system key and org 1.
     */
    private static String bill(String billNo, String... entries) {
        return "{'billno':'" + billNo + "','sourcesyskey':'K','org':{'id':1},'entryentity':[" + String.join(",", entries) + "]}";
    }

    /** An entry of the employee (E00n, id 10+n, or none if 0) planned on day, really starting on realDay. */
    private static String entry(int emp, String day, String realDay, String unit, String length, String more) {
        // The entry ends at 23:59 of the same day. For example, emp 2 gives employee id 12 with
        // number E002, and emp 0 leaves the employee out.
        return "{" + (emp == 0 ? "" : "'entryemployee':{'id':" + (10 + emp) + ",'empnumber':'E00" + emp + "'},")
                + "'entryvacationtype':{'id':31},'entrystartdate':'" + day + "','entryenddate':'" + day + " 23:59',"
                + "'entryrealstartdate':'" + realDay + "','entryrealenddate':'" + realDay + " 23:59','entryunit':'" + unit + "','leavelength':" + length + more + "}";
    }

    private static String entry(int emp, String day, String unit, String length) {
        return entry(emp, day, day, unit, length, "");
    }

    /** A cancelling entry: planned 1 day on 03-02, really 4 hours on 03-03, after every planned start. */
    private static String cancelEntry(int emp) {
        // The entry is planned as 1 day (unit A) and really taken as 4 hours (unit B), marked as a
        // cancelling leave.
        return entry(emp, "2026-03-02", "2026-03-03", "A", "1",
                ",'realentryunit':'B','realleavelength':4,'iscancelleave':'1'");
    }

    private static List<JsonNode> withBillNo(JsonNode out, String entity, String billNo) {
        // Keeps store order.
        return rows(out, entity).stream().filter(r -> billNo.equals(r.path("billno").asText())).collect(Collectors.toList());
    }

    private static String entryField(JsonNode bill, String field) {
        return bill.path("entryentity").get(0).path(field).asText();
    }

    @Test
    void migratesOneEmployeeBillAndTwoEmployeeBill() {
        JsonNode out = migrate("syncData", "", bill("S1", entry(1, "2026-03-02", "A", "1.5")),
                bill("S2", entry(1, "2026-03-03", "A", "1"), entry(2, "2026-03-02", "B", "10")));

        assertEquals("[\"S1\",\"S2\"]", out.path("passed").toString());
        assertTrue(messages(out, "Error").isEmpty());
        // A one-employee bill becomes a single bill, saved as C with applytyperadio 1, on file 500
        // via base 501.
        JsonNode single = withBillNo(out, "wtabm_vaapply", "S1").get(0);
        assertEquals("C", single.path("billstatus").asText());
        assertEquals("1", single.path("applytyperadio").asText());
        assertEquals(500, single.path("attfile").asLong());
        // 1.5 days at 8 hours a day gives 12 hours.
        assertEquals("12", entryField(single, "entryvatimehour"));
        assertEquals("1.5", single.path("applytime").asText());

        // A two-employee bill becomes one batch header counting 2 people and one entry bill per
        // employee. Each entry bill is linked by mid and has applytyperadio 2.
        List<JsonNode> headers = withBillNo(out, "wtabm_batchvaapply", "S2");
        assertEquals(1, headers.size());
        assertEquals(2, headers.get(0).path("countperson").asInt());
        List<JsonNode> entryBills = withBillNo(out, "wtabm_vaapply", "S2");
        assertEquals(2, entryBills.size());
        for (JsonNode entryBill : entryBills) {
            assertEquals(headers.get(0).path("id").asLong(), entryBill.path("mid").asLong());
            assertEquals("2", entryBill.path("applytyperadio").asText());
        }
        // 10 hours at 7.5 hours a day, rounded up at 8 decimals
        JsonNode second = entryBills.stream().filter(b -> b.path("attfile").asLong() == 600).findFirst().orElseThrow();
        assertEquals("1.33333334", entryField(second, "entryvatimeday"));
    }

    @Test
    void makesOneBillOfOneEmployeesEntries() {
        // Two entries of one employee become one single bill with both entries, applytime 1 + 0.5
        // = 1.5, and no batch header.
        JsonNode out = migrate("syncData", "", bill("M1", entry(1, "2026-03-02", "A", "1"), entry(1, "2026-03-03", "A", "0.5")));

        List<JsonNode> bills = withBillNo(out, "wtabm_vaapply", "M1");
        assertEquals(1, bills.size());
        assertEquals(2, bills.get(0).path("entryentity").size());
        assertEquals("1.5", bills.get(0).path("applytime").asText());
        assertTrue(rows(out, "wtabm_batchvaapply").isEmpty());
    }

    @Test
    void migratesCancellingBillsAsOriginalAndChange() {
        JsonNode out = migrate("syncData", "", bill("C1", cancelEntry(1)),
                bill("C2", cancelEntry(1), entry(2, "2026-03-02", "A", "1")));

        // The original is saved under the bill number plus _C with status F and the planned 1 day.
        JsonNode original = withBillNo(out, "wtabm_vaapply", "C1_C").get(0);
        assertEquals("F", original.path("billstatus").asText());
        assertEquals("1", entryField(original, "entryvatimeday"));
        // The change bill keeps the source number and points to the original as both parent and
        // original. It uses the real unit B: 4 hours on an 8-hour day gives 0.5 day.
        JsonNode change = withBillNo(out, "wtabm_vaapply", "C1").get(0);
        assertEquals(original.path("id").asLong(), change.path("parentid").asLong());
        assertEquals(original.path("id").asLong(), change.path("originalid").asLong());
        assertEquals("1", change.path("ischange").asText());
        assertEquals("B", entryField(change, "entryunit"));
        assertEquals("0.5", entryField(change, "entryvatimeday"));

        // For a two-employee cancelling bill, both headers are duplicated the same way. The
        // original header is F and no longer the latest, and the change header points to it as
        // parent.
        JsonNode origHeader = withBillNo(out, "wtabm_batchvaapply", "C2_C").get(0);
        JsonNode changeHeader = withBillNo(out, "wtabm_batchvaapply", "C2").get(0);
        assertEquals("F", origHeader.path("billstatus").asText());
        assertEquals("0", origHeader.path("islatestbill").asText());
        assertEquals(origHeader.path("id").asLong(), changeHeader.path("parent").asLong());
        assertEquals("1", changeHeader.path("ischangebill").asText());
        List<JsonNode> origEntryBills = withBillNo(out, "wtabm_vaapply", "C2_C");
        List<JsonNode> changeEntryBills = withBillNo(out, "wtabm_vaapply", "C2");
        assertEquals(2, origEntryBills.size());
        assertEquals(2, changeEntryBills.size());
        origEntryBills.forEach(b -> assertEquals(origHeader.path("id").asLong(), b.path("mid").asLong()));
        changeEntryBills.forEach(b -> assertEquals(changeHeader.path("id").asLong(), b.path("mid").asLong()));
        changeEntryBills.forEach(b -> assertEquals("1", b.path("ischange").asText()));
        // each employee's change entry bill links to that employee's original
        changeEntryBills.forEach(b -> assertEquals(origEntryBills.stream().filter(o -> o.path("attfile").equals(b.path("attfile")))
                .findFirst().orElseThrow().path("id").asLong(), b.path("parentid").asLong()));
    }

    @Test
    void reportsEachFaultyBillAndSavesNothingOfIt() {
        String day = "2026-03-02";
        // X1 and X2 already exist in each target table. N1 has an entry without an employee, and
        // A1's employee E003 has no file base. H1 is planned on 03-03 but really on 03-04, which
        // has no shift, so the shift check follows the real date. G1 is valid.
        JsonNode out = migrate("syncData", ",'wtabm_vaapply':[{'id':1,'billno':'X1'}],'wtabm_batchvaapply':[{'id':2,'billno':'X2'}]",
                bill("X1", entry(1, day, "A", "1")), bill("X2", entry(1, day, "A", "1")),
                bill("N1", entry(1, day, "A", "1"), entry(0, day, "A", "1")),
                bill("A1", entry(3, day, "A", "1")),
                bill("H1", entry(1, "2026-03-03", "2026-03-04", "A", "1", "")),
                bill("G1", entry(1, day, "A", "1")));

        // Messages come in bill order, one per rejected bill.
        assertEquals(List.of(String.format(EXISTS, "X1"), String.format(EXISTS, "X2"), String.format(NO_EMPLOYEE, "N1"),
                String.format(NO_ATTFILE, "E003", "2026-03-02"), String.format(NO_SHIFT, "E001", "2026-03-04")),
                messages(out, "Error"));
        assertEquals("[\"G1\"]", out.path("passed").toString());
        List<String> saved = rows(out, "wtabm_vaapply").stream().map(r -> r.path("billno").asText()).collect(Collectors.toList());
        // X1 here is the pre-existing row. N1's valid first entry is not saved, because a rejected
        // bill saves nothing.
        assertEquals(List.of("X1", "G1"), saved);
        // Only the pre-existing X2 header remains.
        assertEquals(1, rows(out, "wtabm_batchvaapply").size());
    }

    @Test
    void reportsEmptyEntriesWhenNoBillHasAny() {
        // Every bill without entries gets its own message.
        JsonNode out = migrate("syncData", "", bill("E1"), bill("E2"));

        assertEquals(List.of(String.format(NO_ENTRIES, "E1"), String.format(NO_ENTRIES, "E2")), messages(out, "Error"));
    }

    @Test
    void savesNothingWithoutSyncData() {
        // Any operate value other than syncData passes the bills but writes nothing.
        JsonNode out = migrate("other", "", bill("S1", entry(1, "2026-03-02", "A", "1")));

        assertEquals("[\"S1\"]", out.path("passed").toString());
        assertTrue(rows(out, "wtabm_vaapply").isEmpty());
    }

    @Test
    void rollsBackAllSavesWhenOneFails() {
        // a creator given as entry rows with a non-numeric id makes the last save throw, after C1_C was saved
        JsonNode out = migrate("syncData", "", bill("C1", cancelEntry(1)),
                bill("P1", entry(1, "2026-03-02", "A", "1")).replace("'org'", "'creator':[{'id':'x'}],'org'"));

        // Each bill gets the same save message, and the store holds neither table's rows, so C1_C
        // is undone too.
        assertNotNull(out.get("exception"));
        assertEquals(List.of(SAVE_FAILED, SAVE_FAILED), messages(out, "Error"));
        assertTrue(rows(out, "wtabm_vaapply").isEmpty());
        assertTrue(rows(out, "wtabm_batchvaapply").isEmpty());
    }

    @Test
    void adviceAndAfterRuleChangesNothing() throws IOException {
        // The example request is run twice, the second time with the validator key inserted after
        // its first brace.
        String example = Files.readString(Path.of("stubs/examples/vaapply-submit.json"));
        JsonNode plain = run(example);
        JsonNode withRule = run(example.replaceFirst("\\{",
                "{\"validators\":[\"kd.wtc.wtabm.opplugin.web.validation.VaAdviceAndAfterValidator\"],"));

        assertEquals(plain.path("passed"), withRule.path("passed"));
        assertEquals(plain.path("messages"), withRule.path("messages"));
        assertEquals(plain.path("feedback"), withRule.path("feedback"));
        // The pattern drops submitdate values and any run of a 1 followed by five digits.
        String noTimes = "\"submitdate\":\"[^\"]*\"|1\\d{5}"; // times and ids differ between runs
        // The stores are compared as strings once those values are removed.
        assertEquals(plain.path("store").toString().replaceAll(noTimes, ""), withRule.path("store").toString().replaceAll(noTimes, ""));
    }
}
