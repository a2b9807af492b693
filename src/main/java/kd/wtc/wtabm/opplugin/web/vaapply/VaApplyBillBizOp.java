/*
 * Hooks into a leave bill operation at three points. Before loading, it widens the list of fields
 * to load. Inside the transaction, if the batch is not empty, it builds one UnifyBillApplyAttr and
 * one VaAutoOperator for the whole batch. It passes that operator first to
 * resetBillEntryDisposable and then to invokeQuotaInterface, with the operation key. After the
 * transaction, every bill goes to sendBillIncrCalcMessage. No state is kept between calls.
 */
package kd.wtc.wtabm.opplugin.web.vaapply;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtabm.business.vaapply.VaApplyService;
import kd.wtc.wtabm.business.vaapply.VaBaseService;
import kd.wtc.wtbs.business.web.applybill.operatecore.va.VaAutoOperator;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;

public final class VaApplyBillBizOp extends HRDataBaseOp {

    private static final Log LOG = LogFactory.getLog(VaApplyBillBizOp.class);

    @Override
    public void onPreparePropertys(final PreparePropertysEventArgs args) {
        final List<String> fieldKeys = args.getFieldKeys();
        // addOpFields gets the framework's own mutable key list, not a copy, so any keys it adds
        // are loaded with the bills.
        VaBaseService.getInstance().addOpFields(fieldKeys);
    }

    @Override
    public void beginOperationTransaction(final BeginOperationTransactionArgs args) {
        LOG.info("beginOperationTransaction.");
        super.beginOperationTransaction(args);
        // The first bill supplies the entity type name, so the whole batch is taken to share one
        // type.
        if (args.getDataEntities().length > 0) {
            // "wtam" is used unless the operation option carries an "appnumber" variable, which
            // then replaces it.
            String variableValue = "wtam";
            if (this.getOption().containsVariable("appnumber")) {
                variableValue = this.getOption().getVariableValue("appnumber");
            }
            final UnifyBillApplyAttr applyAttr = new UnifyBillApplyAttr(variableValue,
                    args.getDataEntities()[0].getDataEntityType().getName());
            // setBillDys gets its own list built by the stream, while billDys below is a
            // fixed-size view over the same array.
            applyAttr.setBillDys(Arrays.stream(args.getDataEntities()).collect(Collectors.toList()));
            final List<DynamicObject> billDys = Arrays.asList(args.getDataEntities());
            final VaAutoOperator vaAutoOperator = VaBaseService.getInstance().getVaAutoOperator(billDys, applyAttr);
            final VaApplyService vaApplyService = new VaApplyService();
            vaApplyService.resetBillEntryDisposable(billDys, vaAutoOperator);
            VaBaseService.getInstance().invokeQuotaInterface(args.getOperationKey(), billDys, vaAutoOperator, applyAttr);
        }

    }

    @Override
    public void afterExecuteOperationTransaction(final AfterOperationArgs args) {
        super.afterExecuteOperationTransaction(args);
        final DynamicObject[] dataEntities = args.getDataEntities();
        // Unlike the transaction step, this runs for every operation key and has no empty-batch
        // check.
        VaBaseService.getInstance().sendBillIncrCalcMessage(args.getOperationKey(), Arrays.asList(dataEntities));
    }
}
