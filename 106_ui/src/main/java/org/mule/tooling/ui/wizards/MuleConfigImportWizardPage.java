/*
 * Picks a target Mule project and an external file, then copies that file into the project's Mule
 * apps folder. The project combo appears only when no project was supplied, and both the combo and
 * the file chooser recompute page completion on every change. performFinish runs the copy and a
 * workspace refresh on a forked thread through the wizard container. Failures are unwrapped and
 * shown in a dialog.
 */
package org.mule.tooling.ui.wizards;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.ui.MuleUIPlugin;
import org.mule.tooling.ui.common.FileChooserComposite;
import org.mule.tooling.ui.jface.MuleContentProvider;
import org.mule.tooling.ui.jface.MuleLabelProvider;

/**
 * Configures the main options for importing files into Mule projects.
 *
 */
public class MuleConfigImportWizardPage extends WizardPage {

    public static final String PAGE_ID = "muleConfigImportPage";

    /**
     * Starts as the constructor argument, which may be null; the combo listener replaces it when
     * the user picks a project.
     */
    private IMuleProject muleProject;

    protected ComboViewer projects;
    protected FileChooserComposite fileChooser;

    protected MuleConfigImportWizardPage(IMuleProject muleProject) {
        super(PAGE_ID);
        setTitle("Import Mule Configuration");
        setDescription("Import an external Mule configuration file into the current project.");
        this.muleProject = muleProject;
    }

    /** {@inheritDoc} */
    public void createControl(Composite parent) {
        Composite control = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(1, false);
        control.setLayout(layout);

        // options group
        Group exportGroup = new Group(control, SWT.NONE);
        layout = new GridLayout(2, false);
        exportGroup.setLayout(layout);
        exportGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        exportGroup.setText("Import Settings");

        // Only without a preset project does the group get a Project row; otherwise it holds just
        // the location row.
        if (muleProject == null) {
            Label projLabel = new Label(exportGroup, SWT.NONE);
            projLabel.setText("Project:");
            projects = new ComboViewer(exportGroup, SWT.DROP_DOWN | SWT.READ_ONLY);
            projects.getCombo().setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            projects.setLabelProvider(new MuleLabelProvider());
            projects.setContentProvider(new MuleContentProvider());
            try {
                // If listing fails, the combo stays empty, muleProject stays null, and the page
                // can never become complete.
                projects.setInput(MuleRuntime.getMuleRoot());
            } catch (CoreException e) {
                MuleUIPlugin.getDefault().logError("Unable to list Mule projects.", e);
            }
            projects.addSelectionChangedListener(new ISelectionChangedListener() {

                public void selectionChanged(SelectionChangedEvent event) {
                    IStructuredSelection selection = (IStructuredSelection) projects.getSelection();
                    // An empty selection keeps the previously chosen project instead of clearing
                    // it.
                    if (selection.size() > 0) {
                        IMuleProject selected = (IMuleProject) selection.getFirstElement();
                        muleProject = selected;
                    }
                    updatePageComplete();
                }
            });
        }

        Label locationLabel = new Label(exportGroup, SWT.NONE);
        locationLabel.setText("Config Location:");
        locationLabel.setToolTipText("Specifies the location of an external config file to import.");
        GridData gd = new GridData(GridData.BEGINNING);
        gd.widthHint = 100;
        locationLabel.setLayoutData(gd);

        fileChooser = new FileChooserComposite(exportGroup, SWT.NONE);
        fileChooser.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Each file choice triggers a fresh completion check.
        fileChooser.addSelectionListener(new ISelectionListener() {

            @Override
            public void selectionChanged(IWorkbenchPart part, ISelection selection) {
                updatePageComplete();
            }
        });

        setControl(control);
        // The page starts incomplete even with a preset project, because no file has been chosen
        // yet.
        setPageComplete(false);
    }

    /** Update page completion state upon changes to options. */
    protected void updatePageComplete() {
        boolean complete = true;
        String filePath = fileChooser.getFilePath();

        if (muleProject == null) {
            // no project selected
            complete = false;
        } else if (StringUtils.isEmpty(filePath)) {
            // empty file string
            complete = false;
        }

        setPageComplete(complete);
    }

    /** {@inheritDoc} */
    public boolean performFinish() {
        // The path is read here on the UI thread, because SWT widgets cannot be accessed from the
        // forked thread that runs the runnable.
        final String filePath = fileChooser.getFilePath();

        IRunnableWithProgress runnable = new IRunnableWithProgress() {

            public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                // Two units of work are declared; the folder refresh below consumes one of them.
                monitor.beginTask("Import Mule Configuration", 2);

                File muleApps = muleProject.getMuleAppsFolder().getRawLocation().toFile();
                File source = new File(filePath);
                if (!source.exists()) {
                    // Not a CoreException, so the outer handler shows this message in a plain
                    // MessageDialog.
                    throw new InvocationTargetException(new Exception("Configuration file does not exist."));
                }
                String fileName = source.getName();
                // The copy keeps the source file name, and FileOutputStream overwrites any file of
                // that name already in the apps folder.
                File dest = new File(muleApps, fileName);

                InputStream input = null;
                OutputStream output = null;
                try {
                    input = new FileInputStream(source);
                    output = new FileOutputStream(dest);
                    IOUtils.copy(input, output);

                    // The refresh makes the workspace see the file that was just written directly
                    // to disk.
                    muleProject.getMuleAppsFolder().refreshLocal(IResource.DEPTH_INFINITE, new SubProgressMonitor(monitor, 1));
                } catch (FileNotFoundException e) {
                    // Every checked failure is wrapped so that run can throw it; the outer handler
                    // unwraps it again.
                    throw new InvocationTargetException(e);
                } catch (IOException e) {
                    throw new InvocationTargetException(e);
                } catch (CoreException e) {
                    throw new InvocationTargetException(e);
                } finally {
                    // closeQuietly skips null streams and swallows close errors, so a failed open
                    // does not hide the original exception.
                    IOUtils.closeQuietly(input);
                    IOUtils.closeQuietly(output);
                }
            }
        };

        try {
            // Forks with cancel disabled and blocks until the copy and refresh have finished.
            getContainer().run(true, false, runnable);
            return true;
        } catch (InvocationTargetException e) {
            Throwable t = e.getTargetException();
            // A CoreException carries a status for the detailed ErrorDialog; any other failure
            // shows only its message.
            if (t instanceof CoreException) {
                ErrorDialog.openError(getShell(), "Error", "Unable to generate archive", ((CoreException) t).getStatus());
            } else
                MessageDialog.openError(getShell(), "Error", t.getMessage());
            return false;
        } catch (InterruptedException e) {
            // Interruption returns false without a dialog, which leaves the wizard open.
            return false;
        }
    }
}
