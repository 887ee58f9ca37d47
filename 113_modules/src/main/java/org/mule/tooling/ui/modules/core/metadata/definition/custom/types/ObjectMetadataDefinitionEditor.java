/*
 * Edits a custom metadata type for a Java object, defined either by picking a Java class in a
 * one-row schema tree or by writing a RAML type in an embedded API editor. A read-only combo
 * chooses between the two, and a StackLayout shows the matching panel. The constructor builds both
 * panels up front, seeding them from the metadata type cached under the previous key. A combo
 * switch, class pick, tree selection or RAML edit runs refresh, which recomputes editedModel
 * through calculateMetadata, repopulates the details tree, validates and records the change.
 * calculateMetadata wraps the loaded type in a proxy whose annotations record format, origin, and
 * either the class name or the RAML text; createControl and buildDocument inspect these on a
 * cached type.
 */
package org.mule.tooling.ui.modules.core.metadata.definition.custom.types;

import com.google.common.base.Preconditions;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Scanner;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.ui.IJavaElementSearchConstants;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.AnnotationModel;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.SelectionDialog;
import org.mule.alsp.SupportedContentTypes;
import org.mule.alsp.editor.EmbeddedApiEditor;
import org.mule.alsp.validation.RAMLValidationUtils;
import org.mule.alsp.validation.ValidationResult;
import org.mule.metadata.api.TypeLoader;
import org.mule.metadata.api.annotation.TypeAnnotation;
import org.mule.metadata.api.annotation.TypeIdAnnotation;
import org.mule.metadata.api.model.ArrayType;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectType;
import org.mule.metadata.java.api.JavaTypeLoader;
import org.mule.tooling.client.metadata.MetadataFactory;
import org.mule.tooling.client.metadata.MetadataTypeFormat;
import org.mule.tooling.client.metadata.MetadataTypeOrigin;
import org.mule.tooling.client.metadata.MetadataTypeProxy;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.classloader.MuleClassLoaderUtils;
import org.mule.tooling.core.classloader.ProjectClassPath;
import org.mule.tooling.core.classloader.ProjectClassPathProvider;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.metadata.annotations.ContentAnnotation;
import org.mule.tooling.metadata.annotations.ElementAnnotation;
import org.mule.tooling.metadata.annotations.FormatAnnotation;
import org.mule.tooling.metadata.annotations.OriginAnnotation;
import org.mule.tooling.metadata.types.utils.MapObjectTypeLoader;
import org.mule.tooling.ui.modules.core.metadata.definition.ChangeManager;
import org.mule.tooling.ui.modules.core.metadata.definition.IMetadataDefinitionValidator;
import org.mule.tooling.ui.modules.core.metadata.definition.MetadataResult;
import org.mule.tooling.ui.modules.core.metadata.definition.OnValidationMessage;
import org.mule.tooling.ui.widgets.listener.IdleModifyEventListener;
import org.mule.tooling.ui.widgets.theme.StudioDarkTheme;
import org.mule.tooling.ui.widgets.util.ThemeUtils;

public class ObjectMetadataDefinitionEditor extends BaseMetadataDefinitionEditor {

  private static final String OBJECT_TEMPLATE = "/raml/new_object_schema.template";
  /**
   * Annotation type id given to every validation Annotation, so that RAML problems use the
   * workbench's error annotation type.
   */
  private static final String ANNOTATION_TYPE = "org.eclipse.ui.workbench.texteditor.error";
  /**
   * Combo item that opens the JDT type selection dialog instead of being stored as a class name.
   */
  private static final String OBJECT = "Java object";
  /**
   * Serves both as the cell label when no class is chosen and as a combo item; selecting it clears
   * the class name.
   */
  private static final String UNKNOWN = "Click here to select an option";
  private static final String DATA_STRUCTURE_COLUMN = "Data structure";
  private static final String LABEL_CLASS = "Class";
  private static final String LABEL_RAML_DEFINITION = "RAML Definition";

