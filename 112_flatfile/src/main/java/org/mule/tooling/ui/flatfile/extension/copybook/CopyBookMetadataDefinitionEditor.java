/*
 * Lets the user define a copybook flat-file metadata type in one of two modes: importing a
 * copybook definition, or pointing at an existing copybook schema file. Two inner mode objects
 * supply the file filters, schema loading, validation, metadata building and the way files are
 * brought into the project's schemas folder, and the editor delegates to whichever mode the mode
 * combo selects. The resources list, the segment combo and editedModel are shared state. A path,
 * mode or segment change rebuilds that state and then runs refresh, which validates, recomputes
 * the preview and records the change. applyChanges writes or copies the chosen files into the
 * project.
 */
package org.mule.tooling.ui.flatfile.extension.copybook;

import com.google.common.base.Preconditions;
import com.garletia.flatfile.schema.fftools.CopybookImport;
import com.garletia.flatfile.schema.fftools.CopybookImportError;
import com.garletia.flatfile.schema.model.Copybook$;
import com.garletia.flatfile.schema.model.EdiForm$;
import com.garletia.flatfile.schema.model.EdiSchema;
import com.garletia.flatfile.schema.model.Segment;
import com.garletia.flatfile.schema.model.Structure;
import com.garletia.flatfile.schema.yaml.YamlReader;
import com.garletia.flatfile.schema.yaml.YamlWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.mule.metadata.api.TypeLoader;
import org.mule.metadata.api.annotation.TypeAnnotation;
import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.flatfile.FlatfileTypeLoader;
import org.mule.tooling.client.metadata.MetadataFactory;
import org.mule.tooling.client.metadata.MetadataTypeFormat;
import org.mule.tooling.client.metadata.MetadataTypeOrigin;
import org.mule.tooling.client.metadata.MetadataTypeProxy;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.io.MuleResourceUtils;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.messageflow.metadata.MetadataTypeGraphicalChildrenProvider;
import org.mule.tooling.metadata.annotations.ElementAnnotation;
import org.mule.tooling.metadata.annotations.FormatAnnotation;
import org.mule.tooling.metadata.annotations.OriginAnnotation;
import org.mule.tooling.metadata.annotations.PathAnnotation;
import org.mule.tooling.ui.flatfile.contribution.FlatFileMetadataTypeBuilder;
import org.mule.tooling.ui.modules.core.metadata.definition.ChangeManager;
import org.mule.tooling.ui.modules.core.metadata.definition.IMetadataDefinitionValidator;
import org.mule.tooling.ui.modules.core.metadata.definition.MetadataResult;
import org.mule.tooling.ui.modules.core.metadata.definition.OnValidationMessage;
import org.mule.tooling.ui.modules.core.metadata.definition.custom.types.BaseMetadataDefinitionEditor;
import org.mule.tooling.ui.modules.core.metadata.definition.custom.types.ModeElement;
import org.mule.tooling.ui.modules.core.metadata.definition.custom.types.Resource;
import org.mule.tooling.ui.widgets.action.DisposableToolbarManager;
import org.mule.tooling.ui.widgets.errors.ErrorItem;
import org.mule.tooling.ui.widgets.errors.ErrorManager;
import org.mule.tooling.ui.widgets.errors.ErrorType;
import org.mule.tooling.ui.widgets.listener.IdleModifyEventListener;

import scala.Option;
import scala.Tuple2;
import scala.collection.JavaConverters$;

/**
 * Editor panel whose UI is built in the constructor; all behaviour that differs between import and
 * schema use is routed through getSelectedMode().
 */
public class CopyBookMetadataDefinitionEditor extends BaseMetadataDefinitionEditor {

