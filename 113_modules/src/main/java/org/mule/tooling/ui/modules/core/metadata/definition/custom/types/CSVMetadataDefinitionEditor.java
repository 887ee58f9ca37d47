/*
 * Builds and edits a CSV metadata type in one of two modes chosen from a read-only combo: an
 * example mode, where columns come from a tree table (optionally filled by analysing a sample
 * file) plus header, delimiter and quote settings, and a RAML mode, where the type is typed into
 * an embedded RAML editor. Both mode panels sit in a StackLayout and the combo selection decides
 * which one is shown and which path calculateMetadata takes. Previously saved settings are read
 * from the cached type's annotations during construction, so both panels are built from that
 * state. The examples list is shared by the sample-file controls, calculateMetadataFromExample and
 * applyChanges, which copies the flagged sample files into the project's examples folder.
 */
package org.mule.tooling.ui.modules.core.metadata.definition.custom.types;

import com.google.common.base.CharMatcher;
import com.google.common.base.Preconditions;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Scanner;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.AnnotationModel;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.mule.alsp.SupportedContentTypes;
import org.mule.alsp.editor.EmbeddedApiEditor;
import org.mule.alsp.validation.RAMLValidationUtils;
import org.mule.alsp.validation.ValidationResult;
import org.mule.metadata.MetadataFormats;
import org.mule.metadata.api.TypeLoader;
import org.mule.metadata.api.TypeWriter;
import org.mule.metadata.api.annotation.MetadataFormatPropertiesAnnotation;
import org.mule.metadata.api.annotation.TypeAnnotation;
import org.mule.metadata.api.builder.ArrayTypeBuilder;
import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.builder.ObjectFieldTypeBuilder;
import org.mule.metadata.api.builder.ObjectTypeBuilder;
import org.mule.metadata.api.model.ArrayType;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectType;
import org.mule.tooling.client.metadata.MetadataFactory;
import org.mule.tooling.client.metadata.MetadataTypeFormat;
import org.mule.tooling.client.metadata.MetadataTypeOrigin;
import org.mule.tooling.client.metadata.MetadataTypeProxy;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.io.MuleResourceUtils;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.metadata.annotations.ContentAnnotation;
import org.mule.tooling.metadata.annotations.ExamplePathAnnotation;
import org.mule.tooling.metadata.annotations.FormatAnnotation;
import org.mule.tooling.metadata.annotations.OriginAnnotation;
import org.mule.tooling.metadata.annotations.PropertiesAnnotation;
import org.mule.tooling.metadata.types.utils.CSVRamlTypeLoader;
import org.mule.tooling.metadata.types.utils.DataWeaveMetadataTypeWriter;
import org.mule.tooling.ui.modules.core.metadata.definition.ChangeManager;
import org.mule.tooling.ui.modules.core.metadata.definition.IMetadataDefinitionValidator;
import org.mule.tooling.ui.modules.core.metadata.definition.MetadataResult;
import org.mule.tooling.ui.modules.core.metadata.definition.OnValidationMessage;
import org.mule.tooling.ui.modules.core.metadata.definition.custom.csv.CSVTreeEditor;
import org.mule.tooling.ui.modules.core.metadata.definition.custom.csv.CSVTreeEditorPresenter;
import org.mule.tooling.ui.modules.core.metadata.definition.custom.csv.FlatFileAnalyzer;
import org.mule.tooling.ui.widgets.listener.IdleModifyEventListener;
import org.mule.tooling.ui.widgets.theme.StudioDarkTheme;
import org.mule.tooling.ui.widgets.treetable.TreeTableEditorPresenter;
import org.mule.tooling.ui.widgets.treetable.TreeTableElement;
import org.mule.tooling.ui.widgets.treetable.TypedTableElement;
import org.mule.tooling.ui.widgets.util.ThemeUtils;

@SuppressWarnings("restriction")
public class CSVMetadataDefinitionEditor extends BaseMetadataDefinitionEditor {

