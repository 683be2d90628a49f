/*
 * Imports an advisor bundle in one of two ways. local() takes the single uploaded jar from the
 * multipart request; network() uses the stored global network user's name and password. A
 * successful import adds its version, rule count and graph count as action messages. Input and
 * account problems return "input", while unexpected exceptions are stored and lead to "error".
 */
package com.mysql.merlin.ui.actions.monitor.advisors;

import com.mysql.merlin.server.monitors.dao.MonitorImportInfo;
import com.mysql.merlin.server.network.dao.MySQLNetworkException;
import com.mysql.merlin.server.network.dao.MySQLNetworkUser;
import com.mysql.merlin.server.security.dao.UserEntry;
import com.mysql.merlin.ui.actions.BaseAction;

import java.io.File;

import org.apache.struts2.ServletActionContext;
import org.apache.struts2.dispatcher.multipart.MultiPartRequestWrapper;

public class UpdateBundle extends BaseAction {
	private static final long serialVersionUID = 1L;
	MySQLNetworkUser mySQLNetworkUser;
	File advisorsJar;

	public String local() {
		try {
			MultiPartRequestWrapper multipartRequest = (MultiPartRequestWrapper) ServletActionContext.getRequest();
			File[] advisorsJars = multipartRequest.getFiles("advisorsJar");
			// Exactly one file under "advisorsJar" is accepted, and the zero-length test below
			// rejects an empty upload with the same message.
			if ((advisorsJars == null) || (advisorsJars.length != 1)) {
				addActionError(getTxt("advisors.checkForUpdates.error.noJar"));
				return "input";
			}

			advisorsJar = advisorsJars[0];
			if (advisorsJar.length() < 1L) {
				addActionError(getTxt("advisors.checkForUpdates.error.noJar"));
				return "input";
			}

			// An import that throws, or that yields no version, only adds an error; the method
			// still returns "success", so the bad-jar message is shown on the success path.
			try {
				MonitorImportInfo advisorInfo = getApplicationService().importResources(advisorsJar);
				if ((advisorInfo != null) && (advisorInfo.getVersion() != null)) {
					addActionMessage(getTxt("advisorBundle.notice.version", advisorInfo.getVersion()));
					addActionMessage(getTxt("advisorBundle.notice.numRules", Integer.valueOf(advisorInfo.getCount())));
					addActionMessage(getTxt("advisorBundle.notice.numGraphs", Integer.valueOf(advisorInfo
							.getGraphCount())));
				} else {
					addActionError(getTxt("advisorBundle.error.badAdvisorsJar"));
				}
			} catch (Exception e) {
				addActionError(getTxt("advisorBundle.error.badAdvisorsJar"));
			}

			return "success";
		} catch (Exception e) // default error handling, add exception to request
								// and go to error page
		{
			setException(e);
			return "error";
		}
	}

	public String network() {
		try {
			try {
				// Without a usable network user there is nothing to import with. The message
				// depends on the role: a "manager" gets the noNetworkUserAdmin text, any other
				// role the plain noNetworkUser text.
				mySQLNetworkUser = getApplicationService().getGlobalMySQLNetworkUser();
			} catch (Exception e) {
				UserEntry user = getUser();
				if (user.getUserRole().equalsIgnoreCase("manager")) {
					addActionError(getTxt("advisors.checkForUpdates.error.noNetworkUserAdmin"));
				} else {
					addActionError(getTxt("advisors.checkForUpdates.error.noNetworkUser"));
				}

				return "input";
			}
			try {
				MonitorImportInfo advisorInfo = getApplicationService().importAdvisors(mySQLNetworkUser.getUserName(),
						mySQLNetworkUser.getUserPass());
				addActionMessage(getTxt("advisorBundle.notice.version", advisorInfo.getVersion()));
				addActionMessage(getTxt("advisorBundle.notice.numRules", Integer.valueOf(advisorInfo.getCount())));
				addActionMessage(getTxt("advisorBundle.notice.numGraphs", Integer.valueOf(advisorInfo.getGraphCount())));
			} catch (MySQLNetworkException e) {
				// Maps the exception code to a message key; any code not listed gets the generic
				// noConnectAdvisor error. Codes 1008 and 1013 are added as messages rather than
				// errors, but every case returns "input".
				switch (e.getCode()) {
				case 1008:
					addActionMessage(getTxt("network.error.badNetworkCredentials"));
					break;
				case 1010:
					addActionError(getTxt("network.error.noConnect"));
					break;
				case 1013:
					addActionMessage(getTxt("advisorBundle.notice.upToDate"));
					break;
				default:
					addActionError(getTxt("network.notice.noConnectAdvisor"));
				}

				return "input";
			}
			return "success";
		} catch (Exception e) // default error handling, add exception to request
								// and go to error page
		{
			setException(e);
		}
		// Reached only through the catch above, because every other path returns earlier.
		return "error";
	}
}
