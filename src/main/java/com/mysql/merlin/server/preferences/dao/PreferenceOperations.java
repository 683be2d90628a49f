package com.mysql.merlin.server.preferences.dao;

import com.mysql.merlin.server.ResourceContainer;
import com.mysql.merlin.server.db.GeneralOperations;
import com.mysql.merlin.server.db.VoidDatabaseAction;
import com.mysql.merlin.server.security.dao.UserEntry;
import com.mysql.util.jdbctemplate.JDBCTemplate;
import com.mysql.util.jdbctemplate.RowToObjectMapper;
import com.mysql.util.jdbctemplate.StringMapper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * Contains all database operations related to preferences.
 * 
 */
public class PreferenceOperations extends GeneralOperations {
    // Constants
    public static final String USER_PREFS_TABLE = "preferences";
    public static final String SYSTEM_PROPS_TABLE = "properties";

    // SQLs
    private final String INSERT_USER_PREF = getSql("insert_user_pref");
    private final String UPDATE_USER_PREF = getSql("update_user_pref");
    private final String SELECT_USER_PREFS = getSql("select_user_prefs");
    private final String DELETE_USER_PREF = getSql("delete_user_pref");

    private final String SELECT_SERVER_PREFS = getSql("select_server_prefs");
    private final String DELETE_SERVER_PREF = getSql("delete_server_pref");
    private final String SELECT_SERVER_PREF = getSql("select_server_pref");
    private final String INSERT_SERVER_PREF = getSql("insert_server_pref");
    private final String UPDATE_SERVER_PREF = getSql("update_server_pref");

    /**
     * Maps user ID to a map of property name to value. Every access runs under this object's
     * monitor, either in a synchronized method or through the mapper while a synchronized load
     * holds it.
     */
    private Map<Integer, Map<String, String>> userProperties;

    /**
     * Fills the in-memory mapping of user preferences, one row at a time.
     */
    private final RowToObjectMapper<Integer> userPrefMapper = new RowToObjectMapper<Integer>() {
        public Integer rowToObject(ResultSet rs) throws SQLException {
            // first val is the user ID, then prop name and then prop value
            Integer userId = new Integer(rs.getInt(1));
            String propertyName = rs.getString(2);
            String propertyValue = rs.getString(3);

            ensureMapForUser(userId);
            Map<String, String> map = userProperties.get(userId);
            map.put(propertyName, propertyValue);
            // The cache is filled as a side effect, and the returned ID is only the mapper's
            // result.
            return userId;
        }

    };

    private final RowToObjectMapper<String> systemPrefMapper = new RowToObjectMapper<String>() {

        @Override
        public String rowToObject(ResultSet rs) throws SQLException {
            // first val is the prop name and then prop value
            String propertyName = rs.getString(1);
            String propertyValue = rs.getString(2);

            // this makes sure the system properties are set at startup
            System.setProperty(propertyName, propertyValue);
            return propertyName;
        }

    };

    /**
     * Initializes the cache of preferences.
     * 
     * @param rc
     */
    public PreferenceOperations(ResourceContainer rc) {
        super(rc);
        // This must exist before loadCaches runs, because userPrefMapper writes into it.
        this.userProperties = new HashMap<Integer, Map<String, String>>();
        loadCaches();
    }

    /**
     * Loads the DAO caches from the database.
     */
    private void loadCaches() {

        execute(new VoidDatabaseAction() {

            @Override
            public void exec(JDBCTemplate jdbc) {
                // Both loads run inside a single database action.
                loadUserPreferencesCache(jdbc);
                loadSystemPreferencesCache(jdbc);
            }
        });

    }

    /**
     * Loads the user preferences from the database into memory once all at once. Opposed to doing many queries, filter and get
     * actions.
     */
    private synchronized void loadUserPreferencesCache(JDBCTemplate jdbc) {
        jdbc.executeQuery(SELECT_USER_PREFS, userPrefMapper);
    }

    /**
     * Loads the server properties from the database into memory once all at once.
     */
    private synchronized void loadSystemPreferencesCache(JDBCTemplate jdbc) {
        jdbc.executeQuery(SELECT_SERVER_PREFS, systemPrefMapper);
    }

    // USER PROPERTIES ***********************************************************

    /**
     * Stores a user property in the database and in the cache.
     */
    public void setUserProperty(final UserEntry user, final String propName, final String propValue) {
        execute(new VoidDatabaseAction() {
            @Override
            public void exec(JDBCTemplate jdbc) {
                setUserProperty(jdbc, user, propName, propValue);
            }
        });
    }

