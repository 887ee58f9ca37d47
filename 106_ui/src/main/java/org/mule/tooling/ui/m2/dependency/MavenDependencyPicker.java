/*
 * Builds an SWT editor for a single Maven dependency that keeps three views of one shared
 * ObservableMavenDependency in step: labelled form fields, an XML snippet editor, and, when search
 * engines are given, a search panel. Edits in the fields or in the snippet are written into the
 * model, and the model's change listeners push each new value back into the fields and regenerate
 * the snippet. Each listener has an enable flag that the others switch off around their own
 * updates, so a change does not echo back to the view it came from. createControl creates the
 * model and all widgets, so it must run before addListener, setDependency or getDependency. The
 * default and allows setters only affect the widgets if called before it.
 */
package org.mule.tooling.ui.m2.dependency;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.jface.text.source.LineNumberChangeRulerColumn;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.wst.sse.core.StructuredModelManager;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument;
import org.eclipse.wst.sse.ui.internal.StructuredTextViewer;
import org.eclipse.wst.xml.core.internal.provisional.contenttype.ContentTypeIdForXML;
import org.eclipse.wst.xml.ui.StructuredTextViewerConfigurationXML;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.m2.dependency.MavenDependency.Scope;
import org.mule.tooling.maven.dependency.MavenDependencyXmlParser;
import org.mule.tooling.core.m2.dependency.PojoMavenDependencyBuilder;
import org.mule.tooling.core.m2.query.MavenSearchEngine;
import org.mule.tooling.ui.command.InstallArtifact;
import org.mule.tooling.ui.widgets.script.SharedColors;
import org.mule.tooling.ui.widgets.search.SearchTextField;
import org.mule.tooling.ui.widgets.util.ThemeUtils;
import org.mule.tooling.ui.widgets.util.WidgetUtils;

/**
 * Built only through create, which chooses between a picker with a search header and search panel
 * and one with only the definition form.
 */
public class MavenDependencyPicker {

  private static final String ARTIFACT_DEFINITION = "Artifact Definition";

  private static final String INSTALL_DEPENDENCY_MESSAGE = "Install a local dependency";

  private static final String INSTALL_BUTTON_LABEL = "Install";

  private static final String INSTALL_INFO_TEXT =
      "You can use this option if you don't have access to the internet or\n"
          + "if you have a file that was not built with maven and you need to make\n"
          + "it available as a dependency";

  private static final String ADVANCED_SETTINGS = "Advanced settings";

  private static final String OPTIONAL_DEPENDENCY = "Optional dependency";

  private static final String SYSTEM_PATH = "System path";

  private static final String TYPE = "Type";

  private static final String SCOPE = "Scope";

  private static final String CLASSIFIER = "Classifier";

  private static final String VERSION = "Version";

  private static final String ARTIFACT_ID = "Artifact id";

  private static final String GROUP_ID = "Group id";

  /**
   * Defaults for the advanced fields. defaultType is also the value assumed when the snippet has
   * no type element, and a model type equal to it is shown as an empty type field.
   */
  private MavenDependency.Scope defaultScope = Scope.COMPILE;
  private String defaultType = "jar";
  private String defaultClassifier = "";

  /**
   * Shown as grey hint messages in the coordinate fields and used to build the dependency the
   * picker starts with.
   */
  private String defaultArtifact = "some-artifact";
  private String defaultGroupId = "org.mycompany";
  private String defaultVersion = "1.0.0";
  /**
   * Read only while the advanced fields are created; false leaves the matching text field
   * disabled.
   */
  private boolean allowsClassifierChange = true;
  private boolean allowsTypeChange = true;
  private List<MavenSearchEngine> searchEngines;
  /**
   * The model every view reads from and writes to. It is null until createControl runs.
   */
  private ObservableMavenDependency mavenDependency;
  /**
   * The stack holds exactly two children, the definition form and the search panel, and shows one
   * of them at a time.
   */
  private StackLayout stackLayout;
  private Composite stackingComposite;
  private Composite definitionComposite;
  private Composite searchComposite;
  /**
   * XML document behind the snippet viewer. updateSnippet replaces its whole content and
   * SnippetDocumentListener parses it back.
   */
  private IStructuredDocument document;
  private Text groupIdField;
  private Text artifactIdField;
  private Text versionField;
  private Text typeField;
  private Text classifierField;
  private ComboViewer scopeField;
  private Text systemPathField;
  private Button optionalCheckbox;
  /**
   * The four listeners that keep the views in sync, each with an on/off flag that the others
   * toggle to break feedback loops.
   */
  private DefinitionFieldsListener definitionFieldsListener;
  private SnippetDocumentListener snippetDocumentListener;
  private FieldsMavenDependencyListener fieldsMavenDependencyListener;
  private SnippetMavenDependencyListener snippetMavenDependencyListener;
  private IRunnableContext runnableContext;
  /**
   * True while the search panel is on top; getDependency then prefers the selected search result
   * over the model.
   */
  private boolean searching;
  /**
   * Stays null when no search engines were given, because createSearchComposite then builds only
   * an empty placeholder.
   */
  private MavenArtifactSearchComponent mavenArtifactSearchComponent;

