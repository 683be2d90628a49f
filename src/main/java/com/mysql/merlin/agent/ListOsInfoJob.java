/*
 * Gathers operating-system details through Sigar: the first CPU's vendor, model and speed, the
 * total size of the file system holding the working directory, RAM and the OS description. These
 * are formatted as display strings and sent as the job's response. A fresh Sigar is opened and
 * closed on each run. If any query throws, the exception is printed and nothing is reported for
 * that run.
 */
package com.mysql.merlin.agent;

import com.mysql.merlin.server.agent.AgentTaskRequest;
import com.mysql.merlin.server.inventory.OperatingSystemXMLWrapper;
import com.mysql.util.Interval;

import org.hyperic.sigar.CpuInfo;
import org.hyperic.sigar.FileSystemUsage;
import org.hyperic.sigar.Mem;
import org.hyperic.sigar.OperatingSystem;
import org.hyperic.sigar.Sigar;

public class ListOsInfoJob extends AgentJob
{
    public ListOsInfoJob(AgentTaskListener listener, AgentTaskRequest request, Interval interval)
    {
        super(listener, request, interval);
    }

    public void run()
    {
        OperatingSystemXMLWrapper data = new OperatingSystemXMLWrapper();
        Sigar sigar = null;

        try
        {
            sigar = new Sigar();

            // CPU Information
            CpuInfo[] cpu = sigar.getCpuInfoList();

            FileSystemUsage disk = sigar.getFileSystemUsage(".");
            Mem memory = sigar.getMem();

            OperatingSystem os = OperatingSystem.getInstance();

            // Only the first entry of the CPU list is described.
            String vendor = cpu[0].getVendor();
            String model = cpu[0].getModel();
            int mhz = cpu[0].getMhz();
            // The file-system total is divided by 1024. For example, 2097152 becomes "2048 MB".
            long space = disk.getTotal() / 1024;

            data.setCpu(vendor + " " + model + " (" + mhz + " Mhz)");
            data.setDisk(space + " MB");
            data.setMemory(memory.getRam() + " MB");
            data.setName(os.getVendor() + " " + os.getVendorName() + " " + os.getPatchLevel());
            data.setVersion("(" + os.getName() + " " + os.getVersion() + ")");

            getResponseTask().setOperatingSystem(data);
            // Reached only after every query has succeeded, so a partial result is never sent.
            taskComplete();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Closing in finally releases Sigar's resources even when a query throws.
            if (sigar != null)
            {
                sigar.close();
            }
        }
    }
}
