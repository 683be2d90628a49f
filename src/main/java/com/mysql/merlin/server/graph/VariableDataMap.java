/*
 * Collects named variable values by timestamp in a TreeMap, so getDates gives the dates in
 * ascending order. For each date, entries stay in the order they were added, and repeated names
 * are kept, not replaced. Callers walk getDates and then call get for each date to read that
 * date's name and value pairs.
 */
package com.mysql.merlin.server.graph;

import com.mysql.merlin.server.collect.dao.Datum;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Named variable values, grouped and sorted by date.
 * 
 */
public class VariableDataMap {
    
    /**
     * One variable name with its raw value.
     */
    static class Data {
        final String name;
        final Object value;

        private Data(final String name, final Object value) {
            this.name = name;
            this.value = value;
        }
        
        @Override
        public String toString() {
            return name+","+value;
        }
    }

    private final SortedMap<Date, ArrayList<Data>> store = new TreeMap<Date, ArrayList<Data>>();

    /**
     * Adds one entry per Datum under the same variable name, each filed under that datum's own
     * date.
     */
    void put(final String var, final Datum[] data) {
        for (int d = 0; d < data.length; d++) {
            Datum datum = data[d];
            Data vd = new Data(var, datum.getValue());
            put(datum.getDate(), vd);
        }
    }

    /**
     * The timestamp is taken as milliseconds since the epoch, as the Date constructor reads it.
     */
    public void put(final Variable var, final long timestamp,
            final Object value) {
        Data vd = new Data(var.getName(), value);
        put(new Date(timestamp), vd);
    }

    /**
     * Returns a fresh array, so changing it leaves the map as it was.
     */
    Date[] getDates() {
        Set<Date> keys = store.keySet();
        return keys.toArray(new Date[0]);
    }

    /**
     * Only dates held in the map have a list; for any other date, store.get gives null and the
     * call throws NullPointerException.
     */
    Data[] get(final Date date) {
        return store.get(date).toArray(new Data[0]);
    }

    void dump() {
        Set<Map.Entry<Date, ArrayList<Data>>> entries = store.entrySet();
        for (Map.Entry<Date, ArrayList<Data>> entry : entries) {
            Date date = entry.getKey();
            ArrayList<Data> al = entry.getValue();
            System.out.println("Date = " + date);
            for (Data vd : al) {
                System.out.println(vd.name + " = " + vd.value);
            }
        }
    }

    /**
     * Creates the list the first time a date is seen; after that, entries are appended.
     */
    private void put(final Date date, final Data vd) {
        ArrayList<Data> al = store.get(date);
        if (al == null) {
            al = new ArrayList<Data>();
            store.put(date, al);
        }
        al.add(vd);
    }
}
