/*
 * Immutable value pairing a leave start time with its start method; the constructor sets both
 * fields and they are only read afterwards.
 */
package kd.wtc.wtabm.common.entity.vaapply;

import java.io.Serializable;
import java.util.Date;

/**
 * 休假开始时间（时间与开始方式），序列化为 JSON 存入单据头
 */
public class StartTimeVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Date date;

    private final String method;

    public StartTimeVo(Date date, String method) {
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
