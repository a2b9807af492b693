/* Stand-in for the attendance base platform's bill source types (outside code, not part of this project). */
package kd.wtc.wtbs.common.enums.bill.unify;

public enum BillSourceTypeEnum {
    IMPORT, OPENAPI
}
