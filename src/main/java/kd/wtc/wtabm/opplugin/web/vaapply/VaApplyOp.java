/*
 * Runs the save and submit lifecycle for leave bills. Before the transaction, submit and
 * submiteffect stamp the submitter and one shared submit time on each bill. Save, submit and
 * submiteffect also rebuild vacationtypelist from the entry rows. Inside the transaction, a
 * VaAutoOperator held in a field is passed to resetBillEntryDisposable and, for every key except
 * save, to invokeQuotaInterface. The validator can reach the same operator through
 * setVaAutoOperator and getVaAutoOperator. After the transaction, every bill goes to
 * sendBillIncrCalcMessage.
 */
package kd.wtc.wtabm.opplugin.web.vaapply;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.bizrule.validate.validator.BizValidateContext;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtabm.business.vaapply.VaApplyService;
import kd.wtc.wtabm.business.vaapply.VaBaseService;
import kd.wtc.wtabm.opplugin.web.validate.VaBaseSetValidator;
import kd.wtc.wtbs.business.web.applybill.operatecore.va.VaAutoOperator;
import kd.wtc.wtbs.business.web.applybill.validation.utils.BillValidationContextUtils;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;

/**
 * 休假管理 保存插件
 *
 */
public final class VaApplyOp extends HRDataBaseOp {

    private static final Log LOG = LogFactory.getLog(VaApplyOp.class);
    /**
     * Stays null until setVaAutoOperator or beginOperationTransaction fills it. Once set, it is
     * never replaced on this instance, so later batches reuse the first operator.
     */
    private VaAutoOperator vaAutoOperator = null;

    @Override
    public void onPreparePropertys(final PreparePropertysEventArgs args) {
        LOG.info("VaApplyOp onPreparePropertys, time", System.currentTimeMillis());
        final List<String> fieldKeys = args.getFieldKeys();
        VaBaseService.getInstance().addOpFields(fieldKeys);
        // This key is loaded on top of whatever addOpFields has added to the same list.
        fieldKeys.add("attfilebasef7_id");
    }


    @Override
    public void onAddValidators(final AddValidatorsEventArgs args) {
        final BizValidateContext bizValidateContext = BillValidationContextUtils.getBizValidateContext(args);
        // The validator is given this plugin, so it can call setVaAutoOperator and
        // getVaAutoOperator and share the cached operator with the transaction step.
        final VaBaseSetValidator vaBaseSetValidator = new VaBaseSetValidator(this);
        vaBaseSetValidator.setBizValidateContext(bizValidateContext);
        args.addValidator(vaBaseSetValidator);
    }

    @Override
    public void beforeExecuteOperationTransaction(final BeforeOperationArgs operationArgs) {
        // Taken once, outside the loop, so every bill in the batch gets the same submitdate.
        final Date now = new Date();
        LOG.info("VaApplyOp.beforeExecuteOperationTransaction.");
        final long userId = RequestContext.get().getCurrUserId();
        final DynamicObject[] dataEntities = operationArgs.getDataEntities();
        for (final DynamicObject dataEntity : dataEntities) {
            resetCommitMessage(operationArgs.getOperationKey(), dataEntity, now, userId);
            resetVaTypeToMain(operationArgs.getOperationKey(), dataEntity);
        }
    }

    /**
     * Only submit and submiteffect write submitter and submitdate; save and any other key leave
     * both fields unchanged.
     */
    private void resetCommitMessage(final String operateKey, final DynamicObject formEntity, final Date now, final long userId) {
        if ("submit".equals(operateKey) || "submiteffect".equals(operateKey)) {
            formEntity.set("submitter", userId);
            formEntity.set("submitdate", now);
        }
    }

    @Override
    public void beginOperationTransaction(final BeginOperationTransactionArgs args) {
        LOG.info("beginOperationTransaction.");
        super.beginOperationTransaction(args);
        final DynamicObject[] dataEntities = args.getDataEntities();
        if (dataEntities.length > 0) {
            String variableValue = "wtam";
            if (this.getOption().containsVariable("appnumber")) {
                variableValue = this.getOption().getVariableValue("appnumber");
            }
            final UnifyBillApplyAttr applyAttr = new UnifyBillApplyAttr(variableValue,
                    args.getDataEntities()[0].getDataEntityType().getName());
            applyAttr.setBillDys(WTCCollections.modifiableList(dataEntities));
            final List<DynamicObject> billDys = Arrays.asList(args.getDataEntities());
            // An operator already set through setVaAutoOperator is reused as is, even if it was
            // built from a different list of bills.
            if (vaAutoOperator == null) {
                vaAutoOperator = VaBaseService.getInstance().getVaAutoOperator(billDys, applyAttr);
            }
            final VaApplyService vaApplyService = new VaApplyService();
            vaApplyService.resetBillEntryDisposable(billDys, vaAutoOperator);
            // Save only resets entry disposability; every other key also calls
            // invokeQuotaInterface with the same operator.
            if (!WTCStringUtils.equals("save", args.getOperationKey())) {
                VaBaseService.getInstance().invokeQuotaInterface(args.getOperationKey(), Arrays.asList(args.getDataEntities()), vaAutoOperator, applyAttr);
            }
        }
    }

    @Override
    public void afterExecuteOperationTransaction(final AfterOperationArgs args) {
        super.afterExecuteOperationTransaction(args);
        final DynamicObject[] dataEntities = args.getDataEntities();
        VaBaseService.getInstance().sendBillIncrCalcMessage(args.getOperationKey(), Arrays.asList(dataEntities));
    }

    /**
     * Builds the operator only when none is cached, so a second call with other bills leaves the
     * first operator in place.
     */
    public void setVaAutoOperator(final List<DynamicObject> billDys, final UnifyBillApplyAttr applyAttr) {
        if (vaAutoOperator == null) {
            vaAutoOperator = VaBaseService.getInstance().getVaAutoOperator(billDys, applyAttr);
        }
    }

    public VaAutoOperator getVaAutoOperator() {
        return vaAutoOperator;
    }

    /**
     * Applies to save, submit and submiteffect. Each entry row's entryvacationtype is copied into
     * a temporary collection, in order and with duplicates kept. If that collection is non-empty,
     * vacationtypelist is cleared and refilled with one row per type in fbasedataid; for example,
     * entries typed A, B, A give three rows A, B, A. With no entry rows, the existing
     * vacationtypelist is left untouched.
     */
    private void resetVaTypeToMain(final String operateKey, final DynamicObject formEntity) {
        if ("save".equals(operateKey) || "submit".equals(operateKey) || "submiteffect".equals(operateKey)) {
            final DynamicObjectCollection collection = formEntity.getDynamicObjectCollection("entryentity");
            final DynamicObjectCollection vaTypeCollection = new DynamicObjectCollection();
            for (final DynamicObject dynamicObject : collection) {
                vaTypeCollection.add(dynamicObject.getDynamicObject("entryvacationtype"));
            }
            final DynamicObjectCollection vacationTypeList = formEntity.getDynamicObjectCollection("vacationtypelist");
            if (!vaTypeCollection.isEmpty()) {
                vacationTypeList.clear();
                for (final DynamicObject vaType : vaTypeCollection) {
                    final DynamicObject dynamicObject = vacationTypeList.addNew();
                    dynamicObject.set("fbasedataid", vaType);
                }
            }
        }
    }
}
