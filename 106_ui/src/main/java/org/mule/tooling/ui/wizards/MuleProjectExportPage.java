/*
 * Implements a wizard page that exports a Mule project to a .jar archive. The user picks a project
 * (only when none was supplied), an output path and packaging options. The project, its
 * WizardSettings store of earlier output paths and the path combo are shared state: choosing a
 * project rebuilds the settings and refills the combo. Every text or selection change reruns
 * updatePageComplete. performFinish then saves dirty editors, creates the target folder, confirms
 * any overwrite, runs MuleExportRunnable in the wizard container with one optional retry, and
 * records an analytics event.
 */
package org.mule.tooling.ui.wizards;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IEditorPart;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.core.analytics.AnalyticsRecordsFactory;
import org.mule.tooling.core.analytics.Events;
import org.mule.tooling.core.impl.model.DomainUtils;
import org.mule.tooling.core.model.IMuleApplicationProject;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.MuleProjectKind;
import org.mule.tooling.core.model.ProjectModelState;
import org.mule.tooling.core.packageManager.MuleExportRunnable;
import org.mule.tooling.core.packageManager.MuleExportStatus;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.ui.MessageDialogUtils;
import org.mule.tooling.ui.MuleUIPlugin;
import org.mule.tooling.ui.jface.MuleContentProvider;
import org.mule.tooling.ui.jface.MuleLabelProvider;
import org.mule.tooling.ui.jface.ProjectExportWizardContentProvider;
import org.mule.tooling.ui.utils.SaveModifiedResourcesDialog;
import org.mule.tooling.ui.utils.UiUtils;
import org.mule.tooling.ui.widgets.errors.ErrorActionDialog;
import org.mule.tooling.ui.widgets.util.WidgetUtils;

public class MuleProjectExportPage extends WizardPage {

    /**
     * Name of the project-scoped settings store that WizardSettings uses to remember output paths
     * from earlier exports.
     */
    private static final String PROJECT_SETTINGS_FILE_NAME = "org.garletia.exportwizardsettings";
    public static final String PAGE_ID = "muleProjectExportPage";
    private static final String EXPORT_DESCRIPTION = "Export a Mule project as a deployable archive.";
    private static final String EXPORT_TITLE = "Export Mule Project";

    /**
     * Null when the wizard opens without a project; it is then assigned from the projects combo.
     * Every validation and export step reads it.
     */
    protected IMuleProject muleProject;

    protected ComboViewer projects;
    private Composite control;
    /**
     * Refreshed from the combo text by updatePageComplete and performFinish, and read when the
     * analytics record is built.
     */
    private String outputAbsolutePath;
    private ComboViewer comboFileName;
    private Button browseButton;
    private Button attachSourcesButton;
    private Button includeDependencies;
    private Button onlySources;
    /**
     * Stays null unless a project was known when the controls were built and it uses the API
     * gateway default domain; performFinish treats null as "include".
     */
    protected Button includeLinkedProjectsButton;
    /**
     * Null until a project is known; it is the input of comboFileName, so the combo lists nothing
     * before that.
     */
    private WizardSettings currentWizardSettings;

    /**
     * A null project makes createControl show a project chooser instead of fixing the project up
     * front.
     */
    protected MuleProjectExportPage(IMuleProject muleProject) {
        super(PAGE_ID);
        setTitle(getExportTitle());
        setDescription(getExportDescription());
        this.muleProject = muleProject;

    }

