/*
 * Provides a wizard part with a single project name field and validates each edit against the
 * workspace. Each edit flows from the modify listener into onProjectNameModified, which stores the
 * text, publishes it to the status handler under KEY_PROJECT_NAME and then runs checkAndReport.
 * checkAndReport stops at the first failed rule and reports it through setErrorStatus, or calls
 * clearErrorStatus when every rule passes. Those two share erroneousState, so part completion only
 * changes when the state flips. createControl must run before setProjectName or
 * initializeDefaults, since both write to the text widget it creates.
 */
package org.mule.tooling.ui.common;

import java.io.File;
import java.io.IOException;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.ui.MuleUIPlugin;
import org.mule.tooling.ui.common.internal.NaiveStatusHandler;
import org.mule.tooling.ui.utils.UiUtils;
import org.mule.tooling.ui.widgets.util.ThemeUtils;
import org.mule.tooling.ui.wizards.extensible.PartStatusHandler;
import org.mule.tooling.ui.wizards.extensible.WizardContext;
import org.mule.tooling.ui.wizards.extensible.WizardPagePartExtension;

/**
 * Wizard part allowing to input project name keeping it in sync with wiz context
 *
 */
public class ProjectNameInputComponent implements WizardPagePartExtension {

  private static final String PROJECT_NAME_COMPONENT_CSS_ID = "org-mule-tooling-ui-ProjectNameInputComponent";

  /**
   * Passed to setTextLimit, so the field accepts at most 255 characters.
   */
  private static final int NAME_SIZE_LIMIT = 255;

  public static final String KEY_PROJECT_NAME = "projectName";
  /**
   * Characters that make checkAndReport reject the raw input; the default set includes the space,
   * so "my app" is refused.
   */
  private String specialCharacters = "'!#$()*,/:<=>?{}|%^@&`~ ";

  @WizardContext
  private PartStatusHandler statusHandler;

  @WizardContext
  private String projectName;

  private Text projectNameText;
  /**
   * True while the last validation failed; starts false, and only setErrorStatus and
   * clearErrorStatus change it.
   */
  boolean erroneousState;

  /**
   * Without a handler argument, reports go to a NaiveStatusHandler.
   */
  public ProjectNameInputComponent() {
    statusHandler = new NaiveStatusHandler();
  }

  public ProjectNameInputComponent(PartStatusHandler handler) {
    statusHandler = handler;
  }

  /**
   * Replaces the whole set of characters that checkAndReport rejects rather than adding to it.
   */
  public void changeSpecialCharactersAllowed(String characters) {
    this.specialCharacters = characters;
  }

  @Override
  public Control createControl(Composite parent) {
    Group group = UiUtils.createGroupWithTitle(parent, "", 2);

    Label nameLabel = new Label(group, SWT.NONE);
    GridData labelLayoutData = GridDataFactory.swtDefaults().hint(100, -1).create();
    nameLabel.setLayoutData(labelLayoutData);
    nameLabel.setText("Project Name:");

    projectNameText = new Text(group, SWT.BORDER);
    GridData textLayoutData = GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create();
    projectNameText.setLayoutData(textLayoutData);
    projectNameText.setTextLimit(NAME_SIZE_LIMIT);
    projectNameText.addModifyListener(new ModifyListener() {

      @Override
      public void modifyText(ModifyEvent e) {
        onProjectNameModified(e);
      }
    });

    ThemeUtils.setCssId(group, PROJECT_NAME_COMPONENT_CSS_ID);
    return group;
  }

  protected void onProjectNameModified(ModifyEvent e) {
    // The field is set before notifying, so getProjectName already returns the new text when the
    // handler reacts.
    this.projectName = this.projectNameText.getText();
    statusHandler.notifyUpdate(this, KEY_PROJECT_NAME, projectName);
    checkAndReport(projectName);
  }

  public String getProjectName() {
    return projectName;
  }

  /**
   * Goes through the modify listener, so the name is stored, published and validated as if it were
   * typed.
   */
  public void setProjectName(String name) {
    projectNameText.setText(name);
  }

  public void setStatusHandler(PartStatusHandler partStatusHandler) {
    statusHandler = partStatusHandler;
  }

  @Override
  public void performFinish(IProgressMonitor monitor) {

  }

