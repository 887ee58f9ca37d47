/*
 * Provides the wizard part where the user picks a pom.xml and sees its Maven coordinates.
 * createControl lays out a two-column group with a file chooser and a read-only coordinates label.
 * Each selection change runs onPomFileChanged, which checks the path, then the file's existence,
 * then whether it parses as a POM, reporting errors and completeness through the injected status
 * handler. Only a parsed model is sent on, under the pomModel key, and only then does the label
 * show group:artifact:version instead of the placeholder.
 */
package org.mule.tooling.maven.ui.wizards;

import java.io.File;

import org.apache.commons.lang.StringUtils;
import org.apache.maven.model.Model;
import org.apache.maven.model.Parent;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.mule.tooling.maven.utils.MavenUtils;
import org.mule.tooling.ui.common.FileChooserComposite;
import org.mule.tooling.ui.utils.UiUtils;
import org.mule.tooling.ui.wizards.extensible.PartStatusHandler;
import org.mule.tooling.ui.wizards.extensible.WizardContext;
import org.mule.tooling.ui.wizards.extensible.WizardPagePartExtension;

public class PomChooserComponent implements WizardPagePartExtension {

    /**
     * Placeholder shown in the coordinates label; it is also returned for a group id or version
     * that neither the POM nor its parent supplies.
     */
    private static final String EMPTY = "unspecified";
    /**
     * Update key for a parsed model; it matches the name of the import page's pomModel context
     * field.
     */
    public static final String KEY_POM_MODEL = "pomModel";
    private static final String ERROR_MESSAGE_FILE_EMPTY = "Please select a pom file";
    private static final String ERROR_MESSAGE_FILE_INVALID = "'%s' is not a valid pom file";
    private static final String ERROR_MESSAGE_FILE_NOT_EXISTS = "Selected pom file does not exist";
    private static final String ERROR_MESSAGE_NOT_POM = "The selected file is either not a pom or is not well formed";
    private static final Object GAV_SEPARATOR = ":";
    @WizardContext
    private PartStatusHandler statusHandler;

    private FileChooserComposite fileChooser;
    private Label gavText;


    @Override
    public Control createControl(Composite parent) {
        Composite pomGroup = UiUtils.createGroupWithTitle(parent, "Maven Settings", 2);
        createLabel(pomGroup, "POM File:", "Specify the location of the project's POM file to import.");
        createFileChooser(pomGroup);

        createLabel(pomGroup, "Coordinates:", "Maven coordinates (group id : artifact id : version) of the selected POM file");
        // gavText must be assigned before any selection event, because every validation branch
        // writes to it.
        gavText = createText(pomGroup);
        return pomGroup;
    }

    private Label createText(Composite pomGroup) {
        Label text = new Label(pomGroup, SWT.NONE | SWT.BORDER);
        GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(text);
        return text;
    }

    private void createLabel(Composite pomGroup, String text, String toolTip) {
        Label locationLabel = new Label(pomGroup, SWT.NONE);
        locationLabel.setText(text);
        locationLabel.setToolTipText(toolTip);
        // A fixed 100-pixel width hint keeps both row labels the same width, so the second column
        // lines up.
        GridDataFactory.swtDefaults().hint(100, SWT.DEFAULT).applyTo(locationLabel);
    }

    private void createFileChooser(Composite pomGroup) {
        fileChooser = new FileChooserComposite(pomGroup, SWT.NONE);
        GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(fileChooser);
        fileChooser.addSelectionListener(new ISelectionListener() {
            @Override
            public void selectionChanged(IWorkbenchPart part, ISelection selection) {
                onPomFileChanged();
            }
        });
    }

    private void setEmptyPomDetails() {

        gavText.setText(EMPTY);
        // The inactive title colour marks the text as a placeholder; updatePomDetails restores the
        // default by setting a null foreground.
        gavText.setForeground(getDisplay().getSystemColor(SWT.COLOR_TITLE_INACTIVE_FOREGROUND));
    }

