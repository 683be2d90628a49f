/*
 * Returns the replication monitoring details of one server as JSON fields. It always sends the
 * name and both role flags. A master adds its binlog coordinates and filters; a slave adds its
 * thread state, master connection, SSL, relay log, filter, lag and until settings. The caller must
 * set serverId before execute runs, since execute looks the server up by that id. A server that is
 * both master and slave gets both groups of keys in the same jsonContainer. Missing or empty
 * values become localized placeholder text, and positions pass through the format.number message.
 */
package com.mysql.merlin.ui.actions.monitor.replication;

import com.mysql.merlin.server.inventory.dao.ServerEntry;
import com.mysql.merlin.server.topology.MasterStatus;
import com.mysql.merlin.server.topology.SlaveStatus;
import com.mysql.merlin.ui.actions.BaseJSONAction;
import com.mysql.util.Interval;
import com.mysql.util.Str;

import java.util.ArrayList;
import java.util.List;

public class ReplicationNodeInfo extends BaseJSONAction {

	private static final long serialVersionUID = 1L;

	/**
	 * Id of the server to describe; it stays null until the request sets it, and execute passes it
	 * to getServerById unchanged.
	 */
	private Integer serverId;

	@Override
	public void setServerId(Integer serverId) {
		this.serverId = serverId;
	}

