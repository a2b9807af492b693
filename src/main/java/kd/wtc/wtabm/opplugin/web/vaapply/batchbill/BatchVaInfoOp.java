/*
 * Registers BatchVaInfoValidator as the only check of this operation. Neither override calls
 * super, so the base class adds no field keys or validators here.
 */
package kd.wtc.wtabm.opplugin.web.vaapply.batchbill;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtabm.opplugin.web.validate.batchbill.BatchVaInfoValidator;

/**
 * 假勤管理-单据服务平台模板（v2） 批量请休假信息校验操作插件类
 *
 *
 */
public final class BatchVaInfoOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        args.addValidator(new BatchVaInfoValidator());
    }
}
