/*
 * Serves as the shared base for custom metadata type editors: an SWT composite that holds the
 * project, the metadata key, a validator, a change manager and a validation-message callback, and
 * gives subclasses helpers to build on. getMetadata asks the subclass to calculate a fresh result
 * only when the change manager reports edits; otherwise it reads the custom type already stored
 * for the key from the project's types manager. Subclasses report edits through recordChange, and
 * validate skips their doValidate once the parent widget is disposed. The other helpers pick files
 * through a dialog, join the chosen resources into one comma-separated string, find or create
 * folders under src/main/resources, and build a tree viewer that shows a metadata type's
 * structure.
 */
package org.mule.tooling.ui.modules.core.metadata.definition.custom.types;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.StringJoiner;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.mule.metadata.api.model.MetadataType;
import org.mule.tooling.client.ToolingMetadataKeyBuilder;
import org.mule.tooling.client.metadata.ITypesManager;
import org.mule.tooling.client.metadata.MetadataFactory;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.io.MuleResourceUtils;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.messageflow.metadata.MetadataTypeGraphicalChildrenProvider;
import org.mule.tooling.metadata.cache.MetadataTypesManager;
import org.mule.tooling.ui.modules.core.metadata.definition.ChangeManager;
import org.mule.tooling.ui.modules.core.metadata.definition.IMetadataDefinitionValidator;
import org.mule.tooling.ui.modules.core.metadata.definition.MetadataResult;
import org.mule.tooling.ui.modules.core.metadata.definition.OnValidationMessage;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeContentProvider;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeLabelProvider;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNode;
import org.mule.tooling.ui.widgets.tree.model.IGraphicalChildrenProvider;
import org.mule.tooling.ui.widgets.util.WidgetUtils;

public abstract class BaseMetadataDefinitionEditor extends Composite implements ICustomMetadataDefinitionEditor {

    /**
     * Separator that getFileTextFromSelectedResources puts between resource paths when it joins
     * them into one string.
     */
    public static final String FILE_SEPARATOR_TOKEN = ",";
    public static final String TYPE_ID_LABEL = "Type Id";
    public static final String SCHEMAS_FOLDER = "schemas";
    public static final String EXAMPLES_FOLDER = "examples";
    public static final String WEAVE_FOLDER = "weave";
    private IMuleProject muleProject;
    /**
     * Key given at construction; getKey and getPreviousKey both return it, and nothing in this
     * class reassigns it.
     */
    private String metadataKey;
    private final IMetadataDefinitionValidator editorValidator;
    private final OnValidationMessage onValidationMessage;
    private final ChangeManager changeManager;

    public BaseMetadataDefinitionEditor(Composite parent, IMuleProject muleProject, IMetadataDefinitionValidator editorValidator, ChangeManager changeManager, String key,
                                        OnValidationMessage onValidationMessage) {
        super(parent, SWT.NONE);
        this.muleProject = muleProject;
        this.editorValidator = editorValidator;
        this.changeManager = changeManager;
        this.metadataKey = key;
        this.onValidationMessage = onValidationMessage;
    }

    public IMuleProject getMuleProject() {
        return muleProject;
    }

    public String getPreviousKey() {
        return metadataKey;
    }

    public IMetadataDefinitionValidator getEditorValidator() {
        return editorValidator;
    }

    @Override
    public MetadataResult getMetadata() {
        // With no recorded edits the editor's controls are not read at all; the type stored for
        // the key is returned as is.
        if (changeManager.areChanges()) {
            return calculateMetadata();
        } else {
            MetadataType customMetadata = getTypesManager().getCustomMetadataType(ToolingMetadataKeyBuilder.newKey(getPreviousKey()).build());
            return MetadataResult.from(customMetadata);
        }
    }

    protected abstract MetadataResult calculateMetadata();

    /** Builds the editor's controls in the given parent; each editor calls it from its constructor. */
    protected abstract void createControl(Composite parent);

    /**
     * Empty hook that subclasses may override to add key controls.
     */
    protected void createKey(Composite parent) {

    }

    @Override
    public String getType() {
        // Fixed label returned for every editor built on this class.
        return "#Custom Type#";
    }

    @Override
    public String getKey() {
        return metadataKey;
    }

    @Override
    public void validate() {
        // Once the parent is disposed, validation stops here, so doValidate never runs against a
        // closed editor.
        if (getParent().isDisposed()) {
            return;
        }
        doValidate();
    }

