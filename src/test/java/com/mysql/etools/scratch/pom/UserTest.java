/*
 * Abstract checks of user storage through a Persistence supplied by subclasses. They cover
 * creating users, finding them by id and by name, renaming, listing and removing them, per-user
 * preferences, and Manager preferences. Changes made through a User's setters are confirmed by
 * fetching the user again with findUser, so each test relies on those setters writing through to
 * storage. Two private assertEquals overloads compare users by id, name, role and password check.
 */
package com.mysql.etools.scratch.pom;

import com.mysql.etools.scratch.bo.Manager;
import com.mysql.etools.scratch.bo.User;

import java.util.Collection;

public abstract class UserTest extends PersistenceTestCase {
    public void testUserManagement() {
        // Lookups that match nothing return null instead of throwing.
        assertNull(persistence().findUser(-1));
        assertNull(persistence().findUser("no such user"));

        // create
        User user = persistence().createUser("oldag", "password", "manager");
        assertEquals(user, "oldag", "password", "manager");
        // save existing user throws
        try {
            // Creating a second user with an existing name throws; the log is cleared so the
            // expected failure is not left behind.
            persistence().createUser("oldag", "", "");
            fail("should fail with existing user");
        }
        catch (RuntimeException e) {
            // expected!
            rc().log().clear();
        }
    
        // retrieve
        User recv = persistence().findUser(user.getId());
        assertEquals(user, recv, "password");
        recv = persistence().findUser(user.getName());
        assertEquals(user, recv, "password");

        // save
        user.setName("darren.oldag");
        user.setPassword("newpass");
        user.setRole("agent");
        assertEquals(user, "darren.oldag", "newpass", "agent");

        // After the rename, the old name finds nothing, while the id and the new name both find
        // the user with the new password.
        assertNull(persistence().findUser("oldag"));
        recv = persistence().findUser(user.getId());
        assertEquals(user, recv, "newpass");
        recv = persistence().findUser(user.getName());
        assertEquals(user, recv, "newpass");
        recv.setRole("manager");
        user = recv;
        recv = persistence().findUser(user.getId());
        assertEquals(user, recv, "newpass");

        // retrieve multiple users
        User user2 = persistence().createUser("user", "pass", "role");
        Collection<User> users = persistence().getUsers();
        // The check is for at least two users, since the store may already hold others.
        assertTrue(users.size() >= 2);
        assertTrue(users.contains(user));
        assertTrue(users.contains(user2));

        // delete
        persistence().remove(user);
        assertNull(persistence().findUser(user.getId()));
        assertNull(persistence().findUser(user.getName()));
    }

    /**
     * Checks that the ids match, then that recv has exp's name and role and accepts pass.
     */
    private void assertEquals(User exp, User recv, String pass) {
        assertEquals(exp.getId(),    recv.getId());
        assertEquals(recv, exp.getName(), pass, exp.getRole());
    }

    private void assertEquals(User user, String name, String pass, String role) {
        assertEquals(name, user.getName());
        assertEquals(role, user.getRole());
        // Checks the password both ways: pass must validate, and pass with a dot appended must
        // not.
        assertTrue(user.validate(pass));
        assertFalse(user.validate(pass+"."));
    }

    public void testUserPreferences() {
        User user = persistence().createUser("oldag", "password", "manager");
        assertNull(user.getPreference("p1"));
        assertNull(user.getPreference("p2"));

        // add a preference
        user.setPreference("p1", "v1");
        // Each change is checked on a freshly fetched user, so it must have been stored, not only
        // held in memory.
        user = persistence().findUser(user.getId());
        assertEquals("v1", user.getPreference("p1"));
        assertNull(user.getPreference("p2"));

        // add a second preference
        user.setPreference("p2", "v2");
        user = persistence().findUser(user.getId());
        assertEquals("v1", user.getPreference("p1"));
        assertEquals("v2", user.getPreference("p2"));

        // update a preference
        user.setPreference("p1", "vNew");
        user = persistence().findUser(user.getId());
        assertEquals("vNew", user.getPreference("p1"));

        // delete a preference
        user.deletePreference("p1");
        user = persistence().findUser(user.getId());
        assertNull(user.getPreference("p1"));
        assertEquals("v2", user.getPreference("p2"));

        // delete the other preference
        user.deletePreference("p2");
        user = persistence().findUser(user.getId());
        assertNull(user.getPreference("p1"));
        assertNull(user.getPreference("p2"));
    }

    /**
     * TODO this should move to Root Test
     */
    public void testManagerSettings() {
        String key = "foo";
        String value = "bar";

        assertEquals(false, System.getProperties().containsKey(key));

        // manager is a field inherited from PersistenceTestCase, built here over the current
        // persistence and resource container.
        manager = new Manager(persistence(), rc());
        assertEquals(false, manager.isPreferenceSet(key));
        manager.setPreference(key, value);
        assertEquals(true, manager.isPreferenceSet(key));
        assertEquals(value, manager.getPreference(key));
        // Setting the preference to null clears it, so isPreferenceSet becomes false again.
        manager.setPreference(key, null);
        assertEquals(false, manager.isPreferenceSet(key));
    }
}
