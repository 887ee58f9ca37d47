/*
 * Builds a wizard page that imports an existing Mule project folder into the workspace. Choosing a
 * root folder runs updateSelectedRoot, which looks for a pom.xml, loads the project model, creates
 * a CopyToWorkspaceAction, and fills in the project name and runtime. Edits to the name field and
 * the copy checkbox are passed into that action. Every change ends in updatePageComplete, which
 * sets the page messages and the completion flag. performFinish checks the folder, the name and
 * the structure again, then schedules a MuleProjectImportJob built from the action and records an
 * analytics event. The steps share state through rootFile, muleProjectFile and importAction.
 */
package org.mule.tooling.ui.wizards;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.analytics.AnalyticsRecordsFactory;
import org.mule.tooling.core.analytics.Events;
import org.mule.tooling.core.io.MuleResourceUtils;
import org.mule.tooling.core.packageManager.importing.CopyToWorkspaceAction;
import org.mule.tooling.core.packageManager.importing.ProjectImportAction;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.model.project.IMuleProjectModel;
import org.mule.tooling.ui.MuleUIPlugin;
import org.mule.tooling.ui.common.FolderChooserComposite;
import org.mule.tooling.ui.jface.MuleLabelProvider;

public class MuleProjectImportPage extends WizardPage {

  public static final String PAGE_ID = "muleProjectImportPage";

  private FolderChooserComposite rootChooser;
  private Text txtProjectName;
  protected ComboViewer runtimeCombo;
  private Button copyCheckbox;

  /**
   * Both files are set together by updateSelectedRoot and are reset to null when the chosen folder
   * has no pom.xml; updatePageComplete reads a null muleProjectFile as an invalid folder.
   */
  private File rootFile;
  private File muleProjectFile;

  /**
   * Stays empty until a folder with a pom.xml has been loaded; the name and checkbox listeners
   * update it only when present, and performFinish reads it with get().
   */
  private Optional<CopyToWorkspaceAction> importAction = Optional.empty();

  protected MuleProjectImportPage(String pageName) {
    super(pageName);
    setTitle("Import Mule Project");
    setDescription("Import a Mule project from an external folder (expanded zip or Studio project in the file system).");
  }

  @Override
  public void createControl(Composite parent) {

    Composite control = new Composite(parent, SWT.NONE);
    GridLayout layout = new GridLayout(1, false);
    control.setLayout(layout);

    Group externalGroup = new Group(control, SWT.NONE);
    externalGroup.setLayout(new GridLayout(2, false));
    externalGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    externalGroup.setText("External Project");

    Label pkgLabel = new Label(externalGroup, SWT.NONE);
    pkgLabel.setText("Project Root:");
    pkgLabel.setToolTipText("Choose the root folder of the project to import.");
    GridData data = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
    data.widthHint = 120;
    pkgLabel.setLayoutData(data);

    rootChooser = new FolderChooserComposite(externalGroup, SWT.NONE);
    rootChooser.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    // Every folder change derives the project file, the import action and the page state again.
    rootChooser.addSelectionListener(new ISelectionListener() {

      @Override
      public void selectionChanged(IWorkbenchPart part, ISelection selection) {
        updateSelectedRoot();
      }

    });

    Group rootGroup = new Group(control, SWT.NONE);
    rootGroup.setLayout(new GridLayout(2, false));
    rootGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    rootGroup.setText("Mule Project");

    Label pnameLabel = new Label(rootGroup, SWT.NONE);
    pnameLabel.setText("Project Name:");
    pnameLabel.setToolTipText("Choose the name of the Mule project to be created.");
    data = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
    data.widthHint = 120;
    pnameLabel.setLayoutData(data);

    txtProjectName = new Text(rootGroup, SWT.BORDER);
    txtProjectName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    txtProjectName.addModifyListener(new ModifyListener() {

      @Override
      public void modifyText(ModifyEvent e) {
        // Keeps the pending action's project name in step with the field, so performFinish passes
        // the typed name to the import job; the page is then validated again.
        importAction.ifPresent(action -> action.setProjectName(txtProjectName.getText()));
        updatePageComplete();
      }

    });

    List<IServerDefinition> runtimes = MuleCorePlugin.getServerManager().getServerDefinitions();

    data = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
    data.widthHint = 120;
    Label rtLabel = new Label(rootGroup, SWT.NONE);
    rtLabel.setText("Server Runtime:");
    rtLabel.setToolTipText("Choose a server runtime.");
    rtLabel.setLayoutData(data);
    runtimeCombo = new ComboViewer(rootGroup, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE);
    runtimeCombo.setContentProvider(new ArrayContentProvider());
    runtimeCombo.setLabelProvider(new MuleLabelProvider());
    runtimeCombo.getCombo().setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    runtimeCombo.setInput(runtimes);
    // The first runtime is preselected when the list is not empty, so a runtime stays selected
    // even when the loaded project names none.
    if (runtimes.size() > 0)
      runtimeCombo.setSelection(new StructuredSelection(runtimes.get(0)));
    runtimeCombo.addSelectionChangedListener(new ISelectionChangedListener() {

      @Override
      public void selectionChanged(SelectionChangedEvent e) {}
    });

    copyCheckbox = new Button(control, SWT.CHECK);
    copyCheckbox.setText("Copy project into workspace");
    copyCheckbox.addSelectionListener(new SelectionAdapter() {

      public void widgetSelected(SelectionEvent e) {
        // The new copy flag is pushed into the action. Re-reading the root then replaces the
        // action with one built from the flag, and it also resets the name field to the name from
        // pom.xml.
        importAction.ifPresent(action -> action.setCopyToWorkspace(copyCheckbox.getSelection()));
        updateSelectedRoot();
      }

    });
    // This is set after the listener is attached; in SWT, setSelection sends no selection event,
    // so no root update runs here.
    copyCheckbox.setSelection(true);

    setControl(control);
    // The page starts out incomplete until a folder with a pom.xml and a name are present.
    setPageComplete(false);
  }

