package com.mysql.merlin.ui.actions;

import com.mysql.etools.ApplicationFactory;
import com.mysql.merlin.server.ApplicationService;
import com.mysql.merlin.server.ServerInfo;
import com.mysql.merlin.server.group.dao.GroupNameEntry;
import com.mysql.merlin.server.inventory.dao.ServerEntry;
import com.mysql.merlin.server.monitors.dao.MonitorImportInfo;
import com.mysql.merlin.server.network.dao.MySQLNetworkException;
import com.mysql.merlin.server.notification.EmailTarget;
import com.mysql.merlin.server.security.dao.MySQLNetworkAccountStatus;
import com.mysql.merlin.server.security.dao.UserEntry;
import com.mysql.merlin.ui.actions.monitor.events.Events;
import com.mysql.merlin.ui.helper.Comparators;
import com.mysql.merlin.ui.helper.DateTagAdaptor;
import com.mysql.merlin.ui.helper.Misc;
import com.mysql.merlin.ui.helper.Option;
import com.mysql.merlin.ui.helper.ProductInfo;
import com.mysql.merlin.ui.helper.SetupInfo;
import com.mysql.merlin.ui.helper.TextTagAdaptor;
import com.mysql.merlin.ui.helper.TimeZoneUtils;
import com.mysql.util.Interval;
import com.mysql.util.Str;
import com.mysql.util.Utilities;
import com.opensymphony.xwork2.ActionSupport;
import com.opensymphony.xwork2.util.ValueStack;
import com.opensymphony.xwork2.util.ValueStackFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts2.ServletActionContext;
import org.apache.struts2.interceptor.SessionAware;

/**
 * An abstract class for the Struts Actions. Provides convenience, display, and helper methods to all extending actions
 */
public abstract class BaseAction extends ActionSupport implements SessionAware {

	private UserEntry user;

	private GroupNameEntry selectedGroup;

	private GroupNameEntry defaultGroup;

	/**
	 * Transient fields are not serialized. Their getters rebuild them lazily when null.
	 */
	private transient GroupNameEntry sortedGroups[];

	private ServerEntry selectedServer;

	private transient Integer[] allSelectedServerIds;

	private transient ServerEntry[] allSelectedServers;

	private transient ApplicationService applicationService;

	private Locale userLocale;

	private TimeZone userTimeZone;

	private Integer timeZoneOffset;

	private Date nowDate;

	private transient Str str;

	private transient ProductInfo productInfo;

	private transient ServerInfo serverInfo;

	private String version;

	private Integer numServers;

	private Integer numHosts;

	private Boolean isFirstRun;

	private String currentAction;

	protected String action = "";

	protected Exception exception;

	/**
	 * All the values that need to be carried forward to the next request
	 */
	protected transient Map<String, Object> session;

	private static final long serialVersionUID = 1;

	/**
	 * Ordered from least to most severe.
	 */
	protected static final String[] THRESHOLD_LIST = new String[] { "info", "warning", "critical" };

	public static final String DO_REDIRECT = "doRedirect";
	public static final String JSON_LOGIN = "jsonLogin";
	public static final String CANCEL = "cancel";
	public static final String NOT_NEEDED = "notNeeded";
	public static final String SETUP = "setup";
	public static final String ILLEGAL_ACCESS = "illegalAccess";

	public static final String ACTION_MESSAGE = "actionMessage";
	public static final String ACTION_ERROR = "actionError";
	public static final String ACTION_USER_INPUT = "actionUserInput";
	public static final String ACTION_FILTER = "actionFilter";

	public static final String SELECTED_GROUP_ID_KEY = "selectedGroupId";
	public static final String SELECTED_SERVER_ID_KEY = "selectedServerId";
	public static final String PARENT_GROUP_ID_KEY = "parentGroupId";
	public static final String USER_ID_KEY = "userId";
	public static final String USER_ID_TEMP_KEY = "userIdTemp";
	public static final String NONE_OPTION = "-1";
	/**
	 * Parsed from NONE_OPTION so the int and string forms of "none" cannot drift apart.
	 */
	public static final int NONE_OPTION_INT = Integer.parseInt(NONE_OPTION);

	private void clearErrors() {
		setActionErrors(null);
		session.remove(ACTION_ERROR);
	}

	/**
	 * Only needs to be called if the message needs to be cleared before this method is called next
	 * 
	 */
	private void clearMessages() {
		setActionMessages(null);
		session.remove(ACTION_MESSAGE);
	}

