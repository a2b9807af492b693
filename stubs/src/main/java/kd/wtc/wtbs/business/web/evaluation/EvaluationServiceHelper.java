/* Stand-in for the attendance base platform's shift evaluation (outside code, not part of this project): wtp_dutyshift rows of the in-memory store. */
package kd.wtc.wtbs.business.web.evaluation;

import java.time.LocalDate;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.model.evaluation.DutyShiftResponse;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.model.evaluation.ShiftMiddleRule;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public class EvaluationServiceHelper {

    private EvaluationServiceHelper() {
    }

    /** Shifts of the attendance files (by boid) on the days from..to (inclusive). */
    public static DutyShiftResponse getDutyShiftsByAttFileBoId(List<Long> boIds, Date from, Date to) {
        DutyShiftResponse response = new DutyShiftResponse();
        if (boIds == null || boIds.isEmpty()) {
            return response;
        }
        LocalDate fromDay = WTCDateUtils.toLocalDate(from);
        LocalDate toDay = WTCDateUtils.toLocalDate(to);
        for (DynamicObject row : new HRBaseServiceHelper("wtp_dutyshift").queryOriginalArray("attfile,shiftdate,alldayhour",
                new QFilter[]{new QFilter("attfile", "in", boIds)})) {
            Date shiftDate = row.getDate("shiftdate");
            LocalDate day = WTCDateUtils.toLocalDate(shiftDate);
            if (day == null || fromDay != null && day.isBefore(fromDay) || toDay != null && day.isAfter(toDay)) {
                continue;
            }
            response.put(WTCDynamicObjectUtils.getBaseDataId(row, "attfile"), shiftDate,
                    new Shift(new ShiftMiddleRule(row.getBigDecimal("alldayhour"))));
        }
        return response;
    }
}
