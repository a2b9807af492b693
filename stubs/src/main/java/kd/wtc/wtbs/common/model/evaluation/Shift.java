/* Stand-in for the attendance base platform's shift (outside code, not part of this project). */
package kd.wtc.wtbs.common.model.evaluation;

public class Shift {

    private final ShiftMiddleRule shiftMiddleRule;

    public Shift(ShiftMiddleRule rule) {
        this.shiftMiddleRule = rule;
    }

    public ShiftMiddleRule getShiftMiddleRule() {
        return shiftMiddleRule;
    }
}
