/* Stand-in for the attendance platform's leave time unit (outside code, not part of this project): "A" days, "B" hours. */
package kd.wtc.wtbs.wtp.enums.vaplan;

public enum BaseSetTimeUnitEnum {
    DATE("A");

    public final String code;

    BaseSetTimeUnitEnum(String code) {
        this.code = code;
    }
}
