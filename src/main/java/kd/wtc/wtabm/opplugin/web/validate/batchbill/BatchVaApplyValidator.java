package kd.wtc.wtabm.opplugin.web.validate.batchbill;

/**
 * 批量休假单提交校验器：与保存校验相同，不回传校验后的单据
 */
public class BatchVaApplyValidator extends BatchVaSaveApplyValidator {
}
