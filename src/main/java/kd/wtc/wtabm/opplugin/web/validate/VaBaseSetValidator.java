/*
 * Validates a batch of vacation bills and their change bills before an operation runs, adding
 * error, prompt and warning messages to each bill. validate drives the whole pass. It first runs
 * basic legality checks on each bill, then checks change bills and discarded attendance files. For
 * the bills that remain, it runs the full bill checks, then the repeat checks, then a trial quota
 * freeze for saves. It finally rolls entry durations up to each bill's header. The VaApplyOp
 * passed to the constructor is shared state: validate stores the VaAutoOperator on it, and every
 * later check reads that operator back.
 */
package kd.wtc.wtabm.opplugin.web.validate;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.bizrule.validate.validator.AbstractHRBizRuleBaseValidator;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtabm.business.bo.VaRepeatExtensionParam;
import kd.wtc.wtabm.business.vaapply.VaApplyService;
import kd.wtc.wtabm.business.vaapply.VaBaseService;
import kd.wtc.wtabm.business.vaapply.VaBillRepeatService;
import kd.wtc.wtabm.business.vaapply.checker.VaBillCheckService;
import kd.wtc.wtabm.opplugin.web.vaapply.VaApplyOp;
import kd.wtc.wtbs.business.bill.BillAttachmentCheckService;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.BillOpenApiService;
import kd.wtc.wtbs.business.bill.BillUnifyKDStringHelper;
import kd.wtc.wtbs.business.bill.BillValidateOutputInfoService;
import kd.wtc.wtbs.business.web.applybill.operatecore.va.VaAutoOperator;
import kd.wtc.wtbs.business.web.applybill.validation.service.BillValidationService;
import kd.wtc.wtbs.business.web.applybill.validation.utils.BillValidationContextUtils;
import kd.wtc.wtbs.common.bill.validation.BillValidationResult;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.bill.BillApplyTypeEnum;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.enums.bill.unify.BillSourceTypeEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.BillFailInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.time.StopWatch;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtbs.wtp.enums.vaplan.BaseSetTimeUnitEnum;

public class VaBaseSetValidator extends AbstractHRBizRuleBaseValidator {

    private static final Log LOG = LogFactory.getLog(VaBaseSetValidator.class);

    /**
     * Supplies the VaAutoOperator that validate builds at the start of the full checks.
     * getVaAutoOperator is only read after setVaAutoOperator has been called.
     */
    private VaApplyOp vaApplyPlugin;

    @Override
    public void initialize() {
    }

    public VaBaseSetValidator(VaApplyOp vaApplyPlugin){
        this.vaApplyPlugin=vaApplyPlugin;
    }

