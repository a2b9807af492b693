/*
 * Refuses deletion of batch leave bills whose status is not "A". It adds one error per such bill,
 * naming its bill number, while bills in "A" pass silently.
 */
package kd.wtc.wtabm.opplugin.web.validate.batchbill;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.wtc.wtbs.common.util.WTCStringUtils;

/**
 * 批量休假单删除校验器：只有暂存状态的单据可以删除
 */
public class BatchVaDeleteCheckValidator extends AbstractValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            String billStatus = dataEntity.getDataEntity().getString("billstatus");
            // A null or blank status is also refused, because "A".equals is false for it.
            if (!"A".equals(billStatus)) {
                addErrorMessage(dataEntity, WTCStringUtils.format(ResManager.loadKDString("单据%s不是暂存状态，不能删除。",
                        "BatchVaDeleteCheckValidator_0", "wtc-wtabm-opplugin"), dataEntity.getDataEntity().getString("billno")));
            }
        }
    }
}
