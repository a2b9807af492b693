/*
 * Holds a batch leave bill message, loaded through ResManager by key so its text follows the
 * resource bundle.
 */
package kd.wtc.wtabm.common.constants.batch;

import kd.bos.dataentity.resource.ResManager;

/**
 * 批量休假单提示语
 */
public final class BatchVaKDString {

    private BatchVaKDString() {
    }

    /**
     * 分摊行找不到转换后的休假单
     */
    public static String exception() {
        return ResManager.loadKDString("批量休假单分摊行数据异常，请刷新后重试。", "BatchVaKDString_0", "wtc-wtabm-business");
    }
}
