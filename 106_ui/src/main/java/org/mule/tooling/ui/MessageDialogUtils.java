/*
 * Opens an error dialog whose message ends with a link sentence. Selecting the link asks the
 * active workbench page to show the Error Log view. If that view cannot be opened, the failure is
 * logged through the core plugin and printed, and nothing further is shown to the user.
 */
package org.mule.tooling.ui;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.mule.tooling.core.MuleCorePlugin;

public class MessageDialogUtils {

  private static final String ECLIPSE_LOG_VIEW_ID = "org.eclipse.pde.runtime.LogView";

  /**
   * Throwing here, not just hiding the constructor, also stops instances created through
   * reflection; the class is used only through its static method.
   */
  private MessageDialogUtils() {
    throw new IllegalStateException("Not intended to be instanciated");
  }

  public static void openErrorWithLinkToLogView(Shell parentShell, String title, String errorMessage) {
    // The caller's text comes first, then a platform line break, then the link sentence.
    StringBuilder message = new StringBuilder(errorMessage);
    message.append(System.lineSeparator());
    // The <a> tags wrap the words meant to act as the link that the listener below reacts to.
    message.append("Check the <a>Error Log</a> for further details.");
    MessageDialogWithLink messageDialogWithLink =
        new MessageDialogWithLink(parentShell, title, null, message.toString(), MessageDialog.ERROR, 0,
            IDialogConstants.OK_LABEL);
    // The listener reacts to selection events, which here come from clicking the link.
    messageDialogWithLink.addSelectionListener(
                                               SelectionListener.widgetSelectedAdapter(event -> {
                                                   try {
                                                     PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                                                         .getActivePage()
                                                         .showView(ECLIPSE_LOG_VIEW_ID);
                                                   } catch (PartInitException ex) {
                                                     // PartInitException is caught so a failed view
                                                     // opening does not leave the dialog's listener
                                                     // throwing.
                                                     MuleCorePlugin.logError("Could not initialize ErrorLog view", ex);
                                                     ex.printStackTrace();
                                                   }
                                               }));
    messageDialogWithLink.open();
  }
}
