/* Stand-in for the attendance base platform's batch bill helpers (outside code, not part of this project): entities without errors and the failed ids of the feedback data. */
package kd.wtc.wtbs.business.bill.batchbill;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.wtc.wtbs.business.bill.BillValidateOutputInfoService;

public class BatchBillUnifyService {

    /** Feedback data key of the failed ids. */
    public static final String FAIL_DATA_IDS = "faildataids";

    private static final BatchBillUnifyService INSTANCE = new BatchBillUnifyService();

    public static BatchBillUnifyService getInstance() {
        return INSTANCE;
    }

    /** The entities that have no error-level message in the given results. */
    public List<ExtendedDataEntity> getSuccessDataEntities(ExtendedDataEntity[] dataEntities, List<ValidateResult> errors) {
        Set<ExtendedDataEntity> failed = new HashSet<>();
        if (errors != null) {
            for (ValidateResult result : errors) {
                for (ValidationErrorInfo info : result.getAllErrorInfo()) {
                    if (info.isError()) {
                        failed.add(info.getDataEntity());
                    }
                }
            }
        }
        return BillValidateOutputInfoService.getValidateSuccessData(dataEntities, new ArrayList<>(failed));
    }

    /** Merges the ids into the feedback data under "faildataids" as a sorted list (nothing is put when there are none). */
    public void addFeedbackCusOpData(ValidateResult result, Set<Long> ids) {
        Map<String, Object> feedback = result.getFeedbackData();
        TreeSet<Long> merged = new TreeSet<>();
        Object existing = feedback.get(FAIL_DATA_IDS);
        if (existing instanceof Collection) {
            for (Object id : (Collection<?>) existing) {
                merged.add(Long.valueOf(id.toString()));
            }
        }
        if (ids != null) {
            merged.addAll(ids);
        }
        if (!merged.isEmpty()) {
            feedback.put(FAIL_DATA_IDS, new ArrayList<>(merged));
        }
    }
}
