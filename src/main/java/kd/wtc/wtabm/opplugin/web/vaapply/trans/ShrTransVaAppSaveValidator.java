/*
 * Turns leave bills that come from a source system into single leave applications (wtabm_vaapply)
 * and batch leave applications (wtabm_batchvaapply), and validates them along the way. validate
 * rejects a bill if its number already exists, an employee is missing, it has no entries, or no
 * attendance file or shift is found. It then sorts each remaining bill by two tests: whether it
 * covers several employees, and whether any entry cancels leave. The target objects are built into
 * a per-bill BillEntryData, and only error-free bills are merged into one shared accumulator. When
 * the invoker's operate variable is syncData, everything is saved in one new transaction in a
 * fixed order, because later saves need ids and bill numbers set by earlier ones.
 */
package kd.wtc.wtabm.opplugin.web.vaapply.trans;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.wtc.wtabm.common.entity.vaapply.EndTimeVo;
import kd.wtc.wtabm.common.entity.vaapply.StartTimeVo;
import kd.wtc.wtbs.business.web.evaluation.EvaluationServiceHelper;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.evaluation.DutyShiftResponse;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.transfer.SHRTransferCommonService;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtbs.wtp.enums.vaplan.BaseSetTimeUnitEnum;

public class ShrTransVaAppSaveValidator extends AbstractValidator {
    private static final Log LOG = LogFactory.getLog(ShrTransVaAppSaveValidator.class);

    /**
     * Fields copied from the source bill onto a new batch application header by
     * SHRTransferCommonService.copyDyCommon in commonBuildBatchBill.
     */
    List<String> batchPropertyNames = Lists.newArrayList("billno","org","submitter","creator","modifier","createtime","modifytime"
    );

    /**
     * Fields copied from the source bill onto every single leave application built in
     * commonBuildBill.
     */
    List<String> vaBillProperties = Lists.newArrayList("billno","org","submitter","submitdate","unit",
            "applytime","creator","modifier","createtime","modifytime","isneedhand","billstyle","billstatus","sourcesyskey","initdatasource"
    );

    /**
     * Appended to the bill number of an original bill that a change bill replaces, so that the
     * change bill can keep the source bill number. Example: source VA001 is saved as the original
     * VA001_C, and the change bill stays VA001.
     */
    private static final String CHANGE_BILL_SUFFIX = "_C";

    private static final String EMPLOYEE = "employee";
    private static final String ENTRY_EMPLOYEE_ID = "entryemployee.id";
    private static final String ENTRY_EMPLOYEE = "entryemployee";
    private static final String ENTRYENTITY = "entryentity";


    private static final String SOURCESYSKEY = "sourcesyskey";

    private static final String INITDATASOURCE = "initdatasource";


    /**
     * Single-application helper. It is used both for the existing-bill-number query and for saving
     * single applications and per-entry bills.
     */
    private static final HRBaseServiceHelper APPLYSERVICEHELPER = new HRBaseServiceHelper("wtabm_vaapply");
    /**
     * Batch-application helper. It is used for the existing-bill-number query and for saving batch
     * headers.
     */
    private static final HRBaseServiceHelper BATCH_APPLYSERVICEHELPER = new HRBaseServiceHelper("wtabm_batchvaapply");



