/*
 * Exercises BaseAction's helpers through a SaveReinventorySettings action that setUp builds fresh
 * for each test, comparing its results with the service, the session and helper classes such as
 * Str, Interval and Misc. Error and notice lists live in the session map, which holds one entry
 * after setUp and gains one entry for each list the action adds until clearErrorsAndMessages
 * removes them. Tests that change a user property between checks call logOut and then put the
 * saved user id back into the session, so the same user stays logged in for the next check.
 * Several tests assume a fixture with 14 servers and 6 groups, one of them named All Servers.
 */
package com.mysql.merlin.ui.actions;

import com.mysql.merlin.TestUtil;
import com.mysql.merlin.exception.NotImplementedException;
import com.mysql.merlin.nls.NLS;
import com.mysql.merlin.server.ServerInfo;
import com.mysql.merlin.server.group.dao.GroupNameEntry;
import com.mysql.merlin.server.inventory.dao.ServerEntry;
import com.mysql.merlin.server.notification.EmailTarget;
import com.mysql.merlin.ui.actions.monitor.events.Events;
import com.mysql.merlin.ui.actions.settings.global.SaveReinventorySettings;
import com.mysql.merlin.ui.helper.Misc;
import com.mysql.merlin.ui.helper.Option;
import com.mysql.merlin.ui.helper.ProductInfo;
import com.mysql.merlin.ui.helper.TimeZoneUtils;
import com.mysql.util.DateUtil;
import com.mysql.util.Interval;
import com.mysql.util.Str;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Test the BaseAction class
 */
public class BaseActionTest extends ActionBaseTestCase {
  
  /**
   * action to work with
   */
  private BaseAction action;

  @Override
  protected void setUp() throws Exception {
    super.setUp();
    // Each test gets a new action built by createAction from the SaveReinventorySettings class,
    // with an empty string and the class name passed as they stand; super.setUp runs first.
    action = createAction(SaveReinventorySettings.class, "",
          "SaveReinventorySettings");
  }
        
  /**
   * test for BaseAction.addActionError
   */
  public void testAddActionError() {
    // The map starts with one entry, and both errors are stored under the single key actionError,
    // so two errors raise the size to 2, not 3.
    assertEquals(1, getSessionMapSize());
    action.addActionError("error 1");
    action.addActionError("error 2");
    assertEquals(2, getSessionMapSize());
    assertTrue(action.hasErrors());
    // The errors are read straight from the session and must appear in the order they were added.
    List<?> errors = (List<?>) getSessionValue("actionError");
    assertEquals(2, errors.size());
    List<String> expected = new ArrayList<String>();
    expected.add("error 1");
    expected.add("error 2");
    TestUtil.assertCollectionsEqual(expected, errors);
    // Clearing removes the actionError entry, which brings the map back to its starting size of 1.
    action.clearErrorsAndMessages();
    assertEquals(1, getSessionMapSize());
  }

  /**
   * test for BaseAction.addActionMessage
   */
  public void testAddActionMessage() {
    // Messages go under their own key, actionMessage, so the count climbs from 1 to 2 just as with
    // errors, and getHasNotices turns true.
    assertEquals(1, getSessionMapSize());
    action.addActionMessage("message 1");
    action.addActionMessage("message 2");
    assertEquals(2, getSessionMapSize());
    assertTrue(action.getHasNotices());
    List<?> messages = (List<?>) getSessionValue("actionMessage");
    assertEquals(2, messages.size());
    List<String> expected = new ArrayList<String>();
    expected.add("message 1");
    expected.add("message 2");
    TestUtil.assertCollectionsEqual(expected, messages);
    action.clearErrorsAndMessages();
    assertEquals(1, getSessionMapSize());
  }

  /**
   * test for BaseAction.getActionErrors
   */
  public void testGetActionErrors() {
    // The errors are read through getActionErrors instead of from the session and compared in
    // insertion order.
    action.addActionError("error 1");
    action.addActionError("error 2");
    Collection<?> errors = action.getActionErrors();
    List<String> expected = new ArrayList<String>();
    expected.add("error 1");
    expected.add("error 2");
    TestUtil.assertCollectionsEqual(expected, errors);
    assertEquals(1, getSessionMapSize());
  }

