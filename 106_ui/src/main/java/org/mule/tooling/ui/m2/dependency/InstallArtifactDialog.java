/*
 * Shows a JFace dialog where the user picks a local file (a jar, a native library or any file),
 * optionally a POM, and the Maven group, artifact, version and classifier to install it under.
 * Picking a file or POM fills the coordinates in one of three ways: from the POM, from a pom
 * inside the jar via MavenJarFileInspectorService, or from the file name plus
 * DefaultFileCoordinatesExtension. Coordinates that came from a POM are locked. Each edit re-runs
 * hasErrors to enable or disable OK. Callers read the result through getArtifactFile, getPomFile
 * and getArtifact, which use string copies of the widget text kept by a modify listener.
 */
package org.mule.tooling.ui.m2.dependency;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Optional;
import java.util.function.Function;
import java.util.jar.JarFile;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.maven.model.Model;
import org.apache.maven.model.io.xpp3.MavenXpp3Reader;
import org.codehaus.plexus.util.xml.pull.XmlPullParserException;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.m2.dependency.PojoMavenDependencyBuilder;
import org.mule.tooling.core.m2.utils.MavenUtils;
import org.mule.tooling.osgi.services.ServicesRegistry;
import org.mule.tooling.osgi.services.maven.MavenJarFileInspector;
import org.mule.tooling.osgi.services.maven.MavenJarFileInspectorService;
import org.mule.tooling.ui.utils.UiUtils;
import org.mule.tooling.ui.widgets.errors.ErrorDetailDialog;
import org.mule.tooling.ui.widgets.util.ThemeUtils;

/**
 * Dialog to select a file and the Maven coordinates to install it with.
 */
public class InstallArtifactDialog extends TitleAreaDialog {

  /**
   * Horizontal pixel indent applied to every text field, so inputs sit a little away from their
   * labels.
   */
  private static final int TEXT_FIELD_H_INDENT = 15;
  /**
   * Compared without a dot or wildcard against FilenameUtils.getExtension, so "/x/pom.xml" matches
   * and "/x/a.pom" does not.
   */
  private static final String XML_EXTENSION = "xml";
  private static final String FILE_DOES_NOT_EXISTS_ERROR_MESSAGE = "File does not exists";
  private static final String MISSING_FIELD_ERROR_MESSAGE = "Cannot be empty";

  private static final String SELECT_FILE_DIALOG_TEXT = "Select File";
  private static final String SELECT_POM_DIALOG_TITLE = "Select Pom";
  private static final String BROWSE_CAPTION = "Browse...";
  private static final String ANY_FILE_FILTER_CAPTION = "Any";
  private static final String JAR_FILE_FILTER_CAPTION = "jar";
  private static final String DLL_FILE_FILTER_CAPTION = "dll";
  private static final String SO_FILE_FILTER_CAPTION = "so";
  private static final String DYLIB_FILE_FILTER_CAPTION = "dylib";
  private static final String JNILIB_FILE_FILTER_CAPTION = "jnilib";

  /**
   * The filter caption arrays passed to the FileDialog are parallel to the extension arrays, so
   * each caption must stay at the same index as its pattern.
   */
  private static final String JAR_FILE_CAPTION = "File";
  private static final String POM_FILE_FILTER_CAPTION = "XML";
  private static final String POM_FILE_FILTER_ALT_CAPTION = "POM";
  private static final String POM_FILE_CAPTION = "POM File";
  private static final String VERSION_CAPTION = "Version";

  private static final String ANY_FILE_EXTENSION = "*.*";
  private static final String JAR_FILE_EXTENSION = "*.jar";
  private static final String DLL_FILE_EXTENSION = "*.dll";
  private static final String SO_FILE_EXTENSION = "*.so";
  private static final String DYLIB_FILE_FILTER_EXTENSION = "*.dylib";
  private static final String JNILIB_FILE_FILTER_EXTENSION = "*.jnilib";
  private static final String POM_FILE_EXTENSION = "*.xml";
  private static final String POM_FILE_ALT_EXTENSION = "*.pom";
  private static final String POM_FILE_NAME = "pom";

