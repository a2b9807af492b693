/*
 * Adds BatchVaDeleteCheckValidator to the validators the base class registers for the batch leave
 * delete operation. It has no other lifecycle behaviour.
 */
package kd.wtc.wtabm.opplugin.web.vaapply.batchbill;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtabm.opplugin.web.validate.batchbill.BatchVaDeleteCheckValidator;

/**
 * 假勤管理-单据服务平台模板（v2） 批量请休假删除校验插件类
 *
 *
 */
public final class BatchVaDeleteCheckOp extends HRDataBaseOp {
    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        super.onAddValidators(args);
        args.addValidator(new BatchVaDeleteCheckValidator());
    }
}