    /**
     * Stores a user property using the given template, updating the row if the property is already cached.
     */
    public synchronized void setUserProperty(JDBCTemplate jdbc, UserEntry user, String propName, String propValue) {
        // Whether to UPDATE or INSERT is decided from the cache alone, so the cache must hold
        // every stored row for the user, as loadCaches ensures at construction.
        Integer userId = new Integer(user.getUserId());
        ensureMapForUser(userId);
        Map<String, String> usersPrefs = userProperties.get(userId);

        String sql;
        Object[] params;
        if (usersPrefs.containsKey(propName)) {
            sql = UPDATE_USER_PREF;
            // Parameter order differs: UPDATE takes value, user ID, name, while INSERT takes user
            // ID, name, value.
            params = new Object[] { propValue, userId, propName };
        } else {
            sql = INSERT_USER_PREF;
            params = new Object[] { userId, propName, propValue };
        }
        jdbc.executeUpdate(sql, params);

        // If executeUpdate throws, the cache is not updated.
        usersPrefs.put(propName, propValue);
    }

    private synchronized void ensureMapForUser(Integer userId) {
        if (!userProperties.containsKey(userId)) {
            userProperties.put(userId, new HashMap<String, String>());
        }

    }

    /**
     * Returns the cached user property; its value is null if none is set.
     */
    public synchronized Property getUserProperty(UserEntry user, String propName) {
        // Reads only the cache and never the database. An unknown user or property gives a
        // Property with a null value, never a null Property.
        Integer userId = new Integer(user.getUserId());
        if (!userProperties.containsKey(userId)) {
            return new Property(propName, null);
        }
        return new Property(propName, userProperties.get(userId).get(propName));
    }

    /**
     * Removes a user property from the database and from the cache.
     */
    public void clearUserProperty(final UserEntry user, final String propName) {
        execute(new VoidDatabaseAction() {
            @Override
            public void exec(JDBCTemplate jdbc) {
                clearUserProperty(jdbc, user, propName);
            }
        });
    }

    /**
     * Removes a user property using the given template.
     */
    private synchronized void clearUserProperty(JDBCTemplate jdbc, UserEntry user, String propName) {
        jdbc.executeUpdate(DELETE_USER_PREF, new Object[] { user.getUserId(), propName });
        // This ensures the map exists so that remove cannot hit null when nothing was cached for
        // the user.
        ensureMapForUser(user.getUserId());
        Map<String, String> usersPrefs = userProperties.get(user.getUserId());
        usersPrefs.remove(propName);
    }

    // SERVER PROPERTIES **************************************************************

    /**
     * Stores an int server property.
     */
    public void setServerProperty(final String propName, final int propValue) {
        execute(new VoidDatabaseAction() {
            @Override
            public void exec(JDBCTemplate jdbc) {
                // An int is stored in decimal form, e.g. 30 becomes "30".
                setServerProperty(jdbc, propName, propValue + "");
            }
        });
    }

    /**
     * Stores a server property.
     */
    public void setServerProperty(final String propName, final String propValue) {
        execute(new VoidDatabaseAction() {
            @Override
            public void exec(JDBCTemplate jdbc) {
                setServerProperty(jdbc, propName, propValue);
            }
        });
    }

    /**
     * Stores a server property using the given template and mirrors it as a system property.
     */
    public synchronized void setServerProperty(JDBCTemplate jdbc, String propName, String propValue) {
        String sql;
        Object[] params;
        // Unlike user properties, existence is checked against the database with a SELECT on every
        // write, not against a cache.
        if (jdbc.getSingleObject(SELECT_SERVER_PREF, new Object[] { propName }, new StringMapper()) == null) {
            sql = INSERT_SERVER_PREF;
            params = new Object[] { propName, propValue };
        } else {
            sql = UPDATE_SERVER_PREF;
            // UPDATE takes value then name, while INSERT takes name then value.
            params = new Object[] { propValue, propName };
        }
        jdbc.executeUpdate(sql, params);
        // The system property is set only after the database write returns, and getServerProperty
        // reads the value from here.
        System.setProperty(propName, propValue);

    }

    /**
     * Removes a server property.
     */
    public void clearServerProperty(final String propName) {
        execute(new VoidDatabaseAction() {
            @Override
            public void exec(JDBCTemplate jdbc) {
                clearServerProperty(jdbc, propName);
            }
        });
    }

    /**
     * Removes a server property using the given template, including its system property.
     */
    private synchronized void clearServerProperty(JDBCTemplate jdbc, String propName) {
        jdbc.executeUpdate(DELETE_SERVER_PREF, new Object[] { propName });
        // Afterwards getServerProperty returns a Property with a null value.
        System.clearProperty(propName);
    }

    /**
     * Returns a server property as held in the system properties.
     */
    public synchronized Property getServerProperty(String propName) {
        // No database read. Any JVM system property with this name is returned, including ones set
        // with -D, and an absent one gives a null value.
        return new Property(propName, System.getProperty(propName));
    }

}
