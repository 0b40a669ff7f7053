/*
 * Keeps two HashMaps in step so that each key maps to one value and each value maps back to one
 * key. put evicts any entry that would break that one-to-one pairing.
 */
package com.bravinor.store.lib.com.droidplanner.services.android.utils.collection;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A map that can also be read backwards: a value leads to its key.
 */
public class HashBiMap<K, V> {
    private final Map<K, V> keyToValue = new HashMap<>();
    private final Map<V, K> valueToKey = new HashMap<>();

    public void put(K key, V value) {
        // Both old links are removed. For example, starting from a→1, put(b, 1) re-points 1 to b
        // and drops a, leaving only b→1.
        V oldValue = keyToValue.put(key, value);
        if (oldValue != null) {
            valueToKey.remove(oldValue);
        }
        K oldKey = valueToKey.put(value, key);
        if (oldKey != null && !oldKey.equals(key)) {
            keyToValue.remove(oldKey);
        }
    }

    public V getValue(K key) {
        return keyToValue.get(key);
    }

    public K getKey(V value) {
        return valueToKey.get(value);
    }

    public V removeKey(K key) {
        // The reverse entry is removed only when the key had a value.
        V value = keyToValue.remove(key);
        if (value != null) {
            valueToKey.remove(value);
        }
        return value;
    }

    public Set<K> keySet() {
        return keyToValue.keySet();
    }

    public boolean isEmpty() {
        return keyToValue.isEmpty();
    }

    public void clear() {
        keyToValue.clear();
        valueToKey.clear();
    }
}
