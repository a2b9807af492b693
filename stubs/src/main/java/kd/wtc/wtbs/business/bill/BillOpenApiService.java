/* Stand-in for the attendance base platform's Open API bill helpers (outside code, not part of this project): attendance files and existing bills from the in-memory store. */
package kd.wtc.wtbs.business.bill;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.transfer.SHRTransferCommonService;
import kd.wtc.wtbs.common.util.WTCStringUtils;

public class BillOpenApiService {

    private static final BillOpenApiService INSTANCE = new BillOpenApiService();

    public static BillOpenApiService getInstance() {
        return INSTANCE;
    }

    /** Where a bill has an employee but no attendance file, sets the employee's file covering the bill's start date. */
    public void setBillAttFileInfo(List<DynamicObject> bills) {
        HRBaseServiceHelper fileHelper = new HRBaseServiceHelper("wtp_attfilebase");
        for (DynamicObject bill : bills) {
            long employeeId = WTCDynamicObjectUtils.getBaseDataId(bill, "employee");
            if (employeeId == 0L || WTCDynamicObjectUtils.getBaseDataId(bill, "attfile") != 0L) {
                continue;
            }
            DynamicObject[] files = fileHelper.queryOriginalArray("id,boid,number,employee,startdate,enddate",
                    new QFilter[]{new QFilter("employee", "=", employeeId)});
            DynamicObject file = SHRTransferCommonService.getAttFile(
                    Collections.singletonMap("", Arrays.asList(files)), "", bill.getDate("startdate"));
            if (file == null) {
                continue;
            }
            bill.set("attfile", reference(file.getLong("boid"), file.getString("number")));
            bill.set("attfilebasef7", reference(file.getLong("id"), file.getString("number")));
        }
    }

    private static DynamicObject reference(long id, String number) {
        DynamicObject ref = new DynamicObject(MetadataServiceHelper.getDataEntityType("wtp_attfilebase"));
        ref.set("id", id);
        ref.set("number", number);
        return ref;
    }

    /** Bill number -> stored wtabm_vaapply bill, for the bills whose number is already stored. */
    public Map<String, DynamicObject> getExistBillInfo(ExtendedDataEntity[] dataEntities, String entryName, String notLeaveField) {
        Map<String, DynamicObject> exist = new HashMap<>();
        Set<String> billNos = new HashSet<>();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            String billNo = dataEntity.getDataEntity().getString("billno");
            if (WTCStringUtils.isNotEmpty(billNo)) {
                billNos.add(billNo);
            }
        }
        if (billNos.isEmpty()) {
            return exist;
        }
        for (DynamicObject row : new HRBaseServiceHelper("wtabm_vaapply").queryOriginalArray("",
                new QFilter[]{new QFilter("billno", "in", billNos)})) {
            exist.putIfAbsent(row.getString("billno"), row);
        }
        return exist;
    }

    /**
     * Messages for a change bill whose parent is not stored, or whose parent already has a change
     * (unless this bill's number is already stored, i.e. it is that change); null when nothing to report.
     */
    public List<String> changeBillCheck(ExtendedDataEntity dataEntity, String entryName, String notLeaveField,
            Map<String, DynamicObject> existBillInfo) {
        DynamicObject bill = dataEntity.getDataEntity();
        if (!bill.getBoolean("ischange")) {
            return null;
        }
        long parentId = bill.getLong("parentid");
        DynamicObject parent = parentId == 0L ? null : new HRBaseServiceHelper("wtabm_vaapply").loadSingle(parentId);
        List<String> messages = new ArrayList<>();
        if (parent == null) {
            messages.add(ResManager.loadKDString("变更单的原单不存在。", "BillOpenApiService_0", "wtc-wtbs-business"));
        } else if (parent.getBoolean("ishavechange")
                && (existBillInfo == null || !existBillInfo.containsKey(bill.getString("billno")))) {
            messages.add(BillUnifyKDStringHelper.changeRepeat(BillTypeEnum.VACATIONBILL.getBillName()));
        }
        return messages.isEmpty() ? null : messages;
    }
}
