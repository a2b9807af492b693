/*
 * Acts on the outcome of archive-control checks for batch leave bills across the whole operation
 * lifecycle. BatchVaArchiveControlValidator runs last and is handed validateMsgMap, which this
 * class only reads. On "audit", bills whose rows have messages are set to status "AP" and recorded
 * as "BVA" exception bills. On "wtcreaudit", statuses are set to "C" before the transaction, the
 * quota interface is called inside it (also on "discard"), the bills are marked handled at its end
 * (also on "discard"), and incremental-calculation messages are sent afterwards.
 */
package kd.wtc.wtabm.opplugin.web.vaapply.batchbill;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntryType;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.ValidatePriority;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtabm.business.vaapply.batch.BatchVaCheckService;
import kd.wtc.wtabm.opplugin.web.validate.batchbill.BatchVaArchiveControlValidator;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.time.StopWatch;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtp.business.invalidexbill.InValidExBillService;
import kd.wtc.wtp.common.model.invalidexbill.InValidExBillDto;

/**
 * 假勤管理-单据服务平台模板（v2） 批量请休假/等归档前管控校验插件类
 *
 */
public final class BatchVaArchiveControlCheckOp extends HRDataBaseOp {

	private static final Log LOG = LogFactory.getLog(BatchVaArchiveControlCheckOp.class);

    /**
     * 校验失败信息map，key为单据主键id，value也为map（key为单据分摊行主键id，value为失败信息集合）
     */
    private final Map<Long, Map<Long, List<String>>> validateMsgMap = new NullableConcurrentHashMap<>(16);

	@Override
	public void onPreparePropertys(PreparePropertysEventArgs args) {
		 // The code asks for every bill field plus the row order of each entry. For example, an
		 // entry named entryentity adds "entryentity.seq". This makes the row fields read later
		 // (entrybillno, attfile, dates, entryorg) available.
		 super.onPreparePropertys(args);
        // 实体全部字段
        args.getFieldKeys().addAll(billEntityType.getAllFields().keySet());
        // 分录序号字段
        args.getFieldKeys().addAll(billEntityType.getAllEntities().values().stream()
                .filter(entityType -> entityType instanceof EntryType)
                .map(entityType -> entityType.getName() + "." + "seq")
                .collect(Collectors.toList()));
	}

	@Override
	public void onAddValidators(AddValidatorsEventArgs args) {
		super.onAddValidators(args);
        BatchVaArchiveControlValidator batchVaArchiveControlValidator = new BatchVaArchiveControlValidator();
        // 优先级最低，否则多个校验器全部通过才会调入
        batchVaArchiveControlValidator.setValidatePriority(ValidatePriority.Last);
        // The map is attached before registration, so the validator and the audit steps share one
        // instance.
        batchVaArchiveControlValidator.setValidateMsgMap(validateMsgMap);
        args.addValidator(batchVaArchiveControlValidator);
	}

