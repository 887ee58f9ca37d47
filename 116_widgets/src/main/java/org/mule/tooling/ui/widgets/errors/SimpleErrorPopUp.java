/*
 * Shows one error in a message box: the issue is fetched once in the constructor, its title and
 * description fill the box, and a single Ok button runs an action that does nothing. show opens
 * the box built there.
 */
package org.mule.tooling.ui.widgets.errors;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.mule.tooling.ui.widgets.dialog.CustomMessageBox;
import org.mule.tooling.ui.widgets.dialog.DoNothingExecutable;
import org.mule.tooling.ui.widgets.dialog.MsgBoxButton;

public class SimpleErrorPopUp {

  private CustomMessageBox customMessageBox;

  public SimpleErrorPopUp(IErrorProvider errorProvider, Shell displayShell, String title) {

    ErrorItem error = errorProvider.getIssue();

    // The box is parented on the default display's active shell.
    customMessageBox = new CustomMessageBox(Display.getDefault().getActiveShell(), error.getTitle(), error.getDescription());
    customMessageBox.addButton(new MsgBoxButton("Ok", new DoNothingExecutable()));
  }

  public void show() {
    customMessageBox.create(1, 0).open();
  }

}
