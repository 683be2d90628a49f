/*
 * Holds the application's error codes, each pairing a code string with a java.text.MessageFormat
 * pattern that CodedException fills from its constructor arguments. Placeholders {0}, {1} and so
 * on take arguments by position, and one argument may fill a placeholder that appears several
 * times. A doubled single quote prints one quote, because a lone quote opens a literal section in
 * MessageFormat. Codes are grouped in blocks by area, such as the E1000s for users and the E1020s
 * for groups. ExceptionCodeTest checks that no two constants share a code.
 */
package com.mysql.etools.exception;

/**
 * Package-private, so only classes in this package can choose a constant; outside code sees the
 * result only through getCode and the exception message.
 */
enum ExceptionCode {
	/**
	 * The single argument is the whole detail, e.g. "boom" gives E0001:  Internal Error: boom.
	 */
	InternalError("E0001", "Internal Error: {0}"),
	/**
	 * The doubled quotes print 'manager', 'dba' and 'agent' with single quotes; a lone quote would
	 * turn the rest of the pattern into literal text.
	 */
	InvalidUserRole("E1000", 
			"Invalid user role \"{0}\".  Only ''manager'', ''dba'', and ''agent'' are valid."),
	InvalidUserName("E1001",
			"Invalid user name \"{0}\".  User names must be alphanumeric and between 1-32 characters in length."),
	/**
	 * Patterns without placeholders still pass through MessageFormat, so any quote in them must
	 * also be doubled.
	 */
	InvalidUserPassword("E1002", "Invalid user password.  Passwords must contain at least one number."),
	CannotDeleteAdminAccount("E1003", "Can not delete root user."),
	UserRoleChangeNotAllowed("E1004", "User can not change role."),
	UserExists("E1005", "User \"{0}\" already exists."),
	UserDoesNotExist("E1006", "User \"{0}\" does not exist."),
	UserUnauthorized("E1007", "User role \"{0}\" is not authorized."),
	MySQLNetworkUserDoesNotExist("E1008", "No mapping exists to map the user \"{0}\" to a " +
			"MySQL Enterprise user."),
	MySQLUserExists("E1009", "A mapping already exists for the user \"{0}\" to a MySQL Enterprise user."),
	MySQLNetworkConnectionFailed("E1010", "MySQL Enterprise is currently unavailable or could " +
			"not be reached."),
	MySQLNetworkNoAlerts("E1011", "MySQL Enterprise reported no alerts."),
	MySQLNetworkAdvisorUpdateEmpty("E1012", "MySQL Enterprise Advisor returned no data.  Reason: \"{0}\"."),
	MySQLNetworkBundleUpToDate("E1013", "Your Advisors are currently up to date."),
	MySQLNetworkTrialExpired("E1014", "Your MySQL Enterprise trial expired after \"{0}\"."),
	InvalidMySQLNetworkLicense("E1015", "The MySQL Enterprise subscription key is not valid."),
	NoMySQLNetworkSubscription("E1016", "No MySQL Enterprise subscription information is installed."),
	ExpiredProductKey("E1017", "The MySQL Enterprise subscription key has expired."),
	/**
	 * The user goes first and the role second; if fewer arguments are given, MessageFormat leaves
	 * the unfilled placeholder, such as {1}, in the text as is.
	 */
	UserRequiresRole("E1018", "User: {0} Requires role: {1}"),
	CannotDeleteDefaultGroup("E1020", "Can not delete default group."),
	GroupExists("E1021", "Group \"{0}\" already exists."),
	GroupDoesNotExist("E1022", "Group \"{0}\" does not exist."),
	InvalidGroupName("E1023", "Invalid group name \"{0}\".  Group name must be alphanumeric and less " +
			"than 128 characters."),
	GroupElementExists("E1024", "Group element \"{0}\" already exists."),
	/**
	 * GroupElementDoesNotExistException passes the server name as {0} and the group name as {1}.
	 */
	GroupElementDoesNotExist("E1025", "Group element \"{0}\" does not exist in the group \"{1}\"."),
	AgentDoesNotExist("E1030", "Agent \"{0}\" does not exist."),
	NullAgentPayload("E1031", "Agent payload parameter NULL."),
	AgentTaskDoesNotExist("E1032", "Agent task \"{0}\" does not exist."),
	/**
	 * The doubled quote prints agent's, and {0} is the minimum agent version.
	 */
	AgentDeserialization("E1033", "There has been a problem de-serializing this agent''s request.  " +
			"Please ensure all agents are version {0} or greater."),
	ServerExists("E1040", "Server \"{0}\" already exists."),
	ServerDoesNotExist("E1041", "Server \"{0}\" does not exist."),
	ServerIsActive("E1042", "Server \"{0}\" is actively being monitored and cannot be deleted."),
	DatabaseExists("E1050", "Database \"{0}\" already exists."),
	DatabaseDoesNotExist("E1051", "Database \"{0}\" does not exist."),
	ThresholdExists("E1060", "Threshold \"{0}\" already exists."),
	ThresholdDoesNotExist("E1061", "Threshold \"{0}\" does not exist."),
	DCItemDoesNotExist("E1062", "Data collection item does not exist."),
	NoServerOrGroup("E1063", "serverName or groupName have to be set."),
	/**
	 * Same text as DCItemDoesNotExist; only the code, E1070 against E1062, tells the two apart.
	 */
	AttributeDoesNotExist("E1070", "Data collection item does not exist."),
	CollectionExists("E1071", "Data collection is already occuring for \"{0}\"."),
	CollectionDoesNotExist("E1072", "Data collection does not exist for \"{0}\"."),
	InvalidLifepan("E1073", "Invalid lifespan.  Data life must be greater than 0 days."),
	/**
	 * {0} is appended after the fixed sentence for extra detail.
	 */
	InvalidNamespace("E1074", "Invalid namespace.  Supported namespaces include \"mysql\" and \"os\". " +
			"{0}"),
	InvalidInstance("E1075", "Invalid instance.  The instance must be a valid for data collection."),
	InvalidSource("E1076", "Invalid source.  The source must be valid for data collection."),
	InvalidAttrib("E1077", "Invalid attribute.  The attrib must be valid for data collection."),
	InvalidFrequency("E1078", "Invalid frequency: \"{0}\".  The frequency must be at least 1 minute and " +
			"be in the format HH:MM."),
	InvalidServerPort("E1079", "Invalid port.  If the URI uses the MYSQL namespace it must include a " +
			"server port."),
	InvalidServer("E1080", "Invalid server.  The server \"{0}\" must exist in the current inventory."),
	InvalidServerNameForOS("E1081", "Invalid server.  For an OS namespace, the server must not include " +
			"the MySQL server port."),
	CollectionScheduleError("E1082", "A SQL failure occurred while saving the data collection schedule. " +
			"\"{0}\" Please see the error logs for details."),
	/**
	 * The pattern begins with one space and ends with two, so the full message has three spaces
	 * after the colon.
	 */
	InvalidServerId("E1083", " Invalid server id \"{0}\".  "),
	NoKnownItems("E1084", "No data items exist for server \"{0}\"."),
	InvalidValue("E1085", "Value \"{0}\" not valid for \"{1}\"."),
	NoCategoryName("E1086", "categoryName has to be set"),
	NoTargetSpecified("E1087", "You must specify either a server or a group in the data collection schedule."),
	/**
	 * Three arguments in order: server, item list, then monitor.
	 */
	UnsupportedItems("E1088", "The server \"{0}\" does not support item(s) \"{1}\" required by monitor \"{2}\"."),
	InvalidAdvisorId("E1090", "Advisor id \"{0}\" does not exist."),
	InvalidAdvisorName("E1091", "Advisor name \"{0}\" does not exist."),
	InvalidAdvisorXML("E1092", "Advisor XML is invalid."),
	InvalidCategory("E1093", "Category \"{0}\" does not exist."),
	InvalidAdvisorServerList("E1094", "Invalid server list."),
	/**
	 * {1} appears twice and is filled by the second argument both times, e.g. ("Disk", "db1")
	 * gives SKIPPED "Disk" for db1 because Agent for db1 is down.
	 */
	SkippedAdvisorAgentDown("E1095", "SKIPPED \"{0}\" for {1} because Agent for {1} is down."),
	SkippedAdvisorServerDown("E1096", "SKIPPED \"{0}\" for {1} because mysqld on {1} is down."),
	CategoryCannotBeModified("E1097", "Category \"{0}\" cannot be modified."),
	CategoryCannotBeDeleted("E1098", "Category \"{0}\" cannot be deleted."),
	CategoryNameExists("E1099", "Category \"{0}\" already exists."),
	