  /**
   * Classpath resource whose whole text seeds the RAML editor when there is no RAML content to
   * restore.
   */
  private static final String CSV_TEMPLATE = "/raml/new_csv_schema.template";
  /**
   * Annotation type given to the error markers that validateRAMLScript places in the RAML editor.
   */
  private static final String ANNOTATION_TYPE = "org.eclipse.ui.workbench.texteditor.error";
  /**
   * Combo entry that selects the example (tree table) mode; any other selection means RAML mode.
   */
  private static final String LABEL_CLASS = "Example Definition";
  private static final String LABEL_RAML_DEFINITION = "RAML Definition";


  private StyledText ramlStyledText;
  /**
   * The type cached under the previous key, or empty for a new type; read while the panels are
   * built to restore their state.
   */
  private Optional<MetadataType> editedModel;
  private IDocument document;
  private AnnotationModel annotationModel;
  private ComboViewer comboViewer;
  private Label messageLabel;
  private Text exampleFilePath;
  private Button btnHasHeaders;
  private CSVTreeEditor typedEditor;
  private CSVTreeEditorPresenter<CSVTreeEditor, MetadataType> typedEditorPresenter;
  /**
   * Current sample file resources; starts empty, and its first element supplies the example path
   * and the file to analyse.
   */
  private List<Resource> examples = Collections.emptyList();
  private EmbeddedApiEditor apiEditor;

  /**
   * Field initializers such as examples run before createControl, so the empty examples list is
   * already in place while the controls are built.
   */
  public CSVMetadataDefinitionEditor(Composite parent, IMuleProject project, IMetadataDefinitionValidator editorValidator, ChangeManager changeManager, String key, OnValidationMessage onValidationMessage) {
    super(parent, project, editorValidator, changeManager, key, onValidationMessage);
    createControl(this);
  }

  /**
   * Any exception from either path, including the checks in the RAML path, is turned into an error
   * result instead of propagating.
   */
  @Override
  public MetadataResult calculateMetadata() {
    try {
      IStructuredSelection selection = (IStructuredSelection) comboViewer.getSelection();
      String selected = (String) selection.getFirstElement();
      return LABEL_CLASS.equals(selected) ? calculateMetadataFromExample() : calculateMetadataFromScript();
    } catch (Exception e) {
      return MetadataResult.from("Error creating metadata... \n" + e.getLocalizedMessage());
    }
  }

  /**
   * Builds an array of CSV objects with one required field per tree row, then attaches format,
   * origin, properties, example path and DataWeave content annotations to a proxy of that type.
   */
  private MetadataResult calculateMetadataFromExample() {
    List<TreeTableElement> elements = typedEditorPresenter.getElements();
    if (elements.isEmpty()) return MetadataResult.from("Field list is empty");
    try {
      Map<Class<? extends TypeAnnotation>, TypeAnnotation> annotations = new HashMap<>();
      BaseTypeBuilder metadataBuilder = MetadataFactory.newBuilder(MetadataFormats.CSV);
      ArrayTypeBuilder arrayBuilder = metadataBuilder.arrayType();
      ObjectTypeBuilder csvBuilder = metadataBuilder.objectType();
      for (TreeTableElement field : elements) {
        ObjectFieldTypeBuilder columnFieldBuilder = csvBuilder.addField().required();
        TypedTableElement<MetadataType> csvField = (TypedTableElement<MetadataType>) field;
        // Strips double quotes from both ends of the column name, so a header cell "name" becomes
        // the key name.
        columnFieldBuilder.key(CharMatcher.is('"').trimFrom(csvField.getName()));
        columnFieldBuilder.value(csvField.getType().getModel());
      }
      String examplePath = exampleFilePath.getText();
      if (StringUtils.isNotBlank(examplePath)) {
        // A path that resolves to no file stops here with an error result rather than writing a
        // dangling example path.
        File file = CoreUtils.pathToFile(examplePath, getMuleProject(), false);
        if (file == null) return MetadataResult.from("Selected example file doesnt exist.");
        Optional<String> classpathResource = CoreUtils.toClasspathResource(file, getMuleProject());
        if (classpathResource.isPresent()) {
          annotations.put(ExamplePathAnnotation.class, new ExamplePathAnnotation(classpathResource.get()));
        } else {
          // Falls back to the first example resource's path under the examples folder; with an
          // empty examples list this get throws and the catch below returns an error result.
          annotations.put(ExamplePathAnnotation.class, new ExamplePathAnnotation(getResourcePath(examples.get(0), "examples")));
        }
      }
      // These keys are the ones fillTypedEditorPresenterConfig and hasHeaders read back when the
      // type is edited again, so renaming one breaks restoring that setting.
      Map<String, String> properties = new HashMap<>();
      String delimiter = typedEditorPresenter.getDelimiter();
      if (delimiter != null) {
        properties.put("separator", delimiter);
      }
      // The presenter's rows-to-ignore count is stored as the headerLineNumber property, e.g. 2
      // becomes "2".
      properties.put("headerLineNumber", Integer.toString(typedEditorPresenter.getRowsToIgnore()));
      properties.put("header", Boolean.toString(btnHasHeaders.getSelection()));
      boolean isQuotedString = typedEditorPresenter.isQuotedString();
      properties.put("isQuotedString",Boolean.toString(isQuotedString));
      // The quote character is stored only for quoted strings; unquoted types carry isQuotedString
      // false and no quote entry.
      if (isQuotedString){
        properties.put("quote",typedEditorPresenter.getQuoteChar());
      }
      annotations.put(FormatAnnotation.class, new FormatAnnotation(MetadataTypeFormat.APPLICATION_CSV));
      annotations.put(OriginAnnotation.class, new OriginAnnotation(MetadataTypeOrigin.WEAVE));
      annotations.put(PropertiesAnnotation.class, new PropertiesAnnotation(properties));
      MetadataType metadataType = arrayBuilder.with(new MetadataFormatPropertiesAnnotation(properties)).of(csvBuilder.build()).build();
      TypeWriter typeWriter = new DataWeaveMetadataTypeWriter(getKey());
      // The content annotation holds the DataWeave text written for this type under the current
      // key.
      annotations.put(ContentAnnotation.class, new ContentAnnotation(typeWriter.toString(metadataType)));
      return MetadataResult.from(MetadataTypeProxy.proxying(metadataType, annotations));
    } catch (Exception e) {
      return MetadataResult.from("Error creating metadata... \n" + e.getLocalizedMessage());
    }
  }

