/*
 * Keeps a one-to-one mapping from keys to values together with its inverse, so lookups work in
 * both directions. put, remove and clear change map and invmap together. The key, value and entry
 * views are read-only, so no change can skip that pairing. Subclasses supply the two backing maps
 * and the inverse view, and Jackson records which subclass was used through a type property.
 */
package com.fenrevel.library.datavec.util;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes({
        @JsonSubTypes.Type(HashBiMap.class),
        @JsonSubTypes.Type(TreeBiMap.class)})
public abstract class BiMap<T1, T2> implements Map<T1, T2>, Serializable {

    private static final long serialVersionUID = -6242579052970348166L;

    @JsonProperty("map")
    final Map<T1, T2> map;
    @JsonProperty("invmap")
    final Map<T2, T1> invmap;

    BiMap(Map<T1, T2> map, Map<T2, T1> invmap) {
        this.map = Objects.requireNonNull(map);
        this.invmap = Objects.requireNonNull(invmap);
    }

    // Builds a HashBiMap by putting each entry in turn. If two keys share a value, only the key
    // put last survives.
    public static BiMap<Double, String> fromMap(Map<Double, String> map) {
        BiMap<Double, String> ret = new HashBiMap<>();
        ret.putAll(map);
        return ret;
    }

    public abstract BiMap<T2, T1> inverse();

    public T1 inverseGet(T2 key) {
        return invmap.get(key);
    }

    @Override
    public final int size() {
        return map.size();
    }

    @Override
    public final boolean isEmpty() {
        return map.isEmpty();
    }

    @Override
    public final boolean containsKey(Object key) {
        return map.containsKey(key);
    }

    // Answered from the inverse map's keys rather than by scanning the forward map's values.
    @Override
    public final boolean containsValue(Object value) {
        return invmap.containsKey(value);
    }

    @Override
    public final T2 get(Object key) {
        return map.get(key);
    }

    // Null keys and null values throw NullPointerException. Example: with {1→a, 2→b}, put(1, b)
    // replaces a under key 1 and drops a from invmap. It then finds b owned by key 2 and removes
    // key 2, leaving {1→b} and {b→1}. The method returns the value that was under key, or null.
    @Override
    public final T2 put(T1 key, T2 value) {
        T2 oldValue = map.put(Objects.requireNonNull(key), Objects.requireNonNull(value));
        if (oldValue != null)
            invmap.remove(oldValue);
        // A value already held by another key moves to this key, so that key leaves map.
        T1 oldKey = invmap.put(value, key);
        if (oldKey != null && !oldKey.equals(key))
            map.remove(oldKey);
        return oldValue;
    }

    // An absent key changes nothing and returns null. Otherwise the value's entry in invmap is
    // removed along with the key.
    @Override
    public final T2 remove(Object key) {
        T2 oldValue = map.remove(key);
        if (oldValue != null)
            invmap.remove(oldValue);
        return oldValue;
    }

    @Override
    public final void putAll(Map<? extends T1, ? extends T2> m) {
        for (Entry<? extends T1, ? extends T2> entry : m.entrySet())
            put(entry.getKey(), entry.getValue());
    }

    @Override
    public final void clear() {
        map.clear();
        invmap.clear();
    }

    @Override
    public final Set<T1> keySet() {
        return Collections.unmodifiableSet(map.keySet());
    }

    @Override
    public final Collection<T2> values() {
        return Collections.unmodifiableCollection(map.values());
    }

    @Override
    public final Set<Entry<T1, T2>> entrySet() {
        return Collections.unmodifiableSet(map.entrySet());
    }

    @Override
    public final int hashCode() {
        return map.hashCode();
    }

    // Equality and hashCode look only at the forward map, so two BiMap subclasses holding the same
    // pairs are equal.
    @Override
    public final boolean equals(Object obj) {
        if (this == obj)
            return true;

        if (!(obj instanceof BiMap<?, ?> other))
            return false;

        return map.equals(other.map);
    }

    @Override
    public final String toString() {
        return getClass().getSimpleName() + map;
    }
}
