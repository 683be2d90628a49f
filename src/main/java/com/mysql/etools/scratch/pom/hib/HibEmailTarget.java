/*
 * Holds a named list of e-mail recipients and normalizes and validates the list whenever it is
 * set. The public setters save the object through HibPersistence when one is attached. The no-arg
 * constructor leaves no persistence, so changes made before setPersistence stay in memory only.
 */
package com.mysql.etools.scratch.pom.hib;

import com.mysql.etools.scratch.bo.EmailTarget;

import java.util.StringTokenizer;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

/**
 * Basic implementation of an email target.
 * @see EmailTarget
 */
class HibEmailTarget implements EmailTarget {
    
    private int id;
    private String name;
    private String recipients;
    private HibPersistence db;
    
    HibEmailTarget() { }//constructor
    
    HibEmailTarget(String name, String recipients, HibPersistence db) {
        this.name = name;
        this.recipients = formatRecipients(recipients);
        this.db = db;
    }//constructor
    
    private String formatRecipients(String recv) {
        StringTokenizer st = new StringTokenizer(recv, ",\r\n\t");
        String normalized = "";
        while (st.hasMoreTokens()) {
            String token = st.nextToken().trim();
            normalized += token;
            try {
                new InternetAddress(token, true);
            } catch (AddressException e) {
                throw new RuntimeException("InvalidEmailAddress");
            }//catch
            // The separator is added only when another token follows, so the result has no
            // trailing comma.
            if (st.hasMoreTokens()) {
                normalized += ", ";
            }//if
        }//while
        return normalized;
    }//formatRecipients
    
    public int getId() { return id; }
    void setId(int id) { this.id = id; }
    
    public String getName() { return name; }
    public void setName(String name) {
        this.name = name;
        saveOrUpdate();
    }//setName
    
    public String getRecipients() { return recipients; }
    public void setRecipients(String recipients) {
        this.recipients = formatRecipients(recipients);
        saveOrUpdate();
    }//setRecipients
    
    private void saveOrUpdate() {
        // With no persistence attached, the change is kept in memory only.
        if (this.db != null) {
            this.db.saveOrUpdate(this);
        }//if
    }//saveOrUpdate
    
    void setPersistence(HibPersistence db) {
        this.db = db;
    }//setPersistence
    
    @Override
    public int hashCode() { return id; }//hashCode
    
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof HibEmailTarget)) {
            return false;
        }//if
        HibEmailTarget het = (HibEmailTarget)obj;
        return id == het.id;
    }//equals
    
}//HibEmailTarget