	/**
	 * Retruns the correct unicode string based on the String passed in.
	 * 
	 * @param name
	 * @return
	 */
	private String getTxt(String name, Object value, List<Object> values) {

		final ValueStack stack = ValueStackFactory.getFactory().createValueStack();
		final TextTagAdaptor textTag = new TextTagAdaptor(stack, this);

		textTag.setName(name);

		// A single value takes precedence, and the values list is ignored when both are given. A
		// fresh value stack is built on each call.
		if (value != null) {
			textTag.addParameter(value);
		} else if (values != null) {
			for (Object currentValue : values) {
				textTag.addParameter(currentValue);
			}
		}

		String returnString = textTag.toString();

		// A key with no resolved text falls back to the key itself.
		if (returnString == null) {
			returnString = name;
		}

		return returnString;
	}

	/**
	 * Adds an unparsed value to the session
	 * 
	 * @param key
	 * @param input
	 */

	@SuppressWarnings("unchecked")
	protected void addActionUserInput(String key, Object input) {

		if (input != null) {

			Map userInput = (Map) session.get(ACTION_USER_INPUT);

			if (userInput == null) {
				userInput = new HashMap();
				session.put(ACTION_USER_INPUT, userInput);
			}

			userInput.put(key, input);
		}
	}

	@SuppressWarnings("unchecked")
	protected void clearFilter(String className, String filterName) {

		// The per-class session entry, when present, must be a Map, or the cast fails.
		if (session.containsKey(className)) {

			Map pageSessionValues = (Map) session.get(className);

			if (pageSessionValues.containsKey(ACTION_FILTER)) {
				Map filters = (Map) pageSessionValues.get(ACTION_FILTER);

				if (filters.containsKey(filterName)) {
					filters.remove(filterName);
				}
			}
		}
	}

	/**
	 * Clears all the filter values for the specified session
	 * 
	 * @param className
	 */
	@SuppressWarnings("unchecked")
	protected void clearFilters(String className) {
		if (session.containsKey(className)) {
			Map pageSessionValues = (Map) session.get(className);
			if (pageSessionValues.containsKey(ACTION_FILTER)) {
				pageSessionValues.remove(ACTION_FILTER);
			}
		}
	}

	/***
	 * Clears our temporary "User input data.
	 */
	protected void clearUserInput() {
		session.remove(ACTION_USER_INPUT);
	}

	/**
	 * Returns an input value from the session
	 * 
	 * @param key
	 * @return
	 */
	@SuppressWarnings("unchecked")
	protected Object getActionUserInput(String key) {

		final Map userInput = (Map) session.get(ACTION_USER_INPUT);
		Object value = null;

		// Each stored input is returned once. It is removed on read, so a later call with the same
		// key returns null.
		if (userInput != null) {
			value = userInput.get(key);

			// remove it from the session so it isn't returned next time
			userInput.remove(key);
		}

		return value;
	}

	/**
	 * Returns an array with all the selected serverIds
	 * 
	 * @return
	 */
	protected Integer[] getAllSelectedServerIds() {
		// Cached for the life of the action. A selected server wins over the group. With neither
		// selected, the "All Servers" group is used.
		if (allSelectedServerIds == null) {

			Integer groupId = getSelectedGroupId();
			Integer serverId = getSelectedServerId();

			if (serverId != null) {
				allSelectedServerIds = new Integer[1];
				allSelectedServerIds[0] = serverId;
			} else {

				GroupNameEntry group;

				if (groupId == null) {
					group = getApplicationService().getGroupEntry("All Servers");
				} else {
					group = getApplicationService().getGroupEntry(groupId);
				}

				ServerEntry servers[] = group.getServers();

				allSelectedServerIds = new Integer[servers.length];

				for (int i = 0; i < servers.length; i++) {
					allSelectedServerIds[i] = servers[i].getServerId();
				}
			}
		}

		return allSelectedServerIds;
	}

	/**
	 * Returns a ServerEntry array with the selected servers
	 * <p>
	 * If no server is selected, returns the servers of the selected (or default) group
	 * 
	 * @return
	 */
	protected ServerEntry[] getAllSelectedServers() {

		if (allSelectedServers == null) {

			final GroupNameEntry group = getSelectedGroup();
			final ServerEntry server = getSelectedServer();
			final List<ServerEntry> selectedServerCollection = new ArrayList<ServerEntry>();

			// As with the ids, a selected server wins. Without a group, the default ("All
			// Servers") group supplies the list.
			if (server != null) {
				selectedServerCollection.add(server);
			} else {
				GroupNameEntry currentGroup = group;

				if (currentGroup == null) {
					currentGroup = getDefaultGroup();
				}

				for (ServerEntry currentServer : currentGroup.getServers()) {
					selectedServerCollection.add(currentServer);
				}
			}

			allSelectedServers = selectedServerCollection.toArray(new ServerEntry[selectedServerCollection.size()]);
		}

		return allSelectedServers;
	}

