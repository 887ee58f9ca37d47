/*
 * Builds the first page of the new-flow wizard, which collects a target project, a flow name, a
 * file name and a description. A project combo appears only when no project was passed in. Typing
 * a name fills the file name, and each text edit re-runs updatePageComplete, which sets the page's
 * complete flag and flags a file name already present in the project's message flows folder. The
 * getters read the live widgets, so they work only after createControl has run.
 */
package org.mule.tooling.ui.wizards;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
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
import org.mule.tooling.ui.MuleUIPlugin;
import org.mule.tooling.ui.jface.MuleContentProvider;
import org.mule.tooling.ui.jface.MuleLabelProvider;

/**
 * A page that contains the name and description of a new Mule Configuration
 */
public class MessageFlowGeneralPage extends WizardPage {

	/**
	 * Page name passed to WizardPage; it is used as an identifier and is not shown to the user.
	 */
	public static final String PAGE_ID = "messageFlowWizardPage"; //$NON-NLS-1$
	public static final String DESCRIPTION = "Create a new Mule Flow";
	public static final String NAME_GROUP_HEADER = "General Information";
	/**
	 * When non-null this project is the fixed target; when null the page shows a project combo and
	 * the user must pick one.
	 */
	protected IMuleProject muleProject;
	protected ComboViewer projects;
	protected Text textName;
	protected Text textFilename;
	protected Text textDescription;

	public MessageFlowGeneralPage(IMuleProject muleProject) {
		super(PAGE_ID, DESCRIPTION, null);
		this.muleProject = muleProject;
		setTitle(DESCRIPTION);
		setDescription("Create and configure a new Mule Flow diagram.");
	}

	@Override
	public void createControl(Composite parent) {
		Group nameGroup = new Group(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		nameGroup.setLayout(layout);
		nameGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		nameGroup.setText(NAME_GROUP_HEADER);
		// One listener shared by all three text fields, so any edit re-checks completion.
		ModifyListener pageCompleteListener = new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updatePageComplete();
			}
		};

		// Projects
		if (muleProject == null) {
			Label projLabel = new Label(nameGroup, SWT.NONE);
			projLabel.setText("Project:");

			// Read-only combo listing the children of the Mule root through the content provider;
			// its selection is what getMuleProject returns when no project was given.
			projects = new ComboViewer(nameGroup, SWT.DROP_DOWN | SWT.READ_ONLY);
			projects.getCombo().setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			projects.setLabelProvider(new MuleLabelProvider());
			projects.setContentProvider(new MuleContentProvider());
			try {
				// On CoreException the error is only logged and the combo stays empty, so the
				// selection check keeps the page incomplete.
				projects.setInput(MuleRuntime.getMuleRoot());
			} catch (CoreException e) {
				MuleUIPlugin.getDefault().logError("Unable to list Mule projects.", e);
			}
		}

		// Name
		Label nameLabel = new Label(nameGroup, SWT.NONE);
		nameLabel.setText("Name:");
		textName = new Text(nameGroup, SWT.BORDER);
		textName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		textName.addModifyListener(pageCompleteListener);
		// Rebuilds the file name on each name edit, e.g. "My Flow" becomes "my_flow.mflow"; any
		// manual file name edit is overwritten, and setting textFilename fires its own completion
		// check.
		textName.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				String current = textName.getText();
				current = current.toLowerCase();
				current = current.replace(' ', '_');
				current = current + "." + "mflow";
				textFilename.setText(current);
			}
		});

		// Filename
		Label filenameLabel = new Label(nameGroup, SWT.NONE);
		filenameLabel.setText("File name:");
		textFilename = new Text(nameGroup, SWT.BORDER);
		textFilename.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		textFilename.addModifyListener(pageCompleteListener);

		// Description
		Label descLabel = new Label(nameGroup, SWT.NONE);
		descLabel.setText("Description:");
		// Keeps the label at the top beside the multi-line description field.
		descLabel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
		textDescription = new Text(nameGroup, SWT.MULTI | SWT.BORDER | SWT.WRAP);
		textDescription.setLayoutData(new GridData(GridData.FILL_BOTH));
		textDescription.addModifyListener(pageCompleteListener);

		// Lastly, set the top-level control.
		setControl(nameGroup);
		// Runs the check once at creation so the page starts incomplete while the fields are
		// empty.
		updatePageComplete();
	}

	/**
	 * Check that the name is not null and not of zero-length. Also check that
	 * the project selection is valid.
	 */
	protected void updatePageComplete() {
		// Checks run in order and stop at the first failure; only the duplicate-file case sets an
		// error, so clearing it first removes a stale message.
		boolean complete = true;
		setErrorMessage(null);
		if (muleProject == null && projects.getSelection().isEmpty()) {
			complete = false;
		} else if (textName.getText().length() == 0) {
			complete = false;
		} else if (textFilename.getText().length() == 0) {
			complete = false;
		} else if (getMuleProject().getMessageFlowsFolder().findMember(textFilename.getText()) != null) {
			setErrorMessage("A flow with the selected name exists within the project.");
			complete = false;
		}
		setPageComplete(complete);
	}

	/**
	 * A project passed in always wins; otherwise returns the first selected combo element, or null
	 * when nothing is selected.
	 */
	public IMuleProject getMuleProject() {
		if (muleProject != null) {
			return muleProject;
		}
		IStructuredSelection sel = (IStructuredSelection) projects.getSelection();
		return (IMuleProject) sel.getFirstElement();
	}

	/**
	 * Returns the raw text with no trimming, so surrounding spaces are kept.
	 */
	public String getMessageFlowName() {
		return textName.getText();
	}

	public String getMessageFlowDescription() {
		return textDescription.getText();
	}

	public String getMessageFlowFilename() {
		return textFilename.getText();
	}
}
