/*
 * Collects a Java package name and a client-generation choice for one WSDL file, then on finish
 * configures a WsdlToJavaOperation and runs it in a progress dialog. createControl must run before
 * performFinish, because it creates the txtPackage and btnGenClient widgets that performFinish
 * reads. Failures are shown in an ErrorDialog, and performFinish then returns false so the wizard
 * stays open.
 */
package org.mule.tooling.ui.wizards;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleApplicationProject;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.MuleProjectKind;
import org.mule.tooling.cxf.WsdlToJavaOperation;
import org.mule.tooling.ui.MuleImages;

/**
 * Wizard page that collects the options needed to generate Java source from a
 * WSDL file into the project's source folder.
 *
 */
public class JavaFromWsdlPage extends WizardPage {

    public static final String PAGE_ID = "javaFromWsdl";
    public static final String DESCRIPTION = "Generate Java source from WSDL";

    /**
     * Project and WSDL file are set once by the constructor; the two widgets are created in
     * createControl.
     */
    protected IMuleProject muleProject;
    protected IFile wsdlFile;
    protected Text txtPackage;
    protected Button btnGenClient;

    public JavaFromWsdlPage(IMuleProject muleProject, IFile wsdlFile) {
        super(PAGE_ID, DESCRIPTION, MuleImages.DESC_MULE_SMALL);
        this.muleProject = muleProject;
        this.wsdlFile = wsdlFile;
    }

    /**
     * Called by JavaFromWsdlWizard.performFinish; returns true only when the operation ran to the
     * end without throwing.
     */
    public boolean performFinish() {
        try {
            ProgressMonitorDialog dialog = new ProgressMonitorDialog(getShell());

            WsdlToJavaOperation operation = new WsdlToJavaOperation();
            // The project is adapted to the application kind, and the folder from
            // getNorleLioFolder becomes the generation target.
            operation.setOutputFolder(((IMuleApplicationProject) MuleProjectKind.APPLICATION.adapt(muleProject)).getNorleLioFolder());
            operation.setPackageName(txtPackage.getText());
            // Unwrapped mode is always on, whatever the user chose on this page.
            operation.setForceUnwrapped(true);
            operation.setGenerateClient(btnGenClient.getSelection());
            // The workspace file is turned into a java.io.File through its filesystem location.
            operation.setWsdlFile(wsdlFile.getLocation().toFile());

            // Runs the operation on a forked thread with cancel disabled; the modal dialog returns
            // only after the operation has ended.
            dialog.run(true, false, operation);

            return true;
        } catch (InvocationTargetException e) {
            ErrorDialog.openError(getShell(), "Error", "Unable to generate JAX-WS source.",
                                  MuleCorePlugin.createStatus(IStatus.ERROR, e.getCause().getMessage(), e));
            return false;
        } catch (InterruptedException e) {
            ErrorDialog.openError(getShell(), "Error", "Unable to generate JAX-WS source.",
                                  MuleCorePlugin.createStatus(IStatus.ERROR, e.getMessage(), e));
            return false;
        }
    }

    public void createControl(Composite parent) {
        // The message shows the WSDL path relative to its project, for example
        // "src/main/wsdl/service.wsdl".
        setMessage("Generate Java source for '" + wsdlFile.getProjectRelativePath().toString() + "'");

        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(1, false);
        composite.setLayout(layout);

        Group outputGroup = new Group(composite, SWT.NONE);
        // With two columns, each label and its widget share one row.
        outputGroup.setLayout(new GridLayout(2, false));
        outputGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        outputGroup.setText("Output configuration");

        Label pkgLabel = new Label(outputGroup, SWT.NONE);
        pkgLabel.setText("Java package:");
        pkgLabel.setToolTipText("Specify the package where source will be generated.");
        GridData data = new GridData(GridData.BEGINNING);
        // Fixed label width keeps the package and client rows aligned.
        data.widthHint = 80;
        pkgLabel.setLayoutData(data);
        txtPackage = new Text(outputGroup, SWT.BORDER);
        txtPackage.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        Label genClientLabel = new Label(outputGroup, SWT.NONE);
        genClientLabel.setText("Client code:");
        genClientLabel.setToolTipText("Specify whether client-side accessor classes should be generated.");
        // A check button starts unselected, so client classes are generated only when the user
        // ticks it.
        btnGenClient = new Button(outputGroup, SWT.CHECK);
        btnGenClient.setText("Generate client classes");
        btnGenClient.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        setControl(composite);
    }
}