  private static final String ARTIFACT_ID_CAPTION = "Artifact ID";
  private static final String GROUP_ID_CAPTION = "Group ID";
  private static final String CLASSIFIER_CAPTION = "Classifier";
  private static final String GROUP_TITLE = "Advanced settings";

  /**
   * Widgets are created in createDialogArea; the methods reading them assume it has already run.
   */
  private Text artifactText;
  private Text pomText;

  private Text groupIdText;
  private Text artifactIdText;
  private Text versionText;
  private Text classifierText;

  /**
   * Copies of the widget text, refreshed by the listener in createDialogArea, so the public
   * getters work from plain strings rather than from the widgets.
   */
  private String artifactPath;
  private String pomPath;
  private String groupId;
  private String artifactId;
  private String version;
  private String classifier;

  /**
   * Looked up once from the services registry in the constructor and used for every jar inspected.
   */
  private MavenJarFileInspectorService mavenJarInspectorService;

  private final String title;
  private final String description;
  /**
   * Passed unchanged into the built dependency by getArtifact.
   */
  private final boolean sharedLibrary;

  /**
   * Ok button label in the bottom side of the dialog.
   */
  private Optional<String> okButtonText;

  /**
   * okButtonText, when empty, keeps the default OK label; when present it replaces it in
   * createButtonsForButtonBar.
   */
  public InstallArtifactDialog(Shell parentShell, String title, String description, Optional<String> okButtonText,
                               boolean sharedLibrary) {
    super(parentShell);
    this.title = title;
    this.description = description;
    this.okButtonText = okButtonText;
    this.sharedLibrary = sharedLibrary;
    this.mavenJarInspectorService = ServicesRegistry.get().getMavenJarInspectorService();
    setHelpAvailable(false);
    setShellStyle(getShellStyle() | 0x10000000);
  }


  /**
   * Sets the shell caption and the title area only after super.create(), because the shell and
   * title widgets do not exist before then.
   */
  public void create() {
    super.create();
    getShell().setText(title);
    setTitle(title);
    setMessage(description);
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite area = (Composite) super.createDialogArea(parent);
    Composite container = new Composite(area, SWT.NONE);

    int verticalSpacing = 3;
    int margins = 10;
    // Three columns: label, text field and Browse button for the file row, so every row below must
    // also fill exactly three cells.
    GridLayoutFactory.fillDefaults().numColumns(3).extendedMargins(margins, margins, margins, margins)
        .spacing(LayoutConstants.getSpacing().x, verticalSpacing).applyTo(container);
    GridDataFactory.fillDefaults().grab(true, false).applyTo(container);

    // Maven Artifact
    createJarOrAnyFilePicker(container);

    // Advanced Settings
    int columns = 3;
    // GAVC rows have a label and no Browse button, so the text spans the other two cells; for
    // example 3 columns gives a span of 2.
    int textSpan = columns - 1;
    Composite jarGroupBox = UiUtils.createGroupWithTitle(container, GROUP_TITLE, columns);
    // Makes the advanced group take a whole row of the outer three-column grid.
    GridDataFactory.createFrom(((GridData) jarGroupBox.getLayoutData())).span(columns, 1).applyTo(jarGroupBox);

    // POM File
    createPomFilePicker(jarGroupBox);

    // GAVC fields
    Optional<Validator> requiredFieldValidator = Optional.of(getRequiredValidator());
    // These are set as hint messages, not text, so the fields look empty; getTextOrMessage later
    // falls back to the hint for group and version, making "com.mycompany" and "0.1" the real
    // defaults.
    Optional<String> groupIdDefaultValue = Optional.of("com.mycompany");
    Optional<String> artifactIdMessage = Optional.of("custom-artifact");
    Optional<String> versionDefaultValue = Optional.of("0.1");
    groupIdText = createTextInput(jarGroupBox, GROUP_ID_CAPTION, groupIdDefaultValue, Optional.empty(), textSpan);
    // Only artifact ID gets a validator, and hasErrors reads its raw text, so its hint is never
    // used as a value and the user or a loader must fill it.
    artifactIdText = createTextInput(jarGroupBox, ARTIFACT_ID_CAPTION, artifactIdMessage, requiredFieldValidator, textSpan);
    versionText = createTextInput(jarGroupBox, VERSION_CAPTION, versionDefaultValue, Optional.empty(), textSpan);
    classifierText = createTextInput(jarGroupBox, CLASSIFIER_CAPTION, Optional.empty(), Optional.empty(), textSpan);

    // Listener
    ModifyListener listener = new ModifyListener() {

      @Override
      public void modifyText(ModifyEvent e) {
        // Group and version take the hint when blank, while artifact ID, paths and classifier take
        // raw text.
        InstallArtifactDialog.this.groupId = getTextOrMessage(groupIdText);
        InstallArtifactDialog.this.artifactId = artifactIdText.getText();
        InstallArtifactDialog.this.version = getTextOrMessage(versionText);
        InstallArtifactDialog.this.artifactPath = artifactText.getText();
        InstallArtifactDialog.this.pomPath = pomText.getText();
        InstallArtifactDialog.this.classifier = classifierText.getText();
        updateOkButtonEnablement();
      }

    };
    // pomText is not registered here; it only has its validator and the FileSelectorListener.
    groupIdText.addModifyListener(listener);
    artifactIdText.addModifyListener(listener);
    versionText.addModifyListener(listener);
    artifactText.addModifyListener(listener);
    classifierText.addModifyListener(listener);

    return area;
  }

