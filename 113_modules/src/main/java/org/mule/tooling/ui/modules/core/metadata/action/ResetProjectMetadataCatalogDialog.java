/*
 * Asks the user to confirm clearing a project's DataSense metadata catalog, with OK as the default
 * button, and adds a check box for also clearing user-defined types. Each selection change copies
 * the box's state into a field. Callers can therefore read clearCustomMetadata() after the dialog
 * has closed and its widgets are gone.
 */
package org.mule.tooling.ui.modules.core.metadata.action;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.mule.tooling.core.model.IMuleProject;

public class ResetProjectMetadataCatalogDialog extends MessageDialog
{
  /**
   * Mirrors the check box. It is false until the user ticks the box, and it keeps its value after
   * the dialog is disposed.
   */
  private boolean clearCustomMetadata;
  private Button clearCustomMetadataButton;

  public ResetProjectMetadataCatalogDialog(Shell parentShell, IMuleProject muleProject)
  {
    super(parentShell, "Clear project metadata catalog", null, "Do you really want to clear the DataSense metadata catalog for project '" + muleProject.getName() + "'?",
        MessageDialog.CONFIRM, new String[] { IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL }, 0);
    // Adds resizing to the inherited shell style, so the user can enlarge the fixed starting size
    // set in getInitialSize.
    setShellStyle(getShellStyle() | SWT.RESIZE);
  }

  @Override
  protected Control createMessageArea(Composite parent)
  {
    Composite container = (Composite) super.createMessageArea(parent);

    // The empty label takes up a grid cell ahead of the check box, so the box lands in the next
    // cell of the container's grid.
    Label emptyLabel = new Label(container, SWT.NONE);
    GridDataFactory.fillDefaults().applyTo(emptyLabel);

    clearCustomMetadataButton = new Button(container, SWT.CHECK);
    clearCustomMetadataButton.setToolTipText("Checked if you want to delete user-defined types");
    clearCustomMetadataButton.setText("Also clear user-defined types");

    GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, true).applyTo(clearCustomMetadataButton);
    // Unchecked by default, which matches the field's initial false value.
    clearCustomMetadataButton.setSelection(false);

    clearCustomMetadataButton.addSelectionListener(new SelectionAdapter()
    {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        clearCustomMetadata = clearCustomMetadataButton.getSelection();
      }
    });

    return container;
  }

  public boolean clearCustomMetadata()
  {
    return clearCustomMetadata;
  }

  @Override
  protected Point getInitialSize()
  {
    // Returns a fixed 450 by 150 starting size instead of a computed one.
    return new Point(450, 150);
  }
}
