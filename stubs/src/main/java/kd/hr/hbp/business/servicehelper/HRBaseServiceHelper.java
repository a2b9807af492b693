/*
 * Stand-in for the HR platform's data service (outside code, not part of this project): an
 * in-memory store with one table of rows per entity, kept as copies. Writes made while a
 * transaction handle is open are undone when it rolls back.
 */
package kd.hr.hbp.business.servicehelper;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.tx.TXHandle;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;

public class HRBaseServiceHelper {

    private static final Map<String, Map<Long, DynamicObject>> TABLES = new ConcurrentHashMap<>();

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    /**
     * All tables, by entity name; rows by id in the order they were first saved.
     */
    public static Map<String, Map<Long, DynamicObject>> getTables() {
        return TABLES;
    }

    public static void clearAll() {
        TABLES.clear();
    }

    private Map<Long, DynamicObject> table() {
        return TABLES.computeIfAbsent(entityName, k -> new LinkedHashMap<>());
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(MetadataServiceHelper.getDataEntityType(entityName));
    }

    /**
     * Gives ids where 0 (bill and entry rows), keeps copies and returns the given objects.
     */
    public Object[] save(DynamicObject[] objects) {
        for (DynamicObject object : objects) {
            fillIds(object);
            object.getDataEntityState().setFromDatabase(true);
            put(object.getLong("id"), copyOf(object));
        }
        return objects;
    }

    public DynamicObject[] queryOriginalArray(String properties, QFilter[] filters) {
        return table().values().stream()
                .filter(row -> filters == null || Arrays.stream(filters).allMatch(filter -> filter == null || filter.test(row)))
                .map(HRBaseServiceHelper::copyOf).toArray(DynamicObject[]::new);
    }

    public DynamicObject loadSingle(Object pk) {
        DynamicObject row = pk == null ? null : table().get(Long.valueOf(pk.toString()));
        return row == null ? null : copyOf(row);
    }

    public void deleteByFilter(QFilter[] filters) {
        for (DynamicObject row : queryOriginalArray(null, filters)) {
            put(row.getLong("id"), null);
        }
    }

    private void put(long id, DynamicObject row) {
        Map<Long, DynamicObject> table = table();
        DynamicObject previous = row == null ? table.remove(id) : table.put(id, row);
        TXHandle.recordUndo(() -> {
            if (previous == null) {
                table.remove(id);
            } else {
                table.put(id, previous);
            }
        });
    }

    private static void fillIds(DynamicObject object) {
        if (object.getLong("id") == 0) {
            object.set("id", DB.genGlobalLongId());
        }
        for (Object value : object.getValues().values()) {
            if (value instanceof DynamicObjectCollection) {
                ((DynamicObjectCollection) value).forEach(HRBaseServiceHelper::fillIds);
            }
        }
    }

    private static DynamicObject copyOf(DynamicObject object) {
        DynamicObject copy = new DynamicObject(object.getDynamicObjectType());
        HRDynamicObjectUtils.copy(object, copy);
        copy.getDataEntityState().setFromDatabase(true);
        return copy;
    }
}