  /**
   * The styled text that holds the content of the RAML type definition
   */
  private StyledText ramlStyledText;

  /**
   * The metadata type that represents the schema being edited.
   * <p>
   * This is refreshed to receive the output of {@link #calculateMetadata()} every time there is a change on the UI.
   */
  private Optional<MetadataType> editedModel;

  /**
   * The document that represents the RAML type definition
   */
  private IDocument document;

  /**
   * The annotation model that will hold the validation annotations
   */
  private AnnotationModel annotationModel;

  /**
   * The root schema element. It wraps the actual schema element shown by the tree viewer.
   */
  private SchemaWrapper schema;

  /**
   * A tree viewer of the schema that allows the user to modify the data structure types
   */
  private TreeViewer schemaViewer;

  /**
   * A tree viewer of the details of the calculated metadata.
   */
  private TreeViewer detailsTree;

  /**
   * Combo that allows the user to switch between class and RAML definition
   */
  private ComboViewer comboViewer;

  /**
   * The embedded API editor to show the RAML type definition.
   */
  private EmbeddedApiEditor apiEditor;

  /**
   * Creates a new {@link ObjectMetadataDefinitionEditor}
   *
   * @param parent              the parent composite for the editor
   * @param project             the Mule project
   * @param editorValidator     the validator for the contents
   * @param changeManager       the listener of any change on the definition
   * @param key                 the key of the definition that is being edited
   * @param onValidationMessage the handler of the validation messages
   */
  public ObjectMetadataDefinitionEditor(Composite parent, IMuleProject project, IMetadataDefinitionValidator editorValidator,
                                        ChangeManager changeManager, String key, OnValidationMessage onValidationMessage) {
    // createControl runs only after super, so the base state it reads, such as the project and the
    // previous key, is already set. It also initializes every widget field that calculateMetadata
    // and refresh use.
    super(parent, project, editorValidator, changeManager, key, onValidationMessage);
    createControl(this);
  }

  @Override
  public MetadataResult calculateMetadata() {
    // Dispatches on the combo's current label: "Class" reads the schema tree, while anything else,
    // including no selection, reads the RAML text. Any exception, such as the blank-text checks in
    // calculateMetadataFromScript, becomes an error result carrying the exception's localized
    // message, so callers never see the throw.
    try {
      IStructuredSelection selection = (IStructuredSelection) comboViewer.getSelection();
      String selected = (String) selection.getFirstElement();

      return LABEL_CLASS.equals(selected) ? calculateMetadataFromSchema() : calculateMetadataFromScript();
    } catch (Exception e) {
      return MetadataResult.from("Error creating metadata... \n" + e.getLocalizedMessage());
    }
  }

  /**
   * Succeeds only when the root is a TypedObjectRef, the project class loader can be built, and a
   * class name is set; every other case falls through to the generic invalid-configuration result.
   * A class name that the JavaTypeLoader cannot resolve still yields a result, wrapping an
   * undefined Java type, so an unknown class is not reported as an error here.
   */
  public MetadataResult calculateMetadataFromSchema() {
    SchemaObject rootElement = this.schema.getRootElement();
    if (rootElement instanceof TypedObjectRef) {
      Optional<ClassLoader> maybeClassloader = getClassloader();
      if (maybeClassloader.isPresent()) {
        TypeLoader loader = new JavaTypeLoader(maybeClassloader.get());
        String clazz = ((TypedObjectRef) rootElement).getType();
        if (clazz != null) {
          Map<Class<? extends TypeAnnotation>, TypeAnnotation> annotations = new HashMap<>();
          Optional<MetadataType> maybeMetadataType = loader.load(clazz);
          // The ElementAnnotation keeps the class name; createControl checks for it on a cached
          // type to decide whether to open on the Class panel.
          annotations.put(FormatAnnotation.class, new FormatAnnotation(MetadataTypeFormat.APPLICATION_JAVA));
          annotations.put(OriginAnnotation.class, new OriginAnnotation(MetadataTypeOrigin.SCHEMA));
          annotations.put(ElementAnnotation.class, new ElementAnnotation(clazz));
          return MetadataResult.from(MetadataTypeProxy
              .proxying(maybeMetadataType.orElse(MetadataFactory.newUndefined(MetadataFormat.JAVA)), annotations));
        }
      }
    }
    return MetadataResult.from("Invalid metadata configuration");
  }