	/**
	 * Declared between E1099 and E1100; values() follows declaration order, not code order.
	 * Numeric versions print with locale grouping, e.g. 1234 as 1,234.
	 */
	IncompatibleAdvisorBundle("E1900", "Advisor bundle version {0} is incompatible with server version {1}."),
	
	InvalidGraphTimeFormat("E1100", "Graph time format \"{0}\" is invalid.  Must be in the format HH:MM:SS."),
	InvalidGraphSize("E1101", "Graph size height and width must be specified."),
	GraphDoesNotExist("E1102", "Graph \"{0}\" does not exist."),
	GraphExists("E1103", "Graph \"{0}\" already exists."),
	GraphInvalidItem("E1104", "Graph \"{0}\" contains a data collection item that can not be identified."),
	
	IdentityFailure("E1200", "Failed to retrieve identity column."),
	NullParameter("E1201", "Required parameter \"{0}\" was NULL."),
	SelectOrShowOnly("E1202", "Only SELECT and SHOW commands are allowed via this interface."),
	InvalidTimezone("E1203", "Invalid timezone \"{0}\"."),
	
	MonitorExists("E1300", "Advisor \"{0}\" already exists."), 
	MonitorDoesNotExist("E1301", "Advisor \"{0}\" does not exist."),
	/**
	 * {0} and {1} are each printed inside their own quotes.
	 */
	ScheduleDoesNotExist("E1302", "Schedule does not exist. \"{0}\" \"{1}\""),
	JEP_Failure("E1303", "JEP.  \"{0}\""),
	MonitorInvalidItem("E1304", "Advisor \"{0}\" contains a data collection item that can not be identified."),
	AlarmLevelDoesNotExist("E1305", "Alarm level \"{0}\" is not valid."),
	ScheduleExists("E1306", "Schedule already exists. \"{0}\" \"{1}\""),
	/**
	 * The monitor constants from E1300 to E1308 speak of an Advisor in their message text.
	 */
	MonitorIsReadOnly("E1307", "Advisor \"{0}\" is a read only MySQL Enterprise certified Advisor.  Please copy the rule before editing."),
	MonitorIsScheduled("E1308", "Advisor \"{0}\" is currently scheduled against one or more monitored MySQL servers and cannot be removed."),
	RenderError("E1309", "Could not render text. \"{0}\""),
	/**
	 * The event goes in {0} and the server name in {1}, the order AlreadyClosedException passes
	 * them.
	 */
	AlreadyClosed("E1310", "No open event for \"{0}\" on server \"{1}\". Perhaps already closed."),
	