    /**
     * The settings must exist before comboFileName.setInput, and the default path must be filled
     * in before the initial completeness check at the end.
     */
    public void createControl(Composite parent) {

        control = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(1, false);
        control.setLayout(layout);
        addWarningMessage(control);

        Group exportGroup = new Group(control, SWT.NONE);
        layout = new GridLayout(3, false);
        exportGroup.setLayout(layout);
        exportGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        exportGroup.setText("Export Settings");

        GridData gd = new GridData(SWT.BEGINNING);
        gd.widthHint = 100;

        // Without a project, currentWizardSettings stays null here and is created in the projects
        // combo listener once the user picks a project.
        if (muleProject == null) {
            createProjectsCombo(exportGroup, gd);
        } else {
            //the project is already known, so its project scoped settings are used
            currentWizardSettings = WizardSettings
                    .createProjectScope(muleProject, PROJECT_SETTINGS_FILE_NAME);
        }

        Label outputFileName = new Label(exportGroup, SWT.NONE);
        outputFileName.setText("JAR file:");
        outputFileName.setToolTipText("The path of the file which will be generated.");
        outputFileName.setLayoutData(gd);

        // The combo is editable, so the user can type a new path or pick one of the saved paths
        // supplied by the content provider.
        comboFileName = new ComboViewer(exportGroup, SWT.DROP_DOWN | SWT.V_SCROLL);
        comboFileName.getCombo().setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        comboFileName.setLabelProvider(new LabelProvider());
        comboFileName.setContentProvider(new ProjectExportWizardContentProvider());
        comboFileName.setInput(currentWizardSettings);
        comboFileName.getCombo().setToolTipText(
                "The name for the archive that will be generated.");
        comboFileName.addSelectionChangedListener(new ISelectionChangedListener() {

            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                IStructuredSelection selection = (IStructuredSelection) comboFileName
                        .getSelection();

                // An empty selection happens while the user is typing; copying a picked element
                // into the text keeps getText in step with the selection.
                if (selection.size() > 0) {
                    String selected = (String) selection.getFirstElement();
                    comboFileName.getCombo().setText(selected);
                }
                updatePageComplete(muleProject);
            }
        });
        // Revalidates on every keystroke, so error messages track the typed path immediately.
        comboFileName.getCombo().addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent e) {
                updatePageComplete(muleProject);
            }
        });

        browseButton = new Button(exportGroup, SWT.NONE);
        browseButton.setText("...");
        browseButton.setLayoutData(new GridData(GridData.END));
        browseButton.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseDown(MouseEvent e) {
                pickFile();
            }

        });

        Composite wrapper = new Composite(exportGroup, SWT.NONE);
        attachSourcesButton = new Button(wrapper, SWT.CHECK);
        attachSourcesButton.setText("Attach project sources");
        attachSourcesButton.setToolTipText("Include source files that allows you to re-import project in studio");
        attachSourcesButton.setSelection(true);


        // The 16-pixel indent shows "only sources" as a sub-option under the attach-sources
        // checkbox; the code does not disable it when attach sources is off.
        Composite onlyComposite = new Composite(wrapper, SWT.NONE);
        GridLayoutFactory.fillDefaults().numColumns(1).applyTo(onlyComposite);
        GridDataFactory.fillDefaults().indent(16, 0).applyTo(onlyComposite);

        onlySources = new Button(onlyComposite, SWT.CHECK);
        onlySources.setText("Only export project sources");
        onlySources.setToolTipText("The exported jar only include source files that allows you to re-import project in studio");
        onlySources.setSelection(false);

        includeDependencies = new Button(wrapper, SWT.CHECK);
        includeDependencies.setText("Include project modules and dependencies");
        includeDependencies.setToolTipText("This elements are required in the package to deploy to Cloudhub.");
        includeDependencies.setSelection(true);

        CLabel infoGroupIdImag = new CLabel(wrapper, SWT.NONE);
        infoGroupIdImag.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_INFORMATION).getImage());
        infoGroupIdImag.setText("A lightweight package generated without modules and dependencies won't be\ndeployable to CloudHub but can be imported into Studio.");

        // The wrapper spans all three grid columns, so the checkboxes and the info label stack in
        // one column below the path row.
        GridLayoutFactory.fillDefaults().numColumns(1).applyTo(wrapper);
        GridDataFactory.swtDefaults().span(3, 1).applyTo(wrapper);

        // The linked-projects option exists only for a project known at construction; a project
        // picked from the combo gets no button, so its parent domain is always included.
        if (muleProject != null) {
            addLinkedProjectsOptions(exportGroup);
        }

        addExportOptionsListener();

        // Unlike updatePageComplete, this first check only needs a project and non-empty text. The
        // full checks run when setVisible is called.
        setDefaultSettings();
        setControl(control);

        setPageComplete(defaultSettingsExist());

    }

    /**
     * Checking "only sources" clears "include dependencies" and checking dependencies clears "only
     * sources". Unchecking either leaves the other unchanged. Programmatic setSelection does not
     * raise SWT selection events, so the two listeners never trigger each other.
     */
    private void addExportOptionsListener() {
        onlySources.addSelectionListener(SelectionListener.widgetSelectedAdapter(
            e -> {
            if (onlySources.getSelection()) {
                includeDependencies.setSelection(false);
            }
        }));

        includeDependencies.addSelectionListener(SelectionListener.widgetSelectedAdapter(
            e -> {
                if (includeDependencies.getSelection()) {
                onlySources.setSelection(false);
            }
        }));
    }

    protected void addLinkedProjectsOptions(Group exportGroup) {
        IMuleApplicationProject applicationProject = MuleProjectKind.APPLICATION.adapt(muleProject);
        if (UiUtils.usesApiGatewayDefaultDomain(applicationProject)) {
            includeLinkedProjectsButton = createIncludeLinkedProjectsButton(exportGroup, "Export parent domain project", "Include the parent domain in this exported package.", false);
            GridDataFactory.swtDefaults().span(3, 1).applyTo(includeLinkedProjectsButton);
        }
    }

    /**
     * Runs once from createControl, so it only reflects the project given to the constructor. A
     * project chosen later never shows this warning.
     */
    protected void addWarningMessage(Composite composite) { // we hide the warning if the default domain is selected
        if (MuleProjectKind.APPLICATION.classifies(muleProject) && !MuleProjectKind.APPLICATION.adapt(muleProject).hasDefaultDomain()) {
            CLabel label = new CLabel(composite, SWT.NONE);
            label.setImage(Display.getCurrent().getSystemImage(SWT.ICON_WARNING));
            label.setText("The project will be exported without its corresponding domain.");
        }
    }

    /**
     * Returned unparented from any layout data; callers apply their own span, as
     * addLinkedProjectsOptions does.
     */
    protected Button createIncludeLinkedProjectsButton(Group exportGroup, String text, String toolTip, boolean checked) {
        Button button = new Button(exportGroup, SWT.CHECK);
        button.setText(text);
        button.setToolTipText(toolTip);
        button.setSelection(checked);
        return button;
    }

    /**
     * Builds the label and a read-only combo of the projects under the Mule root. The combo spans
     * the two remaining columns so the row fills the three-column group.
     */
    void createProjectsCombo(Group exportGroup, GridData gd) {
        Label projLabel = new Label(exportGroup, SWT.NONE);
        projLabel.setText("Project:");
        projLabel.setLayoutData(gd);

        projects = new ComboViewer(exportGroup, SWT.READ_ONLY | SWT.DROP_DOWN);
        GridData projectGridData = new GridData(GridData.FILL_HORIZONTAL);
        projectGridData.grabExcessHorizontalSpace = true;
        projectGridData.horizontalSpan = 2;
        projects.getCombo().setLayoutData(projectGridData);
        projects.setLabelProvider(new MuleLabelProvider());
        projects.setContentProvider(new MuleContentProvider());
        // If listing fails, the error is logged and the combo stays empty, leaving the page
        // incomplete because no project can be chosen.
        try {
            projects.setInput(MuleRuntime.getMuleRoot());
        } catch (CoreException e) {
            MuleUIPlugin.getDefault().logError("Unable to list Mule projects.", e);
        }

        projects.addSelectionChangedListener(new ISelectionChangedListener() {
            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                IStructuredSelection selection = (IStructuredSelection) projects.getSelection();

                // Picking a project swaps in that project's settings store and reloads the path
                // combo, so the saved paths shown always belong to the selected project.
                if (selection.size() > 0) {
                    IMuleProject selected = (IMuleProject) selection.getFirstElement();
                    muleProject = selected;
                    currentWizardSettings = WizardSettings.createProjectScope(muleProject,
                            PROJECT_SETTINGS_FILE_NAME);
                    comboFileName.setInput(currentWizardSettings);
                    setDefaultSettings();
                }
                updatePageComplete(muleProject);
            }
        });
    }

    /**
     * With no saved paths, the default is the home directory plus the project name; for example
     * "/home/u" + "/" + "orders" gives "/home/u/orders", and createOutputFile later adds ".jar".
     * Otherwise the first element the combo holds is selected and shown. Nothing happens while no
     * project is known.
     */
    private void setDefaultSettings() {

        if (muleProject != null) {

            Object[] paths = currentWizardSettings.getSavedSettings();

            if (paths.length == 0) {
                String filePath = System.getProperty("user.home")
                        + System.getProperty("file.separator") + getName(muleProject);

                comboFileName.getCombo().setText(filePath);
            } else {
                Object elementAt = comboFileName.getElementAt(0);

                if (elementAt != null) {
                    comboFileName.setSelection(new StructuredSelection(elementAt), true);
                }
            }
        }

    }

    /**
     * Domain projects are named by their deployable artifact name; any other kind uses the plain
     * project name.
     */
    private String getName(IMuleProject muleProject) {
        return MuleProjectKind.DOMAIN.classifies(muleProject) ? DomainUtils.getDeployableArtifactName(muleProject) : muleProject.getName();
    }

    /**
     * Only checks that a project and some path text exist, with no file-system checks; used for
     * the page's initial completion state.
     */
    private boolean defaultSettingsExist() {
        if (StringUtils.isNotEmpty(comboFileName.getCombo().getText()) && muleProject != null) {
            return true;
        }
        return false;
    }

    /**
     * The save dialog is prefilled with the project's export name. Cancelling returns null and
     * leaves the current text as it was.
     */
    protected void pickFile() {
        FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
        dialog.setFileName(getName(muleProject));
        String result = dialog.open();
        if (result != null) {
            comboFileName.getCombo().setText(result);
        }
    }

    protected String getFileNameSelected() {
        return comboFileName.getCombo().getText();
    }

    /**
     * The checks run in order and the first failure wins. A missing project or blank path marks
     * the page incomplete with no message. An invalid pom blocks export. An existing directory
     * such as "/tmp" is rejected. A bare name like "app" has no parent file and is rejected as not
     * being inside an existing path. A null message clears any earlier error. The raw text is
     * checked, before ".jar" is appended.
     */
    protected void updatePageComplete(IMuleProject muleProject) {
        boolean complete = true;
        String message = null;

        outputAbsolutePath = comboFileName.getCombo().getText();

        if (muleProject == null) {
            complete = false;
        } else if (muleProject.getProjectModelState() != ProjectModelState.VALID) {
            message = "The current project has an invalid pom.xml file. Please correct the issues before proceeding.";
            complete = false;
        } else if (StringUtils.isBlank(outputAbsolutePath)) {
            complete = false;
        } else {
            File outputFile = new File(outputAbsolutePath);

            if (outputFile.isDirectory()) {
                message = "Export destination must be a file, not a directory.";
                complete = false;

            } else if (outputFile.getParentFile() == null || !outputFile.getParentFile().exists()) {
                message = "Export destination must be inside an existing path.";
                complete = false;
            }

        }
        setErrorMessage(message);
        setPageComplete(complete);
    }

    /**
     * Revalidating when the page is shown makes errors such as an invalid pom appear without
     * waiting for user input.
     */
    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        updatePageComplete(muleProject);
    }

    /**
     * Order matters: dirty editors are saved first, then the folder is created if needed, then
     * ".jar" is appended and overwrite is confirmed. Only after that does the export run. Any
     * refusal returns false, which keeps the wizard open.
     */
    public boolean performFinish() {

        outputAbsolutePath = comboFileName.getCombo().getText();

        // The folder comes from the raw text, so it is the same parent directory that
        // updatePageComplete checked.
        File tempFile = new File(outputAbsolutePath);
        File folder = tempFile.getParentFile();

        if (!saveModifiedResources()) {
            MessageDialog
                    .openError(WidgetUtils.getShell(), "Mule Project Export",
                            "Export file creation failed. There are unsaved resources in the project.");
            return false;
        }

        if (!folder.exists()) {
            boolean success = createFolder(folder);
            if (!success) {
                return false;
            }
        }

        File outputFile = createOutputFile(outputAbsolutePath);

        if (outputFile.exists()) {
            boolean confirmation = MessageDialog.openQuestion(WidgetUtils.getShell(),
                    "Confirmation",
                    outputFile.getAbsolutePath() + " already exists.\nDo you want to replace it?");

            if (!confirmation) {
                return false;
            }
        }
        // When the option was not offered, the parent domain is always included.
        boolean includeLinkedProjects = includeLinkedProjectsButton != null ? includeLinkedProjectsButton.getSelection() : true;
        // The measured time covers everything inside exportProject, including its confirmation,
        // error and success dialogs.
        long startTime = System.currentTimeMillis();

        // The light-package flag is the inverse of the dependencies checkbox: unchecked
        // dependencies means a light package.
        boolean exportProject = exportProject(outputFile, attachSourcesButton.getSelection(), !includeDependencies.getSelection(), includeLinkedProjects, onlySources.getSelection());

        long endTime = System.currentTimeMillis();
        long elapsedTime = endTime - startTime;

        if (exportProject) {
            trackExportPackageMetric(Events.EXPORT_DEPLOYABLE_PROJECT, elapsedTime);
        } else {
            trackExportPackageMetric(Events.FAILED_EXPORT_DEPLOYABLE_PROJECT, elapsedTime);
        }

        return exportProject;
    }

    /**
     * Sends one analytics record holding the output text, the light-package flag and the elapsed
     * milliseconds, under the success or failure event id.
     */
    private void trackExportPackageMetric(String metricId, long elapsedTime) {
        AnalyticsRecordsFactory.single(
                metricId,
                "outputLocation", outputAbsolutePath,
                "lightPackage", String.valueOf(!includeDependencies.getSelection()),
                "exportTimeMillis", String.valueOf(elapsedTime)).track();
    }

    /**
     * Only dirty editors of this project's resources are considered; with none, export proceeds
     * without a dialog. Otherwise a true result from the save dialog is required to continue.
     */
    private boolean saveModifiedResources() {
        List<IEditorPart> dirtyEditors = UiUtils.getDirtyEditors(muleProject.getProject());

        //we'll launch the save dialog only if there are dirty editors
        if (dirtyEditors.isEmpty()) {
            return true;

        } else {
            SaveModifiedResourcesDialog dialog = new SaveModifiedResourcesDialog(WidgetUtils.getShell());
            if (dialog.open(getContainer().getShell(), dirtyEditors)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks before creating the directory; mkdirs also creates missing parents. Returns false when
     * the user declines or creation fails, showing an error in the latter case.
     */
    private boolean createFolder(File folder) {
        boolean confirmation = MessageDialog.openQuestion(WidgetUtils.getShell(), "Confirmation",
                "Directory " + folder.getAbsolutePath() + " does not exist.\nDo you want to create it?");

        if (confirmation) {
            boolean success = folder.mkdirs();
            if (!success) {
                MessageDialog.openError(WidgetUtils.getShell(), "Problem Ocurred",
                        "Could not create directory " + folder.getAbsolutePath());
                return false;
            }
        } else {
            return false;
        }

        return true;
    }

    /**
     * The typed path is saved to the settings store first, so it is remembered even if the user
     * later declines or the export fails. Success needs both a successful runnable and an existing
     * result file.
     */
    private boolean exportProject(File outputFile, boolean attachSources, boolean lightPackage, boolean exportParentDomain, boolean onlySources) {

        currentWizardSettings.saveSettings(comboFileName.getCombo().getText());

        if (CoreUtils.hasMuleErrors(muleProject)) {
            boolean shouldExport = MessageDialog.openQuestion(WidgetUtils.getShell(), "Project Export",
                    "Current project contains errors.\nProceed with export?");
            if (!shouldExport) return false;
        }

        MuleExportRunnable runnable = null;
        try {
            runnable = runExportProject(runnable, outputFile, attachSources, lightPackage, exportParentDomain, onlySources, true);
            // On this failure runExportProject has either asked the user or shown its own error,
            // so no further dialog is opened here.
            if (!runnable.wasSuccessfulExport()) return false;
        } catch (InterruptedException | InvocationTargetException e) {
            openExportError(outputFile);
            return false;
        }

        Optional<File> resultFile = runnable.getResultFile();
        if (resultFile.isPresent() && resultFile.get().exists()) {
            String absolutePath = resultFile.get().getAbsolutePath();
            MessageDialog.openInformation(getShell(), getShell().getText(), "Project exported successfully at " + absolutePath);
            return true;
        } else {
            openExportError(outputFile);
            return false;
        }
    }

    /**
     * The incoming runnable argument is not read; each call builds a fresh runnable. It runs in a
     * forked, non-cancelable operation. The first call passes retry true. If the build reports
     * EXPORT_ERROR and the user presses OK, the export reruns once with lightPackage false,
     * onlySources true and retry false, whatever the checkboxes said. A second failure shows the
     * error dialog and stops, so there is at most one retry. Other failure results on the first
     * call return silently.
     */
    public MuleExportRunnable runExportProject(MuleExportRunnable runnable, File outputFile, boolean attachSources, boolean lightPackage, boolean exportParentDomain, boolean onlySources, boolean retry) throws InvocationTargetException, InterruptedException {
        runnable = new MuleExportRunnable(muleProject, outputFile, attachSources, lightPackage, exportParentDomain, onlySources);
        getContainer().run(true, false, runnable);

        if (!runnable.wasSuccessfulExport()) {
            if (retry) {
                MuleExportStatus exportStatus = runnable.getExportStatus();
                if (MuleExportStatus.MuleExportResult.EXPORT_ERROR.equals(exportStatus.getResult())) {
                    int result = ErrorActionDialog.openError(getShell(), "Export error", "The build process had some errors. Proceed with export anyway?",
                                                             "Unable to generate archive" + exportStatus.getErrorMessage());
                    if (result == IDialogConstants.OK_ID) {
                        runnable = runExportProject(runnable, outputFile, attachSources, false, exportParentDomain, true, false);
                    }
                }
            } else {
                openExportError(outputFile);
            }
        }
        return runnable;
    }

    /**
     * Shared failure message naming the expected archive path, with a link to the log view.
     */
    private void openExportError(File outputFile) {
        MessageDialogUtils.openErrorWithLinkToLogView(getShell(), "Error while exporting", "Unable to generate archive. Expected output file " + outputFile.getAbsolutePath()
            + " does not exist.");
    }

    /**
     * Appends ".jar" unless the path already ends with it, for example "/home/u/orders" becomes
     * "/home/u/orders.jar". The check is case-sensitive, so "APP.JAR" becomes "APP.JAR.jar".
     */
    private File createOutputFile(String outputFilePath) {
        String fileName;
        if (outputFilePath.endsWith(".jar")) {
            fileName = outputFilePath;
        } else {
            fileName = outputFilePath + ".jar";
        }

        return new File(fileName);
    }

    /**
     * Called from the constructor, so an override runs before any subclass fields are initialized.
     */
    public String getExportDescription() {
        return EXPORT_DESCRIPTION;
    }

    /**
     * Also called from the constructor, with the same restriction for overrides.
     */
    public String getExportTitle() {
        return EXPORT_TITLE;
    }

}
