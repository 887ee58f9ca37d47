/*
 * Provides an SWT editor for defining a fixed-width flat-file metadata type. It shows a tree-table
 * of fields, an example-file path with a browse button, and a message label. Edits in the tree or
 * the path trigger validation, which rebuilds a Segment and a MetadataType from the tree elements
 * through FixedWidthSchemaBuilder and wraps the type with format, origin, path, element and
 * optional example-path annotations. calculateMetadata runs that build again and, when it is
 * valid, writes the schema file for the key. applyChanges copies the chosen example files into the
 * project's examples folder.
 */
package org.mule.tooling.ui.flatfile.extension;

import com.garletia.flatfile.schema.model.Segment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.mule.metadata.api.annotation.TypeAnnotation;
import org.mule.metadata.api.model.ArrayType;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectType;
import org.mule.metadata.flatfile.FlatfileTypeLoader;
import org.mule.tooling.client.metadata.MetadataTypeFormat;
import org.mule.tooling.client.metadata.MetadataTypeOrigin;
import org.mule.tooling.client.metadata.MetadataTypeProxy;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.io.MuleResourceUtils;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.core.utils.Tuple;
import org.mule.tooling.metadata.annotations.ElementAnnotation;
import org.mule.tooling.metadata.annotations.ExamplePathAnnotation;
import org.mule.tooling.metadata.annotations.FormatAnnotation;
import org.mule.tooling.metadata.annotations.OriginAnnotation;
import org.mule.tooling.metadata.annotations.PathAnnotation;
import org.mule.tooling.ui.flatfile.contribution.FixedWidthTypesManager;
import org.mule.tooling.ui.modules.core.metadata.definition.ChangeManager;
import org.mule.tooling.ui.modules.core.metadata.definition.IMetadataDefinitionValidator;
import org.mule.tooling.ui.modules.core.metadata.definition.MetadataResult;
import org.mule.tooling.ui.modules.core.metadata.definition.OnValidationMessage;
import org.mule.tooling.ui.modules.core.metadata.definition.custom.types.BaseMetadataDefinitionEditor;
import org.mule.tooling.ui.modules.core.metadata.definition.custom.types.Resource;
import org.mule.tooling.ui.widgets.listener.IdleModifyEventListener;
import org.mule.tooling.ui.widgets.treetable.TreeTableEditorPresenter;
import org.mule.tooling.ui.widgets.treetable.TreeTableElement;

public class FixedWidthMetadataDefinitionEditor extends BaseMetadataDefinitionEditor {

    private FixedWidthTreeEditor typedEditor;
    private FixedWidthTreeEditorPresenter<FixedWidthTreeEditor, MetadataType> typedEditorPresenter;

    /**
     * Holds the Segment from the latest build in generateMetadataResult. It is null until the
     * first build, and writeSchemaFile relies on it having just been rebuilt.
     */
    private Segment segment;
    private Text exampleFilePath;
    private Label messageLabel;
    /**
     * Starts empty. It is replaced by edits to the path text (zero or one resource) or by the file
     * picker, and it is read both when building the example-path annotation and in applyChanges.
     */
    private List<Resource> examples = Collections.emptyList();

    public FixedWidthMetadataDefinitionEditor(Composite parent, IMuleProject project, IMetadataDefinitionValidator editorValidator,
                                         ChangeManager changeManager, String key, OnValidationMessage onValidationMessage) {
        super(parent, project, editorValidator, changeManager, key, onValidationMessage);
        // The widgets are built during construction, so typedEditorPresenter, exampleFilePath and
        // messageLabel exist before any validation or metadata call reads them.
        createControl(this);
    }

    @Override
    public MetadataResult calculateMetadata() {
        // The result is rebuilt here rather than reused, so the segment written below is the one
        // matching the returned result.
        MetadataResult metadataResult = generateMetadataResult();
        // The schema file is written only for a valid result, so an empty field list or a failed
        // build never overwrites it.
        if(metadataResult.isValid()) {
            writeSchemaFile(segment);
        }
        return metadataResult;
    }

    private void writeSchemaFile(Segment segment) {
        FixedWidthSchemaBuilder.writeSchema(segment, this.getMuleProject(), this.getKey());
    }


    protected void createControl(Composite parent) {
        GridLayoutFactory.fillDefaults().applyTo(parent);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(parent);
        createKey(parent);

        // The cache lookup may return null, and the Optional carries that case. It feeds both the
        // tree presenter and the initial example path.
        Optional<MetadataType> maybePreviousMetadata = Optional.ofNullable(getMetadataTypeFromCache(getPreviousKey()));
        Composite wrapper = new Composite(parent, SWT.NONE);
        GridLayoutFactory.fillDefaults().spacing(0, 0).applyTo(wrapper);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(wrapper);
        createFixedTreeEditor(wrapper, maybePreviousMetadata);
        createExampleFileControl(wrapper, maybePreviousMetadata);
        messageLabel = createMessageLabel(wrapper);
    }