	InvalidHeartbeatThreshold("E1400", "Invalid missed agent heartbeat threshold value."),
	NotificationDoesNotExist("E1401", "Notification entry \"{0}\" does not exist."),
	
	DuplicateAgentUuid("E1402", "Duplicate agent uuid \"{0}\" detected."),
	/**
	 * The server name goes in {0} and the uuid of the agent holding it in {1}.
	 */
	ServerNameInUse("E1403", "Server name \"{0}\" is in use by another " +
			"agent with uuid \"{1}\"."),

	TargetDoesNotExist("E1500", "Notification target \"{0}\" does not exist."),
	InvalidEmailAddress("E1501", "Invalid email address \"{0}\"."),
	TargetExists("E1502", "Notification target \"{0}\" already exists."),
	InvalidTargetName("E1503", "Invalid notification target name \"{0}\"."),
	
	InvalidMonitorName("E1504", "Invalid monitor name, it must not be empty!"),
	MissingCollects("E1505", "No variable assignments given, you must define at least one."),
	SmtpAuthenticationFailed("E1506", "SMTP authentication failed."),
	SmtpSendFailed("E1507", "SMTP send failed"),
	InvalidSnmpTarget("E1508", "Invalid SNMP target \"{0}\"."),
	InvalidTrapType("E1509", "Invalid SNMP trap type \"{0}\"."),
	
	LogDoesNotExist("E1600", "Log \"{0}\" does not exist."), 
	
	NoAuthMechanism("E1700", "Authentication Mechanism was null"), 
	UnsupportedAuthMechanism("E1701","Unsupported Authentication Mechanism {0}"), 
	IncorrectPassword("E1702", "Incorrect password for user {0}"),
	
	/**
	 * The pattern is only {0}, so the message is "E9000:  " followed by the argument's text.
	 */
	MySQLNetworkWebServiceErrorCodePrefix("E9000", "{0}");
	

	/**
	 * Short identifier, such as E1030, returned by getCode and placed first in every message.
	 */
	private final String code;
	/**
	 * MessageFormat pattern, formatted by CodedException with the exception's parameters.
	 */
	private final String msg;

	private ExceptionCode(String code, String msg) {
		this.code = code;
		this.msg = msg;
	}

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return msg;
	}

}