  @Override
  public void initializeDefaults() {
    // check context initialized by user before default
    if (projectName == null) {
      // Setting the text lets the modify listener store and validate the value, so the part starts
      // from a checked state.
      projectNameText.setText("");
    }
  }

  /**
   * Rules run in a fixed order and the first failure wins. Later rules rely on earlier ones, for
   * example workspace lookups only ever see a non-empty name that passed validateName.
   */
  private void checkAndReport(String project) {
    // The emptiness, dot, reserved-name and workspace checks use this converted name, while the
    // special-character check below looks at the raw input.
    String name = CoreUtils.getJavaFriendlyProjectName(project);

    IWorkspace workspace = ResourcesPlugin.getWorkspace();
    if (name.length() == 0) {
      setErrorStatus("Enter a project name.");
      return;
    }
    if (name.startsWith(".")) {
      setErrorStatus("Project names cannot start with . (dot)");
      return;
    }
    if (name.equals("mule-project")) {
      setErrorStatus("Enter a valid project name.");
      return;
    }
    // Passes only when every character is printable ASCII and none is in specialCharacters; "café"
    // fails on the first part, "a/b" on the second.
    if (!(StringUtils.isAsciiPrintable(project) && !StringUtils.containsAny(project, specialCharacters))) {
      String message = "Special characters are not allowed in the project name.";
      setErrorStatus(message);
      return;
    };
    IStatus nameStatus = workspace.validateName(name, IResource.PROJECT);
    if (!nameStatus.isOK()) {
      setErrorStatus(nameStatus.getMessage());
      return;
    }
    IProject handle = workspace.getRoot().getProject(name);
    if (handle.exists()) {
      setErrorStatus("A project with this name already exists.");
      return;
    }
    // A folder can exist in the workspace root without a matching project, so the disk is checked
    // as well.
    IPath projectLocation = workspace.getRoot().getLocation().append(name);
    if (projectLocation.toFile().exists()) {
      try {
        // The canonical path can give the folder's spelling on disk or a link target; if it fails,
        // the error is logged and the plain path is compared, whose last segment is the name
        // itself.
        String canonicalPath = projectLocation.toFile().getCanonicalPath();
        projectLocation = new Path(canonicalPath);
      } catch (IOException e) {
        MuleUIPlugin.getDefault().logError(e.getMessage(), e);
      }
      String existingName = projectLocation.lastSegment();
      // Compared ignoring case, so "Demo" is refused when "demo" exists; a canonical path ending
      // in a different name lets this check pass.
      if (existingName.equalsIgnoreCase(name)) {
        String message =
            String.format("There is already a folder named \"%s\" under the specified project location",
                          TextProcessor.process(existingName));
        setErrorStatus(message);
        return;
      }
    }
    String location = workspace.getRoot().getLocation().append(name).toOSString();
    IPath projectPath = Path.fromOSString(location);
    // When the folder is absent, canCreate looks for a writable existing ancestor instead.
    if (!projectPath.toFile().exists()) {
      if (!canCreate(projectPath.toFile())) {
        setErrorStatus("Cannot create project content at the given location.");
        return;
      }
    }
    // A null location makes the workspace validate the default location for this project handle.
    IStatus locationStatus = workspace.validateProjectLocation(handle, null);
    if (!locationStatus.isOK()) {
      setErrorStatus(locationStatus.getMessage());
      return;
    }
    clearErrorStatus();
  }

  /**
   * Acts only when leaving the error state, so repeated valid edits send nothing to the handler.
   */
  private void clearErrorStatus() {
    if (this.erroneousState) {
      this.erroneousState = false;
      this.statusHandler.clearErrors(this);
      this.statusHandler.setPartComplete(this, true);
    }
  }

  /**
   * The message is sent on every failure so it tracks the latest rule, but completion is set to
   * false only on entering the error state.
   */
  private void setErrorStatus(String message) {
    this.statusHandler.setErrorMessage(this, message);

    if (!this.erroneousState) {
      this.erroneousState = true;
      this.statusHandler.setPartComplete(this, false);
    }
  }

  /**
   * Walks up the parents until one exists and returns whether that one is writable; for root/a/b
   * with only root present, root decides. Running out of parents yields false.
   */
  private boolean canCreate(File file) {
    while (!file.exists()) {
      file = file.getParentFile();
      if (file == null)
        return false;
    }
    return file.canWrite();
  }

  public boolean isInErroneousState() {
    return erroneousState;
  }
}
