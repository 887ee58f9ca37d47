/*
 * A wizard page part that lets the user keep the default workspace location for a new project or
 * enter or browse to an external directory, and reports whether that choice is valid. It combines
 * a checkbox and a text-with-Browse field and listens to both. Every field change reruns
 * validation. Toggling the checkbox then swaps between the default path (workspace root plus
 * project name) and the last external path. The project name is read from the shared
 * ProjectNameInputComponent, which Browse may also update. erroneousState makes the status handler
 * see completion changes only when the part moves into or out of error.
 */
package org.mule.tooling.ui.common;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.internal.ui.JavaPlugin;
import org.eclipse.jdt.internal.ui.wizards.NewWizardMessages;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IStringButtonAdapter;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.mule.tooling.ui.common.internal.NaiveStatusHandler;
import org.mule.tooling.ui.utils.UiUtils;
import org.mule.tooling.ui.widgets.util.ThemeUtils;
import org.mule.tooling.ui.widgets.util.WidgetUtils;
import org.mule.tooling.ui.wizards.extensible.PartStatusHandler;
import org.mule.tooling.ui.wizards.extensible.WizardContext;
import org.mule.tooling.ui.wizards.extensible.WizardPagePartExtension;

/**
 * Customized NewJavaProject Wizard location component.
 *
 */
public class LocationComponent implements WizardPagePartExtension, IStringButtonAdapter, IDialogFieldListener {
	
	private static final String LOCATION_COMPONENT_CSS_ID = "org-mule-tooling-ui-LocationComponent";

	/**
	 * Checkbox for using the default location; it starts selected, so the text first shows the
	 * default path.
	 */
	protected final SelectionButtonDialogField fUseDefaults;
	protected final StringButtonDialogField fLocation;
	private Shell shell;
	private ProjectNameInputComponent projectNameComponent;
	
	@WizardContext
	private PartStatusHandler statusHandler;

	@WizardContext
	private String projectName;
	/**
	 * True after setErrorStatus and false after clearErrorStatus; it starts false, so an early
	 * clear does not notify the handler.
	 */
	boolean erroneousState;
	/**
	 * The external path saved when the checkbox is checked and put back when it is unchecked; it
	 * starts empty.
	 */
	private String fPreviousExternalLocation;
	/**
	 * Key in the JDT plugin's dialog settings under which the last browsed directory is stored and
	 * read back.
	 */
	private static final String DIALOGSTORE_LAST_EXTERNAL_LOC= "org.eclipse.jdt.ui.last.external.project"; //$NON-NLS-1$
	
	public LocationComponent(Shell shell, ProjectNameInputComponent projectComponent) {
		this.shell = shell;
		this.projectNameComponent = projectComponent;
		this.statusHandler = new NaiveStatusHandler();
		
		fUseDefaults= new SelectionButtonDialogField(SWT.CHECK);
		fUseDefaults.setDialogFieldListener(this);
		fUseDefaults.setLabelText(NewWizardMessages.NewJavaProjectWizardPageOne_LocationGroup_location_desc); 

		fLocation= new StringButtonDialogField(this);
		fLocation.setDialogFieldListener(this);
		fLocation.setLabelText(NewWizardMessages.NewJavaProjectWizardPageOne_LocationGroup_locationLabel_desc); 
		fLocation.setButtonLabel(NewWizardMessages.NewJavaProjectWizardPageOne_LocationGroup_browseButton_desc);

		fUseDefaults.setSelection(true);
		fPreviousExternalLocation= ""; //$NON-NLS-1$
		
	}

	@Override
	public Control createControl(Composite composite) {
		Group group = UiUtils.createGroupWithTitle(composite, "Project location", 2);
		WidgetUtils.setFontStyle(group, SWT.BOLD);
		Composite locationComposite= new Composite(group, SWT.NONE);
		// Four columns, with each dialog field filled across all four, so the checkbox and the
		// location row each take a full line.
		locationComposite.setLayout(new GridLayout(4, false));
		fUseDefaults.doFillIntoGrid(locationComposite, 4);
		fLocation.doFillIntoGrid(locationComposite, 4);

		// The text control already exists after doFillIntoGrid, so the null parent only fetches
		// it.
		LayoutUtil.setHorizontalGrabbing(fLocation.getTextControl(null));
		
		GridDataFactory.fillDefaults().grab(true, false).applyTo(locationComposite);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(group);
		ThemeUtils.setCssId(group, LOCATION_COMPONENT_CSS_ID);
		return group;
	}

