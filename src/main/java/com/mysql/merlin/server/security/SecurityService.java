/*
 * Manages local user accounts and MySQL Network license state on top of the shared context rc.
 * Account lookups, creation, updates, deletion and server grants go through rc.dbOps(), with admin
 * or same-user checks made here before each database call. The license and network credentials are
 * kept as server properties in the PreferencesService under "license", "network.username" and
 * "network.md5password". Both fields start null: init must run before any method that contacts the
 * network, and setPrefService before any method that reads or writes preferences.
 */
package com.mysql.merlin.server.security;

import com.mysql.etools.exception.CannotDeleteAdminAccountException;
import com.mysql.etools.exception.IncorrectPasswordException;
import com.mysql.etools.exception.InvalidUserNameException;
import com.mysql.etools.exception.InvalidUserPasswordException;
import com.mysql.etools.exception.InvalidUserRoleException;
import com.mysql.etools.exception.UserDoesNotExistException;
import com.mysql.etools.exception.UserRoleChangeNotAllowedException;
import com.mysql.etools.exception.UserUnauthorizedException;
import com.mysql.merlin.exception.MerlinURIException;
import com.mysql.merlin.server.MerlinService;
import com.mysql.merlin.server.inventory.InventoryException;
import com.mysql.merlin.server.inventory.dao.ServerEntry;
import com.mysql.merlin.server.network.MySQLNetworkRemoteAPIs;
import com.mysql.merlin.server.network.dao.MySQLNetworkException;
import com.mysql.merlin.server.network.dao.MySQLNetworkUser;
import com.mysql.merlin.server.preferences.PreferencesService;
import com.mysql.merlin.server.preferences.dao.Property;
import com.mysql.merlin.server.security.dao.MySQLNetworkAccountStatus;
import com.mysql.merlin.server.security.dao.UserEntry;
import com.mysql.merlin.util.cipher.MD5;
import com.mysql.util.SerializedXML;
import com.mysql.util.jdbctemplate.DatabaseAction;
import com.mysql.util.jdbctemplate.JDBCTemplate;
import com.mysql.util.jdbctemplate.SQLRuntimeException;

public class SecurityService extends MerlinService
{
	/**
	 * Client for the remote subscription checks, created in init with the server version.
	 */
	private MySQLNetworkRemoteAPIs networkAPIs;

	private PreferencesService prefService;

	public void init(String serverVersion)
	{
		networkAPIs = new MySQLNetworkRemoteAPIs(rc, nls(), serverVersion);
	}

	public void setPrefService(PreferencesService prefService)
	{
		this.prefService = prefService;
	}

	public UserEntry authenticate(String userName, String password)
	{
		// Looks the user up by name and compares the stored password with the MD5 of the supplied
		// one. An unknown name throws UserDoesNotExistException carrying null rather than the
		// name, and a mismatch throws IncorrectPasswordException carrying the found entry.
		UserEntry user = rc.dbOps().getUser(userName);
		if (user == null) {
			throw new UserDoesNotExistException(null);
		}
		if (!user.getUserPass().equals(md5Hash(password))) {
			throw new IncorrectPasswordException(user);
		}
		return user;
	}

	/**
	 * Tries a live check against the network first and caches the result under "license". Any
	 * failure to get or validate the credentials falls back to getCurrentLicenseKey, so a network
	 * problem surfaces only if that fallback also fails.
	 */
	public MySQLNetworkAccountStatus validateSubscription() throws MySQLNetworkException
	{
		MySQLNetworkAccountStatus status = null;
		MySQLNetworkUser user = null;
		try {
			// Retrieve customer credentials
			// - NOTE: if they're invalid it will throw an exception, otherwise
			// it will silently fail and return null
			user = prefService.getGlobalMySQLNetworkUser();
		} catch (Exception e) {
			// User has not logged in before, return the serialized version of a
			// network account.
			return getCurrentLicenseKey();
		}

		// If the credentials lookup returned null, user.getUserName() throws here and is caught
		// below, so that case also ends in the stored-key fallback.
		try {
			// Validate subscription:
			status = networkAPIs.validateMySQLNetworkSubscription(user.getUserName(), user.getUserPass());
		} catch (Exception e) {
			rc.log("Security", e);
			return getCurrentLicenseKey();
		}

		// If valid, Serialize the status object, and set it in the prefs.
		prefService.setServerProperty("license", SerializedXML.toXMLWithHeader(str(), status));

		return status;
	}

