/*
 * Tests the user operations through rc.dbOps() against the test database prepared by
 * OperationsTestCase. setUp makes sure root, agent and dba users exist and resets name, password
 * and role to defaults; tests that call createUserForTest store the created user so tearDown
 * deletes it. Expected entries come from createFauxUser, built from the current fields with the
 * password MD5-hashed, and are compared field by field.
 */
package com.mysql.merlin.server.security.dao;

import com.mysql.etools.exception.UserExistsException;
import com.mysql.etools.exception.UserRequiresRoleException;
import com.mysql.merlin.server.db.DbOperations;
import com.mysql.merlin.server.db.OperationsTestCase;
import com.mysql.merlin.util.cipher.MD5;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

public class UserEntryOperationsTest extends OperationsTestCase {

  private UserEntry user;
  private String name;
  private String password;
  private String role;

  protected void setUp() {
    super.setUp();
    // Users left over from earlier runs raise UserExistsException, which the helper collects
    // rather than fails on, so setUp can run before every test.
    createRootAndAgentUsers(rc.dbOps());
    name = "name";
    password = "pass";
    role = "dba";
    user = null;
  }
  
  protected void tearDown() {
    try {
      if (user != null) {
        rc.dbOps().deleteUser(user.getUserId());
        user = null;
      }
    } finally {
      super.tearDown();
    }
  }
  
  /**
   * Only UserExistsException is caught; the returned list holds one per user that already existed,
   * and any other exception propagates.
   */
  public static List<Exception> createRootAndAgentUsers(DbOperations ops) {
    List<Exception> exceptions = new ArrayList<Exception>();
    
    try {
      ops.createUser("root", "mysql", "manager");
    } catch (UserExistsException e) {
      exceptions.add(e);
    }

    try {
      ops.createUser("agent", "mysql", "agent");
    } catch (UserExistsException e) {
      exceptions.add(e);
    }

    try {
      ops.createUser("dba", "mysql", "dba");
    } catch (UserExistsException e) {
      exceptions.add(e);
    }

    return exceptions;
  }

  public void testGetRoleList() {
    createUserForTest();

    String[] roles = rc.dbOps().getRoleList();

    assertEquals(Arrays.asList(roles).toString(), roles.length, 3);

    // if we don't sort first, they are out of order
    SortedSet<String> recv = new TreeSet<String>();
    for (int i=0; i<roles.length; i++) {
      recv.add(roles[i]);
    }

    SortedSet<String> exp = new TreeSet<String>();
    exp.add("manager");
    exp.add("agent");
    exp.add("dba");
    // role is "dba" from setUp, so this duplicate leaves the expected set at three names.
    exp.add(role);

    assertEquals(recv, exp);
  }

  public void testGetUserList() {
    createUserForTest();

    UserEntry[] users = rc.dbOps().getUserList();
    
    // there are three internal roots as well as the one we just added
    UserEntry root = rc.dbOps().getUser("root");
    boolean rootSeen = false;
    UserEntry dba = rc.dbOps().getUser("dba");
    boolean dbaSeen = false;
    UserEntry agent = rc.dbOps().getUser("agent");
    boolean agentSeen = false;
    
    boolean userSeen = false;
    
    // The count covers every row in the users table, not only the four users checked below.
    assertEquals(5, users.length);
    for (int i=0; i<users.length; i++) {
      UserEntry entry = users[i];
      rootSeen = checkAgainstUser(root, rootSeen,
                                  entry);
      dbaSeen = checkAgainstUser(dba, dbaSeen,
                                 entry);
      agentSeen = checkAgainstUser(agent, agentSeen,
                                   entry);
      userSeen = checkAgainstUser(user, userSeen,
                                  entry);
    }
  }

  /**
   * Matches by exact name; on a match it asserts all fields and that the name was not seen before,
   * and returns the updated flag for the caller to pass back in.
   */
  private boolean checkAgainstUser(UserEntry userEntry,
                                   boolean userSeen,
                                   UserEntry entry) {
    if (entry.getUserName().equals(userEntry.getUserName())) {
      assertUserEntryEquals(entry, userEntry);
      assertFalse(userSeen);
      userSeen = true;
    }
    
    return userSeen;
  }
  
  public void testGetManagerList() {
    UserEntry[] mgrs = rc.dbOps().getManagerList();
    assertEquals(mgrs.length, 2);
    // Index 1 relies on the map's case-insensitive name order placing root after the other
    // manager.
    assertUserEntryEquals(mgrs[1], rc.dbOps().getUser("root"));
  }

  public void testGetUserString() {
    createUserForTest();
    UserEntry recv = rc.dbOps().getUser(name);
    UserEntry exp = createFauxUser();
    assertUserEntryEquals(recv, exp);
    assertNull(rc.dbOps().getUser("no user"));
  }

  public void testGetUserDifferentCase() {
    createUserForTest();
    // Finds "NAME" under "name" through the case-insensitive comparator of the cache.
    UserEntry recv = rc.dbOps().getUser(name.toUpperCase());
    assertNotNull(recv);
    UserEntry exp = createFauxUser();
    assertUserEntryEquals(recv, exp);
    assertNull(rc.dbOps().getUser("no user"));
  }