	/**
	 * Returns the display value as a string
	 * <p>
	 * Uses the override if set, otherwise the stored actionUserInput value, otherwise the original value
	 * 
	 * @param override
	 * @param originalValue
	 * @param inputKey
	 * @return
	 */
	protected String getDisplayString(Object override, Object originalValue, String inputKey) {

		return Utilities.getStringValue(getDisplayValue(override, originalValue, inputKey));
	}

	/**
	 * 
	 * @param override
	 * @param realValue
	 * @param inputKey
	 * @return
	 */
	protected Object getDisplayValue(Object override, Object realValue, String inputKey) {
		if (override != null) {
			return override;
		}

		// Only reached when there is no override, so a stored input is used up only in that case.
		override = getActionUserInput(inputKey);

		return (override != null ? override : realValue);
	}

	/**
	 * Returns the proper filter
	 * 
	 * @param filterName
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public Object getFilter(String className, String filterName, Object defaultValue) {

		final Map pageSessionValues = (Map) session.get(className);

		Map filters;

		if (pageSessionValues == null) {
			return defaultValue;
		}

		filters = (Map) pageSessionValues.get(ACTION_FILTER);

		if (filters == null) {
			return defaultValue;
		}

		Object filter = filters.get(filterName);

		// A missing filter returns the default only if the default is non-null. A stored
		// NONE_OPTION ("-1") always returns null, even when a default is given.
		if (filter == null) {

			if (defaultValue != null) {
				return defaultValue;
			}
		}

		if (filter == null || filter.toString().equals(NONE_OPTION)) {
			return null;
		}

		return filter;
	}

	/**
	 * Returns an hour options set appropriately.
	 * 
	 * @param value
	 * @return
	 */
	protected List<Option> getHourOptionsSet(String value) {

		final List<Option> hourOptions = getHourOptions();

		for (Option option : hourOptions) {

			// Compared as strings, so the argument must match the option value exactly, as
			// produced by Interval.padZero.
			if (option.getValue().equals(value)) {
				option.setSelected(true);
			}
		}

		return hourOptions;
	}

	/**
	 * Returns a minute options set appropriately
	 * 
	 * @param value
	 * @return
	 */

	protected List<Option> getMinuteOptionsSet(String value) {

		final List<Option> minuteOptions = getMinuteOptions();

		for (Option option : minuteOptions) {

			if (option.getValue().equals(value)) {
				option.setSelected(true);
			}
		}

		return minuteOptions;
	}

	/**
	 * Returns the objects value as an Integer
	 * 
	 * @param key
	 * @return
	 */
	protected Integer getSessionIntVal(String key) {
		Object sessionVal = session.get(key);
		// Values are parsed from their string form, so a non-numeric session value throws
		// NumberFormatException.
		return (sessionVal == null ? null : Integer.parseInt(sessionVal.toString()));
	}

	/**
	 * Returns the objects value as a String
	 * 
	 * @param key
	 * @return
	 */
	protected String getSessionStringVal(String key) {
		Object sessionVal = session.get(key);
		return (sessionVal == null ? null : sessionVal.toString());
	}

	/**
	 * Get basic registration info
	 * 
	 * @return
	 */
	protected SetupInfo getSetupInfo() {
		return getSetupInfo(true);
	}

	/**
	 * Get basic registration info
	 * 
	 * @return
	 */
	protected SetupInfo getSetupInfo(boolean showErrors) {

		SetupInfo setupInfo = new SetupInfo();

		// check for at least one admin or agent
		UserEntry[] users = getApplicationService().listAllUsers();

		int numAdmins = 0;
		int numAgents = 0;

		// A user who is both admin and agent is counted only as an admin, so an admin alone leaves
		// numAgents at 0.
		for (UserEntry currentUser : users) {
			if (currentUser.isAdmin()) {
				numAdmins++;
			} else if (currentUser.isAgent()) {
				numAgents++;
			}
		}

		if (numAgents == 0) {
			setupInfo.setHasAgent(false);

			if (showErrors) {
				addActionError(getTxt("setup.error.missingAgent"));
			}
		}

		if (numAdmins == 0) {
			setupInfo.setHasAdmin(false);

			if (showErrors) {
				addActionError(getTxt("setup.error.missingAdmin"));
			}
		}

		// check for at least one advisor file
		MonitorImportInfo advisorBundleInfo = getApplicationService().getAdvisorBundleInfo();

		if (advisorBundleInfo == null || advisorBundleInfo.getVersion() == null) {
			setupInfo.setHasAdvisors(false);
		}

		try {
			MySQLNetworkAccountStatus accountStatus = getApplicationService().validateSubscription();

			if (!accountStatus.isValid()) {
				setupInfo.setValid(false);

				if (showErrors) {
					addActionError(getTxt("setup.error.invalidKey"));
				}
			}

			// Flagged only when the account is both expired and a trial.
			if (accountStatus.isExpired() && accountStatus.isTrial()) {
				setupInfo.setExpiredTrial(true);

				if (showErrors) {
					addActionError(getTxt("setup.error.expiredTrial"));
				}
			}
		} catch (MySQLNetworkException e) {
			setupInfo.setValid(false);

			if (showErrors) {
				addActionError(getTxt("setup.error.invalidKey"));
			}
		}

		return setupInfo;
	}

