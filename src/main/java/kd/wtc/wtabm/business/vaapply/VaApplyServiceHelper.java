/*
 * Loads a saved leave bill of entity wtabm_vaapply by primary key through an HRBaseServiceHelper.
 */
package kd.wtc.wtabm.business.vaapply;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 休假单数据读取，通过 WTCAppContextHelper.getBean 取得
 */
public class VaApplyServiceHelper {

    /**
     * One helper per instance, bound to the leave bill entity.
     */
    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("wtabm_vaapply");

    /** 已保存的休假单，不存在时为 null */
    public DynamicObject loadSingle(Object pk) {
        return helper.loadSingle(pk);
    }
}
