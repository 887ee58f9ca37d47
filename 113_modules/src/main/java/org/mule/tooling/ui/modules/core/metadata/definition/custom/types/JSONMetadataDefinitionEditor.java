/*
 * Defines a custom JSON metadata type from either a JSON schema or a JSON example file, chosen by
 * a mode combo and a path field or file picker. Each path or mode change rebuilds the shared
 * resources list, recomputes metadata through the selected mode object, redraws the details tree,
 * validates and records a change. The two mode objects are inner classes that read the editor's
 * resources and key, so they always work on the current selection. applyChanges copies the chosen
 * file, plus its schema dependencies in Schema mode, into the project resource folder named by the
 * mode.
 */
package org.mule.tooling.ui.modules.core.metadata.definition.custom.types;

import com.google.common.base.Preconditions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.mule.metadata.api.TypeWriter;
import org.mule.metadata.api.annotation.TypeAnnotation;
import org.mule.metadata.api.model.AnyType;
import org.mule.metadata.api.model.ArrayType;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectType;
import org.mule.metadata.json.api.JsonTypeLoader;
import org.mule.tooling.client.metadata.MetadataTypeFormat;
import org.mule.tooling.client.metadata.MetadataTypeOrigin;
import org.mule.tooling.client.metadata.MetadataTypeProxy;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.io.MuleResourceUtils;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.metadata.MetadataTypeGraphicalChildrenProvider;
import org.mule.tooling.metadata.annotations.ContentAnnotation;
import org.mule.tooling.metadata.annotations.ExamplePathAnnotation;
import org.mule.tooling.metadata.annotations.FormatAnnotation;
import org.mule.tooling.metadata.annotations.OriginAnnotation;
import org.mule.tooling.metadata.annotations.PathAnnotation;
import org.mule.tooling.metadata.types.utils.DataWeaveMetadataTypeWriter;
import org.mule.tooling.metadata.utils.MetadataUtils;
import org.mule.tooling.mule.json.schemas.JsonSchemaUtils;
import org.mule.tooling.ui.modules.core.metadata.definition.ChangeManager;
import org.mule.tooling.ui.modules.core.metadata.definition.IMetadataDefinitionValidator;
import org.mule.tooling.ui.modules.core.metadata.definition.MetadataResult;
import org.mule.tooling.ui.modules.core.metadata.definition.OnValidationMessage;
import org.mule.tooling.ui.widgets.listener.IdleModifyEventListener;

public class JSONMetadataDefinitionEditor extends BaseMetadataDefinitionEditor {

  /**
   * The doubled single quotes are MessageFormat escapes, so the name appears quoted: {0} = b.json
   * gives 'b.json' already exists, ...
   */
  private static final String INVALID_JSON_DEPENDENCY_MESSAGE = "''{0}'' already exists, it is being used in the current schema as dependency";
  private final FromSchemaElement fromSchemaElement = new FromSchemaElement();
  private final FromExampleElement fromExampleElement = new FromExampleElement();
  /**
   * Schema comes first, so fillModeCombo makes it the default selection; the array is built by
   * field initializers, which run after super returns and before the constructor's createControl
   * call.
   */
  private final JSONModeElement[] modes = new JSONModeElement[] {fromSchemaElement, fromExampleElement};
  private Text filePath;
  private TreeViewer detailsTree;
  private ComboViewer modeComboViewer;
  /**
   * Holds the most recently computed type, empty when calculation failed; doValidate reads it to
   * decide whether a missing file is still acceptable.
   */
  private Optional<MetadataType> editedModel;
  private Label messageLabel;
  /**
   * Filled from the path field (zero or one entry) or the picker (possibly several), but only
   * element 0 feeds metadata and the schema path; starting empty makes getSchemaPath return "".
   */
  private List<Resource> resources = Collections.emptyList();

