/* Stand-in for the attendance base platform's unified bill service (outside code, not part of this project): whether bills' attendance files belong to the current user. */
package kd.wtc.wtbs.business.bill;

import java.util.HashSet;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;

public class BillUnifyService {

    private BillUnifyService() {
    }

    /** True when every bill's attendance file (by boid) has a row whose user is the current user. */
    public static boolean verifyAttFileContainsCurrentUser(DynamicObject[] bills) {
        if (bills == null || bills.length == 0) {
            return false;
        }
        Set<Long> boIds = new HashSet<>();
        for (DynamicObject bill : bills) {
            boIds.add(WTCDynamicObjectUtils.getBaseDataId(bill, "attfile"));
        }
        long userId = RequestContext.get().getCurrUserId();
        Set<Long> ownBoIds = new HashSet<>();
        for (DynamicObject row : new HRBaseServiceHelper("wtp_attfilebase").queryOriginalArray("boid,user",
                new QFilter[]{new QFilter("boid", "in", boIds)})) {
            if (WTCDynamicObjectUtils.getBaseDataId(row, "user") == userId) {
                ownBoIds.add(row.getLong("boid"));
            }
        }
        return ownBoIds.containsAll(boIds);
    }
}
