/*
 * Runs an artifact method for a global element of a Mule configuration on a background thread
 * while a cancelable progress dialog is shown, then reports the outcome in a dialog. The callback
 * supplies the progress message, the method description used in titles and log entries, whether
 * success is announced, and the success text; the executor does the actual work and returns a
 * Result. The worker thread stores that Result in a field that the UI thread reads after the
 * dialog closes. A cancel sets the interrupted flag, which stops any result message from being
 * shown.
 */
package org.mule.tooling.messageflow.action;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.mule.common.Result;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.metadata.api.utils.ExecuteGlobalElementArtifactMethodCallback;
import org.mule.tooling.metadata.api.utils.GlobalElementArtifactMethodExecutor;
import org.mule.tooling.metadata.utils.MetadataUtils;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;

public class ExecuteGlobalElementArtifactMethodFromMuleConfigAction extends Action {

	/**
	 * Set only when the user cancels; run checks it before showing a result message.
	 */
	private boolean interrupted;
	private ExecuteGlobalElementArtifactMethodCallback<Result<?>> callback;
	private IMuleProject muleProject;
	/**
	 * Handed to the executor as its parent class loader; it has no setter and is fixed at
	 * construction.
	 */
	private ClassLoader parentClassloader;
	private MuleConfiguration muleConfiguration;
	private MessageFlowNode globalElement;

	private Result<?> result;

	public ExecuteGlobalElementArtifactMethodFromMuleConfigAction(IMuleProject muleProject,
			MuleConfiguration muleConfiguration, ClassLoader parentClassloader, MessageFlowNode globalElement,
			ExecuteGlobalElementArtifactMethodCallback<Result<?>> callback) {
		this.parentClassloader = parentClassloader;
		setMuleProject(muleProject);
		setMuleConfiguration(muleConfiguration);
		setGlobalElement(globalElement);
		setCallback(callback);
	}

	@Override
	public boolean isEnabled() {

		// check if current mule version is at least 3.4.0
		if (getMuleProject().getServerDefinition().compareVersionTo("3.4.0") >= 0) {
			return true;
		}
		return false;
	}

	@Override
	public void run() {
		Shell activeShell = Display.getDefault().getActiveShell();
		ProgressMonitorDialog progressMonitorDialog = new ProgressMonitorDialog(activeShell);
		try {
			// fork=true runs the runnable off the UI thread, and cancelable=true shows a Cancel
			// button whose state is read through progressMonitor.isCanceled().
			progressMonitorDialog.run(true, true, new IRunnableWithProgress() {
				@Override
				public void run(final IProgressMonitor progressMonitor) throws InvocationTargetException,
						InterruptedException {
					// IProgressMonitor.UNKNOWN gives an indeterminate progress bar; a null global
					// element passes a null name to the callback's message.
					progressMonitor.beginTask(getCallback().getInfoMessage(
							globalElement != null ? globalElement.getName() : null), IProgressMonitor.UNKNOWN);
					// A second thread does the work so that this thread can keep polling for
					// cancellation; the monitor is also passed to the executor.
					Thread connectionThread = new Thread(new Runnable() {
						@Override
						public void run() {

							GlobalElementArtifactMethodExecutor butomatic = new GlobalElementArtifactMethodExecutor(
									parentClassloader, getCallback());
							Result<?> testResult = butomatic.executeArtifactMethodFor(getMuleProject(),
									getMuleConfiguration(), getGlobalElement(), progressMonitor);
							setResult(testResult);
						}

					}, "ExecuteGlobalElementArtifactMethodFromMuleConfigAction");
					connectionThread.start();
					// join waits at most 500 ms per pass, so a cancel is noticed within about half
					// a second; after a cancel the worker is interrupted and the loop stops
					// waiting for it.
					while (connectionThread.isAlive()) {
						if (progressMonitor.isCanceled()) {
							connectionThread.interrupt();
							setInterrupted(true);
							break;
						}
						connectionThread.join(500L);
					}
				}
			});
		} catch (InvocationTargetException e) {
			// Both failures are only logged; run still goes on to show a result message unless the
			// cancel flag is set.
			MuleCorePlugin.logError(getCallback().getArtifactMethodDescription() + " invocation failure.", e);
		} catch (InterruptedException e) {
			MuleCorePlugin.logError(getCallback().getArtifactMethodDescription() + " interruption failure.", e);
		}

		if (!isInterrupted()) {
			displayResultMessage(activeShell);
		}

	}

	private void displayResultMessage(Shell parent) {
		// A null result, as when the worker stored none, takes the error branch, the same as any
		// status other than SUCCESS.
		if (getResult() != null && getResult().getStatus() == Result.Status.SUCCESS) {
			if (getCallback().displaySuccessMessage()) {
				MessageDialog.openInformation(parent, getCallback().getArtifactMethodDescription(), getCallback()
						.getSuccessMessage());
			}
		} else {
			// The error dialog is parented on the display's current active shell, not the shell
			// passed in.
			MetadataUtils.showErrorMessage(getResult(), Display.getCurrent().getActiveShell(), getCallback()
					.getArtifactMethodDescription() + " failed", "Could not complete "
					+ getCallback().getArtifactMethodDescription() + " action successfully");

		}
	}

	public void setMuleConfiguration(MuleConfiguration muleConfiguration) {
		this.muleConfiguration = muleConfiguration;
	}

	public MuleConfiguration getMuleConfiguration() {
		return muleConfiguration;
	}

	public void setGlobalElement(MessageFlowNode globalElement) {
		this.globalElement = globalElement;
	}

	public MessageFlowNode getGlobalElement() {
		return globalElement;
	}

	public IMuleProject getMuleProject() {
		return muleProject;
	}

	public void setMuleProject(IMuleProject muleProject) {
		this.muleProject = muleProject;
	}

	public boolean isInterrupted() {
		return interrupted;
	}

	public void setInterrupted(boolean interrupted) {
		this.interrupted = interrupted;
	}

	public ExecuteGlobalElementArtifactMethodCallback<Result<?>> getCallback() {
		return callback;
	}

	public void setCallback(ExecuteGlobalElementArtifactMethodCallback<Result<?>> callback) {
		this.callback = callback;
	}

	public Result<?> getResult() {
		return result;
	}

	public void setResult(Result<?> result) {
		this.result = result;
	}
}