	protected GroupNameEntry[] getSortedGroups() {

		if (sortedGroups == null) {
			final GroupNameEntry[] groups = getApplicationService().listGroups(getUser());
			// Sorts the returned array in place and caches it, so later calls reuse the sorted
			// order.
			Arrays.sort(groups, Comparators.GROUP_NAME_COMPARATOR);
			sortedGroups = groups;
		}

		return sortedGroups;
	}

	protected Str getStr() {

		if (str == null) {
			str = getApplicationService().str();
		}

		return str;
	}

	/**
	 * Sets the exception for the current action
	 * 
	 * @param e
	 */
	protected void setException(Exception e) {
		getApplicationService().log("Misc", e);

		if (Boolean.getBoolean("TODO")) {
			e.printStackTrace();
		}
		this.exception = e;
	}

	/**
	 * Sets the value by placing it directly on the session for full persistence
	 * 
	 * @param filterName
	 * @param value
	 */
	@SuppressWarnings("unchecked")
	public void setFilter(String className, String filterName, Object value) {

		Map pageSessionValues;

		// don't set null values
		if (value != null) {
			// Check to see if there is a place to store the filters
			pageSessionValues = (HashMap) session.get(className);

			if (pageSessionValues == null) {
				pageSessionValues = new HashMap();
				session.put(className, pageSessionValues);
			}

			Map filters = (Map) pageSessionValues.get(ACTION_FILTER);

			if (filters == null) {
				filters = new HashMap();
				pageSessionValues.put(ACTION_FILTER, filters);
			}

			if (value.toString().equals("")) {
				filters.remove(filterName);
			} else {
				filters.put(filterName, value);
			}
		}
	}

	/**
	 * Adds a message to display as the result error.
	 * 
	 * @param anErrorMessage
	 */
	public void addActionError(String anErrorMessage) {
		// The whole collection is copied to the session on every add, so the next request can
		// still show errors raised before a redirect.
		super.addActionError(anErrorMessage);
		session.put(ACTION_ERROR, super.getActionErrors());
	}

	/**
	 * Adds Message to display as the result of the action
	 * 
	 * @param aMessage
	 */
	public void addActionMessage(String aMessage) {
		super.addActionMessage(aMessage);
		session.put(ACTION_MESSAGE, super.getActionMessages());
	}

	/**
	 * Capitalizes the first letter
	 * 
	 * @param string
	 * @return
	 */
	public String capitalizeFirst(String string) {
		return Str.capitalizeFirst(string);
	}

	public void clearErrorsAndMessages() {
		session.remove(ACTION_ERROR);
		session.remove(ACTION_MESSAGE);
		super.clearErrorsAndMessages();
	}

	/**
	 * Returns the action Errors from the current request
	 */
	public Collection<?> getActionErrors() {
		// Errors live in the session so they survive a redirect. Reading them here also clears
		// them, so only the first call in a request sees them and a second call returns null.
		final Collection<?> errors = (Collection<?>) session.get(ACTION_ERROR);

		clearErrors();

		return errors;
	}

	/**
	 * Returns the message from the current request
	 */
	public Collection<?> getActionMessages() {
		// Same one-shot rule as getActionErrors: the session copy is removed on read, so the
		// messages are shown once.
		final Collection<?> messages = (Collection<?>) session.get(ACTION_MESSAGE);
		clearMessages();
		return messages;
	}

	public ApplicationService getApplicationService() {

		if (applicationService == null) {
			applicationService = ApplicationFactory.getApplicationService();
		}

		return applicationService;
	}

	/**
	 * Returns the servlet path of the current request
	 * 
	 * @return
	 */
	public String getCurrentAction() {
		// Cached per action. Needs a current request in ServletActionContext.
		if (currentAction == null) {
			final HttpServletRequest request = ServletActionContext.getRequest();
			currentAction = request.getServletPath();
		}

		return currentAction;
	}