	/**
	 * Fills jsonContainer key by key and returns getResult on both the normal and the exception
	 * path, so a failure part way through leaves any keys already written next to the error.
	 */
	public String execute() {
		try {
			// If the lookup yields null, the next line throws and the catch below reports it.
			ServerEntry server = getApplicationService().getServerById(serverId);
			jsonContainer.put("serverName", server.getServerName());
			jsonContainer.put("isMaster", server.isMaster());
			jsonContainer.put("isSlave", server.isSlave());

			if (server.isMaster()) {

				MasterStatus masterStatus = server.getMasterStatus();
				// Only the slave names are sent, but the entry list is kept so its size can be
				// reported as numSlaves.
				List<ServerEntry> slaveObjects = server.getMySlaves();
				List<String> slaves = new ArrayList<String>();
				for (ServerEntry slaveObject : slaveObjects) {
					slaves.add(slaveObject.getServerName());
				}
				jsonContainer.put("numSlaves", slaveObjects.size());
				// With no slaves, the slaves key holds localized text instead of an empty joined
				// string, while numSlaves still reports 0.
				if (slaveObjects.size() == 0) {
					jsonContainer.put("slaves", getTxt("replication.monitoring.text.noSlavesFound"));
				} else {
					jsonContainer.put("slaves", Str.listToBrokenString(slaves));
				}
				jsonContainer.put("file", masterStatus.getFile());
				// The position goes through the format.number message, so the client receives
				// display text rather than a raw number.
				jsonContainer.put("position", getTxt("format.number", masterStatus.getPosition()));
				String binlogDoDB = masterStatus.getBinlogDoDB();
				// A null or empty filter becomes the localized none specified text; the same
				// replacement is repeated for each optional setting below.
				if (getStr().nullOrEmpty(binlogDoDB)) {
					binlogDoDB = getTxt("generic.text.noneSpecified");
				}
				jsonContainer.put("binlogDoDB", binlogDoDB);
				String binlogIgnoreDB = masterStatus.getBinlogIgnoreDB();
				if (getStr().nullOrEmpty(binlogIgnoreDB)) {
					binlogIgnoreDB = getTxt("generic.text.noneSpecified");
				}
				jsonContainer.put("binlogIgnoreDB", binlogIgnoreDB);
			}
			//
			// Slave slaveStatus
			//
			if (server.isSlave()) {
				SlaveStatus slaveStatus = server.getSlaveStatus();
				
				// When there is no master entry, the master key is left out entirely rather than
				// sent empty.
				ServerEntry master = server.getMyMaster();
				if (master != null) {
					jsonContainer.put("master", master.getServerName());
				}

				// An empty IO state is shown as invalid state text instead of a blank value.
				String slaveIOState = slaveStatus.getSlaveIOState();
				if (getStr().nullOrEmpty(slaveIOState)) {
					slaveIOState = getTxt("replication.monitoring.text.invalidState");
				}

				jsonContainer.put("slaveIOState", slaveIOState);
				jsonContainer.put("slaveSQLRunning", slaveStatus.getSlaveSQLRunning());
				jsonContainer.put("slaveSQLRunning", slaveStatus.getSlaveSQLRunning());
				jsonContainer.put("connectRetry", slaveStatus.getConnectRetry());
				jsonContainer.put("execMasterLogPos", getTxt("format.number", slaveStatus.getExecMasterLogPos()));

				// The error number is compared as a string, so 0 means no error and is shown as
				// none found; a null number would throw here and end in the catch.
				String lastErrno = slaveStatus.getLastErrno().toString();
				if (lastErrno.equals("0")) {
					lastErrno = getTxt("generic.text.noneFound");
				}
				jsonContainer.put("lastErrno", lastErrno);

				String lastError = slaveStatus.getLastError();
				if (getStr().nullOrEmpty(lastError)) {
					lastError = getTxt("generic.text.noneFound");
				}
				jsonContainer.put("lastError", lastError);
				jsonContainer.put("masterHost", slaveStatus.getMasterHost());
				jsonContainer.put("masterIP", slaveStatus.getMasterIP());
				jsonContainer.put("masterLogFile", slaveStatus.getMasterLogFile());
				jsonContainer.put("masterPort", slaveStatus.getMasterPort());
				jsonContainer.put("masterSSLAllowed", slaveStatus.getMasterSSLAllowed());

				String masterSSLCAFile = slaveStatus.getMasterSSLCAFile();
				if (getStr().nullOrEmpty(masterSSLCAFile)) {
					masterSSLCAFile = getTxt("generic.text.noneSpecified");
				}
				jsonContainer.put("masterSSLCAFile", masterSSLCAFile);

				String masterSSLCAPath = slaveStatus.getMasterSSLCAPath();
				if (getStr().nullOrEmpty(masterSSLCAPath)) {
					masterSSLCAPath = getTxt("generic.text.noneSpecified");
				}
				jsonContainer.put("masterSSLCAPath", masterSSLCAPath);

				String masterSSLCert = slaveStatus.getMasterSSLCert();
				if (getStr().nullOrEmpty(masterSSLCert)) {
					masterSSLCert = getTxt("generic.text.noneSpecified");
				}
				jsonContainer.put("masterSSLCert", masterSSLCert);

				String masterSSLCipher = slaveStatus.getMasterSSLCipher();
				if (getStr().nullOrEmpty(masterSSLCipher)) {
					masterSSLCipher = getTxt("generic.text.noneSpecified");
				}
				jsonContainer.put("masterSSLCipher", masterSSLCipher);

				String masterSSLKey = slaveStatus.getMasterSSLKey();
				if (getStr().nullOrEmpty(masterSSLKey)) {
					masterSSLKey = getTxt("generic.text.noneSpecified");
				}
				jsonContainer.put("masterSSLKey", masterSSLKey);

				jsonContainer.put("masterUser", slaveStatus.getMasterUser());
				jsonContainer.put("readMasterLogPos", getTxt("format.number", slaveStatus.getReadMasterLogPos()));
				jsonContainer.put("relayLogFile", slaveStatus.getRelayLogFile());
				jsonContainer.put("relayLogPos", getTxt("format.number", slaveStatus.getRelayLogPos()));
				jsonContainer.put("relayLogSpace", slaveStatus.getRelayLogSpace());
				jsonContainer.put("relayMasterLogFile", slaveStatus.getRelayMasterLogFile());

				String replicateDoDB = slaveStatus.getReplicateDoDB();
				if (getStr().nullOrEmpty(replicateDoDB)) {
					replicateDoDB = getTxt("generic.text.noneSpecified");
				}
				jsonContainer.put("replicateDoDB", replicateDoDB);

				String replicateDoTable = slaveStatus.getReplicateDoTable();
				if (getStr().nullOrEmpty(replicateDoTable)) {
					replicateDoTable = getTxt("generic.text.noneSpecified");
				}
				jsonContainer.put("replicateDoTable", replicateDoTable);

				String replicateIgnoreDB = slaveStatus.getReplicateIgnoreDB();
				if (getStr().nullOrEmpty(replicateIgnoreDB)) {
					replicateIgnoreDB = getTxt("generic.text.noneSpecified");
				}
				jsonContainer.put("replicateIgnoreDB", replicateIgnoreDB);

				String replicateIgnoreTable = slaveStatus.getReplicateIgnoreTable();
				if (getStr().nullOrEmpty(replicateIgnoreTable)) {
					replicateIgnoreTable = getTxt("generic.text.noneSpecified");
				}
				jsonContainer.put("replicateIgnoreTable", replicateIgnoreTable);

				String replicateWildDoTable = slaveStatus.getReplicateWildDoTable();
				if (getStr().nullOrEmpty(replicateWildDoTable)) {
					replicateWildDoTable = getTxt("generic.text.noneSpecified");
				}
				jsonContainer.put("replicateWildDoTable", replicateWildDoTable);

				String replicateWildIgnoreTable = slaveStatus.getReplicateWildIgnoreTable();
				if (getStr().nullOrEmpty(replicateWildIgnoreTable)) {
					replicateWildIgnoreTable = getTxt("generic.text.noneSpecified");
				}
				jsonContainer.put("replicateWildIgnoreTable", replicateWildIgnoreTable);

				String secondsBehindMaster;
				// The null test comes first so the Long is never unboxed while null; both null and
				// -1 mean no lag value and are shown as none found.
				Long secondsBehindMasterValue = slaveStatus.getSecondsBehindMaster();
				if (secondsBehindMasterValue == null || secondsBehindMasterValue == -1) {
					secondsBehindMaster = getTxt("generic.text.noneFound");
				} else {
					// Seconds are converted to milliseconds before building the Interval; for
					// example, 90 becomes 90000.
					Interval secondsBehindMasterInterval = new Interval(1000L * secondsBehindMasterValue);
					secondsBehindMaster = secondsBehindMasterInterval.toString();
				}
				jsonContainer.put("secondsBehindMaster", secondsBehindMaster);

				jsonContainer.put("skipCounter", getTxt("format.number", slaveStatus.getSkipCounter()));
				jsonContainer.put("slaveIORunning", slaveStatus.getSlaveIORunning());

				String untilCondition = slaveStatus.getUntilCondition();
				// An until condition of none, in any letter case, counts as unset, just like an
				// empty one.
				if (getStr().nullOrEmpty(untilCondition) || untilCondition.equalsIgnoreCase("none")) {
					untilCondition = getTxt("generic.text.noneSpecified");
				}
				jsonContainer.put("untilCondition", untilCondition);

				String untilLogFile = slaveStatus.getUntilLogFile();
				if (getStr().nullOrEmpty(untilLogFile)) {
					untilLogFile = getTxt("generic.text.noneFound");
				}
				jsonContainer.put("untilLogFile", untilLogFile);

				// The position is formatted first and the resulting text is compared with 0, so a
				// zero position is shown as none found.
				String untilLogPos = getTxt("format.number", slaveStatus.getUntilLogPos());
				if (untilLogPos.equals("0")) {
					untilLogPos = getTxt("generic.text.noneFound");
				}
				jsonContainer.put("untilLogPos", untilLogPos);
			}
		} catch (Exception e) {
			// The exception is both stored on the action and added to the JSON errors, so the
			// client sees it in the response.
			setException(e);
			addJsonError(e);
		}
		return getResult();
	}
}