    protected abstract void doValidate();

    /**
     * Returns "" for a null or empty list; each resource adds its classpath path if it has one,
     * else its plain path, e.g. "schemas/a.xsd" and "/tmp/b.json" join to
     * "schemas/a.xsd,/tmp/b.json".
     */
    protected String getFileTextFromSelectedResources(List<Resource> selectedResources, String target) {
        if (selectedResources == null || selectedResources.isEmpty()) {
            return "";
        }
        StringJoiner joiner = new StringJoiner(FILE_SEPARATOR_TOKEN);
        for (Resource resource : selectedResources) {
            Optional<String> classpathResource = resource.getPathInClasspath();
            if (classpathResource.isPresent()) {
                joiner.add(classpathResource.get());
            } else {
                joiner.add(resource.getPath());
            }
        }
        return joiner.toString();
    }

    protected List<String> filePickerButtonPressed(boolean allowsMulti, String[] filterNames, String[] extensions, Shell shell) {
        // SWT.MULTI is added only when several files may be chosen; the dialog opens at the
        // project root.
        FileDialog dialog =
                allowsMulti ? new FileDialog(shell, SWT.OPEN | SWT.MULTI) : new FileDialog(shell, SWT.OPEN);
        String projectRootPath = getProjectRootPath();

        // Set the text
        dialog.setText("Open");
        dialog.setFilterPath(projectRootPath);
        dialog.setFilterNames(filterNames);
        dialog.setFilterExtensions(extensions);
        // Open the File Dialog
        if ((dialog.open()) == null) {
            // A null result from open means the dialog was cancelled, which gives an empty list
            // and not null.
            return Collections.emptyList();
        } else {
            // getFileNames gives bare names relative to the dialog's final folder, so each is
            // prefixed with getFilterPath, e.g. "/p/src" and "a.json" give "/p/src/a.json"; blank
            // names are dropped.
            String[] fileNames = dialog.getFileNames();
            List<String> selectedPaths = new ArrayList<>();
            for (String fileName : fileNames) {
                if (StringUtils.isNotBlank(fileName)) {
                    String filePath = dialog.getFilterPath() + File.separator + fileName;
                    selectedPaths.add(filePath);
                }
            }
            return selectedPaths;
        }
    }

    protected String getProjectRootPath() {
        // Absolute file-system path of the project location, used as the dialog's starting folder.
        return getMuleProject().getLocation().toFile().getAbsolutePath();
    }

    public ChangeManager getChangeManager() {
        return changeManager;
    }

    /**
     * Marks an edit so the next getMetadata recalculates; does nothing when the editor has no
     * change manager.
     */
    protected void recordChange() {
        if (getChangeManager() != null) {
            getChangeManager().change();
        }
    }

    protected TreeViewer createDetailsTree(Composite parent, Optional<MetadataType> model) {
        TreeViewer metadataStructureTree = new TreeViewer(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
        // The tree grabs the free space both ways; expandToLevel(4) then opens the first four
        // levels of the model.
        GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).applyTo(metadataStructureTree.getTree());
        GraphicalTreeLabelProvider provider = new GraphicalTreeLabelProvider();
        metadataStructureTree.setLabelProvider(provider);
        metadataStructureTree.setContentProvider(new GraphicalTreeContentProvider());
        metadataStructureTree.setInput(getRoot(model));
        metadataStructureTree.expandToLevel(4);
        return metadataStructureTree;
    }

    /**
     * When a type is present it becomes the root value; otherwise the root is built around
     * MetadataFactory.undefined(), so the viewer always gets a root node.
     */
    protected GraphicalTreeNode<MetadataType> getRoot(Optional<MetadataType> maybeMetadataType) {
        if (maybeMetadataType.isPresent()) {
            return new GraphicalTreeNode<>(null, null, maybeMetadataType.get(), (IGraphicalChildrenProvider) createMetaDataModelGraphicalChildrenProvider());
        }
        return new GraphicalTreeNode<>(null, null, null, MetadataFactory.undefined(), (IGraphicalChildrenProvider) createMetaDataModelGraphicalChildrenProvider());
    }

    protected MetadataTypeGraphicalChildrenProvider createMetaDataModelGraphicalChildrenProvider() {
        return new MetadataTypeGraphicalChildrenProvider();
    }

