/*
 * Checks that AgentHeartbeatRequest turns bad XML into a VersionException, and that the version
 * check rejects every version below 1.2.0 and accepts every one from 1.2.0 up to 2.99.99.
 */
package com.mysql.merlin.server.agent;

import com.mysql.merlin.exception.VersionException;

import junit.framework.Assert;
import junit.framework.TestCase;

public class AgentHeartbeatRequestTest extends TestCase {


	public void testFromXML() {
		// The embedded task reports agent version 0.5.12; the test only requires that fromXml
		// throws VersionException.
		String bad_xml = "<doc><agentId>-1</agentId><agentUtc>2006-10-06T18:16:58Z</agentUtc><hostname>test-host.example</hostname><uuid>3895954a-66c1-4901-9b73-2c35b78f4c65</uuid><shutdown>false</shutdown><tasks><task><taskId>-1</taskId><command>resynchronize</command><agentVersion>0.5.12</agentVersion><utc>2006-10-06T18:16:58Z</utc><payload><![CDATA[]]></payload></task></tasks></doc>";
    	VersionException expected = null;
		try {
			AgentHeartbeatRequest.fromXml(bad_xml);
		} catch (VersionException e) {
			expected = e;
		}
		assertNotNull(expected);
	}

	private interface IAgentVersionChecker {
		void check(AgentHeartbeatRequest ahr);
	}
	
	protected class SuccessAgentChecker implements IAgentVersionChecker {
		public void check(AgentHeartbeatRequest ahr) {
			ahr.checkAgentVersion();
		}		
	}
	
	protected class FailAgentChecker implements IAgentVersionChecker {
		public void check(AgentHeartbeatRequest ahr) {
			VersionException ve = null;
			try {
				ahr.checkAgentVersion();
			} catch (VersionException e) {
				ve = e;
			}
			Assert.assertNotNull(ve);
		}		
	}	
	
	/**
	 * Walks every major.minor.build up to 2.99.99 in ascending order; the checker switches from
	 * expecting failure to expecting success at 1.2.0 and stays switched, so 1.1.99 must fail and
	 * 1.3.0 must pass.
	 */
	public void testCheckAgentVersion() {
		IAgentVersionChecker avc = new FailAgentChecker();
		for (int major = 0; major <= 2; ++major) {
			for (int minor = 0; minor <= 99; ++minor) {
				for (int build = 0; build <= 99; ++build) {
					if (major == 1 && minor == 2  && build == 0) {
						avc = new SuccessAgentChecker();
					}
					AgentHeartbeatRequest ahr = newHeartBeatRequest(major, minor, build);
					avc.check(ahr);
				}
			}
		}
	}
	
	private AgentHeartbeatRequest newHeartBeatRequest(int major, int minor, int build) {
		// No tasks or uuid are set, because only the version string matters to checkAgentVersion.
		String ver = major + "." + minor + "." + build;
		AgentHeartbeatRequest ahbr = new AgentHeartbeatRequest();		
		ahbr.setVersion(ver); 
		return ahbr;
	}
}
