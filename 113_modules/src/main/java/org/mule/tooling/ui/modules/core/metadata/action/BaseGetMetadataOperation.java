package org.mule.tooling.ui.modules.core.metadata.action;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.Callable;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.StudioDesignContextRunner;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.metadata.utils.DataSenseProgressMonitorDialog;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.ui.preferences.MuleStudioPreference;

/**
 * Runs a metadata retrieval on its own thread and polls it every 500 ms until it ends, the user
 * cancels, or the wait count runs out. processMetadata runs only when the operation was not
 * interrupted.
 */
public abstract class BaseGetMetadataOperation implements IRunnableWithProgress{

	/**
	 * Set on cancel or timeout. While true, processMetadata is skipped.
	 */
	protected boolean interrupted;
	
	protected IMuleProject muleProject;
	protected MuleConfiguration muleConfiguration;
	protected MessageFlowNode node;
	
	//If the task is cancelled due to a timeout
	private boolean timeoutCancelled;
	
	//Shows the datasense dialog in foreground
	private boolean showsInForeground;
	
	/**
	 * BaseGetMetadataOperation constructor.
	 */
	public BaseGetMetadataOperation(IMuleProject muleProject,MuleConfiguration muleConfiguration, MessageFlowNode node){
		this(muleProject,muleConfiguration,node,false);
	}
	
	/**
	 * Constructor
	 */
	public BaseGetMetadataOperation(IMuleProject muleProject,MuleConfiguration muleConfiguration, MessageFlowNode node, boolean showsInForeground){
		this.muleProject = muleProject;
		this.muleConfiguration = muleConfiguration;
		this.node = node;
		this.showsInForeground = showsInForeground;		
	}
	