  public void testGetUserInt() {
    createUserForTest();
    UserEntry recv = rc.dbOps().getUser(user.getUserId());
    UserEntry exp = createFauxUser();
    assertUserEntryEquals(recv, exp);
    // No user has id -1.
    assertNull(rc.dbOps().getUser(-1));
  }

  public void testUpdateUser() {
    createUserForTest();
    name = "new name";
    password = "new password";
    role = "new role";
    // The update returns the entry looked up under the new name; the expected entry keeps the
    // original id.
    UserEntry recv = rc.dbOps().updateUser(user.getUserId(), name, password, role);
    UserEntry exp = createFauxUser();
    assertUserEntryEquals(recv, exp);

    Exception ue = null;
    try {
      rc.dbOps().updateUser(-1, name, password, role);
    } catch (Exception e) {
      ue = e;
    }
    assertNotNull(ue);
  }

  public void testUpdateUserNoPass() {
    createUserForTest();
    name = "new name";
    role = "new role";
    // The password field is still "pass", so the expected entry hashes the unchanged password.
    UserEntry recv = rc.dbOps().updateUser(user.getUserId(), name, role);
    UserEntry exp = createFauxUser();
    assertUserEntryEquals(recv, exp);
    
    Exception ue = null;
    try {
      // This failing call uses the four-argument update, not the no-password one.
      rc.dbOps().updateUser(-1, name, password, role);
    } catch (Exception e) {
      ue = e;
    }
    assertNotNull(ue);
  }

  public void testCreateUser() {
    createUserForTest();
    UserEntry exp = createFauxUser();
    assertUserEntryEquals(user, exp);
    
    // creating an already existing user is an exception
    Exception ue = null;
    try {
      // Rejected with UserExistsException before any insert, since the name already exists.
      rc.dbOps().createUser(name, "", "");
    } catch (Exception e) {
      ue = e;
    }
    assertNotNull(ue);
  }

  public void testCreateUser_i18n() throws UnsupportedEncodingException {
    // Japanese user name as UTF-8 bytes
    int[] jInts = { 227, 131, 137, 227, 131, 161, 227, 130, 164, 227,
                    131, 179, 227, 131, 141, 227, 131, 188,
                    227, 131, 160 };
    // The cast narrows values above 127 to negative bytes with the same bit pattern, which UTF-8
    // decoding needs.
    byte[] jBytes = new byte[jInts.length];
    for (int i=0; i<jBytes.length; i++) {
      jBytes[i] = (byte)jInts[i];
    }
    name = new String(jBytes, "UTF-8");
    
    createUserForTest();
    UserEntry exp = createFauxUser();
    assertUserEntryEquals(user, exp);
  }

  public void testDeleteUser() {
    createUserForTest();
    rc.dbOps().deleteUser(user.getUserId());

    Exception ue = null;
    try {
      // The second delete finds no user by id and throws.
      rc.dbOps().deleteUser(user.getUserId());
    } catch (Exception e) {
      ue = e;
    }
    assertNotNull(ue);
    // Cleared so tearDown does not delete the user a second time.
    user = null;
  }

  public void testGetUserWithRole() {
    createUserForTest();
    UserEntry exp = createFauxUser();
    UserEntry recv = rc.dbOps().getUserWithRole(name, role);
    assertUserEntryEquals(recv, exp);
    recv = rc.dbOps().getUserWithRole(name, null);
    assertUserEntryEquals(recv, exp);

    Exception le = null;
    try {
      // A role that does not match raises UserRequiresRoleException, the only type caught here.
      rc.dbOps().getUserWithRole(name, "wrong role");
    } catch (UserRequiresRoleException e) {
      le = e;
    }
    assertNotNull(le);
    le = null;

    try {
      rc.dbOps().getUserWithRole("no user", null);
    } catch (Exception e) {
      le = e;
    }
    assertNotNull(le);
  }

  public void testValidUser() {
    createUserForTest();
    UserEntry recv = rc.dbOps().validUser(name);
    UserEntry exp = createFauxUser();
    assertUserEntryEquals(recv, exp);
  }


  /**
   * Compares all four fields, stricter than UserEntry.equals, which compares ids only.
   */
  private void assertUserEntryEquals(UserEntry recv, UserEntry exp) {
    assertEquals(recv.getUserId(), exp.getUserId());
    assertEquals(recv.getUserName(), exp.getUserName());
    assertEquals(recv.getUserPass(), exp.getUserPass());
    assertEquals(recv.getUserRole(), exp.getUserRole());
  }
  
  /**
   * Stores the created user so tearDown deletes it and createFauxUser can take its id.
   */
  UserEntry createUserForTest() {
    user = createUserForTest(rc.dbOps(), name, password, role);
    return user;
  }
  
  /**
   * Static so other tests can create a user with fixed default values.
   */
  public static UserEntry createUserForTest(DbOperations dbOps) {
    return createUserForTest(dbOps, "name", "password", "role");
  }

  public static UserEntry createUserForTest(DbOperations dbOps, String name,
                                            String password, String role) {
    return dbOps.createUser(name, password, role);
  }
  
  /**
   * Needs createUserForTest to have run first, since it takes the id from user.
   */
  private UserEntry createFauxUser() {
    return new UserEntry(user.getUserId(), name, MD5.hash(password), role);
  }

}
