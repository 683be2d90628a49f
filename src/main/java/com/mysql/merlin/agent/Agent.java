/*
 * Runs a periodic timer task that keeps this agent in contact with the server. On each tick it
 * queues a resynchronize response if no session is held. It then drains every queued task response
 * into an XML heartbeat, posts that with credentials and parses the reply. The reply either ends
 * the process (bad credentials or a duplicate UUID), prints server errors, or carries a session id
 * and tasks, and each recognised command starts its own job. Jobs report back on their own threads
 * through taskComplete. Their results are appended to the shared taskQueue under a lock and go out
 * with the next heartbeat.
 */
package com.mysql.merlin.agent;

import com.mysql.merlin.server.agent.AgentHeartbeatRequest;
import com.mysql.merlin.server.agent.AgentTaskRequest;
import com.mysql.merlin.server.agent.AgentTasksRequest;
import com.mysql.merlin.server.agent.ExceptionsWrapper;
import com.mysql.merlin.server.collect.DCAgentDatumXMLWrapper;
import com.mysql.merlin.server.collect.Target;
import com.mysql.merlin.server.db.TestContainer;
import com.mysql.net.HttpPost;
import com.mysql.util.DateUtil;
import com.mysql.util.Interval;
import com.mysql.util.SerializedXML;
import com.mysql.util.Str;

