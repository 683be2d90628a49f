/*
 * Binds one monitor to one server and drives the advisor for that pair. It holds the check, delta
 * and data-collection intervals, schedules the monitor's data collections on the server and
 * registers an AdvisorJob with the event dispatcher. When the advisor fires,
 * processAdvisorTriggered records history through rc.dbOps(), decides whether to email the
 * notification targets and sends an SNMP trap when the level changes. Transient maps relate
 * collection schedule ids and variable names to the monitor's Collect entries; they are rebuilt
 * lazily whenever the monitor's collect list changes. The public update methods hand new values to
 * rc.dbOps().updateSchedule instead of setting fields here.
 */
package com.mysql.merlin.server.monitors.dao;

import com.mysql.merlin.constants.Merlin;
import com.mysql.merlin.exception.MerlinIntervalException;
import com.mysql.merlin.server.ResourceContainer;
import com.mysql.merlin.server.collect.DataCollectionException;
import com.mysql.merlin.server.collect.dao.DCScheduleEntry;
import com.mysql.merlin.server.db.PagingSelector;
import com.mysql.merlin.server.db.QueryFilter;
import com.mysql.merlin.server.db.QueryFilters;
import com.mysql.merlin.server.inventory.dao.ServerEntry;
import com.mysql.merlin.server.monitors.AbstractExpressionParser;
import com.mysql.merlin.server.monitors.AdvisorJob;
import com.mysql.merlin.server.monitors.HtmlMonitorOutput;
import com.mysql.merlin.server.monitors.MonitorOutput;
import com.mysql.merlin.server.monitors.PlainTextMonitorOutput;
import com.mysql.merlin.server.monitors.SqlExpressionParser;
import com.mysql.merlin.server.notification.EmailTarget;
import com.mysql.util.Equals;
import com.mysql.util.Interval;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Represents a schedule of a Monitor on a ServerEntry.
 *
 * @see Monitor
 * @see ServerEntry
 */
public class Schedule implements Serializable {
  private static final long serialVersionUID = 1L;

  /** ID key to the persistent store. */
  private transient int id = -1;

  /**
   * The collect list the two maps were last built from; it is compared with the monitor's current
   * list to decide whether to rebuild.
   */
  private transient Collect[] collectCache;
  /**
   * Collection schedule id to Collect; read and rebuilt only inside methods synchronized on this
   * schedule.
   */
  private transient Map<Integer, Collect> collectIds = new HashMap<>();
  /**
   * Advisor variable name to Collect; if two collects share a variable name, the later one in the
   * list wins.
   */
  private transient Map<String, Collect> collectNames = new HashMap<>();

  private Monitor monitor;
  private ServerEntry server;

  /**
   * Evaluation interval; getFrequency rejects a null or zero-length value.
   */
  private Interval frequency;
  private Interval deltaInterval;
  /**
   * Null means rc's global data collection interval applies, see getDcFrequency.
   */
  private Interval dcFrequency;
  private boolean enabled = true;
  private boolean snmpEnabled = false;

  private final ResourceContainer rc;
  /**
   * Created on first use by parser() and then shared by every AdvisorJob this schedule registers.
   */
  private AbstractExpressionParser parser;

  /**
   * The fields are assigned before the null checks, but a null monitor or server still aborts
   * construction with IllegalArgumentException; setFrequencies runs last because it reads monitor.
   */
  Schedule(
      ResourceContainer rc,
      int id,
      Monitor monitor,
      ServerEntry server,
      Interval frequency,
      Interval deltaInterval,
      Interval dcFrequency,
      boolean enabled,
      boolean snmpEnabled) {
    this.rc = rc;
    this.id = id;
    this.monitor = monitor;
    this.server = server;
    this.frequency = frequency;
    this.enabled = enabled;
    this.snmpEnabled = snmpEnabled;

    if (monitor == null) {
      throw new IllegalArgumentException("monitor cannot be null");
    }
    if (server == null) {
      throw new IllegalArgumentException("server cannot be null");
    }
    setFrequencies(deltaInterval, dcFrequency);
  }

  public int getId() {
    return id;
  }

