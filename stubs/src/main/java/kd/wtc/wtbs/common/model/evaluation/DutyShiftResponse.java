/* Stand-in for the attendance base platform's duty-shift response (outside code, not part of this project): shifts by attendance file boid and calendar day. */
package kd.wtc.wtbs.common.model.evaluation;

import java.time.LocalDate;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import kd.wtc.wtbs.common.util.WTCDateUtils;

public class DutyShiftResponse {

    private final Map<Long, Map<LocalDate, Shift>> shifts = new HashMap<>();

    public void put(long attFileBoId, Date day, Shift shift) {
        shifts.computeIfAbsent(attFileBoId, k -> new HashMap<>()).put(WTCDateUtils.toLocalDate(day), shift);
    }

    public Optional<Shift> getShiftByAttFileBoId(long attFileBoId, Date day) {
        Map<LocalDate, Shift> byDay = shifts.get(attFileBoId);
        if (byDay == null || day == null) {
            return Optional.empty();
        }
        return Optional.ofNullable(byDay.get(WTCDateUtils.toLocalDate(day)));
    }
}
