package kd.wtc.wtabm.common.constants.batch;

/**
 * 批量休假单常量
 */
public interface BatchVaApplyConstants {
}