  /**
   * Checks the cases in order. A folder path with no pom.xml found is an error. No folder yet
   * clears every message without an error. A blank name is an error. Otherwise the action's
   * validateAllActions decides, and its error messages are joined one per line; with no action,
   * the empty validation result is used. Example: a folder with a pom.xml but a blank name gives
   * "Project name may not be empty." and leaves the page incomplete.
   */
  protected void updatePageComplete() {

    boolean complete = true;

    String projectName = txtProjectName.getText();

    if (!StringUtils.isEmpty(rootChooser.getFolderPath()) && muleProjectFile == null) {
      setErrorMessage("The selected folder does not contain a valid Studio project (missing pom.xml file)");
      complete = false;
    } else if (StringUtils.isEmpty(rootChooser.getFolderPath()) || muleProjectFile == null) {
      setMessage(null);
      setErrorMessage(null);
      complete = false;
    } else if (StringUtils.isEmpty(projectName)) {
      setErrorMessage("Project name may not be empty.");
      complete = false;
    } else {
      ProjectImportAction.ImportValidationResult result = importAction.map(action -> {
        return action.validateAllActions();
      }).orElse(ProjectImportAction.EMPTY_VALIDATION_RESULT);

      if (result.isSuccessful()) {
        setMessage(null);
        setErrorMessage(null);
      } else {
        String message = result.getErrorMessages().stream().collect(Collectors.joining(System.lineSeparator()));
        setErrorMessage(message);
        complete = false;
      }
    }

    setPageComplete(complete);
  }

  /**
   * A name is free only when no workspace project has it and the workspace accepts the default
   * location for it, which is what the null location argument asks for.
   */
  private static boolean isProjectNameAvailable(final String projectName) {
    final IWorkspace workspace = ResourcesPlugin.getWorkspace();
    final IProject project = workspace.getRoot().getProject(projectName);

    if (project.exists()) {
      return false;
    }

    return workspace.validateProjectLocation(project, null).isOK();
  }