    @Override
    public void validate() {
        // Times the whole pass; the elapsed time is logged at the end.
        StopWatch stopWatch = StopWatch.createStarted();
        // Bills that are not isnotleave and passed checkDataIsLegal. The sets drop duplicate
        // entities, so a bill is never checked twice.
        Set<ExtendedDataEntity> dataEntities = new HashSet<>(10);
        // Bills flagged isnotleave are kept whether or not checkDataIsLegal succeeded, so they
        // still go through the change-bill check and the later steps.
        Set<ExtendedDataEntity> isNotLeaveDataEntities = new HashSet<>(10);
        // Sets the model id on each bill and its entryentity rows before any check reads them.
        fillDyId();
        BillCommonService billCommonService = BillCommonService.getInstance();
        boolean fromImport = billCommonService.isFromImport(getOption());
        boolean fromOpenApi = BillCommonService.getInstance().isFromOpenApi(getOption());
        Map<String, DynamicObject> existBillInfo = null;
        // Open API bills get their attendance-file info filled and the existing bills looked up
        // once for the batch. The per-bill change check in the loop then reads that shared
        // existBillInfo map.
        if (fromOpenApi) {
            List<DynamicObject> billDyns = Arrays.stream(this.getDataEntities())
                    .map(ExtendedDataEntity::getDataEntity).collect(Collectors.toList());
            BillOpenApiService.getInstance().setBillAttFileInfo(billDyns);
            existBillInfo = BillOpenApiService.getInstance()
                    .getExistBillInfo(this.getDataEntities(), "entryentity", "isnotleave");
        }
        for (ExtendedDataEntity extendedDataEntity : this.getDataEntities()) {

            if (fromOpenApi) {
                List<String> errInfo = BillOpenApiService.getInstance()
                        .changeBillCheck(extendedDataEntity, "entryentity", "isnotleave", existBillInfo);
                // changeBillCheck may return null when it has nothing to report, so the list is
                // only walked when present.
                if (errInfo != null) {
                    for (String key : errInfo) {
                        this.addErrorMessage(extendedDataEntity, key);
                    }
                }
            }

            DynamicObject formEntity = extendedDataEntity.getDataEntity();
            BillResponse response = VaBaseService.getInstance().checkDataIsLegal(formEntity, fromOpenApi);
            boolean checkSuccess = response.isSuccess();
            if (!response.isSuccess()) {
                response.getMessage().forEach(msg -> this.addErrorMessage(extendedDataEntity, msg));
            }
            boolean isNotLeave = formEntity.getBoolean("isnotleave");
            // Routing rule: an isnotleave bill always goes to the isnotleave set. Any other bill
            // is carried forward only when checkSuccess is true, so a failed ordinary bill gets no
            // further checks.
            if (isNotLeave) {
                isNotLeaveDataEntities.add(extendedDataEntity);
            } else if (checkSuccess) {
                dataEntities.add(extendedDataEntity);
            }
        }

        // 校验变更单
        if (WTCCollections.isNotEmpty(isNotLeaveDataEntities)) {
            // Only change bills among the isnotleave set are checked against their parent bills;
            // see checkChangeBill.
            checkChangeBill(isNotLeaveDataEntities);
        }

        // 后续的校验是需要对成功的数据进行
        // 所有可用数据，包括（正常提交和不休假提交）
        Set<ExtendedDataEntity> allEntities = new HashSet<>(dataEntities);
        if (WTCCollections.isNotEmpty(isNotLeaveDataEntities)) {
            allEntities.addAll(isNotLeaveDataEntities);
        }
        // From here on, both the ordinary survivors and the isnotleave bills are processed
        // together.
        ExtendedDataEntity[] dataEntityArr = allEntities.toArray(new ExtendedDataEntity[0]);
        // 考勤档案是否失效，不休假提交的单据也要校验
        Map<Long, String> discardAttFileBoIdMap = billCommonService.getDiscardAttFileBoId(dataEntityArr);

        Map<DynamicObject, ExtendedDataEntity> dynamicObjectsMap = new HashMap<>(this.getDataEntities().length);
        VaApplyService vaApplyService = new VaApplyService();
        for (ExtendedDataEntity dataEntity : dataEntityArr) {

            DynamicObject formEntity = dataEntity.getDataEntity();

            // 是否失效
            DynamicObject attFile = formEntity.getDynamicObject("attfile");
            // discardAttFileBoIdMap holds, per attendance file id, the number to show in the
            // error. A non-empty number means the file is no longer in effect, so the bill is
            // reported and left out of every later step.
            String attFileNumber = discardAttFileBoIdMap.get(attFile.getLong("id"));
            if (HRStringUtils.isNotEmpty(attFileNumber)) {
                this.addErrorMessage(dataEntity, BillUnifyKDStringHelper.notEffAttFile(BillTypeEnum.VACATIONBILL.getBillName(), attFileNumber));
                continue;
            }
            // Only bills that passed the attendance-file check enter this map. Its values are
            // later used to match warnings back to their entities and to roll durations up to the
            // header.
            dynamicObjectsMap.put(formEntity, dataEntity);

            //同步时长
            vaApplyService.syncEntryTimeToMain(formEntity);
        }

        // The later service calls take plain DynamicObjects, so the map's keys become the working
        // list.
        List<DynamicObject> dynamicObjects = new ArrayList<>(dynamicObjectsMap.keySet());

        // When every bill was rejected above, there is nothing for the full checks, repeat checks
        // or quota freeze to do.
        if (dynamicObjects.isEmpty()) { // 提前退出
            return;
        }

        UnifyBillApplyAttr applyAttr = createUnifyBillApplyAttr(fromImport, fromOpenApi);
        // The warning flag is worked out once for the whole list. outputWarning later repeats the
        // check per bill.
        boolean needCheckWorkExp = billCommonService.needCheckWorkExp(dynamicObjects, getOperateKey());
        applyAttr.setCheckWarning(needCheckWorkExp);
        // The auto operator must be set on the plugin before the validation context is filled and
        // before any check service reads it.
        vaApplyPlugin.setVaAutoOperator(dynamicObjects,applyAttr);
        BillValidationContextUtils.initParamsToContext(getBizValidateContext(), vaApplyPlugin.getVaAutoOperator(), ApplyBillCheckEnum.VACATION);

        Map<DynamicObject, BillResponse> tmpRespForWarn = new HashMap<>(16);
        BillValidationResult billValidationResult = new BillValidationResult();
        // Each bill gets its own check service over a one-element list. A failure is therefore
        // attributed to exactly one bill, and its response is kept for the later warning pass.
        for(DynamicObject dynamicObject : dynamicObjects){
            VaBillCheckService vaBillCheckService = new VaBillCheckService(ApplyBillCheckEnum.VACATION,
                    UnifyBillEnum.VA,
                    Lists.newArrayList(dynamicObject),vaApplyPlugin.getVaAutoOperator(),applyAttr);
            BillResponse billResponse = vaBillCheckService.checkAll();
            tmpRespForWarn.put(dynamicObject, billResponse);
            if(!billResponse.isSuccess()) {
                // Passing false formats the response's messages as errors. The same call with true
                // is used for warnings in outputWarning.
                BillValidationService.formatErrorMsg(billResponse, dynamicObject, false);
                BillValidateOutputInfoService.collectBillValidationResult(billValidationResult, billResponse);
            }
        }
        // Errors from every bill are gathered into one result and output in a single call.
        outputError(billValidationResult);

        // These run after outputError, so a bill that failed the full checks is already in
        // getFalseDataEntities and is skipped by the repeat check and the quota freeze.
        checkRepeat(dynamicObjects, vaApplyPlugin.getVaAutoOperator(), applyAttr);
        validateQuotaTryFrozen(applyAttr);
        // Both groups have their entry durations rolled up to the header, including isnotleave
        // bills left out of the map for a discarded attendance file.
        updateBillInfo(dynamicObjectsMap.values());
        updateBillInfo(isNotLeaveDataEntities);
        // Warnings are only raised for interactive operations; imported and Open API bills get
        // none.
        if (!fromImport && !fromOpenApi) {
            outputWarning(dynamicObjectsMap, dynamicObjects, tmpRespForWarn);
        }
        stopWatch.stop();
        LOG.info("VaBaseSetValidate.validate>cost:{}", stopWatch.getTime());
    }

