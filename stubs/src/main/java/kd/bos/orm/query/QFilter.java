/*
 * Stand-in for the host platform's query filter (outside code, not part of this project): one
 * comparison ("=" or "in") on a (dotted) field, and-ed with others; a reference object compares by its id.
 */
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final String field;

    private final String cp;

    private final Object value;

    private final List<QFilter> and = new ArrayList<>();

    public QFilter(String field, String cp, Object value) {
        this.field = field;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        and.add(filter);
        return this;
    }

    public boolean test(DynamicObject row) {
        return matches(row) && and.stream().allMatch(filter -> filter.test(row));
    }

    private boolean matches(DynamicObject row) {
        Object actual = normalize(row.get(field));
        if ("in".equals(cp)) {
            Collection<?> options = value instanceof Collection ? (Collection<?>) value
                    : value instanceof Object[] ? Arrays.asList((Object[]) value) : List.of(value);
            return options.stream().anyMatch(option -> Objects.equals(actual, normalize(option)));
        }
        if ("=".equals(cp)) {
            return Objects.equals(actual, normalize(value));
        }
        throw new IllegalArgumentException("unknown compare: " + cp);
    }

    /**
     * Numbers, numeric strings and reference objects compare as longs.
     */
    private static Object normalize(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getLong("id");
        }
        if (value instanceof Number) {
            return value instanceof java.math.BigDecimal && ((java.math.BigDecimal) value).scale() > 0
                    ? value : ((Number) value).longValue();
        }
        if (value instanceof String && ((String) value).matches("-?\\d{1,18}")) {
            return Long.parseLong((String) value);
        }
        return value;
    }
}
