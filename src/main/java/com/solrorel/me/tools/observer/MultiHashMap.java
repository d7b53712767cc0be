package com.solrorel.me.tools.observer;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Maps each key to an ordered list of distinct values; lists are created on first put.
 */
public class MultiHashMap<K, V> {

    private HashMap<K, LinkedList<V>> model;

    public MultiHashMap() {
        this(8);
    }

    /**
     * Capacity below 8 is raised to 8, so new MultiHashMap(3) starts with 8.
     */
    public MultiHashMap(int initialCapacity) {
        this.model = new HashMap<K, LinkedList<V>>(initialCapacity < 8 ? 8
                : initialCapacity);
    }

    public void clear() {
        this.model.clear();
    }

    public boolean containsKey(K key) {
        return this.model.containsKey(key);
    }

    /**
     * Linear scan over every key's list, so cost grows with total value count.
     */
    public boolean containsValue(V value) {
        for (Map.Entry<K, LinkedList<V>> item : this.model.entrySet()) {
            if (item.getValue() != null && item.getValue().contains(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * WARNING<br>
     * <p>
     * Please do not update this value, if you want to modify, use put,
     * removeValue method
     */
    public Set<Map.Entry<K, LinkedList<V>>> entrySet() {
        return this.model.entrySet();
    }

    /**
     * WARNING<br>
     * <p>
     * Please do not update this value, if you want to modify, use put,
     * removeValue method
     */
    public List<V> get(K key) {
        return this.model.get(key);
    }

    public boolean isEmpty() {
        return this.model.isEmpty();
    }

    public Set<K> keySet() {
        return this.model.keySet();
    }

    public void put(K key, V value) {
        LinkedList<V> ls = this.model.get(key);
        if (ls == null) {
            ls = new LinkedList<V>();
            this.model.put(key, ls);
        }
        // Keeps each value at most once per key.
        if (!ls.contains(value)) {
            ls.add(value);
        }
    }

    public LinkedList<V> remove(K key) {
        return this.model.remove(key);
    }

    /**
     * A missing key is a no-op; an emptied list stays mapped, so containsKey remains true.
     */
    public void remove(K key, V value) {
        LinkedList<V> ls = this.model.get(key);
        if (ls != null) {
            ls.remove(value);
        }
    }

    /**
     * Removes the value from every key but leaves empty lists and their keys in place.
     */
    public void removeValue(V value) {
        for (Map.Entry<K, LinkedList<V>> item : this.model.entrySet()) {
            if (item.getValue() != null) {
                item.getValue().remove(value);
            }
        }
    }

    /**
     * Counts keys, not values.
     */
    public int size() {
        return this.model.size();
    }

    /**
     * WARNING<br>
     * <p>
     * Please do not update this value, if you want to modify, use put,
     * removeValue method
     */
    public Collection<LinkedList<V>> values() {
        return this.model.values();
    }
}
