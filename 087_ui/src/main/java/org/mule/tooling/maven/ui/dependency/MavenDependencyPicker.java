/*
 * Builds an SWT panel for defining one Maven dependency, either by hand or by picking a search
 * result, around a single ObservableMavenDependency model. A search field at the top swaps a
 * StackLayout between a definition view and a search view: non-empty text shows the search view,
 * empty text shows the definition view. The definition view has text fields, a scope combo, an
 * optional checkbox and an editable XML snippet, all kept in sync through the model by four
 * listeners. Each listener has an enable flag, and the others switch it off around their own
 * updates so that a change does not echo back to where it came from. create must be followed by
 * createControl before any other public method, because createControl builds the model and the
 * search component.
 */
package org.mule.tooling.maven.ui.dependency;

import org.mule.tooling.ui.m2.dependency.ObservableMavenDependency;
import com.google.common.base.Optional;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;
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
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.maven.dependency.MavenDependencyXmlParser;
import org.mule.tooling.core.m2.dependency.PojoMavenDependencyBuilder;
import org.mule.tooling.core.m2.query.MavenSearchEngine;
import org.mule.tooling.maven.ui.MavenUIPlugin;
import org.mule.tooling.ui.widgets.script.SharedColors;
import org.mule.tooling.ui.widgets.search.SearchTextField;
import org.mule.tooling.ui.widgets.util.WidgetUtils;

public class MavenDependencyPicker {

    private static final String ADVANCED_SETTINGS = "Advanced settings";

    /**
     * Scope preselected in the combo, and shown again whenever the model's scope becomes null;
     * updateSnippet leaves compile scope out of the XML.
     */
    private static final MavenDependency.Scope DEFAULT_SCOPE = MavenDependency.Scope.COMPILE;
    private static final String DEFAULT_CLASSIFIER = "";
    private static final String DEFAULT_ARTIFACTID = "some-artifact";
    private static final String DEFAULT_GROUPID = "org.mycompany";
    private static final String DEFAULT_VERSION = "1.0.0";


    private static final String OPTIONAL_DEPENDENCY = "Optional dependency";
    private static final String SYSTEM_PATH = "System path";
    private static final String TYPE = "Type";
    private static final String SCOPE = "Scope";
    private static final String CLASSIFIER = "Classifier";
    private static final String VERSION = "Version";
    private static final String ARTIFACT_ID = "Artifact id";
    private static final String GROUP_ID = "Group id";
    /**
     * The first engine's name goes into the search field's placeholder text; this is an empty list
     * when create received no usable engines.
     */
    private List<MavenSearchEngine> searchEngines;

    /**
     * The one model every view reads from and writes to; a new instance is made on each
     * createControl call, so listeners must be added after it.
     */
    private ObservableMavenDependency mavenDependency;


    private StackLayout stackLayout;
    private Composite stackingComposite;
    private Composite definitionComposite;
    private Composite searchComposite;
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
     * The DefinitionFieldsListener instance carries field and combo edits into the model; the
     * other three carry snippet edits into the model and model changes out to the fields and to
     * the snippet.
     */
    private DefinitionFieldsListener definitionFieldsListener;
    private SnippetDocumentListener snippetDocumentListener;
    private FieldsMavenDependencyListener fieldsMavenDependencyListener;
    private SnippetMavenDependencyListener snippetMavenDependencyListener;

    private IRunnableContext runnableContext;

    /**
     * True while the search view is on top; getDependency uses it to decide whether a selected
     * search result takes precedence over the model.
     */
    private boolean searching;
    private MavenArtifactSearchComponent mavenArtifactSearchComponent;

    private MavenDependencyPicker(IRunnableContext runnableContext, List<MavenSearchEngine> searchEngines) {
        this.runnableContext = runnableContext;
        this.searchEngines = searchEngines;
    }

    private MavenDependencyPicker() {
        this.searchEngines = Collections.emptyList();
    }

