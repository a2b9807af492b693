/*
 * Save-time validator for batch leave applications. validate picks the first data entity with no
 * earlier errors and runs beginValidate on it. beginValidate applies the data rules, then
 * dispatches to either an apply check or a change check. It copies the day/hour amounts and unit
 * from each converted bill back into the batch rows and their first sub-entry, then records
 * errors, feedback ids and warnings. The only state kept across calls is the BatchVaApplySaveOp
 * from the constructor, which receives the checked bills through setBillDys.
 */
package kd.wtc.wtabm.opplugin.web.validate.batchbill;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.wtc.wtabm.business.vaapply.batch.BatchVaApplyService;
import kd.wtc.wtabm.business.vaapply.batch.BatchVaCheckDispatchService;
import kd.wtc.wtabm.common.constants.batch.BatchVaApplyConstants;
import kd.wtc.wtabm.common.constants.batch.BatchVaKDString;
import kd.wtc.wtabm.opplugin.web.vaapply.batchbill.BatchVaApplySaveOp;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.batchbill.BatchBillUnifyService;
import kd.wtc.wtbs.common.bill.batchbill.BatchBillCheckResult;
import kd.wtc.wtbs.common.lang.WTCBizException;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.wtp.enums.vaplan.BaseSetTimeUnitEnum;

/**
 * Description:
 * 小班请假批量申请
 * 保存校验器
 */
public class BatchVaSaveApplyValidator extends AbstractValidator implements BatchVaApplyConstants {

    /**
     * Null when the validator is built with the no-argument constructor; in that case no checked
     * bills are passed on.
     */
    private BatchVaApplySaveOp saveOp;
    public BatchVaSaveApplyValidator(BatchVaApplySaveOp saveOp){
        this.saveOp =saveOp;
    }

