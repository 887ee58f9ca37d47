/*
 * Studio URL action that downloads a project archive over HTTP and imports it into the workspace,
 * all inside a forked, cancelable progress dialog. execute runs the inner job's work directly on
 * the dialog's monitor and then closes the repository view. Failures travel out of the runnable as
 * runtime exceptions and arrive wrapped in InvocationTargetException. execute then maps the cause
 * to an error dialog or a log entry. The download goes to a temporary file, which is always
 * deleted after the import attempt. A successful import is recorded in analytics and announced on
 * the event bus.
 */
package org.mule.tooling.templatesrepo.urls;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.List;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Response;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.core.analytics.AnalyticsRecordsFactory;
import org.mule.tooling.core.analytics.Events;
import org.mule.tooling.core.event.CoreEventTypes;
import org.mule.tooling.core.event.IMuleProjectImportedFromUrlListener;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.StudioFileUtils;
import org.mule.tooling.model.project.IMuleProjectModel;
import org.mule.tooling.templatesrepo.Activator;
import org.mule.tooling.templatesrepo.editors.UiMuleProjectImportJob;
import org.mule.tooling.templatesrepo.exceptions.FileNotFound404Exception;
import org.mule.tooling.templatesrepo.views.TemplatesRepositoryErrorDialog;
import org.mule.tooling.utils.UtilsPlugin;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;
import org.mule.tooling.utils.io.ProgressTrackingInputStream;

public class OpenInStudioUrl extends BaseStudioUrl {
	
	private static final String DOWNLOAD_PROJECT_TASK_NAME = "Downloading project";
	private static final String IMPORT_PROJECT_TASK_NAME = "Importing project to workbench";
	
	/**
	 * Source location for the GET request. It is passed to the JAX-RS client as given.
	 */
	protected String url;
	/**
	 * Handed to the import job as is. It may be null when the request gave no runtime version.
	 */
	protected String runtimeVersion;
	
	public OpenInStudioUrl(String url, String runtimeVersion) {
		this.url = url;
		this.runtimeVersion = runtimeVersion;
	}
	
