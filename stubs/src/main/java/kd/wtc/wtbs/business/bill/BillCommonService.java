/* Stand-in for the attendance base platform's common bill service (outside code, not part of this project): option flags, parameters, model ids and attendance-file state, read from the operation option and the in-memory store. */
package kd.wtc.wtbs.business.bill;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;

public class BillCommonService {

    private static final BillCommonService INSTANCE = new BillCommonService();

    public static BillCommonService getInstance() {
        return INSTANCE;
    }

    /** The app id from option variable "appnumber", else "wtam". */
    public String getAppIdFromOp(OperateOption option) {
        String appId = variable(option, "appnumber");
        return appId == null || appId.isEmpty() ? "wtam" : appId;
    }

    /** True when option variable "importtype" is non-empty. */
    public boolean isFromImport(OperateOption option) {
        String value = variable(option, "importtype");
        return value != null && !value.isEmpty();
    }

    /** True when option variable "isopenapi" is "1". */
    public boolean isFromOpenApi(OperateOption option) {
        return "1".equals(variable(option, "isopenapi"));
    }

    /** Parameter "checkbillbustype" of wtbs_param is on. */
    public boolean isCheckBillBusTypeOnOp() {
        return isParamOn("checkbillbustype");
    }

    /** Gives the bill, and when withEntry its entry rows, a new id where the id is 0. */
    public void setModelId(DynamicObject bill, boolean withEntry, String entryName) {
        if (bill.getLong("id") == 0L) {
            bill.set("id", DB.genGlobalLongId());
        }
        if (withEntry) {
            for (DynamicObject row : bill.getDynamicObjectCollection(entryName)) {
                if (row.getLong("id") == 0L) {
                    row.set("id", DB.genGlobalLongId());
                }
            }
        }
    }

    /** Attendance-file boid -> number, for the bills' files that are no longer in effect. */
    public Map<Long, String> getDiscardAttFileBoId(ExtendedDataEntity[] dataEntities) {
        Set<Long> boIds = new HashSet<>();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            long boId = WTCDynamicObjectUtils.getBaseDataId(dataEntity.getDataEntity(), "attfile");
            if (boId != 0L) {
                boIds.add(boId);
            }
        }
        return getAttFileBoDyList(boIds);
    }

    /** Attendance-file boid -> number, for files of which every stored row has enable "0". */
    public Map<Long, String> getAttFileBoDyList(Set<Long> boIds) {
        Map<Long, String> discarded = new HashMap<>();
        if (boIds == null || boIds.isEmpty()) {
            return discarded;
        }
        DynamicObject[] rows = new HRBaseServiceHelper("wtp_attfilebase")
                .queryOriginalArray("boid,number,enable", new QFilter[]{new QFilter("boid", "in", boIds)});
        Set<Long> inEffect = new HashSet<>();
        for (DynamicObject row : rows) {
            long boId = row.getLong("boid");
            if ("0".equals(row.getString("enable"))) {
                discarded.putIfAbsent(boId, row.getString("number"));
            } else {
                inEffect.add(boId);
            }
        }
        discarded.keySet().removeAll(inEffect);
        return discarded;
    }

    /** True for submit / submiteffect when some entry's vacation type asks for years of work (workyears > 0). */
    public boolean needCheckWorkExp(List<DynamicObject> bills, String opKey) {
        if (!"submit".equals(opKey) && !"submiteffect".equals(opKey) || bills == null) {
            return false;
        }
        for (DynamicObject bill : bills) {
            for (DynamicObject entry : bill.getDynamicObjectCollection("entryentity")) {
                DynamicObject vaType = entry.getDynamicObject("entryvacationtype");
                if (vaType != null && vaType.getBigDecimal("workyears").signum() > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    static String variable(OperateOption option, String name) {
        return option != null && option.containsVariable(name) ? option.getVariableValue(name) : null;
    }

    /** A wtbs_param row with this number has value "1". */
    public static boolean isParamOn(String number) {
        DynamicObject[] rows = new HRBaseServiceHelper("wtbs_param")
                .queryOriginalArray("number,value", new QFilter[]{new QFilter("number", "=", number)});
        return Arrays.stream(rows).anyMatch(row -> "1".equals(row.getString("value")));
    }
}
