/* Stand-in for the attendance base platform's string helpers (outside code, not part of this project): commons-lang3 StringUtils. */
package kd.wtc.wtbs.common.util.third.util;

public class StringUtils extends org.apache.commons.lang3.StringUtils {
}