  /**
   * Defaults are off and tolerance is on, so a null or zero-length interval is stored as null and
   * nothing is thrown; the monitor default arguments are never used in this mode.
   */
  void setFrequencies(Interval deltaInterval, Interval dcFrequency) {
    this.dcFrequency =
        normalizeInterval("dcFrequency", dcFrequency, false, monitor.getDefaultFrequency(), true);
    this.deltaInterval =
        normalizeInterval("deltaInterval", deltaInterval, false, monitor.getDefaultDcFrequency(), true);
  }

  public Interval getFrequency() {
    // A zero-length interval is rejected like null, since it cannot serve as a run period.
    if (frequency == null || frequency.toMilliseconds() == 0) {
      throw new MerlinIntervalException(frequency + "");
    }
    return frequency;
  }

  void setFrequency(Interval frequency) {
    this.frequency = frequency;
  }

  public ServerEntry getServer() {
    return server;
  }

  void setServer(ServerEntry server) {
    this.server = server;
  }

  public EmailTarget[] getNotifyTargets() {
    // Read from the database on every call, not cached here.
    return rc.dbOps().getNotifications(this);
  }

  public Monitor getMonitor() {
    return monitor;
  }

  public boolean getEnabled() {
    return enabled;
  }

  void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public boolean getSnmpEnabled() {
    return snmpEnabled;
  }

  void setSnmpEnabled(boolean snmpEnabled) {
    this.snmpEnabled = snmpEnabled;
  }

  public Interval getDcFrequency() {
    // Falls back to rc's global data collection interval when no per-schedule value is stored.
    return dcFrequency != null ? dcFrequency : rc.dataCollectionInterval();
  }

  /** The stored data collection frequency; null means the global interval applies. */
  public Interval getStoredDcFrequency() {
    return dcFrequency;
  }

  void setDcFrequency(Interval dcFrequency) {
    this.dcFrequency = dcFrequency;
  }

  public Interval getDeltaInterval() {
    return deltaInterval;
  }

  /**
   * Two schedules are equal when their monitors and servers are equal; id, intervals and flags are
   * ignored.
   */
  private transient final Equals equals =
      new Equals(this) {
        protected boolean eval(Object obj) {
          Schedule other = (Schedule) obj;
          return monitor.equals(other.getMonitor())
              && server.equals(other.getServer());
        }
      };

  public boolean equals(Object obj) {
    return equals.eq(obj);
  }

  /**
   * Combines the monitor name and the server name into one string, e.g. monitor 'cpu' on server
   * 'db1' hashes as 'cpu_db1'.
   */
  public int hashCode() {
    return (monitor.getName() + "_" + server.getServerName()).hashCode();
  }

  /** Rebuilds the transient state after deserialization. */
  private Object readResolve() throws ObjectStreamException {
    // Deserialization returns an object built through the constructor, so the transient maps and
    // the equality helper exist again and the null checks rerun. The id field is transient, so the
    // value passed here is the default 0.
    return new Schedule(
        rc, id, monitor, server, frequency, deltaInterval, dcFrequency, enabled, snmpEnabled);
  }

  /**
   * Ensures each collection the monitor needs is scheduled on the server at least as often as
   * getDcFrequency(). An existing schedule is only made faster, never slower: current 5 minutes
   * with ours at 1 minute updates it to 1, while current 1 with ours at 5 leaves it. A missing one
   * (id not positive) is created. Errors are logged and added to caught for each collect, so one
   * failure does not stop the rest.
   */
  public void scheduleDataCollections(List<Exception> caught) {
    for (Collect collect : monitor.getCollectList()) {
      try {
        int collectId =
            rc.dbOps().getCollectionScheduleId(getServer(), collect.getItem(), collect.getInstance());
        Interval collectFrequency = getDcFrequency();
        if (collectId > 0) {
          DCScheduleEntry dcSchedule = rc.dbOps().getCollectionSchedule(collectId);
          Interval currentFreq = dcSchedule.getInterval();
          if (collectFrequency.isLessThan(currentFreq)) {
            getServer()
                .updateCollectionSchedule(collect.getItem(), collectFrequency, collect.getInstance());
          }
        } else {
          getServer().schedule(collect.getItem(), collectFrequency, collect.getInstance(), null);
        }
      } catch (Exception e) {
        rc.log("Advisors", e);
        caught.add(e);
      }
    }
  }

