/*
 * Runs DataSense operations as background Eclipse jobs and reports their progress on the Mule
 * event bus. queue wraps an operation in a DataSenseJob, attaches a DataSenseJobListener, puts the
 * job in the tooling job group at SHORT priority and schedules it. The job runs the operation on
 * another thread and waits at most the operation's timeout, in seconds, then returns OK or CANCEL.
 * The listener turns the job's life cycle into running, completion or cancellation events, each
 * carrying the operation's project and flow node to IDataSenseJobListener handlers.
 */
package org.mule.tooling.ui.modules.core.metadata.queue;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.mule.tooling.client.api.metadata.MetadataResult;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.ToolingJobsManager;
import org.mule.tooling.core.event.CoreEventTypes;
import org.mule.tooling.core.event.IDataSenseJobListener;
import org.mule.tooling.ui.modules.core.metadata.action.DataSenseOperation;
import org.mule.tooling.ui.modules.core.metadata.notifications.DataSenseJobNotificationsUtils;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

public final class DataSenseProcessorQueue {

	/**
	 * Fired when the job ends with a non-OK status, which covers a timeout, an interrupted wait
	 * and any exception the operation throws, including the cancellation thrown for an already
	 * cancelled monitor.
	 */
	private static final class CancellationEvent implements IEvent<IDataSenseJobListener> {
		private DataSenseOperation<? extends MetadataResult<?>> dataSenseOperation;

		public CancellationEvent(DataSenseOperation<? extends MetadataResult<?>> dataSenseOperation) {
			this.dataSenseOperation = dataSenseOperation;
		}

		@Override
		public EventType<IDataSenseJobListener> getAssociatedType() {
			// All three events share this type, so one IDataSenseJobListener registration receives
			// running, completion and cancellation alike.
			return CoreEventTypes.ON_DATASENSE_JOB_EVENT;
		}

		@Override
		public void dispatch(IDataSenseJobListener handler) {
			handler.onDataSenseJobCancellation(dataSenseOperation.getMuleProject(), dataSenseOperation.getMessageFlowNode());
		}
	}

	/**
	 * Fired only when the job returned OK and the operation then reports a non-null, successful
	 * result.
	 */
	private static final class CompletionEvent implements IEvent<IDataSenseJobListener> {
		private DataSenseOperation<? extends MetadataResult<?>> dataSenseOperation;

		public CompletionEvent(DataSenseOperation<? extends MetadataResult<?>> dataSenseOperation) {
			this.dataSenseOperation = dataSenseOperation;
		}

		@Override
		public EventType<IDataSenseJobListener> getAssociatedType() {
			return CoreEventTypes.ON_DATASENSE_JOB_EVENT;
		}

		@Override
		public void dispatch(IDataSenseJobListener handler) {
			handler.onDataSenseJobSuccessfulCompletion(dataSenseOperation.getMuleProject(), dataSenseOperation.getMessageFlowNode());
		}
	}

	/**
	 * Fired on each of the awake, aboutToRun and running job changes, so handlers can receive it
	 * more than once for one job.
	 */
	private static final class RunningEvent implements IEvent<IDataSenseJobListener> {
		private DataSenseOperation<? extends MetadataResult<?>> dataSenseOperation;

		public RunningEvent(DataSenseOperation<? extends MetadataResult<?>> dataSenseOperation) {
			this.dataSenseOperation = dataSenseOperation;
		}

		@Override
		public EventType<IDataSenseJobListener> getAssociatedType() {
			return CoreEventTypes.ON_DATASENSE_JOB_EVENT;
		}

		@Override
		public void dispatch(IDataSenseJobListener handler) {
			handler.onDataSenseJobRunning(dataSenseOperation.getMuleProject(), dataSenseOperation.getMessageFlowNode());
		}
	}

	/**
	 * @param dataSenseOperation
	 *            the operation that should be scheduled for processing
	 */
	public void queue(DataSenseOperation<? extends MetadataResult<?>> dataSenseOperation) {
		dispatchJob(dataSenseOperation);
	}

	/**
	 * Each call builds a new job, so queuing the same operation twice runs it twice. The listener
	 * is attached before schedule so no state change of the job can be missed; a failure while
	 * setting up is only logged and the operation is not retried.
	 */
	private void dispatchJob(final DataSenseOperation<? extends MetadataResult<?>> dataSenseOperation) {
		DataSenseJob dataSenseJob = new DataSenseJob(dataSenseOperation);
		try {
			dataSenseJob.addJobChangeListener(new DataSenseJobListener(dataSenseOperation));
			dataSenseJob.setJobGroup(ToolingJobsManager.getToolingJobGroup());
			// SHORT places these jobs ahead of LONG and BUILD jobs in the Eclipse scheduler.
			dataSenseJob.setPriority(Job.SHORT);
			dataSenseJob.schedule();
		} catch (Exception e) {
			MuleCorePlugin.logError("Error while resolving metadata propagation", e);
		}
	}