  /**
   * test for BaseAction.getActionMessages
   */
  public void testGetActionMessages() {
    action.addActionMessage("message 1");
    action.addActionMessage("message 2");
    Collection<?> messages = action.getActionMessages();
    List<String> expected = new ArrayList<String>();
    expected.add("message 1");
    expected.add("message 2");
    TestUtil.assertCollectionsEqual(expected, messages);
    // add the same messages again; make sure they are not duplicated
    action.addActionMessage("message 1");
    action.addActionMessage("message 2");
    // getNotices is read here instead of getActionMessages, so the check also shows that both
    // getters give the same two messages.
    messages = action.getNotices();
    TestUtil.assertCollectionsEqual(expected, messages);
    assertEquals(1, getSessionMapSize());
  }

  /**
   * test for BaseAction.capitalizeFirst
   */
  public void testCapitalizeFirst() {
    String[] entries = { "blah blah", "ALL IN UPPERCASE", "CaMeL cAsE" };
    for (String entry : entries) {
      // capitalizeFirst must match Str.capitalizeFirst for lower-case, all-upper-case and
      // mixed-case input alike.
      assertEquals(action.capitalizeFirst(entry), Str.capitalizeFirst(entry));
    }
  }

  /**
   * test for BaseAction.isReplicationAllowed
   */
  // Switched off: it needs a licence key that verifies, and no test key does.
  public void x_testIsReplicationAllowed() {
    assertTrue(action.getProductInfo().isReplicationAllowed());
    Integer userId = action.getSessionIntVal("userId");
    action.logOut();
    service.setMySQLNetworkCredentials("test_silver@mail.example", "<password>", true);
    // Each credential switch is followed by a validity check, so a failure there points at the key
    // and not at isReplicationAllowed.
    assertTrue(service.getCurrentLicenseKey().isValid());
    // The user id saved before logOut is put back so getProductInfo answers for the same user
    // under the new key.
    action.session.put("userId", userId);
    assertFalse(action.getProductInfo().isReplicationAllowed());
    action.logOut();
    action.session.put("userId", userId);
    service.setMySQLNetworkCredentials("test_platinum@mail.example", "<password>", true);
    assertTrue(service.getCurrentLicenseKey().isValid());
    assertTrue(action.getProductInfo().isReplicationAllowed());
  }
    
  /**
   * test for BaseAction.getCurrentAction
   */
  public void testGetCurrentAction() {
    // The current action path is a leading slash, the class's simple name and .action, e.g.
    // /SaveReinventorySettings.action for the action built in setUp.
    assertEquals("/" + action.getClass().getSimpleName() + ".action", action.getCurrentAction());
  }
  
  /**
   * test for getDefaultGroup
   */
  public void testGetDefaultGroup() {
    // The default group is the one the service returns for the name All Servers.
    assertEquals(service.getGroupEntry("All Servers"), action.getDefaultGroup());
  }
  
  /**
   * test for BaseAction.getDefaultGroupId
   */
  public void testGetDefaultGroupId() {
    assertEquals(service.getGroupEntry("All Servers").getGroupId(), action.getDefaultGroupId());
  }
  
  /**
   * test for BaseAction.setException and BaseAction.getException
   */
  public void testException() {
    Exception exception = new NotImplementedException();
    action.setException(exception);
    assertEquals(exception, action.getException());
  }

  /**
   * test for BaseAction.getHourOptions
   */
  public void testGetHourOptions() {
    List<Option> options = action.getHourOptions();
    // One option per hour of the day, 0 to 23; label and value are both Interval.padZero of the
    // index.
    assertEquals(24, options.size());
    for (int i = 0; i < 24; i++) {
      assertEquals(options.get(i).getLabel(), Interval.padZero(i));
      assertEquals(options.get(i).getValue(), Interval.padZero(i));
    }
  }

  /**
   * test for BaseAction.getLocaleOptions
   */
  public void testGetLocaleOptions() {
    List<Option> options = action.getLocaleOptions();
    String[] languages = Locale.getISOLanguages();
    // iso-639 language codes; there are more iso-639 than what Java offers so compare to what is supported
    assertEquals(languages.length, options.size());
    // Passing a language code marks matching options selected; the loop fails on a second selected
    // option and the assert after it fails on none, so exactly one option must match de.
    options = action.getLocaleOptions("de");
    boolean selected = false;
    for (Option option : options) {
      if (option.isSelected()) {
        if (selected) {
          fail("More than one option selected");
        } else {
          selected = true;
        }
      }
    }
    assertTrue(selected);
  }

