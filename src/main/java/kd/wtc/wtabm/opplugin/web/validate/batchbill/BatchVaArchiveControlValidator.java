/*
 * Runs the archive-control check for batch leave bills that passed earlier validation. validate
 * converts each bill's entries into single leave bills and passes them all to
 * BillArchiveControlService in one call. handleAllowAuditValidate then regroups the returned
 * messages by batch bill and entry into validateMsgMap. Each message becomes a fatal error on its
 * batch bill, and the failing entry ids go into the operation feedback, except when the operation
 * is audit or archivectrlcheck and the option allows audited bills through. validateMsgMap can be
 * shared with a caller through setValidateMsgMap, which must be called before validate for the
 * messages to land in the caller's map.
 */
package kd.wtc.wtabm.opplugin.web.validate.batchbill;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;
import kd.wtc.wtabm.business.vaapply.batch.BatchVaModelTransferUtil;
import kd.wtc.wtbs.business.archctrl.bill.BillArchiveControlService;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.batchbill.BatchBillUnifyService;
import kd.wtc.wtbs.common.archctrl.BillArchiveControlCheckParam;
import kd.wtc.wtbs.common.archctrl.VaBillEntityProp;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtp.business.invalidexbill.InValidExBillService;

/**
 * 小班请假申请归档校验器
 */
public class BatchVaArchiveControlValidator extends AbstractValidator {
    /**
     * 归档校验错误的提示信息，以批量单据id为key，分录id为二级key
     */
    private Map<Long,Map<Long,List<String>>> validateMsgMap =new NullableConcurrentHashMap<>(16);

    @Override
    public void validate() {
        //作废操作不进行归档校验
        String opKey = this.getOperateKey();
        // Discard skips the check entirely, so nothing is written to validateMsgMap for it.
        if ("discard".equals(opKey)) {
            return;
        }
        // archivectrlcheck is treated like audit here, so both can take the allow-audited path
        // below.
        boolean isAudit = StringUtils.equalsAny(opKey,"audit","archivectrlcheck");
        boolean allowAuditedInArchCtrl = false;
        if(isAudit){
            //是否允许已审核单据在归档控制中通过
            allowAuditedInArchCtrl = validateMsgMap!=null && InValidExBillService.getInstance()
                    .isAllowAuditedInArchCtrl(this.getOption());
        }
        // Converted leave bills from every batch bill are collected together so the archive
        // service is called only once for the whole batch.
        List<DynamicObject> vaBillDys = Lists.newArrayListWithExpectedSize(16);
        List<ExtendedDataEntity> successDataEntity = getSuccessDataEntity();
        for (ExtendedDataEntity extendedDataEntity : successDataEntity) {
            // The same two -1 arguments are passed for every bill, and the result is one or more
            // single leave bills built from this batch bill's entries.
            List<DynamicObject> singleVaBillDys = BatchVaModelTransferUtil.transferBatchVaEntryToVaApply(extendedDataEntity.getDataEntity(), -1, -1);
            vaBillDys.addAll(singleVaBillDys);
        }
        BillArchiveControlCheckParam checkParam = new BillArchiveControlCheckParam(vaBillDys,
                new VaBillEntityProp(), getOperateKey());
        checkParam.setOpName(getOperationName());
        checkParam.setBillTypeEnum(BillTypeEnum.VACATIONBILLBATCH);
        checkParam.setAppId(BillCommonService.getInstance().getAppIdFromOp(this.getOption()));
        checkParam.setEntityId(this.getEntityKey());

        // The keys of the returned map are matched against sub-entry ids in
        // handleAllowAuditValidate; an empty result means no archive problem and ends validation
        // here.
        Map<Long, List<String>> errorMsgMap =BillArchiveControlService.newInstance(checkParam,null)
                .validateBillsArchCtrl();
        if (WTCCollections.isEmpty(errorMsgMap)) {
            return;
        }
        // Regrouping happens before the allow-audited return, so validateMsgMap is filled even
        // when no error is shown to the user.
        handleAllowAuditValidate(successDataEntity,errorMsgMap);
        //若控制设置为允许，则已审核单据不提示归档错误；错误提示仅保存到validateMsgMap中
        if(isAudit&&allowAuditedInArchCtrl){
            return;
        }
        // Holds entry ids, not batch bill ids; only these reach the feedback data.
        Set<Long> failDataIds = Sets.newHashSetWithExpectedSize(16);
        for(ExtendedDataEntity extendedDataEntity:successDataEntity) {
            DynamicObject dataEntity =extendedDataEntity.getDataEntity();
            long batchBillId = dataEntity.getLong("id");
            //该entity单据在归档校验中未失败直接跳过
            Map<Long, List<String>> entryErrorMsgMap = validateMsgMap.get(batchBillId);
            if (WTCCollections.isEmpty(entryErrorMsgMap)) {
                continue;
            }
            DynamicObjectCollection billEntryColl = dataEntity.getDynamicObjectCollection("entryentity");
            for (DynamicObject entryDy : billEntryColl) {
                long entryId = entryDy.getLong("id");
                List<String> errorList = entryErrorMsgMap.get(entryId);
                if (WTCCollections.isEmpty(errorList)) {
                    continue;
                }
                //记录校验失败的分录id，仅用于填写反馈信息
                failDataIds.add(entryId);
                // Blank messages are dropped, and each remaining one is added as a fatal error on
                // the whole batch bill, so one failing entry fails the bill.
                errorList.forEach(errorMsg->{
                    if (WTCStringUtils.isNotEmpty(errorMsg)) {
                        addFatalErrorMessage(extendedDataEntity, errorMsg);
                    }
                });
            }
        }
        // Called even when failDataIds is empty.
        BatchBillUnifyService.getInstance().addFeedbackCusOpData(this.getValidateResult(), failDataIds);
    }

