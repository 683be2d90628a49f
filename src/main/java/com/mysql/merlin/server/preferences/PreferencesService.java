package com.mysql.merlin.server.preferences;

import com.mysql.etools.exception.MySQLNetworkUserDoesNotExistException;
import com.mysql.merlin.server.MerlinService;
import com.mysql.merlin.server.monitors.dao.Notify;
import com.mysql.merlin.server.network.dao.MySQLNetworkUser;
import com.mysql.merlin.server.preferences.dao.Property;
import com.mysql.merlin.server.security.dao.UserEntry;
import com.mysql.util.Interval;
import com.mysql.util.TEA;
import com.mysql.util.jdbctemplate.RowNotFoundException;

import java.util.TimeZone;

/**
 * Makes the user and server preferences available to the server. Also provides
 * high level access to the system's e-mail account prefs.
 * 
 */
public class PreferencesService extends MerlinService {
    /**
     * @param symmetricSwizzler
     *            a TEA instance that will be used to encrypt/decrypt passwords
     */
    public PreferencesService(TEA symmetricSwizzler) {
        // The same TEA instance encrypts in the setters and decrypts in the getters, so an
        // smtp.password stored through this service reads back as the text that was given.
        this.symmetricSwizzler = symmetricSwizzler;
    }

    private TEA symmetricSwizzler;

    /**
     * Gets the current value for a user preference.<br>
     * <i>NOTE: It will decrypt the e-mail password when returning.</i>
     * 
     * @param user
     *            the user for whom to get the property from
     * @param propName
     *            the name of the property
     * 
     * @return a Property object, the value of which will be null if none is set
     */
    public Property getUserProperty(UserEntry user, String propName) {
        // A property that was never set comes back with a null value, so the null check below
        // leaves it alone rather than decrypting it.
        Property property = rc.dbOps().getUserProperty(user, propName);
        // Only smtp.password is stored encrypted. Every other user property is returned exactly as
        // stored.
        if (propName.equals("smtp.password")) {
            String encrypted = property.getPropValue();
            if (encrypted != null) {
                // The clear text replaces the stored value in the returned Property. Passing it
                // back to setUserProperty encrypts it again, so a get-then-set round trip stays
                // consistent.
                property.setPropValue(symmetricSwizzler.decrypt(encrypted));
            }
        }
        return property;
    }

    /**
     * Get the current value of a user property, interpreted as a string.
     * 
     * @see #getUserProperty(UserEntry, String)
     * @param user
     *            a valid user
     * @param propertyName
     *            the name of the property
     * @return the value of the property or null if not found or cannot be inferred.
     */
    public String getUserPropertyAsString(UserEntry user, String propertyName) {
        Property property = getUserProperty(user, propertyName);
        // This guards a null Property. A null value inside a Property passes through as null.
        if (property == null) {
            return null;
        }
        return property.getPropValue();
    }

