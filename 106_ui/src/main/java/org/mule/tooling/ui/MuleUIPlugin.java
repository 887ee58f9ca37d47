/*
 * Keeps the running UI plug-in instance in a static field that start sets and stop clears. It
 * turns messages and throwables into error statuses under the plug-in id, for the plug-in log or
 * an error dialog. getDefault returns null before start and after stop.
 */
package org.mule.tooling.ui;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the studio's core UI plug-in: its preference store, dialog settings and log.
 */
public class MuleUIPlugin extends AbstractUIPlugin {

  public static final String PLUGIN_ID = "org.mule.tooling.ui";

  private static MuleUIPlugin plugin;

  @Override
  public void start(BundleContext context) throws Exception {
    super.start(context);
    // Set only after the superclass start returns, so a start that throws leaves getDefault
    // returning null.
    plugin = this;
  }

  @Override
  public void stop(BundleContext context) throws Exception {
    // Cleared first, so getDefault already returns null while the superclass stop runs.
    plugin = null;
    super.stop(context);
  }

  public static MuleUIPlugin getDefault() {
    return plugin;
  }

  public void logError(String message) {
    getLog().log(createStatus(IStatus.ERROR, message));
  }

  public void logError(String message, Throwable t) {
    getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, message, t));
  }

  public static IStatus createStatus(int severity, String message) {
    return new Status(severity, PLUGIN_ID, message);
  }

  public static void openError(Shell shell, IStatus status) {
    ErrorDialog.openError(shell, "Error", null, status);
  }

  /** Shows the cause of a failed operation: a core exception's status, or the target of an invocation. */
  public static void openError(Shell shell, Throwable e) {
    // An InvocationTargetException with a cause is unwrapped to that cause. A CoreException shows
    // its own status. Any other throwable becomes an ERROR status with the throwable attached; a
    // null message turns into the text "null" through String.valueOf.
    Throwable cause = e instanceof InvocationTargetException && e.getCause() != null ? e.getCause() : e;
    IStatus status = cause instanceof CoreException ? ((CoreException) cause).getStatus()
        : new Status(IStatus.ERROR, PLUGIN_ID, String.valueOf(cause.getMessage()), cause);
    openError(shell, status);
  }
}
