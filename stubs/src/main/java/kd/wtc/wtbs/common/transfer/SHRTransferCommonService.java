/* Stand-in for the attendance base platform's source-system transfer helpers (outside code, not part of this project). */
package kd.wtc.wtbs.common.transfer;

import java.time.LocalDate;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public class SHRTransferCommonService {

    private SHRTransferCommonService() {
    }

    /** Copies the named properties from src to dst. */
    public static void copyDyCommon(DynamicObject src, DynamicObject dst, List<String> props) {
        for (String prop : props) {
            dst.set(prop, src.get(prop));
        }
    }

    /** The employee's attendance file whose startdate..enddate covers the day (open end when enddate is empty), or null. */
    public static DynamicObject getAttFile(Map<String, List<DynamicObject>> byEmpNumber, String empNumber, Date day) {
        List<DynamicObject> files = byEmpNumber == null ? null : byEmpNumber.get(empNumber);
        if (files == null || day == null) {
            return null;
        }
        LocalDate target = WTCDateUtils.toLocalDate(day);
        for (DynamicObject file : files) {
            if (covers(file, target)) {
                return file;
            }
        }
        return null;
    }

    private static boolean covers(DynamicObject file, LocalDate day) {
        LocalDate start = WTCDateUtils.toLocalDate(file.getDate("startdate"));
        LocalDate end = WTCDateUtils.toLocalDate(file.getDate("enddate"));
        return (start == null || !start.isAfter(day)) && (end == null || !end.isBefore(day));
    }
}
