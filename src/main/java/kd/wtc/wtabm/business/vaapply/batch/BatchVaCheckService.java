/*
 * Adapts batch leave bills to the single leave bill service. Each batch bill is expanded into
 * plain leave bills, one per entry row, and those bills are handed to VaBaseService, either for
 * the quota call or for the incremental calculation message. The appId and authEntityId passed to
 * the constructor go into every UnifyBillApplyAttr built here.
 */
package kd.wtc.wtabm.business.vaapply.batch;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtabm.business.vaapply.VaBaseService;
import kd.wtc.wtbs.business.web.applybill.operatecore.va.VaAutoOperator;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;

/**
 * 批量休假单配额与增量计算：分摊行转成休假单后交给休假单服务
 */
public class BatchVaCheckService {

    private final String appId;

    private final String authEntityId;

    public BatchVaCheckService(String appId, String authEntityId) {
        this.appId = appId;
        this.authEntityId = authEntityId;
    }

    /**
     * 批量单据调用配额接口
     */
    public void invokeQuotaInterface(DynamicObject[] batchBills, String opKey) {
        // The array overload converts through transfer, so every entry row and every detail row of
        // each batch bill takes part.
        invokeQuotaInterface(transfer(batchBills), opKey);
    }

    /**
     * 转换后的休假单调用配额接口
     */
    public void invokeQuotaInterface(List<DynamicObject> convertedBills, String opKey) {
        // With no bills it returns before building the attribute object, so VaBaseService is never
        // called.
        if (convertedBills == null || convertedBills.isEmpty()) {
            return;
        }
        UnifyBillApplyAttr applyAttr = new UnifyBillApplyAttr(appId, authEntityId);
        applyAttr.setBillDys(convertedBills);
        // authEntityId serves twice: as the auth entity in the constructor and as the entity
        // number.
        applyAttr.setEntityNumber(authEntityId);
        applyAttr.setOpKey(opKey);
        VaBaseService vaBaseService = VaBaseService.getInstance();
        // The operator is built from the same bills and attribute object, and the quota call that
        // follows needs it.
        VaAutoOperator operator = vaBaseService.getVaAutoOperator(convertedBills, applyAttr);
        vaBaseService.invokeQuotaInterface(opKey, convertedBills, operator, applyAttr);
    }

    /**
     * 发送增量计算消息：有校验后的休假单时用它们，否则转换批量单据；没有执行操作的单据时不发
     */
    public void sendBillIncrCalcMessage(DynamicObject[] batchBills, List<DynamicObject> billDys, String opKey) {
        // An empty batch array ends the call even when billDys holds bills.
        if (batchBills == null || batchBills.length == 0) {
            return;
        }
        // Bills the caller already checked take priority. For example, with two batch bills of
        // three entry rows each and a null billDys, six converted bills are sent.
        List<DynamicObject> bills = billDys != null && !billDys.isEmpty() ? billDys : transfer(batchBills);
        // A batch bill whose entry collection is empty yields no leave bills, so no message is
        // sent.
        if (bills.isEmpty()) {
            return;
        }
        VaBaseService.getInstance().sendBillIncrCalcMessage(opKey, bills);
    }

    /**
     * A null array gives an empty list; otherwise the bills of all batch bills are gathered in
     * array order.
     */
    private List<DynamicObject> transfer(DynamicObject[] batchBills) {
        List<DynamicObject> bills = new ArrayList<>(16);
        if (batchBills == null) {
            return bills;
        }
        for (DynamicObject batchBill : batchBills) {
            bills.addAll(BatchVaModelTransferUtil.transferBatchVaEntryToVaApply(batchBill, -1, -1));
        }
        return bills;
    }
}
