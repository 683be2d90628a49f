/*
 * Presents a UserEntry through the User interface: id, name and role are read from the wrapped
 * entry, and preferences are read and written through PreferencesService keyed by that entry.
 * Renaming, password and role changes, and password validation are not supported and throw
 * NotImplementedException.
 */
package com.mysql.merlin.server.security.dao;

import com.mysql.etools.scratch.bo.User;
import com.mysql.merlin.exception.NotImplementedException;
import com.mysql.merlin.server.preferences.PreferencesService;

import java.util.TimeZone;

public class UserEntryAdaptor implements User {

  private final UserEntry user;
  private final PreferencesService prefs;
  
  public UserEntryAdaptor(UserEntry user, PreferencesService prefs) {
    this.user = user;
    this.prefs = prefs;
  }
  
  public void deletePreference(String prefName) {
    // Deleting is done by writing a null value for the preference.
    prefs.setUserProperty(user, prefName, null);
  }

  public int getId() {
    return user.getUserId();
  }

  public String getName() {
    return user.getUserName();
  }

  public String getPreference(String prefName) {
    return prefs.getUserPropertyAsString(user, prefName);
  }

  public String getRole() {
    return user.getUserRole();
  }

  public void setName(String name) {
    throw new NotImplementedException();
  }

  public void setPassword(String password) {
    throw new NotImplementedException();
  }

  public void setPreference(String prefName, String value) {
    prefs.setUserProperty(user, prefName, value);
  }

  public void setRole(String role) {
    throw new NotImplementedException();
  }

  public boolean validate(String password) {
    throw new NotImplementedException();
  }

  /**
   * Uses the "user.timezone" preference when it is non-empty, else the JVM default;
   * TimeZone.getTimeZone yields GMT for an ID it does not recognise.
   */
  public TimeZone getTimeZone() {
    String tzid = getPreference("user.timezone");
    final TimeZone tz;
    if (prefs.str().notNullOrEmpty(tzid)) {
      tz = TimeZone.getTimeZone(tzid);
    } else {
      tz = TimeZone.getDefault();
    }
    return tz;
  }

}
