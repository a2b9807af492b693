/*
 * Prepares a change operation on leave bills. Once the base class has done its part, addOpFields
 * extends the loaded field list, and VaApplyChangeValidator is registered after the base class's
 * validators.
 */
package kd.wtc.wtabm.opplugin.web.vaapply;

import java.util.List;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtabm.business.vaapply.VaBaseService;
import kd.wtc.wtabm.opplugin.web.validate.VaApplyChangeValidator;

public final class VaApplyChangeOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(final PreparePropertysEventArgs args) {
        super.onPreparePropertys(args);
        final List<String> fieldKeys = args.getFieldKeys();
        VaBaseService.getInstance().addOpFields(fieldKeys);
    }

    @Override
    public void onAddValidators(final AddValidatorsEventArgs args) {
        super.onAddValidators(args);
        args.addValidator(new VaApplyChangeValidator());
    }

}
