/* Stand-in for the attendance base platform's attendance-file query (outside code, not part of this project): wtp_attfilebase rows of the in-memory store. */
package kd.wtc.wtbs.business.web.file;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;

public class AttFileQueryServiceImpl {

    private static final AttFileQueryServiceImpl INSTANCE = new AttFileQueryServiceImpl();

    public static AttFileQueryServiceImpl getInstance() {
        return INSTANCE;
    }

    /** Attendance-file rows matching the filter; a row's "empnumber" is its employee's number when not stored. */
    public List<DynamicObject> queryAttFiles(AttFileQueryParam param) {
        List<DynamicObject> files = new ArrayList<>();
        QFilter filter = param.getFilter();
        for (DynamicObject row : new HRBaseServiceHelper("wtp_attfilebase").queryOriginalArray(param.getProps(), null)) {
            if (!row.containsProperty("empnumber") && row.getDynamicObject("employee") != null) {
                row.set("empnumber", row.get("employee.empnumber"));
            }
            if (filter == null || filter.test(row)) {
                files.add(row);
            }
        }
        return files;
    }
}