  /**
   * Wraps this schedule, its monitor and server, and the shared parser in an AdvisorJob and adds
   * it as a listener to rc's event dispatcher.
   */
  public void scheduleJob() {
    scheduleJob(this);
  }

  private void scheduleJob(Schedule schedule) {
    AdvisorJob aj = new AdvisorJob(schedule.getMonitor(), schedule, schedule.getServer(), rc, parser());
    rc.eventDispatch().addListener(aj);
  }

  /**
   * Synchronized so concurrent first callers create only one parser.
   */
  private synchronized AbstractExpressionParser parser() {
    if (parser == null) {
      parser = new SqlExpressionParser(rc.str(), rc.dbOps());
    }
    return parser;
  }

  public void delete() {
    rc.eventDispatch().cancel(this);
    rc.dbOps().deleteSchedule(this);
  }

  public History findSevereHistory() {
    // Asks only for history rows whose fixed_time is null, i.e. events not yet fixed; with a
    // default pager the first row returned is used, so the database's ordering decides which one
    // that is.
    QueryFilter[] openEventFilter =
        new QueryFilter[] {
          new QueryFilter("monitor_history.fixed_time", "IS", null)
        };
    QueryFilters qf = new QueryFilters(openEventFilter);
    PagingSelector emptyPager = new PagingSelector();
    Histories histories = listHistory(qf, emptyPager);
    History[] history = histories.getHistoryList();
    return history != null && history.length > 0 ? history[0] : null;
  }

  public Histories listHistory(
      QueryFilters filters, PagingSelector paging) {
    return rc.dbOps().listHistory(getMonitor(), getServer(), filters, paging);
  }

  public History findCurrentHistoryRaw() {
    Monitor[] m = { getMonitor() };
    History[] h = rc.dbOps().listCurrentHistories(getServer(), m, true);
    // First current history for this monitor on this server, or null when none exists.
    return h.length == 0 ? null : h[0];
  }

  public History findCurrentHistory(Map<String, String> variables) {
    // A missing history is created at the UNKNOWN level with the alarm-sent flag false, so callers
    // get a history to compare against.
    History history = findCurrentHistoryRaw();
    

    if (history == null) {
      // no open history exists yet, so start one at the unknown level
      history =
          rc.dbOps()
              .updateHistory(this, rc.dbOps().findAlarmLevel(Merlin.UNKNOWN), new Date(), false,
                             variables);
    }

    return history;
  }

  public void advisorStateChanged(
      Monitor alertMonitor, String level, Map<String, String> variables, Date eventTime) {
    // Traps are sent only when SNMP is enabled for this schedule, using the plain-text rendering
    // of the alert.
    if (getSnmpEnabled()) {
      MonitorOutput mo =
          new PlainTextMonitorOutput(
              alertMonitor, getServer().getServerName(), level, variables, rc, eventTime);

      rc.sendAdvisorStateChangeTrap(mo);
    }
  }

