/*
 * Cacheable email target whose name and recipients string can be changed.
 */
package com.mysql.etools.scratch.bo;

public interface EmailTarget extends Cacheable {

    public int getId();

    public String getName();

    public void setName(String name);

    public String getRecipients();

    public void setRecipients(String recipients);
}