	private static final class DataSenseJob extends Job {
		private DataSenseOperation<? extends MetadataResult<?>> dataSenseOperation;

		public DataSenseJob(DataSenseOperation<? extends MetadataResult<?>> dataSenseOperation) {
			super(dataSenseOperation.getJobName());
			this.dataSenseOperation = dataSenseOperation;
		}

		@Override
		public boolean belongsTo(Object objectFamily) {
			// Lets the job manager find, cancel or join every job of this kind by the family
			// string "DataSenseProcessor".
			return "DataSenseProcessor".equals(objectFamily);
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			// The operation runs on the common ForkJoin pool, not this job thread, so the job
			// thread can stop waiting when the timeout passes. InvocationTargetException and
			// InterruptedException are logged here and complete the future normally, so they end
			// in OK_STATUS.
			CompletableFuture<Void> completableFuture = CompletableFuture.runAsync(() -> {
				try {
					if (monitor.isCanceled()) {
						throw new OperationCanceledException();
					}
					dataSenseOperation.run(monitor);
				} catch (InvocationTargetException | InterruptedException e) {
					MuleCorePlugin.logError("Error while processing DataSense invocation", e);
				}
			});
			try {
				// A timeout of 30 waits up to 30 seconds; an unchecked exception from the
				// operation arrives here wrapped in ExecutionException.
				completableFuture.get(dataSenseOperation.getTimeout(), TimeUnit.SECONDS);
			} catch (InterruptedException | ExecutionException | TimeoutException e) {
				// Only a timeout shows the warning notification; every caught case returns
				// CANCEL_STATUS, which the listener reports as a cancellation.
				if (e instanceof TimeoutException) {
					timeout(dataSenseOperation);
				}
				return Status.CANCEL_STATUS;
			}
			return Status.OK_STATUS;
		}

		private void timeout(DataSenseOperation<? extends MetadataResult<?>> dataSenseOperation) {
			DataSenseJobNotificationsUtils.openWarningNotification(
					"The operation timed out and was not successful.\nYou can configure this timeout in the Studio Preferences dialog.");
		}
	}

	private static class DataSenseJobListener extends JobChangeAdapter {

		private DataSenseOperation<? extends MetadataResult<?>> dataSenseOperation;

		public DataSenseJobListener(DataSenseOperation<? extends MetadataResult<?>> dataSenseOperation) {
			this.dataSenseOperation = dataSenseOperation;
		}

		@Override
		public void awake(IJobChangeEvent event) {
			MuleCorePlugin.getEventBus().fireEvent(new RunningEvent(dataSenseOperation));
		}

		@Override
		public void aboutToRun(IJobChangeEvent event) {
			MuleCorePlugin.getEventBus().fireEvent(new RunningEvent(dataSenseOperation));
		}

		@Override
		public void running(IJobChangeEvent event) {
			MuleCorePlugin.getEventBus().fireEvent(new RunningEvent(dataSenseOperation));
		}

		@Override
		public void done(IJobChangeEvent event) {
			// done sees the status run returned: non-OK becomes a cancellation event; with OK, a
			// successful result fires completion, a failed result fires nothing, and a null result
			// only logs a warning.
			if (event.getResult().isOK()) {
				MetadataResult<?> metadataResult = dataSenseOperation.getResult();
				if (metadataResult != null) {
					if (metadataResult.isSuccess()) {
						MuleCorePlugin.getEventBus().fireEvent(new CompletionEvent(dataSenseOperation));
					}
				} else {
					MuleCorePlugin.logWarning(
							"Cannot get the status from a DataSense operation. This might be an error.");
				}
			} else {
				MuleCorePlugin.getEventBus().fireEvent(new CancellationEvent(dataSenseOperation));
			}
		}
	}

	/**
	 * INSTANCE is created when the JVM first initializes this nested class, on the first
	 * getInstance call, and class initialization runs once under the JVM's own lock.
	 */
	private static class DataSenseProcessorQueueInstanceHolder {
		private static final DataSenseProcessorQueue INSTANCE = new DataSenseProcessorQueue();
	}

	public static DataSenseProcessorQueue getInstance() {
		return DataSenseProcessorQueueInstanceHolder.INSTANCE;
	}

	private DataSenseProcessorQueue() {
	}
}
