/*
 * Checks whether a single vacation bill may be changed, stopping at the first failing rule for
 * most checks. It rejects selections of more than one bill and rejects batch bills. It then
 * reloads the stored bill through VaApplyServiceHelper, requires status C, optionally limits who
 * may change a bill filed on someone's behalf, and defers to VaApplyService.couldChange. After
 * that it rejects bills already changed or lacking an attendance file, and flags an attendance
 * file reported by getAttFileBoDyList. Last, it runs the archive-control check and reports only
 * when every entry of the bill is blocked; all errors attach to the first data entity.
 */
package kd.wtc.wtabm.opplugin.web.validate;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtabm.business.vaapply.VaApplyService;
import kd.wtc.wtabm.business.vaapply.VaApplyServiceHelper;
import kd.wtc.wtbs.business.archctrl.bill.BillArchiveControlService;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.BillUnifyKDStringHelper;
import kd.wtc.wtbs.business.bill.BillUnifyService;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.archctrl.BillArchiveControlCheckParam;
import kd.wtc.wtbs.common.archctrl.VaBillEntityProp;
import kd.wtc.wtbs.common.bill.batchbill.BatchBillKDString;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Sets;

public class VaApplyChangeValidator extends AbstractValidator {
    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        // The first entity is taken before the size check so the multi-selection error has an
        // entity to attach to.
        ExtendedDataEntity extendedDataEntity = dataEntities[0];
        if(dataEntities.length > 1){
            String errMsg = ResManager.loadKDString("请选择一条单据变更。", "VaApplyChangeValidator_03", "wtc-wtabm-opplugin");
            addErrorMessage(extendedDataEntity, errMsg);
            return;
        }
        // The status and flag checks below read billDyn, the copy loaded from storage by this key,
        // while the archive check at the end uses the in-operation entity.
        DynamicObject dataEntity = extendedDataEntity.getDataEntity();
        Object pkValue = dataEntity.getPkValue();
        String entityKey = this.getEntityKey();
        String applyType = dataEntity.getString("applytyperadio");
        // Value 2 marks a batch bill here, as the canNotOpBatchBIll message implies, and such
        // bills cannot be changed through this operation.
        if("2".equals(applyType)) {
            String errMsg = BatchBillKDString.canNotOpBatchBIll(this.getOperationName());
            addErrorMessage(extendedDataEntity, errMsg);
            return;
        }
        VaApplyServiceHelper vaApplyServiceHelper = WTCAppContextHelper.getBean(VaApplyServiceHelper.class);
        DynamicObject billDyn = vaApplyServiceHelper.loadSingle(pkValue);
        String billStatus = billDyn.getString("billstatus");
        // Any status other than C is rejected before the permission checks, so the later rules
        // only ever see bills in status C.
        if(!"C".equals(billStatus)){
            String errorMsg = ResManager.loadKDString("只能变更审批通过的数据。", "VaApplyChangeValidator_01", "wtc-wtabm-opplugin");
            addErrorMessage(extendedDataEntity, errorMsg);
            return;
        }
        // 收敛【考勤申请单据相关操作-业务类型-必填】参数开关管控 开启后载入用户信息
        boolean checkBillBusTypeOnOp = BillCommonService.getInstance().isCheckBillBusTypeOnOp();
        if(checkBillBusTypeOnOp) {
            long currUserId = RequestContext.get().getCurrUserId();
            // True only when the current user created the bill; both rules below reject only when
            // it is false.
            boolean isCreateByMe = currUserId == WTCDynamicObjectUtils.getBaseDataId(billDyn, "creator");
            // Neither of these two rules returns, so both messages can be added and the remaining
            // checks still run.
            if(HRStringUtils.equals("wtabm_vaapply", entityKey)
                && BillUnifyService.verifyAttFileContainsCurrentUser(new DynamicObject[]{billDyn})
                && !isCreateByMe) {// 非本人提交，不可变更他人代本人提交的申请
                String errMsg = ResManager.loadKDString("此单由他人代您发起，无法变更。",
                        "VaApplyChangeValidator_02", "wtc-wtabm-opplugin");
                addErrorMessage(extendedDataEntity, errMsg);
            }
            if(HRStringUtils.equals("wtabm_vaapplyself", entityKey)
                && "1".equals(billDyn.getString("applytyperadio"))
                && !isCreateByMe) {// 非本人提交，不可变更他人代本人提交的申请
                String errMsg = ResManager.loadKDString("不可在本人申请页面变更他人为我申请的单据。",
                        "VaApplyChangeValidator_04", "wtc-wtabm-opplugin");
                addErrorMessage(extendedDataEntity, errMsg);
            }
        }
        String appId = BillCommonService.getInstance().getAppIdFromOp(this.getOption());
        // couldChange receives the entity key and the app id read from the operation option; on
        // failure only the first message of the response is reported.
        BillResponse billResponse = VaApplyService.couldChange(billDyn, entityKey, appId);
        if(!billResponse.isSuccess()){
            addErrorMessage(extendedDataEntity, billResponse.getMessage().get(0));
            return;
        }
        boolean isHaveChange = billDyn.getBoolean("ishavechange");
        // A set ishavechange flag is reported with the changeRepeat message and ends validation,
        // so a bill is never changed twice through this check.
        if(isHaveChange) {
            addErrorMessage(extendedDataEntity, BillUnifyKDStringHelper.changeRepeat(BillTypeEnum.VACATIONBILL.getBillName()));
            return;
        }