    @Override
    public void validate() {
        // Returns early on a null or empty batch, so the TreeSet below is never built from
        // nothing.
        ExtendedDataEntity[] dataEntities = getDataEntities();
        if (dataEntities == null || dataEntities.length == 0) {
            LOG.warn("ShrTransVaAppSaveValidator size is 0");
            return;
        }
        // Earliest and latest entry start dates, planned and real, across all incoming bills,
        // including ones filtered out later. Their day begins bound the single duty-shift query
        // made further down, which commonBuildBill reads at the real start dates.
        TreeSet<Date> startDateSets = Arrays.stream(dataEntities)
                .map(ExtendedDataEntity::getDataEntity)
                .flatMap(dynamicObject -> dynamicObject.getDynamicObjectCollection(ENTRYENTITY).stream())
                .flatMap(dynamicObject -> Stream.of(dynamicObject.getDate("entrystartdate"), dynamicObject.getDate("entryrealstartdate")))
                .filter(Objects::nonNull)
                .collect(Collectors.toCollection(TreeSet::new));

        // only bills that come from a source system are migrated
        List<ExtendedDataEntity> extendedDataEntitys = Arrays.stream(dataEntities)
                .filter(extendedDataEntity ->
                        WTCStringUtils.isNotEmpty(extendedDataEntity.getDataEntity().getString(SOURCESYSKEY))).collect(Collectors.toList());

        // Stops when none of the bills has a source system key.
        if (WTCCollections.isEmpty(extendedDataEntitys)){
            return;
        }
        // Grouping by bill number lets every incoming bill that shares a number already stored in
        // the database get its own error.
        Map<String, List<ExtendedDataEntity>> dataEntityGroupBillNo = extendedDataEntitys.stream().collect(Collectors.groupingBy(extendedDataEntity ->
                extendedDataEntity.getDataEntity().getString("billno")));
        // bill numbers already present in single and batch leave applications
        List<String> existBillNos = Arrays.stream(APPLYSERVICEHELPER.queryOriginalArray("billno", new QFilter[]{new QFilter("billno", "in", dataEntityGroupBillNo.keySet())})).map(dynamicObject -> dynamicObject.getString("billno")).collect(Collectors.toList());

        // Batch applications are checked too, so a number is treated as taken if it exists in
        // either target entity. Both lists are merged into existBillNos.
        List<String> existBatchBillNos = Arrays.stream(BATCH_APPLYSERVICEHELPER.queryOriginalArray("billno", new QFilter[]{new QFilter("billno", "in", dataEntityGroupBillNo.keySet())})).map(dynamicObject -> dynamicObject.getString("billno")).collect(Collectors.toList());
        existBillNos.addAll(existBatchBillNos);

        // Each number returned by the query was one of the grouping keys, so the get below finds
        // that number's bills. A number stored several times is reported once.
        for (String existBillNo : new LinkedHashSet<>(existBillNos)) {
            for (ExtendedDataEntity dataEntity : dataEntityGroupBillNo.get(existBillNo)) {
                addErrorMessage(dataEntity, WTCStringUtils.format(ResManager.loadKDString("\u8bf7\u5047\u5355\u53f7\uff1a%s\uff0c\u5df2\u5b58\u5728\u3002", "ShrTransVaAppSaveValidator_0", "wtc-wtabm-opplugin"), existBillNo));
            }
        }

        // Bills with a taken number are dropped before any object is built; the rest continue.
        // Stops if nothing is left.
        List<ExtendedDataEntity> entities = extendedDataEntitys.stream().filter(extendedDataEntity ->
                !existBillNos.contains(extendedDataEntity.getDataEntity().getString("billno"))
        ).collect(Collectors.toList());
        if (WTCCollections.isEmpty(entities)) {
            LOG.warn("ShrTransVaAppSaveValidator entities size is 0");
            return;
        }

        // Collects the entries of all remaining bills so that attendance files for all their
        // employees can be fetched in one query.
        List<DynamicObject> vaDysEntry = entities.stream().map(ExtendedDataEntity::getDataEntity).map(dynamicObject -> dynamicObject.getDynamicObjectCollection(ENTRYENTITY)).flatMap(Collection::stream).collect(Collectors.toList());

        List<DynamicObject> employeeList = vaDysEntry.stream().map(dynamicObject -> dynamicObject.getDynamicObject(ENTRY_EMPLOYEE)).filter(Objects::nonNull).collect(Collectors.toList());
        List<String> empnumbers = employeeList.stream().map(dynamicObject -> dynamicObject.getString("empnumber")).collect(Collectors.toList());

        // Attendance files are looked up by employee number. They are grouped by employee number
        // for per-employee lookup, and their boid values drive the duty-shift query.
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam(AttFileQueryParam.usuallyProperties, new QFilter("empnumber", "in", empnumbers));
        List<DynamicObject> attFilesByEmpnumbers =
                AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
        Map<String, List<DynamicObject>> attFilesGroupByEmpnum = attFilesByEmpnumbers.stream().collect(Collectors.groupingBy(dynamicObject -> dynamicObject.getString("employee.empnumber")));
        List<Long> attfilebo = attFilesByEmpnumbers.stream().map(dynamicObject -> dynamicObject.getLong("boid")).collect(Collectors.toList());
        // Fetches shifts once for all attendance files over the whole date range. commonBuildBill
        // later picks the shift for one file and day from this response. Without any entry there
        // is nothing to fetch, and commonBuildBill reports each bill's empty entries.
        DutyShiftResponse dutyShiftResponse = startDateSets.isEmpty() ? new DutyShiftResponse() : EvaluationServiceHelper.getDutyShiftsByAttFileBoId(attfilebo, WTCDateUtils.getDayBegin(startDateSets.first()), WTCDateUtils.getDayBegin(startDateSets.last()));

        // Accumulates the objects of every bill that passes. Each bill first fills its own
        // billEntryData, so a bill that fails halfway leaves nothing behind here.
        BillEntryData billEntryDataAll = new BillEntryData();
        for (ExtendedDataEntity dataEntity : entities) {
            boolean checkFail = false;
            BillEntryData billEntryData = new BillEntryData();
            for (DynamicObject entryDy : dataEntity.getDataEntity().getDynamicObjectCollection(ENTRYENTITY)) {
                // Any entry without an employee marks the bill as failed and skips it entirely.
                // This also guarantees that isBatchBill only sees entries that have an employee.
                if (entryDy.get(ENTRY_EMPLOYEE) == null) {
                    addErrorMessage(dataEntity, WTCStringUtils.format(ResManager.loadKDString("\u8bf7\u5047\u5355\u53f7\uff1a%s\uff0c\u5458\u5de5\u4e3a\u7a7a\u3002", "ShrTransVaAppSaveValidator_1", "wtc-wtabm-opplugin"), dataEntity.getDataEntity().get("billno")));
                    checkFail = true;

                }
            }
            if (checkFail) {
                continue;
            }
            // Four cases: a batch bill has entries for more than one distinct employee, and a
            // change bill has an entry with iscancelleave equal to "1". Each case fills different
            // lists of billEntryData.
            if (isBatchBill(dataEntity)) {
                if (isChangeBill(dataEntity)) {
                    batchChangeBill(attFilesGroupByEmpnum, dutyShiftResponse, billEntryData.getBatchChangeBills(), billEntryData.getBatchChangeOrigBillEntrys(), billEntryData.getBatchChangeOrigBills(), billEntryData.getBatchChangeBillEntrys(), dataEntity);
                }else {
                    batchBill(attFilesGroupByEmpnum, dutyShiftResponse, billEntryData.getBatchBills(), billEntryData.getBatchBillEntrys(), dataEntity);
                }
            }else {
                if (isChangeBill(dataEntity)) {
                    changeBill(attFilesGroupByEmpnum, dutyShiftResponse, billEntryData.getChangeOrigBills(), billEntryData.getChangeBills(), dataEntity);
                }else {
                    commonBill(attFilesGroupByEmpnum, dutyShiftResponse, billEntryData.getBills(), dataEntity);
                }
            }

            // The builders report failures through addErrorMessage and leave partial objects in
            // billEntryData. Checking getFalseDataEntities keeps those objects out of the save.
            if (!getFalseDataEntities().contains(dataEntity)) {
                billEntryDataAll.add(billEntryData);
            }

        }

        // The operation name comes from the invoker's option variables. Without exactly
        // "syncData", the built objects are never saved and validate only reports errors.
        Map<String, String> variables = getOption().getVariables();
        String operate = variables.getOrDefault("hrinvokerparam#operate",null);
        LOG.info("\u4f11\u5047\u8fc1\u79fb\u64cd\u4f5c:{}\u3002",operate);
        boolean isTransSyncData = "syncData".equals(operate);

        if (isTransSyncData) {
            // All saves share one new transaction, so a failure in any step rolls back every bill
            // saved earlier in the same call.
            TXHandle tx = TX.requiresNew();
            try {

                // batch change bills: original bills, change bills and their entries
                saveBatchChangeOrigBill(billEntryDataAll.getBatchChangeOrigBills(), billEntryDataAll.getBatchChangeBills(),
                        billEntryDataAll.getBatchChangeOrigBillEntrys());

                // Must come after saveBatchChangeOrigBill, which has already set parent and
                // originalid on the change batch headers. This call assigns mid on the change
                // entry bills from the saved change headers.
                saveBatchBill(billEntryDataAll.getBatchChangeBills(), billEntryDataAll.getBatchChangeBillEntrys());

                // Must follow the two batch saves above. saveBatchChangeOrigBill looks up original
                // entry bills by their unsuffixed number plus _C, and this call then appends _C to
                // those entry bills. It saves them as single applications and links the change
                // entry bills to them through parentid and originalid.
                saveBills(billEntryDataAll.getBatchChangeOrigBillEntrys(), billEntryDataAll.getBatchChangeBillEntrys());

                // batch bills
                saveBatchBill(billEntryDataAll.getBatchBills(), billEntryDataAll.getBatchBillEntrys());

                // single change bills
                saveBills(billEntryDataAll.getChangeOrigBills(), billEntryDataAll.getChangeBills());
                // remaining single bills
                saveBatchChangeBillEntry(billEntryDataAll.getBatchChangeBillEntrys(),billEntryDataAll.getBatchBillEntrys(),billEntryDataAll.getChangeBills(),billEntryDataAll.getBills());
            } catch (Exception ex) {
                // On any failure, the transaction is marked for rollback. Every migrated bill not
                // already flagged gets a generic save-failure message, and the exception is
                // rethrown so the caller sees it.
                tx.markRollback();
                LOG.warn("\u4fdd\u5b58\u6570\u636e\u5931\u8d25\u3002",ex);
                extendedDataEntitys.stream().filter(dataEntity -> !getFalseDataEntities().contains(dataEntity)).forEach(dataEntity -> {
                    addErrorMessage(dataEntity, ResManager.loadKDString("\u4fdd\u5b58\u6570\u636e\u5931\u8d25\u3002", "ShrTransVaAppSaveValidator_7", "wtc-wtabm-opplugin"));
                });
                throw  ex;
            } finally {
                // Closed in every case, whether the saves succeed or roll back.
                tx.close();

            }


        }


    }