  private String getTextOrMessage(Text text) {
    // Example: a blank group field whose hint is "com.mycompany" yields "com.mycompany"; a field
    // holding "org.acme" yields "org.acme".
    return StringUtils.isBlank(text.getText()) ? text.getMessage() : text.getText();
  }

  private void enableTextInput() {
    updateTextInputEnablement(true);
  }

  private void disableTextInput() {
    updateTextInputEnablement(false);
  }

  /**
   * Only the four coordinate fields are toggled; the file and POM fields stay editable.
   */
  private void updateTextInputEnablement(boolean enabled) {
    groupIdText.setEnabled(enabled);
    artifactIdText.setEnabled(enabled);
    versionText.setEnabled(enabled);
    classifierText.setEnabled(enabled);
  }

  @Override
  protected Control createContents(Composite parent) {
    // initialize runs after super.createContents so that the button bar, and with it the OK button
    // read by updateOkButtonEnablement, already exists.
    Control control = super.createContents(parent);
    initialize();
    ThemeUtils.setCssId(control, "installArtifactDialog");
    return control;
  }

  /**
   * Initial state of the dialog.
   */
  private void initialize() {
    // Setting the text fires the modify listeners, so the file selectors and validators run once
    // at startup against empty values.
    this.artifactText.setText("");
    this.pomText.setText("");
    this.clearGAVC();
    // Called explicitly at the end so OK starts disabled even if no listener reached it.
    updateOkButtonEnablement();
  }

  private void clearGAVC() {
    this.groupIdText.setText("");
    this.artifactIdText.setText("");
    this.versionText.setText("");
    this.classifierText.setText("");
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    super.createButtonsForButtonBar(parent);
    okButtonText.ifPresent(buttonText -> getButton(IDialogConstants.OK_ID).setText(buttonText));
  }

