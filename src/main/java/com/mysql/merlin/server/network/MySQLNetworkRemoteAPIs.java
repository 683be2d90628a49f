package com.mysql.merlin.server.network;

import com.mysql.merlin.nls.NLS;
import com.mysql.merlin.server.ResourceContainer;
import com.mysql.merlin.server.log.LogLevel;
import com.mysql.merlin.server.network.dao.MySQLNetworkException;
import com.mysql.merlin.server.security.dao.MySQLNetworkAccountStatus;
import com.mysql.net.HttpPost;

import java.io.IOException;

/**
 * Client of the remote subscription service. Every call posts a form to one URL, with parameter
 * "command" naming the call, and sends the customer's name and MD5 password as Basic credentials.
 * The URL is the system property (or server property) named by URL_PROPERTY, by default a service
 * on this machine.
 * <p>
 * The service answers the account XML of MySQLNetworkAccountStatus, or the jar of an advisor
 * bundle. An error element in an XML answer becomes an "E9000: " MySQLNetworkException; a service
 * that cannot be reached becomes "MySQLNetworkConnectionFailed" (E1010).
 */
public class MySQLNetworkRemoteAPIs {

	public static final String URL_PROPERTY = MySQLNetworkRemoteAPIs.class.getName() + ".url";

	public static final String DEFAULT_URL = "http://127.0.0.1:8090/network";

	private final ResourceContainer rc;

	private final NLS nls;

	private final String serverVersion;

	public MySQLNetworkRemoteAPIs(ResourceContainer rc, NLS nls, String serverVersion) {
		this.rc = rc;
		this.nls = nls;
		this.serverVersion = serverVersion;
	}

	public MySQLNetworkAccountStatus validateMySQLNetworkSubscription(String user, String md5Pass) {
		return accountStatus(newPost("validate_subscription"), user, md5Pass);
	}

	public MySQLNetworkAccountStatus validateMySQLNetworkCustomerCredentials(String email,
			String md5Pass) {
		return accountStatus(newPost("validate_customer"), email, md5Pass);
	}

	public byte[] getAdvisorBundle(String user, String md5Pass, String bundleVersion,
			String bundleSubscription, String country, String language) {
		HttpPost post = newPost("get_advisor_bundle");
		post.addParameter("bundle_version", bundleVersion);
		post.addParameter("bundle_subscription", bundleSubscription);
		post.addParameter("country", country);
		post.addParameter("language", language);
		byte[] data = getContent(post, user, md5Pass);
		// a jar is the bundle; an XML answer carries the service's error
		if (new String(data).startsWith("<?xml")) {
			MySQLNetworkAccountStatus.fromXml(new String(data)).checkError(post.toString());
		}
		return data;
	}

	private MySQLNetworkAccountStatus accountStatus(HttpPost post, String user, String md5Pass) {
		MySQLNetworkAccountStatus status =
			MySQLNetworkAccountStatus.fromXml(new String(getContent(post, user, md5Pass)));
		status.checkError(post.toString());
		return status;
	}

	private HttpPost newPost(String command) {
		String url = System.getProperty(URL_PROPERTY, DEFAULT_URL);
		HttpPost post = new HttpPost(url, "", rc);
		post.addParameter("command", command);
		post.addParameter("server_version", serverVersion);
		return post;
	}

	private byte[] getContent(HttpPost post, String user, String md5Pass) {
		try {
			return post.getContent(user, md5Pass);
		} catch (IOException e) {
			rc.log("Security", LogLevel.WARNING, post.toString());
			throw new MySQLNetworkException(nls.getString("MySQLNetworkConnectionFailed"), e);
		}
	}
}