    /**
     * Plain bill: one single application per employee of the bill goes into bills. A null or empty
     * build result adds nothing; any error was already reported by commonBuildBill.
     */
    private void commonBill(Map<String, List<DynamicObject>> attFilesGroupByEmpnum, DutyShiftResponse dutyShiftResponse, List<DynamicObject> bills, ExtendedDataEntity dataEntity) {
        List<DynamicObject> vaDylists = commonBuildBill(dataEntity, attFilesGroupByEmpnum, dutyShiftResponse, false);
        if (WTCCollections.isEmpty(vaDylists)){
            LOG.warn("\u5355\u4e3a\u7a7a,{}",dataEntity.getBillNo());
            return;
        }
        bills.addAll(vaDylists);
    }

    /**
     * Batch bill: adds one batch header, then splits every per-employee application into one bill
     * per entry. If the header build fails, no entry bills are added.
     */
    private void batchBill(Map<String, List<DynamicObject>> attFilesGroupByEmpnum, DutyShiftResponse dutyShiftResponse, List<DynamicObject> batchBills, List<DynamicObject> batchBillEntrys, ExtendedDataEntity dataEntity) {

        // commonBuildBatchBill returns null once commonBuildBill has reported an error, so this
        // step also validates the employees, attendance files and shifts.
        DynamicObject batchBill = commonBuildBatchBill(dataEntity, attFilesGroupByEmpnum, dutyShiftResponse, false);
        if (batchBill == null) {
            return;
        }
        batchBills.add(batchBill);
        List<DynamicObject> vaDylists =
                commonBuildBill(dataEntity, attFilesGroupByEmpnum, dutyShiftResponse, false);
        if (WTCCollections.isEmpty(vaDylists)){
            return;
        }
        for (DynamicObject vaDy : vaDylists) {
            // one bill per entry
            batchBillEntrys.addAll(buildBatchEntryBills(vaDy));
        }

    }

    /**
     * Single change bill: first builds the original applications from the planned dates, then the
     * change applications from the real dates. Both are kept so that saveBills can link each
     * change to its original.
     */
    private void changeBill(Map<String, List<DynamicObject>> attFilesGroupByEmpnum, DutyShiftResponse dutyShiftResponse, List<DynamicObject> changeOrigBills, List<DynamicObject> changeBills, ExtendedDataEntity dataEntity) {
        List<DynamicObject> vaDyList = commonBuildBill(dataEntity, attFilesGroupByEmpnum, dutyShiftResponse, false);
        if (WTCCollections.isEmpty(vaDyList)){
            return;
        }
        for (DynamicObject changeOrigBill : vaDyList) {
            // Marks the original with billstatus "F" and sets ishavechange and isnotleave to "1".
            // These values are saved along with the original.
            changeOrigBill.set("billstatus", "F");
            changeOrigBill.set("ishavechange", "1");
            changeOrigBill.set("isnotleave", "1");
        }
        changeOrigBills.addAll(vaDyList);

        List<DynamicObject> vaChangeDyList =
                commonBuildBill(dataEntity, attFilesGroupByEmpnum, dutyShiftResponse, true);
        if (WTCCollections.isEmpty(vaChangeDyList)){
            return;
        }

        changeBills.addAll(vaChangeDyList);
    }