  public void sendNotificationEmail(
      Monitor alertMonitor, String level, Map<String, String> variables, Date eventTime) {
    // Send message to notification list for this schedule.
    EmailTarget[] targets = getNotifyTargets();

    // With no targets, nothing is built or sent.
    if (targets == null || targets.length < 1) {
      return;
    }

    Map<String, String> headers = new HashMap<>();
    // Only the first letter is capitalized, e.g. 'critical' becomes 'Critical'; level must be
    // non-empty for these substrings.
    headers.put(
        "X-MySQLAlert-Severity",
        level.substring(0, 1).toUpperCase() + level.substring(1, level.length()));
    headers.put("X-MySQLAlert-Server", this.getServer().getServerName());
    headers.put("X-MySQLAlert-Category", alertMonitor.getCategory().getName());

    // E.g. level 'warning', monitor 'CPU Usage' and server 'db1' give 'MySQL Network Warning
    // Alert: CPU Usage (db1) ' with a trailing space.
    StringBuffer subject = new StringBuffer();
    subject.append("MySQL Network ");
    subject.append(level.substring(0, 1).toUpperCase());
    subject.append(level.substring(1, level.length()));
    subject.append(" Alert: ");
    subject.append(alertMonitor.getName());
    subject.append(" (" + this.getServer().getServerName() + ") ");

    MonitorOutput mo =
        new PlainTextMonitorOutput(
            alertMonitor, getServer().getServerName(), level, variables, rc, eventTime);

    // The plain-text body uses no head, foot or bold markers and '\n' as its line break.
    String textBody = formatMailBody(alertMonitor, mo, "", "", "", "", "\n");

    String htmlHead =
        "<style><!--\n"
            + ".MYSQLMessageBody,  .MYSQLMessageBody * { font-family: helvetica, arial, sans-serif; font-size: 10pt; }\n"
            + ".MYSQLMessageBody img { border-style: none; }\n"
            + ".MYSQLMessageBody a:link, .MYSQLMessageBody a:active, .MYSQLMessageBody a:visited { "
            + "text-decoration: none; color: #1144BB; }\n"
            + ".MYSQLMessageBody a:hover { text-decoration: underline; }\n"
            + "--></style>\n"
            + "<table cellpadding=\"0\" cellspacing=\"0\" width=\"100%\">\n"
            + "<tr><td class=\"MYSQLMessageBody\">\n"
            + "<font face=\"helvetica, arial, sans-serif\"s size=\"2\">\n"
            + "<!-- message body start -->\n";

    String htmlFoot =
        "<!-- message body end -->\n" + "</font></td></tr></table>\n";

    // The HTML rendering replaces the plain-text one only after textBody has been built from it.
    mo =
        new HtmlMonitorOutput(
            alertMonitor, getServer().getServerName(), level, variables, rc, eventTime);
    String htmlBody =
        formatMailBody(alertMonitor, mo, htmlHead, htmlFoot, "<B>", "</B>", "<BR>");

    // The same subject, bodies and headers go to every target, with one sendEmail call per target.
    for (int h = 0; h < targets.length; h++) {
      EmailTarget notify = targets[h];
      rc.sendEmail(notify.getRecipients(), subject.toString(), textBody, htmlBody, headers);
    }
  }

  /**
   * Builds head, then a fixed server, time and advisor block, then one titled section for each
   * optional part the MonitorOutput reports as present, then foot. SB and EB wrap each title
   * (empty for text, <B> and </B> for HTML), NL ends each line, and each section ends with a blank
   * line. Titles are looked up in rc.nls() by key.
   */
  public String formatMailBody(
      Monitor alertMonitor,
      MonitorOutput mo,
      String head,
      String foot,
      String SB,
      String EB,
      String NL) {

    String body = head;
    body +=
        SB
            + "Server: "
            + EB
            + getServer().getServerName()
            + NL
            + SB
            + "Time: "
            + EB
            + mo.getTimestamp()
            + NL
            + SB
            + "Advisor: "
            + EB
            + alertMonitor.getCategory().getName()
            + " - "
            + mo.getMonitorName()
            + NL
            + NL;
    if (mo.hasDescription()) {
      body +=
          SB + rc.nls().getString("NOTIF_TITLE_DESCRIPTION") + EB + NL + mo.getDescription() + NL + NL;
    }
    if (mo.hasAdvice()) {
      body += SB + rc.nls().getString("NOTIF_TITLE_ADVICE") + EB + NL + mo.getAdvice() + NL + NL;
    }
    if (mo.hasCommand()) {
      body += SB + rc.nls().getString("NOTIF_TITLE_COMMAND") + EB + NL + mo.getCommand() + NL + NL;
    }
    if (mo.hasInfo()) {
      body += SB + rc.nls().getString("NOTIF_TITLE_INFO") + EB + NL + mo.getInfo() + NL + NL;
    }
    if (mo.hasMonitorExpression()) {
      body += SB
              + rc.nls().getString("NOTIF_TITLE_EXPRESSION")
              + EB
              + NL
              + mo.getMonitorExpression()
              + NL
              + NL;
    }
    if (mo.hasExpression()) {
      body += SB + rc.nls().getString("NOTIF_TITLE_EVALEXPR") + EB + NL + mo.getExpression() + NL + NL;
    }
    if (mo.hasCopyright()) {
      body += mo.getCopyright() + NL + NL;
    }
    body += foot;
    return body;
  }