	/**
	 * Runs the retrieval in a progress dialog and processes the metadata afterwards.
	 * 
	 * @deprecated
	 */
	@Deprecated
	public void runInForeground(){
		final Shell activeShell = Display.getDefault().getActiveShell();
		final DataSenseProgressMonitorDialog progressMonitorDialog = new DataSenseProgressMonitorDialog(activeShell);
		final long datasenseTimeout = getDataSenseTimeout();
		
		try {
			// fork=true runs the runnable off the UI thread, and cancelable=true lets the dialog
			// offer Cancel.
			progressMonitorDialog.run(true, true, new IRunnableWithProgress() {

				@Override
				public void run(final IProgressMonitor progressMonitor)
						throws InvocationTargetException, InterruptedException {
					StudioDesignContextRunner.runSilentWithMuleProject(new Callable<Void>() {
						@Override
						public Void call() throws Exception {
							//Set job message.
							progressMonitor.beginTask(getInfoMessage(), IProgressMonitor.UNKNOWN);
							// A separate thread lets this loop keep checking cancellation and the
							// wait count while the retrieval blocks.
							Thread connectionThread = new Thread(getMetadataRetrieverRunnable(progressMonitor), "BasicGetMetadataAction");
							connectionThread.start();	

							// i counts 500 ms waits; datasenseTimeout is in the same unit.
							long i = 0;
							while(connectionThread.isAlive() && i<datasenseTimeout){
								i++;
								if(progressMonitor.isCanceled()){
									connectionThread.interrupt();
									setInterrupted(true);
									break;
								}

								/* 
								 * Wait here for 500 milliseconds before checking 
								 * to prevent continuous locking on "isAlive()" method.
								 */
								connectionThread.join(500);
							}

							// Reaching the wait limit is treated as a timeout: the thread is
							// interrupted and both flags are set, so processMetadata is skipped.
							if(i == datasenseTimeout){
								connectionThread.interrupt();
								setInterrupted(true);
								setTimeoutCancelled(true);
							}
							return null;
						}
					}, getMuleProject());
				}
			});
		} catch (InvocationTargetException exception) {
			MuleCorePlugin.logError(getErrorMessage(), exception);
		} catch (InterruptedException exception) {
			MuleCorePlugin.logError(getErrorMessage(), exception);
		}

		//All the processing in case there was something retrieved
		if(!isInterrupted()){
			// Runs on the caller's thread after the dialog has returned.
			processMetadata();
		}
	}
	
	
	/**
	 * Unlike runInForeground, processMetadata is called inside the runnable, on the thread running
	 * this operation.
	 */
	public void run(final IProgressMonitor progressMonitor) throws InvocationTargetException, InterruptedException {
		StudioDesignContextRunner.runSilentWithMuleProject(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				// Set job message.
				progressMonitor.beginTask(getInfoMessage(),IProgressMonitor.UNKNOWN);

				final long datasenseTimeout = getDataSenseTimeout();
				
				Thread connectionThread = new Thread(
						getMetadataRetrieverRunnable(progressMonitor),
						"Metadata Retriever");
				connectionThread.start();

				long i = 0;
				while (connectionThread.isAlive() && i < datasenseTimeout) {
					i++;
					if (progressMonitor.isCanceled()) {
						connectionThread.interrupt();
						setInterrupted(true);
						break;
					}

					/*
					 * Wait here for 500 milliseconds before checking to prevent
					 * continuous locking on "isAlive()" method.
					 */
					connectionThread.join(500);
					
				}

				if (i == datasenseTimeout) {
					connectionThread.interrupt();
					setInterrupted(true);
					setTimeoutCancelled(true);
				}

				if (!isInterrupted()) {
					processMetadata();
				}
				
				return null;
			}


		}, getMuleProject());
		
	}
	
	/**
	 * Returns the number of 500 ms waits allowed, which is twice the preference value. For
	 * example, 30 gives 60 waits, about 30 seconds. Zero or less means no limit (Long.MAX_VALUE).
	 */
	protected long getDataSenseTimeout(){
		long datasenseTimeout = Long.MAX_VALUE;
		int preferenceTimeout = MuleStudioPreference.getDatasenseTimeoutInSeconds();
		
		//If timeout configured, the number of 500 ms waits is twice the configured value
		if(preferenceTimeout > 0){
			datasenseTimeout = preferenceTimeout*2;
		}
		return datasenseTimeout;
	}
	
	/**
	 * Enabled only when the project's server version is 3.4.0 or later.
	 */
	public boolean isEnabled(){
		//If server version is less than 3.4 then the action is disabled
		if(getMuleProject().getServerDefinition().compareVersionTo("3.4.0") >= 0){
			return true;
		}
		return false;
	}
	
	public MuleConfiguration getMuleConfiguration() {
		return muleConfiguration;
	}
	
	public void setTimeoutCancelled(boolean timeoutCancelled) {
		this.timeoutCancelled = timeoutCancelled;
	}

	public boolean isTimeoutCancelled() {
		return timeoutCancelled;
	}
	
	public IMuleProject getMuleProject(){
		return this.muleProject;
	}

	public boolean isInterrupted() {
		return interrupted;
	}

	public void setInterrupted(boolean interrupted) {
		this.interrupted = interrupted;
	}
	
	public MessageFlowNode getMessageFlowNode(){
		return this.node;
	}
	
	protected boolean showsEditCredentialsIfError;
	
	/**
	 * Shows or not in foreground the datasense dialog.
	 * @return true if shows the datasense Dialog on foreground.
	 */
	public boolean showsInForeground(){
		return this.showsInForeground;
	}
	
	/**
	 * Whether the "edit credentials" dialog is shown if an error is returned.
	 */
	public boolean showsEditCredentialsIfError(){
		return this.showsEditCredentialsIfError;
	}
	
	//Abstract

	public abstract String getErrorMessage();

	public abstract String getInfoMessage();
	
	public abstract void processMetadata();
	
	protected abstract void executeMetadataRetrieverRunnableAction(IProgressMonitor progressMonitor);

	/**
	 * Retrieves the Metadata type for the connector given global configuration.
	 */
	protected Runnable getMetadataRetrieverRunnable(final IProgressMonitor progressMonitor){

		// The retrieval thread sets up the project's design context itself, since it runs apart
		// from the thread that set up the outer one.
		return new Runnable(){

			@Override
			public void run() {
				StudioDesignContextRunner.runSilentWithMuleProject(new Callable<Void>() {
					@Override
					public Void call() throws Exception {
						executeMetadataRetrieverRunnableAction(progressMonitor);
						return null;
					}
				}, getMuleProject());
			}
		};
	}	
}
