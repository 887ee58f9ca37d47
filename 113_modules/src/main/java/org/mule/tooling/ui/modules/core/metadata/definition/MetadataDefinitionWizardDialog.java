/*
 * Hosts a metadata definition wizard in a resizable JFace dialog with help turned off, sized by
 * operating system, with Finish and Cancel relabelled. The constructor hands the wizard a callback
 * so the wizard can finish and close the dialog on its own.
 */
package org.mule.tooling.ui.modules.core.metadata.definition;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.mule.tooling.utils.OsDetect;

public class MetadataDefinitionWizardDialog extends WizardDialog {
    
    public MetadataDefinitionWizardDialog(Shell parentShell, MetadataDefinitionWizard newWizard) {
        super(parentShell, newWizard);
        setCallback (newWizard);
    }
    
    @Override 
    protected Point getInitialSize() {
    	// Windows gets a larger starting size, 750 by 800; every other system gets 650 by 600.
    	if (OsDetect.getOperatingSystemType()==OsDetect.OsType.Windows) {
    		return new Point(750,800);
    	}
        return new Point(650,600);
    }
    
    @Override 
    protected boolean isResizable() {
    	return true;
    }
    
    @Override public boolean isHelpAvailable() {
        return false;
    }
    
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        super.createButtonsForButtonBar(parent);
        // Only the labels change, so the buttons keep their Finish and Cancel behaviour.
        getButton(IDialogConstants.FINISH_ID).setText("Select");
        getButton(IDialogConstants.CANCEL_ID).setText("Close");
    }

    protected void setCallback(final MetadataDefinitionWizard newWizard) {
        newWizard.setCallback(new IMetadataDefinitionWizardCallback(){

            @Override public void callback() {
                // If performFinish returns false, the dialog stays open.
                if (newWizard.performFinish()){
                        close();
                }
            }
        });
    }
}
