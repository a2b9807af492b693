/* Stand-in for the attendance base platform's date formatting (outside code, not part of this project): yyyy-MM-dd. */
package kd.wtc.wtbs.common.util;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

public class WTCInteDateUtil {

    private WTCInteDateUtil() {
    }

    public static String formatLocalDateBySysTzAndUserFmt(LocalDate date) {
        return date == null ? "" : date.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
    }
}
