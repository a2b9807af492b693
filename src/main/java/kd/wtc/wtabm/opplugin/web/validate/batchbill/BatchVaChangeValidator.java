/*
 * Archive-control validator for changes to batch leave bills, marked deprecated. For each bill
 * that passed earlier validation, it converts the entries into single leave bills and checks them
 * with validateCurrentBillsArchCtrl. An error is reported only for a converted bill whose every
 * entry has archive messages. Unlike BatchVaArchiveControlValidator, it calls the archive service
 * once per batch bill and records plain, deduplicated error messages with no feedback data.
 */
package kd.wtc.wtabm.opplugin.web.validate.batchbill;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.wtc.wtabm.business.vaapply.batch.BatchVaModelTransferUtil;
import kd.wtc.wtbs.business.archctrl.bill.BillArchiveControlService;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.common.archctrl.BillArchiveControlCheckParam;
import kd.wtc.wtbs.common.archctrl.VaBillEntityProp;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.util.WTCCollections;

/**
 * 小班请假单据变更归档校验器（已弃用）
 */
@Deprecated
public class BatchVaChangeValidator extends AbstractValidator {

    @Override
    public void validate() {
        List<ExtendedDataEntity> successDataEntity = getSuccessDataEntity();
        for (ExtendedDataEntity extendedDataEntity : successDataEntity) {
            // 业务单据转化成请假单据
            List<DynamicObject> vaBillDys = BatchVaModelTransferUtil.transferBatchVaEntryToVaApply(extendedDataEntity.getDataEntity(), -1,-1);

            BillArchiveControlCheckParam checkParam = new BillArchiveControlCheckParam(vaBillDys,
                    new VaBillEntityProp(), getOperateKey());
            checkParam.setOpName(getOperationName());
            checkParam.setBillTypeEnum(BillTypeEnum.VACATIONBILLBATCH);
            checkParam.setAppId(BillCommonService.getInstance().getAppIdFromOp(this.getOption()));
            checkParam.setEntityId(this.getEntityKey());

            // The result is keyed by converted bill id, then by entry id, and holds the messages
            // for each entry.
            Map<Long, Map<Long, List<String>>> billErrorMsgMap =BillArchiveControlService.newInstance(checkParam,null)
                    .validateCurrentBillsArchCtrl();

            for(DynamicObject vaBillDy:vaBillDys){
                long billId = vaBillDy.getLong("id");
                Map<Long, List<String>> entryErrorMsgMap = billErrorMsgMap.get(billId);
                if(WTCCollections.isNotEmpty(entryErrorMsgMap)){
                    DynamicObjectCollection billEntryColl = vaBillDy.getDynamicObjectCollection("entryentity");
                    Set<Long> entryIdSet = billEntryColl.stream().map(dy -> dy.getLong("id"))
                            .collect(Collectors.toSet());
                    Set<Long> errorEntryIdSet = entryErrorMsgMap.keySet();
                    // Continues only when the set of failing entry ids equals the bill's entry
                    // ids. Example: entries {1, 2} with messages only for {1} are skipped, while
                    // messages for {1, 2} are reported.
                    if(entryIdSet.size()!=errorEntryIdSet.size() || !errorEntryIdSet.containsAll(entryIdSet)){
                        continue;
                    }
                    // Collecting into a set drops identical messages coming from different
                    // entries, and the order of the messages is not kept.
                    Set<String> errorMsgSet = entryErrorMsgMap.values().stream()
                            .flatMap(Collection::stream)
                            .collect(Collectors.toSet());
                    for(String errorMsg:errorMsgSet){
                        // Errors are attached to the batch bill's data entity, not to the
                        // converted bill.
                        addErrorMessage(extendedDataEntity,errorMsg);
                    }
                }
            }
        }
    }

    /**
     * Same filtering as in BatchVaArchiveControlValidator: entities whose id already failed
     * another validator are left out.
     */
    private List<ExtendedDataEntity> getSuccessDataEntity() {
        //单据本身的业务校验失败的单据不再处理
        ExtendedDataEntity[] allDataEntities = this.getDataEntities();
        List<ExtendedDataEntity> falseDataEntities = this.getFalseDataEntities();
        Set<Long> failBillIdSet = falseDataEntities.stream()
                .map(item -> item.getDataEntity().getLong("id"))
                .collect(Collectors.toSet());
        return Arrays.stream(allDataEntities)
                .filter(item -> !failBillIdSet.contains(item.getDataEntity().getLong("id")))
                .collect(Collectors.toList());
    }
}