  private MavenDependencyPicker(IRunnableContext runnableContext,
                                List<MavenSearchEngine> searchEngines) {
    this.runnableContext = runnableContext;
    this.searchEngines = searchEngines;
  }

  /**
   * No-search mode: the engine list is empty and runnableContext stays null, so no search header
   * or search component is ever built.
   */
  private MavenDependencyPicker() {
    this.searchEngines = Collections.emptyList();
  }

  /**
   * Falls back to the no-search picker when the Optional is null, absent, or holds an empty list.
   * For example, Optional.of(emptyList()) yields a picker with no search header.
   */
  public static MavenDependencyPicker create(Optional<List<MavenSearchEngine>> searchEngines,
                                             IRunnableContext runnableContext) {
    if (searchEngines != null && searchEngines.isPresent() && !searchEngines.get().isEmpty()) {
      return new MavenDependencyPicker(runnableContext, searchEngines.get());
    }
    return new MavenDependencyPicker();
  }

  /**
   * Wraps the listener so that a change to any model property reports the whole dependency, and
   * also registers it for search events. It must be called after createControl, which creates the
   * model and, when engines are present, the search component.
   */
  public void addListener(MavenDependencyPickerListener listener) {
    mavenDependency.addDependencyChangeListener(new MavenDependencyChangeAdapter() {

      @Override
      protected void defaultChange(MavenDependency dependency, Object previous, Object actual) {
        listener.dependencyChanged(dependency);
      }
    });
    mavenArtifactSearchComponent.addSearchListener(listener);
  }

  /**
   * Unlike addListener, the listener receives the per-property callbacks directly.
   */
  public void addMavenDependencyListener(MavenDependencyChangeListener listener) {
    mavenDependency.addDependencyChangeListener(listener);
  }

