/* Stand-in for the attendance base platform's date helpers (outside code, not part of this project). */
package kd.wtc.wtbs.common.util;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

public class WTCDateUtils {

    private WTCDateUtils() {
    }

    /** The start (00:00) of the date's day in the system time zone. */
    public static Date getDayBegin(Date date) {
        if (date == null) {
            return null;
        }
        return Date.from(toLocalDate(date).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    public static LocalDate toLocalDate(Date date) {
        if (date == null) {
            return null;
        }
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }
}
