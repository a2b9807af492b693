package kd.wtc.wtabm.business.vaapply.batch;

/**
 * 批量休假信息服务（仅用作日志名）
 */
public class BatchVaInfoService {
}