  /**
   * Loads the RAML text with MapObjectTypeLoader, passing a null type id. It tags the result with
   * RAML origin and stores the raw text as a ContentAnnotation, which buildDocument restores into
   * the editor document. A null or empty text throws here, and calculateMetadata turns that into
   * an error result. As in the class path, the format annotation is application/java, and a failed
   * load becomes an undefined Java type.
   */
  public MetadataResult calculateMetadataFromScript() {
    Map<Class<? extends TypeAnnotation>, TypeAnnotation> annotations = new HashMap<>();
    String ramlType = getRamlType();
    Objects.requireNonNull(ramlType);
    Preconditions.checkArgument(!ramlType.isEmpty(), "RAML type definition should not be empty");
    TypeLoader loader = new MapObjectTypeLoader(ramlType);
    Optional<MetadataType> maybeMetadataType = loader.load(null);
    annotations.put(FormatAnnotation.class, new FormatAnnotation(MetadataTypeFormat.APPLICATION_JAVA));
    annotations.put(OriginAnnotation.class, new OriginAnnotation(MetadataTypeOrigin.RAML));
    annotations.put(ContentAnnotation.class, new ContentAnnotation(ramlType));
    return MetadataResult.from(MetadataTypeProxy
        .proxying(maybeMetadataType.orElse(MetadataFactory.newUndefined(MetadataFormat.JAVA)), annotations));
  }

  /**
   * Builds the key field, the panel chooser and the stacked panels in this order. Both panels must
   * exist before the initial selection is set, because the stack's top control is chosen from
   * them.
   */
  protected void createControl(Composite parent) {
    GridLayoutFactory.fillDefaults().applyTo(parent);
    GridDataFactory.fillDefaults().grab(true, true).applyTo(parent);

    createKey(parent);

    // Create the combo viewer:
    comboViewer = new ComboViewer(parent, SWT.READ_ONLY);
    GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).applyTo(comboViewer.getControl());
    comboViewer.setContentProvider(ArrayContentProvider.getInstance());
    comboViewer.setLabelProvider(new LabelProvider());
    comboViewer.setInput(new String[] {
        LABEL_CLASS, LABEL_RAML_DEFINITION
    });

    // Create the wrapper:
    final Composite wrapper = new Composite(parent, SWT.NONE);
    GridDataFactory.fillDefaults().grab(true, true).applyTo(wrapper);
    StackLayout layout = new StackLayout();
    wrapper.setLayout(layout);

    // Calculate the initial value
    editedModel = Optional.ofNullable(getMetadataTypeFromCache(getPreviousKey()));

    // Create the schema editor
    final Composite exampleComposite = buildExampleTab(wrapper);

    // Create the definition editor:
    final Composite definitionComposite = buildDefinitionTab(wrapper);

    // Set the initial selection. If there is a previous type without a class name, use the RAML definition.
    layout.topControl = exampleComposite;
    wrapper.layout();
    // Index 0 (Class) is chosen when nothing is cached or the cached type carries an
    // ElementAnnotation; otherwise index 1 (RAML Definition) is chosen. Because && binds tighter
    // than ||, a cached type without that annotation is the only case that opens on the RAML
    // panel.
    Object selectedElement =
        comboViewer.getElementAt(editedModel.isPresent() && editedModel.get().getAnnotation(ElementAnnotation.class).isPresent()
            || !editedModel.isPresent() ? 0 : 1);
    comboViewer.setSelection(new StructuredSelection(selectedElement));
    // The top control is set again to match the chosen label. The listener below is added only
    // afterwards because setSelection notifies selection listeners, and refresh would otherwise
    // run while the editor is still being built.
    layout.topControl = LABEL_CLASS.equals(selectedElement) ? exampleComposite : definitionComposite;