	/**
	 * Returns a formatted date string for the specified date
	 * 
	 * @param date
	 * @param format
	 * @return
	 */
	public String getDate(Date date, String format) {
		return getDate(date, format, false);
	}

	/**
	 * Returns a formatted date string for the specified date
	 * 
	 * @param date
	 * @param format
	 * @return
	 */
	public String getDate(Date date, String format, boolean nice) {
		final ValueStack stack = ValueStackFactory.getFactory().createValueStack();
		return new DateTagAdaptor(stack, this, date, format, nice).toString();
	}

	/**
	 * returns the formatted date string
	 * 
	 * @param timestamp
	 * @return
	 */
	public String getDate(long timestamp, String format) {
		return getDate(new Date(timestamp), format);
	}

	/**
	 * returns the formatted date string
	 * 
	 * @param timestamp
	 * @return
	 */
	public String getDate(String timestamp, String format) {

		// The string must be epoch milliseconds. Surrounding whitespace is trimmed, and other text
		// throws NumberFormatException.
		return getDate(new Date(Long.parseLong(timestamp.trim())), format);
	}

	public GroupNameEntry getDefaultGroup() {

		if (defaultGroup == null) {
			defaultGroup = getApplicationService().getGroupEntry("All Servers");
		}

		return defaultGroup;
	}

	public int getDefaultGroupId() {
		return getDefaultGroup().getGroupId();
	}

	/**
	 * Returns the error message found if there was an error
	 * 
	 * @return
	 */
	public Exception getException() {
		return exception;
	}

	/**
	 * Used by JSP Conditions, see actionError
	 * 
	 * @return
	 */

	public boolean getHasErrors() {
		return hasErrors();
	}

	/**
	 * Returns whether or not the session has errors
	 * 
	 * @return
	 */
	@Override
	public boolean hasErrors() {

		// Also counts errors stored in the session by an earlier request. Unlike getActionErrors,
		// this does not clear them.
		if (super.hasErrors()) {
			return true;
		}

		final Collection<?> errors = (Collection<?>) session.get(ACTION_ERROR);
		return (errors != null && errors.size() > 0);
	}

	/**
	 * Used by the JSP conditions
	 * 
	 * @return
	 */
	public boolean getHasNotices() {
		final Collection<?> notices = (Collection<?>) session.get(ACTION_MESSAGE);
		return (notices != null && (notices.size() > 0 || hasActionMessages()));
	}

	/**
	 * Returns a list of hour options
	 * 
	 * @return
	 */

	public List<Option> getHourOptions() {

		final List<Option> hourOptions = new ArrayList<Option>();

		// Options cover hours 0 to 23, with the same string as value and label.
		for (int i = 0; i < 24; i++) {
			hourOptions.add(new Option(Interval.padZero(i), Interval.padZero(i)));
		}

		return hourOptions;
	}

	public List<Option> getLocaleOptions() {
		return getLocaleOptions(null);
	}

	public List<Option> getLocaleOptions(String locale) {

		Comparator<Option> optionNameComparator = new Comparator<Option>() {

			@Override
			public int compare(Option o1, Option o2) {
				return String.CASE_INSENSITIVE_ORDER.compare(o1.getLabelAsString(), o2.getLabelAsString());
			}
		};

		List<Option> list = new ArrayList<Option>();
		String[] languages = Locale.getISOLanguages();

		// One option per ISO language code, labeled in the default locale and sorted
		// case-insensitively by label. A null locale selects nothing.
		for (String language : languages) {
			Locale loc = new Locale(language);
			Option option = new Option(language, loc.getDisplayName(), language.equals(locale));
			list.add(option);
		}

		Collections.sort(list, optionNameComparator);

		return list;
	}

	/**
	 * Returns a list of minute options
	 * 
	 * @return
	 */

	public List<Option> getMinuteOptions() {

		final List<Option> minuteOptions = new ArrayList<Option>();

		// Options cover minutes 0 to 59.
		for (int i = 0; i < 60; i++) {
			minuteOptions.add(new Option(Interval.padZero(i), Interval.padZero(i)));
		}

		return minuteOptions;
	}

	/**
	 * Will show nice titles rather than the full date
	 * 
	 * @param date
	 * @param format
	 * @return
	 */
	public String getNiceDate(Date date, String format) {
		return getDate(date, format, true);
	}

	/**
	 * returns the formatted date string
	 * 
	 * @param timestamp
	 * @return
	 */
	public String getNiceDate(long timestamp, String format) {
		return getNiceDate(new Date(timestamp), format);
	}

	/**
	 * returns the formatted date string
	 * 
	 * @param timestamp
	 * @return
	 */
	public String getNiceDate(String timestamp, String format) {
		// Same parsing rule as getDate(String, String).
		return getNiceDate(new Date(Long.parseLong(timestamp.trim())), format);
	}