  public JSONMetadataDefinitionEditor(Composite parent, IMuleProject project, IMetadataDefinitionValidator editorValidator,
                                      ChangeManager changeManager, String key, OnValidationMessage onValidationMessage) {
    super(parent, project, editorValidator, changeManager, key, onValidationMessage);

    createControl(this);
  }

  @Override
  public MetadataResult calculateMetadata() {
    // Any failure in the mode's getMetadata, whether a precondition, an I/O error or a parse
    // error, becomes an invalid result; an empty path, for example, yields the text Error creating
    // metadata... followed by A JSON schema should be selected.
    try {
      return MetadataResult.from(getSelectedMode().getMetadata());
    } catch (Exception e) {
      return MetadataResult.from("Error creating metadata... \n" + e.getLocalizedMessage());
    }
  }

  @Override
  public void onRefresh() {
    refresh();
  }

  @Override
  public void doValidate() {
    // With a blank key, nothing is set or cleared, so any earlier message stays shown.
    if (StringUtils.isNotBlank(getKey())) {
      boolean validKey = getEditorValidator().isValidKey("#Custom Type#", getKey());
      if (!validKey) {
        getOnValidationMessage()
            .setValidationMessage(getEditorValidator().getValidationMessage("#Custom Type#", getKey(), "Type Id"));
      } else {
        // If the first resource resolves to a real file, validity comes from the computed
        // metadata; otherwise dependency conflicts come first, then a type already in editedModel,
        // for example one restored from cache, is accepted.
        String schemaPath = getSchemaPath();
        if (StringUtils.isNotBlank(schemaPath) && isExistingFile(schemaPath)) {
          MetadataResult result = getMetadata();
          if (result.isValid()) {
            getOnValidationMessage().clear();
          } else {
            getOnValidationMessage().setValidationMessage(result.getMessage());
          }
        } else {

          String errorMessage = validateDependencies();
          // validateDependencies returns null when there is no conflict, and isNotEmpty(null) is
          // false.
          if (StringUtils.isNotEmpty(errorMessage)) {
            getOnValidationMessage().setValidationMessage(errorMessage);
          } else if (editedModel.isPresent()) {
            getOnValidationMessage().clear();
          } else {
            getOnValidationMessage().setValidationMessage(MessageFormat.format("The selected {0} file does not exist",
                                                                               getSelectedMode().getLabel().toLowerCase()));
          }
        }
      }
    }
  }

  /**
   * Walks the same copy plan as applyChanges without writing anything and returns the message for
   * the first target file that already exists, or null. Only the selected file is renamed through
   * getUniqueFileName, so dependencies are checked under their own names. Example: /x/a.json
   * depending on /x/defs/b.json checks schemas/defs/b.json, and if it exists the result is
   * 'b.json' already exists, ...
   */
  private String validateDependencies() {
    final IFolder resourceFolder = getResourceFolder(getSelectedMode().getFolder());
    return Resource.getResourcesToCopyStream(resources)
        .map(resource -> {
          if (StringUtils.isNotBlank(resource.getPath())) {
            final File sourceFile = resource.getFile();
            final Set<File> resourcesToCopy = getSelectedMode().getResourcesToCopy(sourceFile);

            // Dependencies are placed relative to the selected file's folder, so the folder tree
            // below it is recreated under the mode folder.
            final Path rootPath = Paths.get(sourceFile.getParentFile().toURI());

            for (File currentResource : resourcesToCopy) {
              final Path currentPath = Paths.get(currentResource.getParentFile().toURI());
              final Path relativizePath = rootPath.relativize(currentPath);

              try (final InputStream content = new FileInputStream(currentResource)) {
                final IFolder currentFolder = resourceFolder.getFolder(relativizePath.toString());
                String uniqueName = currentResource.getName();
                if (sourceFile.equals(currentResource)) {
                  uniqueName = MuleResourceUtils.getUniqueFileName(currentFolder.getRawLocation().toFile(), uniqueName);
                }

                final IFile file = currentFolder.getFile(uniqueName);

                if (file.exists()) {
                  return MessageFormat.format(INVALID_JSON_DEPENDENCY_MESSAGE, uniqueName);
                }
              } catch (IOException exception) {
                MuleCorePlugin.logError("Error validating xsd dependencies", exception);
              }
            }
          }

          // A null here means no conflict for this resource; the nonNull filter drops it and
          // findFirst stops at the first real message.
          return null;
        })
        .filter(Objects::nonNull).findFirst().orElse(null);
  }