    /**
     * Array order is combo order, and fillModeCombo selects modes[0], so the import mode is the
     * default selection.
     */
    private ValidatingModeElement fromImportElement = new FromImportElement();
    private ValidatingModeElement fromSchemaElement = new FromSchemaElement();
    private ValidatingModeElement[] modes = new ValidatingModeElement[] {
            fromImportElement, fromSchemaElement
    };
    /**
     * Holds the typed or picked path; every change to its text, including programmatic setText,
     * rebuilds resources through the modify listener.
     */
    private Text filePath;
    private ComboViewer modeComboViewer;
    private ComboViewer segmentCombo;
    private TreeViewer detailsTree;

    /**
     * Last metadata shown in the preview, first taken from the cache under the previous key;
     * doValidate accepts a present model in place of a selected file.
     */
    private Optional<MetadataType> editedModel;

    /**
     * Created in createErrorIndicator, cleared at the start of doValidate and filled by the import
     * mode's validate with copybook import problems.
     */
    private ErrorManager<ErrorType, ErrorItem> errorManager;
    private Button openSchemaButton;

    private Label messageLabel;

    /**
     * Files chosen by the user; an empty list means nothing is selected. Only the first entry
     * drives the schema path, validation and metadata, while applyChanges processes every entry.
     */
    private List<Resource> resources = Collections.emptyList();

    /**
     * The whole UI is created here, so the base class state passed to super must be ready before
     * createControl runs.
     */
    public CopyBookMetadataDefinitionEditor(Composite parent, IMuleProject project, IMetadataDefinitionValidator editorValidator, ChangeManager changeManager, String key, OnValidationMessage onValidationMessage) {
        super(parent, project, editorValidator, changeManager, key, onValidationMessage);
        createControl(this);
    }

    @Override
    public MetadataResult calculateMetadata() {
        try {
            return MetadataResult.from(getSelectedMode().getMetadata());
        } catch (Exception e) {
            return MetadataResult.from("Error creating metadata... \n" + e.getLocalizedMessage());
        }
    }

    @Override
    protected void createControl(Composite parent) {
        GridLayoutFactory.fillDefaults().applyTo(parent);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(parent);

        createKey(parent);

        Composite wrapper = new Composite(parent, SWT.NONE);
        GridLayoutFactory.fillDefaults().spacing(0, 0).applyTo(wrapper);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(wrapper);

        // Order matters: createSelectorComposite creates the mode combo and selects the default
        // mode before filePath reads its placeholder, and the segment combo must exist before
        // loadMode fills it.
        createSelectorComposite(wrapper);
        this.messageLabel = createMessageLabel(wrapper);
        createSegmentCombo(wrapper);

        // The cached model under the previous key seeds both the details tree and loadMode, which
        // restores mode, path and segment from its annotations.
        editedModel = Optional.ofNullable(getMetadataTypeFromCache(getPreviousKey()));
        detailsTree = createDetailsTree(parent, editedModel);
        loadMode(editedModel);

        // Listeners are attached only after loadMode, so its programmatic setText and setSelection
        // calls do not clear the restored state or trigger a refresh.
        createUIListerners(wrapper);
    }


