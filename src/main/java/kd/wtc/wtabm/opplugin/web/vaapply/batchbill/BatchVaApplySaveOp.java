/*
 * Handles edit-save, temporary save and similar operations on batch leave bills.
 * BatchVaSaveApplyValidator is built with this instance, and billDys is the state shared through
 * the public accessors. beginOperationTransaction cancels the two entry-cancel keys, skips quota
 * work for "save", and otherwise calls the quota interface with billDys when it holds bills, or
 * with the operation's own data entities when it does not. afterExecuteOperationTransaction then
 * passes both the data entities and billDys to sendBillIncrCalcMessage.
 */
package kd.wtc.wtabm.opplugin.web.vaapply.batchbill;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtabm.business.vaapply.batch.BatchVaCheckService;
import kd.wtc.wtabm.opplugin.web.validate.batchbill.BatchVaSaveApplyValidator;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.time.StopWatch;

/**
 * 假勤管理-单据服务平台模板（v2） 批量请休假编辑保存/暂存/等内部操作按钮校验插件类
 *
 *
 */
public final class BatchVaApplySaveOp extends HRDataBaseOp {

	private static final Log LOG = LogFactory.getLog(BatchVaApplySaveOp.class);

	/**
	 * The list starts empty, so if the setter is never called the quota step falls back to the
	 * data entities and the message step receives an empty list. The setter may store null, which
	 * the quota step checks for.
	 */
	private List<DynamicObject> billDys = Lists.newArrayList();

    public List<DynamicObject> getBillDys() {
        return billDys;
    }

    public void setBillDys(List<DynamicObject> billDys) {
        this.billDys = billDys;
    }

    @Override
	public void onPreparePropertys(PreparePropertysEventArgs args) {
	}

	@Override
	public void onAddValidators(AddValidatorsEventArgs args) {
		args.addValidator(new BatchVaSaveApplyValidator(this));
	}

	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs args) {
		super.beginOperationTransaction(args);
		LOG.info("BatchVaApplySaveOp.beginOperationTransaction.");
		String operationKey = args.getOperationKey();
		// "cancelentry" and "uncancelentry" mark the operation as cancelled and return before any
		// quota work.
		if ("cancelentry".equals(operationKey) || "uncancelentry".equals(operationKey)) {
			args.setCancelOperation(true);
			return;
		}
		// 保存时不调用配额接口
        if (args.getDataEntities().length > 0 && !"save".equals(operationKey)) {
            StopWatch stopWatch = StopWatch.createStarted();
            String appId = BillCommonService.getInstance().getAppIdFromOp(getOption());
            String authEntityId = "wtabm_batchvaapply";

            BatchVaCheckService batchVaCheckService = new BatchVaCheckService(appId, authEntityId);
            // A non-empty billDys replaces the data entities as the quota input. A null or empty
            // list falls back to args.getDataEntities().
            if (billDys != null && !billDys.isEmpty()) {
                batchVaCheckService.invokeQuotaInterface(billDys, args.getOperationKey());
            } else {
                batchVaCheckService.invokeQuotaInterface(args.getDataEntities(), args.getOperationKey());
            }
            stopWatch.stop();
            LOG.info("BatchVaApplySaveOp.beginOperationTransaction invokeQuotaInterface ,cose:{}", stopWatch.getTime());
        }
    }

	@Override
	public void afterExecuteOperationTransaction(AfterOperationArgs args) {
		LOG.info("BatchVaApplySaveOp.afterExecuteOperationTransaction opKey:{}",args.getOperationKey());
		super.afterExecuteOperationTransaction(args);
		String appId = BillCommonService.getInstance().getAppIdFromOp(this.getOption());
		String authEntityId = "wtabm_batchvaapply";

		BatchVaCheckService batchVaCheckService = new BatchVaCheckService(appId,authEntityId);
		// This step has no operation-key check. billDys is passed unchanged, so it is empty or
		// null unless it was set earlier.
		batchVaCheckService.sendBillIncrCalcMessage(args.getDataEntities(), billDys, args.getOperationKey());
	}
}
