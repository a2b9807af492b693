/* Stand-in for the attendance base platform's apply-bill check kind (outside code, not part of this project). */
package kd.wtc.wtbs.common.enums;

public enum ApplyBillCheckEnum {
    VACATION
}