    /**
     * A null, absent or empty engine list gives a picker with an empty engine list and no runnable
     * context; otherwise both arguments are kept as given.
     */
    public static MavenDependencyPicker create(Optional<List<MavenSearchEngine>> searchEngines, IRunnableContext runnableContext) {
        if (searchEngines == null || !searchEngines.isPresent() || searchEngines.get().isEmpty()) {
            return new MavenDependencyPicker();
        } else {
            return new MavenDependencyPicker(runnableContext, searchEngines.get());
        }
    }

    /**
     * Needs createControl to have run first, since it uses the model and the search component
     * built there. The listener hears about two things: model changes that reach the adapter's
     * defaultChange hook, passed on with the whole dependency, and events from the search
     * component.
     */
    public void addListener(final MavenDependencyPickerListener listener) {
        mavenDependency.addDependencyChangeListener(new MavenDependencyChangeAdapter() {

            protected void defaultChange(MavenDependency dependency, Object previous, Object actual) {
                listener.dependencyChanged(dependency);
            }

        });
        mavenArtifactSearchComponent.addSearchListener(listener);
    }

    public void addMavenDependencyListener(MavenDependencyChangeListener listener) {
        mavenDependency.addDependencyChangeListener(listener);
    }

    /**
     * Build order matters here. The model must exist before the definition view registers its
     * listeners on it. The search header must exist before the search view, because its text field
     * is handed to the search component. The default dependency is applied last, once all
     * listeners are in place, so the fields and snippet pick it up.
     */
    public Control createControl(Composite parent) {
        mavenDependency = new ObservableMavenDependency();
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayoutFactory.fillDefaults().margins(5, 5).spacing(LayoutConstants.getSpacing().x, (int) (LayoutConstants.getSpacing().y * 1.5)).numColumns(2).applyTo(composite);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);

        Text searchTextField = createSearchHeader(composite);

        addSeparator(composite);

        stackingComposite = new Composite(composite, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, true).span(2, 1).applyTo(stackingComposite);

        stackLayout = new StackLayout();
        stackingComposite.setLayout(stackLayout);

        definitionComposite = createDefinitionComposite(stackingComposite);
        searchComposite = createSearchComposite(stackingComposite, searchTextField);

        // Start on the definition view with searching cleared, even before any search text is
        // typed.
        revealDefinitionComposite();

        // Only group id, artifact id and version are set; the remaining optional parts come
        // through initializeDependency as null, and optional becomes false.
        MavenDependency defaultDependency = (MavenDependency) PojoMavenDependencyBuilder.newInstance()
                .withGroupId(DEFAULT_GROUPID)
                .withArtifactId(DEFAULT_ARTIFACTID)
                .withVersion(DEFAULT_VERSION)
                .build();
        initializeDependency(defaultDependency);

