/*
 * Provides shared static comparators for categories, server groups, monitors, collected items,
 * network cards, plain strings and numbers. Most of them reduce each object to a name and compare
 * it with case-insensitive string order. The group comparator first puts the exact name "All
 * Servers" ahead of all others. The item comparator joins three fields into one key. The numeric
 * comparator places nulls last.
 */
package com.mysql.merlin.ui.helper;

import com.mysql.merlin.server.collect.dao.Item;
import com.mysql.merlin.server.group.dao.GroupNameEntry;
import com.mysql.merlin.server.monitors.dao.Category;
import com.mysql.merlin.server.monitors.dao.Monitor;
import com.mysql.merlin.server.topology.NetworkCard;

import java.util.Comparator;

/**
 * Shared Comparators used when sorting collections, so that sorting is
 * consistent across all pages.
 * 
 */

public class Comparators {

    /**
     * Sort a list of Category alphabetically
     */
    public static final Comparator<Category> CATEGORY_NAME_COMPARATOR = new Comparator<Category>() {
                                                                      // Compares category names case-insensitively, so
                                                                      // "cpu" and "CPU" compare as equal.
                                                                      public int compare(Category o1, Category o2) {
                                                                          // CASE_INSENSITIVE_COMPARATOR is declared further
                                                                          // down, but it is only read when compare runs. By
                                                                          // then the class's static initialization has
                                                                          // finished and the field is set.
                                                                          return CASE_INSENSITIVE_COMPARATOR.compare(
                                                                                  o1.getName(), o2.getName());
                                                                      }
                                                                  };

    /**
     * Sort a list of GroupServers GroupName alphabetically, with "All Servers"
     * first
     */
    public static final Comparator<GroupNameEntry> GROUP_NAME_COMPARATOR = new Comparator<GroupNameEntry>() {
                                                                         // Example: "All Servers", "beta" and "Alpha" sort as
                                                                         // "All Servers", "Alpha", "beta".
                                                                         public int compare(GroupNameEntry o1,
                                                                                 GroupNameEntry o2) {
                                                                             // The match is exact and case-sensitive, so "all
                                                                             // servers" is not moved to the front and sorts with
                                                                             // the rest.
                                                                             if (o1.getGroupName().equals(
                                                                                     "All Servers")) {
                                                                                 return -1;
                                                                             } else if (o2.getGroupName().equals(
                                                                                     "All Servers")) {
                                                                                 return 1;
                                                                             }
                                                                             // Reached only when neither name is exactly "All
                                                                             // Servers".
                                                                             return CASE_INSENSITIVE_COMPARATOR
                                                                                     .compare(o1.getGroupName(),
                                                                                             o2.getGroupName());
                                                                         }
                                                                     };

    /**
     * Sort a list of Monitor by name
     */
    public static final Comparator<Monitor> RULE_NAME_COMPARITOR = new Comparator<Monitor>() {
                                                               // Monitors are ordered by name alone, ignoring case.
                                                               public int compare(Monitor o1, Monitor o2) {
                                                                   return CASE_INSENSITIVE_COMPARATOR.compare(
                                                                           o1.getName(), o2.getName());
                                                               }
                                                           };

    /**
     * Sorts a list of Items based on their name.
     */
    public static final Comparator<Item>            ITEM_NAME_COMPARATOR = new Comparator<Item>() {
                                                                             // Items are compared on a combined key of namespace,
                                                                             // class name and attribute name, so namespace
                                                                             // decides first, then class, then attribute.
                                                                             public int compare(Item o1, Item o2) {
                                                                                 // The parts are joined with ":", so "os", "cpu",
                                                                                 // "load" gives "os:cpu:load"; a null part is
                                                                                 // concatenated as the text null.
                                                                                 String o1Value = o1.getNameSpace()
                                                                                         + ":"
                                                                                         + o1.getClassName()
                                                                                         + ":"
                                                                                         + o1.getAttribName();
                                                                                 String o2Value = o2.getNameSpace()
                                                                                         + ":"
                                                                                         + o2.getClassName()
                                                                                         + ":"
                                                                                         + o2.getAttribName();

                                                                                 // Example: "os:cpu:load" and "OS:CPU:idle" match up
                                                                                 // to the last part, then 'l' follows 'i', so the
                                                                                 // first sorts after the second.
                                                                                 return String.CASE_INSENSITIVE_ORDER
                                                                                         .compare(o1Value, o2Value);
                                                                             }
                                                                         };

    /**
     * Sorts a list of NetworkCard based on their name.
     */
    public static final Comparator<NetworkCard>     NIC_COMPARATOR       = new Comparator<NetworkCard>() {
                                                                             // Network cards are ordered by name alone, ignoring
                                                                             // case.
                                                                             public int compare(NetworkCard o1,
                                                                                     NetworkCard o2) {
                                                                                 String o1Value = o1.getName();
                                                                                 String o2Value = o2.getName();

                                                                                 return String.CASE_INSENSITIVE_ORDER
                                                                                         .compare(o1Value, o2Value);
                                                                             }
                                                                         };

    /**
     * Wraps String.CASE_INSENSITIVE_ORDER, and most of the comparators above delegate to it.
     */
    public static final Comparator<String>          CASE_INSENSITIVE_COMPARATOR = new Comparator<String>() {
                                                                            public int compare(String arg0, String arg1) {
                                                                                return String
                                                                                        .CASE_INSENSITIVE_ORDER.compare(
                                                                                                arg0, arg1);
                                                                            }

                                                                        };

    /**
     * Orders Number values of possibly different types, with nulls after all values.
     */
    public static final Comparator<Number>          NUMERIC_COMPARATOR          = new Comparator<Number>() {

                                                                            // Comparing on longValue first and then on
                                                                            // doubleValue orders mixed integer and fractional
                                                                            // values together.
                                                                            public int compare(Number arg0, Number arg1) {
                                                                                // Two nulls are equal; a null against a value
                                                                                // returns 1, which pushes the null later.
                                                                                if (arg0 == null) {
                                                                                    if (arg1 == null) {
                                                                                        return 0;
                                                                                    } else {
                                                                                        return 1;
                                                                                    }
                                                                                } else {
                                                                                    // nulls sort after any value
                                                                                    if (arg1 == null) {
                                                                                        // A value against a null returns -1, so the value
                                                                                        // stays ahead.
                                                                                        return -1;
                                                                                    }
                                                                                }
                                                                                // Now we have 2 values so do the
                                                                                // comparison
                                                                                if (arg0.equals(arg1)) {
                                                                                    return 0;
                                                                                } else {
                                                                                    // Example: 3 against 2.9 gives longs 3 and 2, so the
                                                                                    // result is 1. For 2.5 against 2, the longs are both
                                                                                    // 2 and the doubles 2.5 and 2.0 break the tie, so
                                                                                    // the result is also 1.
                                                                                    if (arg0.longValue() > arg1
                                                                                            .longValue()
                                                                                            || (arg0.longValue() == arg1.longValue()
                                                                                                    && arg0.doubleValue() > arg1.doubleValue())) {
                                                                                        return 1;
                                                                                    } else {
                                                                                        // All remaining cases put arg0 first.
                                                                                        return -1;
                                                                                    }
                                                                                }
                                                                            }
                                                                        };
}
