/* Stand-in for the attendance base platform's bill validation message formatting (outside code, not part of this project). */
package kd.wtc.wtbs.business.web.applybill.validation.service;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.util.WTCStringUtils;

public class BillValidationService {

    private BillValidationService() {
    }

    /**
     * The response's errors (or warnings when warning is true), each prefixed with the bill number;
     * the formatted texts replace that list in the response, and the bill becomes its data.
     */
    public static List<String> formatErrorMsg(BillResponse response, DynamicObject bill, boolean warning) {
        List<String> source = warning ? response.getWarnings() : response.getMessage();
        String billNo = bill == null ? null : bill.getString("billno");
        List<String> formatted = new ArrayList<>(source.size());
        for (String msg : source) {
            formatted.add(WTCStringUtils.isEmpty(billNo) ? msg : WTCStringUtils.format(
                    ResManager.loadKDString("单据编号%1$s：%2$s", "BillValidationService_0", "wtc-wtbs-business"), billNo, msg));
        }
        source.clear();
        source.addAll(formatted);
        response.setData(bill);
        return new ArrayList<>(formatted);
    }
}
