/* Stand-in for the attendance base platform's DynamicObject helpers (outside code, not part of this project). */
package kd.wtc.wtbs.business.util;

import kd.bos.dataentity.entity.DynamicObject;

public class WTCDynamicObjectUtils {

    private WTCDynamicObjectUtils() {
    }

    /** The id of a reference (basedata) property: the object's id, a plain id, or 0. */
    public static long getBaseDataId(DynamicObject dy, String prop) {
        if (dy == null) {
            return 0L;
        }
        Object value = dy.get(prop);
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getLong("id");
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String) {
            try {
                return Long.parseLong(((String) value).trim());
            } catch (NumberFormatException e) {
                return 0L;
            }
        }
        return 0L;
    }
}