	/**
	 * 
	 * Import and store a license key into preferences
	 * 
	 * <p>
	 * 
	 * In order to import a license key "manually" we have to:
	 * <ul>
	 * <li>deserialize it from XML</li>
	 * <li>validate it</li>
	 * <li>store it</li>
	 * </ul>
	 */
	public void importLicenseKey(String contents)
	{
		// The original XML text is stored, not a re-serialized copy, and only after parsing,
		// checkValid and the expiry check all pass, so a rejected key leaves the previous license
		// in place.
		MySQLNetworkAccountStatus stat = MySQLNetworkAccountStatus.fromXml(contents);
		stat.checkValid(nls());
		if (stat.isExpired()) {
			throw new MySQLNetworkException(nls().getString("ExpiredProductKey"));
		}
		prefService.setServerProperty("license", contents);
	}

	public MySQLNetworkAccountStatus getCurrentLicenseKey()
	{
		Property license = prefService.getServerProperty("license");
		MySQLNetworkAccountStatus status;
		// A stored value is parsed and checked on every call. The network is asked only when
		// nothing is stored, and its answer is then saved so later calls read it locally. Any
		// failure in that branch is reported as the single NoMySQLNetworkSubscription error.
		if (license.getPropValue() != null) {
			// Key is good. return de-serialized object
			status = MySQLNetworkAccountStatus.fromXml(license.getPropValue());
			// - This new license hasn't been validated yet
			status.checkValid(nls());
		} else {
			try {
				// Need to ask Network if the user has a subscription
				MySQLNetworkUser user = prefService.getGlobalMySQLNetworkUser();
				status = networkAPIs.validateMySQLNetworkSubscription(user.getUserName(), user.getUserPass());
				prefService.setServerProperty("license", SerializedXML.toXMLWithHeader(str(), status));
			} catch (Exception e) {
				throw new MySQLNetworkException(nls().getString("NoMySQLNetworkSubscription"));
			}
		}
		return status;
	}

	private MySQLNetworkAccountStatus validateCustomer(String email, String rawPass) throws MySQLNetworkException
	{
		// The network receives the MD5 of the password, the same form that
		// setMySQLNetworkCredentials keeps in network.md5password.
		return networkAPIs.validateMySQLNetworkCustomerCredentials(email, md5Hash(rawPass));
	}

	public String md5Hash(String toHash)
	{
		return MD5.hash(toHash);
	}

	private void validateUser(String user, String pass, String role)
	{
		// Checks run in the order name, password, role; the first failure throws, so the later
		// checks are skipped.
		validateUser(user);
		validatePassword(pass);
		validateRole(role);
	}

	public void validateUser(String user)
	{
		if (str().nullOrEmpty(user)) {
			throw new InvalidUserNameException(user);
		}
		if (user.length() == 0) {
			throw new InvalidUserNameException(user);
		}
		// A 33-character name throws InvalidUserNameException; a name of exactly 32 characters
		// passes.
		if (user.length() > 32) {
			// at this point, we will not allow users to have too long of a
			// name
			throw new InvalidUserNameException(user);
		}
	}

	public void validateRole(String role)
	{
		try {
			String[] roles = getRoleList();
			for (int i = 0; i < roles.length; i++) {
				String roleName = roles[i];
				// Role names are compared case-insensitively, so "DBA" matches "dba". A null role
				// never matches and is rejected.
				if (roleName.equalsIgnoreCase(role)) {
					return;
				}
			}
		} catch (SQLRuntimeException e) {
			// A database error while reading roles is logged and then treated as an unknown role
			// rather than propagated.
			rc.log("Security", e);
		}
		throw new InvalidUserRoleException(role);
	}

	public String[] getRoleList()
	{
		return rc.dbOps().getRoleList();
	}

	public void validatePassword(String pass)
	{
		if (str().nullOrEmpty(pass)) {
			throw new InvalidUserPasswordException();
		}
	}

	public void setMySQLNetworkCredentials(String user, String rawPass, boolean mustValidate)
	{
		// With validation requested, a rejected login throws before either preference is written,
		// so the previously stored credentials stay. With mustValidate false, the values are
		// stored unchecked.
		if (mustValidate) {
			// Validate authorization:
			validateCustomer(user, rawPass);
		}

		// If valid, update preferences values:
		prefService.setServerProperty("network.username", user);
		prefService.setServerProperty("network.md5password", md5Hash(rawPass));
	}