    /**
     * Get the current value of a user property, interpreted as an int.
     * 
     * @see #getUserProperty(UserEntry, String)
     * @param user
     *            a valid user
     * @param propertyName
     *            the name of the property
     * @return the value of the property or null if not found or cannot be inferred as an int.
     */
    public Integer getUserPropertyAsInt(UserEntry user, String propertyName) {
        String value = getUserPropertyAsString(user, propertyName);
        if (value == null) {
            return null;
        }
        try {
            // Values such as " 5", "5.0" or "2147483648" do not parse as an int and yield null.
            return Integer.parseInt(value);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Get the current value of a user property, interpreted as a boolean.
     * 
     * @see #getUserProperty(UserEntry, String)
     * @param user
     *            a valid user
     * @param propertyName
     *            the name of the property
     * @return the value of the property or null if not found or cannot be inferred as a boolean.
     */
    public Boolean getUserPropertyAsBoolean(UserEntry user, String propertyName) {
        String value = getUserPropertyAsString(user, propertyName);
        if (value == null) {
            return null;
        }
        try {
            // Boolean.parseBoolean gives true only for "true" in any case. Every other string,
            // including "yes" and "", gives false.
            return Boolean.parseBoolean(value);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Sets a user preference value. The value is stored as passed in, except for the e-mail password, which will be
     * encrypted before being saved, and the user time zone, which is validated first.<br>
     * <i>Note: When setting a property with the name smtp.password, the value will be encrypted with a
     * symmetric key before being persisted.</i>
     * 
     * @param user
     *            the user for whom to set the property
     * @param propName
     *            the name of the property
     * @param propValue
     *            the value of the property
     * @return null
     * @throws IllegalArgumentException
     *             if a user time zone is set to an unknown ID
     */
    public String setUserProperty(UserEntry user, String propName, String propValue) {
        // Only the password is transformed before storage. A time zone is checked but stored
        // unchanged, and any other name is stored verbatim.
        if (propName.equals("smtp.password")) {
            propValue = symmetricSwizzler.encrypt(propValue);
        } else if (propName.equals("user.timezone")) {
            // This throws before anything is written, so an invalid zone leaves the previous value
            // in place.
            validateTimezone(propValue);
        }

        rc.dbOps().setUserProperty(user, propName, propValue);
        // Always returns null.
        return null;
    }

    /*
     * Determine if a timezone ID is valid. A timezone ID is valid if: - it is GMT - a TimeZone with the ID is found and the ID is
     * not GMT. This uses getID() because that is what we compare with the provided value on the next step.
     * 
     * @param tzid the timeZone ID to validate @throws IllegalArgumentException if the value is invalid
     */
    private void validateTimezone(String tzid) {
        // getTimeZone never returns null. An unrecognised ID such as "XYZ" resolves to GMT, and
        // that is the only sign of failure. A custom offset like "GMT+1" resolves to "GMT+01:00"
        // and is accepted.
        TimeZone tz = TimeZone.getTimeZone(tzid);
        /*
         * If the found ID is GMT but the provided one is not, it is invalid. If the provided one is really GMT, it will be
         * allowed. For more info on this behavior, refer to the docs of getTimeZone()
         */
        if (tz.getID().equals("GMT") && !tzid.equals("GMT")) {
            // The message names the rejected ID, and PreferencesServiceTest checks that it does.
            String message = nls().getString("InvalidTimezone", tzid);
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * The password is stored as given, with no encryption. ID 0 matches what
     * getGlobalMySQLNetworkUser returns.
     */
    public MySQLNetworkUser setGlobalMySQLNetworkUser(String userName, String md5Password) {
        rc.dbOps().setServerProperty("network.username", userName);
        rc.dbOps().setServerProperty("network.md5password", md5Password);
        return new MySQLNetworkUser(0, userName, md5Password);
    }

    public MySQLNetworkUser getGlobalMySQLNetworkUser() {
        String userName = rc.dbOps().getServerProperty("network.username").getPropValue();
        String userPass = rc.dbOps().getServerProperty("network.md5password").getPropValue();
        // A missing username means there is no global user, whatever the password property holds.
        if (userName == null) {
            throw new MySQLNetworkUserDoesNotExistException("<global>");
        }
        return new MySQLNetworkUser(0, userName, userPass);
    }

    public void clearGlobalMySQLNetworkUser() {
        // getGlobalMySQLNetworkUser treats a missing username as no user, so removing the username
        // alone makes that method throw.
        clearServerProperty("network.username");
    }

    public void clearServerProperty(String prop) {
        rc.dbOps().clearServerProperty(prop);
    }

    /**
     * Gets a server preference value. If no row is found it will return a Property with an empty string.<br>
     * <i>Note: When getting a property with the name smtp.password, the value is decrypted when returned.</i>
     * 
     * @param propName
     *            the name of the property
     * @return the Property object
     */
    public Property getServerProperty(String propName) {
        try {
            Property property = rc.dbOps().getServerProperty(propName);
            String value = property.getPropValue();
            if (value != null) {
                // the stored password is encrypted
                if (propName.equals("smtp.password")) {
                    property.setPropValue(symmetricSwizzler.decrypt(value));
                }
            }
            return property;
        } catch (RowNotFoundException e) {
            // A missing row yields an empty string here, whereas an unset user property yields a
            // null value.
            return new Property(propName, "");
        }
    }

    /**
     * Gets the current value of a server preference, interpreted as a string.
     * 
     * @see #getServerProperty(String)
     * @param propertyName
     *            the name of the property
     * @return the value of the property or null if not found or cannot be inferred.
     */
    public String getServerPropertyAsString(String propertyName) {
        Property property = getServerProperty(propertyName);
        if (property == null) {
            return null;
        }
        return property.getPropValue();
    }

    /**
     * Gets the current value of a server preference, interpreted as an int.
     * 
     * @see #getServerProperty(String)
     * @param propertyName
     *            the name of the property
     * @return the value of the property or null if not found or cannot be inferred as an int.
     */
    public Integer getServerPropertyAsInt(String propertyName) {
        String value = getServerPropertyAsString(propertyName);
        if (value == null) {
            return null;
        }
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Gets the current value of a server preference, interpreted as a boolean.
     * 
     * @see #getServerProperty(String)
     * @param propertyName
     *            the name of the property
     * @return the value of the property or null if not found or cannot be inferred as a boolean.
     */
    public Boolean getServerPropertyAsBoolean(String propertyName) {
        String value = getServerPropertyAsString(propertyName);
        if (value == null) {
            return null;
        }
        try {
            return Boolean.parseBoolean(value);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Sets a server preference. <br>
     * <i>Note: When setting a property with the name smtp.password, the value will be encrypted with a
     * symmetric key before being persisted.</i>
     * 
     * @param propName
     *            the name of the property
     * @param propValue
     *            the value of the property
     * 
     */
    public void setServerProperty(String propName, String propValue) {
        if (propName.equals("smtp.password")) {
            propValue = symmetricSwizzler.encrypt(propValue);
        } else if (propName.equals("inventory.frequency")) {
            // Update the calendar with the values for the inventory
            if (str().nullOrEmpty(propValue)) {
                // A null or empty frequency is replaced by "00:00:00", and that default is what
                // gets stored.
                propValue = "00:00:00";

            }
            // If Interval rejects the value, the exception stops the method before the schedules
            // or the property are written.
            Interval interval = new Interval(propValue);
            // change the interval on all schedules from type INVENTORY.
            rc.dbOps().updateInventorySchedules(interval);
        }
        // This runs after the schedule update, so if that update throws, the new frequency is not
        // stored.
        rc.dbOps().setServerProperty(propName, propValue);
    }

    /**
     * Sets a server preference.
     * 
     * @param propName
     *            the name of the property
     * @param propValue
     *            the value of the property
     */
    public void setServerProperty(String propName, boolean propValue) {
        // This goes through the String overload so the smtp.password and inventory.frequency
        // handling still applies; true is stored as "true".
        this.setServerProperty(propName, Boolean.toString(propValue));
    }

    /**
     * Sets a server preference.
     * 
     * @param propName
     *            the name of the property
     * @param propValue
     *            the value of the property
     */
    public void setServerProperty(String propName, int propValue) {
        // Stored in decimal form, e.g. 60 becomes "60".
        this.setServerProperty(propName, Integer.toString(propValue));
    }

    /**
     * Retrieves the e-mail account used by the monitor to send notification messages. This method is specifically for the use of
     * the Monitor.
     * 
     * @return a Notify holding the e-mail settings, or one with empty values if they cannot be found
     */
    public Notify getSystemEmailCredentials() {
        try {
            String smtp_to = rc.dbOps().getServerProperty("email.to").getPropValue();
            String smtp_from = rc.dbOps().getServerProperty("email.from").getPropValue();
            String smtp_server = rc.dbOps().getServerProperty("smtp.server").getPropValue();
            String smtp_account = rc.dbOps().getServerProperty("smtp.login").getPropValue();
            // This reads the raw stored cipher text rather than going through getServerProperty,
            // which is why it is decrypted here.
            String cypherPassword = rc.dbOps().getServerProperty("smtp.password").getPropValue();
            String smtp_password = "";
            // An unset password becomes "" rather than null.
            if (cypherPassword != null) {
                smtp_password = symmetricSwizzler.decrypt(cypherPassword);
            }
            // isJavaMailTlsEnabled and isJavaMailDebugEnabled fall back to their defaults when the
            // property is unset, instead of reaching the catch below.
            return new Notify(smtp_to, smtp_from, smtp_server, smtp_account, smtp_password, isJavaMailTlsEnabled(),
                    isJavaMailDebugEnabled(), rc);

        } catch (RowNotFoundException e) {
            // A missing row for any of the five reads yields empty fields with both TLS and debug
            // off, even though isJavaMailTlsEnabled would default to true.
            return new Notify("", "", "", "", "", false, false, rc);
        }
    }

    /**
     * Retrieves the value for the notification.debug.enabled property. If the property has not yet been set, or does not have a
     * valid boolean value, this method returns <code>false</code>.
     * 
     * @return whether JavaMail debugging is enabled
     */
    public boolean isJavaMailDebugEnabled() {
        final String prop = "notification.debug.enabled";
        Boolean debugEnabled = getServerPropertyAsBoolean(prop);
        if (debugEnabled == null)
            return false;
        return debugEnabled;
    }

    /**
     * Retrieves the value for the notification.tls.enabled property. If the property has not yet been set, this method returns
     * <code>true</code>, so TLS is enabled by default until a user explicitly disables it.
     * 
     * @return whether TLS is enabled for JavaMail
     */
    public boolean isJavaMailTlsEnabled() {
        final String prop = "notification.tls.enabled";
        String tlsValue = getServerPropertyAsString(prop);
        // Unset or empty means TLS is on. "false", or any other value that is not "true", turns it off.
        if (str().nullOrEmpty(tlsValue))
            return true;
        return Boolean.parseBoolean(tlsValue);
    }

    /**
     * Indicates if notifications have been enabled.
     * 
     * @return <code>true</code> if the notification.enabled system property is "true". <code>false</code> otherwise.
     */
    public boolean isNotificationEnabled() {
        // Boolean.getBoolean reads a JVM system property, not the database. PreferenceOperations
        // mirrors server properties into system properties, so a stored value becomes visible here
        // after loading or setting.
        return Boolean.getBoolean("notification.enabled");
    }

    /**
     * Indicates if SNMP has been enabled.
     * 
     * @return <code>true</code> if SNMP is enabled. <code>false</code> otherwise.
     */
    public boolean isSnmpEnabled() {
        return Boolean.getBoolean("snmp.enabled");
    }
}