  /**
   * test for BaseAction.getMinuteOptions
   */
  public void testGetMinuteOptions() {
    List<Option> options = action.getMinuteOptions();
    // Same shape as the hour list but with 60 entries, for indices 0 to 59.
    assertEquals(60, options.size());
    for (int i = 0; i < 60; i++) {
      assertEquals(options.get(i).getLabel(), Interval.padZero(i));
      assertEquals(options.get(i).getValue(), Interval.padZero(i));
    }
  }

  /**
   * test for BaseAction.getDate
   */
  public void testDateNormal() {
    String formatString = "yyyy-MM-dd HH:mm:ss";
    // The expected text comes from SimpleDateFormat on the same instant, so the comparison holds
    // in whatever time zone the test runs.
    Date jan31_2007 = DateUtil.toDateNotNull("2007-01-31T13:30:02.123Z");
    SimpleDateFormat sdf = new SimpleDateFormat(formatString);
    String expected = sdf.format(jan31_2007);
    String date = action.getDate(jan31_2007, formatString);
    assertEquals(expected, date);
    // getDate accepts the same instant as a Date, as epoch milliseconds, and as a string of those
    // milliseconds, and every form must give the same text.
    date = action.getDate(jan31_2007.getTime(), formatString);
    assertEquals(expected, date);
    // also check the "raw" type getDate
    date = action.getDate(jan31_2007, formatString, false);
    assertEquals(expected, date);
    // Blanks before and after the millisecond string must not stop it from being read as the same
    // instant.
    date = action.getDate("  " + jan31_2007.getTime() + " ", formatString);
    assertEquals(expected, date);
  }

  /**
   * test for BaseAction.getDate
   */
  public void testDateNice() {
    // compute a date
    int daysDistance = 140;
    int hoursDistance = 7;
    // Going back 140 days and 7 hours from now gives an Interval whose day and hour counts fill
    // the two choice arguments of the pattern, so a 140-day, 7-hour interval would read 140 days,
    // 7 hours ago.
    Calendar calendar = Calendar.getInstance();
    Date now = calendar.getTime();
    calendar.add(Calendar.DAY_OF_MONTH, -daysDistance);
    calendar.add(Calendar.HOUR, -hoursDistance);
    Date then = calendar.getTime();
    Interval interval = new Interval(then, now);
    interval.setExtendedMode(true);
    // uses a format similar to the one in getDate
    String formatString = "{0,choice,1#1 day|1<{0} days}{1,choice,0#|1#, 1 hour|1<, {1} hours} ago";
    // create the text for reference date
    String expected = MessageFormat.format(formatString, interval.getDays(), interval.getHours());
    // The third argument true selects the relative form; getNiceDate must give the same text for a
    // Date, for epoch milliseconds and for a millisecond string with trailing blanks.
    String actual = action.getDate(then, formatString, true);
    assertEquals(expected, actual);
    actual = action.getNiceDate(then, formatString);
    assertEquals(expected, actual);
    actual = action.getNiceDate(then.getTime(), formatString);
    assertEquals(expected, actual);
    actual = action.getNiceDate(then.getTime() + "   ", formatString);
    assertEquals(expected, actual);
  }
    
  /**
   * test for BaseAction.getNiceMemory
   */
  public void testMemoryNice() {
    Integer userId = action.getSessionIntVal("userId");
    // A random size of up to about 12.3 billion bytes is formatted both ways; Misc.formatBytes
    // takes the locale plus 10, 4 and false, which are used as they stand.
    long memory = (long) (Math.random() * 12349876000L);
    // The locale is stored as a user property, and between cases the user is logged out and the id
    // put back before the next locale is set.
    service.setUserProperty(action.getUser(), "user.locale", Locale.ENGLISH.getLanguage());
    assertEquals(action.getNiceMemory(memory), Misc.formatBytes(memory, Locale.ENGLISH, 10, 4, false));
    action.logOut();
    action.session.put("userId", userId);
    memory = (long) (Math.random() * 12349876000L);
    service.setUserProperty(action.getUser(), "user.locale", Locale.GERMAN.getLanguage());
    assertNotSame(action.getNiceMemory(memory), Misc.formatBytes(memory, Locale.ENGLISH, 10, 4, false));
    action.logOut();
    action.session.put("userId", userId);
    memory = (long) (Math.random() * 12349876000L);
    service.setUserProperty(action.getUser(), "user.locale", Locale.JAPANESE.getLanguage());
    assertEquals(action.getNiceMemory(memory), Misc.formatBytes(memory, Locale.JAPANESE, 10, 4, false));
    action.logOut();
    action.session.put("userId", userId);
  }

