/*
 * Stand-in for the host platform's result of one validator (outside code, not part of this
 * project): its messages and the feedback data it hands to the operation's caller.
 */
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ValidateResult {

    private final List<ValidationErrorInfo> allErrorInfo = new ArrayList<>();

    private final Map<String, Object> feedbackData = new LinkedHashMap<>();

    public List<ValidationErrorInfo> getAllErrorInfo() {
        return allErrorInfo;
    }

    public Map<String, Object> getFeedbackData() {
        return feedbackData;
    }
}
