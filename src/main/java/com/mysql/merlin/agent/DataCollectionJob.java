/*
 * On each tick, builds one datum per target, in target order, and reports them all. A value is
 * measured only for targets with namespace Application, class Cpu and attribute CpuPercent
 * (matched case-insensitively): the CPU percent of the first process whose name equals the
 * instance. All other targets are reported with a null value. The Sigar handle is created on first
 * use and reused across runs.
 */
package com.mysql.merlin.agent;

import com.mysql.merlin.server.agent.AgentTaskRequest;
import com.mysql.merlin.server.collect.DCAgentDataXMLWrapper;
import com.mysql.merlin.server.collect.DCAgentDatumXMLWrapper;
import com.mysql.merlin.server.collect.Target;
import com.mysql.util.DateUtil;
import com.mysql.util.Interval;

import java.util.Date;
import java.util.Vector;

import org.hyperic.sigar.ProcCpu;
import org.hyperic.sigar.Sigar;
import org.hyperic.sigar.ptql.ProcessFinder;

public class DataCollectionJob extends AgentJob
{
	Target[] targetList;
	Sigar sigar;

	public DataCollectionJob(Target[] targetList, AgentTaskListener listener, AgentTaskRequest request, Interval interval)
	{
		super(listener, request, interval);

		this.targetList = targetList;
	}

	public void run()
	{
		DCAgentDataXMLWrapper data = new DCAgentDataXMLWrapper();

		Vector<DCAgentDatumXMLWrapper> dataList = new Vector<DCAgentDatumXMLWrapper>();
		for(int i=0; i < targetList.length; i++)
		{
			Target target = targetList[i];

			String value = null;

			if(target.getNamespace().equalsIgnoreCase("Application") && target.getClassname().equalsIgnoreCase("Cpu"))
			{
				String attrib = target.getAttribute();
				String instance = target.getInstance();

				if(attrib.equalsIgnoreCase("CpuPercent"))
				{
					try
					{
						// Look up the process by name and read the CPU usage of the first match
						if (sigar == null)
							sigar = new Sigar();
						ProcessFinder pf = new ProcessFinder(sigar);
						// For example, instance "MySQLd" gives the query "State.Name.eq=mysqld".
						// Only the first matching pid is read, and no match leaves the value null.
						long[] pids = pf.find("State.Name.eq=" + instance.toLowerCase());
						if (pids.length > 0)
						{
							ProcCpu cpu = sigar.getProcCpu(pids[0]);
							value = cpu.getPercent() + "";
						}
					}
					catch(Exception e)
					{
						// On failure the value stays null, but the datum is still added for this
						// target.
						e.printStackTrace();
					}
				}
			}

			// Each datum carries the job interval's text and the current time.
			DCAgentDatumXMLWrapper datum = new DCAgentDatumXMLWrapper(targetList[i], value, getInterval().toString(), DateUtil.toString(new Date()));
			dataList.addElement(datum);
		}

		data.setDatum(dataList.toArray(new DCAgentDatumXMLWrapper[0]));

		getResponseTask().setDataCollection(data);
		taskComplete();
	}
}
