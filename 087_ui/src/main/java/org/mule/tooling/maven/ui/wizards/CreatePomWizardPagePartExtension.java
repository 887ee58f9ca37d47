/*
 * Wizard page part that collects the Maven settings for a new project: a "Use Maven" checkbox,
 * group id, artifact id and version fields, and a link to configure Maven. A PojoMavenModel holds
 * the values; the checkbox and each text field write into it and then call validateMavenModel,
 * which reports only the first error to the PartStatusHandler. createControl must run after the
 * status handler is set and before setProjectName, because setProjectName writes to the artifact
 * id field. performFinish creates the pom only when the model's createPom flag is set.
 */
package org.mule.tooling.maven.ui.wizards;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.mule.tooling.core.m2.MavenResourceUtils;
import org.mule.tooling.core.m2.dependency.PojoMavenDependency;
import org.mule.tooling.core.m2.dependency.PojoMavenDependencyBuilder;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.maven.ui.MavenUIPlugin;
import org.mule.tooling.ui.utils.GrayedTooltipTextListener;
import org.mule.tooling.ui.utils.UiUtils;
import org.mule.tooling.ui.wizards.extensible.PartStatusHandler;
import org.mule.tooling.ui.wizards.extensible.WizardContext;
import org.mule.tooling.ui.wizards.extensible.WizardPagePartExtension;

public class CreatePomWizardPagePartExtension implements WizardPagePartExtension {

	/**
	 * The checkbox therefore starts unchecked and the fields disabled until the user opts in or
	 * configures Maven.
	 */
	private static final boolean DEFAULT_CREATE_POM = false;
	private static final String DEFAULT_ARTIFACTID = "artifact-id";
	private static final String DEFAULT_VERSION = "1.0.0-SNAPSHOT";
	private static final String GROUP_TITLE_MAVEN_SETTINGS = "Maven Settings";
	private static final String CREATE_POM_LABEL = "Use Maven";
	/**
	 * In an SWT Link, the text between the <a> tags is the clickable part.
	 */
	private static final String CONFIGURE_MAVEN_LINK_TEXT = " - (Maven is currently disabled, <a>configure Maven</a>)";

	@WizardContext
	private PartStatusHandler statusHandler;

	@WizardContext
	private String projectName;

	@WizardContext
	private IMuleProject muleProject;

	/**
	 * Built when the part is constructed, so the plugin's preferences must already be available to
	 * supply the default group id.
	 */
	private PojoMavenModel mavenModel = new PojoMavenModel(DEFAULT_CREATE_POM,
			MavenUIPlugin.getDefault().getPreferences().getDefaultGroupId(), DEFAULT_ARTIFACTID, DEFAULT_VERSION);

	private Button cbCreatePomCheckbox;
	private Text txtGroupId;
	private Text txtArtifactId;
	private Text txtVersion;
	/**
	 * Whether an error is currently reported; it makes the part's completeness flip only when the
	 * state changes.
	 */
	private boolean erroneousState;
	private Link configureMavenLink;
	/**
	 * Filled by initializeTextField so that updateComponentsEnablement can gray the field labels.
	 */
	private List<Label> labels = new ArrayList<>(3);

	public CreatePomWizardPagePartExtension() {
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
		// Example: the project name "My Project" gives the artifact id "my-project".
		updateArtifactId(getArtifactIdFromProjectName(projectName));
	}

	public void initializeDefaults() {
	}

	public void setMuleProject(IMuleProject muleProject) {
		this.muleProject = muleProject;
	}

	public void setStatusHandler(PartStatusHandler statusHandler) {
		this.statusHandler = statusHandler;
	}