    private void outputError(BillValidationResult billValidationResult) {
        // Routes the collected validation result through this validator's addPromptInfo and
        // addErrorMessage callbacks, under the vacation bill type.
        BillValidateOutputInfoService billValidateOutputInfoService =
                new BillValidateOutputInfoService(this, this::addPromptInfo, this::addErrorMessage, BillTypeEnum.VACATIONBILL, billValidationResult);
        billValidateOutputInfoService.addErrorMessage();
    }

    private void outputWarning(Map<DynamicObject, ExtendedDataEntity> dynamicObjectsMap, List<DynamicObject> dynamicObjects,
                               Map<DynamicObject, BillResponse> tmpRespForWarn) {
        // Uses the inherited dataEntities field, minus the entities already marked false, so
        // warnings only attach to bills with no error so far.
        List<ExtendedDataEntity> validateSuccessData = BillValidateOutputInfoService.getValidateSuccessData(dataEntities, getFalseDataEntities());
        BillCommonService billCommonService = BillCommonService.getInstance();
        for(DynamicObject dynamicObject : dynamicObjects) {
            BillResponse billResponse = tmpRespForWarn.get(dynamicObject);
            ExtendedDataEntity dataEntity = dynamicObjectsMap.get(dynamicObject);
            // billResponse中的warning用于警告
            if (billResponse != null && dataEntity != null && !billResponse.isWarningSuccess()) {
                boolean needCheckWorkExpInOne = billCommonService.needCheckWorkExp(Lists.newArrayList(dataEntity.getDataEntity()), getOperateKey());
                // 需要校验工龄才做后续校验
                if (needCheckWorkExpInOne) {
                    if(validateSuccessData.contains(dataEntity)) {
                        List<String> errorMsg = BillValidationService.formatErrorMsg(billResponse, dynamicObject, true);
                        errorMsg.forEach(msg -> this.addWarningMessage(dataEntity, msg));
                    }
                }
            }
        }
    }

