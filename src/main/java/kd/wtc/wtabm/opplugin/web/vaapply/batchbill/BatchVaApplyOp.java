/*
 * Runs the platform operation hooks for submitting and similar operations on batch leave bills. It
 * registers BatchVaApplyValidator. During the transaction it passes the bills and the operation
 * key to BatchVaCheckService.invokeQuotaInterface. After the transaction it sends
 * incremental-calculation messages for the same bills. Both steps build a new BatchVaCheckService
 * from the app id read from the operation options and the fixed entity id "wtabm_batchvaapply".
 */
package kd.wtc.wtabm.opplugin.web.vaapply.batchbill;

import java.util.ArrayList;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtabm.business.vaapply.batch.BatchVaCheckService;
import kd.wtc.wtabm.business.vaapply.batch.BatchVaInfoService;
import kd.wtc.wtabm.opplugin.web.validate.batchbill.BatchVaApplyValidator;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.common.util.third.time.StopWatch;

/**
 * 假勤管理-单据服务平台模板（v2） 批量请休假提交/等内部操作按钮校验插件类
 *
 *
 */
public final class BatchVaApplyOp extends HRDataBaseOp {

	private static final Log LOG = LogFactory.getLog(BatchVaInfoService.class);

	/**
	 * This override does not call super, so the base class adds no field keys for this operation.
	 */
	@Override
	public void onPreparePropertys(PreparePropertysEventArgs args) {
	}

	/**
	 * The only validator registered is BatchVaApplyValidator, because super is not called here,
	 * unlike BatchVaDeleteCheckOp.
	 */
	@Override
	public void onAddValidators(AddValidatorsEventArgs args) {
		args.addValidator(new BatchVaApplyValidator());
	}

	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs args) {
		super.beginOperationTransaction(args);
		LOG.info("BatchVaApplyOp.beginOperationTransaction.");
		// An empty batch skips both the quota call and its timing. The elapsed time is only logged
		// and does not affect the result.
		if (args.getDataEntities().length > 0){
			// 调用配额接口
            StopWatch stopWatch = StopWatch.createStarted();
			String appId = BillCommonService.getInstance().getAppIdFromOp(this.getOption());
			String authEntityId = "wtabm_batchvaapply";

			BatchVaCheckService batchVaCheckService = new BatchVaCheckService(appId,authEntityId);
			batchVaCheckService.invokeQuotaInterface(args.getDataEntities(), args.getOperationKey());
			stopWatch.stop();
			LOG.info("BatchVaApplyOp.beginOperationTransaction.invokeQuotaInterface cost:{}", stopWatch.getTime());
		}
	}

	@Override
	public void afterExecuteOperationTransaction(AfterOperationArgs args) {
		super.afterExecuteOperationTransaction(args);
		String appId = BillCommonService.getInstance().getAppIdFromOp(this.getOption());
		String authEntityId = "wtabm_batchvaapply";
		BatchVaCheckService batchVaCheckService = new BatchVaCheckService(appId,authEntityId);
		// An empty list goes in as the second bill list because this operation collects no extra
		// bills. BatchVaApplySaveOp passes its billDys here instead.
		batchVaCheckService.sendBillIncrCalcMessage(args.getDataEntities(), new ArrayList<>(0), args.getOperationKey());
	}
}