    /**
     * Batch change bill: the original batch header and entry bills are built through batchBill
     * from planned dates. The change header and its entry bills are built from real dates.
     */
    private void batchChangeBill(Map<String, List<DynamicObject>> attFilesGroupByEmpnum, DutyShiftResponse dutyShiftResponse, List<DynamicObject> batchChangeBills, List<DynamicObject> batchChangeOrigBillEntrys, List<DynamicObject> batchChangeOrigBills, List<DynamicObject> batchChangeBillEntrys, ExtendedDataEntity dataEntity) {
        // original batch bill
        batchBill(attFilesGroupByEmpnum, dutyShiftResponse, batchChangeOrigBills, batchChangeOrigBillEntrys, dataEntity);

        // change batch bill
        DynamicObject batchChangeBill = commonBuildBatchBill(dataEntity, attFilesGroupByEmpnum, dutyShiftResponse, true);
        // If the change header cannot be built, the original objects stay in the lists, but the
        // bill already carries an error, so validate discards them.
        if (batchChangeBill == null) {
            return;
        }
        batchChangeBills.add(batchChangeBill);
        List<DynamicObject> batchChangeEntryBill =
                commonBuildBill(dataEntity, attFilesGroupByEmpnum, dutyShiftResponse, true);
        if (WTCCollections.isEmpty(batchChangeEntryBill)){
            return;
        }
        for (DynamicObject vaDy : batchChangeEntryBill) {
            batchChangeBillEntrys.addAll(buildBatchEntryBills(vaDy));

        }
        // Ids are generated ahead of time so that the original batch header's id and originalid
        // are the same value. The list belongs to this bill's own BillEntryData and so holds at
        // most the one header added by batchBill.
        long[] mids = DB.genGlobalLongIds(batchChangeOrigBills.size());

        for (int i = 0; i < batchChangeOrigBills.size(); i++) {

            DynamicObject batchChangeOrigBill = batchChangeOrigBills.get(0);
            // The original header gets billstatus "F" and islatestbill "0". The change header
            // built by commonBuildBatchBill keeps islatestbill "1".
            batchChangeOrigBill.set("billstatus", "F");
            batchChangeOrigBill.set("islatestbill", "0");
            batchChangeOrigBill.set("id", mids[i]);
            batchChangeOrigBill.set("originalid", mids[i]);

        }
        // Original entry bills are given billstatus "F" as well, matching their header.
        for (DynamicObject batchChangeOrigBillEntry : batchChangeOrigBillEntrys) {
            batchChangeOrigBillEntry.set("billstatus", "F");
        }

    }


    /**
     * Saves the original batch headers under suffixed numbers and points each change header at its
     * original. It also sets mid on each original entry bill to its saved header's id.
     */
    private void saveBatchChangeOrigBill(List<DynamicObject> batchChangeOrigBills, List<DynamicObject> batchChangeBills, List<DynamicObject> batchChangeOrigBillEntrys) {
        if (WTCCollections.isEmpty(batchChangeOrigBills)){
            return;
        }
        // original bills get the suffix so the change bills can keep the source bill number
        // Example: original header VA001 is saved as VA001_C, while the change header keeps VA001
        // and later finds its original under VA001 plus the suffix.
        for (DynamicObject batchChangeOrigBill : batchChangeOrigBills) {
            batchChangeOrigBill.set("billno", batchChangeOrigBill.getString("billno") + CHANGE_BILL_SUFFIX);
        }
        Map<String, List<DynamicObject>> saveBatchChangeOrigBills = saveBillDyGroupBillNum(batchChangeOrigBills,true);
        if (saveBatchChangeOrigBills == null || saveBatchChangeOrigBills.isEmpty()) {
            return;
        }

        updateChangeBill(batchChangeBills, CHANGE_BILL_SUFFIX, saveBatchChangeOrigBills,true);

        // link the original entry bills to their saved batch bill
        for (DynamicObject batchChangeOrigBillEntry : batchChangeOrigBillEntrys) {
            // The entry bills still carry the unsuffixed number at this point, so the suffix is
            // added for the lookup only. saveBills suffixes them later.
            String batchOrigbillNo = batchChangeOrigBillEntry.getString("billno") + CHANGE_BILL_SUFFIX;
            if (saveBatchChangeOrigBills.containsKey(batchOrigbillNo)){
                DynamicObject saveBatchChangeOrigBill = saveBatchChangeOrigBills.get(batchOrigbillNo).get(0);
                batchChangeOrigBillEntry.set("mid",saveBatchChangeOrigBill.get("id"));
            }
        }


    }

    /**
     * Saves batch headers, then sets each entry bill's mid to the id of the saved header with the
     * same bill number. The entry bills themselves are saved later.
     */
    private void  saveBatchBill(List<DynamicObject> batchBills,List<DynamicObject> batchBillEntrys){
        if (WTCCollections.isEmpty(batchBills)){
            return;
        }
        Map<String, List<DynamicObject>> savedBatchBills = saveBillDyGroupBillNum(batchBills,true);
        if (savedBatchBills == null) {
            return;
        }
        for (DynamicObject batchBillEntry : batchBillEntrys) {
            String batchBillNo = batchBillEntry.getString("billno");
            if (savedBatchBills.containsKey(batchBillNo)){
                DynamicObject savedBatchBill = savedBatchBills.get(batchBillNo).get(0);
                batchBillEntry.set("mid",savedBatchBill.get("id"));
            }
        }
    }

    /**
     * Links each change object to the saved original found under its number plus billNoSuffix: the
     * n-th change object of a number to the n-th original saved under it, as both are built from
     * the same entries in the same order. Change objects with no saved original are left
     * unchanged. Batch headers get parent and ischangebill, while single applications get parentid
     * and ischange. originalid is set in both cases.
     */
    private void updateChangeBill(List<DynamicObject> changeBills, String billNoSuffix, Map<String, List<DynamicObject>> savedOrigBills,boolean isbatch) {
        Map<String, Integer> linkedCounts = new HashMap<>(16);
        for (DynamicObject changeBill : changeBills) {
            String billNo = changeBill.getString("billno") + billNoSuffix;
            if (savedOrigBills.containsKey(billNo)){
                DynamicObject saveDy = savedOrigBills.get(billNo).get(linkedCounts.merge(billNo, 1, Integer::sum) - 1);
                changeBill.set("originalid",saveDy.getString("id"));
                if (isbatch) {
                    changeBill.set("parent",saveDy.getString("id"));
                    changeBill.set("ischangebill","1");
                }else {
                    changeBill.set("parentid",saveDy.getString("id"));
                    changeBill.set("ischange","1");
                }

            }
        }
    }

    private List<DynamicObject> updateBillNum(List<DynamicObject> billDy) {
        if (WTCCollections.isEmpty(billDy)){
            return billDy;
        }
        for (DynamicObject billDy1 : billDy) {
            billDy1.set("billno",billDy1.getString("billno"));
        }
        return  billDy;
    }

