/* Stand-in for the attendance base platform's shift rule (outside code, not part of this project): the all-day hours of a shift. */
package kd.wtc.wtbs.common.model.evaluation;

import java.math.BigDecimal;

public class ShiftMiddleRule {

    private final BigDecimal alldayhour;

    public ShiftMiddleRule(BigDecimal alldayhour) {
        this.alldayhour = alldayhour;
    }

    public BigDecimal getAlldayhour() {
        return alldayhour;
    }
}
