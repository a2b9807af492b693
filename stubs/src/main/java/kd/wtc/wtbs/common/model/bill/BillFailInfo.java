/* Stand-in for the attendance base platform's bill failure info (outside code, not part of this project): error texts plus a validation result. */
package kd.wtc.wtbs.common.model.bill;

import java.util.ArrayList;
import java.util.List;

import kd.wtc.wtbs.common.bill.validation.BillValidationResult;

public class BillFailInfo {

    private final List<String> errorInfos = new ArrayList<>();
    private final BillValidationResult billValidationResult = new BillValidationResult();

    public List<String> getErrorInfos() {
        return errorInfos;
    }

    public BillValidationResult getBillValidationResult() {
        return billValidationResult;
    }
}
