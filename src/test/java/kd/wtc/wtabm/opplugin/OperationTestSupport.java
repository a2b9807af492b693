package kd.wtc.wtabm.opplugin;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.entity.operate.OperationRunner;

/**
 * Runs one operation through the runner, as the platform would, and reads its output.
 */
public final class OperationTestSupport {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private OperationTestSupport() {
    }

    /** The input is JSON in the README's format; single quotes stand for double quotes. */
    public static JsonNode run(String input) {
        try {
            return OperationRunner.run(MAPPER.readTree(input.replace('\'', '"')));
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The texts of the messages at that level ("Error", "FatalError", "Warning", "Prompt"). */
    public static List<String> messages(JsonNode output, String level) {
        List<String> texts = new ArrayList<>();
        output.path("messages").forEach(message -> {
            if (level.equals(message.path("level").asText())) {
                texts.add(message.path("message").asText());
            }
        });
        return texts;
    }

    /** The rows of one store table. */
    public static List<JsonNode> rows(JsonNode output, String entity) {
        List<JsonNode> rows = new ArrayList<>();
        output.path("store").path(entity).forEach(rows::add);
        return rows;
    }
}