    /**
     * Keeps the data entities whose id is not among those already failed by earlier validators;
     * matching is by the bill's id field.
     */
    private List<ExtendedDataEntity> getSuccessDataEntity() {
        //单据本身的业务校验失败的单据不再处理
        ExtendedDataEntity[] allDataEntities = getDataEntities();
        List<ExtendedDataEntity> falseDataEntities = getFalseDataEntities();
        Set<Long> failBillIdSet = falseDataEntities.stream()
                .map(item -> item.getDataEntity().getLong("id"))
                .collect(Collectors.toSet());
        return Arrays.stream(allDataEntities)
                .filter(item -> !failBillIdSet.contains(item.getDataEntity().getLong("id")))
                .collect(Collectors.toList());
    }

    /**
     * 设置归档校验错误的提示信息容器
     */
    public void setValidateMsgMap(Map<Long, Map<Long, List<String>>> validateMsgMap) {
        this.validateMsgMap = validateMsgMap;
    }

    /**
     * 处理各小班请假对象单据校验提示信息，并归整到单据id为key的结构中
     * @param successDataEntity
     * @param errorMsgMap 各小班请假对象单据校验提示信息，以transferBatchVaEntryToVaApply后的单据id为key
     */
    private void handleAllowAuditValidate(List<ExtendedDataEntity> successDataEntity,Map<Long, List<String>> errorMsgMap){
        // Example: for batch bill 1, entry 10 has sub-entries 101 and 102, and both have messages
        // in errorMsgMap. The result in validateMsgMap is {1: {10: [messages of 101, then messages
        // of 102]}}.
        for(ExtendedDataEntity extendedDataEntity:successDataEntity){
            DynamicObject billBatchDy = extendedDataEntity.getDataEntity();
            long batchBillId = billBatchDy.getLong("id");
            DynamicObjectCollection billEntryColl = billBatchDy.getDynamicObjectCollection("entryentity");
            Map<Long, List<String>> entryErrorMsgMap = new HashMap<>(billEntryColl.size());
            for (DynamicObject entryDy : billEntryColl) {
                long entryId = entryDy.getLong("id");
                DynamicObjectCollection subEntryColl = entryDy.getDynamicObjectCollection("subentryentity");
                // Entries without sub-entries have nothing to look up in errorMsgMap and are
                // skipped.
                if (WTCCollections.isEmpty(subEntryColl)) {
                    continue;
                }
                for (DynamicObject subEntryDy : subEntryColl) {
                    long subEntryId = subEntryDy.getLong("id");
                    List<String> errorMsgList = errorMsgMap.get(subEntryId);
                    if (WTCCollections.isNotEmpty(errorMsgList)) {
                        // Messages from several sub-entries of the same entry are appended into
                        // one list, in sub-entry order.
                        entryErrorMsgMap.computeIfAbsent(entryId,k->new ArrayList<>()).addAll(errorMsgList);
                    }
                }
            }
            // Only bills with at least one failing entry are stored. An existing map for the same
            // bill id is replaced, not merged.
            if (!entryErrorMsgMap.isEmpty()) {
                validateMsgMap.put(batchBillId,entryErrorMsgMap);
            }
        }
    }
}
