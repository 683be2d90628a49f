/*
 * Writes and reads attribute values with native SQL run in Hibernate transactions, and notifies
 * registered listeners after each write. The six statements are loaded once in the constructor
 * from a properties resource located beside DbDcReaderWriter, so both classes use the same SQL,
 * and a missing key makes construction fail. A save picks its statement by the value's storage
 * type (String, Long or Double), runs it, and then schedules listener notification on the resource
 * container instead of calling listeners inline. A read runs the matching query and converts each
 * returned cell to the requested type.
 */
package com.mysql.etools.scratch.pom.hib;

import com.mysql.etools.scratch.pom.AttributeListener;
import com.mysql.etools.scratch.pom.AttributeValue;
import com.mysql.etools.scratch.pom.DcReaderWriter;
import com.mysql.etools.scratch.pom.db.DbDcReaderWriter;
import com.mysql.merlin.server.ResourceContainer;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.hibernate.Query;

/**
 * Store metrics data in the data warehouse via hibernate
 */
public class HibDcReaderWriter implements DcReaderWriter {
    
    private final ResourceContainer rc;
    private final HibernateExecutor executor;
    private final String saveString;
    private final String saveLong;
    private final String saveDouble;
    private final String getStrings;
    private final String getLongs;
    private final String getDoubles;
    /**
     * Keyed by SupportedAttribute id; each set holds the listeners for that attribute.
     */
    private Map<Integer, Set<AttributeListener>> listeners;
    
    public HibDcReaderWriter(HibernateExecutor executor, ResourceContainer rc) {
        this.executor = executor;
        this.rc = rc;
        listeners = new HashMap<Integer, Set<AttributeListener>>();
        Properties props = new Properties();
        try {
            // The resource name is the short class name of DbDcReaderWriter plus ".props",
            // resolved relative to that class.
            String propName = rc.str().shortClassName(DbDcReaderWriter.class) + ".props";
            InputStream is = DbDcReaderWriter.class.getResourceAsStream(propName);
            // The stream is closed in finally whether load succeeds or throws; the null check
            // covers a resource that was not found.
            try {
                props.load(is);
            } finally {
                if (is != null) {
                    is.close();
                }//if
            }//finally
        } catch (IOException e) {
            // Read and close failures are rethrown unchecked, so the constructor declares no
            // IOException.
            throw new RuntimeException(e);
        }//catch
        // Each lookup throws if its key is absent, so a bad properties file stops construction
        // instead of failing on the first save or read.
        saveString = getSql("instance.saveString",  props);
        saveLong   = getSql("instance.saveLong",    props);
        saveDouble = getSql("instance.saveDouble",  props);
        getStrings = getSql("instance.getStrings",  props);
        getLongs   = getSql("instance.getLongs",    props);
        getDoubles = getSql("instance.getDoubles",  props);
    }//constructor
    
    /**
     * Checked-access to sql statement in the properties file.
     */
    private String getSql(String key, Properties props) {
        String sql = props.getProperty(key);
        if (sql == null) {
            String msg = "'" + key + "' sql statement not found. " +
                    "Check " + rc.str().shortClassName(DbDcReaderWriter.class) + ".props";
            throw new RuntimeException(msg);
        }//if
        return sql;
    }//getSql
    
    /**
     * Creates the set the first time an attribute id is seen. Adding the same listener again has
     * no effect because it is a set.
     */
    void addListener(SupportedAttribute attr, AttributeListener al) {
        Set<AttributeListener> set = listeners.get(attr.getId());
        if (set == null) {
            set = new HashSet<AttributeListener>();
            set.add(al);
            listeners.put(attr.getId(), set);
        }//if
        set.add(al);
    }//addListener
    
    /**
     * The row is written synchronously in its own transaction, and notification is queued only
     * after asTransaction returns. Listeners therefore run later through rc.scheduleRunnable and
     * see a value that is already saved. If the save throws, no notification is scheduled.
     */
    public void saveAttribute(final SupportedAttribute attr, final AttributeValue av) {
        String sql = sqlForValue(av);
        saveAttribute(attr, sql, av);
        rc.scheduleRunnable(new Runnable() {
            public void run() {
                notifyListeners(attr, av);
            }
            @Override
            public String toString() {
                return "notifyListeners:" + attr + ": " + av;
            }
        });
    }//saveAttribute
    