    private Display getDisplay() {
        // Display.getCurrent is null off the UI thread, so the default display is used in that
        // case.
        Display current = Display.getCurrent();
        return current != null ? current : Display.getDefault();
    }

    private void onPomFileChanged() {
        String filePath = fileChooser.getFilePath();
        // Checks run in order: empty path, then the case-sensitive .xml suffix (so POM.XML is
        // rejected), then existence, then parsing. The first failure sets its error, marks the
        // part incomplete and shows the placeholder.
        if (StringUtils.isEmpty(filePath)) {
            statusHandler.setErrorMessage(this, ERROR_MESSAGE_FILE_EMPTY);
            statusHandler.setPartComplete(this, false);
            setEmptyPomDetails();
        } else if (filePath.endsWith(".xml")) {
            File pomFile = new File(filePath);
            checkPossibleFile(pomFile);
        } else {
            statusHandler.setErrorMessage(this, String.format(ERROR_MESSAGE_FILE_INVALID, new File(filePath).getName()));
            statusHandler.setPartComplete(this, false);
            setEmptyPomDetails();
        }

    }

    private void checkPossibleFile(File pomFile) {
        if (pomFile.exists()) {
            // A null result from MavenUtils.getPomModel is treated as a file that is not a
            // readable POM; checkPossiblePomModel handles both outcomes.
            Model pomModel = MavenUtils.getPomModel(pomFile);
            checkPossiblePomModel(pomModel);

        } else {
            statusHandler.setErrorMessage(this, ERROR_MESSAGE_FILE_NOT_EXISTS);
            statusHandler.setPartComplete(this, false);
            setEmptyPomDetails();
        }

    }

    private void checkPossiblePomModel(Model pomModel) {
        if (pomModel != null) {
            // The model is sent on before errors are cleared and the coordinates drawn; the
            // completeness call after the branches covers both the valid and invalid case.
            statusHandler.notifyUpdate(this, KEY_POM_MODEL, pomModel);
            statusHandler.clearErrors(this);
            updatePomDetails(pomModel);

        } else {
            statusHandler.setErrorMessage(this, ERROR_MESSAGE_NOT_POM);
            setEmptyPomDetails();
        }
        statusHandler.setPartComplete(this, pomModel != null);
    }

    private void updatePomDetails(Model pomModel) {
        // Builds group:artifact:version. For example, a POM with artifactId app and no groupId or
        // version, whose parent declares org.example and 1.0, shows org.example:app:1.0.
        Parent parent = pomModel.getParent();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(getGroupId(pomModel, parent));
        stringBuilder.append(GAV_SEPARATOR);
        stringBuilder.append(getArtifactId(pomModel));
        stringBuilder.append(GAV_SEPARATOR);
        stringBuilder.append(getVersion(pomModel, parent));
        gavText.setText(stringBuilder.toString());
        gavText.setForeground(null);
    }

    /**
     * Unlike group id and version, the artifact id has no parent fallback, so a missing one is
     * appended as the text null.
     */
    String getArtifactId(Model pomModel) {
        return pomModel.getArtifactId();
    }

    String getVersion(Model pomModel, Parent parent) {
        // The POM's own version wins; the parent's is used only when the POM declares none, and
        // the placeholder when neither does.
        if (pomModel.getVersion() != null) {
            return pomModel.getVersion();
        } else if (parent != null && parent.getVersion() != null) {
            return parent.getVersion();
        } else {
            return EMPTY;
        }
    }

    String getGroupId(Model pomModel, Parent parent) {
        String groupId = pomModel.getGroupId();
        if (groupId != null) {
            return groupId;
        } else if (parent != null && parent.getGroupId() != null) {
            return parent.getGroupId();
        } else {
            return EMPTY;
        }
    }

    public void initializeDefaults() {
        // Resets the chooser to an empty path and shows the placeholder coordinates.
        fileChooser.setFilePath("");
        setEmptyPomDetails();
    }

    @Override
    public void performFinish(IProgressMonitor monitor) {
    }

    public void setStatusHandler(PartStatusHandler statusHandler) {
        this.statusHandler = statusHandler;
    }
}