  /**
   * Throws when the RAML text is null or empty; calculateMetadata catches that and reports it as
   * an error result.
   */
  private MetadataResult calculateMetadataFromScript() {
    Map<Class<? extends TypeAnnotation>, TypeAnnotation> annotations = new HashMap<>();
    String ramlType = getRamlType();
    Objects.requireNonNull(ramlType);
    Preconditions.checkArgument(!ramlType.isEmpty(), "RAML type definition should not be empty");
    TypeLoader loader = new CSVRamlTypeLoader(ramlType);
    // If the loader yields nothing, an undefined CSV type is proxied instead, so a result is still
    // returned with the RAML text kept as content.
    Optional<MetadataType> maybeMetadataType = loader.load(null);
    annotations.put(FormatAnnotation.class, new FormatAnnotation(MetadataTypeFormat.APPLICATION_CSV));
    annotations.put(OriginAnnotation.class, new OriginAnnotation(MetadataTypeOrigin.RAML));
    // Keeping the raw RAML text here is what lets buildDocument put it back into the editor later.
    annotations.put(ContentAnnotation.class, new ContentAnnotation(ramlType));
    return MetadataResult.from(MetadataTypeProxy.proxying(maybeMetadataType.orElse(MetadataFactory.newUndefined(MetadataFormat.CSV)), annotations));
  }

