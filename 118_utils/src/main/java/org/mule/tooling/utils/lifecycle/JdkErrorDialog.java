/*
 * Shows a modal dialog with a single "Ok" button: a bold heading, a wrapped body message under it,
 * and a row with a clickable link to a documentation page. The constructor passes the title into
 * MessageDialog's own message slot and keeps the body text in a field. MessageDialog later calls
 * the createMessageArea override, which reads that field while it builds the dialog's contents.
 * openError builds the dialog and opens it in one step.
 */
package org.mule.tooling.utils.lifecycle;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

public class JdkErrorDialog extends MessageDialog {

  private String message;

  public JdkErrorDialog(Shell parentShell, String dialogTitle, Image dialogTitleImage,
                        String dialogMessage) {
    // The title fills both the window title and the inherited message, with no icon kind (NONE),
    // default button index 0 and a single "Ok" button.
    super(parentShell, dialogTitle, dialogTitleImage, dialogTitle, NONE, 0, "Ok");
    this.message = dialogMessage;
  }

  public static void openError(Shell shell, String title, String message) {
    final JdkErrorDialog dialog = new JdkErrorDialog(shell, title, null, message);
    dialog.open();
  }

  @Override
  protected Control createMessageArea(Composite parent) {
    Control control = super.createMessageArea(parent);
    // The inherited messageLabel holds the title text, so the heading shows in bold.
    Font boldFont = FontDescriptor.createFrom(messageLabel.getFont()).setStyle(SWT.BOLD).createFont(messageLabel.getDisplay());
    messageLabel.setFont(boldFont);

    Composite composite = (Composite) control;
    Composite bodyComposite = new Composite(composite, SWT.NONE);
    GridLayoutFactory.fillDefaults().applyTo(bodyComposite);
    // This local variable hides the inherited field, so from here on messageLabel names the body
    // label.
    Label messageLabel = new Label(bodyComposite, SWT.WRAP);
    messageLabel.setText(message);
    GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).applyTo(messageLabel);
    GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).span(2, 1)
        .applyTo(bodyComposite);

    Composite linkContainer = new Composite(composite, SWT.NONE);
    // Two columns put the lead-in text and the link on one row.
    GridLayoutFactory.fillDefaults().numColumns(2).spacing(-1, -1).applyTo(linkContainer);
    Label infoLabel = new Label(linkContainer, SWT.WRAP);
    infoLabel.setText("For more details visit the ");

    Link link = new Link(linkContainer, SWT.WRAP);
    link.setText("<a>documentation site.</a>");
    link.addSelectionListener(new SelectionAdapter() {

      @Override
      public void widgetSelected(SelectionEvent e) {
        try {
          // Opens the JDK requirement page with the platform's default program; any exception is
          // dropped and the dialog stays open.
          Program.launch("https://docs.vendor.example/anypoint-studio/v/7.1/faq-jdk-requirement");
        } catch (Exception e1) {
        }
      }


    });
    GridDataFactory.fillDefaults().align(SWT.RIGHT, SWT.CENTER).applyTo(link);
    GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).applyTo(infoLabel);

    // Spanning two columns stretches the link row across the parent grid's columns.
    GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).span(2, 1).applyTo(linkContainer);
    return control;
  }

}