        // 无考勤档案的休假申请单，无法进行[变更]操作。
        DynamicObject attFileDy = billDyn.getDynamicObject("attfile");
        if (attFileDy == null) {
            String errMsg = BillUnifyKDStringHelper.emptyAttFile(BillTypeEnum.VACATIONBILL.getBillName());
            addErrorMessage(extendedDataEntity, errMsg);
            return;
        }
        // 考勤档案无效时无法变更单据
        long attFileBoId = attFileDy.getLong("id");
        Set<Long> attFileBoIds = Sets.newHashSet(attFileBoId);
        // The returned map is keyed by attendance file id; a non-empty number for this id means
        // the file is not effective, and that number is shown in the message.
        Map<Long, String> discardAttFileBoIdMap = BillCommonService.getInstance()
                .getAttFileBoDyList(attFileBoIds);
        String attFileNumber = discardAttFileBoIdMap.get(attFileBoId);
        // There is no return here, so the archive-control check below still runs and may add
        // further errors for the same bill.
        if(HRStringUtils.isNotEmpty(attFileNumber)) {
            String errMsg = BillUnifyKDStringHelper.notEffAttFile(BillTypeEnum.VACATIONBILL.getBillName(), attFileNumber);
            addErrorMessage(extendedDataEntity, errMsg);
        }

        // 根据归档卡控参数校验单据分录是否可变更
        List<DynamicObject> vaBillDys = Arrays.stream(dataEntities).map(ExtendedDataEntity::getDataEntity).collect(Collectors.toList());
        BillArchiveControlCheckParam checkParam = new BillArchiveControlCheckParam(vaBillDys, new VaBillEntityProp(), this.getOperateKey());
        checkParam.setOpName(this.getOperationName());
        checkParam.setBillTypeEnum(BillTypeEnum.VACATIONBILL);
        checkParam.setAppId(BillCommonService.getInstance().getAppIdFromOp(this.getOption()));
        checkParam.setEntityId(this.getEntityKey());
        // The result is keyed by bill id, then by entry id, and holds the messages for each
        // blocked entry.
        Map<Long, Map<Long, List<String>>> billErrorMsgMap = BillArchiveControlService.newInstance(checkParam, null).validateCurrentBillsArchCtrl();
        long billId = dataEntity.getLong("id");
        Map<Long, List<String>> entryErrorMsgMap = billErrorMsgMap.get(billId);
        if (WTCCollections.isNotEmpty(entryErrorMsgMap)) {
            DynamicObjectCollection billEntryColl = dataEntity.getDynamicObjectCollection("entryentity");
            // These are the entry ids of the bill being changed, compared against the blocked
            // entry ids below.
            Set<Long> entryIdSet = billEntryColl.stream().map(dy->dy.getLong("id")).collect(Collectors.toSet());

            Set<Long> errorEntryIdSet = entryErrorMsgMap.keySet();

            // 所有分录均被卡控时才提示
            if(entryIdSet.size() == errorEntryIdSet.size() && errorEntryIdSet.containsAll(entryIdSet)) {
                Set<String> errorMsgSet = entryErrorMsgMap.values().stream().flatMap(Collection::stream).collect(Collectors.toSet());
                for(String errorMsg : errorMsgSet) {
                    addErrorMessage(extendedDataEntity, errorMsg);
                }
            }
        }
    }
}
