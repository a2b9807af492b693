/* Stand-in for the attendance base platform's validation output (outside code, not part of this project): sends gathered bill and entry errors to a validator's callbacks. */
package kd.wtc.wtbs.business.bill;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.wtc.wtbs.common.bill.validation.BillValidationResult;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.util.WTCStringUtils;

public class BillValidateOutputInfoService {

    private final AbstractValidator validator;
    private final BiConsumer<ExtendedDataEntity, String> error;
    private final BillValidationResult result;

    public BillValidateOutputInfoService(AbstractValidator validator, BiConsumer<ExtendedDataEntity, String> prompt,
            BiConsumer<ExtendedDataEntity, String> error, BillTypeEnum billType, BillValidationResult result) {
        this.validator = validator;
        this.error = error;
        this.result = result;
    }

    /** Each error to the error callback on the entity of its bill; entry errors name their row (index + 1). */
    public void addErrorMessage() {
        if (result == null) {
            return;
        }
        for (BillValidationResult.Error err : result.getErrors()) {
            ExtendedDataEntity entity = findEntity(err.getBillId());
            if (entity == null) {
                continue;
            }
            String msg = err.getMessage();
            if (err.getIndex() >= 0) {
                msg = WTCStringUtils.format(ResManager.loadKDString("第%1$s行：%2$s",
                        "BillValidateOutputInfoService_0", "wtc-wtbs-business"), err.getIndex() + 1, msg);
            }
            error.accept(entity, msg);
        }
    }

    private ExtendedDataEntity findEntity(long billId) {
        for (ExtendedDataEntity entity : validator.getDataEntities()) {
            DynamicObject bill = entity.getDataEntity();
            if (bill != null && bill.getLong("id") == billId) {
                return entity;
            }
        }
        return null;
    }

    /** Each error of the response as a bill error of the bill in its data. */
    public static void collectBillValidationResult(BillValidationResult result, BillResponse response) {
        Object data = response.getData();
        long billId = data instanceof DynamicObject ? ((DynamicObject) data).getLong("id") : 0L;
        for (String msg : response.getMessage()) {
            result.addBillError(billId, msg);
        }
    }

    /** The entities of all that are not among the failed ones. */
    public static List<ExtendedDataEntity> getValidateSuccessData(ExtendedDataEntity[] all, List<ExtendedDataEntity> failed) {
        List<ExtendedDataEntity> success = new ArrayList<>();
        if (all == null) {
            return success;
        }
        Set<ExtendedDataEntity> failedSet = failed == null ? new HashSet<>() : new HashSet<>(failed);
        for (ExtendedDataEntity entity : all) {
            if (!failedSet.contains(entity)) {
                success.add(entity);
            }
        }
        return success;
    }
}