    private void notifyListeners(SupportedAttribute sa, AttributeValue attributeValue) {
        Set<AttributeListener> lset = listeners.get(sa.getId());
        if (lset != null) {
            for(AttributeListener l : lset) {
                // Each listener call is guarded, so a failing listener is logged under "Advisors"
                // and the remaining listeners still run.
                try {
                    l.saved(sa.getInstance(), attributeValue);
                } catch (Throwable t) {
                    rc.log("Advisors", t);
                }//catch
            }//for
        }//if
    }//notifyListeners
    
    private String sqlForValue(AttributeValue attributeValue) {
        // Compares exact class objects, so any other storage type, including a subclass, falls
        // through to the exception.
        if (attributeValue.getStorageType() == String.class) {
            return saveString;
        } else if (attributeValue.getStorageType() == Long.class) {
            return saveLong;
        } else if (attributeValue.getStorageType() == Double.class) {
            return saveDouble;
        } else {
            throw new RuntimeException(attributeValue.getStorageType() + "!?");
        }//else
    }//sqlForValue
    
    private void saveAttribute(final SupportedAttribute attr, final String sql, final AttributeValue av) {
        HibernateAction<Object> saveAction = new HibernateAction<Object>() {
            public Object execute(TransactionContext context) {
                // Positional parameters: 0 is the attribute id, 1 the value, and 2 the timestamp
                // in epoch milliseconds. The SQL in the properties file must use this order.
                Query query = context.session().createSQLQuery(sql);
                query = query.setInteger(0, attr.getId());
                query = query.setParameter(1, av.getValue());
                query = query.setLong(2, av.getTimeStamp().getTime());
                query.executeUpdate();
                return null;
            }//execute
        };//HibernateAction
        executor.asTransaction(saveAction);
    }//saveAttribute
    
    public List<String> getStringAttributes(SupportedAttribute attr, int count) {
        return getAttributes(attr, count, String.class, getStrings);
    }//getStringAttributes
    
    public List<Long> getLongAttributes(SupportedAttribute attr, int count) {
        return getAttributes(attr, count, Long.class, getLongs);
    }//getLongAttributes
    
    public List<Double> getDoubleAttributes(SupportedAttribute attr, int count) {
        return getAttributes(attr, count, Double.class, getDoubles);
    }//getDoubleAttributes
    
    private <T> List<T> getAttributes(final SupportedAttribute attr, final int count, Class<T> type, final String sql) {
        HibernateAction<List<T>> queryAction = new HibernateAction<List<T>>() {
            @SuppressWarnings("unchecked")
            public List<T> execute(TransactionContext context) {
                Query query = context.session().createSQLQuery(sql);
                query = query.setParameter(0, attr.getId());
                // Parameter 0 is the attribute id and parameter 1 is count. What count limits
                // depends on the SQL in the properties file.
                query = query.setParameter(1, count);
                return query.list();
            }//execute
        };//HibernateAction
        List<T> list = executor.asTransaction(queryAction);
        // A checked list, so adding an element that is not an instance of type throws.
        List<T> returnMe = Collections.checkedList(new ArrayList<T>(), type);
        // Each cell is converted through its string form, whatever class the query returned. For
        // example, a cell whose toString is "42" becomes Long 42 for a Long request, and "1.5"
        // becomes Double 1.5 for a Double request. Null cells stay null.
        for (Object obj : list) {
            if (obj == null) {
                returnMe.add(null);
                continue;
            }//if
            if (type == Long.class) {
                returnMe.add((T)Long.valueOf(obj.toString()));
            } else if (type == Double.class) {
                returnMe.add((T)Double.valueOf(obj.toString()));
            } else {
                returnMe.add((T)obj.toString());
            }//else
        }//for
        return returnMe;
    }//getAttributes
    
}//HibDcReaderWriter
