/*
 * Asks for the id of a new custom type in a resizable modal dialog. Each edit of the text field
 * re-checks the id against the "#Custom Type#" module with CustomMetadataValidator, showing or
 * hiding an error icon and a red message. OK closes the dialog only for a valid id, storing it for
 * getTypeId; otherwise the message is shown and the dialog stays open.
 */
package org.mule.tooling.ui.modules.core.metadata.typeSelection;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.mule.tooling.ui.modules.core.metadata.definition.custom.CustomMetadataValidator;
import org.mule.tooling.ui.widgets.MessageDecorator;

public class CreateNewTypeDialog extends Dialog {

    /**
     * Standard error icon from the field decoration registry, shared by every instance.
     */
    private static final Image ERROR_IMAGE = FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR).getImage();
    private Text txtTypeId;
    /**
     * Starts empty, so the field opens blank; it is set only when OK is accepted, so after Cancel
     * getTypeId returns an empty string.
     */
    private String typeId = "";
    private CustomMetadataValidator validator;
    private MessageDecorator errorDecoration;
    private Label errorLabel;

    public CreateNewTypeDialog(Shell parentShell, CustomMetadataValidator validator) {
        super(parentShell);
        this.validator = validator;
    }

    @Override
    protected Control createDialogArea(Composite parent) {

        // Three columns hold the label, text field and error icon; the error label spans all three
        // below. heightHint 70 reserves room for a wrapped message.
        Composite container = (Composite) super.createDialogArea(parent);
        GridLayoutFactory.fillDefaults().numColumns(3).margins(5, 10).applyTo(container);
        GridData gridData = GridDataFactory.fillDefaults().grab(true, true).create();
        gridData.heightHint = 70;
        container.setLayoutData(gridData);

        Label lblUser = new Label(container, SWT.NONE);
        lblUser.setText("Type id:");
        txtTypeId = new Text(container, SWT.BORDER);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).hint(300, -1).applyTo(txtTypeId);
        txtTypeId.setText(getTypeId());
        txtTypeId.setMessage("Please enter a new type id");
        txtTypeId.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                validateTypeId();
            }
        });

        errorDecoration = new MessageDecorator(container, 0);
        GridDataFactory.fillDefaults().align(SWT.END, SWT.END).grab(false, false).applyTo(errorDecoration);
        errorDecoration.setImage(ERROR_IMAGE);
        errorDecoration.hide();

        errorLabel = new Label(container, SWT.WRAP);
        GridDataFactory.fillDefaults().span(3, 2).grab(true, false).applyTo(errorLabel);
        errorLabel.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_RED));
        errorLabel.setText("");
        errorLabel.setVisible(false);

        return container;
    }

    /**
     * Fetches the message from the validator for the current text and relayouts the container so
     * the label's visibility change takes effect.
     */
    private void validateTypeId() {
        if(isValidTypeId()){
            errorDecoration.hide();
            errorLabel.setVisible(false);
        } else {
            String id = txtTypeId.getText();
            String validationMessage = validator.getValidationMessage("#Custom Type#", id, id);
            errorDecoration.setDescriptionText(validationMessage);
            errorDecoration.show();
            errorLabel.setText(validationMessage);
            errorLabel.setVisible(true);
        }
        errorLabel.getParent().layout(true, true);
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, OK, "Create type", true);
        createButton(parent, CANCEL, IDialogConstants.CANCEL_LABEL, false);
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("Create new type");
    }

    /**
     * Re-checks on OK because the modify listener has not run if the user never typed; an invalid
     * id shows its message instead of closing.
     */
    @Override
    protected void okPressed() {
        if(isValidTypeId()){
            typeId = txtTypeId.getText();
            super.okPressed();
        } else {
            validateTypeId();
        }
    }

    /**
     * Validity depends only on validator.isValidKey for the "#Custom Type#" module.
     */
    private boolean isValidTypeId() {
        return validator.isValidKey("#Custom Type#", txtTypeId.getText());
    }

    public String getTypeId() {
        return typeId;
    }
}