    private void createFixedTreeEditor(Composite wrapper, Optional<MetadataType> maybePreviousMetadata) {
        typedEditor = new FixedWidthTreeEditor(wrapper);
        GridLayoutFactory.fillDefaults().applyTo(typedEditor);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(typedEditor);
        typedEditorPresenter = new FixedWidthTreeEditorPresenter<>(new FixedWidthTypesManager(), getMuleProject(), maybePreviousMetadata);

        TreeTableEditorPresenter.TreeTableEditorListener editorListener = new TreeTableEditorPresenter.TreeTableEditorListener() {
            public void actionPerformed(TreeTableEditorPresenter.EditorActions action) {
                // Every tree action revalidates, but only non-LOAD actions mark the definition as
                // changed.
                validate();
                // loading existing elements is not recorded as a user change
                if (!TreeTableEditorPresenter.EditorActions.LOAD.equals(action))
                    recordChange();
            }
        };
        // The listener is registered before handle binds the view, so events raised from that
        // point on reach validate.
        typedEditorPresenter.addListener(editorListener);
        typedEditorPresenter.handle(typedEditor);

        wrapper.layout();
    }

    private void createExampleFileControl(Composite parent, Optional<MetadataType> maybePreviousMetadata) {
        Composite fileWrapper = new Composite(parent, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(fileWrapper);
        GridLayoutFactory.fillDefaults().numColumns(3).applyTo(fileWrapper);

        Label exampleLabel = new Label(fileWrapper, SWT.NONE);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).applyTo(exampleLabel);
        exampleLabel.setText("Example File");

        exampleFilePath = new Text(fileWrapper, SWT.BORDER | SWT.SINGLE);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(exampleFilePath);
        exampleFilePath.setMessage("Select your FixedWidth example file");

        // The stored example path is filled in before the modify listener is attached. The initial
        // text therefore neither resolves resources nor records a change, and examples stays
        // empty.
        if (maybePreviousMetadata.isPresent()) {
            Optional<ExamplePathAnnotation> maybeExamplePathAnnotation = maybePreviousMetadata.get().getAnnotation(ExamplePathAnnotation.class);
            if (maybeExamplePathAnnotation.isPresent()) {
                exampleFilePath.setText(maybeExamplePathAnnotation.get().getPath());
            }
        }

        exampleFilePath.addModifyListener(new IdleModifyEventListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                String examplePath = exampleFilePath.getText();
                // A typed path that Resource.create cannot resolve leaves examples empty; a
                // resolvable one gives a single-element list.
                examples = Resource.create(examplePath,getMuleProject()).map(r->Collections.singletonList(r)).orElse(Collections.emptyList());
                checkExamplesToCopy();
                refresh();
            }
        }, fileWrapper));

        Button openSchemaButton = new Button(fileWrapper, SWT.PUSH);
        GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).applyTo(openSchemaButton);
        openSchemaButton.setText("...");
        openSchemaButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                List<String> result = filePickerButtonPressed(false, new String[]{"FixedWidth file"}, new String[]{"*.*"}, getShell());

                if (!result.isEmpty()) {
                    // Clears any earlier copy notice, because checkExamplesToCopy only sets text
                    // when there is something to copy.
                    messageLabel.setText("");
                    // Picked files that do not resolve to a Resource are dropped, so examples can
                    // be shorter than the picker result.
                    examples = result.stream().map(f->Resource.create(f, getMuleProject())).filter(Optional::isPresent).map(Optional::get).collect(Collectors.toList());
                    checkExamplesToCopy();
                    // Setting the text also notifies the modify listener registered above.
                    exampleFilePath.setText(getFileTextFromSelectedResources(examples, "examples"));
                    recordChange();
                }

            }
        });
    }

    private void refresh() {
        // The change is recorded before validation, so the change manager sees the edit even when
        // validation then reports an error.
        recordChange();
        validate();
    }


    @Override
    protected void doValidate() {
        // A blank key and a key the validator rejects produce the same message request, keyed on
        // the "Type Id" label.
        if (StringUtils.isBlank(getKey())) {
            getOnValidationMessage().setValidationMessage(getEditorValidator().getValidationMessage("#Custom Type#", getKey(), "Type Id"));
        } else {
            boolean validKey = getEditorValidator().isValidKey("#Custom Type#", getKey());
            if (!validKey) {
                getOnValidationMessage().setValidationMessage(getEditorValidator().getValidationMessage("#Custom Type#", getKey(), "Type Id"));
            } else {

                // The metadata is built only once the key checks pass. This build also replaces
                // the shared segment.
                MetadataResult metadataResult = generateMetadataResult();

                if (!metadataResult.isValid()) {
                    getOnValidationMessage().setValidationMessage(metadataResult.getMessage());
                } else {
                    getOnValidationMessage().clear();
                }
            }
        }
    }

    private MetadataResult generateMetadataResult() {

        List<TreeTableElement> elements = typedEditorPresenter.getElements();

        // An empty tree returns an error result without touching segment.
        if (elements.isEmpty())
            return MetadataResult.from("Field list is empty");

        try {
            Map<Class<? extends TypeAnnotation>, TypeAnnotation> annotations = new HashMap<>();

            // segment is assigned before the type is built, so it is updated even if a later step
            // throws.
            this.segment = FixedWidthSchemaBuilder.buildSegment(elements, getKey());

            MetadataType metadataType = FixedWidthSchemaBuilder.buildMetadataType(this.segment, getKey());
            String examplePath = exampleFilePath.getText();

            if (StringUtils.isNotBlank(examplePath)) {
                // The path is resolved as a workspace file when possible and otherwise taken as a
                // plain filesystem path. toClasspathResource then yields its classpath-relative
                // form when it has one.
                final Optional<IFile> maybeResource = CoreUtils.getResource(examplePath, getMuleProject());

                Tuple<String, Optional<String>> resource = new Tuple<>(examplePath,
                        CoreUtils.toClasspathResource(maybeResource.isPresent() ? maybeResource.get().getRawLocation().toFile() : new File(examplePath), getMuleProject()));

                // For an example already on the project classpath, the annotation stores that
                // classpath path.
                if (resource.second().isPresent()) {
                    annotations.put(ExamplePathAnnotation.class, new ExamplePathAnnotation(resource.second().get()));
                } else {
                    // For an example outside the classpath, a missing file is an error. Otherwise
                    // the annotation points at the first example's path under "examples", where
                    // applyChanges places the copies.
                    File exampleFile = new File(resource.first());
                    if (!exampleFile.exists()) {
                        return MetadataResult.from("Selected example file doesnt exist.");
                    } else {
                        annotations.put(ExamplePathAnnotation.class, new ExamplePathAnnotation(getResourcePath(examples.get(0), "examples")));
                    }
                }
            }

            // These four annotations are added on every successful build. The map is keyed by
            // annotation class, so each kind appears once alongside the optional example path.
            annotations.put(FormatAnnotation.class, new FormatAnnotation(MetadataTypeFormat.APPLICATION_FIXED_WIDTH));
            annotations.put(OriginAnnotation.class, new OriginAnnotation(MetadataTypeOrigin.SCHEMA));
            annotations.put(PathAnnotation.class, new PathAnnotation(FixedWidthSchemaBuilder.buildSchemaFileName(getKey())));
            annotations.put(ElementAnnotation.class, new ElementAnnotation(getKey()));

            return MetadataResult.from(MetadataTypeProxy.proxying(metadataType, annotations));
        } catch (Exception e) {
            return MetadataResult.from("Error creating metadata... \n" + e.getLocalizedMessage());
        }
    }

    private void checkExamplesToCopy() {
        // The label changes only when there are resources to copy; otherwise it keeps its current
        // text.
        Resource.getResourcesToCopyMessage(examples).ifPresent(m-> messageLabel.setText(m+" will be copied to src/main/resources/examples"));
    }

    /**
     * One array level is unwrapped before the check. For an array of fixed-width objects, the
     * array itself is returned, not its element type. Any other shape yields null.
     */
    protected MetadataType filterMetadataType(MetadataType metadataType) {
        MetadataType temp = metadataType;

        if (temp instanceof ArrayType) {
            temp = ((ArrayType) metadataType).getType();
        }

        if (temp instanceof ObjectType && FlatfileTypeLoader.FIXED_WIDTH.equals(temp.getMetadataFormat())) {
            return metadataType;
        }

        return null;
    }

    @Override
    public void applyChanges() {
        IFolder examplesFolder = getExamplesFolder();
        // Each resource to copy is streamed into the examples folder separately. A failure is
        // logged for that file and the others still get copied.
        Resource.getResourcesToCopyStream(examples).forEach(example-> {
            File sourceFile = example.getFile();
            try (InputStream is = new FileInputStream(sourceFile)) {
                // A unique name is chosen in the folder so that copying never overwrites an
                // existing example with the same name.
                String uniqueName = MuleResourceUtils.getUniqueFileName(examplesFolder.getRawLocation().toFile(), sourceFile.getName());
                MuleResourceUtils.createFile(examplesFolder, uniqueName, is);
            } catch (IOException | CoreException e) {
                MuleCorePlugin.logError("Error copying examples", e);
            }
        });
    }
}
