/*
 * Stand-in for the host platform's metadata service (outside code, not part of this project):
 * reads an entity's fields and entries from the classpath file metadata/<name>.json.
 */
package kd.bos.servicehelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntryType;

public class MetadataServiceHelper {

    private static final Map<String, DynamicObjectType> TYPES = new ConcurrentHashMap<>();

    /**
     * An entity without a metadata file gives an open type that knows no fields.
     */
    public static DynamicObjectType getDataEntityType(String name) {
        return TYPES.computeIfAbsent(name, MetadataServiceHelper::load);
    }

    private static DynamicObjectType load(String name) {
        try (InputStream in = MetadataServiceHelper.class.getResourceAsStream("/metadata/" + name + ".json")) {
            if (in == null) {
                return new DynamicObjectType(name, List.of());
            }
            JsonNode node = new ObjectMapper().readTree(in);
            DynamicObjectType type = new DynamicObjectType(name, fields(node));
            addEntries(type, node);
            return type;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void addEntries(DynamicObjectType type, JsonNode node) {
        node.path("entries").fields().forEachRemaining(entry -> {
            EntryType entryType = new EntryType(entry.getKey(), fields(entry.getValue()));
            addEntries(entryType, entry.getValue());
            type.getEntries().put(entry.getKey(), entryType);
        });
    }

    private static List<String> fields(JsonNode node) {
        List<String> fields = new ArrayList<>();
        node.path("fields").forEach(field -> fields.add(field.asText()));
        return fields;
    }
}
