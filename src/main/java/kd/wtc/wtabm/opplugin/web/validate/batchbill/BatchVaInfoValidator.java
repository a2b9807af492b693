/*
 * Validates the batch leave info entity and writes the results back into its rows. Only the first
 * data entity is checked. The main bill and the edited row index are read from operation
 * variables, and a BatchVaCheckDispatchService built for the org and admin org runs
 * checkBatchVaInfo. That call returns the failed ids, the converted bills by id and the fail
 * messages. Each row is then marked as failed or filled from its converted bill; the failed ids go
 * to the feedback data, and every fail message becomes an error on the entity.
 */
package kd.wtc.wtabm.opplugin.web.validate.batchbill;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtabm.business.vaapply.batch.BatchVaCheckDispatchService;
import kd.wtc.wtabm.common.constants.batch.BatchVaInfoConstants;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.batchbill.BatchBillUnifyService;
import kd.wtc.wtbs.common.bill.batchbill.BatchBillCheckResult;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Sets;

/**
 * Description:
 * 单据信息保存校验器
 */
public class BatchVaInfoValidator extends AbstractValidator implements BatchVaInfoConstants {

    private static final Log LOG = LogFactory.getLog(BatchVaInfoValidator.class);

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = getDataEntities();
        // No entities means there is nothing to check.
        if (dataEntities == null || dataEntities.length == 0) {
            return;
        }
        // Later entities in the array are never validated.
        ExtendedDataEntity extendedDataEntity = dataEntities[0];
        beginValidate(extendedDataEntity);
    }

    private void beginValidate(ExtendedDataEntity extendedDataEntity) {

        DynamicObject batchVaInfoDyn = extendedDataEntity.getDataEntity();
        OperateOption option = getOption();

        DynamicObject mainBillDy =null;
        if(option.containsVariable("parentbillmodel")){
            String mainBillModelStr = option.getVariableValue("parentbillmodel");
            // The main bill travels as a Base64 serialized object; without this variable
            // mainBillDy stays null and is passed as null to the check.
            mainBillDy =(DynamicObject) SerializationUtils.deSerializeFromBase64(mainBillModelStr);
        }

        int editRowIndex = -1;
        if(option.containsVariable("entryCurrentRowIndex")){
            String editRowIndexStr = option.getVariableValue("entryCurrentRowIndex");
            // -1 means no row is being edited; a non-numeric value makes parseInt throw
            // NumberFormatException.
            editRowIndex = Integer.parseInt(editRowIndexStr);
        }
        LOG.info("BatchVaInfoValidator.beginValidate editRowIndex:{}",editRowIndex);

        String appId = BillCommonService.getInstance().getAppIdFromOp(this.getOption());
        String authEntityId = "wtabm_batchvaapply";
        // Org ids come from the info entity, and a missing admin org reads as 0.
        long orgId = batchVaInfoDyn.getLong("org.id");
        long adminOrgId = batchVaInfoDyn.getLong("adminorg.id");
        //未取到行政组织时取主单据的行政组织
        if(adminOrgId==0 && mainBillDy!=null) {
            // Example: the info entity has admin org 0 and the main bill's admin org is 100, so
            // 100 is used; with no main bill, 0 is kept.
            adminOrgId = mainBillDy.getLong("adminorg.id");
        }
        LOG.info("BatchVaInfoValidator.beginValidate appId:{},orgId:{},adminOrgId:{}",appId,orgId,adminOrgId);
        BatchVaCheckDispatchService batchVaCheckDispatchService = new BatchVaCheckDispatchService(appId,authEntityId,orgId,adminOrgId);
        BatchBillCheckResult billCheckResult = batchVaCheckDispatchService.checkBatchVaInfo(batchVaInfoDyn,mainBillDy,editRowIndex);
        List<Long> failDataIds = billCheckResult.getFailDataIds();
        Map<Long, DynamicObject> billDyMaps = billCheckResult.getMapOfDataById();

        DynamicObjectCollection batchVaInfoEntryDyns = batchVaInfoDyn.getDynamicObjectCollection("entryentity");
        for(int index =0;index<batchVaInfoEntryDyns.size();index++) {
            DynamicObject batchVaInfoEntryDyn = batchVaInfoEntryDyns.get(index);
            // Rows whose index is at or beyond the number of converted bills are marked failed
            // without any lookup. Example: with three rows and two converted bills, the row at
            // index 2 is marked failed.
            if(billDyMaps.size()<=index){
                batchVaInfoEntryDyn.set("checksuccess",false);
            }else {
                long pkId = batchVaInfoEntryDyn.getLong("id");
                // Only failure is marked here; checksuccess is never set to true for passing rows.
                if(failDataIds.contains(pkId)){
                    batchVaInfoEntryDyn.set("checksuccess",false);
                }
                // The converted bill is looked up by the row's id, and a failed row is still
                // filled in below when it has one.
                DynamicObject billDy = billDyMaps.get(pkId);
                if (billDy == null) {
                    continue;
                }
                DynamicObjectCollection entries = billDy.getDynamicObjectCollection("entryentity");
                if (WTCCollections.isNotEmpty(entries)) {
                    // Only the first entry of the converted bill supplies the day and hour
                    // amounts, the date and the unit.
                    DynamicObject entry = entries.get(0);
                    batchVaInfoEntryDyn.set("vatimeday",entry.getBigDecimal("entryvatimeday"));
                    batchVaInfoEntryDyn.set("vatimehour",entry.getBigDecimal("entryvatimehour"));
                    batchVaInfoEntryDyn.set("owndate",entry.getDate("owndate"));
                    //休假单位
                    batchVaInfoEntryDyn.set("unit",entry.getString("entryunit"));
                }
            }
        }
        // The id list is copied into a set, so duplicate ids are sent only once.
        BatchBillUnifyService.getInstance().addFeedbackCusOpData(this.getValidateResult(), Sets.newHashSet(failDataIds));
        for(String message : billCheckResult.getFailMessages()) {
            addErrorMessage(extendedDataEntity, message);
        }
    }

}