	public Control createControl(final Composite parent) {
		final Group mavenGroupBox = UiUtils.createGroupWithTitle(parent, GROUP_TITLE_MAVEN_SETTINGS, 2);
		// Create the checkbox, and its link.
		initializeCheckBox(mavenGroupBox);
		// Each listener copies its field's text into the model and then revalidates the whole
		// model.
		ModifyListener groupIdListener = new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				String newValue = CreatePomWizardPagePartExtension.this.txtGroupId.getText();
				CreatePomWizardPagePartExtension.this.mavenModel.setGroupId(newValue);
				validateMavenModel();
			}
		};
		ModifyListener artifactIdListener = new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				String newValue = CreatePomWizardPagePartExtension.this.txtArtifactId.getText();
				CreatePomWizardPagePartExtension.this.mavenModel.setArtifactId(newValue);
				validateMavenModel();
			}
		};
		ModifyListener versionListener = new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				String newValue = CreatePomWizardPagePartExtension.this.txtVersion.getText();
				CreatePomWizardPagePartExtension.this.mavenModel.setVersion(newValue);
				validateMavenModel();
			}
		};

		this.txtGroupId = initializeTextField(mavenGroupBox, "Group Id: ",
				this.mavenModel.getGroupId(), groupIdListener);
		this.txtArtifactId = initializeTextField(mavenGroupBox,
				"Artifact Id: ", this.mavenModel.getArtifactId(),
				artifactIdListener);
		this.txtVersion = initializeTextField(mavenGroupBox, "Version: ",
				this.mavenModel.getVersion(), versionListener);
		// With global Maven support off, the checkbox is disabled and unchecked, and the configure
		// link is shown.
		if (!MavenUIPlugin.getDefault().getPreferences().isGlobalMavenSupportEnabled()) {
			onMavenEnablementChanged(false);
		}
		updateComponentsEnablement();
		// Reported complete at first; no validation has run, because the listeners were added
		// after the initial texts were set.
		this.statusHandler.setPartComplete(this, true);
		mavenGroupBox.layout();
		return mavenGroupBox;
	}

	private void updateArtifactId(String value) {
		// A blank or whitespace-only value falls back to DEFAULT_ARTIFACTID, so "   " becomes
		// "artifact-id".
		String newName = !value.trim().isEmpty() ? value : DEFAULT_ARTIFACTID;
		this.txtArtifactId.setText(newName);
		this.mavenModel.setArtifactId(newName);
		validateMavenModel();
	}

	private void updateComponentsEnablement() {
		boolean createPom = this.mavenModel.isCreatePom();
		this.txtArtifactId.setEnabled(createPom);
		this.txtGroupId.setEnabled(createPom);
		this.txtVersion.setEnabled(createPom);
		for (Label label : labels) {
			// The labels are recolored rather than disabled so that they look active or inactive.
			label.setForeground(createPom ? GrayedTooltipTextListener.getActiveColor()
					: GrayedTooltipTextListener.getInactiveColor());
		}
	}

	private String getArtifactIdFromProjectName(String name) {
		// Only spaces are replaced, and the result is lowercased: "My App_2" becomes "my-app_2".
		return name.replaceAll(" ", "-").toLowerCase();
	}

	private Text initializeTextField(Group groupBox, String labelText, String defaultValue,
			ModifyListener modifyListener) {
		Label label = new Label(groupBox, SWT.NONE);
		label.setText(labelText);
		// A 100-pixel width hint keeps the three labels the same width, so the fields line up.
		label.setLayoutData(GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.CENTER).hint(100, -1).create());

		Text textField = new Text(groupBox, SWT.BORDER);
		textField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// The default text is set before the listener is attached, so filling in the field does
		// not trigger validation.
		textField.setText(defaultValue);
		textField.addModifyListener(modifyListener);
		this.labels.add(label);
		return textField;
	}

	private void initializeCheckBox(Composite parentGroup) {
		final Composite parent = new Composite(parentGroup, SWT.NONE);
		GridDataFactory.swtDefaults().span(2, 1).applyTo(parent);
		// Two columns put the checkbox and the configure link on a single row that spans the
		// group's two columns.
		GridLayoutFactory.fillDefaults().numColumns(2).spacing(-1, 0).applyTo(parent);

		// add the pom create button.
		doCreateCheckbox(parent);

		// add the configure maven link.
		doCreateConfigureLink(parent);
	}

	private void doCreateConfigureLink(Composite parent) {
		this.configureMavenLink = new Link(parent, SWT.NONE);
		this.configureMavenLink.setText(CONFIGURE_MAVEN_LINK_TEXT);
		GridDataFactory.swtDefaults().indent(0, 2).applyTo(this.configureMavenLink);
		this.configureMavenLink.setForeground(GrayedTooltipTextListener.getInactiveColor());
		// Hidden until onMavenEnablementChanged(false) reveals it.
		this.configureMavenLink.setVisible(false);
		this.configureMavenLink.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				int returnValue = ConfigureMavenHomeDialog.open(parent.getShell());
				// Only an OK result from the dialog counts as Maven being enabled; cancelling
				// leaves everything as it is.
				if (returnValue == Window.OK) {
					onMavenEnablementChanged(true);
				}

			}
		});
	}

	/**
	 * Enabling also checks the box and turns on pom creation, while disabling unchecks it; the
	 * model and the field enablement follow the same flag.
	 */
	protected void onMavenEnablementChanged(boolean enabled) {
		this.configureMavenLink.setVisible(!enabled);
		this.cbCreatePomCheckbox.setEnabled(enabled);
		this.cbCreatePomCheckbox.setSelection(enabled);
		this.mavenModel.setCreatePom(enabled);
		updateComponentsEnablement();
	}

	private void doCreateCheckbox(Composite parent) {
		this.cbCreatePomCheckbox = new Button(parent, SWT.CHECK);
		this.cbCreatePomCheckbox.setSelection(this.mavenModel.isCreatePom());
		this.cbCreatePomCheckbox.setText(" " + CREATE_POM_LABEL);
		this.cbCreatePomCheckbox.setLayoutData(GridDataFactory.swtDefaults().create());
		// Both the normal and the default selection run the same update: copy the checkbox state,
		// refresh enablement, then revalidate.
		this.cbCreatePomCheckbox.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				CreatePomWizardPagePartExtension.this.mavenModel
						.setCreatePom(CreatePomWizardPagePartExtension.this.cbCreatePomCheckbox.getSelection());
				updateComponentsEnablement();
				validateMavenModel();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				CreatePomWizardPagePartExtension.this.mavenModel
						.setCreatePom(CreatePomWizardPagePartExtension.this.cbCreatePomCheckbox.getSelection());
				updateComponentsEnablement();
				validateMavenModel();
			}
		});
	}

	public void performFinish(IProgressMonitor monitor) {
		if (this.mavenModel.isCreatePom()) {
			try {
				// Of the 100 work units, 50 go to createPomFile through the SubProgressMonitor;
				// done in the finally block completes the task on both success and failure.
				monitor.beginTask("Creating pom and enabling maven support", 100);
				PojoMavenDependency dep = PojoMavenDependencyBuilder.newInstance()//
						.withGroupId(this.mavenModel.getGroupId())//
						.withArtifactId(this.mavenModel.getArtifactId())//
						.withVersion(this.mavenModel.getVersion())//
						.build();
				MavenResourceUtils.createPomFile(this.muleProject.getKind(), this.muleProject.getJavaProject(),
						this.muleProject.getServerDefinition(), dep, new SubProgressMonitor(monitor, 50));
			} catch (CoreException e) {
				// A CoreException is logged, not rethrown, so the wizard's finish goes on without
				// a pom.
				MavenUIPlugin.getDefault()
						.logError("An error occurred while generating a pom.xml file for the new project", e);
			} finally {
				monitor.done();
			}
		}
	}

	private void validateMavenModel() {
		// With pom creation off, any error reported earlier is withdrawn.
		if (!this.mavenModel.isCreatePom()) {
			clearErrorStatus();
			return;
		}
		// The checks run in order (group id, then artifact id, then version) on trimmed values,
		// and only the first failure is shown.
		String groupIdError = validateGroupIdInput(this.mavenModel.getGroupId().trim());
		if (groupIdError != null) {
			setErrorStatus(groupIdError);
			return;
		}
		String artifactIdError = validateArtifactIdInput(this.mavenModel.getArtifactId().trim());
		if (artifactIdError != null) {
			setErrorStatus(artifactIdError);
			return;
		}
		String versionError = validateVersionInput();
		if (versionError != null) {
			setErrorStatus(versionError);
			return;
		}
		clearErrorStatus();
	}

	private void clearErrorStatus() {
		// Acts only on the change from error to valid, so repeated valid results do not call the
		// handler again.
		if (this.erroneousState) {
			this.erroneousState = false;
			this.statusHandler.clearErrors(this);
			this.statusHandler.setPartComplete(this, true);
		}
	}

	private void setErrorStatus(String message) {
		// The message is updated on every error, but the part is marked incomplete only when it
		// leaves the valid state.
		this.statusHandler.setErrorMessage(this, message);
		if (!this.erroneousState) {
			this.statusHandler.setPartComplete(this, false);
		}
		this.erroneousState = true;
	}

	protected String validateVersionInput() {
		if (this.mavenModel.getVersion().trim().length() == 0) {
			return "Enter a version for the artifact.";
		}
		return null;
	}

	protected String validateArtifactIdInput(String text) {
		return validateIdInput(text, true);
	}

	protected String validateGroupIdInput(String text) {
		return validateIdInput(text, false);
	}

	/**
	 * The checks run in order: empty, contains a space, rejected by the workspace as a project
	 * name, then characters outside the allowed set. Example: "a b" as a group id returns "Group
	 * id cannot contain spaces."
	 */
	private String validateIdInput(String text, boolean artifact) {
		if (text == null || text.length() == 0) {
			return artifact ? "Enter an artifact id." : "Enter a group id for the artifact.";
		}
		if (text.contains(" ")) {
			return artifact ? "Artifact id cannot contain spaces." : "Group id cannot contain spaces.";
		}
		IStatus nameStatus = ResourcesPlugin.getWorkspace().validateName(text, IResource.PROJECT);
		if (!nameStatus.isOK()) {
			return (artifact ? "Invalid artifact id: " : "Invalid group id: ") + nameStatus.getMessage();
		}
		// Allows one or more letters, digits, underscores, hyphens or dots, and nothing else.
		if (!text.matches("[A-Za-z0-9_\\-.]+")) {
			return String.format(artifact ? "Invalid artifact id: %s" : "Invalid group id: %s", text);
		}
		return null;
	}

}
