/*
 * Shows a title-area dialog asking whether a project's HTTP listener configuration, which clashes
 * with the shared domain's port, should be replaced. The dialog area builds a description label
 * and a checkbox that starts checked. Toggling the checkbox writes the flag through the setter,
 * and the getter exposes the final choice. The configuration's name is read for both the message
 * and the label, so the configuration must be non-null when the dialog area is created.
 */
package org.mule.tooling.ui.contribution.apigateway.dialogs;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.mule.tooling.model.messageflow.MuleConfiguration;

public class ReplaceListenerConfigDialog extends TitleAreaDialog {

    private MuleConfiguration muleConfiguration;
    
    /**
     * Stays false until createDialogArea runs, then becomes true to match the checked box.
     */
    private boolean replaceExistingHttpConfig;
    
    public ReplaceListenerConfigDialog(Shell parentShell, MuleConfiguration muleConfiguration) {
        super(parentShell);
        this.muleConfiguration = muleConfiguration;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Port conflict with API Gateway domain detected");
    }

    @Override
    public Control createDialogArea(Composite parent) {
        // The base implementation returns a Composite; reassigning parent places the new widgets
        // inside that area.
        parent = (Composite) super.createDialogArea(parent);

        setTitle("Port conflict with API Gateway domain detected");
        setMessage("The listener configuration from the " + muleConfiguration.getName() + " Mule configuration can be replaced by the one in the API Gateway domain.");

        Composite composite = new Composite(parent, SWT.NONE);
        GridLayoutFactory.swtDefaults().applyTo(composite);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).applyTo(composite);

        Label descriptionLabel = new Label(composite, SWT.NONE);
        descriptionLabel.setText("API Gateway runtimes come pre-configured with a default domain which offers a shared port for all applications deployed in the API Gateway runtime.\n" +
                                     "This project has been associated with this runtime and domain, but it has an HTTP listener which uses that same port. When deployed, it will conflict.\n" +
                                     "Would you like to remove the listener configuration from the " + muleConfiguration.getName() + " Mule configuration and use the one in the shared domain instead?");
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).applyTo(descriptionLabel);

        Button replaceListenerConfigButton = new Button(composite, SWT.CHECK);
        replaceListenerConfigButton.setText("Replace existing HTTP listener configuration.");
        // Fires on user clicks and copies the box's current checked state into the flag.
        replaceListenerConfigButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                Button button = (Button) e.widget;
                setReplaceExistingHttpConfig(button.getSelection());
           }});
        replaceListenerConfigButton.setSelection(true);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).applyTo(replaceListenerConfigButton);
        
        // Needed because setSelection(true) above raises no selection event; without this line the
        // flag would stay false while the box shows as checked.
        this.replaceExistingHttpConfig = true;

        return composite;
    }

    public boolean isReplaceExistingHttpConfig() {
        return replaceExistingHttpConfig;
    }

    public void setReplaceExistingHttpConfig(boolean replaceExistingHttpConfig) {
        this.replaceExistingHttpConfig = replaceExistingHttpConfig;
    }
}
