/*
 * Shows a warning dialog about evaluating the tool, but only when prompting is still enabled and
 * the active editor's project runs on a server definition that is not an enterprise runtime. open
 * makes that check, and createDialogArea builds the content. The content is an information icon,
 * wrapped text, a link that opens a download page in the external browser, a check box that sets
 * the shared promptToShowAgain flag, and a link that launches the project export wizard for the
 * same project. The button bar is replaced by one centered OK button whose listener calls
 * okPressed directly.
 */
package org.mule.tooling.messageflow.dialog;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.ui.wizards.MuleProjectExportWizard;

public class DataMapperWarningDialog extends Dialog {

    /**
     * Static, so every instance shares it. The check box writes it, and open reads it. This class
     * keeps it only in memory, so it starts as true again whenever the class is loaded.
     */
    private static boolean promptToShowAgain = true;

    public DataMapperWarningDialog(Shell parentShell) {
        super(parentShell);
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Evaluate DataMapper in Mule Community Edition");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);
        // The grid has three columns. The icon spans column one over six rows. Rows one to five
        // each hold one widget spanning columns two and three: three labels, the download link and
        // the check box. Row six puts the export link and the trailing label side by side.
        composite.setLayout(new GridLayout(3, false));

        GridData gridData = new GridData(GridData.FILL_BOTH);
        // Sets the area's preferred height to 210 pixels while it still fills the dialog in both
        // directions.
        gridData.heightHint = 210;

        composite.setLayoutData(gridData);

        Label imageLabel = new Label(composite, SWT.NULL);
        imageLabel.setImage(Display.getCurrent().getSystemImage(SWT.ICON_INFORMATION));
        // A span of one column and six rows covers every row the other widgets occupy, so the icon
        // stays beside all the text. Vertical grab lets its cell absorb spare height.
        GridDataFactory.fillDefaults().indent(6, 6).align(SWT.CENTER, SWT.BEGINNING).hint(-1, -1).grab(false, true).span(1, 6)
                .applyTo(imageLabel);

        Label txtLabel1 = new Label(composite, SWT.WRAP);
        // One factory serves all three wrapped labels. The width hint of 150 gives each label a
        // preferred width to wrap against, instead of sizing to the full text. span(2, 1) is
        // reapplied before each applyTo.
        GridDataFactory gdf = GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).hint(150, -1).grab(true, false)
                .indent(6, 6);
        gdf.span(2, 1).applyTo(txtLabel1);
        txtLabel1.setText("DataMapper is fully available only in Mule ESB Enterprise Edition.");

        Label txtLabel2 = new Label(composite, SWT.WRAP);
        gdf.span(2, 1).applyTo(txtLabel2);
        txtLabel2
                .setText("But we want to give you a taste of what you're missing! Experiment with DataMapper in Mule Studio Community Edition to evaluate this powerful new tool you can use to map data in a graphical interface.");

        Label txtLabel3 = new Label(composite, SWT.WRAP);
        gdf.span(2, 1).applyTo(txtLabel3);
        txtLabel3.setText("To RUN your application and see DataMapper in action, download and use");