  /**
   * test for BaseAction.getNotificationOptions
   */
  public void testEmailTargets() {
    // The list has one option more than the user's email targets: the first is the none label from
    // the text resources, and the targets follow from index 1.
    List<Option> options = action.getNotificationOptions();
    EmailTarget[] targets = service.listTargets(action.getUser());
    assertEquals(targets.length + 1, options.size());
    assertEquals(action.getText("advisors.currentSchedule.option.notifications.none"), 
        options.get(0).getLabel());
    for (int i = 1; i < targets.length; i++) {
      assertEquals(targets[i-1].getName(), options.get(i).getLabel());
    }
  }

  /**
   * test for BaseAction.getNow
   */
  public void testGetNow() {
    Integer userId = action.getSessionIntVal("userId");
    // Date.toString has second precision, so this check needs getNow and the new Date to fall
    // within the same second after logOut.
    action.logOut();
    assertEquals(new Date().toString(), action.getNow().toString());
    action.session.put("userId", userId);
  }

  /**
   * test for BaseAction.getNumServers
   */
  public void testGetNumServers() {
    // 14 is the number of servers in the fixture, the same count that testGetSelectedNode and
    // testSelectedServer check on service.listServers.
    assertEquals(14, action.getNumServers());
  }
    
  /**
   * test for BaseAction.getParentGroupId and BaseAction.setParentGroupId
   */
  public void testGetParentGroupId() {
    // A new action has no parent group, so the getter returns null until setParentGroupId is
    // called.
    assertNull(action.getParentGroupId());
    action.setParentGroupId(1234);
    assertEquals(new Integer(1234), action.getParentGroupId());
  }
    
  /**
   * test for BaseAction.getProductInfo
   */
  public void testGetProductInfo() {
    ProductInfo info = action.getProductInfo();
    assertNotNull(info);
    // Logging out both the test case and the action makes getProductInfo return null, and logging
    // in as admin brings back a valid info.
    assertTrue(info.isValidInfo());
    logOut();
    action.logOut();
    info = action.getProductInfo();
    assertNull(info);
    action.logOut();
    logIn("admin");
    info = action.getProductInfo();
    assertNotNull(info);
    assertTrue(info.isValidInfo());
  }
    
  /**
   * test for BaseAction.getRefreshOptions
   */
  public void testGetRefreshOptions() {
    List<Option> options = action.getRefreshOptions();
    // Seven refresh choices: the first has the string value -1 and is labelled with
    // NONE_OPTION_INT, then come 15, 30 and 45 labelled as seconds, and 60, 120 and 300 labelled
    // as 1, 2 and 5 minutes, i.e. the value divided by 60.
    assertEquals(7, options.size());
    assertEquals("-1", options.get(0).getValue());
    assertSameText("refresh.option.seconds", BaseAction.NONE_OPTION_INT, options.get(0).getLabelAsString());
    assertEquals(new Integer(15), options.get(1).getValue());
    assertSameText("refresh.option.seconds", new Integer(15), options.get(1).getLabelAsString());
    assertEquals(new Integer(30), options.get(2).getValue());
    assertSameText("refresh.option.seconds", new Integer(30), options.get(2).getLabelAsString());
    assertEquals(new Integer(45), options.get(3).getValue());
    assertSameText("refresh.option.seconds", new Integer(45), options.get(3).getLabelAsString());
    assertEquals(new Integer(60), options.get(4).getValue());
    assertSameText("refresh.option.minutes", new Integer(1), options.get(4).getLabelAsString());
    assertEquals(new Integer(120), options.get(5).getValue());
    assertSameText("refresh.option.minutes", new Integer(2), options.get(5).getLabelAsString());
    assertEquals(new Integer(300), options.get(6).getValue());
    assertSameText("refresh.option.minutes", new Integer(5), options.get(6).getLabelAsString());
  }
    
