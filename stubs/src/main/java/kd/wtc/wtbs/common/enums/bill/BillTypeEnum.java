/* Stand-in for the attendance base platform's bill types (outside code, not part of this project). */
package kd.wtc.wtbs.common.enums.bill;

import kd.bos.dataentity.resource.ResManager;

public enum BillTypeEnum {
    VACATIONBILL, VACATIONBILLBATCH;

    public String getBillName() {
        if (this == VACATIONBILL) {
            return ResManager.loadKDString("休假单", "BillTypeEnum_0", "wtc-wtbs-business");
        }
        return ResManager.loadKDString("批量休假单", "BillTypeEnum_1", "wtc-wtbs-business");
    }
}
