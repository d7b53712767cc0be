/*
 * Maps each key to a LinkedList of distinct values kept in insertion order. A key's list is
 * created on its first add and never dropped, so a key emptied by removals keeps an empty list.
 */
package com.solrorel.me.tools.event;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ListMultiMap<K, V> {
    private HashMap<K, LinkedList<V>> listsByKey;

    public ListMultiMap() {
        this(8);
    }

    public ListMultiMap(int lengthEstimated) {
        // Capacity has a floor of 8: an estimate of 3 gives 8, and 12 gives 12.
        int length = lengthEstimated < 8 ? 8 : lengthEstimated;
        listsByKey = new HashMap<K, LinkedList<V>>(length);
    }

    public void clear() {
        listsByKey.clear();
    }

    /**
     * Returns the stored list itself, not a copy, or null for a key never added.
     */
    public List<V> getValues(K key) {
        return listsByKey.get(key);
    }

    public void addValue(K key, V value) {
        LinkedList<V> list = listsByKey.get(key);
        if (list == null) {
            list = new LinkedList<V>();
            listsByKey.put(key, list);
        }
        if (!list.contains(value)) {
            list.add(value);
        }
    }

    public void removeValue(K key, V value) {
        LinkedList<V> list = listsByKey.get(key);
        if (list != null) {
            list.remove(value);
        }
    }

    public void removeValueFromAll(V value) {
        for (Map.Entry<K, LinkedList<V>> entry : listsByKey.entrySet()) {
            if (entry.getValue() != null) {
                entry.getValue().remove(value);
            }
        }
    }
}