	@Override
	public void execute() {
		ProgressMonitorDialog monitorDialog = new ProgressMonitorDialog(Display.getCurrent().getActiveShell());
		try {
			// With fork set to true, the runnable runs outside the UI thread while the dialog
			// stays responsive. With cancelable set to true, the dialog's cancel button sets the
			// monitor's cancel flag.
			monitorDialog.run(true, true, new IRunnableWithProgress() {
				@Override
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					DownloadAndImportProjectJob job = new DownloadAndImportProjectJob();
					// Calls runInWorkspace directly instead of scheduling the job, so exceptions
					// reach this runnable and the dialog wraps them in InvocationTargetException.
					job.runInWorkspace(monitor);
					// Reached only when the download and import throw nothing, so the view stays
					// open after any failure.
					closeRepositoryView();
				}
			});
		} catch (InvocationTargetException e) {
			Throwable invocationTargetCause = e.getCause();
			// Checks the cause's own cause to choose a message. For example, an
			// IllegalArgumentException underneath gives the invalid-URL text, an
			// UnknownHostException gives the host-down text, and anything else keeps the general
			// connection text.
			if (invocationTargetCause instanceof WebApplicationException) {
				String errorMessage = "Open in Studio found an error while downloading the Template. Please make sure that your Internet connection is working properly.";
				Throwable clientHandlerCause = invocationTargetCause.getCause();
				if(clientHandlerCause instanceof IllegalArgumentException) {
					errorMessage = "Open in Studio found an error while downloading the Template. The URL of the Template is not valid.";
				} else if(clientHandlerCause instanceof UnknownHostException) {
					errorMessage = "Open in Studio found an error while downloading the Template. The file host could be currently down or your Internet connection may be down.";
				}
				new TemplatesRepositoryErrorDialog(Display.getCurrent().getActiveShell(), "Error while Opening Template in Studio", errorMessage).open();  
			} else if(invocationTargetCause instanceof FileNotFound404Exception) {
				String errorMessage = MessageFormat.format("Resource not found at URL: {0}.\nPlease make sure that the requested resource exists and is accessible.", ((FileNotFound404Exception) invocationTargetCause).getUrl());
				new TemplatesRepositoryErrorDialog(Display.getCurrent().getActiveShell(), "Error while Opening Template in Studio", errorMessage).open();  
			} else if(invocationTargetCause instanceof JobErrorStatusException) {
				new TemplatesRepositoryErrorDialog(Display.getCurrent().getActiveShell(), "Error while Opening Template in Studio", "There was an error unzipping the template ZIP file in Studio, the file may be corrupt, please retry downloading the template or contact your provider.").open();
			} else {
				Activator.logError("Error while downloading and importing project from repo", e);
			}
		} catch (InterruptedException e) {
			// Do Nothing, operation was cancelled
		}
	}
	
	/**
	 * Builds a listener that closes the repository view only when the finished job reports an OK
	 * result. An error or cancel status leaves the view open.
	 */
	protected JobChangeAdapter closeRepositoryViewOnJobDone() {
		return new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				if(event.getResult().isOK()) {
					closeRepositoryView();
				}
			}
		};
	}
	
	private final class DownloadAndImportProjectJob extends WorkspaceJob {

		public DownloadAndImportProjectJob() {
			super("Download and Import project in Studio");
		}

		@Override
		public IStatus runInWorkspace(IProgressMonitor monitor) {
			File file = null;
			try {
				monitor.beginTask("Opening in Studio...", 100);
				monitor.subTask(DOWNLOAD_PROJECT_TASK_NAME);
				file = downloadProject(SubMonitor.convert(monitor, 97));
				monitor.subTask(IMPORT_PROJECT_TASK_NAME);
				importProject(file, SubMonitor.convert(monitor, 3));
			} finally {
				FileUtils.deleteQuietly(file);
				monitor.done();
			}
			// Only reached on normal completion. Failures leave this method as runtime exceptions
			// and produce no error status.
			return Status.OK_STATUS;
		}

		protected void importProject(File file, IProgressMonitor monitor) {
			try {
				validateCancel(monitor);
				monitor.beginTask(IMPORT_PROJECT_TASK_NAME, 1);
				// Creates the import job with the temporary file, the runtime version and true as
				// its third argument.
				UiMuleProjectImportJob importProjectIntoWorkspaceJob = new UiMuleProjectImportJob(file, runtimeVersion, true);
				// Puts the job in this monitor's progress group with 1 unit of work, so its
				// progress counts toward the 3 units given to the import.
				importProjectIntoWorkspaceJob.setProgressGroup(monitor, 1);
				importProjectIntoWorkspaceJob.schedule();
				
				// Waits for the job to finish so that getResult is set and the temporary file is
				// not deleted while the import still reads it.
				importProjectIntoWorkspaceJob.join();
				
				IStatus importResult = importProjectIntoWorkspaceJob.getResult();
				
				if(!importResult.isOK()) {
					// A CANCEL result becomes OperationCanceledException, which the progress
					// dialog treats as a cancel, not an error. Any other non-OK severity becomes
					// JobErrorStatusException.
					if(importResult.getSeverity() == IStatus.CANCEL) {
						throw new OperationCanceledException();
					}
					throw new JobErrorStatusException(importResult);
				}
				
				fireImportFromUrlNotification(getMuleProject(importProjectIntoWorkspaceJob.getSelectedProjectName()));
				monitor.worked(1);				
			} catch (InterruptedException e) {
				Activator.logWarning(e.getMessage(), e);
			} finally {
				monitor.done();
			}
		}
		
		/**
		 * Linear search for an exact, case-sensitive name match among the workspace projects. It
		 * returns null when nothing matches or when listing the projects throws CoreException.
		 */
		private IMuleProject getMuleProject(String projectName) {
			try {
				for (IMuleProject muleProject : MuleRuntime.getMuleProjects()) {
					if (muleProject.getName().equals(projectName)) {
						return muleProject;
					}
				}
			} catch (CoreException e) {
				Activator.logWarning(e.getMessage(), e);
			}
			return null;
		}

		/**
		 * Checks cancellation before any network call. The only exceptions it throws itself are
		 * FileNotFound404Exception for status 404 and JobErrorStatusException for other errors.
		 */
		protected File downloadProject(IProgressMonitor progressMonitor) {
			validateCancel(progressMonitor);
			try {
				Response response = ClientBuilder.newClient().target(url).request().get();
				// fromStatusCode returns null for codes that have no enum constant. Such a code
				// fails the OK check, skips the 404 branch and ends up in the generic message as
				// "null".
				Response.Status responseStatus = Response.Status.fromStatusCode(response.getStatus());
				if (!Response.Status.OK.equals(responseStatus)) {
					if(Response.Status.NOT_FOUND.equals(responseStatus)) {
						throw new FileNotFound404Exception(url);
					} 
					// Reads the response body as a string to put into the error message. For
					// example, a 500 reply gives "Received response Internal Server Error from url
					// ... with message" followed by the body.
					String message = MessageFormat.format("Received response {0} from url {1} with message {2}", responseStatus, url, response.readEntity(String.class));
					throw new JobErrorStatusException(new Status(IStatus.ERROR, "org.mule.tooling.templatesrepo", message));
				}
				return doDownload(response, progressMonitor);
			} catch (IOException e) {
				// The IOException comes from writing the temporary file. Its details are dropped
				// and a fixed message is used instead.
				throw new JobErrorStatusException(new Status(IStatus.ERROR, "org.mule.tooling.templatesrepo", "There was a problem downloading the template to a temporary directory"));
			}
		}
	
		/**
		 * Uses the first Content-Length value as the total work when it is not blank, and 100000
		 * otherwise. For example, a header of "2048" gives a total of 2048. The body stream is
		 * wrapped in ProgressTrackingInputStream with this monitor while it is copied to a
		 * temporary path.
		 */
		private File doDownload(Response response, IProgressMonitor monitor) throws IOException {
			List<String> contentLengthHeaderValue = response.getStringHeaders().get(HttpHeaders.CONTENT_LENGTH);
			String value = contentLengthHeaderValue == null || contentLengthHeaderValue.isEmpty() ? null : contentLengthHeaderValue.get(0);
			int totalWork = StringUtils.isNotBlank(value) ? Integer.valueOf(value) : 100000;
			try {
				monitor.beginTask(DOWNLOAD_PROJECT_TASK_NAME, totalWork);
				InputStream entityInputStream = response.readEntity(InputStream.class);
				// ".jar".substring(1) yields "jar", which is the argument passed for the temporary
				// path.
				File tempFile = StudioFileUtils.calculateTempPath(".jar".substring(1));
				FileUtils.copyInputStreamToFile(new ProgressTrackingInputStream(entityInputStream, monitor), tempFile);
				return tempFile;
			} finally {
				monitor.done();
			}
		}
		
		/**
		 * Tracks the import in analytics and notifies listeners that the project was imported from a URL.
		 */
		private void fireImportFromUrlNotification(IMuleProject muleProject) {
			// Assumes a non-null project. getMuleProject returns null when the name lookup fails,
			// and calling a method on null throws NullPointerException here.
			IMuleProjectModel muleProjectModel = muleProject.getMuleProjectModel();

			AnalyticsRecordsFactory.single(Events.PROJECT_IMPORTED_FROM_URL, 
					"projectName",muleProjectModel.getName(),
					"projectArtifactId",muleProjectModel.getArtifactId(),
					"projectVersion",muleProjectModel.getVersion(),
					"projectGroupId",muleProjectModel.getGroupId()
					).track();
			
			// Each listener registered under ON_MULE_PROJECT_IMPORTED_FROM_URL is called with the
			// imported project.
			UtilsPlugin.getEventBus().fireEvent(new IEvent<IMuleProjectImportedFromUrlListener>() {

				@Override
				public EventType<IMuleProjectImportedFromUrlListener> getAssociatedType() {
					return CoreEventTypes.ON_MULE_PROJECT_IMPORTED_FROM_URL;
				}

				@Override
				public void dispatch(IMuleProjectImportedFromUrlListener handler) {
					handler.onMuleProjectImportedFromUrl(muleProject);
				}
			});
		}
	}
	
	/**
	 * Unchecked wrapper that carries a job or HTTP status out of the runnable. It is an inner
	 * class, so it needs an enclosing OpenInStudioUrl instance. The exception message is null, and
	 * execute picks its text by type alone.
	 */
	public class JobErrorStatusException extends RuntimeException {

		private static final long serialVersionUID = 1L;
		private final IStatus result;

		public JobErrorStatusException(IStatus result) {
			this.result = result;			
		}
		
		public IStatus getResult() {
			return result;
		}
	}

}
