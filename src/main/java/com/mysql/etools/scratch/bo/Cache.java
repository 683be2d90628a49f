package com.mysql.etools.scratch.bo;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A cache of entities by their unique id.  Note: Is not responsible for fetching entities from the database or
 * ensuring that only a unique set of objects exist based on the DB key.
 *
 * @param <T> A Cacheable object
 */
public class Cache<T extends Cacheable> {

    /**
     * Keyed by getId(); put replaces any entry with the same id, and name lookups scan all values.
     */
    private final Map<Integer, T> cache = new HashMap< Integer, T>();

    private boolean initialized = false;

    public Cache() {
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    /**
     * Whether the cache contains the entity by the given name.
     * @param name the name of the cached element.
     * @return true if it is stored.
     */
    public synchronized boolean contains(String name) {
        return null != find(name);
    }

    public synchronized void putAll(Collection<T> obj) {
        for (T t : obj) {
            put(t);
        }
    }

    public synchronized void put(T obj) {
        cache.put(obj.getId(), obj);
    }

    public synchronized void remove(T obj) {
        cache.remove(obj.getId());
    }

    /**
     * A read-only view over the live map, so later puts and removes show through it.
     */
    public synchronized Collection<T> values() {
        return Collections.unmodifiableCollection(cache.values());
    }

    public synchronized boolean contains(int id) {
        return cache.containsKey(id);
    }

    /**
     * Throws RuntimeException rather than returning null for an unknown id.
     */
    public synchronized T get(int id) {
        T obj = cache.get(id);
        throwIfNull(id, obj);
        return obj;
    }

    synchronized T get(String name) {
        T t = find(name);
        if (t == null) {
            throw new RuntimeException("not found: " + name);
        }
        return t;
    }

    /**
     * Linear scan matching names case-insensitively. If two entries share a name, which one is
     * returned depends on HashMap order. A null name throws NullPointerException.
     */
    private synchronized T find(String name) {
        Collection<T> values = cache.values();
        for (T t : values) {
            if (name.equalsIgnoreCase(t.getName())) {
                return t;
            }
        }
        return null;
    }

    private void throwIfNull(Object key, T obj) {
        if (obj == null) {
            throw new RuntimeException("not found: " + key);
        }
    }
}