  private void createPomFilePicker(Composite jarGroupBox) {
    // The POM row spans one cell, leaving the third column for its Browse button.
    pomText = createTextInput(jarGroupBox, POM_FILE_CAPTION, Optional.of(getPomValidator()));
    createBrowser(jarGroupBox, new SelectionAdapter() {

      @Override
      public void widgetSelected(SelectionEvent e) {
        // The file name is preset to "pom", and the first filter is *.xml.
        String selectedFile = selectFileFromDialog(SELECT_POM_DIALOG_TITLE,
                                                   new String[] {POM_FILE_EXTENSION, POM_FILE_ALT_EXTENSION},
                                                   new String[] {POM_FILE_FILTER_CAPTION, POM_FILE_FILTER_ALT_CAPTION},
                                                   Optional.of(POM_FILE_NAME));
        if (selectedFile != null) {
          // Fields are filled from the chosen file before its path is written into pomText; that
          // write then fires the FileSelectorListener, which reads the same POM again.
          populateFromPom(selectedFile);
          InstallArtifactDialog.this.pomText.setText(selectedFile);
        }
      }
    });
    // Added after the validator listener, so validation decoration is updated before the POM or
    // artifact is inspected.
    pomText.addModifyListener(new FileSelectorListener());
  }

  private void createJarOrAnyFilePicker(Composite parent) {
    artifactText = createTextInput(parent, JAR_FILE_CAPTION, Optional.of("Select a file from your system"),
                                   Optional.of(getJarValidator()), 1);
    createBrowser(parent, new SelectionAdapter() {

      @Override
      public void widgetSelected(SelectionEvent e) {
        // Filters offer jar and native library types first, with a catch-all last; null is
        // returned when the user cancels.
        String selectedFile =
            selectFileFromDialog(SELECT_FILE_DIALOG_TEXT,
                                 new String[] {JAR_FILE_EXTENSION, DLL_FILE_EXTENSION, SO_FILE_EXTENSION, DYLIB_FILE_FILTER_EXTENSION,
                                     JNILIB_FILE_FILTER_EXTENSION, ANY_FILE_EXTENSION},
                                 new String[] {JAR_FILE_FILTER_CAPTION, DLL_FILE_FILTER_CAPTION, SO_FILE_FILTER_CAPTION,
                                     DYLIB_FILE_FILTER_CAPTION, JNILIB_FILE_FILTER_CAPTION, ANY_FILE_FILTER_CAPTION},
                                 Optional.empty());
        if (selectedFile != null) {
          InstallArtifactDialog.this.artifactText.setText(selectedFile);
        }
      }

    });
    artifactText.addModifyListener(new FileSelectorListener());
  }

  private String selectFileFromDialog(String title, String[] filterExtensions, String[] filterNames,
                                      Optional<String> fileName) {
    // Parents the file chooser on whichever shell is active on the current display thread.
    FileDialog fileDialog = new FileDialog(Display.getCurrent().getActiveShell());
    fileDialog.setText(title);
    fileDialog.setFilterExtensions(filterExtensions);
    fileDialog.setFilterNames(filterNames);
    if (fileName.isPresent()) {
      fileDialog.setFileName(fileName.get());
    }
    return fileDialog.open();
  }

  /**
   * Shared by the file field and the POM field: a non-blank POM always wins over the artifact;
   * with neither set, the coordinates are cleared and unlocked.
   */
  private class FileSelectorListener implements ModifyListener {

    @Override
    public void modifyText(ModifyEvent e) {
      if (pomIsNotConfigured()) {
        if (isArtifactFileConfigured()) {
          // Reached only when the POM is blank, so the artifact decides the coordinates.
          updateEnablementAndCoordinatesIfArtifactExists(artifactText.getText());
        } else {
          clearGAVC();
          enableTextInput();
        }
      } else {
        populateFromPom(pomText.getText());
      }
    }

  }

  /**
   * Guards against a blank or non-existent path before anything tries to open it.
   */
  private void updateEnablementAndCoordinatesIfArtifactExists(String filePath) {
    if (org.apache.commons.lang.StringUtils.isNotBlank(filePath) && fileExists(filePath)) {
      populateFromArtifactIfRequired(filePath);
    }
  }

