/*
 * Abstract persistence tests for NamedGroup. They save, list, rename, add and remove members,
 * reject a duplicate name and remove a group. A change to a group object shows in getGroups only
 * after save. The test shows this by comparing the local group with a freshly loaded copy.
 */
package com.mysql.etools.scratch.pom;

import java.util.Collection;
import java.util.Iterator;

public abstract class GroupTest extends PersistenceTestCase {
    /**
     * Compares id, name and member count only, for NamedGroup arguments.
     */
    private void assertEquals(NamedGroup sg, NamedGroup recv) {
        assertEquals(sg.getId(), recv.getId());
        assertEquals(sg.getName(), recv.getName());
        assertEquals(sg.getMembers0().size(), recv.getMembers0().size());
    }

    public void testGroupManagement() {
        Collection<NamedGroup> groups = persistence().getGroups();
        assertTrue(groups.isEmpty());
        // Constructing a group does not store it; only save does.
        NamedGroup sg = new NamedGroup("all servers");
        groups = persistence().getGroups();
        assertTrue(groups.isEmpty());
        persistence().save(sg);
        groups = persistence().getGroups();
        assertEquals(1, groups.size());
        NamedGroup recv = groups.iterator().next();
        assertEquals(sg, recv);
        
        NamedGroup sg2 = new NamedGroup("test group");
        persistence().save(sg2);
        groups = persistence().getGroups();
        assertEquals(2, groups.size());
        Iterator<NamedGroup> itr = groups.iterator();
        // Assumes getGroups returns groups in the order they were saved.
        assertEquals(sg, itr.next());
        assertEquals(sg2, itr.next());

        sg2.setName("Foo Group");
        InventoryObject server = getTestServer();
        sg2.add(server);
        groups = persistence().getGroups();
        assertEquals(2, groups.size());
        itr = groups.iterator();
        assertEquals(sg, itr.next());
        NamedGroup sg2Recv = itr.next();
        assertEquals(1, sg2.getMembers0().size());
        // Before save, the stored copy still has no members and the old name.
        assertEquals(0, sg2Recv.getMembers0().size());
        assertEquals("test group", sg2Recv.getName());
        persistence().save(sg2);
        groups = persistence().getGroups();
        assertEquals(2, groups.size());
        itr = groups.iterator();
        assertEquals(sg, itr.next());
        assertEquals(sg2, itr.next());

        try {
            // A second group with an existing name must throw; the error entries it logs are then
            // cleared.
            persistence().save(new NamedGroup(sg.getName()));
            fail("should not be able to create group with same name");
        }
        catch (RuntimeException e) {
            // expected
            rc().log().clear();
        }

        persistence().remove(sg);
        groups = persistence().getGroups();
        assertEquals(1, groups.size());
        itr = groups.iterator();
        assertEquals(sg2, itr.next());

        groups = persistence().getGroups();
        assertEquals(1, groups.size());
        sg2 = groups.iterator().next();
        // Removing from this loaded copy leaves the stored group with its member until the save
        // below.
        sg2.remove(server);
        sg2Recv = persistence().getGroups().iterator().next();
        assertEquals(0, sg2.getMembers0().size());
        assertEquals(1, sg2Recv.getMembers0().size());

        persistence().save(sg2);
        groups = persistence().getGroups();
        assertEquals(1, groups.size());
        itr = groups.iterator();
        assertEquals(sg2, itr.next());
    }
}
