/*
 * Declares the message strings for the step that removes a project's flows folder, filled in by
 * Eclipse NLS from the matching messages bundle when the class loads.
 */
package org.mule.tooling.update.migration.flowsremoval;

import org.eclipse.osgi.util.NLS;

class Messages extends NLS {
  private static final String BUNDLE_NAME = "org.mule.tooling.update.migration.flowsremoval.messages"; //$NON-NLS-1$

  public static String SHORT_DESCRIPTION;
  public static String LONG_DESCRIPTION;
  public static String PROGRESS_TASK_NAME;
  public static String ERROR_LOG_MESSAGE;
  public static String RESULT_ERROR_MESSAGE;

  static {
    // initialize resource bundle
    NLS.initializeMessages(BUNDLE_NAME, Messages.class);
  }

  private Messages() {}
}
