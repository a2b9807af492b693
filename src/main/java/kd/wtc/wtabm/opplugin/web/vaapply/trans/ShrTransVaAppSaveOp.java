/*
 * Save operation whose only addition to HRDataBaseOp is registering ShrTransVaAppSaveValidator
 * when validators are collected.
 */
package kd.wtc.wtabm.opplugin.web.vaapply.trans;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;

public final class ShrTransVaAppSaveOp extends HRDataBaseOp {
    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        args.addValidator(new ShrTransVaAppSaveValidator());
    }
}
