/*
 * Immutable value pairing a leave end time with its end method; the constructor sets both fields
 * and they are only read afterwards.
 */
package kd.wtc.wtabm.common.entity.vaapply;

import java.io.Serializable;
import java.util.Date;

/**
 * 休假结束时间（时间与结束方式），序列化为 JSON 存入单据头
 */
public class EndTimeVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Date date;

    private final String method;

    public EndTimeVo(Date date, String method) {
        this.date = date;
        this.method = method;
    }

    public Date getDate() {
        return date;
    }

    public String getMethod() {
        return method;
    }
}
