/*
 * Holds a named email target (an id, a name and a recipients string), with equality and hashing
 * based only on the id.
 */
package com.mysql.merlin.server.notification;

public class EmailTarget {

	private static final long serialVersionUID = 1L;
	
	private int id;
	
	protected String name;
	
	protected String recipients;

	public EmailTarget(int id, String name, String recipients) {
		this.id = id;
		this.name = name;
		this.recipients = recipients;
	}

	public int getId() {
		return id;
	}

	public String getRecipients() {
		return recipients;
	}

	public String getName() {
		return name;
	}

    public int hashCode() { return id; }
    
	@Override
	public boolean equals(Object obj) {
		// Two targets with the same id are equal whatever their names or recipients, which keeps
		// equals consistent with hashCode returning that id.
		return ((EmailTarget)obj).getId() == getId();
	}

}
