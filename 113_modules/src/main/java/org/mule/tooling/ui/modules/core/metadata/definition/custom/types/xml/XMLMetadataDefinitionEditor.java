/*
 * Provides an SWT editor for a custom XML metadata type, built from either XML schema files or XML
 * example files depending on the mode chosen in a combo. The user types comma-separated paths or
 * picks files, and each change rebuilds the shared resources list. A refresh then parses those
 * resources into a schema type system, refills the root element combo, validates, and redraws the
 * details tree. Every use of a mode object goes through getSelectedMode, which first pushes the
 * current resources, root element and project into it. When changes are applied, each resource
 * needing a copy is written, along with its related files, into the mode's folder under the
 * project resources.
 */
package org.mule.tooling.ui.modules.core.metadata.definition.custom.types.xml;

import static java.text.MessageFormat.format;
import static java.util.Collections.emptyList;
import static java.util.Optional.ofNullable;
import static java.util.stream.Collectors.toList;
import static org.apache.commons.lang.StringUtils.isNotBlank;
import static org.apache.commons.lang.StringUtils.isNotEmpty;
import static org.mule.tooling.core.io.MuleResourceUtils.getUniqueFileName;
import static org.mule.tooling.core.io.MuleResourceUtils.skipBOM;
import static org.mule.tooling.mule.xml.schemas.XmlSchemaUtils.getSchemaTypeSystem;
import static org.mule.tooling.ui.modules.core.metadata.definition.custom.types.Resource.create;
import static org.mule.tooling.ui.modules.core.metadata.definition.custom.types.Resource.getResourcesToCopyMessage;
import static org.mule.tooling.ui.modules.core.metadata.definition.custom.types.Resource.getResourcesToCopyStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import javax.xml.namespace.QName;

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
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.mule.metadata.api.model.ArrayType;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectType;
import org.mule.tooling.client.metadata.MetadataTypeOrigin;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.io.MuleResourceUtils;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.metadata.MetadataTypeGraphicalChildrenProvider;
import org.mule.tooling.metadata.annotations.ElementAnnotation;
import org.mule.tooling.metadata.annotations.OriginAnnotation;
import org.mule.tooling.metadata.annotations.PathAnnotation;
import org.mule.tooling.mule.xml.exception.MuleXmlException;
import org.mule.tooling.mule.xml.schemas.MuleSchemaGlobalElement;
import org.mule.tooling.mule.xml.schemas.MuleSchemaTypeSystem;
import org.mule.tooling.ui.modules.core.metadata.definition.ChangeManager;
import org.mule.tooling.ui.modules.core.metadata.definition.IMetadataDefinitionValidator;
import org.mule.tooling.ui.modules.core.metadata.definition.MetadataResult;
import org.mule.tooling.ui.modules.core.metadata.definition.OnValidationMessage;
import org.mule.tooling.ui.modules.core.metadata.definition.custom.types.BaseMetadataDefinitionEditor;
import org.mule.tooling.ui.modules.core.metadata.definition.custom.types.ModeElement;
import org.mule.tooling.ui.modules.core.metadata.definition.custom.types.Resource;
import org.mule.tooling.ui.widgets.listener.IdleModifyEventListener;

public class XMLMetadataDefinitionEditor extends BaseMetadataDefinitionEditor {

  /**
   * MessageFormat pattern in which the doubled single quotes print as literal quotes around the
   * path put in place of the argument.
   */
  public static final String INVALID_FILE_MESSAGE = "''{0}'' does not exist or is not a valid file";
  /**
   * Reported when a file that would be copied already exists in the target folder.
   */
  private static final String INVALID_XSD_DEPENDENCY_MESSAGE =
      "''{0}'' already exists, it is being used in the current schema as import or include dependency";
  /**
   * Stored in xmlErrorMessage when building the schema type system throws MuleXmlException.
   */
  private static final String INVALID_XML_MESSAGE = "Invalid XML file. Check encoding and/or characters format";

  private XMLModeElement fromSchemaElement = new FromSchemaElement();
  private XMLModeElement fromExampleElement = new FromExampleElement();
  /**
   * Input of the mode combo; fillModeCombo selects modes[0], so schema mode is the default, and
   * loadMode chooses between these same two instances.
   */
  private XMLModeElement[] modes = {fromSchemaElement, fromExampleElement};

  private Text filePath;
  private ComboViewer rootElement;
  private Composite rootElementWrapper;
  private StructuredViewer modeComboViewer;

