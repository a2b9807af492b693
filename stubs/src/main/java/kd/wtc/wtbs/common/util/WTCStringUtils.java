/* Stand-in for the attendance base platform's string helpers (outside code, not part of this project). */
package kd.wtc.wtbs.common.util;

import org.apache.commons.lang3.StringUtils;

public class WTCStringUtils extends StringUtils {

    public static String format(String pattern, Object... args) {
        return String.format(pattern, args);
    }
}
