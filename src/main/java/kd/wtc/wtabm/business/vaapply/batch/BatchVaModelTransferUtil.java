/*
 * Turns one batch leave bill into wtabm_vaapply leave bills. Each selected entry row becomes one
 * bill. Its id is the row id and its mid is the batch bill id. Each selected detail row of that
 * entry row becomes one entry of the new bill. A negative row or subRow selects every row at that
 * level, so callers pass -1 to convert everything.
 */
package kd.wtc.wtabm.business.vaapply.batch;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.enums.bill.BillApplyTypeEnum;
import kd.wtc.wtbs.common.util.WTCStringUtils;

/**
 * 批量休假单模型转换：每个分摊行转成一张休假单（wtabm_vaapply）
 */
public final class BatchVaModelTransferUtil {

    private BatchVaModelTransferUtil() {
    }

    /**
     * 分摊行转休假单
     *
     * @param batchBill 批量休假单
     * @param row 分摊行下标，-1 为全部行
     * @param subRow 明细行下标，-1 为全部明细
     * @return 休假单，单据id为分摊行id
     */
    public static List<DynamicObject> transferBatchVaEntryToVaApply(DynamicObject batchBill, int row, int subRow) {
        DynamicObjectType vaType = MetadataServiceHelper.getDataEntityType("wtabm_vaapply");
        DynamicObjectCollection rows = batchBill.getDynamicObjectCollection("entryentity");
        List<DynamicObject> bills = new ArrayList<>(rows.size());
        for (int index = 0; index < rows.size(); index++) {
            // Only a negative row means all rows. A non-negative row selects the single row with
            // that index, for example row 1 of three rows gives one bill. An index past the end
            // gives an empty list.
            if (row > -1 && row != index) {
                continue;
            }
            // The same subRow filter is applied to the detail rows of every selected entry row.
            bills.add(transferRow(batchBill, rows.get(index), subRow, vaType));
        }
        return bills;
    }

    private static DynamicObject transferRow(DynamicObject batchBill, DynamicObject rowDy, int subRow, DynamicObjectType vaType) {
        // The bill is created from the leave bill metadata, so any field not set below keeps the
        // type's default.
        DynamicObject bill = new DynamicObject(vaType);
        // The entry row id becomes the bill id, which lets a converted bill be matched back to its
        // entry row.
        bill.set("id", rowDy.getLong("id"));
        bill.set("billno", rowDy.getString("entrybillno"));
        bill.set("mid", batchBill.getLong("id"));
        bill.set("employee", rowDy.get("employee"));
        bill.set("attfile", rowDy.get("attfile"));
        bill.set("attfilebasef7", rowDy.get("attfilebasef7"));
        // 分摊行未填组织时取单据组织
        boolean hasEntryOrg = WTCDynamicObjectUtils.getBaseDataId(rowDy, "entryorg") != 0L;
        bill.set("org", hasEntryOrg ? rowDy.get("entryorg") : batchBill.get("org"));
        bill.set("startdate", rowDy.getDate("startdate"));
        bill.set("enddate", rowDy.getDate("enddate"));
        bill.set("unit", rowDy.get("unit"));
        String rowStatus = rowDy.getString("entrybillstatus");
        // A blank row status falls back to the batch bill's status, so rows that have no status of
        // their own follow the header.
        bill.set("billstatus", WTCStringUtils.isBlank(rowStatus) ? batchBill.getString("billstatus") : rowStatus);
        // Every bill built here carries the batch apply type code.
        bill.set("applytyperadio", BillApplyTypeEnum.BATCH.getCode());
        bill.set("isnotleave", rowDy.get("isnotleave"));

        DynamicObjectCollection entries = bill.getDynamicObjectCollection("entryentity");
        DynamicObjectCollection subEntries = rowDy.getDynamicObjectCollection("subentryentity");
        for (int index = 0; index < subEntries.size(); index++) {
            if (subRow > -1 && subRow != index) {
                continue;
            }
            // 明细字段（含id）原样复制到休假单分录
            DynamicObject entry = entries.addNew();
            // Each property value of the detail row, including its id, is set on the new entry
            // under the same property name.
            subEntries.get(index).getValues().forEach(entry::set);
        }
        return bill;
    }
}
