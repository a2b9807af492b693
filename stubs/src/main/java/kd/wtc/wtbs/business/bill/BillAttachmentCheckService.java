/* Stand-in for the attendance base platform's attachment lookup (outside code, not part of this project): wtbs_attachment rows of the in-memory store. */
package kd.wtc.wtbs.business.bill;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class BillAttachmentCheckService {

    /** Bill id (as String) -> attachments (name, entity, panel, billid) of the entity's panel; every asked bill gets a list. */
    public Map<String, List<Map<String, Object>>> getAllAttachment(String entity, Set<Long> billIds, String panel, OperateOption option) {
        Map<String, List<Map<String, Object>>> result = new HashMap<>();
        if (billIds == null || billIds.isEmpty()) {
            return result;
        }
        billIds.forEach(id -> result.put(String.valueOf(id), new ArrayList<>()));
        QFilter filter = new QFilter("billid", "in", billIds).and(new QFilter("entity", "=", entity));
        if (panel != null) {
            filter.and(new QFilter("panel", "=", panel));
        }
        for (DynamicObject row : new HRBaseServiceHelper("wtbs_attachment").queryOriginalArray("billid,entity,panel,name", new QFilter[]{filter})) {
            Map<String, Object> attachment = new HashMap<>();
            attachment.put("name", row.getString("name"));
            attachment.put("entity", row.getString("entity"));
            attachment.put("panel", row.getString("panel"));
            attachment.put("billid", row.getLong("billid"));
            result.computeIfAbsent(String.valueOf(row.getLong("billid")), k -> new ArrayList<>()).add(attachment);
        }
        return result;
    }
}