  /**
   * test for BaseAction.getRolesOptions
   */
  public void testRolesOptions() {
    // An empty string must give the same values and labels, in the same order, as the call with no
    // argument; passing dba must select only the option whose value is dba.
    List<Option> list1 = action.getRolesOptions();
    List<Option> list2 = action.getRolesOptions("");
    assertEquals(list1.size(), list2.size());
    for (int i = 0; i < list1.size(); i++) {
      assertEquals(list1.get(i).getValue(), list2.get(i).getValue());
      assertEquals(list1.get(i).getLabelAsString(), list2.get(i).getLabelAsString());
    }
    list2 = action.getRolesOptions("dba");
    for (Option option : list2) {
      if (option.getValue().equals("dba")) {
        assertTrue(option.isSelected());
      } else {
        assertFalse(option.isSelected());
      }
    }
  }
    
  /**
   * test for BaseAction.getSelectedGroupId and BaseAction.setGroupId
   */
  public void testGetSelectedGroupId() {
    Integer group = action.getSelectedGroupId();
    // A new action has no selected group; after setGroupId the getter returns that id. The fixture
    // user sees 6 groups.
    assertNull(group);
    GroupNameEntry groups[] = service.listGroups(action.getUser());
    assertEquals(6, groups.length);
    action.setGroupId(groups[0].getGroupId());
    group = action.getSelectedGroupId();
    assertEquals(group.intValue(), groups[0].getGroupId());
  }

  /**
   * test for BaseAction.getSelectedGroup and BaseAction.setGroupId
   */
  public void testGetSelectedGroup() {
    GroupNameEntry group = action.getSelectedGroup();
    assertNull(group);
    GroupNameEntry groups[] = service.listGroups(action.getUser());
    assertEquals(6, groups.length);
    action.setGroupId(groups[4].getGroupId());
    group = action.getSelectedGroup();
    assertEquals(group.getGroupId(), groups[4].getGroupId());
  }
    
  /**
   * test for BaseAction.getSelectedNode and BaseAction.setGroupId and BaseAction.setServerId
   */
  public void testGetSelectedNode() {
    GroupNameEntry groups[] = service.listGroups(action.getUser());
    assertEquals(6, groups.length);
    ServerEntry servers[] = service.listServers();
    assertEquals(14, servers.length);
    GroupNameEntry group = service.getGroupEntry("All Servers");
    // With nothing selected, the node text falls back to treeGroup followed by the All Servers
    // group id.
    String nodeText = action.getSelectedNode();
    assertEquals("treeGroup" + group.getGroupId(), nodeText);
    action.setGroupId(groups[4].getGroupId());
    nodeText = action.getSelectedNode();
    assertEquals("treeGroup" + groups[4].getGroupId(), nodeText);
    // Selecting a server switches the text to the server form: treeServer, the server id, a dot, a
    // dash, a dot, then Group and the parent group id.
    action.setServerId(servers[3].getServerId());
    nodeText = action.getSelectedNode();
    // Concatenating a null Integer yields the text null, so with no parent group set the expected
    // text ends in Groupnull.
    assertEquals("treeServer" + servers[3].getServerId() + "." +
        "-" + "." + "Group" + (Integer) null, nodeText);
    // Once a parent group is set, its id takes the place of null; group 4 in the fixture holds 3
    // servers.
    action.setParentGroupId(groups[4].getGroupId());
    servers = groups[4].getServers();
    assertEquals(3, servers.length);
    action.setServerId(servers[2].getServerId());
    nodeText = action.getSelectedNode();
    assertEquals("treeServer" + servers[2].getServerId() + "." + 
        "-" + "." + "Group" + groups[4].getGroupId(), nodeText);
  }

  /**
   * test for BaseAction.getSelectedServerId and BaseAction.getSelectedServer and 
   * BaseAction.setServerId and BaseAction.setGroupId
   */
  public void testSelectedServer() {
    Integer serverId = action.getSelectedServerId();
    assertNull(serverId);
    ServerEntry server = action.getSelectedServer();
    assertNull(server);
    ServerEntry servers[] = service.listServers();
    assertEquals(14, servers.length);
    action.setServerId(servers[3].getServerId());
    serverId = action.getSelectedServerId();
    assertEquals(servers[3].getServerId(), serverId.intValue());
    server = action.getSelectedServer();
    assertEquals(servers[3], server);
    // Choosing group id 0 after a server makes getSelectedServer return null, in line with
    // setGroupId dropping selectedServerId from the session as testSetGroupId checks.
    action.setGroupId(0);
    server = action.getSelectedServer();
    assertNull(server);
  }

