/*
 * Reports a secure storage failure as an analytics event that classifies the failure, then shows
 * an error dialog that links to the storage file. handleStatus sets a static flag so that later
 * calls return at once, and passes the rest of the work to a background system job. That job
 * reschedules itself every 500 ms until a workbench window shell exists. The dialog is then posted
 * to the display thread, because SWT widgets can only be built there.
 */
package org.mule.tooling.ui.security;

import java.net.URI;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ICoreRunnable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.IStatusHandler;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.analytics.AnalyticsRecordsFactory;
import org.mule.tooling.core.analytics.Events;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.ui.MessageDialogWithLink;

public class SecureStorageErrorStatusHandler implements IStatusHandler {

  /**
   * Set by handleStatus and never cleared in this class, so every status after the first is
   * ignored.
   */
  private static boolean ALREADY_TRIGGERED = false;
  
  @Override
  public Object handleStatus(IStatus status, Object source) throws CoreException {
    synchronized (this) {
      if (ALREADY_TRIGGERED) {
        return null;
      }
      ALREADY_TRIGGERED = true;
    }
    // handleStatus returns null at once and does not wait for the job, so the caller never learns
    // what the user saw or chose.
    scheduleToRunAsJob(monitor -> {
      trackSecureStorageError(status.getException());
      showSecureStorageError();
    });
    return null;
  }

  private void trackSecureStorageError(Throwable exception) {
    String failureType = getFailureType(exception);
    AnalyticsRecordsFactory
        .single(Events.SECURE_STORAGE_FAILED)
        .addMetadata("secureStorageFailureType", failureType)
        .track();
  }

  /**
   * Matches substrings in the order shown. For example, a message containing "Given final block
   * not properly padded" yields "corrupted", and a message matching none of the three yields
   * "unknown".
   */
  private String getFailureType(Throwable exception) {
    String errorMessage = exception.getMessage();
    if (errorMessage.contains("No password provided")) {
      return "decryption";
    } else if (errorMessage.contains("Given final block not properly padded")) { 
      return "corrupted";
    } else if (errorMessage.contains("Secure storage was unable to retrieve the master password")) {
      return "providerAccess";
    } else {
      return "unknown";
    }
  }

  private void showSecureStorageError() {
    IWorkbench workbench = PlatformUI.getWorkbench();
    // The job runs off the display thread, so asyncExec is needed to build the dialog on the
    // thread that owns the widgets.
    workbench.getDisplay().asyncExec(new Runnable() {
      public void run() {
        Shell shell = getShell();
        // With no window there is no dialog, although the analytics event has already been
        // tracked.
        if (shell != null) {
          URI secureStorageLocation = CoreUtils.getLoginManager().getSecureStorageFileLocation();

          MessageDialogWithLink dialog = new MessageDialogWithLink(shell, "Secure Storage error", null,
              "An error with the Secure Storage has been detected.\n"
                  + "Any further action that needs a logged in user will not work as expected.\n\n"
                  + "Please close all the Anypoint Studio instances and delete/move the following file:\n" + "<a href=\"secureStorageLocation\">"
                  + secureStorageLocation.getPath() + "</a>" + "\n\n" + "For additional details see: "
                  + "<a href=\"secureStorageDocumentation\">https://docs.studio-vendor.example/studio/latest/secure-storage</a>",
              MessageDialog.ERROR, 0, IDialogConstants.OK_LABEL);

          // event.text carries the href of the clicked anchor, so a renamed href must be renamed
          // in these cases too; any other text does nothing.
          dialog.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> {
            try {
              switch (event.text) {
                case "secureStorageLocation":
                  // Resolving "." drops the file name, so the folder that holds the storage file
                  // is opened instead of the file.
                  Program.launch(secureStorageLocation.resolve(".").getPath());
                  break;
                case "secureStorageDocumentation":
                  Program.launch("https://docs.studio-vendor.example/studio/latest/secure-storage");
                  break;
              }
            } catch (Exception e) {
              MuleCorePlugin.logError("An error ocurred while opening the link", e);
            }
          }));
          dialog.open();
        }
      }
    });
  }

  private void scheduleToRunAsJob(final ICoreRunnable runnable) {
    Job job = new Job("Secure Storage error detected") {

      @Override
      protected IStatus run(IProgressMonitor monitor) {
        if (monitor.isCanceled()) {
          return Status.CANCEL_STATUS;
        }
        // While no shell exists, the job reschedules itself 500 ms later and returns OK, so the
        // work waits until a window is up.
        if (isStarting()) {
          schedule(500);
        } else {
          try {
            runnable.run(monitor);
          } catch (CoreException e) {
            IStatus st = e.getStatus();
            // Rebuilds the status with the exception attached, keeping the original severity,
            // plug-in and code.
            return new Status(st.getSeverity(), st.getPlugin(), st.getCode(), st.getMessage(), e);
          }
          return Status.OK_STATUS;
        }
        return Status.OK_STATUS;
      }
    };
    job.setUser(false);
    job.setSystem(true);
    job.schedule();
  }

  /**
   * Tries the active window first and falls back to the first open window. It returns null when
   * the workbench is not running or has no windows.
   */
  private static Shell getShell() {
    if (runningUI()) {
      IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
      if (window != null)
        return window.getShell();
      IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
      if (windows.length > 0)
        return windows[0].getShell();
      return null;
    }
    return null;

  }

  private static boolean runningUI() {
    return PlatformUI.isWorkbenchRunning();
  }

  private boolean isStarting() {
    Shell shell = getShell();
    if (shell == null) {
      return true;
    } else {
      return false;
    }
  }
}
