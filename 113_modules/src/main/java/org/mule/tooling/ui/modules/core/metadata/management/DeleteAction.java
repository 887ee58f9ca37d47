/*
 * Deletes the metadata type selected in the tree after the user confirms it. The node comes from
 * the shared NodeSelectionProvider. A custom type is removed by its key alone, and any other type
 * by module, default category and key. The deletion callback runs only after a confirmed removal,
 * so a declined dialog leaves both the types and the caller untouched.
 */
package org.mule.tooling.ui.modules.core.metadata.management;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.mule.tooling.client.ToolingMetadataKeyBuilder;
import org.mule.tooling.client.api.metadata.MetadataKey;
import org.mule.tooling.client.metadata.ITypesManager;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.metadata.cache.MetadataTypesManager;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNode;

public class DeleteAction extends Action {

    /** The Constant DELETE_ACTION_TEXT. */
    private static final String DELETE_ACTION_TEXT = "Delete";

    /** The selection. */
    private final NodeSelectionProvider selection;

    /** The project. */
    private final IMuleProject project;

    /** The parent. */
    private final Shell parent;
    
    private final Runnable callback;

    /**
     * Instantiates a new delete action.
     *
     * @param parent the parent
     * @param project the project
     * @param selection the selection
     * @param onDeletionCallback run after a type has been deleted
     */
    public DeleteAction(Shell parent, IMuleProject project, NodeSelectionProvider selection, Runnable onDeletionCallback) {
        // Uses the workbench's shared delete icon with the "Delete" label.
        super(DELETE_ACTION_TEXT, PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_ETOOL_DELETE));
        this.parent = parent;
        this.project = project;
        this.selection = selection;
        this.callback = onDeletionCallback;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.action.Action#run()
     */
    @Override
    public void run() {
        GraphicalTreeNode<MetadataTypeTreeNodeModel> graphicalNode = selection.getGraphicalNodeFromSelection();
        // With nothing selected the action does nothing and shows no dialog.
        if (graphicalNode != null) {
            MetadataTypeTreeNodeModel model = graphicalNode.getModel();
            String module = model.getModule();
            String key = model.getKey();
            // openQuestion returns true only when the user answers yes; any other answer skips
            // both the removal and the callback.
            boolean shouldDelete = MessageDialog.openQuestion(parent, "Confirm structure removal", "Do you want to delete the structure of type " + key + "?");
            if (shouldDelete) {
                ITypesManager typesManager = project.getProjectComponent(MetadataTypesManager.class).getTypesManager();
                // isCustomType compares the node's module with "#Custom Type#", and custom types
                // are removed without a module or category.
                if (model.isCustomType()) {
                    MetadataKey metadataKey = ToolingMetadataKeyBuilder.newKey(key).build();
                    typesManager.removeCustomMetadata(metadataKey);
                } else {
                    MetadataKey metadataKey = ToolingMetadataKeyBuilder.newKey(key).build();
                    typesManager.removeMetadataType(module, "#Default Category#", metadataKey);
                }
                // Runs after the types manager call has returned, so the callback is invoked once
                // per confirmed deletion.
                callback();
            }
        }
    }
    
    private void callback() {
        callback.run();
    }

}
