/*
 * Drives audit, re-audit and discard of leave bills around an archive-control check.
 * VaArchiveControlValidator runs last and shares validateMsgMap, which this plugin then reads by
 * bill id. On audit, bills with messages get status "AP" and are registered through
 * InValidExBillService as exception bills. Re-audit first sets every bill to "C". Discard and
 * re-audit both run the quota steps with a fresh VaAutoOperator and, at the end of the
 * transaction, mark the bills' exception records as handled. Only re-audit calls
 * sendBillIncrCalcMessage afterwards.
 */
package kd.wtc.wtabm.opplugin.web.vaapply;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.ValidatePriority;
import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtabm.business.vaapply.VaApplyService;
import kd.wtc.wtabm.business.vaapply.VaBaseService;
import kd.wtc.wtabm.opplugin.web.validate.VaArchiveControlValidator;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.applybill.operatecore.va.VaAutoOperator;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtp.business.invalidexbill.InValidExBillService;
import kd.wtc.wtp.common.model.invalidexbill.InValidExBillDto;

public final class VaArchiveControlCheckOp extends HRDataBaseOp {

    /**
     * Maps a bill id to that bill's failure messages. The same map instance goes to the validator
     * and is read here later, so it lives as long as this plugin instance.
     */
    private final Map<Long, List<String>> validateMsgMap = new NullableConcurrentHashMap<>(16);


    @Override
    public void onPreparePropertys(final PreparePropertysEventArgs args) {
        final List<String> fieldKeys = args.getFieldKeys();
        VaBaseService.getInstance().addOpFields(fieldKeys);
    }

    @Override
    public void onAddValidators(final AddValidatorsEventArgs args) {
        super.onAddValidators(args);
        final VaArchiveControlValidator vaArchiveControlValidator = new VaArchiveControlValidator();
        // Last priority, so this validator runs after the other validators of the operation.
        vaArchiveControlValidator.setValidatePriority(ValidatePriority.Last);
        vaArchiveControlValidator.setValidateMsgMap(validateMsgMap);
        args.addValidator(vaArchiveControlValidator);
    }

    @Override
    public void beforeExecuteOperationTransaction(final BeforeOperationArgs args) {
        super.beforeExecuteOperationTransaction(args);
        // A null or empty batch skips all status changes.
        if (null == args.getDataEntities() || args.getDataEntities().length == 0) {
            return;
        }
        if ("wtcreaudit".equals(args.getOperationKey())) {
            for (final DynamicObject dataEntity : args.getDataEntities()) {
                // Every re-audited bill gets "C", whatever its messages.
                dataEntity.set("billstatus", "C");
            }
        } else if ("audit".equals(args.getOperationKey())) {
            // Only bills whose id maps to a non-empty message list are changed; a missing or empty
            // entry leaves the status as loaded.
            Arrays.stream(args.getDataEntities()).filter(dataEntity -> {
                final List<String> failMsgs = validateMsgMap.get(dataEntity.getLong("id"));
                return WTCCollections.isNotEmpty(failMsgs);
            }).forEach(dataEntity -> dataEntity.set("billstatus", "AP"));
        }
    }

    @Override
    public void beginOperationTransaction(final BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);
        if (null == args.getDataEntities() || args.getDataEntities().length == 0) {
            return;
        }
        // Audit makes no quota calls here; it only records failing bills as exception bills.
        if ("audit".equals(args.getOperationKey())) {
            setUnValidExBills(args.getDataEntities());
        } else if (StringUtils.equalsAny(args.getOperationKey(), "discard", "wtcreaudit")) {
            String variableValue = "wtam";
            if (this.getOption().containsVariable("appnumber")) {
                variableValue = this.getOption().getVariableValue("appnumber");
            }
            final UnifyBillApplyAttr applyAttr = new UnifyBillApplyAttr(variableValue,
                    args.getDataEntities()[0].getDataEntityType().getName());
            applyAttr.setBillDys(Arrays.stream(args.getDataEntities()).collect(Collectors.toList()));
            final List<DynamicObject> billDys = Arrays.asList(args.getDataEntities());
            // A fresh operator is built for each transaction; nothing is cached across calls in
            // this plugin.
            final VaAutoOperator vaAutoOperator = VaBaseService.getInstance().getVaAutoOperator(billDys, applyAttr);
            final VaApplyService vaApplyService = new VaApplyService();
            vaApplyService.resetBillEntryDisposable(billDys, vaAutoOperator);
            VaBaseService.getInstance().invokeQuotaInterface(args.getOperationKey(), billDys, vaAutoOperator, applyAttr);
        }
    }

    @Override
    public void endOperationTransaction(final EndOperationTransactionArgs args) {
        super.endOperationTransaction(args);
        // Marks every bill id in the batch, not only bills that had messages. There is no null or
        // empty-batch check here, unlike the earlier steps.
        if (StringUtils.equalsAny(args.getOperationKey(), "discard", "wtcreaudit")) {
            InValidExBillService.getInstance().markExBillHandled(Arrays.stream(args.getDataEntities()).map(dy -> dy.getLong("id")).collect(Collectors.toList()), "VA");
        }
    }

    @Override
    public void afterExecuteOperationTransaction(final AfterOperationArgs args) {
        super.afterExecuteOperationTransaction(args);
        // Only re-audit sends the message; audit and discard do not.
        if ("wtcreaudit".equals(args.getOperationKey())) {
            final DynamicObject[] dataEntities = args.getDataEntities();
            VaBaseService.getInstance().sendBillIncrCalcMessage(args.getOperationKey(), Arrays.asList(dataEntities));
        }
    }

    /**
     * 将审核校验失败的单据登记为异常单据
     */
    private void setUnValidExBills(final DynamicObject[] dataEntities) {
        // One record is built per bill whose id has non-empty messages. billentryid is fixed at 0,
        // and messages "x" and "y" become exinfo "x\ny".
        List<InValidExBillDto> inValidExBillDtos = Lists.newArrayListWithCapacity(dataEntities.length);
        for (DynamicObject dataEntity : dataEntities) {
            final List<String> failMsgs = validateMsgMap.get(dataEntity.getLong("id"));
            if (WTCCollections.isNotEmpty(failMsgs)) {
                InValidExBillDto inValidExBillDto = new InValidExBillDto();
                inValidExBillDto.setBillno(dataEntity.getString("billno"));
                inValidExBillDto.setBilltype("VA");
                inValidExBillDto.setBillid(dataEntity.getLong("id"));
                inValidExBillDto.setBillentryid(0L);
                inValidExBillDto.setAttfilebo(WTCDynamicObjectUtils.getBaseDataId(dataEntity, "attfile"));
                inValidExBillDto.setAttfilevid(WTCDynamicObjectUtils.getBaseDataId(dataEntity, "attfilebasef7"));
                inValidExBillDto.setExinfo(String.join("\n", failMsgs));
                inValidExBillDto.setStartdate(dataEntity.getDate("startdate"));
                inValidExBillDto.setEnddate(dataEntity.getDate("enddate"));
                inValidExBillDto.setOrgId(WTCDynamicObjectUtils.getBaseDataId(dataEntity, "org"));
                inValidExBillDtos.add(inValidExBillDto);
                // This is the same status that beforeExecuteOperationTransaction already set for
                // these failing bills.
                dataEntity.set("billstatus", "AP");
            }
        }
        // Called even when no bill failed, in which case it gets an empty list.
        InValidExBillService.getInstance().addExBills(inValidExBillDtos);
    }

}
