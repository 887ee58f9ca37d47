package org.mule.tooling.ui.modules.core.metadata.queue;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.ToolingJobsManager;
import org.mule.tooling.ui.modules.core.metadata.action.BaseGetMetadataOperation;

/**
 * Singleton that runs metadata retrieval operations one after the other, in queuing order, in one
 * background job. An operation that shows in the foreground runs in its progress dialog on the UI
 * thread instead.
 */
public final class DataSenseSerialProcessQueue {

  private final Queue<BaseGetMetadataOperation> pending = new ConcurrentLinkedQueue<>();

  private final Job job = new Job("DataSense") {

    @Override
    public boolean belongsTo(Object family) {
      return "DataSenseProcessor".equals(family);
    }

    @Override
    protected IStatus run(IProgressMonitor monitor) {
      BaseGetMetadataOperation operation;
      while (!monitor.isCanceled() && (operation = pending.poll()) != null) {
        try {
          operation.run(monitor);
        } catch (Exception e) {
          MuleCorePlugin.logError(operation.getErrorMessage(), e);
        }
      }
      return monitor.isCanceled() ? Status.CANCEL_STATUS : Status.OK_STATUS;
    }
  };

  private DataSenseSerialProcessQueue() {
    job.setJobGroup(ToolingJobsManager.getToolingJobGroup());
    job.setPriority(Job.SHORT);
  }

  /**
   * A job already running picks the operation up before it ends, or runs again once it ends.
   */
  public void queue(BaseGetMetadataOperation operation) {
    if (operation.showsInForeground()) {
      Display.getDefault().asyncExec(operation::runInForeground);
    } else {
      pending.add(operation);
      job.schedule();
    }
  }

  private static class InstanceHolder {
    private static final DataSenseSerialProcessQueue INSTANCE = new DataSenseSerialProcessQueue();
  }

  public static DataSenseSerialProcessQueue getInstace() {
    return InstanceHolder.INSTANCE;
  }
}
