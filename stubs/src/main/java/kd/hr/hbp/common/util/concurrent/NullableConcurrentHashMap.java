/*
 * Stand-in for the HR platform's concurrent map (outside code, not part of this project): looking
 * up a null key gives null instead of failing.
 */
package kd.hr.hbp.common.util.concurrent;

import java.util.concurrent.ConcurrentHashMap;

public class NullableConcurrentHashMap<K, V> extends ConcurrentHashMap<K, V> {

    private static final long serialVersionUID = 1L;

    public NullableConcurrentHashMap(int initialCapacity) {
        super(initialCapacity);
    }

    @Override
    public V get(Object key) {
        return key == null ? null : super.get(key);
    }
}