    protected MetadataType getMetadataTypeFromCache(String key) {

        // A blank key returns null with no lookup; otherwise the stored type for the key passes
        // through filterMetadataType, which subclasses may override.
        if (StringUtils.isNotBlank(key)) {
            ITypesManager typesManager = getTypesManager();
            MetadataType customMetadataType = typesManager.getCustomMetadataType(ToolingMetadataKeyBuilder.newKey(key).build());
            return filterMetadataType(customMetadataType);
        } else {
            return null;
        }
    }

    protected Label createMessageLabel(Composite parent) {
        // this composite wraps the label to a fixed height
        final Composite messageLabelComposite = new Composite(parent, SWT.NONE);
        final Label messageLabel = WidgetUtils.createLabel(messageLabelComposite, SWT.NONE, 10);
        final Point hintForLabel = WidgetUtils.getHintForLabel(messageLabel);
        GridLayoutFactory.fillDefaults().spacing(0, 0).extendedMargins(0, 0, 0, 0).applyTo(messageLabelComposite);
        // The composite's height hint is the label's preferred height plus 2 pixels, which keeps
        // the message area at one fixed height whatever text is shown.
        GridDataFactory.fillDefaults().grab(true, false).hint(SWT.DEFAULT, hintForLabel.y + 2).applyTo(messageLabelComposite);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(messageLabel);
        return messageLabel;
    }

    /**
     * Identity by default; the hook applied to every type read by getMetadataTypeFromCache.
     */
    protected MetadataType filterMetadataType(MetadataType metadataType) {
        return metadataType;
    }


    protected ITypesManager getTypesManager() {
        // The types manager is fetched from the project's MetadataTypesManager component on each
        // call rather than kept in a field.
        return ((MetadataTypesManager) getMuleProject().getProjectComponent(MetadataTypesManager.class)).getTypesManager();
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void applyChanges() {

    }

    public IFolder getResourceFolder() {
        final IMuleProject project = getMuleProject();
        // Resources root as a path relative to the project.
        return project.getFolder("src/main/resources");
    }

    public IFolder getExamplesFolder() {
        return getResourceFolder(EXAMPLES_FOLDER);
    }

    public IFolder getSchemasFolder() {
        return getResourceFolder(SCHEMAS_FOLDER);
    }

    /**
     * Returns the named child of src/main/resources, creating it when it does not exist yet.
     */
    public IFolder getResourceFolder(String folder) {
        final IFolder resourcesFolder = getResourceFolder();
        final IFolder currentFolder = resourcesFolder.getFolder(folder);
        if (!currentFolder.exists()) {
            try {
                // Non-forced, local creation with no progress reporting; a failure is only logged,
                // and the handle is still returned even if the folder was not created.
                currentFolder.create(false, true, new NullProgressMonitor());
            } catch (CoreException e) {
                MuleCorePlugin.logError("Error creating " + folder + " folder", e);
            }
        }
        return currentFolder;
    }


    /**
     * A classpath path is kept only when the resource sits in a valid resources folder; otherwise
     * the result is defaultFolder + "/" + a unique file name inside that folder, e.g. "schemas/"
     * followed by a name derived from "order.xsd".
     */
    public String getResourcePath(Resource resource, String defaultFolder) {
        return resource.getPathInClasspath()
                .flatMap(pathInClasspath -> {
                    if (resource.isInValidResourcesFolder()) {
                        return Optional.of(pathInClasspath);
                    } else {
                        return Optional.<String>empty();
                    }
                })
                .orElseGet(() -> defaultFolder + "/" + MuleResourceUtils.getUniqueFileName(getResourceFolder(defaultFolder).getRawLocation().toFile(), resource.getFileName()));

    }

    /**
     * A classpath path is resolved to a full file through CoreUtils; with no classpath path or no
     * resolved path the result is resource.getFile(), which orElse evaluates on every call.
     */
    public static File resolvePath(IMuleProject muleProject, Resource resource) {
        return resource.getPathInClasspath().flatMap(classpathResource -> {
            final Optional<String> fullPath = CoreUtils.getFileFullPathFromSelectedResource(classpathResource, muleProject);
            return fullPath.map(s -> new File(s));
        }).orElse(resource.getFile());
    }

    public OnValidationMessage getOnValidationMessage() {
        return onValidationMessage;
    }
}