  /**
   * Derives rootFile and muleProjectFile from the chooser path. When pom.xml exists, it loads the
   * model and replaces the action with one that carries the model's name and the current copy
   * flag. It writes that name into the field, which fires the modify listener, and selects the
   * runtime named by the model's qualifier. A load failure is only logged, and the earlier action
   * is kept.
   */
  protected void updateSelectedRoot() {

    rootFile = new File(rootChooser.getFolderPath());
    muleProjectFile = new File(rootFile, "pom.xml");

    if (muleProjectFile.exists()) {
      try {
        IMuleProjectModel loadedProject = MuleResourceUtils.loadMuleProjectModel(muleProjectFile);
        importAction = Optional.of(new CopyToWorkspaceAction(rootFile, loadedProject.getName(), copyCheckbox.getSelection()));
        txtProjectName.setText(loadedProject.getName());

        IServerDefinition runtimeVersion = loadedProject.getRuntimeQualifier().map(runtimeQualifier -> {
          return MuleCorePlugin.getServerManager().getServerDefinition(runtimeQualifier);
        }).orElse(null);
        // A qualifier that the server manager does not resolve leaves the current runtime
        // selection as it is.
        if (runtimeVersion != null) {
          runtimeCombo.setSelection(new StructuredSelection(runtimeVersion));
        }

      } catch (IOException e) {
        MuleUIPlugin.getDefault().logError("Problem loading project model ", e);
      }
    } else {
      muleProjectFile = null;
      rootFile = null;
    }

    updatePageComplete();
  }

  /**
   * Returns the id of the first selected runtime, or null when nothing is selected.
   */
  protected String getSelectedRuntimeId() {
    StructuredSelection selection = (StructuredSelection) runtimeCombo.getSelection();
    IServerDefinition selected = (IServerDefinition) selection.getFirstElement();
    return (selected != null) ? selected.getId() : null;
  }

  /**
   * Checks again at finish time that the root still exists and that no workspace project uses the
   * name; on failure it shows an error dialog and returns false. startTime feeds the elapsed time
   * sent with the analytics events.
   */
  public boolean performFinish() {
    long startTime = System.currentTimeMillis();
    if (!rootFile.exists()) {
      MessageDialog.openError(getShell(), "Error", "Project root folder does not exist.");
      return false;
    }

    String projectName = txtProjectName.getText();
    if (!isProjectNameAvailable(projectName)) {
      MessageDialog.openError(getShell(), "Error", "A project with the given name already exists.");
      return false;
    }
    final boolean copyToWorkspace = copyCheckbox.getSelection();
    final ISelection selection = runtimeCombo.getSelection();
    // Needs a selected runtime, because the first element is cast and dereferenced without a
    // check; the id goes to the import job.
    final String runtimeId = ((IServerDefinition) ((StructuredSelection) selection).getFirstElement()).getId();

    // A root without the Studio workspace layout is first tracked as a failed import. Without
    // copying, the import stops. With copying, the user may confirm and go on, and then both the
    // failure event and the success event are recorded.
    if (!CoreUtils.hasStudioWorkspaceProjectStructure(rootFile)) {
      trackImportPackageMetric(Events.FAILED_IMPORT_PROJECT, startTime).addMetadata("cause", "invalid structure").track();
      if (!copyToWorkspace) {
        MessageDialog.open(MessageDialog.ERROR, getShell(), "", "The project you are trying to import doesn't have the expected structure. \n\n" +
            "Note: When not copying the project to the workspace, the imported project has to comply with the structure used in Studio workspaces.",
                           SWT.NONE);
        return false;
      }

      boolean confirm =
          MessageDialog.openConfirm(getShell(), "Invalid Project Structure", "Selected Project does not have expected structure. Continue anyway? ");
      if (!confirm) {
        return false;
      }
    }

    // The job takes the action and its current project name. schedule returns at once, so the
    // import runs as a background job after the wizard closes.
    WorkspaceJob changeClasspathJob = new MuleProjectImportJob(importAction.get(), importAction.get().getProjectName(), runtimeId);
    changeClasspathJob.schedule();
    trackImportPackageMetric(Events.IMPORT_PROJECT, startTime).track();
    return true;
  }

  /**
   * Builds but does not send a single analytics record holding the import type, the copy flag and
   * the milliseconds elapsed since startTime; callers may add metadata before calling track.
   */
  private AnalyticsRecordsFactory trackImportPackageMetric(String metricId, long startTime) {
    long endTime = System.currentTimeMillis();
    long elapsedTime = endTime - startTime;
    AnalyticsRecordsFactory metric =
        AnalyticsRecordsFactory.single(metricId, "importType", "workspace", "copyProjectIntoWorkspace", String.valueOf(copyCheckbox.getSelection()),
               "exportTimeMillis", String.valueOf(elapsedTime));
    return metric;
  }


}
