/*
 * A resizable "Manage Metadata Types" dialog hosting a BaseMetadataTypeSelectionEditor.
 * createDialogArea builds a ChangeManager and the editor and routes the editor's validation
 * messages into the dialog's title-area error line. The button bar has only OK. okPressed asks the
 * editor to check its changes only when the ChangeManager reports some, then closes normally. Both
 * fields are assigned in createDialogArea, so okPressed relies on the dialog area having been
 * created first.
 */
package org.mule.tooling.ui.modules.core.metadata.management;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.dialog.DialogConstants;
import org.mule.tooling.ui.modules.core.metadata.definition.ChangeManager;
import org.mule.tooling.ui.modules.core.metadata.definition.OnValidationMessage;
import org.mule.tooling.ui.modules.core.metadata.typeSelection.BaseMetadataTypeSelectionEditor;

public class MetadataManagementDialog extends TitleAreaDialog {

    /** The mule project. */
    private IMuleProject muleProject;

    /** The select metadata editor. */
    private BaseMetadataTypeSelectionEditor selectMetadataEditor;

    /** The change manager. */
    private ChangeManager changeManager;

    /**
     * Instantiates a new metadata management dialog.
     * 
     * @param parent
     *            the parent
     * @param muleProject
     *            the mule project
     */
    public MetadataManagementDialog(Shell parent, IMuleProject muleProject) {
        super(parent);
        this.muleProject = muleProject;
        // SWT.RESIZE is OR-ed onto the inherited style so the user can enlarge the tree area.
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    @Override
    protected Point getInitialSize() {
        // The dialog is 280 pixels wider than the standard dialog size and keeps the standard
        // height.
        return new Point(DialogConstants.STANDARD_DIALOG_SIZE.x + 280, DialogConstants.STANDARD_DIALOG_SIZE.y);
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.dialogs.TitleAreaDialog#configureShell(org.eclipse.swt.widgets.Shell)
     */
    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("Manage Metadata Types");
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Only an OK button is created, so there is no Cancel button on the bar.
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#okPressed()
     */
    @Override
    protected void okPressed() {
        // When the ChangeManager reports no changes, the editor check is skipped and the dialog
        // simply closes.
        if (changeManager.areChanges()) {
            selectMetadataEditor.checkForEditorChanges();
        }
        super.okPressed();
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        getShell().setMinimumSize(DialogConstants.MINIMUM_DIALOG_SIZE);
        setTitle("Select Type");
        setMessage("Select the type you want to refresh/delete to enable the actions");
        Composite wrapper = new Composite(parent, SWT.NONE);
        GridLayoutFactory.fillDefaults().margins(3, 3).applyTo(wrapper);
        GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).applyTo(wrapper);
        // The same ChangeManager instance is handed to the editor and later read by okPressed,
        // which is how edits made in the editor reach the OK handling.
        changeManager = new ChangeManager();
        selectMetadataEditor = new BaseMetadataTypeSelectionEditor(wrapper, muleProject, new OnValidationMessage() {

            @Override
            public void setValidationMessage(String message) {
                // Editor validation failures appear as the title-area error message.
                setErrorMessage(message);
            }

            @Override
            public void clear() {
                // Passing null clears the title-area error, restoring the normal message.
                setErrorMessage(null);
            }
        }, changeManager);
        // The editor is laid out to fill the wrapper in both directions, matching the wrapper's
        // own grab settings.
        GridLayoutFactory.fillDefaults().applyTo(selectMetadataEditor);
        GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).applyTo(selectMetadataEditor);
        return wrapper;
    }

}
