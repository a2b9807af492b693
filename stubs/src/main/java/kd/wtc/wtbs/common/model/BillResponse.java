/* Stand-in for the attendance base platform's bill response (outside code, not part of this project): success flag, error messages, warnings and data of one check. */
package kd.wtc.wtbs.common.model;

import java.util.ArrayList;
import java.util.List;

public class BillResponse {

    private boolean success = true;
    private final List<String> message = new ArrayList<>();
    private final List<String> warnings = new ArrayList<>();
    private Object data;

    public static BillResponse success() {
        return new BillResponse();
    }

    public static BillResponse error(String msg) {
        BillResponse response = new BillResponse();
        response.addError(msg);
        return response;
    }

    public boolean isSuccess() {
        return success;
    }

    /** The error messages (live list). */
    public List<String> getMessage() {
        return message;
    }

    public void addError(String msg) {
        success = false;
        message.add(msg);
    }

    public String topErrMsg() {
        return message.isEmpty() ? null : message.get(0);
    }

    public List<String> getWarnings() {
        return warnings;
    }

    public void addWarning(String msg) {
        warnings.add(msg);
    }

    public boolean isWarningSuccess() {
        return warnings.isEmpty();
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
