/*
 * Stand-in for the host platform's entity type (outside code, not part of this project): a name,
 * the field names of the entity and its entries, and the entry types by name. An open type
 * (unknown entity) knows no fields; any field may be set on any type.
 */
package kd.bos.dataentity.metadata.dynamicobject;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.EntryType;

public class DynamicObjectType implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;

    private final List<String> fields;

    private final Map<String, EntryType> entries = new LinkedHashMap<>();

    public DynamicObjectType(String name, List<String> fields) {
        this.name = name;
        this.fields = fields;
    }

    public String getName() {
        return name;
    }

    public Map<String, EntryType> getEntries() {
        return entries;
    }

    /**
     * The entry type of that name; an unknown name gives an open entry type.
     */
    public DynamicObjectType getEntryType(String entryName) {
        return entries.computeIfAbsent(entryName, k -> new EntryType(k, List.of()));
    }

    /**
     * All field names of this type and of its entries, the entries' own names included.
     */
    public Map<String, Object> getAllFields() {
        Map<String, Object> allFields = new LinkedHashMap<>();
        fields.forEach(field -> allFields.put(field, this));
        entries.forEach((entryName, entryType) -> {
            allFields.put(entryName, entryType);
            allFields.putAll(entryType.getAllFields());
        });
        return allFields;
    }

    /**
     * This type and every entry type below it, by name.
     */
    public Map<String, DynamicObjectType> getAllEntities() {
        Map<String, DynamicObjectType> allEntities = new LinkedHashMap<>();
        allEntities.put(name, this);
        entries.values().forEach(entryType -> allEntities.putAll(entryType.getAllEntities()));
        return allEntities;
    }
}