    /**
     * Saves as single applications the objects not yet saved: change entry bills, batch entry
     * bills, single change bills and plain bills. The change entry bills already have their mid
     * and parent links from earlier steps.
     */
    private void saveBatchChangeBillEntry(List<DynamicObject> batchChangeBillEntrys, List<DynamicObject> batchBillEntrys, List<DynamicObject> changeBills, List<DynamicObject> commonBills) {

        List<DynamicObject> bills = new ArrayList<>();
        bills.addAll(updateBillNum(batchChangeBillEntrys));
        bills.addAll(updateBillNum(batchBillEntrys));
        bills.addAll(changeBills);
        bills.addAll(commonBills);
        if (WTCCollections.isEmpty(bills)){
            return;
        }
        saveBillDyGroupBillNum(bills,false);

    }

    /**
     * Single-application counterpart of saveBatchChangeOrigBill. It appends the suffix to the
     * originals, saves them, then links the change applications to them through parentid. Nothing
     * happens when there are no originals.
     */
    private void saveBills(List<DynamicObject> changeOrigBills, List<DynamicObject> changeBills) {
        if (WTCCollections.isEmpty(changeOrigBills)){
            return;
        }
        for (DynamicObject changeOrigBill : changeOrigBills) {
            changeOrigBill.set("billno", changeOrigBill.getString("billno") + CHANGE_BILL_SUFFIX);
        }
        Map<String, List<DynamicObject>> savedOrigBills = saveBillDyGroupBillNum(changeOrigBills,false);
        if (savedOrigBills == null || savedOrigBills.isEmpty()) {
            return;
        }

        updateChangeBill(changeBills, CHANGE_BILL_SUFFIX, savedOrigBills,false);

    }

    /**
     * Saves the bills and groups the saved bills by bill number.
     */
    private Map<String, List<DynamicObject>> saveBillDyGroupBillNum(List<DynamicObject> vaDys,boolean isBatch){
        // Returns null for an empty list. Callers check for null before using the map.
        if (WTCCollections.isEmpty(vaDys)){
            return null;
        }
        Object[] saveDyArray;
        if (isBatch){
            // The boolean picks the target entity. Callers pass true only for batch headers.
            saveDyArray = BATCH_APPLYSERVICEHELPER.save(vaDys.toArray(new DynamicObject[0]));
        }else {
            saveDyArray = APPLYSERVICEHELPER.save(vaDys.toArray(new DynamicObject[0]));
        }

        // Grouping by billno lets callers find the saved copy, with its new id, by bill number;
        // only the first object of each group is ever read.
        return Arrays.stream(saveDyArray)
                .map(object -> object instanceof DynamicObject ? (DynamicObject) object : null)
                .collect(Collectors.groupingBy(dynamicObject -> dynamicObject.getString("billno")));
    }


    /**
     * Splits a bill into one copy per entry.
     */
    private List<DynamicObject> buildBatchEntryBills(DynamicObject buildBatchEntryBill) {
        // Example: an application with three entries becomes three bills, each holding one of
        // those entries. Each bill's start and end dates, and their JSON forms with method "3",
        // come from that entry.
        List<DynamicObject> batchEntryBills = new ArrayList<>();
        for (DynamicObject entryDy : buildBatchEntryBill.getDynamicObjectCollection(ENTRYENTITY)) {
            // Copies every field from the source application first, then overwrites the dates and
            // replaces the entry collection. This way the copy keeps the employee, attendance file
            // and status of its source.
            DynamicObject copyDy = new DynamicObject(buildBatchEntryBill.getDynamicObjectType());

            HRDynamicObjectUtils.copy(buildBatchEntryBill, copyDy);
            copyDy.set("startdate",entryDy.getDate("entrystartdate"));
            copyDy.set("enddate",entryDy.getDate("entryenddate"));
            copyDy.set("startdatestr",SerializationUtils.toJsonString(new StartTimeVo(entryDy.getDate("entrystartdate"), "3")));
            copyDy.set("enddatestr",SerializationUtils.toJsonString(new EndTimeVo(entryDy.getDate("entryenddate"), "3")));
            DynamicObjectCollection dynamicObjectCollection = copyDy.getDynamicObjectCollection(ENTRYENTITY);
            dynamicObjectCollection.clear();
            dynamicObjectCollection.add(entryDy);
            batchEntryBills.add(copyDy);
        }
        return batchEntryBills;
    }

    /**
     * A bill is a change bill when any entry cancels leave.
     */
    private boolean isChangeBill(ExtendedDataEntity dataEntity) {
        // Returns true as soon as one entry has iscancelleave "1", so one cancelling entry makes
        // the whole bill a change bill.
        for (DynamicObject dynamicObject : dataEntity.getDataEntity().getDynamicObjectCollection(ENTRYENTITY)) {
            if ("1".equals(dynamicObject.getString("iscancelleave"))){
                return true;
            }
        }
        return false;

    }

    /**
     * A bill is a batch bill when its entries cover more than one employee.
     */
    private boolean isBatchBill(ExtendedDataEntity dataEntity) {
        // Counts distinct entry employee ids. Duplicate entries for one employee still count as a
        // single employee.
        Set<Long> entryemployeeids = dataEntity.getDataEntity().getDynamicObjectCollection(ENTRYENTITY)
                .stream()
                .map(dynamicObject -> dynamicObject.getLong(ENTRY_EMPLOYEE_ID))
                .collect(Collectors.toSet());
        return entryemployeeids.size() > 1;
    }


