/*
 * Records the outcome of checking a monitor's items: a flag for whether known items were found,
 * and the unsupported items. The monitor counts as supported exactly when no unsupported items
 * were found.
 */
package com.mysql.merlin.server.monitors.dao;

import com.mysql.merlin.server.collect.dao.Item;

import java.io.Serializable;
import java.util.List;

public class MonitorSupported implements Serializable {
    private static final long serialVersionUID = 1L;

    private boolean hasKnownItems;
    private Item[] unsupportedItems;

    public MonitorSupported(boolean hasKnownItems,
            List<Item> unsupportedItemList) {
        this.hasKnownItems = hasKnownItems;
        // The list is copied into a presized array, so later changes to the caller's list do not
        // show here; a null list throws NullPointerException.
        unsupportedItems = unsupportedItemList.toArray(
                new Item[unsupportedItemList.size()]);
    }

    public boolean isSupported() {
        return unsupportedItems.length == 0;
    }

    public boolean hasKnownItems() {
        return hasKnownItems;
    }

    public Item[] getUnsupportedItems() {
        return unsupportedItems;
    }

    public String[] getUnsupportedItemNames() {
        // The names come out in the same order as getUnsupportedItems.
        String[] itemNames = new String[unsupportedItems.length];
        for (int indx = 0; indx < unsupportedItems.length; indx++) {
            itemNames[indx] = unsupportedItems[indx].getAttribName();
        }

        return itemNames;
    }
}