  @Override
  protected MetadataType filterMetadataType(MetadataType metadataType) {
    // Unwraps one array level to test the element type but returns the original type. An array of
    // JSON objects is kept as the array, while an array of strings, or a non-JSON object, gives
    // null.
    MetadataType temp = metadataType;
    if (temp instanceof ArrayType) {
      temp = ((ArrayType) metadataType).getType();
    }

    if (temp instanceof ObjectType && MetadataFormat.JSON.equals(temp.getMetadataFormat())) {
      return metadataType;
    }

    return null;
  }

  @Override
  protected MetadataTypeGraphicalChildrenProvider createMetaDataModelGraphicalChildrenProvider() {
    return new MetadataTypeGraphicalChildrenProvider();
  }


  /**
   * Widgets must exist before loadMode, which sets the combo and the path text. Listeners are
   * added last, so restoring a cached type does not trigger a refresh or a copy message.
   */
  protected void createControl(Composite parent) {

    GridLayoutFactory.fillDefaults().applyTo(parent);
    GridDataFactory.fillDefaults().grab(true, true).applyTo(parent);

    createKey(parent);

    final Composite wrapper = new Composite(parent, SWT.NONE);
    GridLayoutFactory.fillDefaults().spacing(0, 0).applyTo(wrapper);
    GridDataFactory.fillDefaults().grab(true, false).applyTo(wrapper);

    final Button openSchemaButton = createResourceSelector(wrapper);
    messageLabel = createMessageLabel(wrapper);

    // The type stored under the previous key seeds both the tree and the restored mode and path.
    editedModel = Optional.ofNullable(getMetadataTypeFromCache(getPreviousKey()));

    detailsTree = createDetailsTree(parent, editedModel);

    loadMode(editedModel);

    createUIListeners(wrapper, openSchemaButton);
  }

  private Button createResourceSelector(Composite parent) {
    final Composite wrapper = new Composite(parent, SWT.NONE);
    GridLayoutFactory.fillDefaults().numColumns(3).applyTo(wrapper);
    GridDataFactory.fillDefaults().grab(true, false).applyTo(wrapper);

    createModeViewer(wrapper);

    filePath = new Text(wrapper, SWT.BORDER | SWT.SINGLE);
    GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(filePath);
    filePath.setMessage("Select your JSON schema file");

    final Button openSchemaButton = new Button(wrapper, SWT.PUSH);
    GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).applyTo(openSchemaButton);
    openSchemaButton.setText("...");