  private void populateFromArtifactIfRequired(String filePath) {
    // Checks the POM again, since a POM picked meanwhile must not be overwritten by values from
    // the artifact.
    if (pomIsNotConfigured() && fileExists(filePath)) {
      if (hasJarFileExtension(filePath)) {
        loadInformationFromJar(filePath);
      } else {
        loadDefaultsFrom(filePath);
      }
      String fileName = FilenameUtils.getName(filePath);
      // Any defaults registered for the bare file name are applied after the jar or file name
      // loading, so they override those values field by field.
      Optional<DefaultFileCoordinatesProvider> defaultCoordinates = DefaultFileCoordinatesExtension.getDefaultsFor(fileName);
      defaultCoordinates.ifPresent(def -> {
        def.getDefaultGroupId().ifPresent(t -> groupIdText.setText(t));
        def.getDefaultArtifactId().ifPresent(t -> artifactIdText.setText(t));
        def.getDefaultVersion().ifPresent(t -> versionText.setText(t));
        def.getDefaultClassifier().ifPresent(t -> classifierText.setText(t));
      });
    }
  }

  private void loadInformationFromJar(String filePath) {
    File file = new File(filePath);
    String fileName = file.getName();

    // try-with-resources closes the jar whether inspection succeeds or throws.
    try (JarFile jarFile = new JarFile(file)) {
      final MavenJarFileInspector inspector = mavenJarInspectorService.getInspector(jarFile);
      if (inspector.hasPomFile()) {
        artifactIdText.setText(inspector.getArtifactId());
        groupIdText.setText(inspector.getGroupId());
        versionText.setText(inspector.getVersion());
        // Classifier is computed by MavenUtils from the file name, the pom's artifact ID and
        // version, and the file extension.
        classifierText.setText(MavenUtils.getClassifier(fileName, inspector.getArtifactId(), inspector.getVersion(),
                                                        FilenameUtils.getExtension(filePath)));
        // Coordinates read from the embedded pom are locked against editing.
        disableTextInput();
      } else {
        // With no embedded pom and no readable POM file, the fields are reset and the artifact ID
        // is guessed from the file name.
        if (!isValidPomFile()) {
          clearGAVC();
          loadDefaultsFrom(filePath);
          enableTextInput();
        }
      }
    } catch (Exception ex) {
      // Any failure opening or inspecting the jar is shown with its stack trace, and the fields
      // are unlocked so the user can type coordinates.
      ErrorDetailDialog.openError(getShell(), "Unexpected error reading file " + fileName, ex.getMessage(), ExceptionUtils
          .getStackTrace(ex));
      enableTextInput();
    } finally {
      // Runs in finally so the OK state reflects whatever was written, even after an error.
      updateOkButtonEnablement();
    }
  }

  private void loadDefaultsFrom(String filePath) {
    // Example: "/libs/native-lib.so" sets artifact ID "native-lib"; other fields are left as they
    // were.
    artifactIdText.setText(FilenameUtils.getBaseName(filePath));
  }

  private boolean hasJarFileExtension(String filePath) {
    // Case-sensitive: "a.jar" is treated as a jar, "A.JAR" goes to loadDefaultsFrom instead.
    return JAR_FILE_FILTER_CAPTION.equals(FilenameUtils.getExtension(filePath));
  }

  private boolean isArtifactFileConfigured() {
    return org.apache.commons.lang.StringUtils.isNotBlank(artifactText.getText());
  }

  private boolean pomIsNotConfigured() {
    return org.apache.commons.lang.StringUtils.isBlank(this.pomText.getText());
  }

  /**
   * Valid only when the path ends in xml, exists, and MavenXpp3Reader parses it into a model; IO
   * and parse errors both yield false.
   */
  private boolean isValidPomFile() {
    String pomPath = this.pomText.getText();
    if (pomPath == null || !XML_EXTENSION.equals(FilenameUtils.getExtension(pomPath))) {
      return false;
    }
    File file = new File(pomPath);

    if (!file.exists()) {
      return false;
    } else {
      MavenXpp3Reader mavenXpp3Reader = new MavenXpp3Reader();
      try (FileReader pomReader = new FileReader(file)) {
        Model pomModel = mavenXpp3Reader.read(pomReader);
        return pomModel != null;
      } catch (IOException | XmlPullParserException exception) {
        return false;
      }
    }
  }