	private void checkAdminOrSameUser(UserEntry caller, String userName)
	{
		// Matches the caller by name, whereas the getUser overloads that take a caller match by
		// id.
		if (!caller.isAdmin() && !caller.getUserName().equals(userName)) {
			throw new UserUnauthorizedException(caller.getUserRole());
		}
	}

	public UserEntry createUser(UserEntry caller, String user, String pass, String role)
	{
		caller.checkIsAdmin();
		return createUser(user, pass, role);
	}

	public UserEntry createUser(final String user, final String pass, final String role)
	{
		validateUser(user, pass, role);
		// The new user row and its ui.firstRun=true user property are both produced inside one
		// DatabaseAction that uses the same JDBCTemplate.
		return rc.dbOps().execute(new DatabaseAction<UserEntry>()
		{
			@Override
			public UserEntry execute(JDBCTemplate jdbc)
			{
				UserEntry e = SecurityService.this.rc.dbOps().createUser(jdbc, user, pass, role);
				SecurityService.this.prefService.setUserProperty(e, "ui.firstRun", Boolean.toString(true));
				return e;
			}
		});
	}

	public UserEntry updateUser(UserEntry caller, UserEntry user, String pass, String role, String name)
	{
		// There are various rules that have to be accounted for here.
		if (user == null) {
			throw new UserDoesNotExistException(name);
		}

		// A null or empty name keeps the current name, so passing "" changes only the role and
		// password.
		if (str().nullOrEmpty(name)) {
			name = user.getUserName();
		}

		int userId = user.getUserId();

		// Only an admin may change another user's entry. A user editing their own entry may change
		// name and password, but must pass their current role (compared case-insensitively) or the
		// update is refused.
		if (userId != caller.getUserId()) {
			if (!caller.isAdmin()) {
				// Password changes must be from the same user OR admin has
				// priviledge above as well as password
				throw new UserUnauthorizedException(caller.getUserRole());
			}
		} else {
			if (!user.getUserRole().equalsIgnoreCase(role)) {
				// User cannot assign themselves another role
				throw new UserRoleChangeNotAllowedException();
			}
		}
		validateRole(role);
		// The entry with id 0 may never be given the manager role, even by an admin.
		if (user.getUserId() == 0 && role.equalsIgnoreCase("manager")) {
			// Admin cannot change Admin's role to manager
			throw new UserRoleChangeNotAllowedException();
		}

		UserEntry ue;

		// This finesses password updates, updating only when truly necessary
		if (str().nullOrEmpty(pass)) {
			// Since we don't have a good String means of saying this
			// is null, we will use empty strings to mean that
			// we want to update the existing value of password
			ue = rc.dbOps().updateUser(userId, name, role);
		} else {
			// sets all values to a specific value
			validatePassword(pass);
			ue = rc.dbOps().updateUser(userId, name, pass, role);
		}
		return ue;
	}

	public UserEntry deleteUser(UserEntry caller, String user_name)
	{
		// Admin-only. A missing entry and an id of -1 both count as a missing user. The caller can
		// never delete their own account, matched by name.
		caller.checkIsAdmin();
		UserEntry entry = rc.dbOps().getUser(user_name);
		if (entry == null) {
			throw new UserDoesNotExistException(user_name);
		}
		int user_id = entry.getUserId();
		if (user_id == -1) {
			// user does not exist
			throw new UserDoesNotExistException(user_name);
		} else {
			if (caller.getUserName().equals(entry.getUserName())) {
				throw new CannotDeleteAdminAccountException();
			}
			entry = rc.dbOps().deleteUser(user_id);
		}
		return entry;
	}

	public UserEntry deleteUser(UserEntry caller, int userId)
	{
		// Follows the same rules as the by-name overload, but looks the user up by id and has no
		// -1 check.
		caller.checkIsAdmin();
		UserEntry entry = rc.dbOps().getUser(userId);
		if (entry == null) {
			throw new UserDoesNotExistException(Integer.toString(userId));
		}
		if (caller.getUserName().equals(entry.getUserName())) {
			throw new CannotDeleteAdminAccountException();
		}
		entry = rc.dbOps().deleteUser(userId);
		return entry;
	}