    public BatchVaSaveApplyValidator(){}


    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = getDataEntities();
        if (dataEntities == null || dataEntities.length == 0) {
            return;
        }
        // Entities that already have validate errors are left out, and only the first remaining
        // one is checked.
        List<ExtendedDataEntity> successDataEntities = BatchBillUnifyService.getInstance()
                .getSuccessDataEntities(this.getDataEntities(), this.getValidateContext().getValidateResults().getValidateErrors());
        if (WTCCollections.isNotEmpty(successDataEntities)) {
            beginValidate(successDataEntities.get(0));
        } else {
            OperateOption option = this.getOption();
            // When every entity has already failed, this variable is set to "1" instead of running
            // the business checks.
            option.setVariableValue("not_check_biz_allfail", "1");
        }
    }

    private void beginValidate(ExtendedDataEntity extendedDataEntity) {

        DynamicObject batchVaDy = extendedDataEntity.getDataEntity();
        // A data-rule failure stops here with only its first message, so the dispatch checks and
        // row filling don't run.
        BillResponse billResponse = BatchVaApplyService.getInstance().checkDataRule(batchVaDy);
        if(!billResponse.isSuccess()){
            addErrorMessage(extendedDataEntity,billResponse.topErrMsg());
            return;
        }
        OperateOption option = getOption();
        //是否是变更单
        boolean isChangeBill = batchVaDy.getBoolean("ischangebill");

        String appId = BillCommonService.getInstance().getAppIdFromOp(this.getOption());
        String authEntityId = "wtabm_batchvaapply";
        long orgId = batchVaDy.getLong("org.id");
        long adminOrgId = batchVaDy.getLong("adminorg.id");
        // The dispatch service keeps the bills it checks; the same instance is asked for them
        // after the check below.
        BatchVaCheckDispatchService batchVaCheckDispatchService = new BatchVaCheckDispatchService(appId,authEntityId,orgId,adminOrgId);

        int editRowIndex = -1;

        BatchBillCheckResult billCheckResult;
        // New applications check every row with the current operate key.
        if(!isChangeBill){
            billCheckResult = batchVaCheckDispatchService.checkBatchApply(batchVaDy,this.getOperateKey());
        }else {
            if(option.containsVariable("entryCurrentRowIndex")){
                String editRowIndexStr = option.getVariableValue("entryCurrentRowIndex");
                editRowIndex = Integer.parseInt(editRowIndexStr);
            }
            String opKey = this.getOperateKey();
            // A change with an edited row is checked as "save" for that row only; with no edited
            // row, the real operate key and -1 are passed.
            if(editRowIndex>-1){
                opKey="save";
            }
            billCheckResult = batchVaCheckDispatchService.checkChange(batchVaDy,editRowIndex,opKey);
        }
        // Runs before row filling, so the save operation receives the checked bills even when some
        // of them fail.
        if(saveOp!=null){
            List<DynamicObject> checkBillDys = batchVaCheckDispatchService.getCheckBillDys();
            saveOp.setBillDys(checkBillDys);
        }


        List<Long> failDataIds = billCheckResult.getFailDataIds();
        Map<Long, DynamicObject> billDyMaps = billCheckResult.getMapOfDataById();

        DynamicObjectCollection batchVaInfoEntryDyns = batchVaDy.getDynamicObjectCollection("entryentity");
        for(int index =0;index<batchVaInfoEntryDyns.size();index++) {
            DynamicObject batchVaInfoEntryDyn = batchVaInfoEntryDyns.get(index);

            long pkId = batchVaInfoEntryDyn.getLong("id");
            // With an edited row, every other row is skipped and left unchanged.
            if(editRowIndex>=0 && editRowIndex!=index){
                continue;
            }
            DynamicObject billDy = billDyMaps.get(pkId);

            // Every processed row must have a converted bill; a missing one aborts the whole
            // validation with an exception instead of an error message.
            if(billDy==null){
               throw new WTCBizException(BatchVaKDString.exception());
            }
            //非请假数据跳过
            //如果校验失败 跳过逐天赋值
            if(billDy.getBoolean("isnotleave")){
                continue;
            }
            long billId = billDy.getLong("id");
            // Failure is looked up here by the converted bill's id. Failed and non-leave rows keep
            // their previous amounts.
            if(failDataIds.contains(billId)){
                continue;
            }
            //逐天赋值
            DynamicObjectCollection entries = billDy.getDynamicObjectCollection("entryentity");
            if (WTCCollections.isEmpty(entries)) {
                continue;
            }
            //每个entry只有一条数据
            DynamicObject entry = entries.get(0);
            String unit = entry.getString("entryunit");
            BigDecimal timeDay = entry.getBigDecimal("entryvatimeday");
            BigDecimal timeHour = entry.getBigDecimal("entryvatimehour");
            //填充时间和单位
            batchVaInfoEntryDyn.set("applytime",BaseSetTimeUnitEnum.DATE.code.equals(unit)?timeDay:timeHour);
            batchVaInfoEntryDyn.set("unit",unit);

            DynamicObjectCollection subEntryEntityColl = batchVaInfoEntryDyn.getDynamicObjectCollection("subentryentity");
            if(WTCCollections.isEmpty(subEntryEntityColl)){
                continue;
            }
            // Only the first sub-entry is filled, matching the single entry of the converted bill.
            DynamicObject subEntryDy = subEntryEntityColl.get(0);
            //填充休假数额信息
            subEntryDy.set("entryvatimeday",timeDay);
            subEntryDy.set("entryvatimehour",timeHour);
            subEntryDy.set("owndate",entry.getDate("owndate"));
            subEntryDy.set("entryunit",unit);

            // The special vacation fields are copied as raw values, with no conversion.
            subEntryDy.set("specialvatype",entry.get("specialvatype"));
            subEntryDy.set("specialvamethod",entry.get("specialvamethod"));
            subEntryDy.set("specialextjson",entry.get("specialextjson"));
            subEntryDy.set("isdisposable",entry.get("isdisposable"));
        }

        // Errors are added before the getFalseDataEntities check below.
        for (String message : billCheckResult.getFailMessages()) {
            addErrorMessage(extendedDataEntity, message);
        }
        BatchBillUnifyService.getInstance().addFeedbackCusOpData(this.getValidateResult(), Sets.newHashSet(failDataIds));
        List<ExtendedDataEntity> falseDataEntities = getFalseDataEntities();
        //该entity单据在业务校验中未失败才记录警告提示
        if (!falseDataEntities.contains(extendedDataEntity)) {
            for (String warnMessage : billCheckResult.getWarnMessages()) {
                this.addWarningMessage(extendedDataEntity, warnMessage);
            }
        }
    }

}
