/*
 * Drives a dialog where the user ticks fields of an expected output metadata type in a checkable
 * tree. On save, each ticked object field becomes a MetadataTypeDecorator that carries its
 * canonical path. handle must run before onSave because it stores the editor and fills the tree.
 * setMessageLogger should run before handle, since handle passes the logger to the tree validation
 * at that moment. getFields returns whatever onSave collected.
 */
package org.mule.tooling.dfl.ui.scafflod;

import java.util.ArrayList;
import java.util.List;

import org.mule.metadata.api.model.ArrayType;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectFieldType;
import org.mule.metadata.api.model.ObjectType;
import org.mule.tooling.dfl.ui.output.ScaffoldingChildrenProvider;
import org.mule.tooling.dfl.ui.utils.WeaveGraphicalTreeNode;
import org.mule.tooling.ui.widgets.dialog.IDialogEditorPresenter;
import org.mule.tooling.ui.widgets.dialog.IEditorMessageLogger;
import org.mule.tooling.ui.widgets.tree.NotEmptyTreeValidation;
import org.mule.tooling.ui.widgets.tree.SelectAllFilteredTree;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeContentProvider;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeLabelProvider;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNode;

public class ScaffoldingFieldSelectionPresenter implements IDialogEditorPresenter<ScaffoldingFieldSelectionUI> {

    private ScaffoldingFieldSelectionUI editor;
    private MetadataType output;
    private IEditorMessageLogger logger;

    /**
     * onSave appends to this list and never clears it.
     */
    private List<MetadataType> fields = new ArrayList<>();

    public ScaffoldingFieldSelectionPresenter(MetadataType metadataType) {
        this.output = metadataType;
    }

    @Override
    public void handle(ScaffoldingFieldSelectionUI editor) {
        this.editor = editor;

        SelectAllFilteredTree<GraphicalTreeNode<?>> treeViewer = editor.getTreeViewer();
        treeViewer.getViewer().setLabelProvider(new GraphicalTreeLabelProvider());
        treeViewer.getViewer().setContentProvider(new GraphicalTreeContentProvider());
        // The root node wraps the whole output type; ScaffoldingChildrenProvider supplies the
        // nodes beneath it.
        ScaffoldingChildrenProvider rootChildrenProvider = new ScaffoldingChildrenProvider(output);
        GraphicalTreeNode<MetadataType> rootNode =
                new WeaveGraphicalTreeNode<MetadataType>("Output", "Expected Output", output, rootChildrenProvider);
        treeViewer.setInput(rootNode);
        // The validation requires a non-empty tree selection; it receives the logger field as it
        // is now, which is null if setMessageLogger has not run yet.
        treeViewer.addSelectionValidation(new NotEmptyTreeValidation(treeViewer, "Output", logger));
        // Level 2 shows the root and its direct children.
        treeViewer.getViewer().expandToLevel(2);

    }

    public List<MetadataType> getFields() {
        return fields;
    }

    public void onSave() {
        Object[] checkedElements = editor.getTreeViewer().getCheckedElements();
        // Decided once from the output type and applied to every collected path.
        boolean shouldRemoveRoot = checkRootElement(output);
        for (Object object : checkedElements) {
            if (object instanceof GraphicalTreeNode) {
                GraphicalTreeNode<?> node = (GraphicalTreeNode<?>) object;
                // Only object-field nodes are collected; the root and other checked nodes are
                // skipped.
                if (node.getModel() instanceof ObjectFieldType) {
                    String canonicalPath = ScaffoldingHelper.toCanonicalPath(node);
                    MetadataType fieldWithPath =
                            new MetadataTypeDecorator((MetadataType) node.getModel(), removeRoot(canonicalPath,
                                    shouldRemoveRoot));
                    fields.add(fieldWithPath);
                }
            }
        }
    }

    public void onCancel() {
        // NOP
    }

    @Override
    public void setMessageLogger(IEditorMessageLogger logger) {
        this.logger = logger;

    }

    @Override
    public void validate() {

    }

    /**
     * Returns true for the JSON, CSV or Java format, or for any ObjectType. For an array it
     * recurses into the item type, so an array of objects gives true; anything else gives false.
     * Format is checked before type.
     */
    private boolean checkRootElement(MetadataType metadataType) {
        boolean shouldRemoveRoot = false;

        if (MetadataFormat.JSON.equals(metadataType.getMetadataFormat())) {
            shouldRemoveRoot = true;
        } else if (MetadataFormat.CSV.equals(metadataType.getMetadataFormat())) {
            shouldRemoveRoot = true;
        } else if (metadataType instanceof ObjectType || MetadataFormat.JAVA.equals(metadataType.getMetadataFormat())) {
            shouldRemoveRoot = true;
        } else if (metadataType instanceof ArrayType) {
            shouldRemoveRoot = checkRootElement(((ArrayType) metadataType).getType());
        }

        return shouldRemoveRoot;
    }

    private String removeRoot(String canonicalPath, boolean shouldRemoveRoot) {
        // Drops everything up to and including the first dot, so "root.name.first" becomes
        // "name.first". With no dot, indexOf gives -1, the substring starts at 0, and the path
        // stays whole.
        return shouldRemoveRoot ? canonicalPath.substring(canonicalPath.indexOf(".") + 1) : canonicalPath;
    }
}
