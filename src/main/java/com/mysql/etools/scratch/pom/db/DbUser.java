package com.mysql.etools.scratch.pom.db;

import com.mysql.etools.scratch.bo.User;
import com.mysql.merlin.exception.NotImplementedException;
import com.mysql.merlin.server.ResourceContainer;
import com.mysql.merlin.server.preferences.dao.Property;
import com.mysql.merlin.server.security.dao.UserEntry;
import com.mysql.merlin.util.cipher.MD5;
import com.mysql.util.Equals;

import java.util.TimeZone;

/**
 * An implementation of users backed by jdbc.
 */
class DbUser implements User {
    
    /**
     * The data access object for the db.
     */
    private UserEntry userEntry;
    /**
     * Our resource container.
     */
    private final ResourceContainer rc;
    
    /**
     * Save the entries needed to initialize this user.
     * @param userEntry The record that describes this user.
     * @param rc Our resource container.
     */
    DbUser(UserEntry userEntry, ResourceContainer rc) {
        if (userEntry == null) {
            throw new IllegalArgumentException("user entry cannot be null");
        }
        this.userEntry = userEntry;
        this.rc = rc;
    }//constructor
    
    public int getId() {
        return userEntry.getUserId();
    }//getId
    
    public boolean validate(String pass) {
        String md5 = MD5.hash(pass);
        return md5.equalsIgnoreCase(userEntry.getUserPass());
    }//validate
    
    public void setPassword(String password) {
        userEntry = rc.dbOps().updateUser(getId(), getName(), password, getRole());
    }//setPassword
    
    public String getName() {
        return userEntry.getUserName();
    }//getName
    
    public void setName(String name) {
        userEntry = rc.dbOps().updateUser(getId(), name, getRole());
    }//setName
    
    public void setRole(String role) {
        userEntry = rc.dbOps().updateUser(getId(), getName(), role);
    }//setRole
    
    public String getRole() {
        return userEntry.getUserRole();
    }//getRole
    
    public String getPreference(String prefName) {
        Property pref = rc.dbOps().getUserProperty(userEntry, prefName);
        return pref.getPropValue();
    }//getPreference
    
    public void setPreference(String prefName, String value) {
        rc.dbOps().setUserProperty(userEntry, prefName, value);
    }//setPreference
    
    public void deletePreference(String prefName) {
        rc.dbOps().clearUserProperty(userEntry, prefName);
    }//deletePreference
    
    @Override
    public int hashCode() {
        return getId();
    }//hashCode
    
    private final transient Equals equals = new Equals(this) {
        @Override
        protected boolean eval(Object object) {
            DbUser that = (DbUser)object;
            return DbUser.this.userEntry.equals(that.userEntry);
        }//eval
    };//equals
    
    @Override
    public boolean equals(Object object) {
        return equals.eq(object);
    }//equals
    
    public TimeZone getTimeZone() {
        throw new NotImplementedException();
    }//getTimeZone
    
}//DbUser
