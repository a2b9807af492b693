/* Stand-in for the attendance base platform's unified bill kinds (outside code, not part of this project). */
package kd.wtc.wtbs.common.enums.bill.unify;

public enum UnifyBillEnum {
    VA
}