    /**
     * Builds the batch header for a bill. It returns null, after reporting, when the bill has no
     * entries or commonBuildBill fails.
     */
    private DynamicObject commonBuildBatchBill(ExtendedDataEntity dataEntity, Map<String, List<DynamicObject>> attFilesGroupByEmpnum, DutyShiftResponse dutyShiftResponse, boolean isChangeBill) {
        DynamicObject transDy = dataEntity.getDataEntity();
        DynamicObjectCollection entryentity = transDy.getDynamicObjectCollection(ENTRYENTITY);
        if (entryentity.size() < 1) {
            addErrorMessage(dataEntity, WTCStringUtils.format(ResManager.loadKDString("\u8bf7\u5047\u5355\u53f7\uff1a%s,\u5206\u5f55\u4e3a\u7a7a\u3002", "ShrTransVaAppSaveValidator_2", "wtc-wtabm-opplugin"), transDy.getString("billno")));
            return null;
        }
        DynamicObject newDy = new DynamicObject(MetadataServiceHelper.getDataEntityType("wtabm_batchvaapply"));

        // The per-employee applications are built only to check the bill and to count people. The
        // result's size becomes countperson, and the applications themselves are dropped.
        List<DynamicObject> newEntryentitys =
                commonBuildBill(dataEntity, attFilesGroupByEmpnum, dutyShiftResponse, isChangeBill);
        if (newEntryentitys == null) {
            return null;
        }
        SHRTransferCommonService.copyDyCommon(transDy, newDy, batchPropertyNames);
        // Both billstatus and auditstatus start as "C", applytype is "2", and the header is marked
        // as the latest bill with changetype "1". The admin org and submit time come from the
        // source org and submitdate.
        newDy.set("billstatus", "C");
        newDy.set("auditstatus", "C");
        newDy.set("adminorg", transDy.get("org"));
        newDy.set("submittime", transDy.get("submitdate"));
        newDy.set("countperson", newEntryentitys.size());
        newDy.set("applytype", "2");
        newDy.set("islatestbill", "1");
        newDy.set("changetype", "1");
        return newDy;
    }


    /**
     * Builds one single-application entry from a source entry and the shift found for its
     * attendance file and day. A change bill reads the real dates, unit and length, while any
     * other bill reads the planned ones.
     */
    private DynamicObject commonBuildBillEntry(TransVaEntryData transVaEntryData, boolean isChangeBill) {

        // The entry type is taken from a fresh wtabm_vaapply object, so the new entry matches what
        // commonBuildBill adds to the application's entry collection.
        DynamicObjectType dynamicObjectType = new DynamicObject(MetadataServiceHelper.getDataEntityType("wtabm_vaapply")).getDynamicObjectCollection(ENTRYENTITY).getDynamicObjectType();
        DynamicObject transEntryDy = transVaEntryData.getTransEntryDy();
        DynamicObject newEntryDy = new DynamicObject(dynamicObjectType);

        newEntryDy.set("entryvacationtype", transEntryDy.get("entryvacationtype"));
        newEntryDy.set("entryreason", transEntryDy.get("entryreason"));

        Date startDate,endDate;
        String entryunit;
        BigDecimal entryVaTime;
        if (isChangeBill) {
            startDate = transEntryDy.getDate("entryrealstartdate");
            endDate = transEntryDy.getDate("entryrealenddate");
            entryunit = transEntryDy.getString("realentryunit");
            entryVaTime = transEntryDy.getBigDecimal("realleavelength");
        }else {
            startDate = transEntryDy.getDate("entrystartdate");
            endDate = transEntryDy.getDate("entryenddate");
            entryunit = transEntryDy.getString("entryunit");
            entryVaTime = transEntryDy.getBigDecimal("leavelength");
        }
        newEntryDy.set("entrystartdate", startDate);
        newEntryDy.set("entryenddate", endDate);
        newEntryDy.set("entryunit",entryunit);

        Shift shift = transVaEntryData.getShift();

        // unit "A" is days, "B" is hours; the other value is derived from the shift's full-day hours
        if ("A".equals(entryunit)) {
            // Days convert to hours by multiplying by the shift's full-day hours. Example: 1.5
            // days with 8 full-day hours gives 12 hours.
            BigDecimal vaDay = entryVaTime;
            BigDecimal vaHour = entryVaTime.multiply(shift.getShiftMiddleRule().getAlldayhour());
            newEntryDy.set("entryvatimeday", vaDay);
            newEntryDy.set("entryvatimehour", vaHour);
        } else if ("B".equals(entryunit)) {
            // Hours convert to days by dividing by the full-day hours at 8 decimals, rounding up.
            // Example: 10 hours with 8 full-day hours gives 1.25000000; with 3 full-day hours it
            // gives 3.33333334. Units other than "A" and "B" leave both fields unset.
            BigDecimal vaHour = entryVaTime;
            BigDecimal vaDay = entryVaTime.divide(shift.getShiftMiddleRule().getAlldayhour(), 8, RoundingMode.CEILING);
            newEntryDy.set("entryvatimehour", vaHour);
            newEntryDy.set("entryvatimeday", vaDay);
        }
        // Start and end methods are always "3", and owndate is the entry's start date.
        newEntryDy.set("entrystartmethod", "3");
        newEntryDy.set("entryendmethod", "3");
        newEntryDy.set("owndate", startDate);

        return newEntryDy;
    }


