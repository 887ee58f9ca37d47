/*
 * Writes an error status carrying the exception to this plugin's log under a fixed plugin
 * identifier.
 */
package org.mule.tooling.dfl.ui.utils;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.mule.tooling.dfl.ui.internal.DflActivator;

public class PluginUtils {

  public static void logError(String errorMessage, Throwable e) {
    DflActivator.getInstance().getLog().log(new Status(IStatus.ERROR, "org.mule.tooling.dfl.DFL", errorMessage, e));
  }
}