import java.io.IOException;
import java.io.Serializable;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class Agent extends TimerTask implements AgentTaskListener
{

	private Timer heartbeatTimer;
	private AgentConfig agentConfig;
	/**
	 * "-1" means no session is held. It is replaced by whatever id the server returns in a normal
	 * heartbeat reply.
	 */
	private String sessionId = "-1";
	/**
	 * Shared between the heartbeat timer thread and every job's timer thread, so every access
	 * locks on this Vector.
	 */
	private Vector<AgentTaskRequest> taskQueue;

	public static void main(String[] args)
	{
		// main returns at once. The non-daemon Timer thread started in the constructor keeps the
		// JVM alive.
		new Agent("agent.props");
	}

	public Agent(String fileName)
	{
		agentConfig = new AgentConfig(fileName);
		taskQueue = new Vector<AgentTaskRequest>();

		heartbeatTimer = new Timer();
		// The first heartbeat fires immediately, then repeats every agent.heartbeat seconds (3000
		// ms when unset). A TimerTask can be scheduled only once, so this instance must not be
		// scheduled again.
		heartbeatTimer.schedule(this, 0, agentConfig.getHeartbeatIntervalMsecs());
	}

	private String toXML(Serializable obj)
	{
		return SerializedXML.toXMLWithHeader(new Str(), obj);
	}

	private void initXML(Serializable obj, String xml)
	{
		SerializedXML.initXML(obj, xml);
	}

	public void run()
	{
		try
		{
			// Are we in sync?  If not, tell the server to resynchronize
			if(sessionId.equals("-1")) resynch();

			// Build heartbeat request payload + send HTTP POST to the Merlin server
			String payload = buildHeartbeat();
			// Calling resynch before buildHeartbeat lets its queued response travel in this same
			// heartbeat.
			String output = postHeartbeat(payload);

			// Process the server's response (should contain new tasks)
			processHeartbeatResponse(output);
		}
		catch(Throwable t)
		{
			// Catching Throwable keeps the exception inside run. An exception escaping a TimerTask
			// kills the Timer thread and stops all future heartbeats.
			t.printStackTrace();
		}
	}

	String postHeartbeat(String payload) throws IOException
	{
		String url = "http://" + agentConfig.getMerlinIp() + ":" + agentConfig.getMerlinPort() + agentConfig.getMerlinURL();

		HttpPost post = new HttpPost(url, "", new TestContainer());
		post.addParameter("version", agentConfig.getAgentVersion());
		post.addParameter("uuid", agentConfig.getAgentUUID().toString());
		post.addParameter("session", sessionId);
		post.addParameter("protocol", agentConfig.getAgentProtocol());
		post.addParameter("servername", agentConfig.getAgentServerName());
		post.addParameter("heartbeat", "" + agentConfig.getHeartbeatInterval());
		post.addParameter("payload", payload);

		if(agentConfig.isAgentLogLevelDebug())
		{
			System.out.println("SEND: " + post.toString());
		}

		byte[] data = post.getContent(agentConfig.getMerlinUser(), agentConfig.getMerlinPassword());
		// The reply bytes are decoded with the platform default charset.
		return new String(data);
	}

	private String buildHeartbeat()
	{
		AgentTasksRequest agentTasks = new AgentTasksRequest();

		synchronized(taskQueue)
		{
			// Update the tasks section of the heartbeat with
			// any pending responses
			agentTasks.setTasks(taskQueue.toArray(new AgentTaskRequest[taskQueue.size()]));

			// Pending responses have been added to the
			// heartbeat request so clear the queue
			taskQueue.clear();
		}

		AgentHeartbeatRequest heartbeat = new AgentHeartbeatRequest();
		heartbeat.setHostname(agentConfig.getAgentServerName());
		heartbeat.setTasks(agentTasks);
		heartbeat.setAgentUtc(DateUtil.toString(new Date()));
		heartbeat.setUUID(agentConfig.getAgentUUID());
		heartbeat.setVersion(agentConfig.getAgentVersion());
		heartbeat.setHeartbeatInterval(agentConfig.getHeartbeatInterval());
		heartbeat.setSessionId(sessionId);

		// While no session is held, the heartbeat is flagged with shutdown set to true.
		if(sessionId.equals("-1"))
		{
			heartbeat.setShutdown(true);
		}

		return toXML(heartbeat);
	}

	private void processHeartbeatResponse(String response)
	{
		if(agentConfig.isAgentLogLevelDebug())
		{
			System.out.print("RESPONSE: " + response);
		}

		// Unauthorized user
		if(response.startsWith("<html>") && (response.indexOf("This request requires HTTP authentication") != -1))
		{
			// An HTML page containing the HTTP authentication message is taken as rejected
			// credentials. System.exit ends the JVM, including every job timer.
			System.out.println("ERROR:  The agent credentials are not correct.  Shutting down.");
			System.exit(1);
		}

		// Error in the request
		if(response.startsWith("<?xml") && (response.indexOf("<exceptions>") != -1))
		{
			// Error replies are parsed into a list of messages. Error E1402 ends the process, and
			// any other error is only printed. The return skips task handling, so sessionId keeps
			// its old value.
			ExceptionsWrapper ex = new ExceptionsWrapper();
			initXML(ex, response);

			String[] errorList = ex.getErrors();
			for(int i=0; i < errorList.length; i++)
			{
				// Server says that another agent with the same UUID exists
				if(errorList[i].startsWith("E1402"))
				{
					System.out.println("ERROR:  The server has detected that this agent has a duplicate UUID.  Shutting down.");
					System.exit(1);
				}

				System.out.println(errorList[i]);
			}

			return;
		}

		AgentHeartbeatRequest hr = new AgentHeartbeatRequest();
		// Any other reply is read as a heartbeat. If it carries "-1" as the session, the next tick
		// resynchronizes again.
		initXML(hr, response);

		// Update the sessionId to the ID assigned by
		// the server
		sessionId = hr.getSessionId();

		// Loop through any tasks that have been 
		// sent from the server.
		AgentTaskRequest[] taskList = hr.getTasks();
		// Commands are matched exactly and case-sensitively. An unrecognised command is ignored,
		// and so is terminate_task. Each started job repeats at the frequency of the first datum
		// in its task.
		for(int i = 0; i < taskList.length; i++)
		{
			String command = taskList[i].getCommand();

			if(agentConfig.isAgentLogLevelDebug())
			{
				System.out.println("COMMAND: " + command);
			}

			if(command.equals("list_inventory"))
			{
				// To Do:  Range-check freq, only ONE per task
				String frequency = taskList[i].getDataCollection().getDatum()[0].getFrequency();
				Interval interval = new Interval(frequency);
				new ListInventoryJob(agentConfig, this, taskList[i], interval).start();
			}
			else if(command.equals("list_osinfo"))
			{
				// To Do:  Range-check freq, only ONE per task
				String frequency = taskList[i].getDataCollection().getDatum()[0].getFrequency();
				Interval interval = new Interval(frequency);
				new ListOsInfoJob(this, taskList[i], interval).start();
			}
			else if(command.equals("list_known_data_items"))
			{
				// To Do:  Range-check freq, only ONE per task
				String frequency = taskList[i].getDataCollection().getDatum()[0].getFrequency();
				Interval interval = new Interval(frequency);
				new ListKnownItemsJob(this, taskList[i], interval).start();
			}
			else if(command.equals("resynchronize"))
			{
				// This only queues the resynchronize response. It is sent with the next heartbeat.
				resynch();
			}
			else if(command.equals("collect_data"))
			{
				// All targets share the first datum's frequency. Targets are gathered from every
				// datum in order, so the job reports them in that same order.
				String frequency = taskList[i].getDataCollection().getDatum()[0].getFrequency();
				Interval interval = new Interval(frequency);

				DCAgentDatumXMLWrapper[] collectList = taskList[i].getDataCollection().getDatum();

				Vector<Target> targetList = new Vector<Target>();
				for(int j=0; j < collectList.length; j++)
				{
					targetList.addElement(collectList[j].getTarget());
				}

				new DataCollectionJob(targetList.toArray(new Target[0]), this, taskList[i], interval).start();
			}
			else if(command.equals("terminate_task"))
			{
			}
		}
	}

	private void resynch()
	{
		// Builds a synthetic response with task id -1 that is not tied to any server task. Routing
		// it through taskComplete gives it the same locking and delivery as job results.
		AgentTaskRequest response = new AgentTaskRequest();
		response.setCommand("resynchronize");
		response.setTaskId(-1);
		response.setUtc(new Date());

		taskComplete(response);
	}

	/**
	 * Runs on job timer threads as well as the heartbeat thread, hence the lock.
	 */
	public void taskComplete(AgentTaskRequest response)
	{
		synchronized(taskQueue)
		{
			taskQueue.addElement(response);
		}
	}
}
