/*
 * Runs a fixed sequence of lifecycle actions against one Mule project in list order. Each action
 * gets a sub-monitor worth an equal share of the overall progress. The run stops at the first
 * action that fails or as soon as the monitor is cancelled.
 */
package org.mule.tooling.maven.ui.actions;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.mule.tooling.core.model.IMuleProject;

public class ProjectLifecycleActionPipeline
{

    private static final int PROGRESS_SCALE = 100;
    private final String taskName;
    private final List<MavenProjectLifecycleAction> actions;

    public ProjectLifecycleActionPipeline(String taskName, List<MavenProjectLifecycleAction> actions)
    {
        this.taskName = taskName;
        this.actions = actions;
    }

    public static ProjectLifecycleActionPipeline create(String taskName, MavenProjectLifecycleAction... actions)
    {
        return new ProjectLifecycleActionPipeline( taskName, Arrays.asList( actions ) );
    }

    public boolean execute(IMuleProject muleProject, IProgressMonitor monitor)
    {
        // An empty pipeline counts as success even when cancelled, while a cancelled non-empty one
        // returns false without starting the task.
        if ( monitor.isCanceled() || actions.isEmpty() )
        {
            return actions.isEmpty();
        }
        int size = actions.size();
        // With three actions, the task has 300 units and each sub-monitor consumes 100 of them.
        monitor.beginTask( taskName, size * PROGRESS_SCALE );
        try
        {
            boolean success = false;
            for ( MavenProjectLifecycleAction action : actions )
            {
                success = action.checkedExecute( muleProject, new SubProgressMonitor( monitor, PROGRESS_SCALE ) ) && !monitor
                        .isCanceled();
                if ( !success )
                {
                    return success;
                }
            }
            return success;
        }
        finally
        {
            // Runs on every exit after beginTask, including the early return on failure.
            monitor.done();
        }
    }

}