    // 在执行操作事务内的任何工作之前，在操作执行引擎触发
	@Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs args) {
        super.beforeExecuteOperationTransaction(args);
        // Null or empty arrays return early because both branches below iterate the entities.
        if (null == args.getDataEntities() || args.getDataEntities().length == 0) {
            return;
        }


        // On re-audit, the header and every allocation row are set to "C" before any transactional
        // work.
        if ("wtcreaudit".equals(args.getOperationKey())) {
            for (DynamicObject dataEntity : args.getDataEntities()) {
                // 主表状态
                dataEntity.set("billstatus", "C");
                // 分摊行状态
                DynamicObjectCollection singleBillColl = dataEntity.getDynamicObjectCollection("entryentity");
                singleBillColl.forEach(singleBill -> singleBill.set("entrybillstatus", "C"));
            }

        } else if ("audit".equals(args.getOperationKey())) {
            // Audit runs setBillStatusAfterStorage here and again in beginOperationTransaction.
            // The second run gives the same result because it writes fixed values from the same
            // map.
            setBillStatusAfterStorage(args.getDataEntities());
        }

    }

    /**
	 * 审核时处理单据状态与异常单，废弃或重审时调用配额接口
	 *
	 * @param args 操作参数
	 */
	@Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);
        if (null == args.getDataEntities() || args.getDataEntities().length == 0) {
            return;
        }

        // On audit, the statuses are set first and the exception bills are recorded second, all
        // inside the transaction.
        if ("audit".equals(args.getOperationKey())) {
            // 状态机功能处理
            setBillStatusAfterStorage(args.getDataEntities());
            setUnValidExBills(args.getDataEntities());
        } else if (StringUtils.equalsAny(args.getOperationKey(), "discard", "wtcreaudit")) {
            StopWatch stopWatch = StopWatch.createStarted();
            String appId = BillCommonService.getInstance().getAppIdFromOp(getOption());
            BatchVaCheckService batchVaCheckService = new BatchVaCheckService(appId, "wtabm_batchvaapply");
            batchVaCheckService.invokeQuotaInterface(args.getDataEntities(), args.getOperationKey());
            stopWatch.stop();
            LOG.info("BatchVaApplySaveOp.beginOperationTransaction invokeQuotaInterface ,cose:{}",
                stopWatch.getTime());
        }
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs args) {
        super.endOperationTransaction(args);
        // 废弃或重审时标记异常单已处理
        if (StringUtils.equalsAny(args.getOperationKey(), "discard", "wtcreaudit")) {
            InValidExBillService.getInstance().markExBillHandled(
                Arrays.stream(args.getDataEntities()).map(dy -> dy.getLong("id")).collect(Collectors.toList()),
                "BVA");
        }
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs args) {
        super.afterExecuteOperationTransaction(args);
        // 发送单据增量计算消息
        if ("wtcreaudit".equals(args.getOperationKey())) {
            String appId = BillCommonService.getInstance().getAppIdFromOp(this.getOption());
            String authEntityId = "wtabm_batchvaapply";
            BatchVaCheckService batchVaCheckService = new BatchVaCheckService(appId, authEntityId);
            batchVaCheckService.sendBillIncrCalcMessage(args.getDataEntities(), new ArrayList<>(0),
                    args.getOperationKey());
        }
    }

    /**
     * 批量设置BVA异常信息
     */
    private void setUnValidExBills(final DynamicObject[] dataEntities) {
        // DTOs are gathered across all bills and sent in a single addExBills call, which runs even
        // when the list is empty.
        List<InValidExBillDto> allInValidExBillDtos = Lists.newArrayListWithCapacity(dataEntities.length);
        for (DynamicObject batchBillDy : dataEntities) {
            long batchBillId = batchBillDy.getLong("id");
            // Bills without failure messages are skipped. Their status and exception records are
            // left untouched.
            Map<Long, List<String>> billFailMsgMap = this.validateMsgMap.get(batchBillId);
            if (WTCCollections.isEmpty(billFailMsgMap)) {
                continue;
            }
            List<InValidExBillDto> inValidExBillDtos = Lists.newArrayListWithCapacity(dataEntities.length);

            // 分摊行集合
            DynamicObjectCollection billEntryColl = batchBillDy.getDynamicObjectCollection("entryentity");
            // Each row with at least one message becomes one DTO, and its messages are joined with
            // newlines. For example, ["a","b"] becomes "a\nb".
            for (DynamicObject singleBillDy : billEntryColl) {
                long singleBillId = singleBillDy.getLong("id");
                List<String> entryMsgList = billFailMsgMap.get(singleBillId);
                if (WTCCollections.isEmpty(entryMsgList)) {
                    continue;
                }
                InValidExBillDto inValidExBillDto = new InValidExBillDto();
                inValidExBillDto.setBillno(singleBillDy.getString("entrybillno"));
                inValidExBillDto.setBilltype("BVA");
                // billid holds the batch bill id and billentryid holds the allocation row id,
                // which pairs each exception with its row.
                inValidExBillDto.setBillid(batchBillId);
                inValidExBillDto.setBillentryid(singleBillDy.getLong("id"));
                inValidExBillDto.setAttfilebo(WTCDynamicObjectUtils.getBaseDataId(singleBillDy, "attfile"));
                inValidExBillDto.setAttfilevid(WTCDynamicObjectUtils.getBaseDataId(singleBillDy, "attfilebasef7"));
                inValidExBillDto.setExinfo(String.join("\n", entryMsgList));
                inValidExBillDto.setStartdate(singleBillDy.getDate("startdate"));
                inValidExBillDto.setEnddate(singleBillDy.getDate("enddate"));
                inValidExBillDto.setOrgId(WTCDynamicObjectUtils.getBaseDataId(singleBillDy, "entryorg"));
                inValidExBillDtos.add(inValidExBillDto);
            }
            // Only the header is set to "AP" here. Rows keep whatever status
            // setBillStatusAfterStorage already gave them.
            if (WTCCollections.isNotEmpty(inValidExBillDtos)) {
                // 存在异常时主表状态置为审批中
                batchBillDy.set("billstatus", "AP");
                allInValidExBillDtos.addAll(inValidExBillDtos);
            }
        }
        InValidExBillService.getInstance().addExBills(allInValidExBillDtos);
    }

    /**
     * For each bill that has a message on at least one row, this sets the header and every row to
     * "AP", including rows without messages. For example, a bill with three rows where one has a
     * message gets all three rows set to "AP".
     */
    private void setBillStatusAfterStorage(DynamicObject[] dataEntities) {
        for (DynamicObject batchBillDy : dataEntities) {
            long batchBillId = batchBillDy.getLong("id");
            Map<Long, List<String>> billFailMsgMap = this.validateMsgMap.get(batchBillId);
            if (WTCCollections.isEmpty(billFailMsgMap)) {
                continue;
            }
            DynamicObjectCollection billEntryColl = batchBillDy.getDynamicObjectCollection("entryentity");
            // 判断单据中存在至少一条假勤归档异常
            boolean existStorage = billEntryColl.stream().anyMatch(singleBillDy -> {
                List<String> failMsgs = billFailMsgMap.get(singleBillDy.getLong("id"));
                return WTCCollections.isNotEmpty(failMsgs);
            });
            if (existStorage) {
                // 主表状态置为审批中
                batchBillDy.set("billstatus", "AP");
                // 分摊行状态置为审批中
                DynamicObjectCollection singleBillColl = batchBillDy.getDynamicObjectCollection("entryentity");
                singleBillColl.forEach(singleBill -> singleBill.set("entrybillstatus", "AP"));
            }
        }
    }
}
