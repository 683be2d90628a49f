/*
 * Holds one monitor definition: identifying fields, text fields, default intervals, a category,
 * and wrapped collect and threshold lists. Instances come either from the public constructor,
 * which leaves category, collects and thresholds null, or from fromXml, which fills a blank
 * instance through SerializedXML and rejects it unless the required fields are present. Identity
 * rests only on the uuid string: equals delegates to an Equals helper that compares uuids, and
 * hashCode hashes the same string. Setters are package-private apart from setCategory and
 * setForTests, so changes come from within this package.
 */
package com.mysql.merlin.server.monitors.dao;

import com.mysql.merlin.nls.NLS;
import com.mysql.merlin.server.monitors.MonitorException;
import com.mysql.util.Equals;
import com.mysql.util.SerializedXML;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.UUID;

/**
 * Monitor is the top level object for monitor configuration.
 */
public class Monitor implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final NLS nls = NLS.getInstance();
    
    //=============================================================
    // State
    //=============================================================

    private int monitorId;
    /**
     * Kept as a String rather than a UUID, so getUuid parses it on every call and returns a new
     * UUID object that is equal by value each time.
     */
    private String uuid;
    private boolean certified;
    private String version;
    private String name;
    private String expression;
    private String description;
    
    private String advice;
    private String command;
    private String info;
    
    private Category category;
    private String defaultFrequency;

    private String defaultDeltaInterval;
    private String defaultDcFrequency;
    private Collects collects;
    private Thresholds thresholds;
    
    /**
     * Transient, so it is false after deserialization whatever its value was when written.
     */
    private transient boolean dirty;

    /**
     * Transient because the helper captures this; readObject must rebuild it, since
     * defaultReadObject leaves transient fields null and equals would then throw a
     * NullPointerException.
     */
    private transient Equals equals = newEquals();

    private Equals newEquals() {
        return new Equals(this) {
            @Override
            protected boolean eval(Object other) {
                Monitor monitor = (Monitor) other;
                // Only the uuid strings are compared, so two monitors with the same uuid are equal
                // whatever their other fields hold; a null uuid on this side throws here.
                return uuid.equals(monitor.uuid);
            }
        };
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Rebuilds the helper on every deserialized copy so that equals works again.
        equals = newEquals();
    }

    //=============================================================
    // Constructors
    //=============================================================
    
    private Monitor() {
        super();
        // Only fromXml uses this constructor; the field initializer has already built equals, and
        // this default frequency remains if SerializedXML.initXML does not assign one.
        defaultFrequency = "00:00:00";
        dirty = false;
    }
    
    public Monitor(int monitorId, boolean certified, String version,
                   UUID uuid, String monitorName, 
                   String expression, String description, 
                   String defaultFrequency, 
                   String defaultDeltaInterval, String defaultDcFrequency, 
                   String advice, String command, 
                   String info, boolean dirty) {
        
        this.monitorId = monitorId;
        this.certified = certified;
        this.version = version;
        // Calls toString on the argument, so a null uuid throws NullPointerException; no
        // invariants are checked on this path, so getCategory may return null.
        this.uuid = uuid.toString();
        this.name = monitorName;
        this.expression = expression;
        this.description = description;
        this.defaultFrequency = defaultFrequency;
        this.defaultDeltaInterval = defaultDeltaInterval;
        this.defaultDcFrequency = defaultDcFrequency;
        this.advice = advice;
        this.command = command;
        this.info = info;
        this.dirty = dirty;
    }

    public String getCopyright() {
        return isCertified() ? nls.getString("Copyright") : "";
    }
    
    private void checkInvariants() {
        // Null checks run first so that name.trim below cannot throw a NullPointerException; each
        // failure raises MonitorException with the field name in the NullParameter message.
        checkFieldForNull("version", version);
        checkFieldForNull("uuid", uuid);
        checkFieldForNull("name", name);
        checkFieldForNull("expression", expression);
        checkFieldForNull("description", description);
        checkFieldForNull("category", category);

        // A name made only of whitespace, such as three spaces, trims to length 0 and is rejected.
        if (name.trim().length() == 0) {
            throw new MonitorException(nls.getString("InvalidMonitorName"));
        }
        // Collects are required but thresholds are not; a missing Collects wrapper and a wrapper
        // holding a null list are rejected alike.
        if (collects == null || collects.getCollectList() == null) {
            throw new MonitorException(nls.getString("MissingCollects"));
        }
    }
    
    private void checkFieldForNull(String field, Object val) {
        if (val == null) {
            throw new MonitorException(nls.getString("NullParameter", field));
        }
    }
    
    //================================
    //  BEGIN - Getters and Setters
    //================================
    
    public UUID getUuid() {
        // UUID.fromString throws IllegalArgumentException if the stored string is not in standard
        // UUID form.
        return UUID.fromString(this.uuid);
    }

    /**
     * Returns the same value as getMonitorId.
     */
    public int getId() {
        return monitorId;
    }
    
    public boolean isCertified() {
        return certified;
    }

    public boolean isDirty() {
        return dirty;
    }

    void setDirty(boolean d) {
        this.dirty = d;
    }
    
    void setCertified(boolean certified) {
        this.certified = certified;
    }

    public String getDescription() {
        return description;
    }
    
    void setDescription(String description) {
        this.description = description;
    }

    public int getMonitorId() {
        return monitorId;
    }
    
    void setMonitorId(int monitor_id) {
        this.monitorId = monitor_id;
    }
    
    public String getName() {
        return name;
    }
    
    void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }
    
    void setVersion(String version) {
        this.version = version;
    }

    public String getExpression() {
        return expression;
    }
    
    void setExpression(String expression) {
        this.expression = expression;
    }
    
    public Category getCategory() {
        return category;
    }
    
    /**
     * ONLY for tests.
     */
    public void setForTests(Category category, Collect[] collects, Threshold[] thresholds) {
        // Wraps the arrays in Collects and Thresholds, supplying the fields the public constructor
        // leaves null.
        setCategory(category);
        setCollects(new Collects(collects));
        setThresholds(new Thresholds(thresholds));
    }

    public void setCategory(Category category) {
        this.category = category;
    }
    
    public Threshold[] getThresholdsList() {
        // A missing Thresholds wrapper yields a fresh empty array rather than null; otherwise the
        // wrapper's own list is returned as it is.
        return thresholds == null ? new Threshold[0] : thresholds.getThresholdList();
    }
    
    void setThresholds(Thresholds thresholds) {
        this.thresholds = thresholds;
    }
    
    public Collect[] getCollectList() {
        // Same pattern as getThresholdsList; a non-null list is checked only for instances built
        // by fromXml.
        return 
            this.collects == null 
            ? new Collect[0] 
            : this.collects.getCollectList();
    }
    
    synchronized void setCollects(Collects collects){
        this.collects = collects;
    }

    public String getDefaultFrequency() {
        return defaultFrequency;
    }

    void setDefaultFrequency(String defaultFrequency) {
        this.defaultFrequency = defaultFrequency;
    }

    public String getAdvice() {
        return advice;
    }

    void setAdvice(String advice) {
        this.advice = advice;
    }

    public String getCommand() {
        return command;
    }

    void setCommand(String command) {
        this.command = command;
    }

    public String getInfo() {
        return info;
    }

    void setInfo(String info) {
        this.info = info;
    }

    //================================
    //  END   - Getters and Setters
    //================================

    //================================
    //  BEGIN - Object _identity_
    //================================
    
    @Override
    public int hashCode() {
        // The hash depends on the uuid only, matching equals.
        return this.uuid.hashCode();
    }
    
    @Override
    public boolean equals(Object obj) {
        // Delegates to the helper from newEquals, which compares uuids, so equality agrees with
        // hashCode.
        return this.equals.eq(obj);
    }
    
    public static Monitor fromXml(String xml) {
        Monitor mon = new Monitor();
        // The blank instance from the private constructor is passed with the XML to
        // SerializedXML.initXML; checkInvariants then throws MonitorException when required fields
        // are missing, so fromXml returns no instance that fails those checks.
        SerializedXML.initXML(mon, xml);
        mon.checkInvariants();
        return mon;
    }

    public String getDefaultDcFrequency() {
        return defaultDcFrequency;
    }

    public String getDefaultDeltaInterval() {
        return defaultDeltaInterval;
    }

    void setDefaultDcFrequency(String defaultDcFrequency) {
        this.defaultDcFrequency = defaultDcFrequency;
    }

    void setDefaultDeltaInterval(String defaultDeltaInterval) {
        this.defaultDeltaInterval = defaultDeltaInterval;
    }

    //================================
    //  END   - Object _identity_
    //================================
    @Override
    public String toString() {
        // Lists every field including dirty; collects and thresholds print through their own
        // toString, or as "null" when unset.
        StringBuilder buf = new StringBuilder();
        buf.append("Monitor: ");
        buf.append(" monitorId=").append(this.monitorId);
        buf.append(" uuid=").append(this.uuid);
        buf.append(" name=").append(this.name);
        buf.append(" certified=").append(this.certified);
        buf.append(" version=").append(this.version);
        buf.append(" expression=").append(this.expression);
        buf.append(" description=").append(this.description);
        buf.append(" advice=").append(this.advice);
        buf.append(" command=").append(this.command);
        buf.append(" info=").append(this.info);
        buf.append(" category=").append(this.category);
        buf.append(" defaultFrequency=").append(this.defaultFrequency);
        buf.append(" defaultDeltaInterval=").append(this.defaultDeltaInterval);
        buf.append(" defaultDcFrequency=").append(this.defaultDcFrequency);
        buf.append(" collects=").append(this.collects);
        buf.append(" thresholds=").append(this.thresholds);
        buf.append(" dirty=").append(this.dirty);
        return buf.toString();
    }
}