  /**
   * test for BaseAction.getServerContext
   */
  public void testServerContext() {
    // The context names the most specific selection: All Servers by default, then the chosen
    // group's name, then the chosen server's name once a server is set.
    String context = action.getServerContext();
    assertEquals("All Servers", context);
    GroupNameEntry groups[] = service.listGroups(action.getUser());
    assertEquals(6, groups.length);
    ServerEntry servers[] = service.listServers();
    assertEquals(14, servers.length);
    action.setGroupId(groups[2].getGroupId());
    context = action.getServerContext();
    assertEquals(groups[2].getGroupName(), context);
    action.setServerId(servers[0].getServerId());
    context = action.getServerContext();
    assertEquals(servers[0].getServerName(), context);
  }

  /**
   * test for BaseAction.getServerInfo
   */
  public void testGetServerInfo() {
    ServerInfo info = action.getServerInfo();
    assertEquals(service.getServerInfo(), info);
  }

  /**
   * test for BaseAction.getTimeZoneOptions
   */
  public void testGetTimeZoneOptions() {
    List<Option> list1 = action.getTimeZoneOptions();
    List<Option> list2 = action.getTimeZoneOptions("");
    // An empty selection must yield the same list as the call with no argument.
    TestUtil.assertCollectionsEqual(list1, list2);
    NLS nls = NLS.getInstance();
    // The selected zone comes from the NLS resources; every zone id from TimeZoneUtils must appear
    // once, in the same order, labelled with its zone name.
    String selectedZone = nls.getString("timezone.Asia.Katmandu");
    list2 = action.getTimeZoneOptions(selectedZone);
    String[] zoneIds = TimeZoneUtils.getTimeZoneIds();
    assertEquals(zoneIds.length, list2.size());
    int i = 0;
    for (String zone : zoneIds) {
      String zoneName = TimeZoneUtils.getTimeZoneName(zone);
      assertEquals(zone, list2.get(i).getValue());
      assertEquals(zoneName, list2.get(i).getLabel());
      assertEquals(zone == selectedZone, list2.get(i).isSelected());
      i++;
    }
  }

  /**
   * test for BaseAction.getTree
   */
  public void testGetTree() {
    GroupNameEntry[] list1 = action.getTree();
    // getTree must return the same groups, in the same order, as getSortedGroups.
    GroupNameEntry[] list2 = action.getSortedGroups();
    TestUtil.assertArraysEqual(list1, list2);
  }

  /**
   * test for BaseAction.getUserLocale
   */
  public void testGetUserLocale() {
    logIn("Mike");
    Locale locale = action.getUserLocale();
    assertNotNull(locale);
    // A user without a locale property gets the JVM default locale; after user.locale is set to en
    // or de the action returns Locale.ENGLISH or Locale.GERMAN.
    assertEquals(Locale.getDefault(), locale);
    Integer userId = action.getSessionIntVal("userId");
    action.logOut();
    action.session.put("userId", userId);
    service.setUserProperty(action.getUser(), "user.locale", "en");
    locale = action.getUserLocale();
    assertNotNull(locale);
    assertEquals(Locale.ENGLISH, locale);
    action.logOut();
    action.session.put("userId", userId);
    service.setUserProperty(action.getUser(), "user.locale", "de");
    locale = action.getUserLocale();
    assertNotNull(locale);
    assertEquals(Locale.GERMAN, locale);
  }
    
  /**
   * test for BaseAction.getVersion
   */
  public void testGetVersion() {
    String version = action.getVersion();
    // The version shown is the application version taken from the server info.
    assertEquals(action.getServerInfo().getAppVersion(), version);
  }
    
  /**
   * test for BaseAction.isFirstRun
   */
  public void testFirstRun() {
    // The ui.firstRun property is stored as the text true or false, and isFirstRun follows it once
    // the user has been logged out and restored.
    service.setUserProperty(action.getUser(), "ui.firstRun", Boolean.toString(true));
    assertTrue(action.isFirstRun());
    Integer userId = action.getSessionIntVal("userId");
    action.logOut();
    action.session.put("userId", userId);
    service.setUserProperty(action.getUser(), "ui.firstRun", Boolean.toString(false));
    assertFalse(action.isFirstRun());
  }
              
