/*
 * Modal dialog for editing a domain name and an "update references" flag. Listeners copy the text
 * field and the checkbox into fields on every change, so the getters still work after the dialog
 * closes and its widgets are disposed. The getters return the edited values even after Cancel, so
 * callers read them only when open returns OK.
 */
package org.mule.tooling.ui.project;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class EditDomainNameDialog extends Dialog {

  /**
   * Sets both the field and the checkbox, so they agree before the user touches the box.
   */
  private static final boolean UPDATE_REFERENCES_DEFAULT = true;
  private String domainName;
  private boolean updateReferences = UPDATE_REFERENCES_DEFAULT;

  protected EditDomainNameDialog(Shell parentShell, String domainName) {
    super(parentShell);
    this.domainName = domainName;
  }

  @Override
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    newShell.setText("Update Domain name");
  }

  @Override
  protected Point getInitialSize() {
    Point initialSize = super.getInitialSize();
    // Widens by 25% and heightens by 15%, rounding up; for example, 400x200 becomes 500x230.
    return new Point((int) Math.ceil(initialSize.x * 1.25), (int) Math.ceil(initialSize.y * 1.15));
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite composite = (Composite) super.createDialogArea(parent);

    // Keeps the base layout's margins and spacing but uses two columns for label and text.
    GridLayoutFactory.createFrom((GridLayout) composite.getLayout()).numColumns(2).applyTo(composite);

    Label label = new Label(composite, SWT.NONE);

    label.setText("New Domain name: ");
    GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).applyTo(label);

    final Text newNameText = new Text(composite, SWT.BORDER);

    // domainName must be non-null here, because SWT's setText rejects null.
    newNameText.setText(domainName);
    newNameText.addModifyListener(new ModifyListener() {

      @Override
      public void modifyText(ModifyEvent e) {
        // Copied on every keystroke so that the value outlives the disposed widget.
        domainName = newNameText.getText();
      }
    });
    GridDataFactory.fillDefaults().grab(true, false).applyTo(newNameText);

    final Button updateRefsButton = new Button(composite, SWT.CHECK);

    updateRefsButton.setText("Update domain references");
    updateRefsButton.setSelection(UPDATE_REFERENCES_DEFAULT);
    updateRefsButton.addSelectionListener(new SelectionAdapter() {

      @Override
      public void widgetSelected(SelectionEvent e) {
        updateReferences = updateRefsButton.getSelection();
      }
    });
    // The checkbox spans both columns, on its own row under the name.
    GridDataFactory.fillDefaults().span(2, 1).applyTo(updateRefsButton);

    return composite;
  }

  public boolean getUpdateReferences() {
    return updateReferences;
  }

  public String getDomainName() {
    return domainName;
  }
}