    /**
     * Builds one leave application per employee of the bill, or null on error.
     */
    private List<DynamicObject> commonBuildBill(ExtendedDataEntity dataEntity, Map<String, List<DynamicObject>> attFilesGroupByEmpnum, DutyShiftResponse dutyShiftResponse, boolean isChangeBill) {

        // Returns null after reporting the first problem, and drops any applications already built
        // for other employees of the bill.
        DynamicObject transDy = dataEntity.getDataEntity();
        DynamicObjectCollection entryentity = transDy.getDynamicObjectCollection(ENTRYENTITY);
        if (entryentity.size() < 1) {
            addErrorMessage(dataEntity, WTCStringUtils.format(ResManager.loadKDString("\u8bf7\u5047\u5355\u53f7\uff1a%s\uff0c\u5355\u636e\u5206\u5f55\u4e3a\u7a7a\u3002", "ShrTransVaAppSaveValidator_3", "wtc-wtabm-opplugin"), transDy.getString("billno")));
            return null;
        }

        // Ids of 0 are ignored. If no entry has a non-zero employee id, the bill is reported and
        // null is returned.
        Set<Long> entryemployeeids = entryentity.stream()
                .map(dynamicObject -> dynamicObject.getLong(ENTRY_EMPLOYEE_ID))
                .filter(emid -> 0L != emid)
                .collect(Collectors.toSet());
        if (WTCCollections.isEmpty(entryemployeeids)) {

            addErrorMessage(dataEntity, WTCStringUtils.format(ResManager.loadKDString("\u8bf7\u5047\u5355\u53f7\uff1a%s\uff0c\u5458\u5de5\u96c6\u5408\u4e3a\u7a7a\u3002", "ShrTransVaAppSaveValidator_4", "wtc-wtabm-opplugin"), transDy.getString("billno")));
            return null;
        }

        // Entries are grouped by their employee object, and one application is built per group.
        Map<DynamicObject, List<DynamicObject>> entryGroupByEmploy = entryentity.stream()
                .filter(Objects::nonNull)
                .collect(Collectors.groupingBy(dynamicObject -> dynamicObject.getDynamicObject(ENTRY_EMPLOYEE)));


        List<DynamicObject> resDy = Lists.newArrayListWithCapacity(entryGroupByEmploy.size());
        for (Map.Entry<DynamicObject, List<DynamicObject>> listEntry : entryGroupByEmploy.entrySet()) {
            DynamicObject billemploy = listEntry.getKey();
            List<DynamicObject> dynamicObjectList = listEntry.getValue();
            // The earliest start date selects the employee's attendance file, and the earliest
            // start and latest end give the application its first date range.
            TreeSet<Date> startDateSets = dynamicObjectList.stream()
                    .map(dynamicObject -> dynamicObject.getDate("entrystartdate"))
                    .collect(Collectors.toCollection(TreeSet::new));
            TreeSet<Date> endDateSets = dynamicObjectList.stream()
                    .map(dynamicObject -> dynamicObject.getDate("entryenddate"))
                    .collect(Collectors.toCollection(TreeSet::new));
            String empNum = billemploy.getString("empnumber");
            DynamicObject attFile = SHRTransferCommonService.getAttFile(attFilesGroupByEmpnum, empNum, startDateSets.first());

            // An employee with no attendance file for that date fails the whole bill. The message
            // carries the employee number and the date formatted in the system time zone and user
            // format.
            if (attFile == null) {
                addErrorMessage(dataEntity, WTCStringUtils.format(ResManager.loadKDString("\u5458\u5de5\u7f16\u53f7\uff1a%s\uff0c\u65e5\u671f\uff1a%s\uff0c\u8003\u52e4\u6863\u6848\u4e3a\u7a7a\u3002", "ShrTransVaAppSaveValidator_5", "wtc-wtabm-opplugin"), empNum, WTCInteDateUtil.formatLocalDateBySysTzAndUserFmt(WTCDateUtils.toLocalDate(startDateSets.first()))));
                return null;
            }
            DynamicObject newDy = new DynamicObject(MetadataServiceHelper.getDataEntityType("wtabm_vaapply"));
            SHRTransferCommonService.copyDyCommon(transDy, newDy, vaBillProperties);
            newDy.set("auditstatus", "C");
            // attfile stores the file's boid and attfilebasef7 its id. The shift lookup below uses
            // the boid.
            newDy.set("attfile", attFile.get("boid"));
            newDy.set("attfilebasef7", attFile.get("id"));

            newDy.set("startdate", startDateSets.first());
            newDy.set("enddate", endDateSets.last());
            newDy.set(EMPLOYEE, billemploy);
            newDy.set("billstatus", "C");
            newDy.set("applytyperadio", transDy.get("applytyperadio"));
            // applytyperadio becomes "2" when the bill's entries fall into more than one employee
            // group, and "1" when there is only one.
            if (entryGroupByEmploy.size() > 1) {
                newDy.set("applytyperadio", "2");
            }else {
                newDy.set("applytyperadio", "1");
            }


            DynamicObjectCollection newDyEntrys = newDy.getDynamicObjectCollection(ENTRYENTITY);

            int index = 0;
            for (DynamicObject transEntryDy : dynamicObjectList) {
                // The shift is looked up for the day begin of the entry's real start date on this
                // attendance file. A missing shift fails the whole bill.
                Date shiftDate = WTCDateUtils.getDayBegin(transEntryDy.getDate("entryrealstartdate"));
                Optional<Shift> shiftByAttFileBoId = dutyShiftResponse.getShiftByAttFileBoId(attFile.getLong("boid"), shiftDate);
                if (shiftByAttFileBoId.isPresent()) {
                    Shift shift = shiftByAttFileBoId.get();
                    TransVaEntryData transVaEntryData = new TransVaEntryData(transEntryDy, dataEntity,shift,attFile);
                    // index keeps the entries in the source order within this employee's group.
                    newDyEntrys.add(index++, commonBuildBillEntry(transVaEntryData, isChangeBill));
                } else {
                    addErrorMessage(dataEntity, WTCStringUtils.format(ResManager.loadKDString("\u5458\u5de5\u7f16\u53f7\uff1a%s\uff0c\u65e5\u671f\uff1a%s\uff0c\u73ed\u6b21\u4e3a\u7a7a\u3002", "ShrTransVaAppSaveValidator_6", "wtc-wtabm-opplugin"), empNum, WTCInteDateUtil.formatLocalDateBySysTzAndUserFmt(WTCDateUtils.toLocalDate(shiftDate))));
                    return null;
                }
            }

            // Adds one vacationtypelist row per entry, with one row for each entry even if the
            // same vacation type repeats.
            List<DynamicObject> entryvacationtype = newDyEntrys.stream()
                    .map(dynamicObject -> dynamicObject.getDynamicObject("entryvacationtype"))
                    .collect(Collectors.toList());
            DynamicObjectCollection vaTypeCollection = newDy.getDynamicObjectCollection("vacationtypelist");
            for (DynamicObject entryVacationtype : entryvacationtype) {
                DynamicObject vaTypeDy = vaTypeCollection.addNew();
                vaTypeDy.set("fbasedataid",entryVacationtype);
            }
            // The dates are taken again from the built entries, so for a change bill the
            // application's range follows the real dates chosen in commonBuildBillEntry.
            TreeSet<Date> entryStartDateTreeSet = newDyEntrys.stream()
                    .map(dynamicObject -> dynamicObject.getDate("entrystartdate"))
                    .collect(Collectors.toCollection(TreeSet::new));
            TreeSet<Date> entryendDateTreeSet = newDyEntrys.stream()
                    .map(dynamicObject -> dynamicObject.getDate("entryenddate"))
                    .collect(Collectors.toCollection(TreeSet::new));

            newDy.set("startdate", entryStartDateTreeSet.first());
            newDy.set("enddate", entryendDateTreeSet.last());
            newDy.set("startdatestr",SerializationUtils.toJsonString(new StartTimeVo(entryStartDateTreeSet.first(), "3")));
            newDy.set("enddatestr",SerializationUtils.toJsonString(new EndTimeVo(entryendDateTreeSet.last(), "3")));


            // the bill's unit follows the first entry; the total uses that unit
            String unit = newDyEntrys.get(0).getString("entryunit");
            newDy.set("unit",unit);
            // If the unit equals the DATE code of BaseSetTimeUnitEnum, applytime is the sum of the
            // entries' day values; otherwise it is the sum of their hour values. Example: two
            // entries of 1 and 0.5 days give 1.5.
            BigDecimal applytime = StringUtils.equals(BaseSetTimeUnitEnum.DATE.code,unit) ?
                    newDyEntrys.stream().map(dy -> dy.getBigDecimal("entryvatimeday")).reduce(BigDecimal.ZERO, BigDecimal::add)
                    : newDyEntrys.stream().map(dy -> dy.getBigDecimal("entryvatimehour")).reduce(BigDecimal.ZERO, BigDecimal::add);

            newDy.set("applytime",applytime);
            resDy.add(newDy);
        }

        return resDy;
    }