	public UserEntry getUser(UserEntry caller, String user_name)
	{
		// The lookup comes first, so an unknown name throws UserDoesNotExistException before the
		// permission check. A non-admin may read only their own entry, matched by id.
		UserEntry entry = getUser(user_name);
		if (!caller.isAdmin() && caller.getUserId() != entry.getUserId()) {
			throw new UserUnauthorizedException(caller.getUserRole());
		}
		return entry;
	}

	public UserEntry getUser(UserEntry caller, int userId)
	{
		UserEntry entry = getUser(userId);
		if (!caller.isAdmin() && caller.getUserId() != entry.getUserId()) {
			throw new UserUnauthorizedException(caller.getUserRole());
		}
		return entry;
	}

	public UserEntry getUser(String user_name)
	{
		// The plain getUser overloads throw when the entry is absent, while the getUserUnchecked
		// ones return null, so callers choose by whether absence is an error.
		UserEntry entry = getUserUnchecked(user_name);
		if (entry == null) {
			throw new UserDoesNotExistException(user_name);
		}
		return entry;
	}

	public UserEntry getUser(int userId)
	{
		UserEntry entry = getUserUnchecked(userId);
		if (entry == null) {
			throw new UserDoesNotExistException(Integer.toString(userId));
		}
		return entry;
	}

	public UserEntry getUserUnchecked(String user_name)
	{
		return rc.dbOps().getUser(user_name);
	}

	public UserEntry getUserUnchecked(int userId)
	{
		return rc.dbOps().getUser(userId);
	}

	public UserEntry[] listAllUsers(UserEntry caller)
	{
		caller.checkIsAdmin();
		return listAllUsers();
	}

	public UserEntry[] listAllUsers()
	{
		return rc.dbOps().getUserList();
	}

	public ServerEntry[] listServersForUser(UserEntry caller, String user_name)
	{
		// Existence is checked before authorization, so an unknown name yields
		// UserDoesNotExistException even for a non-admin caller.
		UserEntry userEntry = rc.dbOps().getUser(user_name);
		if (userEntry == null) {
			throw new UserDoesNotExistException(user_name);
		}

		checkAdminOrSameUser(caller, user_name);

		return rc.dbOps().listServersForUser(userEntry.getUserId());
	}

	public UserEntry authorizeUserForServer(UserEntry caller, String user_name, String server) throws InventoryException,
			MerlinURIException
	{
		caller.checkIsAdmin();

		// The server is looked up before the user, so when both are missing the InventoryException
		// is the one thrown.
		ServerEntry serverEntry = rc.dbOps().getServerByName(server);
		if (serverEntry == null) {
			throw new InventoryException(nls().getString("ServerDoesNotExist", server));
		}
		UserEntry userEntry = rc.dbOps().getUser(user_name);
		if (userEntry == null) {
			throw new UserDoesNotExistException(user_name);
		}

		// only add the authorization if it is not already there
		if (!rc.dbOps().isUserAuthorized(userEntry, serverEntry)) {
			// Because the grant is skipped when already present, a repeated call returns normally
			// without adding a second authorization.
			rc.dbOps().authServerForUser(userEntry.getUserId(), serverEntry.getServerId());
		}

		return userEntry;
	}

	public UserEntry revokeUserFromServer(UserEntry caller, String user_name, String server) throws InventoryException,
			MerlinURIException
	{
		caller.checkIsAdmin();
		// Unlike authorizeUserForServer, the user is checked before the server, and the revocation
		// is issued without first checking that an authorization exists.
		UserEntry userEntry = rc.dbOps().getUser(user_name);
		if (userEntry == null) {
			throw new UserDoesNotExistException(user_name);
		}

		ServerEntry serverEntry = rc.dbOps().getServerByName(server);
		if (serverEntry == null) {
			throw new InventoryException(nls().getString("ServerDoesNotExist", server));
		}

		rc.dbOps().revokeServerFromUser(userEntry.getUserId(), serverEntry.getServerId());

		return userEntry;
	}

	public boolean userExists(UserEntry caller, String name)
	{
		// Only admins may probe for names; a missing name gives false rather than an exception.
		if (!caller.isAdmin()) {
			throw new UserUnauthorizedException(caller.getUserRole());
		}

		UserEntry user = getUserUnchecked(name);
		return (user != null);
	}
}