  /**
   * The model is created first because building the snippet and parameter areas registers
   * listeners on it. The search header is built before the stack so its label and text field take
   * the top row of the two-column grid. The stack and separator span both columns. Initialising
   * the default dependency at the end fires the model listeners, which fill the fields and the
   * snippet.
   */
  public Control createControl(Composite parent) {
    mavenDependency = new ObservableMavenDependency();
    Composite composite = new Composite(parent, SWT.NONE);
    GridLayoutFactory.fillDefaults().margins(5, 5)
                     .spacing(LayoutConstants.getSpacing().x, (int) (LayoutConstants.getSpacing().y * 1.5)).numColumns(2)
                     .applyTo(composite);
    GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);
    // searchTextField stays null when there are no engines; createSearchComposite does not use it
    // in that case.
    Text searchTextField = searchEngines.isEmpty() ? null : createSearchHeader(composite);
    if (!searchEngines.isEmpty()) {
      addSeparator(composite);
    }
    stackingComposite = new Composite(composite, SWT.NONE);
    GridDataFactory.fillDefaults().grab(true, true).span(2, 1).applyTo(stackingComposite);
    stackLayout = new StackLayout();
    stackingComposite.setLayout(stackLayout);
    definitionComposite = createDefinitionComposite(stackingComposite);
    searchComposite = createSearchComposite(stackingComposite, searchTextField);
    revealDefinitionComposite();
    // Only the three coordinates are set on the builder. initializeDependency then copies every
    // property, so the advanced ones take whatever this built object reports.
    MavenDependency defaultDependency =
        PojoMavenDependencyBuilder.newInstance().withGroupId(getDefaultGroupId()).withArtifactId(getDefaultArtifact())
                                  .withVersion(getDefaultVersion()).build();
    initializeDependency(defaultDependency);
    return composite;
  }

  private void addSeparator(Composite composite) {
    Label separator = new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);
    GridDataFactory.swtDefaults().span(2, 1).align(SWT.FILL, SWT.CENTER).applyTo(separator);
  }

  /**
   * Builds a label naming the first engine and a search field. Any text change, and pressing
   * Enter, switches the stack between search and definition views through
   * handleTextSearchModified.
   */
  private Text createSearchHeader(Composite composite) {
    if (searchEngines.isEmpty()) {
      return new Text(composite, SWT.NONE);
    }
    Label link = new Label(composite, SWT.NONE);
    link.setText("Search " + searchEngines.get(0).getName());
    GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).applyTo(link);
    Text searchTextField = new SearchTextField(composite, "Search");
    searchTextField.addModifyListener(new ModifyListener() {

      @Override
      public void modifyText(ModifyEvent e) {
        handleTextSearchModified(searchTextField);
      }
    });
    searchTextField.addTraverseListener(new TraverseListener() {

      @Override
      public void keyTraversed(TraverseEvent event) {
        if (hasPressedEnter(event)) {
          handleTextSearchModified(searchTextField);
          // Cancelling the traversal keeps Enter inside the search field instead of letting SWT
          // treat it as a return traversal, such as activating a dialog's default button.
          event.doit = false;
        }
      }
    });
    searchTextField.setFocus();
    GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).hint(-1, -1)
                   .applyTo(searchTextField);
    return searchTextField;
  }

  /**
   * Only SWT.CR counts, so a keypad Enter (SWT.KEYPAD_CR) does not trigger a search refresh.
   */
  private boolean hasPressedEnter(TraverseEvent e) {
    if (e.keyCode == SWT.CR) {
      return true;
    }
    return false;
  }

  /**
   * Any non-empty text shows the search panel, and clearing the field shows the form again. For
   * example, typing "a" reveals the search view, and deleting it back to "" reveals the definition
   * form.
   */
  private void handleTextSearchModified(Text searchTextField) {
    if (!searchTextField.getText().isEmpty()) {
      revealSearchComposite();
    } else {
      revealDefinitionComposite();
    }
  }

  /**
   * With no engines an empty composite is returned so the stack still has two children. Otherwise
   * the Back button returns to the form, and the Edit button copies the selected result into the
   * model and shows the form; with nothing selected, Edit does nothing.
   */
  private Composite createSearchComposite(Composite stackingComposite, Text searchTextField) {
    if (searchEngines.isEmpty()) {
      return new Composite(stackingComposite, SWT.NONE);
    }
    this.mavenArtifactSearchComponent =
        new MavenArtifactSearchComponent(runnableContext, searchEngines, searchTextField);
    Composite createControl = mavenArtifactSearchComponent.createControl(stackingComposite);
    mavenArtifactSearchComponent.addBackButtonListener(new SelectionAdapter() {

      @Override
      public void widgetSelected(SelectionEvent e) {
        revealDefinitionComposite();
      }
    });
    mavenArtifactSearchComponent.addEditButtonListener(new SelectionAdapter() {

      @Override
      public void widgetSelected(SelectionEvent e) {
        Optional<MavenDependency> selectedDependency = mavenArtifactSearchComponent.getSelectedDependency();
        if (selectedDependency.isPresent()) {
          initializeDependency(selectedDependency.get());
          revealDefinitionComposite();
        }
      }
    });
    GridDataFactory.fillDefaults().grab(true, true).applyTo(createControl);
    return createControl;
  }

  /**
   * Copies each property through the model's setters, so every change fires the listeners that
   * refresh the fields and the snippet. Absent classifier, type and system path become null, and
   * an absent optional flag becomes false.
   */
  private void initializeDependency(MavenDependency dependency) {
    mavenDependency.setGroupId(dependency.getGroupId());
    mavenDependency.setArtifactId(dependency.getArtifactId());
    mavenDependency.setVersion(dependency.getVersion());
    mavenDependency.setScope(dependency.getScope());
    mavenDependency.setClassifier(dependency.getClassifier().orElse(null));
    mavenDependency.setType(dependency.getType().orElse(null));
    mavenDependency.setSystemPath(dependency.getSystemPath().orElse(null));
    mavenDependency.setOptional(dependency.isOptional().orElse(false));
  }

  public void setDependency(MavenDependency mavenDependency) {
    this.initializeDependency(mavenDependency);
  }

  /**
   * Two equal-width columns. Creation order sets the grid cells: the parameters group is top left,
   * the snippet spans three rows on the right, a spacer and the advanced group fill the left below
   * it, and the install row comes last with its content in the right column.
   * createParametersComposite must also run before createAdvancedComposite, because it creates the
   * definitionFieldsListener that the advanced fields register.
   */
  private Composite createDefinitionComposite(Composite composite) {
    Composite composite2 = new Composite(composite, SWT.NONE);
    GridLayoutFactory.fillDefaults().numColumns(2)
                     .spacing((int) (LayoutConstants.getSpacing().x * 1.5), LayoutConstants.getSpacing().y)
                     .equalWidth(true).applyTo(composite2);
    createParametersComposite(composite2);
    createSnippetComposite(composite2);
    createAdvancedComposite(composite2);
    createInstallLocalComposite(composite2);
    return composite2;
  }

  /**
   * Changing topControl has no visible effect until the stacking composite is laid out again.
   */
  private void revealSearchComposite() {
    searching = true;
    stackLayout.topControl = searchComposite;
    stackingComposite.layout();
  }

  private void revealDefinitionComposite() {
    searching = false;
    stackLayout.topControl = definitionComposite;
    stackingComposite.layout();
  }

  /**
   * The spacer takes the left cell under the parameters group, since the snippet occupies the
   * right column, so the group lands below the spacer.
   */
  private void createAdvancedComposite(Composite definitionComposite) {
    Composite blank = new Composite(definitionComposite, SWT.NONE);
    GridDataFactory.fillDefaults().grab(false, false).hint(-1, 10).applyTo(blank);
    Group group = createGroupWithLabel(definitionComposite, ADVANCED_SETTINGS);
    String[] labels = new String[] {
        SCOPE,
        TYPE,
        CLASSIFIER,
        SYSTEM_PATH
    };
    // Every label gets the width of the widest one so that the fields in the group line up.
    int maxWidth = getMaxWidth(group, labels);
    scopeField = initializeScopeField(group, maxWidth, SCOPE, getDefaultScope(), definitionFieldsListener);
    typeField =
        initializeTextField(group, maxWidth, TYPE, getDefaultType(), allowsTypeChange, definitionFieldsListener);
    classifierField = initializeTextField(group, maxWidth, CLASSIFIER, getDefaultClassifier(),
                                          allowsClassifierChange, definitionFieldsListener);
    // The system path field is always enabled and has an empty hint.
    systemPathField = initializeTextField(group, maxWidth, SYSTEM_PATH, "", definitionFieldsListener);
    // Spans both columns because the checkbox has no label of its own.
    optionalCheckbox = new Button(group, SWT.CHECK);
    GridDataFactory.fillDefaults().span(2, 1).grab(true, true).applyTo(optionalCheckbox);
    optionalCheckbox.setText(OPTIONAL_DEPENDENCY);
    optionalCheckbox.addSelectionListener(definitionFieldsListener);
  }

  private Group createGroupWithLabel(Composite definitionComposite, String groupTest) {
    Group group = new Group(definitionComposite, SWT.NONE);
    group.setText(groupTest);
    GridDataFactory.fillDefaults().grab(true, true).applyTo(group);
    GridLayoutFactory.fillDefaults().margins(5, 5).numColumns(2).equalWidth(false).applyTo(group);
    return group;
  }

  private String getDefaultType() {
    return defaultType;
  }

  private Scope getDefaultScope() {
    return defaultScope;
  }

  /**
   * While the search view is showing and a result is selected, that result is returned. Otherwise
   * the live model is returned, which keeps changing as the user edits.
   */
  public MavenDependency getDependency() {
    if (this.searching && mavenArtifactSearchComponent.getSelectedDependency().isPresent()) {
      return mavenArtifactSearchComponent.getSelectedDependency().get();
    }
    return mavenDependency;
  }

  /**
   * Sets up an XML viewer with a line-number ruler in the theme's colours. It connects the
   * document to the model in both directions: the document listener parses user edits into the
   * model, and the model listener regenerates the document.
   */
  private void createSnippetComposite(Composite definitionComposite) {
    Composite composite = new Composite(definitionComposite, SWT.NONE);
    // Spans three rows so the snippet sits beside the parameters group, the spacer and the
    // advanced group.
    GridDataFactory.fillDefaults().grab(true, true).span(1, 3).applyTo(composite);
    GridLayoutFactory.fillDefaults().applyTo(composite);
    CompositeRuler compositeRuler = new CompositeRuler();
    LineNumberChangeRulerColumn ruler = new LineNumberChangeRulerColumn(new SharedColors());
    ruler.setBackground(ThemeUtils.getCurrentTheme().getBackgroundColor());
    ruler.setForeground(ThemeUtils.getCurrentTheme().getForegroundColor());
    compositeRuler.addDecorator(1, ruler);
    Composite borderComposite = new Composite(composite, SWT.BORDER);
    GridLayoutFactory.fillDefaults().applyTo(borderComposite);
    GridDataFactory.fillDefaults().grab(true, true).applyTo(borderComposite);
    StructuredTextViewer snippetViewer =
        new StructuredTextViewer(borderComposite, compositeRuler, null, false,
                                 SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
    // The document is created for the XML content type so the XML viewer configuration can apply
    // its highlighting and assistance.
    this.document =
        (IStructuredDocument) StructuredModelManager.getModelManager().createStructuredDocumentFor(ContentTypeIdForXML.ContentTypeID_XML);
    snippetViewer.setDocument(this.document);
    StructuredTextViewerConfigurationXML configuration = new StructuredTextViewerConfigurationXML();
    snippetViewer.configure(configuration);
    WidgetUtils.addUndoAndRedoCapability(snippetViewer);
    GridDataFactory.fillDefaults().grab(true, true).applyTo(snippetViewer.getControl());
    snippetDocumentListener = new SnippetDocumentListener();
    this.document.addDocumentListener(snippetDocumentListener);
    this.snippetMavenDependencyListener = new SnippetMavenDependencyListener();
    mavenDependency.addDependencyChangeListener(this.snippetMavenDependencyListener);
    ThemeUtils.setCssId(composite, "mavenDependencyPicker");
  }

  /**
   * Turns off the document listener while the text is replaced, so the generated text is not
   * parsed back into the model. Compile scope and a null scope are left out, along with blank
   * values and a false optional flag. For example, with groupId g, artifactId a, version 1, TEST
   * scope and optional true, the result is dependency wrapping groupId, artifactId, version, scope
   * test and optional true, one tab-indented line each.
   */
  protected void updateSnippet() {
    this.snippetDocumentListener.disable();
    boolean isCompile = this.mavenDependency.getScope() != null && this.mavenDependency.getScope().equals(MavenDependency.Scope.COMPILE);
    boolean isOptional = this.mavenDependency.isOptional().isPresent() && this.mavenDependency.isOptional().get();
    document.set("<dependency>\n" +
        xmlTagOrEmpty("groupId", mavenDependency.getGroupId()) +
        xmlTagOrEmpty("artifactId", mavenDependency.getArtifactId()) +
        xmlTagOrEmpty("version", mavenDependency.getVersion()) +
        ((!isCompile && mavenDependency.getScope() != null) ? xmlTag("scope", mavenDependency.getScope().asString()) : "") +
        xmlTagOrEmpty("type", mavenDependency.getType().orElse(null)) +
        xmlTagOrEmpty("classifier", mavenDependency.getClassifier().orElse(null)) +
        xmlTagOrEmpty("systemPath", mavenDependency.getSystemPath().orElse(null)) +
        (isOptional ? xmlTag("optional", "true") : "") +
        "</dependency>");
    this.snippetDocumentListener.enable();
  }

  /**
   * Blank values (null, empty or whitespace) produce no line at all, so the element is left out of
   * the snippet.
   */
  private String xmlTagOrEmpty(String tag, String value) {
    return StringUtils.isNotBlank(value) ? xmlTag(tag, value) : StringUtils.EMPTY;
  }

  /**
   * Builds one tab-indented line per element, ending in a newline.
   */
  private String xmlTag(String tag, String value) {
    return "\t<" + tag + ">" + value + "</" + tag + ">\n";
  }

  /**
   * Parses the whole snippet after each edit. Every element is read before any setter runs, so an
   * IOException logs the contents and leaves the model untouched. Missing elements fall back as
   * follows: coordinates, classifier and system path become "", a missing scope becomes compile, a
   * missing type becomes the default type, and a missing optional becomes false.
   */
  protected void onSnippetModified() {
    String contents = document.get();
    MavenDependencyXmlParser parser = new MavenDependencyXmlParser();
    try {
      Optional<String> groupId = parser.getGroupId(contents).toJavaUtil();
      Optional<String> artifactId = parser.getArtifactId(contents).toJavaUtil();
      Optional<String> version = parser.getVersion(contents).toJavaUtil();
      Optional<String> classifier = parser.getClassifier(contents).toJavaUtil();
      Optional<String> scope = parser.getScope(contents).toJavaUtil();
      Optional<String> type = parser.getType(contents).toJavaUtil();
      Optional<String> systemPath = parser.getSystemPath(contents).toJavaUtil();
      Optional<String> optional = parser.getOptional(contents).toJavaUtil();
      if (groupId != null) {
        mavenDependency.setGroupId(groupId.orElse(""));
      }
      if (artifactId != null) {
        mavenDependency.setArtifactId(artifactId.orElse(""));
      }
      if (version != null) {
        mavenDependency.setVersion(version.orElse(""));
      }
      if (classifier != null) {
        mavenDependency.setClassifier(classifier.orElse(""));
      }
      if (scope != null) {
        String scopeString = scope.orElse("compile");
        // An empty scope element clears the scope to null rather than being looked up.
        Scope scopeValue = scopeString.isEmpty() ? null : Scope.value(scopeString);
        mavenDependency.setScope(scopeValue);
      }
      if (type != null) {
        mavenDependency.setType(type.orElse(getDefaultType()));
      }
      if (systemPath != null) {
        mavenDependency.setSystemPath(systemPath.orElse(""));
      }
      if (optional != null) {
        String optionalString = optional.orElse(Boolean.FALSE.toString());
        // parseBoolean yields true only for "true" in any letter case. For example, "yes" or "1"
        // give false.
        Boolean optionalBoolean = Boolean.parseBoolean(optionalString);
        mavenDependency.setOptional(optionalBoolean);
      }
    } catch (IOException e) {
      MuleCorePlugin.logWarning("Exception while parsing XML Snippet. Contents:\n" + contents, e);
    }
  }

  /**
   * The spacer fills the left cell, so the install label and button sit right-aligned in the right
   * column under the snippet.
   */
  private void createInstallLocalComposite(Composite container) {
    Composite blank = new Composite(container, SWT.NONE);
    GridDataFactory.fillDefaults().grab(false, false).hint(-1, 10).applyTo(blank);
    Composite composite = new Composite(container, SWT.NONE);
    GridDataFactory.fillDefaults().align(SWT.END, SWT.CENTER).span(1, 1).grab(true, false).applyTo(composite);
    GridLayoutFactory.fillDefaults().equalWidth(false).numColumns(2).applyTo(composite);
    addLabelWithDecorator(composite);
    addInstallButton(composite);
  }

  /**
   * The information decoration beside the label carries the longer explanation as its description
   * text.
   */
  private void addLabelWithDecorator(Composite composite) {
    Label label = new Label(composite, SWT.NONE);
    label.setText(INSTALL_DEPENDENCY_MESSAGE);
    ControlDecoration decorator = new ControlDecoration(label, SWT.RIGHT | SWT.CENTER);
    Image image = FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_INFORMATION).getImage();
    decorator.setImage(image);
    decorator.setDescriptionText(INSTALL_INFO_TEXT);
    ThemeUtils.setCssId(label, "maven-dependency-install-label");
  }

  /**
   * Runs the install command and, if it produced an artifact, writes the values into the text
   * fields rather than the model. Each setText fires DefinitionFieldsListener, which updates the
   * model and regenerates the snippet. A missing classifier leaves the current classifier field
   * unchanged.
   */
  private void addInstallButton(Composite composite) {
    Button button = new Button(composite, SWT.NONE);
    button.setText(INSTALL_BUTTON_LABEL);
    button.addSelectionListener(new SelectionAdapter() {

      @Override
      public void widgetSelected(SelectionEvent e) {
        InstallArtifact installJar = new InstallArtifact();
        installJar.execute();
        installJar.getInstalledArtifact().ifPresent(x -> {
          MavenDependencyPicker.this.groupIdField.setText(x.getGroupId());
          MavenDependencyPicker.this.artifactIdField.setText(x.getArtifactId());
          MavenDependencyPicker.this.versionField.setText(x.getVersion());
          x.getClassifier().ifPresent(classifier -> {
            MavenDependencyPicker.this.classifierField.setText(classifier);
          });
          x.getType().ifPresent(type -> {
            // A jar type is not written, so the type field keeps its previous text.
            if (!"jar".equals(type))
              MavenDependencyPicker.this.typeField.setText(type);
          });
        });
      }
    });
  }

  /**
   * The definitionFieldsListener is created here, before any field that uses it, including those
   * built later by createAdvancedComposite. The model-to-fields listener is registered only once
   * the coordinate fields exist.
   */
  private void createParametersComposite(Composite definitionComposite) {
    Group group = createGroupWithLabel(definitionComposite, ARTIFACT_DEFINITION);
    definitionFieldsListener = new DefinitionFieldsListener();
    String[] labels = new String[] {
        GROUP_ID,
        ARTIFACT_ID,
        VERSION
    };
    int maxWidth = getMaxWidth(group, labels);
    groupIdField = initializeTextField(group, maxWidth, GROUP_ID, getDefaultGroupId(), definitionFieldsListener);
    artifactIdField = initializeTextField(group, maxWidth, ARTIFACT_ID, getDefaultArtifact(), definitionFieldsListener);
    versionField = initializeTextField(group, maxWidth, VERSION, getDefaultVersion(), definitionFieldsListener);
    fieldsMavenDependencyListener = new FieldsMavenDependencyListener();
    mavenDependency.addDependencyChangeListener(fieldsMavenDependencyListener);
  }

  /**
   * Asks WidgetUtils for a size hint per label length and keeps the largest x. For example, "Group
   * id" (8), "Artifact id" (11) and "Version" (7) give the width hinted for 11 characters.
   */
  private int getMaxWidth(Control label, String[] labels) {
    int maxWidth = 0;
    for (String string : labels) {
      Point hintForControl = WidgetUtils.getHintForControl(label, string.length());
      maxWidth = hintForControl.x > maxWidth ? hintForControl.x : maxWidth;
    }
    return maxWidth;
  }

  /**
   * The combo lists every Scope value, labelled by asString. The default is selected before the
   * listener is attached, so the initial selection is not written into the model.
   */
  private ComboViewer initializeScopeField(Composite container, int maxWidth, String labelText, Scope defaultValue,
                                           ISelectionChangedListener modifyListener) {
    Label label = new Label(container, SWT.NONE);
    label.setText(labelText);
    // A width of 0 means no measurement, and -1 leaves the label at its natural size.
    GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.CENTER).hint(maxWidth != 0 ? maxWidth : -1, -1)
                   .applyTo(label);
    ComboViewer combo = new ComboViewer(container);
    GridDataFactory.fillDefaults().grab(true, false).applyTo(combo.getControl());
    combo.setContentProvider(new ArrayContentProvider());
    combo.setLabelProvider(new LabelProvider() {

      @Override
      public String getText(Object element) {
        Scope scope = (Scope) element;
        return scope.asString();
      }
    });
    combo.setInput(MavenDependency.Scope.values());
    combo.setSelection(new StructuredSelection(defaultValue));
    combo.addSelectionChangedListener(modifyListener);
    return combo;
  }

  private Text initializeTextField(Composite container, int maxWidth, String labelText,
                                   String defaultValue, ModifyListener modifyListener) {
    return initializeTextField(container, maxWidth, labelText, defaultValue, true, modifyListener);
  }

  /**
   * The default value is only a hint message, not real text; the actual content arrives through
   * FieldsMavenDependencyListener. The modify listener is attached last, so building the field
   * fires nothing.
   */
  private Text initializeTextField(Composite container, int maxWidth, String labelText,
                                   String defaultValue, boolean allowsChange, ModifyListener modifyListener) {
    Label label = new Label(container, SWT.NONE);
    label.setText(labelText);
    GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.CENTER).hint(maxWidth != 0 ? maxWidth : -1, -1)
                   .applyTo(label);
    Text textField = new Text(container, SWT.BORDER);
    GridDataFactory.fillDefaults().grab(true, false).applyTo(textField);
    textField.setMessage(defaultValue);
    textField.setEnabled(allowsChange);
    textField.addModifyListener(modifyListener);
    return textField;
  }

  /**
   * Like the other default and allows setters, this only takes effect if called before
   * createControl.
   */
  public void setAllowsTypeChange(boolean allows) {
    allowsTypeChange = allows;
  }

  public void setAllowsClassifierChange(boolean allows) {
    allowsClassifierChange = allows;
  }

  public void setDefaultScope(MavenDependency.Scope defaultScope) {
    this.defaultScope = defaultScope;
  }

  public void setDefaultType(String type) {
    defaultType = type;
  }

  public String getDefaultArtifact() {
    return defaultArtifact;
  }

  public void setDefaultArtifact(String defaultArtifact) {
    this.defaultArtifact = defaultArtifact;
  }

  public String getDefaultGroupId() {
    return defaultGroupId;
  }

  public void setDefaultGroupId(String defaultGroupId) {
    this.defaultGroupId = defaultGroupId;
  }

  public String getDefaultVersion() {
    return defaultVersion;
  }

  public void setDefaultVersion(String defaultVersion) {
    this.defaultVersion = defaultVersion;
  }

  public String getDefaultClassifier() {
    return defaultClassifier;
  }

  public void setDefaultClassifier(String defaultClassifier) {
    this.defaultClassifier = defaultClassifier;
  }

  /**
   * Regenerates the whole snippet on any model change. SnippetDocumentListener switches it off
   * while it applies the user's own snippet edit, so the text being typed is not replaced
   * mid-edit.
   */
  private final class SnippetMavenDependencyListener extends MavenDependencyChangeAdapter {

    private boolean enabled = true;

    @Override
    protected void defaultChange(MavenDependency dependency, Object previous, Object actual) {
      if (enabled) {
        updateSnippet();
      }
    }

    public void enable() {
      this.enabled = true;
    }

    public void disable() {
      this.enabled = false;
    }
  }

  /**
   * Copies each changed model property into its widget, showing null as empty. preChange and
   * postChange switch off definitionFieldsListener around setText, so the widget's own modify
   * event does not write the value back into the model. DefinitionFieldsListener disables this
   * listener while the user types, so the field being edited is not rewritten.
   */
  private final class FieldsMavenDependencyListener implements MavenDependencyChangeListener {

    private boolean enabled = true;

    protected void preChange(MavenDependency dependency, Object previous, Object actual) {
      definitionFieldsListener.disable();
    }

    protected void postChange(MavenDependency dependency, Object previous, Object actual) {
      definitionFieldsListener.enable();
    }

    @Override
    public void versionChanged(MavenDependency dependency, String previous, String actual) {
      if (enabled) {
        preChange(dependency, previous, actual);
        versionField.setText(actual != null ? actual : "");
        postChange(dependency, previous, actual);
      }
    }

    @Override
    public void scopeChanged(MavenDependency dependency, Scope previous, Scope actual) {
      if (enabled) {
        preChange(dependency, previous, actual);
        // A null scope shows the default scope in the combo, while the model keeps null.
        scopeField.setSelection(actual != null ? new StructuredSelection(actual) : new StructuredSelection(getDefaultScope()));
        postChange(dependency, previous, actual);
      }
    }

    @Override
    public void groupIdChanged(MavenDependency dependency, String previous, String actual) {
      if (enabled) {
        preChange(dependency, previous, actual);
        groupIdField.setText(actual != null ? actual : "");
        postChange(dependency, previous, actual);
      }
    }

    @Override
    public void classifierChanged(MavenDependency dependency, String previous, String actual) {
      if (enabled) {
        preChange(dependency, previous, actual);
        classifierField.setText(actual != null ? actual : "");
        postChange(dependency, previous, actual);
      }
    }

    @Override
    public void artifactIdChanged(MavenDependency dependency, String previous, String actual) {
      if (enabled) {
        preChange(dependency, previous, actual);
        artifactIdField.setText(actual != null ? actual : "");
        postChange(dependency, previous, actual);
      }
    }

    @Override
    public void typeChanged(MavenDependency dependency, String previous, String actual) {
      if (enabled) {
        preChange(dependency, previous, actual);
        // A type equal to the default is shown as an empty field. For example, with default "jar",
        // "jar" shows "" and "pom" shows "pom".
        typeField.setText(actual != null && !actual.equals(getDefaultType()) ? actual : "");
        postChange(dependency, previous, actual);
      }
    }

    @Override
    public void systemPathChanged(MavenDependency dependency, String previous, String actual) {
      if (enabled) {
        preChange(dependency, previous, actual);
        systemPathField.setText(actual != null ? actual : "");
        postChange(dependency, previous, actual);
      }
    }

    @Override
    public void optionalChanged(MavenDependency dependency, Boolean previous, Boolean actual) {
      if (enabled) {
        preChange(dependency, previous, actual);
        optionalCheckbox.setSelection(actual != null ? actual : false);
        postChange(dependency, previous, actual);
      }
    }

    public void disable() {
      this.enabled = false;
    }

    public void enable() {
      this.enabled = true;
    }
  }

  /**
   * Applies user edits in the snippet to the model. It silences the form listener and the snippet
   * regenerator during the update, but leaves the model-to-fields listener on, so the form fields
   * still refresh from the parsed values.
   */
  private final class SnippetDocumentListener implements IDocumentListener {

    private boolean enabled = true;

    public void enable() {
      this.enabled = true;
    }

    public void disable() {
      this.enabled = false;
    }

    @Override
    public void documentAboutToBeChanged(DocumentEvent event) {}

    @Override
    public void documentChanged(DocumentEvent event) {
      if (enabled) {
        startUserModification();
        onSnippetModified();
        endUserModification();
      }
    }

    private void startUserModification() {
      definitionFieldsListener.disable();
      snippetMavenDependencyListener.disable();
    }

    private void endUserModification() {
      snippetMavenDependencyListener.enable();
      definitionFieldsListener.enable();
    }
  }

  /**
   * One listener serves the text fields, the optional checkbox and the scope combo. It finds the
   * source widget by identity and copies its current value into the matching model property.
   */
  private final class DefinitionFieldsListener implements ModifyListener, SelectionListener, ISelectionChangedListener {

    private boolean enabled = true;

    @Override
    public void modifyText(ModifyEvent e) {
      onEvent(e.widget);
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
      onEvent(e.widget);
    }

    /**
     * Default selection (for example, Enter in the combo) needs no handling, since the regular
     * selection events already update the model.
     */
    @Override
    public void widgetDefaultSelected(SelectionEvent e) {}

    /**
     * While the model is updated, the model-to-fields listener and the snippet document listener
     * are off, but the snippet regenerator stays on, so the XML reflects the field edit.
     */
    private void onEvent(Widget widget) {
      if (enabled) {
        startUserModification();
        if (widget == groupIdField) {
          mavenDependency.setGroupId(groupIdField.getText());
        } else if (widget == artifactIdField) {
          mavenDependency.setArtifactId(artifactIdField.getText());
        } else if (widget == versionField) {
          mavenDependency.setVersion(versionField.getText());
        } else if (widget == classifierField) {
          mavenDependency.setClassifier(classifierField.getText());
        } else if (widget == scopeField.getControl()) {
          IStructuredSelection selection = (IStructuredSelection) scopeField.getSelection();
          // The first selected element is the chosen Scope; the combo allows a single selection.
          mavenDependency.setScope((Scope) selection.getFirstElement());
        } else if (widget == typeField) {
          mavenDependency.setType(typeField.getText());
        } else if (widget == systemPathField) {
          mavenDependency.setSystemPath(systemPathField.getText());
        } else if (widget == optionalCheckbox) {
          mavenDependency.setOptional(optionalCheckbox.getSelection());
        }
        endUserModification();
      }
    }

    private void startUserModification() {
      fieldsMavenDependencyListener.disable();
      snippetDocumentListener.disable();
    }

    private void endUserModification() {
      fieldsMavenDependencyListener.enable();
      snippetDocumentListener.enable();
    }

    public void disable() {
      this.enabled = false;
    }

    public void enable() {
      this.enabled = true;
    }

    @Override
    public void selectionChanged(SelectionChangedEvent event) {
      // The event source is the ComboViewer, so its control is passed to match the
      // scopeField.getControl() branch in onEvent.
      onEvent(((ComboViewer) event.getSource()).getControl());
    }
  }
}
