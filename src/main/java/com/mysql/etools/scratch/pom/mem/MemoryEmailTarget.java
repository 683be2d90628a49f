/*
 * Email target held by the in-memory persistence, taking ids from a counter that starts at 1 and
 * is shared by all instances. Renaming first looks the new name up in the persistence and throws
 * if any target already has it, including this one under its current name. Recipients are replaced
 * without checks.
 */
package com.mysql.etools.scratch.pom.mem;

import com.mysql.merlin.server.notification.EmailTarget;

class MemoryEmailTarget extends EmailTarget implements com.mysql.etools.scratch.bo.EmailTarget {
    private static int nextId = 1;
    private MemoryPersistence db;

    public MemoryEmailTarget(String name, String recipients, MemoryPersistence db) {
        super(nextId++, name, recipients);
        this.db = db;
    }

    public void setName(String name) {
        MemoryEmailTarget et = this.db.findEmailTarget(name);
        if (et != null) {
            throw new RuntimeException("target " + name + " already exists");
        } else {
            this.name = name;
        }
    }

    public void setRecipients(String list) {
        this.recipients = list;
    }
}