	/**
	 * Adds some nice formatting to the memory values
	 * 
	 * @param memory
	 * @return
	 */
	public String getNiceMemory(long memory) {
		return Misc.formatBytes(memory, getUserLocale(), 10, 4, false);
	}

	/**
	 * Returns the notices of the current request
	 * 
	 * @return
	 */
	public Collection<?> getNotices() {
		return getActionMessages();
	}

	public List<Option> getNotificationOptions() {

		final List<Option> notificationOptions = new ArrayList<Option>();
		final EmailTarget[] notificationTargets = getApplicationService().listTargets(getUser());

		// The first entry uses NONE_OPTION's value "-1", which getFilter turns back into null.
		notificationOptions.add(new Option(NONE_OPTION, getTxt("advisors.currentSchedule.option.notifications.none")));

		for (EmailTarget target : notificationTargets) {
			String targetId = Integer.toString(target.getId());

			notificationOptions.add(new Option(targetId, target.getName()));
		}

		return notificationOptions;
	}

	/**
	 * Retrieves the user's set TimeZone
	 * 
	 * @return
	 */
	public TimeZone getUserTimeZone() {

		if (userTimeZone == null) {
			String timeZone = getApplicationService().getUserPropertyAsString(getUser(), "user.timezone");

			if (timeZone == null) {
				userTimeZone = TimeZone.getDefault();
			} else {
				// TimeZone.getTimeZone returns GMT for an unknown id, not null.
				userTimeZone = TimeZone.getTimeZone(timeZone);
			}
		}

		return userTimeZone;
	}

	/**
	 * Retrieves the offset between the server's and the user's time zone
	 * 
	 * @return
	 */
	public int getTimeZoneOffset() {

		// Not authenticated: the offset is reset to 0 on every call instead of cached, so a later
		// login still computes a real offset.
		if (!isAuthenticated()) {
			timeZoneOffset = 0;
		}

		else if (timeZoneOffset == null) {

			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new Date());

			// Get the current timezone (that the java server is running on)
			TimeZone localTimeZone = calendar.getTimeZone();
			// Raw offsets leave out daylight saving. With the server at UTC+1 (3,600,000) and the
			// user at UTC-5 (-18,000,000), the offset is 21,600,000 ms (6 h).
			int javaOffset = localTimeZone.getRawOffset();
			int userOffset = getUserTimeZone().getRawOffset();

			timeZoneOffset = javaOffset - userOffset;
		}