    /**
     * Holds the lists that the four bill cases fill. validate gives each bill its own instance and
     * merges it into the shared one only if the bill has no error. The getters return the live
     * lists that the builders add to.
     */
    static class BillEntryData {
        /**
         * Batch headers of plain batch bills; saveBatchBill sets mid on their entry bills.
         */
        private final List<DynamicObject> batchBills = Lists.newArrayList();

        /**
         * Change batch headers. saveBatchChangeOrigBill links them to their originals before they
         * are saved.
         */
        private final List<DynamicObject> batchChangeBills = Lists.newArrayList();

        /**
         * One-entry original bills of batch change bills, saved by saveBills under suffixed
         * numbers.
         */
        private final List<DynamicObject> batchChangeOrigBillEntrys = Lists.newArrayList();

        private final List<DynamicObject> batchChangeOrigBills = Lists.newArrayList();

        /**
         * One-entry bills of the change batch headers; they get mid and parent links before the
         * final save.
         */
        private final List<DynamicObject> batchChangeBillEntrys = Lists.newArrayList();

        private final List<DynamicObject> batchBillEntrys = Lists.newArrayList();

        /**
         * Original single applications superseded by change bills; they are saved with the suffix.
         */
        private final List<DynamicObject> changeOrigBills = Lists.newArrayList();

        private final List<DynamicObject> changeBills = Lists.newArrayList();

        private final List<DynamicObject> bills = Lists.newArrayList();

        /**
         * Appends every list of the given instance to this one in order; empty lists add nothing.
         */
        public void add(BillEntryData billEntryData) {
            batchBills.addAll(WTCCollections.isEmpty(billEntryData.batchBills)?Lists.newArrayList():billEntryData.batchBills);
            batchChangeBills.addAll(WTCCollections.isEmpty(billEntryData.batchChangeBills)?Lists.newArrayList():billEntryData.batchChangeBills);
            batchChangeOrigBillEntrys.addAll(WTCCollections.isEmpty(billEntryData.batchChangeOrigBillEntrys)?Lists.newArrayList():billEntryData.batchChangeOrigBillEntrys);
            batchChangeOrigBills.addAll(WTCCollections.isEmpty(billEntryData.batchChangeOrigBills)?Lists.newArrayList():billEntryData.batchChangeOrigBills);

            batchChangeBillEntrys.addAll(WTCCollections.isEmpty(billEntryData.batchChangeBillEntrys)?Lists.newArrayList():billEntryData.batchChangeBillEntrys);
            batchBillEntrys.addAll(WTCCollections.isEmpty(billEntryData.batchBillEntrys)?Lists.newArrayList():billEntryData.batchBillEntrys);
            changeOrigBills.addAll(WTCCollections.isEmpty(billEntryData.changeOrigBills)?Lists.newArrayList():billEntryData.changeOrigBills);
            changeBills.addAll(WTCCollections.isEmpty(billEntryData.changeBills)?Lists.newArrayList():billEntryData.changeBills);
            bills.addAll(WTCCollections.isEmpty(billEntryData.bills)?Lists.newArrayList():billEntryData.bills);
        }

        public List<DynamicObject> getBatchBills() {
            return batchBills;
        }

        public List<DynamicObject> getBatchChangeBills() {
            return batchChangeBills;
        }

        public List<DynamicObject> getBatchChangeOrigBillEntrys() {
            return batchChangeOrigBillEntrys;
        }

        public List<DynamicObject> getBatchChangeOrigBills() {
            return batchChangeOrigBills;
        }

        public List<DynamicObject> getBatchChangeBillEntrys() {
            return batchChangeBillEntrys;
        }

        public List<DynamicObject> getBatchBillEntrys() {
            return batchBillEntrys;
        }

        public List<DynamicObject> getChangeOrigBills() {
            return changeOrigBills;
        }

        public List<DynamicObject> getChangeBills() {
            return changeBills;
        }

        public List<DynamicObject> getBills() {
            return bills;
        }

    }

    /**
     * Carries a source entry with its bill, shift and attendance file into commonBuildBillEntry,
     * which reads only the entry and the shift.
     */
    static class TransVaEntryData {

        private ExtendedDataEntity dataEntity;

        private final DynamicObject transEntryDy;

        private Shift shift;


        private DynamicObject attfile;

        public TransVaEntryData(DynamicObject transEntryDy,ExtendedDataEntity dataEntity,Shift shift,DynamicObject attfile) {
            this.transEntryDy = transEntryDy;
            this.dataEntity = dataEntity;
            this.shift = shift;
            this.attfile = attfile;
        }

        public DynamicObject getTransEntryDy() {
            return transEntryDy;
        }

        public ExtendedDataEntity getDataEntity() {
            return dataEntity;
        }

        public void setDataEntity(ExtendedDataEntity dataEntity) {
            this.dataEntity = dataEntity;
        }

        public Shift getShift() {
            return shift;
        }

        public void setShift(Shift shift) {
            this.shift = shift;
        }

        public DynamicObject getAttfile() {
            return attfile;
        }

        public void setAttfile(DynamicObject attfile) {
            this.attfile = attfile;
        }
    }

}
