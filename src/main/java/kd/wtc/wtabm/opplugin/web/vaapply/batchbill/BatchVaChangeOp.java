/*
 * Only widens field loading for the batch leave change operation. It adds every field of the bill
 * entity plus the seq field of each entry, for example "entryentity.seq", so the whole bill is
 * loaded together with its row order.
 */
package kd.wtc.wtabm.opplugin.web.vaapply.batchbill;

import java.util.stream.Collectors;

import kd.bos.entity.EntryType;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;

/**
 * 假勤管理-单据服务平台模板（v2） 批量请休假变更操作插件类
 *
 *
 */
public final class BatchVaChangeOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        super.onPreparePropertys(args);
        // 实体全部字段
        args.getFieldKeys().addAll(billEntityType.getAllFields().keySet());
        // 分录序号字段
        args.getFieldKeys().addAll(billEntityType.getAllEntities().values().stream()
                .filter(entityType -> entityType instanceof EntryType)
                .map(entityType -> entityType.getName() + "." + "seq")
                .collect(Collectors.toList()));
    }

}
