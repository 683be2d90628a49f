/*
 * Contract for an account that can check a password, carry a name and role, keep key-value
 * preferences and report its time zone; it also extends Cacheable.
 */
package com.mysql.etools.scratch.bo;

import java.util.TimeZone;

public interface User extends Cacheable {
    int getId();

    boolean validate(String password);

    void setPassword(String password);

    String getName();

    void setName(String name);

    String getRole();

    void setRole(String role);

    String getPreference(String key);

    void setPreference(String key, String value);

    void deletePreference(String key);

    TimeZone getTimeZone();
}