  private Label messageLabel;
  private TreeViewer detailsTree;
  /**
   * Null means the last schema parse succeeded; updateRootElement resets it on every run and
   * doValidate reports it.
   */
  private String xmlErrorMessage;
  /**
   * Last computed or cached metadata; while present, doValidate clears path and metadata errors
   * instead of showing them.
   */
  private Optional<MetadataType> editedModel;
  /**
   * Reassigned rather than changed in place by the listeners; the modify listener assigns a fresh
   * ArrayList before adding, because the initial emptyList value rejects additions.
   */
  private List<Resource> resources = emptyList();

  public XMLMetadataDefinitionEditor(Composite parent, IMuleProject project, IMetadataDefinitionValidator editorValidator,
                                        ChangeManager changeManager, String key, OnValidationMessage onValidationMessage) {
    super(parent, project, editorValidator, changeManager, key, onValidationMessage);

    xmlErrorMessage = null;

    // Builds the controls directly into this composite.
    createControl(this);
  }

  @Override
  public MetadataResult calculateMetadata() {
    try {
      MetadataType metadataType = getSelectedMode().getMetadata();
      return MetadataResult.from(metadataType);
    } catch (Exception e) {
      return MetadataResult.from(e.getLocalizedMessage());
    }
  }

  protected void createControl(Composite parent) {
    GridLayoutFactory.fillDefaults().applyTo(parent);
    GridDataFactory.fillDefaults().grab(true, true).applyTo(parent);

    createKey(parent);

    final Composite wrapper = new Composite(parent, SWT.NONE);
    GridLayoutFactory.fillDefaults().spacing(0, 0).applyTo(wrapper);
    GridDataFactory.fillDefaults().grab(true, false).applyTo(wrapper);

    Button openSchemaButton = createResourceSelector(wrapper);

    messageLabel = createMessageLabel(wrapper);
    createRootElementSection(wrapper);
    // Restores the type cached under the previous key, or an empty Optional when none is cached.
    editedModel = ofNullable(getMetadataTypeFromCache(getPreviousKey()));
    detailsTree = createDetailsTree(parent, editedModel);

    // Runs before createUIListeners, so setting the mode selection and the path text here fires
    // neither the listener that clears the path nor a refresh.
    loadMode(editedModel);

    createUIListeners(wrapper, openSchemaButton);
  }