    /**
     * 校验配额试冻结
     *
     * */
    private void validateQuotaTryFrozen(UnifyBillApplyAttr applyAttr) {
        StopWatch stopWatch = StopWatch.createStarted();
        // The trial freeze only happens for the save operation; for any other key the method just
        // logs its timing.
        if(WTCStringUtils.equals(getOperateKey(), "save")){
            BillValidationResult billValidationResult = new BillValidationResult();
            List<ExtendedDataEntity> validateSuccessData = BillValidateOutputInfoService.getValidateSuccessData(dataEntities, getFalseDataEntities());
            // When two entities share one data object, the merge function keeps the first entity.
            Map<DynamicObject, ExtendedDataEntity> succeedMap = validateSuccessData.stream().collect(Collectors.toMap(ExtendedDataEntity::getDataEntity, edt -> edt, (d1, d2) -> d1));
            List<DynamicObject> successBillDyns = Lists.newArrayList(succeedMap.keySet());
            List<BillResponse> billResponses = VaBaseService.getInstance().invokeTryFrozenQuota(successBillDyns, vaApplyPlugin.getVaAutoOperator(), applyAttr);
            for(BillResponse billResponse : billResponses) {
                if (!billResponse.isSuccess()) {
                    // Each failed response carries its bill as data. That lets the error be
                    // formatted against the right bill without a separate lookup.
                    DynamicObject billDy = (DynamicObject) billResponse.getData();
                    BillValidationService.formatErrorMsg(billResponse, billDy, false);
                    // 说明有报错的需要记录, 进行统一处理
                    BillValidateOutputInfoService.collectBillValidationResult(billValidationResult, billResponse);
                }
            }
            outputError(billValidationResult);
        }
        stopWatch.stop();
        LOG.info("VaBaseSetValidate.validateQuotaTryFrozen cost:{}", stopWatch.getTime());
    }

    private void checkRepeat(List<DynamicObject> dyList, VaAutoOperator vaAutoOperator, UnifyBillApplyAttr applyAttr) {
        // Only bills that both have no error yet and are in dyList are checked. Isnotleave bills
        // that were rejected for a discarded attendance file stay out.
        List<ExtendedDataEntity> validateSuccessData = BillValidateOutputInfoService.getValidateSuccessData(getDataEntities(), getFalseDataEntities());
        List<DynamicObject> dynamicObjects = validateSuccessData.stream().map(ExtendedDataEntity::getDataEntity).filter(dyList::contains).collect(Collectors.toList());
        VaBillRepeatService repeatService = new VaBillRepeatService();
        VaRepeatExtensionParam repeatParam = new VaRepeatExtensionParam(dynamicObjects, applyAttr);
        repeatParam.setVaAutoOperator(vaAutoOperator);
        repeatParam.setUseStartOrEnd(vaAutoOperator.isUseStartOrEnd());
        // Staging bills are checked first. History bills are checked only when the staging check
        // found no repeats, so at most one set of repeat errors is output.
        BillFailInfo response = repeatService.checkStagingBillRepeat(repeatParam);
        if (response.getErrorInfos().isEmpty()) {
            response = repeatService.checkHisBillRepeat(repeatParam);
        }
        if (!response.getErrorInfos().isEmpty()) {
            this.outputError(response.getBillValidationResult());
        }
    }

