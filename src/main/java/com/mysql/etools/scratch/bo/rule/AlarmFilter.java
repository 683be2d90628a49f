package com.mysql.etools.scratch.bo.rule;

import com.mysql.etools.scratch.bo.Server;
import com.mysql.etools.scratch.pom.InventoryObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Filter for a query of alarms
 */
public class AlarmFilter {

  /**
   * Fields that alarms can be sorted by
   */
  public enum SortField {
    /** time alarm occurred */
    TIME,
    /** severity of the alarm */
    SEVERITY,
    /** rule that alarm refers to */
    RULE,
    /** open or closed status of alarm */
    STATUS,
    /** the server that the alarm refers to */
    SERVER,
    /** the category of the alarm */
    CATEGORY;
  }

  /**
   * A sort field together with its direction
   */
  public static final class Sorting {
    /** the field to sort the alarm by */
    public final SortField field;
    /** the direction to sort in */
    public final boolean descending;

    /**
     * Package-private, so instances are created only through addSort.
     */
    Sorting( SortField field, boolean descending ) {
      this.field = field;
      this.descending = descending;
    }
  }

  /**
   * Servers and levels default to empty arrays, so getServers returns an empty list when none were
   * set. Passing null to setServers makes getServers throw.
   */
  private       Server[] servers = new Server[0];
  private AlarmLevel[] levels = new AlarmLevel[0];
  private Boolean open;
  private Date toDate;
  private Date fromDate;
  private RuleCategory category;
  private Rule rule;
  private Long pageSize;
  private Long page;
  /**
   * Sort entries keep the order they were added in, and duplicates are not removed.
   */
  private List<Sorting> sorting = new LinkedList<Sorting>();

  /**
   * Get the category
   * @return the category
   */
  public final RuleCategory getCategory() {
    return category;
  }

  /**
   * Set the category
   * @param category the category
   */
  public final void setCategory( RuleCategory category ) {
    this.category = category;
  }

  /**
   * Get the from date
   * @return the from date
   */
  public final Date getFromDate() {
    return fromDate;
  }

  /**
   * Set the from date
   * @param fromDate the from date
   */
  public final void setFromDate( Date fromDate ) {
    this.fromDate = fromDate;
  }

  /**
   * Get the levels
   * @return the levels
   */
  public final AlarmLevel[] getLevels() {
    return levels;
  }

  /**
   * Set the levels
   * @param levels the levels
   */
  public final void setLevels( AlarmLevel[] levels ) {
    // The array itself is stored, not a copy, so later changes to it show up here.
    this.levels = levels;
  }

  /**
   * Get the page size
   * @return the page size
   */
  public final Long getPageSize() {
    return pageSize;
  }

  /**
   * Set the page size. leave null for no limit
   * @param limit the page size or null for no limit
   */
  public final void setPageSize( Long limit ) {
    this.pageSize = limit;
  }

  /**
   * True for open alarms, false for closed alarms, null for all alarms
   * @return open state
   */
  public final Boolean getOpen() {
    return open;
  }

  /**
   * Set the open state
   * @param open the open state
   */
  public final void setOpen( Boolean open ) {
    this.open = open;
  }

  public final Long getPage() {
    return page;
  }

  public final void setPage( Long page ) {
    this.page = page;
  }

  /**
   * If set, all alarms matching the specified rule will be returned
   * @return null or a rule
   */
  public final Rule getRule() {
    return rule;
  }

  /**
   * Set the rule
   * @param rule the rule to filter by
   */
  public final void setRule( Rule rule ) {
    this.rule = rule;
  }

  /**
   * Get the list of sortable fields
   * @return the list of sortable fields
   */
  public final List<Sorting> getSorting() {
    // This is the live list, so a caller that changes it changes this filter.
    return sorting;
  }

  /**
   * Add a sort field
   * @param sf the sort field
   * @param desc true to sort in descending order
   */
  public final void addSort( SortField sf, boolean desc ) {
    sorting.add( new Sorting( sf, desc ) );
  }

  /**
   * Get the servers
   * @return the servers of the alarm
   */
  public final List<InventoryObject> getServers() {
    // Each Server is mapped to its InventoryObject instance. A null element in the array throws
    // NullPointerException here.
    final List<InventoryObject> objs = new ArrayList<InventoryObject>( servers.length );
    for( Server server: servers ) {
      objs.add( server.getInstance() );
    }
    return objs;
  }

  /**
   * Set the servers
   * @param servers the servers of the alarm
   */
  public final void setServers( Server[] servers ) {
    this.servers = servers;
  }

  /**
   * Get the to date
   * @return the to date
   */
  public final Date getToDate() {
    return toDate;
  }

  /**
   * Set the to date
   * @param toDate the to date
   */
  public final void setToDate( Date toDate ) {
    this.toDate = toDate;
  }

}
