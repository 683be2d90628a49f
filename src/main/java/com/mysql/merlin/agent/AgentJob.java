/*
 * Base class for work the agent runs on the server's command. The constructor copies the task id
 * and command into a fresh response. start schedules the job on its own Timer, running at once and
 * then every interval. Subclasses fill the response in run and call taskComplete. That stamps the
 * current time and hands the same response object to the listener on every run.
 */
package com.mysql.merlin.agent;

import com.mysql.merlin.server.agent.AgentTaskRequest;
import com.mysql.util.Interval;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public abstract class AgentJob extends TimerTask implements Runnable
{
	private AgentTaskListener listener;
	private AgentTaskRequest response;
	private Timer jobTimer;
	private Interval interval;

	public AgentJob(AgentTaskListener listener, AgentTaskRequest request, Interval interval)
	{
		this.listener = listener;

		response = new AgentTaskRequest();
		response.setTaskId(request.getTaskId());
		response.setCommand(request.getCommand());

		this.interval = interval;
	}

	/** Starts the job; called once the subclass constructor has set its fields. */
	public void start()
	{
		jobTimer = new Timer();
		// Each job gets its own Timer thread. The interval in milliseconds must be positive, or
		// schedule throws.
		jobTimer.schedule(this, 0, interval.toMilliseconds());
	}

	public AgentTaskRequest getResponseTask()
	{
		return response;
	}

	public Interval getInterval()
	{
		return interval;
	}

	public void taskComplete()
	{
		response.setUtc(new Date());
		listener.taskComplete(response);
	}

	public abstract void run();
}