    private UnifyBillApplyAttr createUnifyBillApplyAttr(boolean fromImport, boolean fromOpenApi) {
        // The entity key serves both as the attendance-file F7 auth entity and as the entity
        // number.
        String attFileF7AuthEntity = this.getEntityKey();
        Map<String,Set<Long>> entityIdMap = this.getEntityId();
        Map<String, List<Map<String, Object>>> allAttachments = Maps.newHashMapWithExpectedSize(entityIdMap.size());
        // Attachments are fetched once per entity number, with all bill ids for that entity, and
        // then merged into one map.
        for(Map.Entry<String,Set<Long>> entry : entityIdMap.entrySet()){

            Map<String, List<Map<String, Object>>> allAttachment = new BillAttachmentCheckService().getAllAttachment(entry.getKey(), entry.getValue(), "attachmentpanel", this.getOption());
            allAttachments.putAll(allAttachment);

        }

        String appId = BillCommonService.getInstance().getAppIdFromOp(this.getOption());
        UnifyBillApplyAttr applyAttr = new UnifyBillApplyAttr(appId, attFileF7AuthEntity);
        applyAttr.setEntityNumber(this.getEntityKey());
        applyAttr.setOpKey(this.getOperateKey());
        applyAttr.setAttachments(allAttachments);
        if (fromImport) {
            applyAttr.setSourceType(BillSourceTypeEnum.IMPORT);
        }
        // When both flags are true, OPENAPI is set last and wins.
        if (fromOpenApi) {
            applyAttr.setSourceType(BillSourceTypeEnum.OPENAPI);
        }
        // The attribute carries every bill of the batch, including ones already rejected.
        List<DynamicObject> billDys = Arrays.stream(this.getDataEntities()).map(ExtendedDataEntity::getDataEntity).collect(Collectors.toList());
        applyAttr.setBillDys(billDys);
        return applyAttr;
    }