        Link link1 = new Link(composite, SWT.NULL);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).hint(200, -1).indent(6, 0).grab(true, false).span(2, 1)
                .applyTo(link1);
        link1.setText("<a>Mule ESB Enterprise with Mule Studio.</a>");
        link1.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // Opens the page in the workbench's external browser. A browser-support failure or
                // a malformed URL is only printed to standard error, and the dialog stays open.
                try {
                    PlatformUI
                            .getWorkbench()
                            .getBrowserSupport()
                            .getExternalBrowser()
                            .openURL(new URL("http://www.vendor-downloads.example/open-source#download"));
                } catch (PartInitException ex) {
                    ex.printStackTrace();
                } catch (MalformedURLException ex) {
                    ex.printStackTrace();
                }
            }
        });

        final Button checkBoxButton = new Button(composite, SWT.CHECK);
        checkBoxButton.setText("Do not show this message again.");
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).hint(500, -1).indent(6, 6).span(2, 1).grab(true, false)
                .applyTo(checkBoxButton);
        checkBoxButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Mirrors the box on every toggle, so unchecking it again before closing restores
                // prompting for later calls to open.
                if (checkBoxButton.getSelection()) {
                    promptToShowAgain = false;
                } else {
                    promptToShowAgain = true;
                }
            }
        });

        Link link = new Link(composite, SWT.NULL);
        GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).hint(-1, -1).indent(6, 6).grab(false, false).applyTo(link);
        link.setText("<a>Export your project</a>");
        link.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Preselects the project found through the active editor. The wizard opens modally
                // over whichever shell is active when the link is clicked.
                MuleProjectExportWizard muleProjectExportWizard = new MuleProjectExportWizard();
                muleProjectExportWizard.setSelectedProject(getMuleProject());
                muleProjectExportWizard.addPages();
                final WizardDialog dialog = new WizardDialog(Display.getCurrent().getActiveShell(), muleProjectExportWizard);
                dialog.create();
                dialog.open();
            }
        });

        Label label = new Label(composite, SWT.WRAP);
        label.setText("before you upgrade to Mule Enterprise Edition!");
        // Completes the sentence begun by the export link in the same row. The indent of -2 pulls
        // it horizontally toward the link so the two read as one line.
        GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).hint(-1, -1).indent(-2, 6).grab(false, false).applyTo(label);

        return composite;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Re-lays out the button bar itself: it is centered horizontally and grabs spare space, so
        // the single button sits in the middle of the dialog.
        GridData gridData = new GridData();
        gridData.verticalAlignment = GridData.FILL;
        gridData.horizontalSpan = 1;
        gridData.grabExcessHorizontalSpace = true;
        gridData.grabExcessVerticalSpace = true;
        gridData.horizontalAlignment = SWT.CENTER;
        parent.setLayoutData(gridData);

        // Only one button is added, with no Cancel. It is made the default, so pressing Enter
        // activates it.
        createOkButton(parent, IDialogConstants.OK_ID, "Experiment with DataMapper!", true);
    }

    /**
     * Follows the pattern of Dialog.createButton: the bar's grid gains one column per button, and
     * the id is stored as the button's data. The listener always calls okPressed, whatever id was
     * passed.
     */
    protected Button createOkButton(Composite parent, int id, String label, boolean defaultButton) {
        // increment the number of columns in the button bar
        ((GridLayout) parent.getLayout()).numColumns++;
        Button button = new Button(parent, SWT.PUSH);
        button.setText(label);
        button.setData(new Integer(id));
        button.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                DataMapperWarningDialog.this.okPressed();
            }
        });
        if (defaultButton) {
            Shell shell = parent.getShell();
            // The default button is set only when the parent reports a shell.
            if (shell != null) {
                shell.setDefaultButton(button);
            }
        }
        // Applies the dialog's standard button width and height hints.
        setButtonLayoutData(button);
        return button;
    }

    @Override
    protected void okPressed() {
        super.okPressed();
    }

    @Override
    public int open() {
        // getMuleProject runs before the flag is tested, so its editor preconditions apply even
        // after the user has opted out.
        IMuleProject muleProject = getMuleProject();
        // All three conditions are required. A null project or an enterprise runtime leaves the
        // dialog unopened. Either way the method returns 0, so callers cannot tell whether it was
        // shown or how it closed.
        if (promptToShowAgain && (muleProject != null) && !muleProject.getServerDefinition().isEnterpriseRuntime()) {
            super.open();
        }
        return 0;
    }

    /**
     * Requires an active editor whose input is an IFileEditorInput, otherwise the cast fails.
     * Returns null when the project does not adapt to a Mule project.
     */
    public IMuleProject getMuleProject() {
        // Besides the active editor, this chain needs an active workbench window and an active
        // page.
        IEditorPart editorPart = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
        IFileEditorInput input = (IFileEditorInput) editorPart.getEditorInput();
        IFile file = input.getFile();
        IProject activeProject = file.getProject();
        // A null result here makes open skip the dialog.
        return MuleRuntime.create(activeProject);
    }
}