  private void createRootElementSection(final Composite wrapper) {
    rootElementWrapper = new Composite(wrapper, SWT.NONE);
    GridLayoutFactory.fillDefaults().numColumns(2).applyTo(rootElementWrapper);
    GridDataFactory.fillDefaults().span(3, 1).grab(true, false).applyTo(rootElementWrapper);
    final Label rootLabel = new Label(rootElementWrapper, SWT.NONE);
    GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).applyTo(rootLabel);
    rootLabel.setText("Root Element Name");
    // Read only, so the root can only be one of the global elements taken from the parsed schemas.
    rootElement = new ComboViewer(rootElementWrapper, SWT.READ_ONLY);
    GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER)
        .applyTo(rootElement.getControl());
    rootElement.setContentProvider(ArrayContentProvider.getInstance());
    rootElement.setLabelProvider(new RootElementLabelProvider());
  }

  private Button createResourceSelector(final Composite parent) {
    final Composite wrapper = new Composite(parent, SWT.NONE);
    GridLayoutFactory.fillDefaults().numColumns(3).applyTo(wrapper);
    GridDataFactory.fillDefaults().grab(true, false).applyTo(wrapper);

    createModeViewer(wrapper);

    filePath = new Text(wrapper, SWT.SINGLE | SWT.BORDER);
    GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(filePath);
    // Works this early because createModeViewer has already selected the default mode.
    filePath.setMessage(getCurrentSelectedMode().getMessage());

    final Button openSchemaButton = new Button(wrapper, SWT.PUSH);
    GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).applyTo(openSchemaButton);
    openSchemaButton.setText("...");
    return openSchemaButton;
  }

  @Override
  public void onRefresh() {
    refresh();
  }

  /**
   * Fills the controls from the restored type's annotations. A missing origin or element
   * annotation throws a RuntimeException out of the constructor, and any origin other than EXAMPLE
   * selects schema mode.
   */
  private void loadMode(Optional<MetadataType> maybeMetadataType) {
    if (maybeMetadataType.isPresent()) {
      MetadataType metadataType = maybeMetadataType.get();

      Optional<OriginAnnotation> maybeOriginAnnotation = metadataType.getAnnotation(OriginAnnotation.class);
      Optional<PathAnnotation> maybePathAnnotation = metadataType.getAnnotation(PathAnnotation.class);
      Optional<ElementAnnotation> maybeRootElementAnnotation = metadataType.getAnnotation(ElementAnnotation.class);

      OriginAnnotation originAnnotation =
          maybeOriginAnnotation.orElseThrow(() -> new RuntimeException("Invalid origin"));
      ElementAnnotation rootElementAnnotation =
          maybeRootElementAnnotation.orElseThrow(() -> new RuntimeException("Invalid root element"));
      boolean isExample = originAnnotation.getOrigin().equals(MetadataTypeOrigin.EXAMPLE);
      boolean isWeave = originAnnotation.getOrigin().equals(MetadataTypeOrigin.WEAVE);

      modeComboViewer
          .setSelection(new StructuredSelection(isExample ? fromExampleElement : fromSchemaElement));

      if (maybePathAnnotation.isPresent()) {
        String resourcePath = maybePathAnnotation.get().getPath();

        filePath.setText(resourcePath);

        // Only the single path stored in the annotation is restored; if Resource.create cannot
        // resolve it, resources becomes empty.
        resources = create(resourcePath, getMuleProject()).map(r -> Collections.singletonList(r)).orElse(emptyList());
      }

      String selectedRootElement = rootElementAnnotation.getElement();

      if (isNotBlank(selectedRootElement)) {
        // Refills the combo, which selects the first global element; the saved name then replaces
        // that choice, or the selection is cleared when no element matches.
        updateRootElement();

        MuleSchemaGlobalElement muleSchemaGlobalElement = findElement(selectedRootElement);
        rootElement.setSelection(muleSchemaGlobalElement != null
            ? new StructuredSelection(muleSchemaGlobalElement)
            : StructuredSelection.EMPTY);
      }

    }
  }


  private void createUIListeners(Composite wrapper, Button openSchemaButton) {
    // Rebuilds resources from the text on each edit, through IdleModifyEventListener tied to the
    // wrapper.
    filePath.addModifyListener(new IdleModifyEventListener(new ModifyListener() {

      @Override
      public void modifyText(final ModifyEvent e) {
        final String[] selectedResources = filePath.getText().split(",");
        // Blank entries are dropped but entries are not trimmed; for example "a.xsd,,b.xsd" yields
        // "a.xsd" and "b.xsd", while "a.xsd, b.xsd" keeps the leading space in " b.xsd".
        List<String> selectedResourcesList =
            Arrays.stream(selectedResources).filter(resource -> isNotBlank(resource)).collect(toList());
        resources = new ArrayList<>();

        for (String resourcePath : selectedResourcesList) {
          // Paths that Resource.create cannot resolve are left out without any message.
          Resource.create(resourcePath, getMuleProject()).ifPresent(r -> resources.add(r));
        }

        try {
          checkFilesToCopy(getSelectedMode());
          refresh();
        } catch (Throwable t) {
          MuleCorePlugin.logError("Error refreshing XML custom metadata dialog status", t);
        }
      }
    }, wrapper));

    openSchemaButton.addSelectionListener(new SelectionAdapter() {

      @Override
      public void widgetSelected(SelectionEvent e) {
        // The picker's multi-selection and extension filters come from the current mode.
        List<String> result = filePickerButtonPressed(getSelectedMode().isAllowsMultiple(),
                                                      getSelectedMode().getValidExtensionsFilterNames(),
                                                      getSelectedMode().getValidExtensions(), wrapper.getShell());

        // An empty result, as from a cancelled dialog, leaves all state unchanged.
        if (!result.isEmpty()) {
          final ModeElement mode = getSelectedMode();
          // Cleared first because checkFilesToCopy only writes the label when there is something
          // to copy.
          messageLabel.setText("");

          resources = result.stream()
              .map(f -> Resource.create(f, XMLMetadataDefinitionEditor.this.getMuleProject()))
              .filter(Optional::isPresent).map(Optional::get).collect(toList());

          // It could have resources to copy
          checkFilesToCopy(mode);
          // Setting the text raises an SWT modify event for the listener registered above.
          filePath.setText(getFileTextFromSelectedResources(resources, mode.getFolder()));
        }
      }
    });


    // A mode change clears the path, message and resources, so files chosen for one mode are not
    // carried into the other, and refresh then runs with no resources.
    modeComboViewer.addSelectionChangedListener(new ISelectionChangedListener() {

      @Override
      public void selectionChanged(SelectionChangedEvent event) {
        final XMLModeElement mode = getSelectedMode();
        filePath.setText("");
        filePath.setMessage(mode.getMessage());
        messageLabel.setText("");
        resources = emptyList();
        refresh();
      }
    });

    addRootElementSelectionListener();
  }

  /**
   * updateRootElement runs first so the root combo and xmlErrorMessage are current before validate
   * reads them; the tree and the recorded change follow from the validated state.
   */
  private void refresh() {
    updateRootElement();
    validate();
    refreshDetailsTree();
    recordChange();
  }

  /**
   * Unwraps one level of array and accepts only XML object types. For example, an array of XML
   * objects yields the element object type, while a JSON object yields null.
   */
  @Override
  protected MetadataType filterMetadataType(MetadataType metadataType) {
    MetadataType temp = metadataType;
    if (temp instanceof ArrayType)
      temp = ((ArrayType) metadataType).getType();
    if (temp instanceof ObjectType && MetadataFormat.XML.equals(temp.getMetadataFormat())) {
      return temp;
    }
    return null;
  }


  private void refreshDetailsTree() {
    // A failed calculation leaves editedModel empty, which lets doValidate show path and metadata
    // errors again.
    editedModel = ofNullable(calculateMetadata().getMetadataType());
    detailsTree.setInput(getRoot(editedModel));
    detailsTree.expandToLevel(4);
  }

  private void createModeViewer(Composite wrapper) {
    modeComboViewer = new ComboViewer(wrapper);
    GridDataFactory.swtDefaults().applyTo(modeComboViewer.getControl());
    modeComboViewer.setContentProvider(new ArrayContentProvider());
    modeComboViewer.setLabelProvider(new LabelProvider() {

      @Override
      public String getText(Object element) {
        ModeElement mode = (ModeElement) element;
        return mode.getLabel();
      }
    });
    fillModeCombo();
  }

  /**
   * Returns the combo selection as it is, without pushing resources, root or project into it.
   */
  private XMLModeElement getCurrentSelectedMode() {
    StructuredSelection selection = (StructuredSelection) modeComboViewer.getSelection();
    XMLModeElement currentMode = (XMLModeElement) selection.getFirstElement();
    return currentMode;
  }

  /**
   * This will retrieve the real mode, setting the current root element name
   * 
   * @return The current selected mode element
   */
  private XMLModeElement getSelectedMode() {
    final XMLModeElement currentMode = getCurrentSelectedMode();
    // Only the first resource supplies the resource path. When resources is empty, the mode keeps
    // whatever path and resources it was given before.
    if (!resources.isEmpty()) {
      currentMode.setResourcePath(getResourcePath(resources.get(0), currentMode.getFolder()));
      currentMode.setSelectedResources(resources);
    }
    // Null when no root element is selected.
    currentMode.setSelectedRoot(getRootName());
    currentMode.setMuleProject(getMuleProject());
    return currentMode;
  }

  private void fillModeCombo() {
    modeComboViewer.setInput(modes);
    modeComboViewer.setSelection(new StructuredSelection(modes[0]));
  }

  @Override
  public void doValidate() {
    boolean validKey = getEditorValidator().isValidKey("#Custom Type#", getKey());
    if (!validKey) {
      getOnValidationMessage().setValidationMessage(getEditorValidator().getValidationMessage("#Custom Type#", getKey(), "Type Id"));
    } else {

      String errorMessage = validateSelectedPaths();
      if (isNotEmpty(errorMessage)) {
        // A previously valid model hides path errors.
        if (editedModel.isPresent()) {
          getOnValidationMessage().clear();
        } else {
          getOnValidationMessage().setValidationMessage(errorMessage);
        }
      } else {
        errorMessage = validateDependencies();
        if (isNotEmpty(errorMessage)) {
          getOnValidationMessage().setValidationMessage(errorMessage);
        } else {
          if (isNotEmpty(xmlErrorMessage)) {
            getOnValidationMessage().setValidationMessage(xmlErrorMessage);
          } else {
            final QName rootElement = getRootName();
            // A missing root only counts when resources were given; with none, validation falls
            // through to the metadata check.
            if (rootElement == null && !resources.isEmpty()) {
              getOnValidationMessage().setValidationMessage("No XML root element selected");
            } else {
              final MetadataResult result = getMetadata();
              if (result.isValid()) {
                getOnValidationMessage().clear();
              } else {
                // As with path errors, an existing model suppresses the metadata error.
                if (editedModel.isPresent()) {
                  getOnValidationMessage().clear();
                } else {
                  getOnValidationMessage().setValidationMessage(result.getMessage());
                }
              }
            }
          }
        }
      }
    }
  }

  /**
   * Null when the combo has no selection.
   */
  private QName getRootName() {
    StructuredSelection selection = (StructuredSelection) rootElement.getSelection();
    MuleSchemaGlobalElement globalElement = ((MuleSchemaGlobalElement) selection.getFirstElement());
    if (globalElement != null) {
      return globalElement.getName();
    }
    return null;
  }

  /**
   * Returns the message for the first non-blank resource that is missing or is a directory, and
   * null when all pass or the list is empty.
   */
  private String validateSelectedPaths() {
    for (Resource resource : this.resources) {
      if (isNotBlank(resource.getPath())) {
        File f = resolvePath(getMuleProject(), resource);
        if (!f.exists()) {
          return format(INVALID_FILE_MESSAGE, resource.getPath());
        }

        if (f.isDirectory()) {
          return format(INVALID_FILE_MESSAGE, resource.getPath());
        }
      }
    }
    return null;
  }

  /**
   * Simulates the copy done by applyChanges and reports the first target file that already exists;
   * findFirst on the lazy stream stops at the first resource that returns a message.
   */
  private String validateDependencies() {
    final IFolder resourceFolder = getResourceFolder(getSelectedMode().getFolder());

    return getResourcesToCopyStream(resources).map(resource -> {
      File sourceFile = resource.getFile();
      Set<File> resourcesToCopy = getSelectedMode().getResourcesToCopy(sourceFile);
      // Related files keep their folder structure relative to the source file's folder. For
      // example, source dir/a.xsd with dependency dir/inc/b.xsd relativizes to "inc", so b.xsd
      // targets the inc subfolder of the resource folder.
      Path rootPath = Paths.get(sourceFile.getParentFile().toURI());
      String existsMessage;

      for (File currentResource : resourcesToCopy) {
        Path currentPath = Paths.get(currentResource.getParentFile().toURI());
        Path relativizePath = rootPath.relativize(currentPath);

        // An IOException on opening a file is logged and that file is skipped, so it cannot
        // produce a message.
        try (InputStream content = new FileInputStream(currentResource)) {
          IFolder currentFolder = resourceFolder.getFolder(relativizePath.toString());
          String uniqueName = currentResource.getName();

          // Only the selected source file is given a unique name, so only its related files can
          // collide by their own name.
          if (sourceFile.equals(currentResource)) {
            uniqueName = MuleResourceUtils.getUniqueFileName(currentFolder.getRawLocation().toFile(), uniqueName);
          }

          IFile file = currentFolder.getFile(uniqueName);

          if (file.exists()) {
            existsMessage = MessageFormat.format(INVALID_XSD_DEPENDENCY_MESSAGE, uniqueName);
            return existsMessage;
          }
        } catch (IOException e) {
          MuleCorePlugin.logError("Error validating xsd dependencies", e);
        }
      }

      return null;
    }).filter(Objects::nonNull).findFirst().orElse(null);
  }


  /**
   * Replaces the combo input and selects the first global element, which overwrites any earlier
   * choice. A null type system leaves the combo untouched, a MuleXmlException sets the message
   * read by doValidate, and any other exception is only logged.
   */
  private void updateRootElement() {
    try {
      xmlErrorMessage = null;
      MuleSchemaTypeSystem schemaTypeSystem = extractSchemas();
      if (schemaTypeSystem != null) {
        final MuleSchemaGlobalElement[] globalElements = schemaTypeSystem.globalElements();
        rootElement.setInput(globalElements);
        if (globalElements.length > 0) {
          rootElement.setSelection(new StructuredSelection(globalElements[0]));
        }
        rootElement.refresh();
        // Lays out again so the combo resizes to the new element names.
        rootElementWrapper.layout(true, true);
      }
    } catch (MuleXmlException e) {
      xmlErrorMessage = INVALID_XML_MESSAGE;
    } catch (Exception e) {
      MuleCorePlugin.logError("Unexpected error while loading schema", e);
    }
  }

  /**
   * Matches by QName.toString, which has the form {namespace}local for namespaced names, so the
   * saved string must use that form. Returns null when the combo has no input or nothing matches.
   */
  private MuleSchemaGlobalElement findElement(String selectedRootElement) {
    MuleSchemaGlobalElement element = null;
    Object input = rootElement.getInput();

    if (input != null) {
      MuleSchemaGlobalElement[] globalElements = (MuleSchemaGlobalElement[]) input;
      for (MuleSchemaGlobalElement muleSchemaGlobalElement : globalElements) {
        if (selectedRootElement.equals(muleSchemaGlobalElement.getName().toString())) {
          element = muleSchemaGlobalElement;
          break;
        }
      }
    }

    return element;
  }

  /**
   * Schema URLs from the mode take precedence; schema strings are used only when the URL list is
   * null, and null is returned when both are null.
   */
  private MuleSchemaTypeSystem extractSchemas() throws Exception {
    MuleSchemaTypeSystem schemaTypeSystem = null;
    final XMLModeElement currentMode = getSelectedMode();
    List<URL> schemasUrls = currentMode.getSchemaURLs(resources);
    if (schemasUrls != null) {
      schemaTypeSystem = getSchemaTypeSystem(schemasUrls.toArray(new URL[0]));
    } else {
      List<String> schemas = currentMode.getSchemas(resources);
      if (schemas != null) {
        schemaTypeSystem = getSchemaTypeSystem(schemas);
      }
    }

    return schemaTypeSystem;
  }

  private void addRootElementSelectionListener() {
    // Leaves out updateRootElement, which would reset the input and move the selection back to the
    // first element.
    final ISelectionChangedListener rootElementListener = new ISelectionChangedListener() {

      @Override
      public void selectionChanged(SelectionChangedEvent event) {
        validate();
        refreshDetailsTree();
        recordChange();
      }
    };
    rootElement.addSelectionChangedListener(rootElementListener);
    // Removes the listener when the combo is disposed.
    rootElement.getCombo().addDisposeListener(new DisposeListener() {

      @Override
      public void widgetDisposed(DisposeEvent e) {
        rootElement.removeSelectionChangedListener(rootElementListener);
      }
    });
  }

  private final class RootElementLabelProvider extends LabelProvider {

    @Override
    public String getText(Object element) {
      MuleSchemaGlobalElement globalElement = ((MuleSchemaGlobalElement) element);

      // Labels match the QName.toString form used by findElement.
      return globalElement.getName().toString();
    }

  }

  /**
   * Writes the label only when Resource reports files to copy; otherwise the previous text stays.
   */
  private void checkFilesToCopy(ModeElement mode) {
    getResourcesToCopyMessage(resources)
        .ifPresent(message -> {
          // Shows the mode folder under the project resources, for example "src/main/resources/"
          // followed by the folder name.
          messageLabel.setText(message + " will be copied to src/main/resources/" + mode.getFolder());
        });
  }

  @Override
  protected MetadataTypeGraphicalChildrenProvider createMetaDataModelGraphicalChildrenProvider() {
    return new MetadataTypeGraphicalChildrenProvider();
  }

  @Override
  public void applyChanges() {
    final IFolder resourceFolder = getResourceFolder(getSelectedMode().getFolder());

    getResourcesToCopyStream(resources).forEach(resource -> {
      File sourceFile = resource.getFile();
      Set<File> resourcesToCopy = getSelectedMode().getResourcesToCopy(sourceFile);
      Path rootPath = Paths.get(sourceFile.getParentFile().toURI());

      for (File currentResource : resourcesToCopy) {
        Path currentPath = Paths.get(currentResource.getParentFile().toURI());
        Path relativizePath = rootPath.relativize(currentPath);

        try (InputStream content = new FileInputStream(currentResource)) {
          IFolder currentFolder = resourceFolder.getFolder(relativizePath.toString());

          // Creates the target folder before writing into it.
          MuleResourceUtils.create(currentFolder);

          // Here every copied file gets a unique name, unlike in validateDependencies, where only
          // the source does; the BOM is skipped from the content.
          String uniqueName = getUniqueFileName(currentFolder.getRawLocation().toFile(), currentResource.getName());
          MuleResourceUtils.createFile(currentFolder, uniqueName, skipBOM(content));
        } catch (IOException | CoreException e) {
          // Failures are logged per file and the loop continues, so a copy can be partly done.
          MuleCorePlugin.logError("Error copying resources", e);
        }
      }
    });
  }
}
