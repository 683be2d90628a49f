/*
 * Represents a user with a role, an MD5 password hash and string preferences. Each public setter
 * changes its field and then saves the whole user through its persistence when one is set.
 * Hibernate fills instances through the no-arg constructor and the package setters, which do not
 * save.
 */
package com.mysql.etools.scratch.pom.hib;

import com.mysql.etools.scratch.bo.User;
import com.mysql.merlin.util.cipher.MD5;
import com.mysql.util.Equals;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

// Need default no-arg constructor
class HibUser implements User {
	private int id;
	private String name;
	private String role;
	/**
	 * Set from MD5.hash(password) by the constructor and setPassword; setMd5password stores the
	 * given value as is.
	 */
	private String md5password;

	/**
	 * Transient, so Java serialization leaves it out; while null, saveOrUpdate does nothing.
	 */
	private transient HibPersistence persistence;
	
	private Map<String, String> prefs = new HashMap<String, String>();
	
	
	HibUser() {
		// default no-arg for Hibernate
	}

	HibUser(String name, String role, String password, HibPersistence persistence) {
		this.persistence = persistence;
		this.name = name;
		this.role = role;
		md5password = MD5.hash(password);
	}
	
	@Override
	public String toString() {
		return name + "/" + role;
	}

	public void deletePreference(String prefName) {
		prefs.remove(prefName);
		saveOrUpdate();
	}

	public int getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}

	public String getPreference(String prefName) {
		return prefs.get(prefName);
	}

	public String getRole() {
		return role;
	}

	public void setName(String name) {
		this.name = name;
		saveOrUpdate();
	}

	public void setPassword(String password) {
		this.md5password = MD5.hash(password);
		saveOrUpdate();
	}

	public void setPreference(String prefName, String value) {
		prefs.put(prefName, value);
		saveOrUpdate();
	}

	public void setRole(String role) {
		this.role = role;
		saveOrUpdate();
	}

	/**
	 * Hashes the candidate the same way and compares case-insensitively, so hashes that differ
	 * only in letter case still match.
	 */
	public boolean validate(String password) {
		String md5 = MD5.hash(password);
		return md5.equalsIgnoreCase(md5password);
	}
	
	private void saveOrUpdate() {
		if (persistence != null)
			persistence.saveOrUpdate(this);
	}

	void setId(int id) {
		this.id = id;
	}

	String getMd5password() {
		return md5password;
	}

	void setMd5password(String md5password) {
		this.md5password = md5password;
	}

	void setPersistence(HibPersistence hp) {
		this.persistence = hp;
	}

	Map<String, String> getPrefs() {
		return prefs;
	}

	void setPrefs(Map<String, String> prefs) {
		this.prefs = prefs;
	}
	
	@Override
	public int hashCode() {
		return getId();
	}

	/**
	 * equals delegates to this helper, whose eval casts the other object to HibUser and compares
	 * ids.
	 */
	private final transient Equals equals = new Equals(this) {
		@Override
		protected boolean eval(Object obj) {
			HibUser other = (HibUser)obj;
			return HibUser.this.getId() == other.getId();
		}};

	@Override
	public boolean equals(Object object) {
		return equals.eq(object);
	}

	/**
	 * Reads the user.timezone preference and falls back to the JVM default zone when it is absent;
	 * an unrecognised ID goes to TimeZone.getTimeZone, which returns GMT.
	 */
	public TimeZone getTimeZone() {
		String tzid = getPreference("user.timezone");
		TimeZone tz;
		if (null != tzid)
			tz = TimeZone.getTimeZone(tzid);
		else
			tz = TimeZone.getDefault();
		return tz;
	}

}
