package org.mule.tooling.runtime.ui;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin {

  // The plug-in ID
  public static final String PLUGIN_ID = "org.mule.tooling.runtime";

  // The shared instance
  private static Activator plugin;

  /**
   * The constructor
   */
  public Activator() {
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
   */
  public void start(BundleContext context) throws Exception {
    super.start(context);

    // The shared listener is added here and removed in stop, so these two calls must stay paired.
    DebugPlugin.getDefault().getLaunchManager()
        .addLaunchListener(MuleRuntimeApplicationListener.getDefault());
    // getDefault returns null until this line has run.
    plugin = this;
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
   */
  public void stop(BundleContext context) throws Exception {
    // Cleared first, so getDefault returns null for the rest of shutdown.
    plugin = null;
    DebugPlugin.getDefault().getLaunchManager()
        .removeLaunchListener(MuleRuntimeApplicationListener.getDefault());
    super.stop(context);
  }

  /**
   * Returns the shared instance
   * 
   * @return the shared instance
   */
  public static Activator getDefault() {
    return plugin;
  }

  public void logError(String message, Throwable e) {
    getLog().log(new Status(Status.ERROR, PLUGIN_ID, message, e));
  }

  public static IStatus createStatus(int severity, String message) {
    return new Status(severity, PLUGIN_ID, message);
  }

  /**
   * Attempts to show an error dialog with the given message, or writes to log
   * if a dialog can't be displayed.
   * 
   * @param message the message to show.
   */
  public static void reportError(final String message) {
    IWorkbenchWindow window = PlatformUI.getWorkbench()
        .getActiveWorkbenchWindow();
    if (window != null) {
      MessageDialog.openError(window.getShell(), "Error", message);
    } else {
      // This fallback goes through getDefault, so it works only between start and stop.
      Activator.getDefault().getLog().log(createStatus(IStatus.ERROR,message));
    }

  }

}
