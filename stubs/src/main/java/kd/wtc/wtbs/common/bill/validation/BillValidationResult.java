/* Stand-in for the attendance base platform's bill validation result (outside code, not part of this project): bill and entry errors gathered during a check. */
package kd.wtc.wtbs.common.bill.validation;

import java.util.ArrayList;
import java.util.List;

public class BillValidationResult {

    private final List<Error> errors = new ArrayList<>();

    public void addEntryError(int index, long billId, long entryId, String msg, String field) {
        errors.add(new Error(index, billId, msg));
    }

    public void addBillError(long billId, String msg) {
        errors.add(new Error(-1, billId, msg));
    }

    public List<Error> getErrors() {
        return errors;
    }

    /** One error; index is the entry row index, -1 for a bill error. */
    public static class Error {
        private final int index;
        private final long billId;
        private final String message;

        public Error(int index, long billId, String message) {
            this.index = index;
            this.billId = billId;
            this.message = message;
        }

        public int getIndex() {
            return index;
        }

        public long getBillId() {
            return billId;
        }

        public String getMessage() {
            return message;
        }
    }
}