  private void populateFromPom(String filePath) {
    // Only files with an xml extension are parsed; any other extension leaves the fields
    // untouched.
    if (!XML_EXTENSION.equals(FilenameUtils.getExtension(filePath))) {
      return;
    }
    File file = new File(filePath);
    // A missing path or a directory is skipped silently, with no error dialog and no OK update.
    if (file.exists() && file.isFile()) {
      try (FileReader pomReader = new FileReader(file)) {
        MavenXpp3Reader mavenXpp3Reader = new MavenXpp3Reader();
        Model pomModel = mavenXpp3Reader.read(pomReader);
        // The classifier is not set from the POM; whatever the field holds is kept.
        artifactIdText.setText(pomModel.getArtifactId());
        groupIdText.setText(pomModel.getGroupId());
        versionText.setText(pomModel.getVersion());
        disableTextInput();
      } catch (Exception ex) {
        ErrorDetailDialog.openError(getShell(), "Unexpected error reading file " + file.getName(), ex.getMessage(), ExceptionUtils
            .getStackTrace(ex));
        enableTextInput();
      } finally {
        updateOkButtonEnablement();
      }
    }
  }

  private void updateOkButtonEnablement() {
    boolean hasAnyError = hasErrors();
    // getButton returns the OK button only once the button bar exists, which is why initialize is
    // deferred to createContents.
    Button okButton = this.getButton(IDialogConstants.OK_ID);
    okButton.setEnabled(!hasAnyError);
  }

  private boolean hasErrors() {
    // Errors are: a group, artifact ID or version that is blank after hint fallback, a missing
    // artifact file, or a non-blank POM path that is not an existing file; a blank POM is allowed.
    if (org.apache.commons.lang.StringUtils.isBlank(getTextOrMessage(groupIdText)) ||
        org.apache.commons.lang.StringUtils.isBlank(artifactIdText.getText()) ||
        org.apache.commons.lang.StringUtils.isBlank(getTextOrMessage(versionText)) ||
        org.apache.commons.lang.StringUtils.isBlank(artifactText.getText()) ||
        !this.fileExists(artifactText.getText()) ||
        (org.apache.commons.lang.StringUtils.isNotBlank(pomText.getText()) &&
            !this.fileExists(pomText.getText()))) {
      return true;
    } else {
      return false;
    }
  }

  private boolean fileExists(String filePath) {
    // Paths.get throws InvalidPathException for a string the platform cannot parse, and callers do
    // not catch it.
    Path path = Paths.get(filePath);
    File file = path.toFile();

    // Directories count as missing, so only regular files pass.
    if (file.exists() && file.isFile()) {
      return true;
    } else {
      return false;
    }
  }

  private Text createTextInput(Composite container, String label, Optional<Validator> validator) {
    // One-cell span with no hint, used for the file and POM rows that keep a column for Browse.
    return createTextInput(container, label, Optional.empty(), validator, 1);
  }

