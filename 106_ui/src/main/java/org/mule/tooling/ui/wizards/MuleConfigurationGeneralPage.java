/*
 * Collects a target Mule project and a configuration file name, and keeps the wizard page's
 * completion state in step with them. If the constructor gets a project, that project is used;
 * otherwise createControl adds a read-only combo listing the projects under the Mule root, and the
 * chosen project drives both the file name field and validation. Each file name edit and each
 * project selection calls updatePageComplete. That method requires a project and a non-empty name,
 * and rejects a name that already exists in the project's apps folder, checked with ".xml"
 * appended when missing. createControl must run before any accessor that reads textFilename.
 */
package org.mule.tooling.ui.wizards;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.MuleProjectKind;
import org.mule.tooling.ui.MuleUIPlugin;
import org.mule.tooling.ui.jface.MuleContentProvider;
import org.mule.tooling.ui.jface.MuleLabelProvider;

/**
 * Wizard page to ask for information about the configuration file to be created.
 */
public class MuleConfigurationGeneralPage extends WizardPage {

    private static final String PAGE_DESCRIPTION = "Create and configure a new Mule configuration file.";
    private static final String PAGE_TITLE = "Create a new Mule Configuration File";
    public static final String PAGE_ID = "messageFlowWizardPage";
    public static final String DESCRIPTION = "Create a new Mule Configuration File";
    public static final String NAME_GROUP_HEADER = "General Information";
    /**
     * Project given at construction; when null, the user picks one from projectsCombo instead.
     */
    protected IMuleProject muleProject;

    /**
     * Created only when muleProject is null and left null otherwise, so every use of it sits
     * behind that same null check.
     */
    protected ComboViewer projectsCombo;

    protected Text textFilename;

    public MuleConfigurationGeneralPage(IMuleProject muleProject) {
        super(PAGE_ID, DESCRIPTION, null);
        this.muleProject = muleProject;
        setTitle(PAGE_TITLE);
        setDescription(PAGE_DESCRIPTION);
    }

    public void createControl(Composite parent) {
        Group nameGroup = new Group(parent, SWT.NONE);
        GridLayout layout = new GridLayout(2, false);
        nameGroup.setLayout(layout);
        nameGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        nameGroup.setText(NAME_GROUP_HEADER);

        ModifyListener pageCompleteListener = new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                updatePageComplete();
            }
        };

        // Only without a preset project does the two-column grid get a project row, with the label
        // and combo side by side.
        if (muleProject == null) {
            Label projLabel = new Label(nameGroup, SWT.NULL);
            projLabel.setText("Project:");

            projectsCombo = new ComboViewer(nameGroup, SWT.DROP_DOWN | SWT.READ_ONLY);
            projectsCombo.getCombo().setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            projectsCombo.setLabelProvider(new MuleLabelProvider());
            projectsCombo.setContentProvider(new MuleContentProvider());
            projectsCombo.addSelectionChangedListener(new ISelectionChangedListener() {
                public void selectionChanged(SelectionChangedEvent event) {
                    updateFields(getMuleProject());
                    updatePageComplete();
                }
            });

            // If listing fails, the error is logged and the combo stays empty, so no project can
            // be chosen and the page never completes.
            try {
                projectsCombo.setInput(MuleRuntime.getMuleRoot());
            } catch (CoreException e) {
                MuleUIPlugin.getDefault().logError("Unable to list Mule projects.", e);
            }
        }

        Label filenameLabel = new Label(nameGroup, SWT.NULL);
        filenameLabel.setText("File name:");
        textFilename = new Text(nameGroup, SWT.BORDER);
        textFilename.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        textFilename.addModifyListener(pageCompleteListener);

        // With a preset project this applies the domain default at once; with an empty combo
        // getMuleProject returns null and the field is left as is.
        updateFields(getMuleProject());

        setControl(nameGroup);
        // Initial validation, so the Finish state matches the starting fields before any edit.
        updatePageComplete();
    }

    /**
     * Domain projects get the fixed name mule-domain-config.xml, which cannot be edited; other
     * projects get an empty, editable field, so any typed name is lost when the selection changes.
     * A null project leaves the field untouched.
     */
    private void updateFields(IMuleProject muleProject) {
        if (muleProject != null) {
            if (MuleProjectKind.DOMAIN.classifies(muleProject)) {
                textFilename.setText("mule-domain-config.xml");
                textFilename.setEnabled(false);
            } else {
                textFilename.setText("");
                textFilename.setEnabled(true);
            }
        }
    }

    /**
     * Updates the 'page complete' state.
     */
    protected void updatePageComplete() {
        boolean complete= true;
        setErrorMessage(null);

        // Checks run in order and stop at the first failure; only the duplicate-name case shows an
        // error, while a missing project or name just blocks completion.
        if (getMuleProject() == null && projectsCombo.getSelection().isEmpty()) {
            complete = false;
        } else if (textFilename.getText().length() == 0) {
            complete = false;
        } else if (getMuleProject() != null && isAlreadyExistingConfiguration()) {
            setErrorMessage("A configuration with the selected name exists within the project.");
            complete = false;
        }

        setPageComplete(complete);
    }

    /**
     * Looks up the name the file would get. For example, "flow" is checked as "flow.xml" and
     * "flow.xml" as typed, while "flow.XML" becomes "flow.XML.xml" because the suffix test is
     * case-sensitive.
     */
    private boolean isAlreadyExistingConfiguration() {
        if (hasTextFileNameMuelConfigExtension()) {
            if (getTargetFolder().findMember(textFilename.getText()) != null) {
                return true;
            } else {
                return false;
            }
        } else {
            if (getTargetFolder().findMember(getFileNameWithMuleConfigExtension()) != null) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Returns the preset project, or else the first element of the combo selection, which is null
     * when nothing is selected.
     */
    public IMuleProject getMuleProject() {
        if (muleProject != null) {
            return muleProject;
        } else {
            IStructuredSelection sel = (IStructuredSelection) projectsCombo.getSelection();
            return (IMuleProject) sel.getFirstElement();
        }
    }

    /**
     * Uses the same suffix rule as isAlreadyExistingConfiguration, so the name returned is the one
     * that was validated.
     */
    public String getMuleConfigurationFilename() {
        if (!hasTextFileNameMuelConfigExtension()) {
            return getFileNameWithMuleConfigExtension();
        } else {
            return textFilename.getText();
        }
    }

    private boolean hasTextFileNameMuelConfigExtension() {
        return textFilename.getText().endsWith(".xml");
    }

    private String getFileNameWithMuleConfigExtension() {
        return textFilename.getText() + ".xml";
    }

    /**
     * Precondition: a project must be available, or this throws on the null result of
     * getMuleProject.
     */
    public IFolder getTargetFolder() {
        return getMuleProject().getMuleAppsFolder();
    }

}
