/* Stand-in for the attendance platform's exception-bill service (outside code, not part of this project): wtp_invalidexbill rows of the in-memory store. */
package kd.wtc.wtp.business.invalidexbill;

import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtp.common.model.invalidexbill.InValidExBillDto;

public class InValidExBillService {

    private static final InValidExBillService INSTANCE = new InValidExBillService();

    public static InValidExBillService getInstance() {
        return INSTANCE;
    }

    /** Stores one unhandled exception-bill row per record. */
    public void addExBills(List<InValidExBillDto> dtos) {
        if (dtos == null || dtos.isEmpty()) {
            return;
        }
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_invalidexbill");
        DynamicObject[] rows = new DynamicObject[dtos.size()];
        for (int i = 0; i < rows.length; i++) {
            InValidExBillDto dto = dtos.get(i);
            DynamicObject row = helper.generateEmptyDynamicObject();
            row.set("billno", dto.getBillno());
            row.set("billtype", dto.getBilltype());
            row.set("billid", dto.getBillid());
            row.set("billentryid", dto.getBillentryid());
            row.set("attfilebo", dto.getAttfilebo());
            row.set("attfilevid", dto.getAttfilevid());
            row.set("exinfo", dto.getExinfo());
            row.set("startdate", dto.getStartdate());
            row.set("enddate", dto.getEnddate());
            row.set("org", dto.getOrgId());
            row.set("handled", "0");
            rows[i] = row;
        }
        helper.save(rows);
    }

    /** Sets handled "1" on the exception rows of these bills and bill type. */
    public void markExBillHandled(List<Long> billIds, String billType) {
        if (billIds == null || billIds.isEmpty()) {
            return;
        }
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_invalidexbill");
        DynamicObject[] rows = helper.queryOriginalArray("handled", new QFilter[]{
                new QFilter("billid", "in", billIds), new QFilter("billtype", "=", billType)});
        if (rows.length == 0) {
            return;
        }
        for (DynamicObject row : rows) {
            row.set("handled", "1");
        }
        helper.save(rows);
    }

    /** Parameter "allowauditedinarchctrl" of wtbs_param is on. */
    public boolean isAllowAuditedInArchCtrl(OperateOption option) {
        return BillCommonService.isParamOn("allowauditedinarchctrl");
    }
}