    private void createSelectorComposite(Composite parent) {
        Composite wrapper = new Composite(parent, SWT.NONE);
        // Row holding the mode combo, the path field, the error indicator and the browse button.
        GridLayoutFactory.fillDefaults().numColumns(4).applyTo(wrapper);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(wrapper);
        createModeViewer(wrapper);

        filePath = new Text(wrapper, SWT.BORDER | SWT.SINGLE);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(filePath);
        // Placeholder comes from the currently selected mode, which at this point is the default
        // import mode.
        filePath.setMessage(getSelectedMode().getMessage());
        createErrorIndicator(wrapper);

        openSchemaButton = new Button(wrapper, SWT.PUSH);
        GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).applyTo(openSchemaButton);
        openSchemaButton.setText("...");


    }

    /**
     * Restores the UI only for a model carrying an OriginAnnotation. Both modes write SCHEMA
     * origin and a path under schemas, so a reopened type is always shown in schema mode, e.g. an
     * imported CUSTOMER.cpy comes back as schemas/CUSTOMER.ffd.
     */
    private void loadMode(Optional<MetadataType> maybeMetadataType) {
        if (maybeMetadataType.isPresent()) {
            MetadataType metadataType = maybeMetadataType.get();
            if (metadataType.getAnnotation(OriginAnnotation.class).isPresent()) {
                modeComboViewer.setSelection(new StructuredSelection(fromSchemaElement));
                filePath.setMessage(getSelectedMode().getMessage());
                Optional<PathAnnotation> maybePathAnnotation = metadataType.getAnnotation(PathAnnotation.class);
                if (maybePathAnnotation.isPresent()) {
                    String path = maybePathAnnotation.get().getPath();
                    filePath.setText(path);
                    // Rebuilds resources from the stored path so getSchemaPath, getSelectedSchema
                    // and validation work without the user choosing the file again.
                    resources = Collections.singletonList(Resource.create(path, CoreUtils.pathToFile(path, getMuleProject()), getMuleProject()));
                    Optional<ElementAnnotation> maybeElement = metadataType.getAnnotation(ElementAnnotation.class);
                    if (maybeElement.isPresent()) {
                        String element = maybeElement.get().getElement();
                        if (StringUtils.isNotBlank(element)) {
                            // Fills the combo from the restored schema first so the stored element
                            // is among the choices before it is selected.
                            fillSegmentCombo();
                            segmentCombo.setSelection(new StructuredSelection(element));
                        }
                    }
                }
            }
        }
    }

    /**
     * Public entry point that re-runs the same validate, preview and record sequence used by the
     * UI listeners.
     */
    public void onRefresh() {
        refresh();
    }

    private void createUIListerners(Composite wrapper) {
        // Any text change becomes the single resource; the browse button only sets text, so this
        // is also the path its chosen file takes into the segment combo and refresh.
        filePath.addModifyListener(new IdleModifyEventListener(e -> {
            String schemaPath = filePath.getText();
            resources = Collections.singletonList(Resource.create(schemaPath, CoreUtils.pathToFile(schemaPath, getMuleProject()), getMuleProject()));
            checkFilesToCopy();
            fillSegmentCombo();
            refresh();
        }, wrapper));
        // Switching mode discards the path, the copy message and the resources; with no path the
        // segment combo ends up empty.
        modeComboViewer.addSelectionChangedListener(e -> {
            ModeElement mode = this.getSelectedMode();
            filePath.setText("");
            filePath.setMessage(mode.getMessage());
            messageLabel.setText("");
            resources = Collections.emptyList();
            fillSegmentCombo();
            refresh();
        });

        openSchemaButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {

                // Index 0 holds filter names and index 1 the matching extension patterns.
                String[][] namesFilters = getSelectedMode().filterNamesExtensions();

                List<String> result = filePickerButtonPressed(false, namesFilters[0], namesFilters[1], wrapper.getShell());
                // An empty result leaves the current selection and resources untouched.
                if (!result.isEmpty()) {
                    messageLabel.setText("");

                    // Resource.create returns an Optional, and files it cannot resolve are dropped
                    // from the list.
                    resources = result.stream()
                            .map(f -> Resource.create(f, getMuleProject()))
                            .filter(Optional::isPresent).map(Optional::get).collect(Collectors.toList());
                    checkFilesToCopy();
                    // Setting the text fires the modify listener registered above, which refills
                    // the segment combo and refreshes.
                    filePath.setText(getFileTextFromSelectedResources(resources, "schemas"));
                }
            }
        });

        // Changing the segment only changes the element used for metadata, so a refresh is enough.
        segmentCombo.addSelectionChangedListener(event -> refresh());
    }

    /**
     * Validation runs first so messages reflect the current input, then the preview is recomputed,
     * then the change is recorded through the base class.
     */
    private void refresh() {
        validate();
        refreshPreview();
        recordChange();
    }

    /**
     * Builds a disabled toolbar action that presents the issues collected in errorManager, shown
     * with a help cursor.
     */
    private void createErrorIndicator(Composite wrapper) {

        Composite feedback = new Composite(wrapper, SWT.NONE);
        GridLayoutFactory.fillDefaults().applyTo(feedback);
        // exclude(true) keeps this composite out of the grid layout's size and position
        // calculations.
        GridDataFactory.fillDefaults().exclude(true).applyTo(feedback);

        ToolBar feedbackToolbar = new ToolBar(feedback, SWT.FLAT | SWT.HORIZONTAL | SWT.RIGHT);
        GridLayoutFactory.fillDefaults().applyTo(feedbackToolbar);
        GridDataFactory.fillDefaults().grab(false, true).align(SWT.BEGINNING, SWT.CENTER).applyTo(feedbackToolbar);

        ToolBarManager fbManager = new ToolBarManager(feedbackToolbar);
        IToolBarManager targetToolbarManager = new DisposableToolbarManager(fbManager);
        errorManager = new ErrorManager<>();
        CopybookValidationFeedback action = new CopybookValidationFeedback(targetToolbarManager, new CopybookValidationErrorProvider(errorManager),
                errorManager, feedback);
        action.setEnabled(false);
        targetToolbarManager.add(action);
        targetToolbarManager.update(true);

        Cursor cursor = new Cursor(wrapper.getDisplay(), SWT.CURSOR_HELP);
        feedbackToolbar.setCursor(cursor);
    }

    /**
     * The tree is updated only for a valid result, so an invalid input leaves the last good model
     * and tree in place.
     */
    private void refreshPreview() {
        MetadataResult metadataResult = calculateMetadata();
        if (metadataResult.isValid()) {
            this.editedModel = Optional.ofNullable(calculateMetadata().getMetadataType());
            detailsTree.setInput(getRoot(editedModel));
            detailsTree.expandToLevel(4);
        }
    }

    /**
     * The content provider takes the modes array, and each mode is rendered by its label.
     */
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
        // Also selects the first mode, which getSelectedMode depends on to return a non-null
        // element.
        fillModeCombo();
    }

    private void createSegmentCombo(Composite wrapper) {
        segmentCombo = new ComboViewer(wrapper);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).span(4, 1).applyTo(segmentCombo.getControl());
        segmentCombo.setContentProvider(new ArrayContentProvider());
        // Resources are still empty here, so the combo starts with no choices.
        fillSegmentCombo();
    }

    /**
     * Assumes the mode combo always has a selection, which fillModeCombo establishes.
     */
    private ValidatingModeElement getSelectedMode() {
        StructuredSelection selection = ((StructuredSelection) modeComboViewer.getSelection());
        return ((ValidatingModeElement) selection.getFirstElement());
    }

    private void fillModeCombo() {
        modeComboViewer.setInput(modes);
        modeComboViewer.setSelection(new StructuredSelection(modes[0]));
    }

    /**
     * Offers structure names and falls back to segment names only when the schema defines no
     * structures, e.g. structures A and B give A, B, while no structures and segment S1 give S1.
     * The first choice is auto-selected, and a null schema leaves an empty input with no
     * selection.
     */
    private void fillSegmentCombo() {
        EdiSchema schema = getSelectedSchema();
        String[] choices = {};
        if (schema != null) {
            Map<String, Structure> structs = JavaConverters$.MODULE$.mapAsJavaMap(schema.structures());
            // Passing the zero-length array makes toArray allocate one of the right size.
            choices = structs.keySet().toArray(choices);
            if (choices.length == 0) {
                Map<String, Segment> segments = JavaConverters$.MODULE$.mapAsJavaMap(schema.segments());
                choices = segments.keySet().toArray(choices);
            }
        }
        segmentCombo.setInput(choices);
        if (choices.length > 0) {
            segmentCombo.setSelection(new StructuredSelection(choices[0]));
        }
        segmentCombo.refresh();
    }

    /**
     * Parses the first resource with the selected mode: YAML for schema mode, the copybook
     * importer for import mode. Returns null when there is no path, the file does not resolve, or
     * the mode yields nothing.
     */
    private EdiSchema getSelectedSchema() {
        String schemaPath = getSchemaPath();
        if (StringUtils.isNotBlank(schemaPath)) {
            File resolvedFile = resolvePath(getMuleProject(), resources.get(0));
            if (resolvedFile != null) {
                return getSelectedMode().getSchema(resolvedFile);
            }
        }
        return null;
    }

    @Override
    protected void doValidate() {
        errorManager.clear();
        OnValidationMessage validationMsg = getOnValidationMessage();
        validationMsg.clear();
        if (StringUtils.isNotBlank(getKey())) {
            boolean validKey = getEditorValidator().isValidKey("#Custom Type#", getKey());
            if (!validKey) {
                validationMsg.setValidationMessage(getEditorValidator().getValidationMessage("#Custom Type#", getKey(), "Type Id"));
            } else {
                String schemaPath = getSchemaPath();
                if (StringUtils.isNotBlank(schemaPath)) {
                    File resolvedFile = resolvePath(getMuleProject(), resources.get(0));
                    // The mode parses the file only when it exists and is a regular file, so mode
                    // validation never sees a missing path.
                    if (resolvedFile.exists() && !resolvedFile.isDirectory()) {
                        getSelectedMode().validate(resolvedFile);
                    } else {
                        // The lowercased mode label fills the placeholder, e.g. import mode gives
                        // "The selected import is not a valid file path".
                        String errorMessage = MessageFormat.format("The selected {0} is not a valid file path", getSelectedMode().getLabel().toLowerCase());
                        validationMsg.setValidationMessage(errorMessage);
                    }
                } else if (editedModel.isPresent()) {
                    getOnValidationMessage().clear();
                } else {
                    String errorMessage = MessageFormat.format("An input {0} file must be selected",
                            getSelectedMode().getLabel().toLowerCase());
                    validationMsg.setValidationMessage(errorMessage);
                }
            }
        }
    }

    private String getSchemaPath() {
        // Returns an empty string rather than null when nothing is selected, so callers can use a
        // blank check.
        return resources.isEmpty() ? "" : resources.get(0).getPath();
    }


    /**
     * Each mode supplies dialog filters, parsing of a file into a schema, validation that reports
     * through the validation message, the schema's name in the project, and how a selected
     * resource is brought into the project.
     */
    private interface ValidatingModeElement extends ModeElement {

        String[][] filterNamesExtensions();

        EdiSchema getSchema(File file);

        void validate(File file);

        String getSchemaName(Resource resource);

        void applyChanges(Resource resource);
    }

    /**
     * Mode for an existing copybook schema file in YAML form, copied into the schemas folder when
     * it lies outside the valid resources folder.
     */
    private final class FromSchemaElement implements ValidatingModeElement {

        private static final String INVALID_SCHEMA = "Invalid schema: ";

        @Override
        public String getLabel() {
            return "Schema";
        }

        @Override
        public String getMessage() {
            return "Select your schema file";
        }

        @Override
        public String getFolder() {
            return "schemas";
        }

        @Override
        public String getSchemaName(Resource resource) {
            // The schema keeps its file name as is, e.g. orders.ffd.
            return resource.getFile().getName();
        }

        @Override
        public void applyChanges(Resource resource) {
            if (!resource.isInValidResourcesFolder()) {
                IFolder resourceFolder = getResourceFolder(getSelectedMode().getFolder());
                File sourceFile = resource.getFile();
                try (InputStream is = new FileInputStream(sourceFile)) {
                    String uniqueName = MuleResourceUtils.getUniqueFileName(resourceFolder.getRawLocation().toFile(), getSchemaName(resource));
                    MuleResourceUtils.createFile(resourceFolder, uniqueName, is);
                } catch (IOException | CoreException e) {
                    MuleCorePlugin.logError("Error copying resources", e);
                }
            }
        }

        @Override
        public MetadataType getMetadata() {
            String path = getSchemaPath();
            Objects.requireNonNull(path);
            Preconditions.checkArgument(!path.isEmpty(), "A Copybook schema should be selected");

            StructuredSelection selection = ((StructuredSelection) segmentCombo.getSelection());
            Object selectedElement = selection.getFirstElement();
            String element = selectedElement.toString();

            Map<Class<? extends TypeAnnotation>, TypeAnnotation> annotations = new HashMap<>();
            TypeLoader loader = new FlatfileTypeLoader(resolvePath(getMuleProject(), resources.get(0)).getAbsolutePath());
            Optional<MetadataType> maybeMetadataType = loader.load(element);
            MetadataType metadataType = maybeMetadataType.orElseThrow(() -> new IllegalArgumentException("The provided file could not be parsed as Copybook Schema"));

            annotations.put(FormatAnnotation.class, new FormatAnnotation(MetadataTypeFormat.APPLICATION_COPYBOOK));
            annotations.put(OriginAnnotation.class, new OriginAnnotation(MetadataTypeOrigin.SCHEMA));
            // getResourcePath gives the classpath path of a resource already on the classpath,
            // otherwise schemas/ plus a unique name.
            annotations.put(PathAnnotation.class, new PathAnnotation(getResourcePath(resources.get(0), this.getFolder())));
            annotations.put(ElementAnnotation.class, new ElementAnnotation(element));

            return MetadataTypeProxy.proxying(metadataType, annotations);

        }

        @Override
        public String[][] filterNamesExtensions() {
            String[] names = new String[] {
                    "Copybook schema", "All Files (*.*)"
            };
            String[] extensions = new String[] {
                    "*.ffd", "*.*"
            };
            return new String[][] {
                    names, extensions
            };
        }

        @Override
        public EdiSchema getSchema(File file) {
            try (InputStream is = new FileInputStream(file)) {
                YamlReader yamlrdr = new YamlReader(EdiForm$.MODULE$);
                try (Reader reader = new InputStreamReader(is, StandardCharsets.UTF_8.name())) {
                    EdiSchema schema = yamlrdr.loadYaml(reader, JavaConverters$.MODULE$.asScalaBuffer(Collections.emptyList()).toList());
                    // Schemas of any other form are silently ignored
                    if (schema.ediVersion().ediForm() != Copybook$.MODULE$) {
                        return null;
                    }
                    return schema;
                } catch (Exception e) {
                    getOnValidationMessage().setValidationMessage(INVALID_SCHEMA + e.getLocalizedMessage());
                }
            } catch (Exception e) {
                MuleCorePlugin.logError("Error reading schema", e);
                getOnValidationMessage().setValidationMessage(e.getLocalizedMessage());
            }
            return null;
        }

        @Override
        public void validate(File file) {
            OnValidationMessage onValidationMessage = getOnValidationMessage();
            try (InputStream is = new FileInputStream(file)) {
                YamlReader yamlrdr = new YamlReader(EdiForm$.MODULE$);
                try (Reader reader = new InputStreamReader(is, StandardCharsets.UTF_8.name())) {
                    EdiSchema schema = yamlrdr.loadYaml(reader, JavaConverters$.MODULE$.asScalaBuffer(Collections.emptyList()).toList());
                    if (schema.segments().size() == 0) {
                        onValidationMessage.setValidationMessage("No segment definitions in schema");
                    } else if (schema.ediVersion().ediForm() != Copybook$.MODULE$) {
                        // The message is "Invalid schema: " followed by the schema's form and a
                        // note that it is not supported.
                        onValidationMessage.setValidationMessage(INVALID_SCHEMA + schema.ediVersion().ediForm() + " not supported as Copybook schema");
                    } else {
                        onValidationMessage.clear();
                    }
                } catch (Exception e) {
                    onValidationMessage.setValidationMessage(INVALID_SCHEMA + e.getLocalizedMessage());
                }
            } catch (Exception e) {
                MuleCorePlugin.logError("Error reading schema", e);
                onValidationMessage.setValidationMessage(e.getLocalizedMessage());
            }
        }

    }

    /**
     * Mode that parses a copybook definition with the importer, builds metadata straight from the
     * selected segment, and on apply writes the generated schema as a .ffd YAML file in schemas.
     */
    private final class FromImportElement implements ValidatingModeElement {

        @Override
        public String getLabel() {
            return "Import";
        }

        @Override
        public String getMessage() {
            return "Select the copybook file to import";
        }

        @Override
        public String getFolder() {
            return "schemas";
        }

        @Override
        public String getSchemaName(Resource resource) {
            // Replaces the extension with .ffd, e.g. CUSTOMER.cpy becomes CUSTOMER.ffd.
            return FilenameUtils.removeExtension(resource.getFile().getName()) + ".ffd";
        }

        @Override
        public void applyChanges(Resource selectedCopybook) {
            IFolder resourceFolder = getResourceFolder(getSelectedMode().getFolder());
            String uniqueName = MuleResourceUtils.getUniqueFileName(resourceFolder.getRawLocation().toFile(), this.getSchemaName(selectedCopybook));
            try (Writer writer = new FileWriter(resourceFolder.getFile(uniqueName).getRawLocation().toFile())) {
                EdiSchema schema = getSelectedSchema();
                YamlWriter.write(schema, new String[0], writer);
                getResourceFolder().refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
            } catch (Exception e) {
                throw new IllegalArgumentException("Error writing imported schema: " + e.getLocalizedMessage());
            }
        }

        @Override
        public MetadataType getMetadata() {
            Segment segment = getSelectedSegment();
            Map<Class<? extends TypeAnnotation>, TypeAnnotation> annotations = new HashMap<>();
            BaseTypeBuilder metadataBuilder = MetadataFactory.newBuilder(FlatfileTypeLoader.COPYBOOK);
            // A null first argument is passed as the code does, with the segment and the shared
            // builder.
            FlatFileMetadataTypeBuilder fieldBuilder = new FlatFileMetadataTypeBuilder(null, segment, metadataBuilder);
            MetadataType metadataType = metadataBuilder.arrayType().of(fieldBuilder.build()).build();
            annotations.put(FormatAnnotation.class, new FormatAnnotation(MetadataTypeFormat.APPLICATION_COPYBOOK));
            annotations.put(OriginAnnotation.class, new OriginAnnotation(MetadataTypeOrigin.SCHEMA));
            annotations.put(PathAnnotation.class, new PathAnnotation(getResourcePathForImport(resources.get(0), this.getFolder())));
            String element = ((IStructuredSelection) segmentCombo.getSelection()).getFirstElement().toString();
            annotations.put(ElementAnnotation.class, new ElementAnnotation(element));

            return MetadataTypeProxy.proxying(metadataType, annotations);
        }

        @Override
        public String[][] filterNamesExtensions() {
            String[] names = new String[] {"Copybook definition template"};
            String[] extensions = new String[] {"*.*"};
            return new String[][] {names, extensions};
        }

        @Override
        public void validate(File file) {
            OnValidationMessage validationMsg = getOnValidationMessage();
            try (InputStream is = new FileInputStream(file)) {
                CopybookImport importer = new CopybookImport(is, StandardCharsets.UTF_8.name());
                Tuple2<Option<EdiSchema>, scala.collection.immutable.List<CopybookImportError>> result = importer.buildSchema();
                List<CopybookImportError> problems = JavaConverters$.MODULE$.seqAsJavaList(result._2());
                if (!problems.isEmpty()) {
                    for (CopybookImportError problem : problems) {
                        ErrorItem errorItem = new ErrorItem.ErrorItemBuilder().withErrorType(ErrorType.WARNING)
                                .withTitle(problem.message())
                                .withMessage(file.getName())
                                .withDescription(problem.fullText()).build();
                        errorManager.addIssue(ErrorType.ERROR, errorItem);
                    }
                    validationMsg.clear(); // We added a warning in the error manager, no need to fill the message
                } else {
                    // get() throws on an empty Option; the catch below turns that into a
                    // validation message.
                    EdiSchema schema = result._1().get();
                    if (schema == null || schema.segments().size() == 0) {
                        validationMsg.setValidationMessage("No segment definitions in schema");
                    } else {
                        validationMsg.clear();
                    }
                }
            } catch (Exception e) {
                validationMsg.setValidationMessage(e.getLocalizedMessage());
            }
        }

        @Override
        public EdiSchema getSchema(File file) {
            try (InputStream is = new FileInputStream(file)) {
                CopybookImport importer = new CopybookImport(is, StandardCharsets.UTF_8.name());
                Tuple2<Option<EdiSchema>, scala.collection.immutable.List<CopybookImportError>> result = importer.buildSchema();
                if (!result._1().isEmpty()) {
                    return result._1().get();
                }
            } catch (Exception e) {
                MuleCorePlugin.logError("Unexpected error loading Copybook metadata from: " + file.getAbsolutePath(), e);
            }
            return null;
        }

        private String getResourcePathForImport(Resource resource, String defaultFolder) {
            // Uses the same unique-name rule as applyChanges, so the annotated path matches the
            // written file as long as the folder is unchanged between the two calls.
            return defaultFolder + '/' + MuleResourceUtils.getUniqueFileName(getResourceFolder(defaultFolder).getRawLocation().toFile(), this.getSchemaName(resource));
        }

        private Segment getSelectedSegment() {
            // Uses the selected name when there is one, and a name missing from the segments map
            // gives null. With no selection, a schema with exactly one segment uses it; otherwise
            // this throws, which calculateMetadata reports.
            EdiSchema loadedSchema = getSelectedSchema();
            StructuredSelection selection = ((StructuredSelection) segmentCombo.getSelection());
            Map<String, Segment> segsMap = JavaConverters$.MODULE$.mapAsJavaMap(loadedSchema.segments());
            if (!selection.isEmpty()) {
                return segsMap.get(selection.getFirstElement());
            } else if (segsMap.size() == 1) {
                return segsMap.values().iterator().next();
            }
            throw new IllegalStateException("Must select segment to be used");
        }

    }

    private void checkFilesToCopy() {
        // The notice depends on the mode: imported files are transformed into schemas, schema
        // files are copied. An empty Optional leaves the label unchanged.
        StructuredSelection selection = ((StructuredSelection) modeComboViewer.getSelection());
        if (selection.getFirstElement().equals(fromImportElement)) {
            Resource.getResourcesToCopyMessage(resources).ifPresent(message -> messageLabel.setText(message + " will be transformed into a Schema in src/main/resources/schemas"));
        }
        else {
            Resource.getResourcesToCopyMessage(resources).ifPresent(message -> messageLabel.setText(message + " will be copied to src/main/resources/schemas"));
        }
    }

    @Override
    protected MetadataTypeGraphicalChildrenProvider createMetaDataModelGraphicalChildrenProvider() {
        return new MetadataTypeGraphicalChildrenProvider();
    }

    /**
     * Every resource is applied through the mode selected at call time.
     */
    public void applyChanges() {
        resources.forEach(r -> getSelectedMode().applyChanges(r));
    }

    @Override
    public String getResourcePath(Resource resource, String defaultFolder) {
        return resource.getPathInClasspath().orElseGet(() -> defaultFolder + '/' + MuleResourceUtils.getUniqueFileName(getResourceFolder(defaultFolder).getRawLocation().toFile(), getSelectedMode().getSchemaName(resource)));
    }
}