  /**
   * editedModel must be set before the two panels are built, since both read it while creating
   * their widgets.
   */
  protected void createControl(Composite parent) {
    GridLayoutFactory.fillDefaults().applyTo(parent);
    GridDataFactory.fillDefaults().grab(true, true).applyTo(parent);
    createKey(parent);
    comboViewer = new ComboViewer(parent, SWT.READ_ONLY);
    GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, 16777216).applyTo(comboViewer.getControl());
    comboViewer.setContentProvider(ArrayContentProvider.getInstance());
    comboViewer.setLabelProvider(new LabelProvider());
    comboViewer.setInput(new String[]{LABEL_CLASS, LABEL_RAML_DEFINITION});
    Composite wrapper = new Composite(parent, SWT.NONE);
    GridDataFactory.fillDefaults().grab(true, true).applyTo(wrapper);
    StackLayout layout = new StackLayout();
    wrapper.setLayout(layout);
    editedModel = Optional.ofNullable(getMetadataTypeFromCache(getPreviousKey()));
    Composite fileComposite = buildCustomDefinitionTab(wrapper);
    Composite definitionComposite = buildDefinitionTab(wrapper);
    layout.topControl = fileComposite;
    wrapper.layout();
    // Index 1 (RAML mode) is chosen only when a cached type exists and its origin is not WEAVE; a
    // new type or a WEAVE type opens in example mode.
    Object selectedElement = comboViewer.getElementAt(!isWeaveDefinition() && editedModel.isPresent() ? 1 : 0);
    comboViewer.setSelection(new StructuredSelection(selectedElement));
    layout.topControl = LABEL_CLASS.equals(selectedElement) ? fileComposite : definitionComposite;
    // Switching modes swaps the visible panel, relayouts the stack and revalidates and records the
    // change for the newly selected mode.
    comboViewer.addSelectionChangedListener(event -> {
      IStructuredSelection selection = (IStructuredSelection) event.getSelection();
      if (selection.size() > 0) {
        String selected = (String) selection.getFirstElement();
        layout.topControl = LABEL_CLASS.equals(selected)? fileComposite : definitionComposite;
        wrapper.layout();
        refresh();
      }
    });
  }

  /**
   * Consumes the example path the presenter reports after a tree action: builds the examples list
   * from it, shows it as a classpath path when one exists, then clears it in the presenter so
   * later listener calls skip this block.
   */
  private void updateExampleFileUrl() {
    String examplePath = typedEditorPresenter.getExampleFilePath();
    if (StringUtils.isNotBlank(examplePath)) {
      IMuleProject muleProject = getMuleProject();
      File file = CoreUtils.pathToFile(examplePath, muleProject,false);
      examples = Collections.singletonList(Resource.create(examplePath,file,muleProject));
      checkExamplesToCopy();
      exampleFilePath.setText((String) examples.get(0).getPathInClasspath().orElse(examplePath));
      typedEditorPresenter.setExampleFilePath(null);
      exampleFilePath.redraw();
    }
  }

  /**
   * True only when a cached type exists and its origin annotation says WEAVE; no model or no
   * origin annotation gives false.
   */
  private boolean isWeaveDefinition() {
    Optional<OriginAnnotation> maybeOriginAnnotation = editedModel.isPresent() ? editedModel.get().getAnnotation(OriginAnnotation.class) : Optional.empty();
    if (maybeOriginAnnotation.isPresent() && maybeOriginAnnotation.get().getOrigin().equals(MetadataTypeOrigin.WEAVE)) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Unlike isWeaveDefinition, this follows the current combo selection rather than the stored
   * type.
   */
  private boolean isWeaveDefinitionBasedOnSelection() {
    IStructuredSelection selection = (IStructuredSelection) comboViewer.getSelection();
    String selectedElement = (String) selection.getFirstElement();
    return LABEL_CLASS.equals(selectedElement);
  }

  /**
   * Builds the example-mode panel: header checkbox, column tree editor, sample file row and
   * message label, in that order.
   */
  private Composite buildCustomDefinitionTab(Composite parent) {
    Composite fileComposite = new Composite(parent, SWT.NONE);
    GridLayoutFactory.fillDefaults().applyTo(fileComposite);
    GridDataFactory.fillDefaults().grab(true, true).applyTo(fileComposite);
    Composite definitionWrapper = new Composite(fileComposite, SWT.NONE);
    GridLayoutFactory.fillDefaults().applyTo(definitionWrapper);
    GridDataFactory.fillDefaults().grab(true, true).applyTo(definitionWrapper);
    btnHasHeaders = new Button(definitionWrapper, SWT.CHECK);
    btnHasHeaders.setToolTipText("Checked if csv first line includes headers");
    btnHasHeaders.setText("CSV includes header row");
    GridDataFactory.fillDefaults().align(SWT.FILL, 16777216).grab(true, false).applyTo(btnHasHeaders);
    // The tree editor must be created here because fillTypedEditorPresenterConfig below writes
    // into the presenter it creates.
    createCSVTreeEditor(definitionWrapper);
    /*Headers by default*/
    btnHasHeaders.setSelection(true);

    if (editedModel.isPresent()) {
      MetadataType metadataType = editedModel.get();
      // For a stored type this replaces the default, so a type without a header property opens
      // with the box unchecked.
      btnHasHeaders.setSelection(hasHeaders(metadataType));
      /*fill tree editor presenter configuration*/
      fillTypedEditorPresenterConfig(metadataType);
    }

    // Unchecking the header box disables renaming columns and, when any column name differs from
    // its positional name, asks before resetting the names.
    btnHasHeaders.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        // Validation and change recording happen before the dialog, so they run even when the user
        // cancels.
        refresh();
        boolean hasHeaders = btnHasHeaders.getSelection();
        typedEditorPresenter.setCanEditElementName(hasHeaders);
        if (!hasHeaders) {
          List<TreeTableElement> elements = typedEditorPresenter.getElements();
          boolean shouldResetNames = false;
          // Expected names are positional, e.g. column_0, column_1; a tree with column_0 then id
          // mismatches at index 1 and triggers the prompt.
          for (int index = 0; index < elements.size(); index++) {
            TreeTableElement element = elements.get(index);
            if (!("column_" + index).equals(element.getName())) {
              shouldResetNames = true;
              break;
            }
          }
          if (shouldResetNames) {
            MessageDialog messageDialog = new MessageDialog(Display.getCurrent().getActiveShell(), "Reset column names", null, "Custom column names are not allowed without using header. Do you want to continue?", MessageDialog.CONFIRM,  new String[] { IDialogConstants.OK_LABEL,IDialogConstants.CANCEL_LABEL }, 0);
            // Index 0 is the OK button in the button array above.
            boolean confirmation = messageDialog.open() == 0;
            if (confirmation) {
              typedEditorPresenter.resetColumnNames(typedEditor.getTreeViewer());
            } else {
              // Cancel leaves the names as they are while the box stays unchecked and name editing
              // stays disabled.
              return;
            }
          }
        }
      }
    });

    createSampleFileControl(definitionWrapper);
    messageLabel = createMessageLabel(definitionWrapper);
    return fileComposite;
  }

  /**
   * Restores delimiter, quote character, quoting flag and rows to ignore from the properties
   * written by calculateMetadataFromExample; missing properties leave the presenter's own values.
   */
  private void fillTypedEditorPresenterConfig(MetadataType metadataType) {
    Optional<String> maybeDelimiterValue = getPropertyValue(metadataType, "separator");
    if (maybeDelimiterValue.isPresent()){
      typedEditorPresenter.setDelimiter(maybeDelimiterValue.get());
    }
    Optional<String> maybeQuotedChar = getPropertyValue(metadataType, "quote");
    if (maybeQuotedChar.isPresent()){
      typedEditorPresenter.setQuoteChar(maybeQuotedChar.get());
    }
    Optional<String> maybeIsQuotedString = getPropertyValue(metadataType,"isQuotedString");
    if (maybeIsQuotedString.isPresent()){
      typedEditorPresenter.setQuotedString(maybeIsQuotedString.get().equalsIgnoreCase(Boolean.TRUE.toString()));
    }
    Optional<String> maybeRowsToIgnore = getPropertyValue(metadataType,"headerLineNumber");
    if (maybeRowsToIgnore.isPresent()){
      // A non-numeric headerLineNumber value makes Integer.valueOf throw NumberFormatException
      // here.
      typedEditorPresenter.setRowsToIgnore(Integer.valueOf(maybeRowsToIgnore.get()));
    }
  }

  private void createCSVTreeEditor(Composite definitionWrapper) {
    typedEditor = new CSVTreeEditor(definitionWrapper);
    GridLayoutFactory.fillDefaults().applyTo(typedEditor);
    GridDataFactory.fillDefaults().grab(true, true).applyTo(typedEditor);
    // Rows are loaded from the stored type only when it was built in example (WEAVE) mode; a RAML
    // type opens with an empty tree.
    typedEditorPresenter = new CSVTreeEditorPresenter<>(new CSVTypesManager(),getMuleProject());
    if (editedModel.isPresent() && isWeaveDefinition()) {
      typedEditorPresenter.loadValues(editedModel.get());
    }
    // Every tree action revalidates; all but LOAD also record a change, so loading values does not
    // count as an edit; then any example path the action produced is applied.
    TreeTableEditorPresenter.TreeTableEditorListener editorListener = action -> {
      validate();
      if (!TreeTableEditorPresenter.EditorActions.LOAD.equals(action)) {
        recordChange();
      }
      updateExampleFileUrl();
    };
    typedEditorPresenter.handle(typedEditor);
    typedEditorPresenter.addListener(editorListener);
  }

  /**
   * Three-column row: label, path text and a picker button.
   */
  private void createSampleFileControl(Composite parent) {
    Composite fileWrapper = new Composite(parent, SWT.NONE);
    GridDataFactory.fillDefaults().grab(true, false).applyTo(fileWrapper);
    GridLayoutFactory.fillDefaults().numColumns(3).applyTo(fileWrapper);
    Label sampleLabel = new Label(fileWrapper, SWT.NONE);
    GridDataFactory.fillDefaults().align(SWT.FILL, 16777216).applyTo(sampleLabel);
    sampleLabel.setText("Sample File");
    exampleFilePath = new Text(fileWrapper, SWT.BORDER | SWT.SINGLE);
    GridDataFactory.fillDefaults().align(SWT.FILL, 16777216).grab(true, false).applyTo(exampleFilePath);
    exampleFilePath.setMessage("Select your CSV sample file");
    Button openExampleButton = new Button(fileWrapper, SWT.PUSH);
    GridDataFactory.fillDefaults().align(16777216, 16777216).applyTo(openExampleButton);
    openExampleButton.setText("...");
    // The stored example path is set before the modify listener is added, so opening an existing
    // type does not reanalyse the sample file.
    if (editedModel.isPresent()) {
      Optional<ExamplePathAnnotation> maybeExamplePathAnnotation = editedModel.get().getAnnotation(ExamplePathAnnotation.class);
      if (maybeExamplePathAnnotation.isPresent()) {
        exampleFilePath.setText(maybeExamplePathAnnotation.get().getPath());
      }
    }

    exampleFilePath.addModifyListener(new IdleModifyEventListener(new ModifyListener() {
      @Override
      public void modifyText(ModifyEvent e) {
        String examplePath = exampleFilePath.getText();
        // A blank path skips analysis, but the examples list, copy message and validation are
        // still updated below.
        if (StringUtils.isNotBlank(examplePath)) {
          updateTreeFromSample();
        }

        IMuleProject muleProject = getMuleProject();
        File file = CoreUtils.pathToFile(examplePath, muleProject,false);
        if (file != null) {
          // The examples list is replaced only when the text resolves to a file; otherwise the
          // previous resources stay.
          examples = Collections.singletonList(Resource.create(examplePath,file,muleProject));
        }
        checkExamplesToCopy();
        refresh();
      }

      private void updateTreeFromSample() {
        // Analysis runs before examples is updated above, so it reads the first existing example
        // when there is one and the raw text only when the list is empty.
        String path = examples.isEmpty() ? exampleFilePath.getText() : examples.get(0).getPath();
        // Without presenter settings the analyzer uses '"' as quote and "," as delimiter; only the
        // first character of the quote string is used.
        FlatFileAnalyzer analyzer = new FlatFileAnalyzer(path, typedEditorPresenter.getRowsToIgnore(), typedEditorPresenter.isQuotedString(), typedEditorPresenter.getQuoteChar() != null ? typedEditorPresenter.getQuoteChar().charAt(0) : '"', typedEditorPresenter.getDelimiter() != null ? typedEditorPresenter.getDelimiter() : ",", getMuleProject());
        updateTreeView(analyzer);
      }
    }, fileWrapper));

    openExampleButton.addSelectionListener(new SelectionAdapter() {

      public void widgetSelected(SelectionEvent e) {
        // The picker filter is labelled CSV file but its pattern matches every file.
        List<String> result = filePickerButtonPressed(false, new String[]{"CSV file"}, new String[]{"*.*"}, getShell());

        if (!result.isEmpty()) {
          messageLabel.setText("");
          examples = result.stream().map(f -> Resource.create(f, CoreUtils.pathToFile(f, getMuleProject()), getMuleProject())).collect(Collectors.toList());
          checkExamplesToCopy();
          // Setting the text fires the modify listener above, which reanalyses the chosen sample
          // and refreshes.
          exampleFilePath.setText(getFileTextFromSelectedResources(examples, "examples"));
          recordChange();
        }
      }
    });
  }

  /**
   * Only a header property equal to "true", in any letter case, counts; a missing properties
   * annotation or property gives false.
   */
  private boolean hasHeaders(MetadataType metadataType) {
    Optional<String> maybeHeader =  getPropertyValue(metadataType, "header");
    if (maybeHeader.isPresent() && maybeHeader.get().equalsIgnoreCase(Boolean.TRUE.toString())) {
      return true;
    }
    return false;
  }

  /**
   * Empty when the type has no PropertiesAnnotation or that annotation lacks the property.
   */
  public Optional<String> getPropertyValue(MetadataType metadataType, String propertyName) {
    Optional<PropertiesAnnotation> maybePropertiesAnnotation = metadataType.getAnnotation(PropertiesAnnotation.class);
    return maybePropertiesAnnotation.isPresent() ? maybePropertiesAnnotation.get().getValue(propertyName) : Optional.empty();
  }

  /**
   * If the RAML editor cannot be created the error is logged and the parent itself is returned,
   * leaving the document, annotation model and styled text fields null.
   */
  private Composite buildDefinitionTab(Composite parent) {
    Composite wrapper = parent;
    try {
      apiEditor = new EmbeddedApiEditor(SupportedContentTypes.RAML, ThemeUtils.getCurrentTheme() instanceof StudioDarkTheme);
      wrapper = apiEditor.createApiEditor(parent);
      this.document = apiEditor.getDocument();
      this.annotationModel = (AnnotationModel) apiEditor.getAnnotationModel();
      this.ramlStyledText = apiEditor.getStyledText();
      // Fills the editor before the modify listener is attached, so loading the initial text does
      // not trigger a refresh.
      buildDocument(this.editedModel, this.document);
      createUIListeners(wrapper);
    } catch (CoreException e) {
      MuleCorePlugin.logError("Error creating API Editor", e);
    }
    return wrapper;
  }

  @Override
  public void dispose() {
    // The null check and reset keep a second dispose from disposing the RAML editor twice.
    if (apiEditor != null) {
      apiEditor.dispose();
      apiEditor = null;
    }
    super.dispose();
  }

  /**
   * A stored non-WEAVE type must carry a ContentAnnotation; without one a RuntimeException is
   * thrown, which the CoreException catch in buildDefinitionTab does not handle. All other cases
   * get the template text.
   */
  private IDocument buildDocument(Optional<MetadataType> maybeMetadataType, IDocument document) {
    if (maybeMetadataType.isPresent() && !isWeaveDefinition()) {
      MetadataType metadataType = maybeMetadataType.get();
      Optional<ContentAnnotation> maybeContentAnnotation = metadataType.getAnnotation(ContentAnnotation.class);
      ContentAnnotation contentAnnotation = maybeContentAnnotation.orElseThrow(() -> {
        return new RuntimeException("Invalid content");
      });
      document.set(contentAnnotation.getContent());
    } else {
      document.set(getDefaultScript());
    }
    return document;
  }

  private String getDefaultScript() {
    // The template is read from this class's own classpath location.
    InputStream template = CSVMetadataDefinitionEditor.class.getResourceAsStream(CSV_TEMPLATE);
    // "\\A" makes the scanner return the whole template as a single token
    try (Scanner scanner = new Scanner(template)) {
      return scanner.useDelimiter("\\A").next();
    }
  }

  private void createUIListeners(Composite wrapper) {
    // Each pause in RAML editing revalidates and records a change, with 400 passed as the idle
    // delay.
    this.ramlStyledText.addModifyListener(new IdleModifyEventListener(400L, (e) -> {
      this.refresh();
    }, wrapper));
  }

  /**
   * Validation runs before recording, so the recorded change follows the current validation state.
   */
  private void refresh() {
    this.validate();
    this.recordChange();
  }

  @Override
  protected void doValidate() {
    // A blank key skips every check; an invalid key stops before the definition itself is checked.
    if (StringUtils.isNotBlank(getKey())) {

      boolean validKey = this.getEditorValidator().isValidKey("#Custom Type#", this.getKey());
      if (!validKey) {
        this.getOnValidationMessage().setValidationMessage(getEditorValidator().getValidationMessage("#Custom Type#", getKey(), "Type Id"));
        return;
      }

      // Example mode ends here without setting or clearing the message; only RAML mode checks the
      // text, the script and the computed metadata.
      if (!isWeaveDefinitionBasedOnSelection()) {
        String ramlType = getRamlType();
        if (StringUtils.isBlank(ramlType)) {
          this.getOnValidationMessage().setValidationMessage("The type cannot be blank");
          return;
        }
        if (!validateRAMLScript(ramlType)) {
          this.getOnValidationMessage().setValidationMessage("There are errors in the script");
          return;
        } else {
          MetadataResult result = getMetadata();
          if (result.isValid()) {
            this.getOnValidationMessage().clear();
          } else {
            this.getOnValidationMessage().setValidationMessage(result.getMessage());
          }
          return;
        }
      }
    }
  }

  /**
   * Replaces all markers with one error annotation per RAML validation result and returns true
   * only when there were no results.
   */
  private boolean validateRAMLScript(String ramlType) {
    // Clearing first keeps markers from earlier edits from lingering once their errors are fixed.
    this.annotationModel.removeAllAnnotations();
    List<ValidationResult> validationResults = RAMLValidationUtils.validateRAML10DataType(ramlType);

    for (ValidationResult errorInfo : validationResults) {
      Annotation annotation = new Annotation(ANNOTATION_TYPE, false, errorInfo.getMessage());

      try {
        int initialOffset = document.getLineOffset(errorInfo.getStartLine()) + errorInfo.getStartColumn();
        int finalOffset = document.getLineOffset(errorInfo.getEndLine()) + errorInfo.getEndColumn();
        annotationModel.addAnnotation(annotation, new Position(initialOffset, finalOffset - initialOffset));
      } catch (BadLocationException e) {
        MuleCorePlugin.logError("Error parsing RAML script",e);
        // A location outside the document still gets a marker, as a zero-length one at offset 0.
        annotationModel.addAnnotation(annotation, new Position(0));
      }
    }

    return validationResults.isEmpty();
  }

  private String getRamlType() {
    return this.ramlStyledText.getText();
  }

  /**
   * On IOException the trace is printed and the tree keeps its previous rows.
   */
  private void updateTreeView(FlatFileAnalyzer analyzer) {
    try {
      List<String> fields = analyzer.analyze();
      TreeViewer treeViewer = this.typedEditor.getTreeViewer();
      typedEditorPresenter.loadFieldsInTreeTable(fields, treeViewer);
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  @Override
  protected MetadataType filterMetadataType(MetadataType metadataType) {
    MetadataType temp = metadataType;
    if (temp instanceof ArrayType) {
      temp = ((ArrayType) metadataType).getType();
    }
    if (temp instanceof ObjectType && MetadataFormat.CSV.equals(temp.getMetadataFormat())) {
      return metadataType;
    }
    return null;
  }

  /**
   * Copies each resource that Resource marks for copying into the examples folder under a name
   * made unique there; a failing file is logged and the rest are still copied.
   */
  @Override
  public void applyChanges() {
    IFolder examplesFolder = getExamplesFolder();
    Resource.getResourcesToCopyStream(examples).forEach(example -> {
      File sourceFile = example.getFile();
      try (InputStream is = new FileInputStream(sourceFile)) {
        String uniqueName = MuleResourceUtils.getUniqueFileName(examplesFolder.getRawLocation().toFile(), sourceFile.getName());
        MuleResourceUtils.createFile(examplesFolder, uniqueName, is);
      } catch (IOException | CoreException exception) {
        MuleCorePlugin.logError("Error copying examples", exception);
      }
    });
  }


  /**
   * When no resource needs copying the label keeps whatever text it already had.
   */
  private void checkExamplesToCopy() {
    Resource.getResourcesToCopyMessage(examples).ifPresent(message -> messageLabel.setText(message + " will be copied to " + "src/main/resources/examples"));
  }

}