		return timeZoneOffset;
	}

	/**
	 * Adjust the supplied date to compensate the offset
	 * 
	 * @param date
	 * @return
	 */
	public Date getOffsetDate(Date date) {
		// Moves the instant back by the offset so that formatting it in the server's zone shows
		// the user's wall-clock time. With the 6 h offset, 12:00 UTC becomes 06:00 UTC, which the
		// UTC+1 server shows as 07:00, the user's local time.
		long fakeTime = date.getTime() - getTimeZoneOffset();
		return new Date(fakeTime);
	}

	/**
	 * Returns the current time adjusted by the time zone offset
	 * 
	 * @return
	 */
	public Date getNow() {

		if (nowDate == null) {
			// Cached per action instance, so every caller in one request sees the same "now".
			nowDate = getOffsetDate(new Date());
		}

		return nowDate;
	}

	public int getNumHosts() {

		if (numHosts == null) {
			numHosts = getApplicationService().getNumHosts();
		}

		return numHosts;
	}

	public int getNumServers() {

		if (numServers == null) {
			// Cached per action instance, so the count reflects the first call in the request.
			numServers = getServerInfo().getServerCount();
		}

		return numServers;
	}

	public Integer getParentGroupId() {
		return getSessionIntVal(PARENT_GROUP_ID_KEY);
	}

	public ProductInfo getProductInfo() throws MySQLNetworkException {

		// Returns null while not authenticated. Once built, it is kept until logOut.
		if (productInfo == null && isAuthenticated()) {
			productInfo = new ProductInfo(getApplicationService().validateSubscription(), session);
		}

		return productInfo;
	}

	/**
	 * Create a list of the standard refresh options.
	 * 
	 * @return
	 */
	public List<Option> getRefreshOptions() {

		final List<Option> list = new ArrayList<Option>();

		// Values are in seconds, so 60 shows as 1 minute and 300 as 5 minutes. "-1" is the
		// no-refresh choice.
		list.add(new Option(NONE_OPTION, getTxt("refresh.option.seconds", NONE_OPTION_INT)));

		list.add(new Option(15, getTxt("refresh.option.seconds", 15)));
		list.add(new Option(30, getTxt("refresh.option.seconds", 30)));
		list.add(new Option(45, getTxt("refresh.option.seconds", 45)));

		list.add(new Option(60, getTxt("refresh.option.minutes", 1)));
		list.add(new Option(120, getTxt("refresh.option.minutes", 2)));
		list.add(new Option(300, getTxt("refresh.option.minutes", 5)));

		return list;
	}

	/**
	 * Create a list of the standard server role options.
	 * 
	 * @return
	 */
	public List<Option> getRolesOptions() {
		// An empty current role selects no option unless a role name is itself empty.
		return getRolesOptions("");
	}

	/**
	 * Create a list of the standard server role options and update the current selected role.
	 * 
	 * @return
	 */
	public List<Option> getRolesOptions(String currentRole) {

		final List<Option> list = new ArrayList<Option>();

		String roles[] = getApplicationService().getRoleList();

		for (String role : roles) {
			Option option = new Option(role, role, role.equalsIgnoreCase(currentRole));
			list.add(option);
		}

		return list;
	}

	/**
	 * Keeps track of what group has been selected.
	 * 
	 * @return
	 */
	public GroupNameEntry getSelectedGroup() {

		if (selectedGroup == null) {
			Integer selectedGroupId = getSelectedGroupId();

			if (selectedGroupId == null) {
				return null;
			}

			selectedGroup = getApplicationService().getGroupEntry(selectedGroupId);
		}

		return selectedGroup;
	}

	/**
	 * Returns the selected group from the session.
	 * 
	 * @return
	 */
	public Integer getSelectedGroupId() {
		return getSessionIntVal(SELECTED_GROUP_ID_KEY);
	}

	public String getSelectedNode() {

		Integer groupId = getSelectedGroupId();
		Integer serverId = getSelectedServerId();
		Integer parentGroupId = getParentGroupId();

		if (serverId != null) {
			// Builds the tree node id. Server 7 under group 3 gives "treeServer7.-.Group3", and a
			// group 3 selection gives "treeGroup3".
			return "treeServer" + serverId + ".-." + "Group" + parentGroupId;
		}

		if (groupId == null) {
			GroupNameEntry group = getApplicationService().getGroupEntry("All Servers");
			groupId = group.getGroupId();
		}

		return "treeGroup" + groupId;
	}

	/**
	 * Keeps track of what server has been selected.
	 * 
	 * @return
	 */
	public ServerEntry getSelectedServer() {

		if (selectedServer == null) {
			Integer serverId = getSelectedServerId();

			if (serverId == null) {
				return null;
			}

			selectedServer = getApplicationService().getServerById(serverId);
		}

		return selectedServer;
	}

	/**
	 * Returns the selected server from the session.
	 * 
	 * @return
	 */
	public Integer getSelectedServerId() {
		return getSessionIntVal(SELECTED_SERVER_ID_KEY);
	}

	/**
	 * Returns the name of the selected group or server
	 * 
	 * @return
	 */
	public String getServerContext() {

		GroupNameEntry group = getSelectedGroup();
		ServerEntry server = getSelectedServer();

		// The group is checked first. The setters keep only one of group or server in the session,
		// so normally only one is non-null.
		if (group != null) {
			return group.getGroupName();

		} else if (server != null) {
			return server.getServerName();
		}

		return "All Servers";
	}

	public ServerInfo getServerInfo() {

		if (serverInfo == null) {
			serverInfo = getApplicationService().getServerInfo();
		}

		return serverInfo;
	}

	/**
	 * Used for Struts 2 framework
	 */
	public Map<String, Object> getSession() {
		return session;
	}

	public List<Option> getTimeZoneOptions() {
		return getTimeZoneOptions(null);
	}

	public List<Option> getTimeZoneOptions(String currentTimeZone) {
		List<Option> list = new ArrayList<Option>();
		String[] zoneIds = TimeZoneUtils.getTimeZoneIds();

		for (String zoneId : zoneIds) {
			// A null currentTimeZone selects no option.
			Option option = new Option(zoneId, TimeZoneUtils.getTimeZoneName(zoneId), zoneId.equals(currentTimeZone));
			list.add(option);
		}

		return list;
	}

	public GroupNameEntry[] getTree() {
		return getSortedGroups();
	}

	/**
	 * Returns the formatted value from an identifier
	 * 
	 * @param name
	 * @return
	 */

	public String getTxt(String name) {
		return getTxt(name, null, null);
	}

	/**
	 * Returns the correct unicode string based on the String passed in.
	 * 
	 * @param name
	 * @return
	 */

	public String getTxt(String name, List<Object> values) {
		return getTxt(name, null, values);
	}

	/**
	 * Returns the correct unicode string based on the String passed in.
	 * 
	 * @param name
	 * @return
	 */
	public String getTxt(String name, Object value) {
		return getTxt(name, value, null);
	}

	public UserEntry getUser() {

		// The user is cached only once found. While no id is in the session, every call checks the
		// session again.
		if (user != null) {
			return user;
		}

		String userId = getSessionStringVal(USER_ID_KEY);

		if (userId != null) {
			// The stored id must be numeric, or parseInt throws.
			user = getApplicationService().getUser(Integer.parseInt(userId));
			return user;
		} else {
			return null;
		}
	}

	public Locale getUserLocale() {
		// Stays null for an unauthenticated user. The stored property is used as a language code
		// only.
		if (userLocale == null && getUser() != null) {
			String localeName = getApplicationService().getUserPropertyAsString(getUser(), "user.locale");
			if (!getStr().nullOrEmpty(localeName)) {
				userLocale = new Locale(localeName);
			} else {
				// user locale not set, use system default
				userLocale = Locale.getDefault();
			}
		}

		return userLocale;
	}

	public String getVersion() {

		if (version == null) {
			version = getServerInfo().getAppVersion();
		}

		return version;
	}

	public boolean isAuthenticated() {
		return (getUser() != null);
	}

	/**
	 * Whether the user's first run flag is set; defaults to true when not stored
	 * 
	 * @return
	 */
	public boolean isFirstRun() {

		if (isFirstRun == null) {
			isFirstRun = getApplicationService().getUserPropertyAsBoolean(getUser(), "ui.firstRun");
			// An unset property counts as a first run.
			isFirstRun = (isFirstRun != null ? isFirstRun : true);
		}

		return isFirstRun;
	}

	public void logOut() {
		// Clears every session key, including selection, filters, messages and stored input. Only
		// the cached fields listed below are reset on this instance.
		session.clear();
		user = null;
		productInfo = null;
		userLocale = null;
		// Set to false, not null, so isFirstRun returns false afterwards without looking up the
		// property.
		isFirstRun = false;
	}

	// Check to see what form actions were triggered
	public void setCancel(String buttonName) {
		action = "cancel";
	}

	public void setDelete(String buttonName) {
		action = "delete";
	}

	public void setReset(String buttonName) {
		action = "reset";
	}

	public void setSave(String buttonName) {
		action = "save";
	}

	public void setSubmit(String buttonName) {
		action = "submit";
	}

	public void setUpdate(String buttonName) {
		action = "update";
	}

	public void setGroupId(Integer groupId) {
		// Group and server selection are kept exclusive. Choosing a group drops the server and its
		// parent group, and resets the Events "page" filter. groupId must be non-null when a group
		// is already cached, or intValue() throws.
		session.put(SELECTED_GROUP_ID_KEY, groupId);

		// clear the group if it is being reset
		if (selectedGroup != null && groupId.intValue() != selectedGroup.getGroupId()) {
			selectedGroup = null;
		}

		// clear selected server if a group was selected instead
		if (session.containsKey(SELECTED_SERVER_ID_KEY)) {
			session.remove(PARENT_GROUP_ID_KEY);
			session.remove(SELECTED_SERVER_ID_KEY);
			selectedServer = null;
		}

		clearFilter(Events.class.getName(), "page");
	}

	public void setParentGroupId(Integer groupId) {
		session.put(PARENT_GROUP_ID_KEY, groupId);
	}

	public void setT(String time) {
		// the time parameter is accepted and ignored
	}

	public void setServerId(Integer serverId) {
		// Choosing a server drops the group selection but keeps PARENT_GROUP_ID_KEY, which
		// getSelectedNode needs. serverId must be non-null when a server is already cached.
		session.put(SELECTED_SERVER_ID_KEY, serverId);

		// clear the server if it is being reset
		if (selectedServer != null && serverId.intValue() != selectedServer.getServerId()) {
			selectedServer = null;
		}

		// clear selected group if a server was selected instead
		if (session.containsKey(SELECTED_GROUP_ID_KEY)) {
			session.remove(SELECTED_GROUP_ID_KEY);
			selectedGroup = null;
		}

		clearFilter(Events.class.getName(), "page");
	}

	@SuppressWarnings("unchecked")
	public void setSession(Map session) {
		this.session = session;
	}

	/**
	 * Strips out the seconds if they exist.
	 * 
	 * @param interval
	 * @return
	 */
	public String stripSeconds(String interval) {
		return Interval.stripSeconds(interval);
	}

	public String truncate(String string, int length) {
		return Str.truncate(string, length);
	}
}
