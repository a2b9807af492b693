/* Stand-in for the attendance base platform's business exception (outside code, not part of this project). */
package kd.wtc.wtbs.common.lang;

public class WTCBizException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public WTCBizException(String message) {
        super(message);
    }
}
