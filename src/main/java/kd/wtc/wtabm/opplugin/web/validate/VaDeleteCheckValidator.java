/*
 * Allows deleting a leave bill only while it is saved (billstatus "A"); every other bill gets an
 * error.
 */
package kd.wtc.wtabm.opplugin.web.validate;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

public class VaDeleteCheckValidator extends AbstractValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
            if (!"A".equals(dataEntity.getDataEntity().getString("billstatus"))) {
                addErrorMessage(dataEntity, ResManager.loadKDString("只能删除暂存状态的单据。",
                        "VaDeleteCheckValidator_0", "wtc-wtabm-opplugin"));
            }
        }
    }
}