	protected String getDefaultPath(String name) {
		// A null name yields the workspace root itself; for example, root /ws and name "app" give
		// /ws/app in OS form.
		IPath path= Platform.getLocation().append(name != null ? name : ""); 
		return path.toOSString();
	}
	
	/**
	 * Updates the default location field with current value for the project name ONLY if useDefaultLocation is selected.
	 */
	public void updateLocationText() {
		// With the checkbox cleared, the user's external path is left alone.
		if (isUseDefaultSelected()) {
			fLocation.setText(getDefaultLocation());
		}
	}
	
	/**
	 * @return The default location string.
	 */
	public String getDefaultLocation() {
		return getDefaultPath(getProjectName());
	}

	private String getProjectName() {
		return projectNameComponent.getProjectName();
	}

	/**
	 * @return Project location.
	 */
	public IPath getLocation() {
		if (isUseDefaultSelected()) {
			// In default mode this is the workspace root, not root plus name, so validation checks
			// the root and passes no explicit project location.
			return Platform.getLocation();
		} else {
			return Path.fromOSString(fLocation.getText().trim());
		}
	}

	public boolean isUseDefaultSelected() {
		return fUseDefaults.isSelected();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jdt.internal.ui.wizards.dialogfields.IStringButtonAdapter#changeControlPressed
	 * (org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField)
	 */
	public void changeControlPressed(DialogField field) {
		DirectoryDialog dialog = new DirectoryDialog(this.shell);
		dialog.setMessage(NewWizardMessages.NewJavaProjectWizardPageOne_directory_message);
		// The starting folder is the current text, or else the last stored directory, and it is
		// used only if it exists on disk.
		String directoryName = fLocation.getText().trim();
		if (directoryName.length() == 0) {
			String prevLocation = JavaPlugin.getDefault().getDialogSettings().get(
					DIALOGSTORE_LAST_EXTERNAL_LOC);
			if (prevLocation != null) {
				directoryName = prevLocation;
			}
		}

		if (directoryName.length() > 0) {
			File path = new File(directoryName);
			if (path.exists())
				dialog.setFilterPath(directoryName);
		}
		String selectedDirectory = dialog.open();
		if (selectedDirectory != null) {
			// Taken before the text is overwritten, so the name check below compares against the
			// previously chosen folder.
			String oldDirectory = new org.eclipse.core.runtime.Path(fLocation.getText().trim()).lastSegment();
			fLocation.setText(selectedDirectory);
			
			/*
			 * Auto-populate the project name from the selected folder when the name is empty
			 * or still matches the previously selected folder.
			 */
			String lastSegment = new org.eclipse.core.runtime.Path(selectedDirectory).lastSegment();
			// Example: text /tmp/foo, name "foo", pick /tmp/bar gives the name "bar"; a name of
			// "custom" stays. lastSegment is null for a root path, so the name is not touched
			// then.
			if (lastSegment != null && (getProjectName().length()==0 || getProjectName().equals(oldDirectory))) { 
				projectNameComponent.setProjectName(lastSegment);
			}
			
			// Stored so the next Browse with an empty field starts from this folder.
			JavaPlugin.getDefault().getDialogSettings().put(DIALOGSTORE_LAST_EXTERNAL_LOC, selectedDirectory);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener#dialogFieldChanged
	 * (org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField)
	 */
	public void dialogFieldChanged(DialogField field) {
		// Validation runs first, when the checkbox already holds its new value but the text has
		// not yet been swapped.
		validateProjectLocationPath();
		if (field == fUseDefaults) {
			boolean checked= fUseDefaults.isSelected();
			if (checked) {
				// The typed external path is saved before the default overwrites it, and the field
				// is disabled so the default cannot be edited.
				fPreviousExternalLocation= fLocation.getText();
				fLocation.setText(getDefaultLocation());
				fLocation.setEnabled(false);
			} else {
				fLocation.setText(fPreviousExternalLocation);
				fLocation.setEnabled(true);
			}
		}
	}

	/* (non-Javadoc)
	 * @see org.mule.tooling.ui.wizards.extensible.WizardPagePartExtension#initializeDefaults()
	 */
	@Override
	public void initializeDefaults() {
		// Fills in the default path whatever the checkbox state.
		fLocation.setText(getDefaultLocation());
	}

	/* (non-Javadoc)
	 * @see org.mule.tooling.ui.wizards.extensible.WizardPagePartExtension#performFinish(org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public void performFinish(IProgressMonitor monitor) {
		
	}
	
	/**
	 * Sets the status handler used to handle an error state for this part.
	 * @param partStatusHandler
	 */
	public void setStatusHandler(PartStatusHandler partStatusHandler) {
		this.statusHandler = partStatusHandler;
	}

	/**
	 * @param projectName
	 */
	public void setProjectName(String projectName) {
		this.projectName = projectName;
		// The refresh reads the name from the shared name component, not from the field just set.
		updateLocationText();
	}

	// ------ validation --------
	private void validateProjectLocationPath() {
		// Checks run in order, and the first failure reports its message and returns: empty
		// location, invalid path syntax, an external path that cannot be created, an invalid name
		// segment, then the workspace's own location rules.
		IWorkspace workspace = JavaPlugin.getWorkspace();

		String name = this.projectNameComponent.getProjectName();

		// nothing to validate without a project name
		if (name == null || name.isEmpty()) {
			// An empty name clears any error instead of reporting one.
			clearErrorStatus();
			return;
		}
		String location = getLocation().toOSString();

		if (location.length() == 0) {
			setErrorStatus(NewWizardMessages.NewJavaProjectWizardPageOne_Message_enterLocation);
			return;
		} 
		
		if (!Path.EMPTY.isValidPath(location)) {
			setErrorStatus(NewWizardMessages.NewJavaProjectWizardPageOne_Message_invalidDirectory);
			return;
		}

		
		// If by default, then this must always be a reference
		IPath projectPath = null;
		if (!isUseDefaultSelected()) {
            // projectPath stays null in default mode, which tells validateProjectLocation to check
            // the default location under the workspace root.
            projectPath= Path.fromOSString(location);
            // A missing external folder is accepted only if its nearest existing ancestor is
            // writable.
            if (!projectPath.toFile().exists() && !canCreate(projectPath.toFile())) {
                setErrorStatus(NewWizardMessages.NewJavaProjectWizardPageOne_Message_cannotCreateAtExternalLocation);
                return;
            }
        }

		IWorkspaceRoot root = workspace.getRoot();
		// Rejects names that are not a single path segment, such as "a/b".
		if (!root.getFullPath().isValidSegment(name)) {
			setErrorStatus(NewWizardMessages.VariableCreationDialog_error_invalidname);
			return;
		}

		IProject handle = root.getProject(name);
		// The workspace rejects locations that break its rules, for example ones overlapping
		// another project.
		IStatus locationStatus = workspace.validateProjectLocation(handle, projectPath);
		if (!locationStatus.isOK()) {
			setErrorStatus(locationStatus.getMessage());
			return;
		}

		// All is well.
		clearErrorStatus();
	}
	
	private void clearErrorStatus() {
		// The handler is told only on the move out of error, not on every valid change.
		if(this.erroneousState) {
			this.erroneousState = false;
			this.statusHandler.clearErrors(this);
			this.statusHandler.setPartComplete(this, true);
		}
	}

	private void setErrorStatus(String message) {
		// The message is updated on every failure so the latest error shows, but completion is
		// switched off only on the first one.
		statusHandler.setErrorMessage(this, message);
		if(!this.erroneousState) {
			this.erroneousState = true;
			statusHandler.setPartComplete(this, false);
		}
	}
	
	public boolean isInErroneousState() {
		return this.erroneousState;
	}
	
	private boolean canCreate(File file) {
		// Walks up to the nearest existing ancestor; for /data/new/app where only /data exists,
		// the answer is whether /data is writable. Passing above the root returns false.
		while (!file.exists()) {
			file= file.getParentFile();
			if (file == null)
				return false;
		}

		return file.canWrite();
	}	
	
	
	
}
