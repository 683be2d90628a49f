/*
 * Indexes monitors four ways: by numeric id, by name, by UUID, and by category name, where each
 * category entry holds a list of monitors. put and remove keep these maps in step, updateCategory
 * re-keys a category's list after the category changes, and the getters return single lookups or
 * array snapshots. Every non-private method except the constructor is synchronized on the cache,
 * and the two private helpers are called only from within those methods.
 */
package com.mysql.merlin.server.monitors.dao;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MonitorCache {
    private static final Monitor[] EMPTY_MONITOR_ARRAY = new Monitor[0];
    
    private final Map<Integer, Monitor> idMap = new HashMap<>();
    private final Map<String, Monitor> nameMap = new HashMap<>();
    private final Map<UUID, Monitor> uuidMap = new HashMap<>();
    
    /**
     * Lists are dropped once empty, which removeCachedCategoryList relies on when it reads element
     * 0.
     */
    private final Map<String, List<Monitor>> categoryMap = new HashMap<>();

    MonitorCache() {
    }

    synchronized void put(Monitor mon) {
        put(mon, null, null);
    }
    
    synchronized void put(Monitor mon, String oldName, Category oldCategory) {
        
        // Drops the previous name key so a renamed monitor is not found under its old name; a null
        // oldName is simply a remove of the null key.
        this.nameMap.remove(oldName);
        
        if (oldCategory != null) {
        
            List<Monitor> monitors = this.categoryMap.get(oldCategory.getName());
            if (monitors != null) {
                // List removal uses Monitor.equals, so the entry with the same uuid is removed
                // even if it is a different instance.
                monitors.remove(mon);
                if (monitors.isEmpty()) {
                    this.categoryMap.remove(oldCategory.getName());
                }
            }
        }
        
        Integer id = new Integer(mon.getMonitorId());
        this.idMap.put(id, mon);
        this.nameMap.put(mon.getName(), mon);
        this.uuidMap.put(mon.getUuid(), mon);
        
        // The monitor's category must be non-null here, otherwise this throws
        // NullPointerException.
        List<Monitor> monitors = this.categoryMap.get(mon.getCategory().getName());
        if (monitors == null) {
            monitors = new ArrayList<>();
            this.categoryMap.put(mon.getCategory().getName(), monitors);
        }
        monitors.add(mon);
    }
    
    synchronized void remove(String name) {
        Monitor mon = this.nameMap.get(name);
        if (mon == null) {
            return;
        }
        this.idMap.remove(new Integer(mon.getMonitorId()));
        this.uuidMap.remove(mon.getUuid());
        this.nameMap.remove(name);
        
        updateCategoryCache(mon);
    }

    private void updateCategoryCache(Monitor mon) {
        List<Monitor> cats = this.categoryMap.get(mon.getCategory().getName());
        if (cats != null) {
            cats.remove(mon);
            if (cats.isEmpty()) {
                this.categoryMap.remove(mon.getCategory().getName());
            }
        } else {
            // Reached when no list is keyed by the monitor's current category name; every list is
            // scanned, and the iterator's own remove drops emptied lists without a
            // ConcurrentModificationException.
            Collection<List<Monitor>> lists = this.categoryMap.values();
            Iterator<List<Monitor>> iter = lists.iterator();
            while (iter.hasNext()) {
                List<Monitor> monsInCat = iter.next();
                monsInCat.remove(mon);
                if (monsInCat.isEmpty()) {
                    iter.remove();
                }
            }
        }
    }

    synchronized void clear() {
        this.idMap.clear();
        this.nameMap.clear();
        this.uuidMap.clear();
        this.categoryMap.clear();
    }

    synchronized Monitor get(int id) {
        return this.idMap.get(new Integer(id));
    }

    synchronized Monitor get(String name) {
        return this.nameMap.get(name);
    }

    synchronized Monitor getByUuid(UUID uuid) {
        return this.uuidMap.get(uuid);
    }

    synchronized Monitor[] get() {
        Collection<Monitor> mons = this.nameMap.values();
        // toArray with a zero-length array allocates a new array of the right size, giving callers
        // a snapshot they can use outside the lock.
        return mons.toArray(EMPTY_MONITOR_ARRAY);
    }
    
    synchronized Monitor[] getCategory(String category) {
        List<Monitor> monitors = this.categoryMap.get(category);
        if (monitors == null) {
            // Returning the shared constant is harmless because a zero-length array has no
            // elements to change.
            return EMPTY_MONITOR_ARRAY;
        }
        return monitors.toArray(EMPTY_MONITOR_ARRAY);
    }
    
    synchronized void updateCategory(Category category) {
        // Example: monitors listed under "Disk" with category id 4; after category 4 is renamed
        // "Storage", the list is removed from "Disk", each monitor gets the new Category object,
        // and the list is stored under "Storage". If no cached monitor has that id, nothing
        // changes.
        List<Monitor> catMonList = removeCachedCategoryList(category);
        if (catMonList != null) {
            for (Monitor monitor : catMonList) {
                monitor.setCategory(category);
            }
            this.categoryMap.put(category.getName(), catMonList);
        }
    }

    private List<Monitor> removeCachedCategoryList(Category category) {
        for (List<Monitor> categoryMonitors : this.categoryMap.values()) {
            // Matches on id rather than name because the name is what may have changed; get(0) is
            // valid only because empty lists are never left in the map.
            Category cachedCat = categoryMonitors.get(0).getCategory();
            if (cachedCat.getId() == category.getId()) {
                return this.categoryMap.remove(cachedCat.getName());
            }
        }
        return null;
    }
}