  /**
   * Email is due if none was sent for this history yet; otherwise only when
   * history.isLessSevereThan reports true for newLevel's stored AlarmLevel.
   */
  public boolean needsEmailNotification(History history, String newLevel) {
    if (!history.isAlarmSent()) {
      return true;
    }
    AlarmLevel alarmLevel = rc.dbOps().findAlarmLevel(newLevel);
    return (history.isLessSevereThan(alarmLevel));
  }

  /**
   * Handles one advisor result. SUCCESS writes history at that level, keeps the previous
   * alarm-sent flag and sends no email. Any other level may email first and then records history
   * with alarm-sent true. In both branches a trap is considered only when levelHasChanged on the
   * history read before the update, so the comparison is against the previous level.
   */
  public void processAdvisorTriggered(
      Monitor alertMonitor, String level, Map<String, String> variables) {
    History history = findCurrentHistory(variables);

    Date eventTime = new Date();
    // level must not be null, since equals is called on it.
    if (level.equals(Merlin.SUCCESS)) {
      // Things have been corrected.  Go ahead and close any outstanding events.
      rc.dbOps()
          .updateHistory(
              this,
              rc.dbOps().findAlarmLevel(level),
              eventTime,
              history.isAlarmSent(),
              variables);
      if (history.levelHasChanged(level)) {
        advisorStateChanged(alertMonitor, level, variables, eventTime);
      }
      return;
    }
    // The email check runs before updateHistory, so it sees the alarm state as it was before this
    // event.
    if (needsEmailNotification(history, level)) {
      sendNotificationEmail(alertMonitor, level, variables, eventTime);
    }
    // Always log history to DB.
    rc.dbOps().updateHistory(this, rc.dbOps().findAlarmLevel(level), eventTime, true, variables);
    if (history.levelHasChanged(level)) {
      advisorStateChanged(alertMonitor, level, variables, eventTime);
    }
  }

  /**
   * Passes all new values to the database layer, which returns the resulting schedule and its
   * support status; this object's fields are not changed here.
   */
  public ScheduleAndSupported update(
      Interval newFrequency,
      boolean newScheduleEnabled,
      Interval newDeltaInterval,
      Interval newDcFrequency,
      boolean newSnmpEnabled,
      EmailTarget[] newNotificationTargets) {
    return rc.dbOps().updateSchedule(this, newFrequency,
            newScheduleEnabled, newDeltaInterval, newDcFrequency, newSnmpEnabled, newNotificationTargets);
  }

  /**
   * @param collectId Collection Id to get variable name for.
   * @return variable name corresponding to the given collection id.
   */
  public synchronized String getNameForId(int collectId) {
    checkCollectIdNameMap();
    // Precondition: collectId must be one of this schedule's collection ids (see
    // containsCollectId), because getVariableName is called directly on the map result.
    return collectIds.get(new Integer(collectId)).getVariableName();
  }

  /**
   * @return TRUE if <code>collectId</code> belongs to one of the data collections of this
   *     advisor.
   */
  public synchronized boolean containsCollectId(int collectId) {
    checkCollectIdNameMap();
    return collectIds.containsKey(new Integer(collectId));
  }

  /**
   * Return the data collection for a given variable name
   *
   * @return Collect if the input variable is valid, null otherwise.
   */
  public synchronized Collect getCollect(String variableName) {
    checkCollectIdNameMap();
    return collectNames.get(variableName);
  }

  /** @return The unmodifiable set of collect variable names */
  public synchronized Set<String> getCollectNames() {
    checkCollectIdNameMap();
    // A read-only view of the live key set, so it reflects later rebuilds of the map.
    return Collections.unmodifiableSet(collectNames.keySet());
  }