    // Add the combo listener after setting the initial value:
    comboViewer.addSelectionChangedListener(event -> {
      IStructuredSelection selection = (IStructuredSelection) event.getSelection();
      // An empty selection is ignored, leaving the current panel and model unchanged.
      if (selection.size() > 0) {
        String selected = (String) selection.getFirstElement();
        layout.topControl = LABEL_CLASS.equals(selected) ? exampleComposite : definitionComposite;
        wrapper.layout();
        refresh();
      }
    });
  }

  /**
   * Builds the Class panel: a one-column tree whose single root row is edited through a combo,
   * with the details tree placed below it.
   */
  private Composite buildExampleTab(Composite parent) {
    final Composite exampleComposite = new Composite(parent, SWT.NONE);
    GridLayoutFactory.fillDefaults().applyTo(exampleComposite);
    GridDataFactory.fillDefaults().grab(true, true).applyTo(exampleComposite);

    // Create a wrapper to hold the tree. This will make the tree keep its minimum height
    final Composite schemaWrapper = new Composite(exampleComposite, SWT.NONE);
    GridDataFactory.fillDefaults().grab(true, false).hint(SWT.FILL, 100).applyTo(schemaWrapper);

    schema = new SchemaWrapper();

    // Wrap the current value into a TypedObject and a TypedObjectRef
    TypedObject valueContainer = new TypedObject();
    // A cached ObjectType's TypeIdAnnotation value becomes the initial class name; any other
    // cached type leaves the name null, which is shown as the placeholder.
    if (editedModel.isPresent()) {
      MetadataType previousMetadataType = editedModel.get();
      if (previousMetadataType instanceof ObjectType) {
        Optional<TypeIdAnnotation> maybeTypeIdAnnotation = previousMetadataType.getAnnotation(TypeIdAnnotation.class);
        if (maybeTypeIdAnnotation.isPresent()) {
          valueContainer.setType(maybeTypeIdAnnotation.get().getValue());
        }
      }
    }
    // The root has no parent, which lets setNewValue replace it directly in the wrapper.
    schema.setRootElement(new TypedObjectRef(null, valueContainer));

    // Create the tree viewer inside the wrapper:
    schemaViewer = new TreeViewer(schemaWrapper, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION
        | SWT.HIDE_SELECTION);
    // Only the root row ever appears, because SchemaObject reports no children and neither
    // subclass overrides that.
    schemaViewer.setContentProvider(new BeanSchemaContentProvider());

    // Create the tree:
    Tree tree = schemaViewer.getTree();
    tree.setHeaderVisible(true);

    // Create schema column:
    TreeViewerColumn schemaColumn = new TreeViewerColumn(schemaViewer, SWT.LEFT);
    schemaColumn.setEditingSupport(new SchemaEditingSupport(schemaViewer));
    schemaColumn.setLabelProvider(new SchemaColumnLabelProvider());
    schemaColumn.getColumn().setText(DATA_STRUCTURE_COLUMN);

    // Set column layout:
    TreeColumnLayout columnLayout = new TreeColumnLayout();
    // Weight 50 with a 150-pixel minimum width; as the only column, it takes the full tree width.
    columnLayout.setColumnData(schemaColumn.getColumn(), new ColumnWeightData(50, 150, true));
    schemaWrapper.setLayout(columnLayout);

    // Add tooltip capability:
    ColumnViewerToolTipSupport.enableFor(schemaViewer, ToolTip.NO_RECREATE);

    schemaViewer.setInput(schema);
    schemaViewer.expandAll();
    // Any change of tree selection also triggers refresh, which recomputes the model and
    // revalidates.
    schemaViewer.addSelectionChangedListener(event -> this.refresh());

    // Create a tree that shows the details of the metadata
    this.detailsTree = createDetailsTree(exampleComposite, editedModel);

    return exampleComposite;
  }

  private Composite buildDefinitionTab(Composite parent) {
    Composite wrapper = parent;

    // On a CoreException the error is logged and the plain parent is returned as the panel. Any of
    // apiEditor, document, annotationModel and ramlStyledText assigned after the failing call stay
    // unset.
    try {
      // Create the ramlStyledText and document
      this.apiEditor = new EmbeddedApiEditor(SupportedContentTypes.RAML, ThemeUtils.getCurrentTheme() instanceof StudioDarkTheme);
      wrapper = this.apiEditor.createApiEditor(parent);
      this.document = this.apiEditor.getDocument();
      this.annotationModel = (AnnotationModel) this.apiEditor.getAnnotationModel();
      this.ramlStyledText = this.apiEditor.getStyledText();

      // The document is filled before the modify listener is attached, so loading the initial text
      // does not trigger refresh.
      this.buildDocument(editedModel, this.document);

      createUIListeners(wrapper);
    } catch (CoreException e) {
      MuleCorePlugin.logError("Error creating API Editor", e);
    }

    return wrapper;
  }

  @Override
  public void dispose() {
    // apiEditor is set to null after disposal, so a repeated dispose does not dispose it twice.
    if (this.apiEditor != null) {
      this.apiEditor.dispose();
      this.apiEditor = null;
    }
    super.dispose();
  }

  /**
   * Fills the document from the cached type's ContentAnnotation when one is present. With no
   * cached type, or no such annotation, it loads the bundled new-object template. The Scanner
   * delimiter \\A matches only at the start of input, so next() returns the whole template as one
   * token. The same document passed in is returned.
   */
  private IDocument buildDocument(Optional<MetadataType> maybeMetadataType, IDocument metadataDocument) {
    if (maybeMetadataType.isPresent()) {
      MetadataType metadataType = maybeMetadataType.get();
      Optional<ContentAnnotation> maybeContentAnnotation = metadataType.getAnnotation(ContentAnnotation.class);
      if (maybeContentAnnotation.isPresent()) {
        metadataDocument.set(maybeContentAnnotation.get().getContent());
      } else {
        InputStream template = ObjectMetadataDefinitionEditor.class.getResourceAsStream(OBJECT_TEMPLATE);
        try (Scanner scanner = new Scanner(template)) {
          metadataDocument.set(scanner.useDelimiter("\\A").next());
        }
      }
    } else {
      InputStream template = ObjectMetadataDefinitionEditor.class.getResourceAsStream(OBJECT_TEMPLATE);
      try (Scanner scanner = new Scanner(template)) {
        metadataDocument.set(scanner.useDelimiter("\\A").next());
      }
    }

    return metadataDocument;
  }

  /**
   * Recomputes editedModel from whichever panel is active and shows it in the details tree,
   * expanded four levels. A null metadata type in the result becomes an empty Optional.
   */
  private void refreshDetailsTree() {
    // Refresh the input
    editedModel = Optional.ofNullable(calculateMetadata().getMetadataType());
    detailsTree.setInput(getRoot(editedModel));
    detailsTree.expandToLevel(4);
  }

  /**
   * RAML edits reach refresh through an IdleModifyEventListener built with 400L and the wrapper,
   * rather than through a plain modify listener.
   */
  private void createUIListeners(Composite wrapper) {
    // Add the listener
    ramlStyledText.addModifyListener(new IdleModifyEventListener(400L, e -> refresh(), wrapper));
  }

  /**
   * Full update used by UI events; onRefresh below does the same work without validation.
   */
  private void refresh() {
    refreshDetailsTree();
    validate();
    recordChange();
  }

  @Override
  public void onRefresh() {
    this.refreshDetailsTree();
    this.recordChange();
  }

  private boolean validateRAMLScript(String ramlType) {
    // Clear the previous markers:
    annotationModel.removeAllAnnotations();

    // Calculate the new ones:
    List<ValidationResult> validationResults = RAMLValidationUtils.validateRAML10DataType(ramlType);

    for (ValidationResult errorInfo : validationResults) {
      final Annotation annotation = new Annotation(ANNOTATION_TYPE, false, errorInfo.getMessage());
      try {
        int initialOffset = document.getLineOffset(errorInfo.getStartLine()) + errorInfo.getStartColumn();
        int finalOffset = document.getLineOffset(errorInfo.getEndLine()) + errorInfo.getEndColumn();
        annotationModel.addAnnotation(annotation, new Position(initialOffset, (finalOffset - initialOffset)));
      } catch (BadLocationException e) {
        MuleCorePlugin.logError("Error parsing RAML script", e);
        annotationModel.addAnnotation(annotation, new Position(0));
      }
    }

    return validationResults.isEmpty();
  }

  /**
   * Source for both RAML metadata and validation; it reads the StyledText rather than the document
   * field.
   */
  private String getRamlType() {
    return ramlStyledText.getText();
  }

  /**
   * Label for a tree row: the chosen class name, or the placeholder when the node is not a
   * TypedObjectRef, has no TypedObject, or its name is null or empty.
   */
  private String getCellText(Object node) {
    if (node instanceof TypedObjectRef) {
      TypedObject typedObject = ((TypedObjectRef) node).getTypedObject();
      if (typedObject != null && !StringUtils.isEmpty(typedObject.getType())) {
        return typedObject.getType();
      } else {
        return UNKNOWN;
      }
    } else {
      return UNKNOWN;
    }
  }

  /**
   * Keeps a type only if it, or the element type of an array, is an ObjectType in Java format, and
   * then returns the original value unchanged. An array of Java objects is returned as the array;
   * arrays nested in arrays, and anything else, yield null.
   */
  @Override
  protected MetadataType filterMetadataType(MetadataType metadataType) {
    // Allow only ObjectTypes that have the Java format
    MetadataType temp = metadataType;
    if (temp instanceof ArrayType) {
      temp = ((ArrayType) metadataType).getType();
    }
    if (temp instanceof ObjectType) {
      if (MetadataFormat.JAVA.equals(temp.getMetadataFormat())) {
        return metadataType;
      }
    }
    return null;
  }

  /**
   * Validation is skipped while the key is blank. Otherwise the key is checked first, using the
   * "#Custom Type#" marker and the "Type Id" label in its message. Only a valid key moves on to
   * the RAML text, which must be non-blank and pass validateRAMLScript (which also redraws the
   * error annotations). The base class's getMetadata result then decides between clearing the
   * message and showing its text. The RAML text is checked whichever panel is selected.
   */
  @Override
  protected void doValidate() {
    // Only validate once the user has set a key
    if (StringUtils.isNotBlank(getKey())) {
      boolean validKey = getEditorValidator().isValidKey("#Custom Type#", getKey());
      if (!validKey) {
        getOnValidationMessage()
            .setValidationMessage(getEditorValidator().getValidationMessage("#Custom Type#", getKey(), "Type Id"));
      } else {
        String ramlType = getRamlType();

        if (StringUtils.isBlank(ramlType)) {
          getOnValidationMessage().setValidationMessage("The type cannot be blank");
        } else if (validateRAMLScript(ramlType)) {
          MetadataResult result = getMetadata();
          if (result.isValid()) {
            getOnValidationMessage().clear();
          } else {
            getOnValidationMessage().setValidationMessage(result.getMessage());
          }
        } else {
          getOnValidationMessage().setValidationMessage("There are errors in the script");
        }
      }
    }
  }

  /**
   * Builds a Mule class loader over the project's classpath URLs, with the thread context loader
   * as parent. Classpath or URL failures are logged and give an empty Optional, as does a null
   * loader; calculateMetadataFromSchema then reports an invalid configuration.
   */
  private Optional<ClassLoader> getClassloader() {
    try {
      ProjectClassPath classPath = new ProjectClassPathProvider().getClassPath(getMuleProject());
      return Optional
          .ofNullable(MuleClassLoaderUtils.createMuleClassLoader(classPath.getUrls(), Thread.currentThread().getContextClassLoader()));
    } catch (JavaModelException | MalformedURLException e) {
      MuleCorePlugin.logError("Error getting classloader", e);
      return Optional.empty();
    }
  }

  /**
   * Base node of the schema tree: it holds only a parent link and reports no children in any
   * subclass shown here.
   */
  private static class SchemaObject {

    private SchemaObject parent;

    public SchemaObject() {}

    public SchemaObject(SchemaObject parent) {
      this.parent = parent;
    }

    public SchemaObject[] getChildren() {
      return new SchemaObject[0];
    }

    public SchemaObject getParent() {
      return parent;
    }

    public boolean hasChildren() {
      return false;
    }

  }

  /**
   * Holds the selected class name; null means no class has been chosen.
   */
  private static class TypedObject extends SchemaObject {

    private String type;

    public TypedObject() {}

    public String getType() {
      return type;
    }

    public void setType(String actualValue) {
      this.type = actualValue;
    }
  }

  /**
   * Row node pointing at a TypedObject. setValueInternal swaps in a fresh container on each edit
   * instead of mutating the old one. getType assumes the container is non-null.
   */
  private static class TypedObjectRef extends SchemaObject {

    private TypedObject valueContainer;

    public TypedObjectRef(SchemaObject parent, TypedObject valueContainer) {
      super(parent);
      this.valueContainer = valueContainer;
    }

    public void setTypedObject(TypedObject valueContainer) {
      this.valueContainer = valueContainer;
    }

    public TypedObject getTypedObject() {
      return valueContainer;
    }

    public String getType() {
      return valueContainer.getType();
    }
  }

  /**
   * Tree viewer input; holding the root here lets the root node be replaced without changing the
   * input object.
   */
  private static class SchemaWrapper {

    private SchemaObject rootElement;

    public SchemaObject getRootElement() {
      return rootElement;
    }

    public void setRootElement(SchemaObject rootElement) {
      this.rootElement = rootElement;
    }
  }

  /**
   * Adapts SchemaWrapper and SchemaObject to the tree viewer; any other object yields no elements,
   * no children and no parent.
   */
  private static class BeanSchemaContentProvider implements ITreeContentProvider {

    @Override
    public void dispose() {}

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

    }

    @Override
    public Object[] getChildren(Object node) {
      if (node instanceof SchemaObject) {
        return ((SchemaObject) node).getChildren();
      } else {
        return new Object[0];
      }
    }

    @Override
    public Object[] getElements(Object input) {
      if (input instanceof SchemaWrapper) {
        return new SchemaObject[] {
            ((SchemaWrapper) input).getRootElement()
        };
      } else {
        return new Object[0];
      }
    }

    @Override
    public Object getParent(Object node) {
      if (node instanceof SchemaObject) {
        return ((SchemaObject) node).getParent();
      } else {
        return null;
      }
    }

    @Override
    public boolean hasChildren(Object node) {
      if (node instanceof SchemaObject) {
        return ((SchemaObject) node).hasChildren();
      } else {
        return false;
      }
    }
  }

  private class SchemaColumnLabelProvider extends ColumnLabelProvider {

    @Override
    public String getText(Object node) {
      return getCellText(node);
    }
  }

  /**
   * Makes the single column editable through a read-only combo offering the placeholder and "Java
   * object". The choice is applied from the combo's own selection listener, so setValue does
   * nothing.
   */
  private class SchemaEditingSupport extends EditingSupport {

    public SchemaEditingSupport(ColumnViewer viewer) {
      super(viewer);
    }

    @Override
    protected boolean canEdit(Object element) {
      return true;
    }

    @Override
    protected CellEditor getCellEditor(final Object node) {
      // A new editor is created for each edit and bound to the node being edited. Selecting an
      // item applies it at once through setValueInternal, and a default selection such as Enter is
      // handled the same way.
      ComboBoxCellEditor editor = new ComboBoxCellEditor() {

        @Override
        protected Control createControl(Composite parent) {
          final CCombo toReturn = (CCombo) super.createControl(parent);
          toReturn.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent e) {
              setValueInternal(node, toReturn.getText());
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
              widgetSelected(e);
            }
          });
          // The drop-down opens on mouse activation, so a single click shows the choices.
          setActivationStyle(ComboBoxCellEditor.DROP_DOWN_ON_MOUSE_ACTIVATION);
          return toReturn;
        }

        @Override
        protected Object doGetValue() {
          return getCombo().getText();
        }

        @Override
        protected void doSetValue(Object value) {
          // A null value shows as empty text.
          if (value != null)
            getCombo().setText((String) value);
          else
            getCombo().setText("");
        }

        protected CCombo getCombo() {
          return (CCombo) this.getControl();
        }


        @Override
        public int getStyle() {
          // Forces the read-only style, so only the listed items can be chosen.
          return SWT.READ_ONLY;
        }

      };
      editor.setItems(new String[] {
          UNKNOWN, OBJECT
      });
      editor.create((Composite) getViewer().getControl());
      return editor;
    }

    @Override
    protected Object getValue(Object node) {
      // Feeds the combo the row label, so an unset row starts on the placeholder.
      return getCellText(node);
    }

    @Override
    protected void setValue(Object element, Object value) {
      // Values are applied from the combo's selection listener
    }

    /**
     * recordChange runs before anything is altered, and a new TypedObject then replaces the old
     * container. For "Java object", a workspace type dialog over classes and interfaces with
     * single selection supplies the first result's fully qualified name, e.g. java.util.Date;
     * cancel, no result or a dialog error leaves null. The placeholder or an empty string also
     * gives null, and any other text is stored as is. schemaChanged then redraws the tree and runs
     * the full refresh.
     */
    private void setValueInternal(Object node, Object value) {
      recordChange();
      SchemaObject schema = (SchemaObject) node;
      String typedValue = (String) value;
      String actualValue = typedValue;
      TypedObject valueContainer;
      if (schema instanceof TypedObjectRef) {
        TypedObjectRef typedObjectRef = (TypedObjectRef) schema;
        valueContainer = new TypedObject();
        typedObjectRef.setTypedObject(valueContainer);
      } else {
        valueContainer = new TypedObject();
        // A node that is not a TypedObjectRef is replaced by one with the same parent; setNewValue
        // handles only the root case.
        TypedObjectRef newNode = new TypedObjectRef(schema.getParent(), valueContainer);
        setNewValue(schema, newNode);
      }
      if (OBJECT.equals(typedValue)) {
        actualValue = null;
        try {
          SelectionDialog dialog = JavaUI.createTypeDialog(schemaViewer.getControl().getShell(),
                                                           PlatformUI.getWorkbench().getProgressService(),
                                                           SearchEngine.createWorkspaceScope(),
                                                           IJavaElementSearchConstants.CONSIDER_CLASSES_AND_INTERFACES, false);
          if (dialog.open() == Window.OK) {
            Object[] types = dialog.getResult();
            if (types != null && types.length > 0) {
              IType type = (IType) types[0];
              actualValue = type.getFullyQualifiedName();
            }
          }
        } catch (JavaModelException e) {
          MessageDialog.openError(schemaViewer.getControl().getShell(), "Unexpected Error",
                                  "Failed to open type selection dialog.\n\n" + e);
        }
      } else if (UNKNOWN.equals(typedValue) || typedValue.isEmpty()) {
        actualValue = null;
      }
      valueContainer.setType(actualValue);
      schemaChanged();
    }

    /**
     * Only a parentless node, the root, is replaced in the wrapper; for any other node nothing
     * changes.
     */
    private void setNewValue(SchemaObject oldValue, SchemaObject newValue) {
      SchemaObject parent = oldValue.getParent();
      if (parent == null) {
        schema.setRootElement(newValue);
      }
    }

    /**
     * Refreshes and re-expands the tree so the new label shows, then recomputes, validates and
     * records the model through refresh.
     */
    private void schemaChanged() {
      schemaViewer.refresh();
      schemaViewer.expandAll();
      refresh();
    }
  }

}
