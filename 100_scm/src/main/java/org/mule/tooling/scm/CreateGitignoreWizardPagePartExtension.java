/*
 * Adds a "Version Control System Support" group with a checkbox to a project wizard page; when the
 * box is ticked, finishing the wizard writes a .gitignore into the project root. The content is
 * copied from one of two classpath resources, picked by whether MavenUtils reports the project as
 * Maven based. The muleProject field must be set, through the @WizardContext field or
 * setMuleProject, before performFinish runs. createControl must run before the user can change the
 * flag that performFinish reads.
 */
package org.mule.tooling.scm;

import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.maven.utils.MavenUtils;
import org.mule.tooling.ui.utils.UiUtils;
import org.mule.tooling.ui.wizards.extensible.WizardContext;
import org.mule.tooling.ui.wizards.extensible.WizardPagePartExtension;

public class CreateGitignoreWizardPagePartExtension implements WizardPagePartExtension {

    private static final String GITIGNORE_FILENAME = ".gitignore";
    private static final String GITIGNORE_TEMPLATE = "gitignore-template";
    private static final String GITIGNORE_MAVEN_TEMPLATE = "gitignore-maven-template";
    private static final String GROUP_TITLE_SCM_SETTINGS = "Version Control System Support";
    private static final boolean DEFAULT_CREATE_GITIGNORE_SELECTION = false;
    private static final String CREATE_GITIGNORE_LABEL = "Create a default .gitignore file";
    private Button cbCreateGitignoreCheckbox;
    /**
     * Copy of the checkbox state kept in step by the selection listener; performFinish reads this
     * field, not the widget.
     */
    private boolean createGitignore = DEFAULT_CREATE_GITIGNORE_SELECTION;
    
    @WizardContext
    private IMuleProject muleProject;

	@Override
	public void initializeDefaults() {}

	@Override
	public Control createControl(Composite parent) {
		final Group scmGroupBox = UiUtils.createGroupWithTitle(parent, GROUP_TITLE_SCM_SETTINGS, 1);

        cbCreateGitignoreCheckbox = new Button(scmGroupBox, SWT.CHECK);
        cbCreateGitignoreCheckbox.setSelection(DEFAULT_CREATE_GITIGNORE_SELECTION);
        cbCreateGitignoreCheckbox.setText(" " + CREATE_GITIGNORE_LABEL);
        // Both callbacks copy the selection, so a mouse click and a default-selection event both
        // update the flag.
        cbCreateGitignoreCheckbox.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                createGitignore = cbCreateGitignoreCheckbox.getSelection();
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                createGitignore = cbCreateGitignoreCheckbox.getSelection();

            }
        });
        GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).applyTo(cbCreateGitignoreCheckbox);
        return scmGroupBox;
	}

	@Override
	public void performFinish(IProgressMonitor monitor) {
		// Computed even when no file is written, because the task label below also uses it.
		boolean isMavenProject = MavenUtils.isMavenBased(muleProject);
		InputStream gitignoreResourceStream = null;
        // The work units add up to the declared total of 100: 20 after choosing the template, 50
        // after creating the file and 30 for setDerived.
        monitor.beginTask("Creating .gitignore file for " + (isMavenProject?"maven":"Studio") + " project", 100);
		try {
			if (createGitignore) {
		        IFile file = muleProject.getFile(GITIGNORE_FILENAME);
		        if (isMavenProject) {
		        	gitignoreResourceStream = this.getClass().getClassLoader().getResourceAsStream(GITIGNORE_MAVEN_TEMPLATE);	
		        } else {
		        	gitignoreResourceStream = this.getClass().getClassLoader().getResourceAsStream(GITIGNORE_TEMPLATE);	
		        }
		        monitor.worked(20);
				// With force set to false, this throws CoreException if .gitignore already exists;
				// the catch below logs it and the wizard still finishes.
				file.create(gitignoreResourceStream, false, monitor);
		        monitor.worked(50);
				// Marks the new file as not derived.
				file.setDerived(false, new SubProgressMonitor(monitor, 30));
			}
		}  catch (CoreException e) {
	            ScmSupportUiPlugin.getDefault().logError("Could not create default gitignore file for the project", e);
	    } finally {
	    	monitor.done();
	    	// The stream is still null when the checkbox was left unticked, and closeQuietly
	    	// accepts that.
	    	IOUtils.closeQuietly(gitignoreResourceStream);
	    }
	}

	public void setMuleProject(IMuleProject muleProject) {
		this.muleProject = muleProject;
	}
}