    return openSchemaButton;
  }

  /**
   * Restores the mode and path from a cached type's annotations. A type without an
   * OriginAnnotation throws. EXAMPLE or WEAVE origin selects Example mode, matching the WEAVE
   * origin that FromExampleElement writes, and any other origin selects Schema. A PathAnnotation
   * takes precedence over an ExamplePathAnnotation.
   */
  private void loadMode(Optional<MetadataType> maybeMetadataType) {
    if (maybeMetadataType.isPresent()) {
      MetadataType metadataType = maybeMetadataType.get();
      final Optional<OriginAnnotation> maybeOriginAnnotation = metadataType.getAnnotation(OriginAnnotation.class);
      final Optional<PathAnnotation> maybePathAnnotation = metadataType.getAnnotation(PathAnnotation.class);
      final Optional<ExamplePathAnnotation> maybeExamplePathAnnotation = metadataType.getAnnotation(ExamplePathAnnotation.class);

      final OriginAnnotation originAnnotation =
          maybeOriginAnnotation.orElseThrow(() -> new RuntimeException("Invalid origin"));
      boolean isExample = originAnnotation.getOrigin().equals(MetadataTypeOrigin.EXAMPLE)
          || originAnnotation.getOrigin().equals(MetadataTypeOrigin.WEAVE);
      modeComboViewer.setSelection(new StructuredSelection(isExample ? fromExampleElement : fromSchemaElement));

      if (maybePathAnnotation.isPresent() || maybeExamplePathAnnotation.isPresent()) {
        String resourcePath = maybePathAnnotation.map(PathAnnotation::getPath)
            .orElseGet(() -> (maybeExamplePathAnnotation.get().getPath()));
        filePath.setText(resourcePath);

        // A path that Resource.create cannot represent leaves resources empty.
        resources = Resource.create(resourcePath, getMuleProject()).map(Collections::singletonList)
            .orElse(Collections.emptyList());
      }
    }
  }

  private void createUIListeners(Composite wrapper, Button openSchemaButton) {
    // File path listener
    filePath.addModifyListener(new IdleModifyEventListener(new ModifyListener() {

      @Override
      public void modifyText(ModifyEvent e) {
        // Typed text replaces the resources with at most one entry before the copy notice and the
        // refresh use them.
        String resourcePath = filePath.getText();
        resources = Resource.create(resourcePath, getMuleProject())
            .map(Collections::singletonList)
            .orElse(Collections.emptyList());

        checkFilesToCopy(getSelectedMode());
        refresh();
      }

    }, wrapper));

    modeComboViewer.addSelectionChangedListener(new ISelectionChangedListener() {

      @Override
      public void selectionChanged(SelectionChangedEvent event) {
        // Switching mode discards the path and resources, since a file picked for one mode is not
        // valid input for the other; setText also raises a modify event for the listener above.
        final JSONModeElement mode = getSelectedMode();
        filePath.setText("");
        filePath.setMessage(mode.getMessage());
        messageLabel.setText("");
        resources = Collections.emptyList();
        refresh();
      }
    });

    openSchemaButton.addSelectionListener(new SelectionAdapter() {

      public void widgetSelected(SelectionEvent e) {
        // The two filter names pair with the two patterns: JSON files first, then all files.
        final List<String> result = filePickerButtonPressed(false,
                                                            new String[] {"JSON " + getSelectedMode().getLabel(), "All Files (*.*)"},
                                                            new String[] {"*.json", "*.*"},
                                                            wrapper.getShell());

        if (!result.isEmpty()) {
          final JSONModeElement mode = getSelectedMode();

          messageLabel.setText("");
          // Picked paths that Resource.create rejects are silently dropped.
          resources = result.stream()
              .map(f -> Resource.create(f, getMuleProject()))
              .filter(Optional::isPresent)
              .map(Optional::get)
              .collect(Collectors.toList());

          // The label is cleared first because checkFilesToCopy only writes when there is
          // something to copy.
          checkFilesToCopy(mode);

          // Setting the text raises the path field's modify event, whose listener rebuilds
          // resources from this text and refreshes.
          filePath.setText(getFileTextFromSelectedResources(resources, mode.getFolder()));
        }
      }
    });
  }

  /**
   * The tree is refreshed first because it updates editedModel, which validate then reads.
   */
  private void refresh() {
    refreshDetailsTree();

    validate();
    recordChange();
  }

  private void refreshDetailsTree() {
    MetadataResult result = calculateMetadata();
    editedModel = Optional.ofNullable(result.getMetadataType());
    detailsTree.setInput(getRoot(editedModel));
    // Four levels show nested objects without expanding the whole type.
    detailsTree.expandToLevel(4);
  }

  private void createModeViewer(Composite wrapper) {
    modeComboViewer = new ComboViewer(wrapper);
    GridDataFactory.swtDefaults().applyTo(modeComboViewer.getControl());
    modeComboViewer.setContentProvider(new ArrayContentProvider());
    modeComboViewer.setLabelProvider(new LabelProvider() {

      @Override
      public String getText(Object element) {
        JSONModeElement mode = (JSONModeElement) element;
        return mode.getLabel();
      }

    });

    fillModeCombo();
  }

  private JSONModeElement getSelectedMode() {
    // The combo gets a selection in fillModeCombo, so the first element is a mode, not null, in
    // normal use.
    StructuredSelection selection = (StructuredSelection) modeComboViewer.getSelection();
    return (JSONModeElement) selection.getFirstElement();
  }

  private void fillModeCombo() {
    modeComboViewer.setInput(modes);
    modeComboViewer.setSelection(new StructuredSelection(modes[0]));
  }

  private boolean isExistingFile(String schemaPath) {
    // True only when the first resource resolves to an existing file that is not a directory.
    final File resolvedFile = !resources.isEmpty() ? resolvePath(getMuleProject(), resources.get(0)) : null;
    return resolvedFile != null && resolvedFile.exists() && !resolvedFile.isDirectory();
  }

  private String getSchemaPath() {
    return resources.isEmpty() ? "" : resources.get(0).getPath();
  }

  /**
   * Adds the set of files that must be copied alongside a chosen file.
   */
  private interface JSONModeElement extends ModeElement {

    Set<File> getResourcesToCopy(File file);
  }

  private final class FromSchemaElement implements JSONModeElement {

    private static final String FROM_SCHEMA_LABEL = "Schema";
    private static final String FROM_SCHEMA_MESSAGE = "Select your JSON schema file";

    @Override
    public String getLabel() {
      return FROM_SCHEMA_LABEL;
    }

    @Override
    public String getMessage() {
      return FROM_SCHEMA_MESSAGE;
    }

    @Override
    public String getFolder() {
      return "schemas";
    }

    @Override
    public MetadataType getMetadata() throws FileNotFoundException, IOException {
      final Map<Class<? extends TypeAnnotation>, TypeAnnotation> annotations = new HashMap<>();

      final String schemaPath = getSchemaPath();
      Objects.requireNonNull(schemaPath);

      Preconditions.checkArgument(!schemaPath.isEmpty(), "A JSON schema should be selected");

      final String schemaAbsolutePath = resolvePath(getMuleProject(), resources.get(0)).getAbsolutePath();

      final String schemaContent = MetadataUtils.getSelectedFileContent(schemaAbsolutePath);
      Preconditions.checkArgument(!schemaContent.isEmpty(), "Schema should not be empty");

      final JsonTypeLoader loader = new JsonTypeLoader(new File(schemaAbsolutePath));
      final Optional<MetadataType> maybeMetadataType = loader.load(null);
      final MetadataType metadataType =
          maybeMetadataType.orElseThrow(() -> new IllegalArgumentException("The provided JSON could not be parsed as JSON Schema"));
      if (metadataType instanceof AnyType) {
        throw new IllegalArgumentException("The provided JSON could not be parsed as JSON Schema");
      }

      annotations.put(FormatAnnotation.class, new FormatAnnotation(MetadataTypeFormat.APPLICATION_JSON));
      annotations.put(OriginAnnotation.class, new OriginAnnotation(MetadataTypeOrigin.SCHEMA));
      annotations.put(PathAnnotation.class, new PathAnnotation(getResourcePath(resources.get(0), getFolder())));
      return MetadataTypeProxy.proxying(metadataType, annotations);
    }

    @Override
    public Set<File> getResourcesToCopy(File file) {
      final Set<File> dependencies = JsonSchemaUtils.getDependencies(file);
      // The schema itself is added to its dependency set, so copying and conflict checks cover it
      // too.
      dependencies.add(file);
      return dependencies;
    }
  }

  private final class FromExampleElement implements JSONModeElement {

    private static final String FROM_EXAMPLE_LABEL = "Example";
    private static final String FROM_EXAMPLE_MESSAGE = "Select your JSON example file";

    @Override
    public String getLabel() {
      return FROM_EXAMPLE_LABEL;
    }

    @Override
    public String getMessage() {
      return FROM_EXAMPLE_MESSAGE;
    }

    @Override
    public String getFolder() {
      return "examples";
    }

    @Override
    public MetadataType getMetadata() throws FileNotFoundException, IOException {
      final Map<Class<? extends TypeAnnotation>, TypeAnnotation> annotations = new HashMap<>();

      final String examplePath = getSchemaPath();
      Objects.requireNonNull(examplePath);

      Preconditions.checkArgument(!examplePath.isEmpty(), "A JSON example should be selected");

      final String exampleAbsolutePath = resolvePath(getMuleProject(), resources.get(0)).getAbsolutePath();

      MetadataType metadataType = MetadataUtils.createMetadataFromJsonExample(exampleAbsolutePath);

      annotations.put(FormatAnnotation.class, new FormatAnnotation(MetadataTypeFormat.APPLICATION_JSON));
      annotations.put(OriginAnnotation.class, new OriginAnnotation(MetadataTypeOrigin.WEAVE));
      annotations.put(ExamplePathAnnotation.class, new ExamplePathAnnotation(getResourcePath(resources.get(0), getFolder())));

      final TypeWriter typeWriter = new DataWeaveMetadataTypeWriter(getKey());
      annotations.put(ContentAnnotation.class, new ContentAnnotation(typeWriter.toString(metadataType)));
      return MetadataTypeProxy.proxying(metadataType, annotations);
    }

    @Override
    public Set<File> getResourcesToCopy(File file) {
      // An example has no dependencies, so only the file itself is copied.
      return Collections.singleton(file);
    }
  }

  private void checkFilesToCopy(ModeElement mode) {
    // When there is nothing to report, the label is left unchanged.
    Resource.getResourcesToCopyMessage(resources)
        .ifPresent(message -> messageLabel.setText(message + " will be copied to src/main/resources/" + mode.getFolder()));
  }

  /**
   * For each resource from Resource.getResourcesToCopyStream, this creates each needed subfolder
   * and writes each file under the name from getUniqueFileName. Example: in Schema mode, /x/a.json
   * with /x/defs/b.json becomes schemas/a.json and schemas/defs/b.json under the mode's resource
   * folder. A failure on one file is logged, and the others are still copied.
   */
  @Override
  public void applyChanges() {
    final IFolder resourceFolder = getResourceFolder(getSelectedMode().getFolder());

    Resource.getResourcesToCopyStream(resources).forEach(resource -> {
      final File sourceFile = resource.getFile();
      final Set<File> resourcesToCopy = getSelectedMode().getResourcesToCopy(sourceFile);

      final Path rootPath = Paths.get(sourceFile.getParentFile().toURI());

      for (File currentResource : resourcesToCopy) {
        final Path currentPath = Paths.get(currentResource.getParentFile().toURI());
        final Path relativizePath = rootPath.relativize(currentPath);
        try (final InputStream content = new FileInputStream(currentResource)) {
          final IFolder currentFolder = resourceFolder.getFolder(relativizePath.toString());
          MuleResourceUtils.create(currentFolder);

          final String uniqueFileName =
              MuleResourceUtils.getUniqueFileName(currentFolder.getRawLocation().toFile(), currentResource.getName());
          MuleResourceUtils.createFile(currentFolder, uniqueFileName, content);
        } catch (IOException | CoreException exception) {
          MuleCorePlugin.logError("Error copying resources", exception);
        }
      }
    });
  }
}