  /**
   * test for BaseAction.setSave, BaseAction.setUpdate, BaseAction.setReset,
   *   BaseAction.setCancel, BaseAction.setDelete, and BaseAction.setSubmit
   */
  public void testActionInput() {
    // Each setter stores its own name, not the text it receives, as the update case shows; a
    // second call of the same setter leaves the value alone, while a different setter replaces it.
    action.setSubmit("submit");
    assertEquals("submit", action.action);
    // setting these variables after the first is set should fail
    action.setSubmit("blah");
    assertEquals("submit", action.action);
    action.setDelete("delete");
    assertEquals("delete", action.action);
    action.setDelete("blah");
    assertEquals("delete", action.action);
    action.setCancel("cancel");
    assertEquals("cancel", action.action);
    action.setCancel("blah");
    assertEquals("cancel", action.action);
    action.setReset("reset");
    assertEquals("reset", action.action);
    action.setReset("blah");
    assertEquals("reset", action.action);
    action.setSave("save");
    assertEquals("save", action.action);
    action.setSave("blah");
    assertEquals("save", action.action);
    action.setUpdate("udpate");
    assertEquals("update", action.action);
    action.setUpdate("blah");
    assertEquals("update", action.action);
  }
        
  /**
   * test for BaseAction.setGroupId
   */
  public void testSetGroupId() {
    action.setGroupId(1);
    assertEquals(new Integer(1), action.getSelectedGroupId());
    // Choosing a group removes parentGroupId and selectedServerId from the session, so an earlier
    // server or parent choice does not survive the new group.
    setSessionValue("parentGroupId", new Integer(111));
    setSessionValue("selectedServerId", new Integer(222));
    action.setGroupId(2);
    assertEquals(new Integer(2), action.getSelectedGroupId());
    assertFalse(sessionContains("parentGroupId"));
    assertFalse(sessionContains("selectedServerId"));
    // check the side effect of clearing the page filters
    action.setFilter(BaseAction.class.getName(), "page", "foo");
    action.setFilter(Events.class.getName(), "page", "bar");
    // setGroupId keeps the page filter stored under BaseAction's name but clears the one stored
    // under Events, whose lookup then falls back to the default nothing.
    action.setGroupId(3);
    assertEquals(new Integer(3), action.getSelectedGroupId());
    Object filter = action.getFilter(BaseAction.class.getName(), "page", "nothing");
    assertEquals("foo", filter);
    filter = action.getFilter(Events.class.getName(), "page", "nothing");
    assertEquals("nothing", filter);
  }
    
  /**
   * test for BaseAction.setParentGroupId and BaseAction.getParentGroupId
   */
  public void testSetParentGroupId() {
    action.setParentGroupId(111);
    assertEquals(new Integer(111), action.getParentGroupId());
  }
    
  /**
   * test for BaseAction.setServerId
   */
  public void testSetServerId() {
    action.setServerId(1);
    assertEquals(new Integer(1), action.getSelectedServerId());
    // Choosing a server removes selectedGroupId from the session, and the page filter side effect
    // below is the same as for setGroupId.
    setSessionValue("selectedGroupId", new Integer(111));
    action.setServerId(2);
    assertEquals(new Integer(2), action.getSelectedServerId());
    assertFalse(sessionContains("selectedGroupId"));
    // check the side effect of clearing the page filters
    action.setFilter(BaseAction.class.getName(), "page", "foo");
    action.setFilter(Events.class.getName(), "page", "bar");
    action.setServerId(3);
    assertEquals(new Integer(3), action.getSelectedServerId());
    Object filter = action.getFilter(BaseAction.class.getName(), "page", "nothing");
    assertEquals("foo", filter);
    filter = action.getFilter(Events.class.getName(), "page", "nothing");
    assertEquals("nothing", filter);
  }

  /**
   * test for BaseAction.stripSeconds
   */
  public void testStripSeconds() {
    // stripSeconds must agree with Interval.stripSeconds for both a full date-time and a time of
    // day alone.
    assertEquals(Interval.stripSeconds("2007-07-03 11:11:11"), action.stripSeconds("2007-07-03 11:11:11"));
    assertEquals(Interval.stripSeconds("11:12:11"), action.stripSeconds("11:12:11"));
  }
    
  /**
   * test for BaseAction.truncate
   */
  public void testTruncate() {
    // truncate must agree with Str.truncate both when the text is longer than 5 characters and
    // when it is shorter.
    assertEquals(Str.truncate("ABCDEFGHIJK", 5), (action.truncate("ABCDEFGHIJK", 5)));
    assertEquals(Str.truncate("X", 5), action.truncate("X", 5));
  }
}