  /**
   * Refresh the maps that relate the IDs used by data collection to the names used by advisor
   * expressions, when the monitor's collect list has changed.
   */
  private synchronized void checkCollectIdNameMap() {
    // Rebuilds only when the monitor's collect list differs from the cached one. collectCache is
    // cleared first and set again only after every id resolves, so if a collection is missing the
    // exception leaves the cache null and the next call tries again.
    Collect[] collectList = monitor.getCollectList();
    if (!Equals.arraysEqual(collectCache, collectList)) {
      collectCache = null;
      collectIds.clear();
      collectNames.clear();
      for (Collect collect : collectList) {
        int collectId =
            server.getCollectionScheduleId(collect.getItem(), collect.getInstance());
        // -1 means the server has no collection schedule for this item and instance.
        if (collectId == -1) {
          String msg =
              server.getServerName() + " " + collect.getItem() + " " + collect.getInstance();
          throw new DataCollectionException(
              rc.nls().getString("CollectionDoesNotExist", msg));
        }
        collectIds.put(collectId, collect);
        collectNames.put(collect.getVariableName(), collect);
      }
      collectCache = collectList;
    }
  }

  /**
   * Updates other properties (not just 'enabled' state) of an existing schedule.
   *
   * @param newFrequency used when set; otherwise the Monitor's default may apply
   * @param useDefaultFrequency - fall back to the Monitor's defined default schedule when the
   *     given intervals are not set
   */
  public void update(
      Interval newFrequency,
      boolean newScheduleEnabled,
      Interval newDeltaInterval,
      Interval newDcFrequency,
      boolean newSnmpEnabled,
      EmailTarget[] newNotificationTargets,
      boolean useDefaultFrequency) {
    // Frequency is not tolerant: if it is unset and no usable default applies,
    // IllegalArgumentException is thrown before anything is stored. The delta and collection
    // intervals may come out null.
    newFrequency =
        normalizeInterval(
            monitor.getName() + " frequency",
            newFrequency,
            useDefaultFrequency,
            monitor.getDefaultFrequency(),
            false);
    newDeltaInterval =
        normalizeInterval(
            monitor.getName() + " deltaInterval",
            newDeltaInterval,
            useDefaultFrequency,
            monitor.getDefaultDeltaInterval(),
            true);
    newDcFrequency =
        normalizeInterval(
            monitor.getName() + " dcFrequency",
            newDcFrequency,
            useDefaultFrequency,
            monitor.getDefaultDcFrequency(),
            true);
    update(
        newFrequency,
        newScheduleEnabled,
        newDeltaInterval,
        newDcFrequency,
        newSnmpEnabled,
        newNotificationTargets);
  } // update

  /**
   * Passes the raw dcFrequency field rather than getDcFrequency(), so a schedule that follows the
   * global interval keeps doing so instead of storing the global value; getFrequency() throws if
   * the frequency is unset.
   */
  public void updateEnabled(boolean newVal) {
    update(
        getFrequency(),
        newVal,
        getDeltaInterval(),
        dcFrequency,
        getSnmpEnabled(),
        getNotifyTargets());
  }

  public void updateToggleEnabled() {
    updateEnabled(!getEnabled());
  }

  /**
   * Return the given interval, or a default one when it is not set.
   *
   * @param name used in the error message
   * @param useDefaultFreq fall back to defaultFeq when interval is not set
   * @param defaultFeq e.g. monitor.getDefaultFrequency() or monitor.getDefaultDeltaInterval()
   * @param tollerant allow Interval to be null.
   * @return the given Interval, or Interval of defaultFeq if it is missing.
   */
  public static Interval normalizeInterval(
      String name,
      Interval interval,
      boolean useDefaultFreq,
      String defaultFeq,
      boolean tollerant) {
    // A non-zero interval is returned as given. Otherwise a default is built from defaultFeq only
    // when useDefaultFreq is set and the string is non-null and not '00:00:00'. For example, a
    // null interval with useDefaultFreq true and a non-zero default string gives new
    // Interval(defaultFeq). With '00:00:00' the result is null, which is returned when tollerant
    // is set and otherwise thrown as IllegalArgumentException.
    if (interval != null && interval.toMilliseconds() != 0) {
      return interval;
    }
    Interval defaultFrequency = null;
    if (useDefaultFreq && defaultFeq != null && !defaultFeq.equals("00:00:00")) {
      defaultFrequency = new Interval(defaultFeq);
    }
    if (!tollerant && defaultFrequency == null) {
      throw new IllegalArgumentException(name + ": " + Interval.class.getName());
    }
    return defaultFrequency;
  }
} // Schedule
