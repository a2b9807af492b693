/*
 * Stand-in for the HR platform's data object helper (outside code, not part of this project).
 */
package kd.hr.hbp.common.util;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class HRDynamicObjectUtils {

    /**
     * Copies every property of src into dst; entry collections go into new collections of copied
     * rows, reference objects are shared.
     */
    public static void copy(DynamicObject src, DynamicObject dst) {
        for (Map.Entry<String, Object> value : src.getValues().entrySet()) {
            if (value.getValue() instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = dst.getDynamicObjectCollection(value.getKey());
                rows.clear();
                for (DynamicObject row : (DynamicObjectCollection) value.getValue()) {
                    copy(row, rows.addNew());
                }
            } else {
                dst.set(value.getKey(), value.getValue());
            }
        }
    }
}
