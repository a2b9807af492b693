/* Stand-in for the attendance base platform's batch bill check result (outside code, not part of this project): failed ids, converted bills by id, messages. */
package kd.wtc.wtbs.common.bill.batchbill;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class BatchBillCheckResult {

    private final List<Long> failDataIds = new ArrayList<>();
    private final Map<Long, DynamicObject> mapOfDataById = new HashMap<>();
    private final List<String> failMessages = new ArrayList<>();
    private final List<String> warnMessages = new ArrayList<>();

    public List<Long> getFailDataIds() {
        return failDataIds;
    }

    public Map<Long, DynamicObject> getMapOfDataById() {
        return mapOfDataById;
    }

    public List<String> getFailMessages() {
        return failMessages;
    }

    public List<String> getWarnMessages() {
        return warnMessages;
    }
}