    /**
     * Groups bill ids by the entity the bill belongs to. Apply type SELF picks the self-service
     * entities and ischange picks the update entities. A SELF change bill therefore lands under
     * wtabm_vaupdateself, and a non-SELF new bill under wtabm_vaapply.
     */
    private Map<String,Set<Long>> getEntityId() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        Map<String,Set<Long>> entityIdMap = new HashMap<>(16);
        for(ExtendedDataEntity extendedDataEntity : dataEntities) {

            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            String applyType = dataEntity.getString("applytyperadio");
            boolean isChange = dataEntity.getBoolean("ischange");
            String entityNumber = "";
            if (BillApplyTypeEnum.SELF.getCode().equals(applyType)) {
                if (isChange) {
                    entityNumber = "wtabm_vaupdateself";
                } else {
                    entityNumber = "wtabm_vaapplyself";
                }
            }else{
                if (isChange) {
                    entityNumber = "wtabm_vaupdate";
                } else {
                    entityNumber = "wtabm_vaapply";
                }
            }
            long billId = dataEntity.getLong("id");
            // computeIfAbsent creates the id set the first time an entity number is seen, so bills
            // of the same entity share one set.
            Set<Long> billIds = entityIdMap.computeIfAbsent(entityNumber, item -> new HashSet<>());
            billIds.add(billId);
        }
        return entityIdMap;
    }

    private void updateBillInfo(Collection<ExtendedDataEntity> dataEntities) {
        for(ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject dynamicObject = dataEntity.getDataEntity();
            syncEntryToMain(dynamicObject);
        }
    }

    private void syncEntryToMain(DynamicObject dynamicObject){
        DynamicObjectCollection collection = dynamicObject.getDynamicObjectCollection("entryentity");
        // A bill with no entries keeps its header values unchanged.
        if (CollectionUtils.isEmpty(collection)){
            return;
        }
        // Unit rule: the first non-empty entry unit is taken, and any later entry whose unit is
        // the DATE code switches the whole bill to DATE. For example, entries in hours, then
        // dates, then hours give DATE.
        String unit=null;
        BigDecimal totalHours = BigDecimal.ZERO;
        BigDecimal totalDays = BigDecimal.ZERO;
        BigDecimal totalValidHours = BigDecimal.ZERO;
        BigDecimal totalValidDays = BigDecimal.ZERO;
        for (DynamicObject row : collection) {
            String entryUnit =row.getString("entryunit");
            totalHours=totalHours.add(row.getBigDecimal("entryvatimehour"));
            totalDays=totalDays.add(row.getBigDecimal("entryvatimeday"));
            totalValidHours=totalValidHours.add(row.getBigDecimal("entryvalidtimehour"));
            totalValidDays=totalValidDays.add(row.getBigDecimal("entryvalidtimeday"));
            if(HRStringUtils.isEmpty(unit)){
                unit=entryUnit;
            }else {
                if (StringUtils.equals(BaseSetTimeUnitEnum.DATE.code,entryUnit)){
                    unit=BaseSetTimeUnitEnum.DATE.code;
                }
            }
        }
        // With a DATE unit the header shows the summed days, otherwise the summed hours. For
        // example, valid hours 4 and 8 give vatime 12. vatime uses the valid-time columns and
        // applytime the requested-time columns.
        dynamicObject.set("vatime",StringUtils.equals(BaseSetTimeUnitEnum.DATE.code,unit) ? totalValidDays : totalValidHours);
        dynamicObject.set("applytime",StringUtils.equals(BaseSetTimeUnitEnum.DATE.code,unit) ? totalDays : totalHours);
        dynamicObject.set("unit",unit);
        // After the header totals are set, the service sync runs on the updated bill.
        new VaApplyService().syncEntryTimeToMain(dynamicObject);
    }

    /**
     * 对变更单进行校验。
     */
    private void checkChangeBill(Set<ExtendedDataEntity> dataEntities) {
        LOG.info("失效的休假变更单提交前校验变更开始。");
        // Keeps only new change bills, meaning ischange set, not loaded from the database, and
        // with a non-zero parentid. They are keyed by parent id. If two change bills share a
        // parent, only the first is checked.
        Map<Long, ExtendedDataEntity> collectedDataEntities = dataEntities.stream()
                .filter(dy -> dy.getDataEntity().getBoolean("ischange") &&
                        !dy.getDataEntity().getDataEntityState().getFromDatabase() &&
                        dy.getDataEntity().getLong("parentid") != 0)
                .collect(Collectors.toMap(dynamicObject -> dynamicObject.getDataEntity().getLong("parentid"), dy -> dy, (dy1, dy2) -> dy1));
        if (WTCCollections.isNotEmpty(collectedDataEntities.keySet())) {
            String properties = String.join(",", "id", "isnotleave", "ishavechange");
            QFilter qFilter = new QFilter("id", "in", collectedDataEntities.keySet());
            HRBaseServiceHelper baseServiceHelper = new HRBaseServiceHelper("wtabm_vaapply");

            // Reads the parent bills with only the three fields the rules need.
            DynamicObject[] parentDyns = baseServiceHelper.queryOriginalArray(properties, new QFilter[]{qFilter});
            if (parentDyns == null || parentDyns.length == 0) {
                return;
            }
            for (DynamicObject parentDyn : parentDyns) {
                boolean isHaveChange = parentDyn.getBoolean("ishavechange");
                boolean isNotLeave = parentDyn.getBoolean("isnotleave");
                // 已存在变更单，不能重复变更
                if (isHaveChange) {
                    String message = ResManager.loadKDString("该单据已发生变更，不能再次变更。", "VaBaseSetValidate_08", "wtc-wtabm-opplugin");
                    this.addErrorMessage(collectedDataEntities.get(parentDyn.getLong("id")), message);
                } else if (isNotLeave) {
                    String message = ResManager.loadKDString("不能变更已销假的数据。", "VaBaseSetValidate_09", "wtc-wtabm-opplugin");
                    this.addErrorMessage(collectedDataEntities.get(parentDyn.getLong("id")), message);
                }
            }
        }
    }

    /**
     * Prepares each bill and its entryentity rows through setModelId. The loop stops at the first
     * missing data entity, so later bills in the array are left untouched.
     */
    private void fillDyId(){
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for(ExtendedDataEntity extendedDataEntity : dataEntities) {
            DynamicObject billDy = extendedDataEntity.getDataEntity();
            if (billDy == null) {
                return;
            }
            BillCommonService.getInstance().setModelId(billDy, true, "entryentity");
        }
    }
}
