/*
 * Runs archive-control checks for vacation bills on every operation except discard and turns
 * blocked entries into validation output. The bills go to BillArchiveControlService, whose result
 * is looked up by entry id. For audit and archivectrlcheck, messages are gathered per bill into a
 * caller-supplied map instead of becoming errors. This happens only when the map was set through
 * setValidateMsgMap and the operation option allows auditing under archive control. Otherwise each
 * message becomes an entry error carrying the entry's row index, and all errors are emitted
 * through BillValidateOutputInfoService.
 */
package kd.wtc.wtabm.opplugin.web.validate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.wtc.wtbs.business.archctrl.bill.BillArchiveControlService;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.BillValidateOutputInfoService;
import kd.wtc.wtbs.common.archctrl.BillArchiveControlCheckParam;
import kd.wtc.wtbs.common.archctrl.VaBillEntityProp;
import kd.wtc.wtbs.common.bill.validation.BillValidationResult;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtp.business.invalidexbill.InValidExBillService;

public class VaArchiveControlValidator extends AbstractValidator {
    /**
     * Caller-owned map keyed by bill id that receives messages in place of errors; it stays null
     * unless setValidateMsgMap is called before validate, and it is filled in place.
     */
    private Map<Long, List<String> > validateMsgMap;

    @Override
    public void validate() {
        String opKey = this.getOperateKey();
        if ("discard".equals(opKey)) {
            return;
        }
        // isAudit is true for both the audit and the archivectrlcheck keys.
        boolean isAudit = StringUtils.equalsAny(opKey,"audit", "archivectrlcheck");
        boolean allowAuditedInArchCtrl = false;
        if (isAudit) {
            // The map must exist first, so without the setter the service is never consulted and
            // errors are always reported.
            allowAuditedInArchCtrl = validateMsgMap != null
                                     && InValidExBillService.getInstance()
                                       .isAllowAuditedInArchCtrl(this.getOption());

        }

        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        List<DynamicObject> vaBillDys = Arrays.stream(dataEntities).map(ExtendedDataEntity::getDataEntity).collect(Collectors.toList());
        BillArchiveControlCheckParam checkParam = new BillArchiveControlCheckParam(vaBillDys, new VaBillEntityProp(), this.getOperateKey());
        checkParam.setOpName(this.getOperationName());
        checkParam.setBillTypeEnum(BillTypeEnum.VACATIONBILL);
        checkParam.setAppId(BillCommonService.getInstance().getAppIdFromOp(this.getOption()));
        checkParam.setEntityId(this.getEntityKey());
        // Unlike the change validator, this result is a flat map keyed by entry id, so the lookups
        // below use entryId and not billId.
        Map<Long, List<String>> errorMsgMap = BillArchiveControlService.newInstance(checkParam, null).validateBillsArchCtrl();
        if (WTCCollections.isEmpty(errorMsgMap)) {
            return;
        }

        BillValidationResult billValidationResult = new BillValidationResult();
        for (ExtendedDataEntity extendedDataEntity : dataEntities) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            long billId = dataEntity.getLong("id");
            DynamicObjectCollection entryColl = dataEntity.getDynamicObjectCollection("entryentity");
            // An index loop keeps the row position that addEntryError needs.
            for (int index = 0; index < entryColl.size(); index++) {
                DynamicObject entryDy = entryColl.get(index);
                long entryId = entryDy.getLong("id");
                List<String> errorList = errorMsgMap.get(entryId);
                if (WTCCollections.isEmpty(errorList)) {
                    continue;
                }

                if (isAudit && allowAuditedInArchCtrl) {
                    // Example: bill 10 whose entry 101 has two messages and entry 102 has one ends
                    // with three messages under key 10, appended to any already there.
                    validateMsgMap.computeIfAbsent(billId, k -> new ArrayList<>()).addAll(errorList);
                } else {
                    for (String errorMsg : errorList) {
                        billValidationResult.addEntryError(index, billId, entryId, errorMsg, null);
                    }
                }

            }
        }

        // This also runs when every message went into validateMsgMap, in which case the result
        // holds no entry errors.
        outputError(billValidationResult);
    }

    private void outputError(BillValidationResult billValidationResult) {
        // Passes addPromptInfo and addErrorMessage so the output service decides how each entry
        // error is shown.
        new BillValidateOutputInfoService(this,this::addPromptInfo, this::addErrorMessage, BillTypeEnum.VACATIONBILL, billValidationResult).addErrorMessage();
    }

    public void setValidateMsgMap(Map<Long, List<String>> validateMsgMap) {
        this.validateMsgMap = validateMsgMap;
    }

}
