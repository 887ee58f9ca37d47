/*
 * Runs a synchronous "mvn clean install" build of a Mule project as a MavenBuildJob and returns
 * whether the job's status is OK. Before the build starts, doExecute sets up two redirector
 * threads: one is built over a pipe, the progress monitor and the job name, and is handed a second
 * pipe as its onward output; the other reads that second pipe into the project's Maven message
 * console. Both threads are kept in instance fields so that the finally block can interrupt them
 * and clear the fields once the build returns or fails.
 */
package org.mule.tooling.maven.ui.actions;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.mule.tooling.core.deployer.DefaultPackagingRequest;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.maven.MavenMuleProjectDecorator;
import org.mule.tooling.maven.cmdline.MavenCommandLine;
import org.mule.tooling.maven.ui.MavenUIPlugin;
import org.mule.tooling.maven.ui.launch.MavenBuildJob;
import org.mule.tooling.maven.ui.utils.MavenUiUtils;
import org.mule.tooling.maven.utils.MavenOutputToMonitorRedirectorThread;
import org.mule.tooling.maven.utils.OutputRedirectorThread;
import org.mule.tooling.maven.utils.RunnableUtils;
import org.mule.tooling.ui.utils.UiUtils;

public class InstallProjectAction extends MavenProjectLifecycleAction 
{
    public static InstallProjectAction get() 
    {
        return new InstallProjectAction();
    }
    
    /**
     * Set by redirectOutputToConsole, and interrupted and nulled in doExecute's finally block.
     */
    private OutputRedirectorThread redirectOutputToConsoleThread;
    /**
     * Set by redirectOutputToMonitor, and interrupted and nulled in doExecute's finally block.
     */
    private MavenOutputToMonitorRedirectorThread redirectOutputToMonitorThread;
    
    @Override
    protected boolean doExecute(IMuleProject muleProject, IProgressMonitor monitor) 
    {
        String jobName = "Installing project " + muleProject.getName();
        MavenCommandLine commandLine = MavenCommandLine.fromString("mvn clean install");
        // The 100 ticks here match the upper limit given to the monitor redirector below, so the
        // redirector's progress spans the whole task.
        monitor.beginTask(jobName, 100);
        try 
        {
            PipedOutputStream pipedOutputStream = new PipedOutputStream();
            // This second pipe is the monitor redirector's output, and redirectOutputToConsole
            // connects a reader to it.
            PipedOutputStream nextOutput = new PipedOutputStream();
            MavenBuildJob mavenBuildJob = new MavenBuildJob(jobName, commandLine, muleProject,
                                                            MavenMuleProjectDecorator.decorate(muleProject).getPomFile(),
                                                            DefaultPackagingRequest.builder(muleProject).build());
            redirectOutputToMonitor(jobName, pipedOutputStream, monitor, 100, nextOutput);
            redirectOutputToConsole(nextOutput, MavenUiUtils.getMessageConsole(muleProject, commandLine).newOutputStream());
            // The job runs on this thread with a NullProgressMonitor, so the outer monitor is
            // updated only through the redirector thread and monitor.done().
            return mavenBuildJob.runInWorkspace(new NullProgressMonitor()).isOK();
        } 
        catch (CoreException e) 
        {
            MavenUIPlugin.getDefault().logError("There was a problem installing project " + muleProject.getName(), e);
            return false;
        }
        finally 
        {
            // This runs after an OK result, a failed result or a CoreException alike, so the next
            // call starts with a new pair of threads.
            monitor.done();
            redirectOutputToConsoleThread.interrupt();
            redirectOutputToConsoleThread = null;
            redirectOutputToMonitorThread.interrupt();
            redirectOutputToMonitorThread = null;
        }
    }

    private void redirectOutputToConsole(PipedOutputStream nextOutput, OutputStream consoleStream) 
    {
        PipedInputStream inputStream = null;
        try 
        {
            // The reader and the writer are both new, and a PipedInputStream constructor throws
            // IOException only for a writer that is already connected, hence the unchecked
            // rethrow.
            inputStream = new PipedInputStream(nextOutput);
        }
        catch (IOException e) 
        {
            throw new RuntimeException("IO exception creating piped streams (should not happen)", e);
        }
        // This method never closes the streams itself; both are passed, together with the reader,
        // into the runnable built by RunnableUtils and given to the thread.
        redirectOutputToConsoleThread = new OutputRedirectorThread(inputStream, consoleStream,
                                         RunnableUtils.newRunnableClosing(new Closeable[]{inputStream, consoleStream}));
        UiUtils.showConsoleView();
        redirectOutputToConsoleThread.start();  
    }

    protected void redirectOutputToMonitor(String jobName, PipedOutputStream pipedOutputStream, 
                                           IProgressMonitor monitor, int taskTicks, PipedOutputStream nextOutput) 
    {
        PipedInputStream sourceStream = null;
        try 
        {
            // The pipe is new and not yet connected, so the IOException that the constructor
            // throws for an already-connected writer is rethrown unchecked.
            sourceStream = new PipedInputStream(pipedOutputStream);
        }
        catch (IOException e) 
        {
            throw new RuntimeException("IO exception creating piped streams (should not happen)", e);
        }
        redirectOutputToMonitorThread = new MavenOutputToMonitorRedirectorThread(sourceStream, monitor, jobName, nextOutput);
        // doExecute passes 100 for taskTicks, the same total it gave to beginTask.
        redirectOutputToMonitorThread.setProgressUpperLimit(taskTicks);
        redirectOutputToMonitorThread.start();  
    }

}
