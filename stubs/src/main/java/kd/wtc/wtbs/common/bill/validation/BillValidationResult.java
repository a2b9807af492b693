/* Stand-in for the attendance base platform's bill validation result (outside code, not part of this project): bill and entry errors gathered during a check. */
package kd.wtc.wtbs.common.bill.validation;

import java.util.ArrayList;
import java.util.List;

public class BillValidationResult {

    private final List<Error> errors = new ArrayList<>();

    public void addEntryError(int index, long billId, long entryId, String msg, String field) {
        errors.add(new Error(index, billId, entryId, msg, field));
    }

    public void addBillError(long billId, String msg) {
        errors.add(new Error(-1, billId, 0L, msg, null));
    }

    public List<Error> getErrors() {
        return errors;
    }

    /** One error; index is the entry row index, -1 for a bill error. */
    public static class Error {
        private final int index;
        private final long billId;
        private final long entryId;
        private final String message;
        private final String field;

        public Error(int index, long billId, long entryId, String message, String field) {
            this.index = index;
            this.billId = billId;
            this.entryId = entryId;
            this.message = message;
            this.field = field;
        }

        public int getIndex() {
            return index;
        }

        public long getBillId() {
            return billId;
        }

        public long getEntryId() {
            return entryId;
        }

        public String getMessage() {
            return message;
        }

        public String getField() {
            return field;
        }
    }
}