  private Text createTextInput(Composite container, String label, Optional<String> defaultValue,
                               Optional<Validator> validateComponent, int inputSpan) {
    createLabel(container, label);
    Text textField = new Text(container, SWT.BORDER);
    // The value becomes the field's grey hint, not its text.
    defaultValue.ifPresent(textField::setMessage);
    GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).span(inputSpan, 1)
        .indent(TEXT_FIELD_H_INDENT, 0).applyTo(textField);
    if (validateComponent.isPresent()) {
      Validator validator = validateComponent.get();
      // A separate listener per validated field keeps its own error decoration.
      textField.addModifyListener(new ModifyListener() {

        ControlDecoration decorator;

        {
          // Instance initializer builds the decoration once when the listener is created, using
          // the standard error icon.
          decorator = new ControlDecoration(textField, SWT.CENTER);

          Image image = FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR).getImage();
          decorator.setImage(image);
        }

        @Override
        public void modifyText(ModifyEvent e) {
          // A false result from validateFunction means invalid; the message is computed from the
          // current text, and OK is re-evaluated either way.
          if (!validator.validateFunction.apply(textField.getText())) {
            decorator.setDescriptionText(validator.messageSupplier.apply(textField.getText()));
            decorator.show();
            updateOkButtonEnablement();
          } else {
            decorator.hide();
            updateOkButtonEnablement();
          }
        }
      });
    }
    return textField;
  }

  /**
   * Pairs a check that returns true when the text is acceptable with a function giving the error
   * message for rejected text.
   */
  private static final class Validator {

    private Function<String, Boolean> validateFunction;
    private Function<String, String> messageSupplier;
  }

  private Validator getRequiredValidator() {
    Validator validator = new Validator();
    validator.validateFunction = StringUtils::isNotBlank;
    validator.messageSupplier = (x) -> MISSING_FIELD_ERROR_MESSAGE;
    return validator;
  }

  private Validator getJarValidator() {
    Validator validator = new Validator();
    // Blank input gets "Cannot be empty"; a non-blank path that is not an existing file gets "File
    // does not exists".
    validator.validateFunction = (fileName) -> org.apache.commons.lang.StringUtils.isNotBlank(fileName) && fileExists(fileName);
    validator.messageSupplier = (fileName) -> {
      if (org.apache.commons.lang.StringUtils.isBlank(fileName)) {
        return MISSING_FIELD_ERROR_MESSAGE;
      } else {
        return FILE_DOES_NOT_EXISTS_ERROR_MESSAGE;
      }
    };
    return validator;
  }

  private Validator getPomValidator() {
    Validator validator = new Validator();
    // A blank POM path is accepted because the POM is optional; a non-blank one must be an
    // existing regular file.
    validator.validateFunction = (fileName) -> (org.apache.commons.lang.StringUtils.isBlank(fileName) ||
        (org.apache.commons.lang.StringUtils.isNotBlank(fileName) && fileExists(fileName)));
    validator.messageSupplier = (content) -> FILE_DOES_NOT_EXISTS_ERROR_MESSAGE;
    return validator;
  }

  private void createLabel(Composite container, String text) {
    Label label = new Label(container, SWT.NONE);
    label.setText(text);
    // Labels keep their natural width and are left-aligned, leaving extra space to the grabbing
    // text fields.
    GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.CENTER).applyTo(label);
  }

  private void createBrowser(Composite container, SelectionAdapter selectionListener) {
    Button button = new Button(container, SWT.PUSH);
    button.setText(BROWSE_CAPTION);
    // Aligned to the end of its cell so Browse buttons line up on the right.
    GridDataFactory.swtDefaults().align(SWT.END, SWT.CENTER).applyTo(button);
    button.addSelectionListener(selectionListener);
  }

  public File getArtifactFile() {
    // Built from the listener's copy; it is null until some listened field has changed.
    return new File(artifactPath);
  }

  public Optional<File> getPomFile() {
    File pomFile = null;
    // A blank or missing POM path gives an empty Optional; the path is trimmed before being
    // checked.
    if (pomPath != null && org.apache.commons.lang.StringUtils.isNotBlank(pomPath)) {
      pomFile = new File(pomPath.trim());
      if (!pomFile.exists()) {
        return Optional.empty();
      }
    }
    return Optional.ofNullable(pomFile);
  }

  public MavenDependency getArtifact() {
    // Group and version here already include the hint fallback made by the listener.
    PojoMavenDependencyBuilder artifactBuilder = PojoMavenDependencyBuilder.newInstance()
        .withArtifactId(artifactId)
        .withGroupId(groupId)
        .withVersion(version)
        .withType(FilenameUtils.getExtension(artifactPath));
    // A blank classifier is left off the dependency rather than set to an empty value.
    if (org.apache.commons.lang.StringUtils.isNotBlank(classifier)) {
      artifactBuilder.withClassifier(classifier);
    }
    artifactBuilder.beingShared(this.sharedLibrary);
    return artifactBuilder.build();
  }

}