        return composite;
    }

    private void addSeparator(Composite composite) {
        Label separator = new Label(composite, SWT.HORIZONTAL | SWT.SEPARATOR);
        GridDataFactory.swtDefaults().span(2, 1).align(SWT.FILL, SWT.CENTER).applyTo(separator);
    }

    /**
     * Puts the prompt label in the first column and the search field in the second. Any text in
     * the field swaps the stacked views, so the field has to exist before the stack.
     */
    private Text createSearchHeader(Composite composite) {

        Label link = new Label(composite, SWT.NONE);
        link.setText("Define the artifact manually or");
        GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).applyTo(link);

        final Text searchTextField = new SearchTextField(composite, "Search " + searchEngines.get(0).getName());
        searchTextField.addModifyListener(new ModifyListener() {

            public void modifyText(ModifyEvent e) {
                // Emptying the search text returns to the definition view; any non-empty text,
                // even a single space, shows the search view.
                if (!searchTextField.getText().isEmpty()) {
                    revealSearchComposite();
                } else {
                    revealDefinitionComposite();
                }


            }
        });
        searchTextField.setFocus();

        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).hint(SWT.DEFAULT, SWT.DEFAULT).applyTo(searchTextField);

        return searchTextField;
    }

    /**
     * Wires the search component's back and edit buttons to switch the stack. The component is
     * kept in a field because getDependency and addListener use it later.
     */
    private Composite createSearchComposite(Composite stackingComposite, Text searchTextField) {
        mavenArtifactSearchComponent = new MavenArtifactSearchComponent(runnableContext, searchEngines, searchTextField);

        Composite createControl = mavenArtifactSearchComponent.createControl(stackingComposite);

        mavenArtifactSearchComponent.addBackButtonListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Going back leaves the search text as it is, but clears searching, so
                // getDependency returns the model again.
                revealDefinitionComposite();
            }
        });
        mavenArtifactSearchComponent.addEditButtonListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Edit copies the selected result into the model, which refreshes the fields and
                // snippet, then shows the definition view; with nothing selected the click does
                // nothing.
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
     * Overwrites all eight properties, so nothing from the previous dependency is left behind.
     * Absent classifier, type and system path become null, and an absent optional flag becomes
     * false. Each setter goes through the model, so its change listeners update the fields and the
     * snippet.
     */
    private void initializeDependency(MavenDependency dependency) {
        mavenDependency.setGroupId(dependency.getGroupId());
        mavenDependency.setArtifactId(dependency.getArtifactId());
        mavenDependency.setVersion(dependency.getVersion());
        mavenDependency.setScope(dependency.getScope());
        mavenDependency.setClassifier(dependency.getClassifier().orNull());
        mavenDependency.setType(dependency.getType().orNull());
        mavenDependency.setSystemPath(dependency.getSystemPath().orNull());
        mavenDependency.setOptional(dependency.isOptional().or(false));
    }

    public void setDependency(MavenDependency mavenDependency) {
        initializeDependency(mavenDependency);
    }

    /**
     * The sub-composites fill a two-column grid in creation order. Parameters sit top left, and
     * the snippet spans three rows on the right. A spacer and the advanced group follow in the
     * left column. createParametersComposite must run first because it creates the
     * definitionFieldsListener that createAdvancedComposite attaches.
     */
    private Composite createDefinitionComposite(Composite composite) {
        Composite definitionComposite = new Composite(composite, SWT.NONE);
        GridLayoutFactory.fillDefaults().numColumns(2)
                .spacing((int) (LayoutConstants.getSpacing().x * 1.5), LayoutConstants.getSpacing().y)
                .equalWidth(true)
                .applyTo(definitionComposite);

        createParametersComposite(definitionComposite);
        createSnippetComposite(definitionComposite);
        createAdvancedComposite(definitionComposite);

        return definitionComposite;
    }


    private void revealSearchComposite() {
        searching = true;
        stackLayout.topControl = searchComposite;
        // A StackLayout only shows the new topControl after its composite is laid out again.
        stackingComposite.layout();
    }

    private void revealDefinitionComposite() {
        searching = false;
        stackLayout.topControl = definitionComposite;
        stackingComposite.layout();
    }

    private void createAdvancedComposite(Composite definitionComposite) {

        // Empty 10-pixel-high cell in the left column, separating the parameter fields from the
        // advanced group below them.
        Composite blank = new Composite(definitionComposite, SWT.NONE);
        GridDataFactory.fillDefaults().grab(false, false).hint(SWT.DEFAULT, 10).applyTo(blank);

        Group group = new Group(definitionComposite, SWT.NONE);
        group.setText(ADVANCED_SETTINGS);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(group);
        GridLayoutFactory.fillDefaults().margins(5, 5).numColumns(2).equalWidth(false).applyTo(group);

        // Uses one label width for all four advanced labels so their fields line up in one column.
        int maxWidth = getMaxWidth(group, SCOPE, TYPE, CLASSIFIER, SYSTEM_PATH);

        scopeField = initializeScopeField(group, maxWidth, SCOPE, DEFAULT_SCOPE, definitionFieldsListener);
        typeField = initializeTextField(group, maxWidth, TYPE, DEFAULT_CLASSIFIER, definitionFieldsListener);
        classifierField = initializeTextField(group, maxWidth, CLASSIFIER, DEFAULT_CLASSIFIER, definitionFieldsListener);
        systemPathField = initializeTextField(group, maxWidth, SYSTEM_PATH, DEFAULT_CLASSIFIER, definitionFieldsListener);

        // The checkbox spans both columns, so it needs no label of its own; its selection events
        // reach definitionFieldsListener through widgetSelected.
        optionalCheckbox = new Button(group, SWT.CHECK);
        GridDataFactory.fillDefaults().span(2, 1).grab(true, true).applyTo(optionalCheckbox);
        optionalCheckbox.setText(OPTIONAL_DEPENDENCY);
        optionalCheckbox.addSelectionListener(definitionFieldsListener);
    }

    /**
     * While the search view is showing and a result is selected, returns that search result rather
     * than the model, so any edits in the definition view are not part of the answer.
     */
    public MavenDependency getDependency() {
        if (searching && mavenArtifactSearchComponent.getSelectedDependency().isPresent()) {
            return mavenArtifactSearchComponent.getSelectedDependency().get();
        } else {
            return mavenDependency;
        }
    }

    /**
     * Creates an XML structured document with line numbers, XML viewer configuration and
     * undo/redo, all inside a bordered composite. Two listeners link it to the model: document
     * edits are parsed into the model, and model changes rewrite the document.
     */
    private void createSnippetComposite(Composite definitionComposite) {
        Composite composite = new Composite(definitionComposite, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, true).span(1, 3).applyTo(composite);
        GridLayoutFactory.fillDefaults().applyTo(composite);

        CompositeRuler ruler = new CompositeRuler();
        ruler.addDecorator(1, new LineNumberChangeRulerColumn(new SharedColors()));
        final Composite borderComposite = new Composite(composite, SWT.BORDER);
        GridLayoutFactory.fillDefaults().applyTo(borderComposite);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(borderComposite);

        StructuredTextViewer snippetViewer = new StructuredTextViewer(borderComposite, ruler, null, false, SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
        // The document field is shared with updateSnippet and onSnippetModified, which write it
        // and read it back.
        document = StructuredModelManager.getModelManager().createStructuredDocumentFor(ContentTypeIdForXML.ContentTypeID_XML);
        snippetViewer.setDocument(document);
        StructuredTextViewerConfigurationXML configuration = new StructuredTextViewerConfigurationXML();
        snippetViewer.configure(configuration);
        WidgetUtils.addUndoAndRedoCapability(snippetViewer);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(snippetViewer.getControl());

        snippetDocumentListener = new SnippetDocumentListener();

        document.addDocumentListener(snippetDocumentListener);

        snippetMavenDependencyListener = new SnippetMavenDependencyListener();
        mavenDependency.addDependencyChangeListener(snippetMavenDependencyListener);

    }

    /**
     * Rebuilds the whole XML from the model. The document listener is switched off around the set,
     * so the rewrite does not parse itself back. Blank values drop their tag, compile scope and a
     * null scope drop the scope tag, and optional appears only when true. Example: the default
     * dependency gives four lines: <dependency>, then tab-indented groupId org.mycompany,
     * artifactId some-artifact and version 1.0.0 tags, then </dependency>.
     */
    protected void updateSnippet() {

        // Regenerating the snippet must not be parsed back into the dependency
        snippetDocumentListener.disable();
        // A null scope counts as not compile here, yet the ternary below still leaves it out
        // through its own null check.
        boolean isCompile = mavenDependency.getScope() != null && mavenDependency.getScope().equals(MavenDependency.Scope.COMPILE);
        boolean isOptional = mavenDependency.isOptional().isPresent() && mavenDependency.isOptional().get();
        document.set("<dependency>\n"
                      + xmlTagOrEmpty("groupId", mavenDependency.getGroupId())
                      + xmlTagOrEmpty("artifactId", mavenDependency.getArtifactId())
                      + xmlTagOrEmpty("version", mavenDependency.getVersion())
                      + (!isCompile && (mavenDependency.getScope() != null) ? xmlTag("scope", mavenDependency.getScope().asString()) : "")
                      + xmlTagOrEmpty("type", mavenDependency.getType().orNull())
                      + xmlTagOrEmpty("classifier", mavenDependency.getClassifier().orNull())
                      + xmlTagOrEmpty("systemPath", mavenDependency.getSystemPath().orNull())
                      + (isOptional ? xmlTag("optional", "true") : "")
                      + "</dependency>"
        );
        snippetDocumentListener.enable();

    }

    /**
     * Blank means null, empty or whitespace only, so a field holding just spaces produces no tag.
     */
    private String xmlTagOrEmpty(String tag, String value) {
        return StringUtils.isNotBlank(value) ? xmlTag(tag, value) : "";
    }

    /**
     * Emits one tab-indented line ending in a newline; the value goes in as given.
     */
    private String xmlTag(String tag, String value) {
        return "\t<" + tag + ">" + value + "</" + tag + ">\n";
    }

    /**
     * Parses the current snippet text and copies each tag into the model. All eight values are
     * parsed before any setter runs, so an IOException leaves the model untouched. A null result
     * skips that property. An absent result clears it: an empty string for the text properties,
     * null for scope, and false for optional.
     */
    protected void onSnippetModified() {
        String contents = document.get();
        MavenDependencyXmlParser parser = new MavenDependencyXmlParser();
        try {
            Optional<String> groupId = parser.getGroupId(contents);
            Optional<String> artifactId = parser.getArtifactId(contents);
            Optional<String> version = parser.getVersion(contents);
            Optional<String> classifier = parser.getClassifier(contents);
            Optional<String> scope = parser.getScope(contents);
            Optional<String> type = parser.getType(contents);
            Optional<String> systemPath = parser.getSystemPath(contents);
            Optional<String> optional = parser.getOptional(contents);

            if (groupId != null) {
                mavenDependency.setGroupId(groupId.or(""));
            }
            if (artifactId != null) {
                mavenDependency.setArtifactId(artifactId.or(""));
            }
            if (version != null) {
                mavenDependency.setVersion(version.or(""));
            }
            if (classifier != null) {
                mavenDependency.setClassifier(classifier.or(""));
            }
            if (scope != null) {
                String scopeString = scope.or("");
                // An empty or missing scope tag sets the scope to null; the model listener then
                // shows DEFAULT_SCOPE in the combo.
                MavenDependency.Scope scopeValue = scopeString.isEmpty() ? null :MavenDependency.Scope.value(scopeString);
                mavenDependency.setScope(scopeValue);
            }
            if (type != null) {
                mavenDependency.setType(type.or(""));
            }
            if (systemPath != null) {
                mavenDependency.setSystemPath(systemPath.or(""));
            }
            if (optional != null) {
                // Boolean.parseBoolean is true only for "true" in any letter case, so any other
                // text, or no tag at all, makes the dependency non-optional.
                String optionalString = optional.or("false");
                Boolean optionalBoolean = Boolean.parseBoolean(optionalString);
                mavenDependency.setOptional(optionalBoolean);
            }
        } catch (IOException e) {
            // The failed snippet text is logged in full with the exception; the fields keep their
            // previous values.
            MavenUIPlugin.getDefault().logWarning("Exception while parsing XML Snippet. Contents:\n" + contents, e);
        }
    }

    /**
     * Creates the shared definitionFieldsListener before any field, then registers the
     * model-to-fields listener once all three fields exist.
     */
    private void createParametersComposite(Composite definitionComposite) {
        Composite composite = new Composite(definitionComposite, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(composite);

        definitionFieldsListener = new DefinitionFieldsListener();

        int maxWidth = getMaxWidth(composite, GROUP_ID, ARTIFACT_ID, VERSION);

        // The default values only become placeholder messages here; the real text arrives later
        // through initializeDependency.
        groupIdField = initializeTextField(composite, maxWidth, GROUP_ID, DEFAULT_GROUPID, definitionFieldsListener);
        artifactIdField = initializeTextField(composite, maxWidth, ARTIFACT_ID, DEFAULT_ARTIFACTID, definitionFieldsListener);
        versionField = initializeTextField(composite, maxWidth, VERSION, DEFAULT_VERSION, definitionFieldsListener);
        fieldsMavenDependencyListener = new FieldsMavenDependencyListener();

        mavenDependency.addDependencyChangeListener(fieldsMavenDependencyListener);

    }

    /**
     * Returns the widest size hint among the given strings, as measured against the given control,
     * or 0 if there are none; callers treat 0 as SWT.DEFAULT.
     */
    private int getMaxWidth(Control label, String... labels) {
        int maxWidth = 0;
        for (String string : labels) {
            Point s = WidgetUtils.getHintForControl(label, string.length());
            maxWidth = s.x > maxWidth ? s.x : maxWidth;
        }
        return maxWidth;
    }

    /**
     * Builds a label and a read-only-style combo listing every Scope, each shown by asString. The
     * initial selection is set before the listener is attached, so that selection does not reach
     * the model.
     */
    private ComboViewer initializeScopeField(Composite container, int maxWidth, String labelText, MavenDependency.Scope defaultValue, ISelectionChangedListener modifyListener) {
        Label label = new Label(container, SWT.NONE);
        label.setText(labelText);
        GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.CENTER).hint(maxWidth != 0 ? maxWidth : SWT.DEFAULT, SWT.DEFAULT).applyTo(label);

        final ComboViewer combo = new ComboViewer(container);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(combo.getControl());
        combo.setContentProvider(new ArrayContentProvider());
        combo.setLabelProvider(new LabelProvider(){
            @Override
            public String getText(Object element) {
                MavenDependency.Scope scope = (MavenDependency.Scope) element;
                return scope.asString();
            }
        });
        combo.setInput(MavenDependency.Scope.values());
        combo.setSelection(new StructuredSelection(defaultValue));

        combo.addSelectionChangedListener(modifyListener);
        return combo;
    }

    /**
     * The default value is set as the empty field's hint message, not as its text. The modify
     * listener then fires for every text change, including programmatic setText calls, which is
     * why callers disable it around such calls.
     */
    private Text initializeTextField(Composite container, int maxWidth, String labelText, String defaultValue, ModifyListener modifyListener) {
        Label label = new Label(container, SWT.NONE);
        label.setText(labelText);
        GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.CENTER).hint(maxWidth != 0 ? maxWidth : SWT.DEFAULT, SWT.DEFAULT).applyTo(label);

        Text textField = new Text(container, SWT.BORDER);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(textField);

        textField.setMessage(defaultValue);
        textField.addModifyListener(modifyListener);
        return textField;
    }

    /**
     * Rewrites the snippet whenever the model changes through the adapter's defaultChange hook. It
     * is switched off while the user types in the snippet, so the document being edited is not
     * replaced mid-edit.
     */
    private final class SnippetMavenDependencyListener extends MavenDependencyChangeAdapter {
        private boolean enabled = true;
        protected void defaultChange(MavenDependency dependency, Object previous, Object actual) {
            if(enabled) {
                updateSnippet();
            }
        }

        public void enable() {
            this.enabled=true;
        }

        public void disable() {
            this.enabled=false;
        }
    }

    /**
     * Pushes each changed model property into its widget. Around each setText or setSelection it
     * disables definitionFieldsListener, whose modify or selection event would otherwise write the
     * same value back into the model. It is itself disabled while the user edits a field, so that
     * field is not rewritten under the cursor.
     */
    private final class FieldsMavenDependencyListener implements MavenDependencyChangeListener{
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
        public void scopeChanged(MavenDependency dependency, MavenDependency.Scope previous, MavenDependency.Scope actual) {
            if (enabled) {
                preChange(dependency, previous, actual);
                // A null scope shows DEFAULT_SCOPE in the combo, but the model keeps null.
                scopeField.setSelection(actual != null ? new StructuredSelection(actual) : new StructuredSelection(DEFAULT_SCOPE));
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
                typeField.setText(actual != null ? actual : "");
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
                // A null optional flag shows as an unchecked box.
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
     * Parses snippet edits into the model. documentAboutToBeChanged needs no work because only the
     * finished text is parsed.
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
        public void documentAboutToBeChanged(DocumentEvent event) {
        }

        @Override
        public void documentChanged(DocumentEvent event) {
            // During parsing, both the field listener and the model-to-snippet listener are off.
            // This keeps the typed text from being regenerated, while the model-to-fields listener
            // still updates the fields.
            if(enabled){
                startUserModification();
                onSnippetModified();
                endUserModification();
            }
        }

        private void startUserModification() {
            definitionFieldsListener.disable();
            snippetMavenDependencyListener.disable();
        }

        private void endUserModification(){
            snippetMavenDependencyListener.enable();
            definitionFieldsListener.enable();
        }
    }

    /**
     * Serves text fields through modifyText, the checkbox through widgetSelected and the scope
     * combo through selectionChanged; all three funnel into onEvent.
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

        @Override
        public void widgetDefaultSelected(SelectionEvent e) {
        }

        /**
         * Matches the source widget by identity to decide which model property to set. While it
         * runs, it turns off the model-to-fields listener, so the edited field is not written
         * back, and the snippet document listener, so the regenerated snippet is not parsed again.
         */
        private void onEvent(Widget widget) {
            if(enabled){
                startUserModification();
                if(widget==groupIdField){
                    mavenDependency.setGroupId(groupIdField.getText());
                } else if (widget==artifactIdField){
                    mavenDependency.setArtifactId(artifactIdField.getText());
                } else if (widget==versionField){
                    mavenDependency.setVersion(versionField.getText());
                } else if (widget==classifierField){
                    mavenDependency.setClassifier(classifierField.getText());
                } else if (widget==scopeField.getControl()){
                    IStructuredSelection selection = (IStructuredSelection) scopeField.getSelection();
                    // The cast relies on the combo holding only Scope values; an empty selection
                    // sets a null scope.
                    mavenDependency.setScope((MavenDependency.Scope) selection.getFirstElement());
                } else if (widget==typeField){
                    mavenDependency.setType(typeField.getText());
                } else if (widget==systemPathField){
                    mavenDependency.setSystemPath(systemPathField.getText());
                } else if (widget==optionalCheckbox){
                    mavenDependency.setOptional(optionalCheckbox.getSelection());
                }
                endUserModification();
            }
        }

        private void startUserModification() {
            fieldsMavenDependencyListener.disable();
            snippetDocumentListener.disable();
        }

        private void endUserModification(){
            fieldsMavenDependencyListener.enable();
            snippetDocumentListener.enable();
        }

        public void disable() {
            this.enabled = false;
        }

        public void enable() {
            this.enabled = true;
        }

        /**
         * Reports the combo's underlying control, so onEvent can match it against
         * scopeField.getControl().
         */
        @Override
        public void selectionChanged(SelectionChangedEvent event) {
            onEvent(((ComboViewer)event.getSource()).getControl());
        }
    }
}
