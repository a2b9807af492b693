/* Stand-in for the attendance base platform's batch bill message texts (outside code, not part of this project). */
package kd.wtc.wtbs.common.bill.batchbill;

import kd.bos.dataentity.resource.ResManager;
import kd.wtc.wtbs.common.util.WTCStringUtils;

public class BatchBillKDString {

    private BatchBillKDString() {
    }

    /** Message for an operation that a batch-applied bill cannot take. */
    public static String canNotOpBatchBIll(String opName) {
        return WTCStringUtils.format(ResManager.loadKDString("批量申请生成的单据不能执行%s操作。",
                "BatchBillKDString_0", "wtc-wtbs-business"), opName);
    }
}
