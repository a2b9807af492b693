/* Stand-in for the attendance base platform's bill message texts (outside code, not part of this project). */
package kd.wtc.wtbs.business.bill;

import kd.bos.dataentity.resource.ResManager;
import kd.wtc.wtbs.common.util.WTCStringUtils;

public class BillUnifyKDStringHelper {

    private BillUnifyKDStringHelper() {
    }

    public static String changeRepeat(String billName) {
        return WTCStringUtils.format(ResManager.loadKDString("该%s已发生变更，不能重复变更。",
                "BillUnifyKDStringHelper_0", "wtc-wtbs-business"), billName);
    }

    public static String emptyAttFile(String billName) {
        return WTCStringUtils.format(ResManager.loadKDString("无考勤档案的%s，无法进行[变更]操作。",
                "BillUnifyKDStringHelper_1", "wtc-wtbs-business"), billName);
    }

    public static String notEffAttFile(String billName, String attFileNumber) {
        return WTCStringUtils.format(ResManager.loadKDString("考勤档案%1$s已失效，无法操作该%2$s。",
                "BillUnifyKDStringHelper_2", "wtc-wtbs-business"), attFileNumber, billName);
    }
}
