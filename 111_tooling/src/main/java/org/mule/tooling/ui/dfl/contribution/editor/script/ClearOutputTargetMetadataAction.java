/*
 * Provides a "Clear Metadata" action on the output side of the mapping view that clears the
 * metadata of the current output target. It is enabled only when the first selected tree item is a
 * top-level item. run looks up the row type for the current target's category and the property
 * name for the selected node, then passes both to the mapping model together with the handler's
 * propagation provider. refreshHeaderScript rewrites the script's output type through a modifying
 * unit of work on the editor document.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script;

import java.util.Optional;

import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.xtext.resource.XtextResource;
import org.eclipse.xtext.util.concurrent.IUnitOfWork;
import org.mule.metadata.api.model.MetadataType;
import org.mule.tooling.dfl.ui.datasense.MetadataHelper;
import org.mule.tooling.dfl.ui.graphical.util.TreeViewerHelper;
import org.mule.tooling.dfl.ui.graphical.view2code.MappingUtils;
import org.mule.tooling.ui.dfl.contribution.editor.action.AbstractOutputMetadataAction;
import org.mule.tooling.ui.dfl.contribution.editor.datasense.MetadataOperations;
import org.mule.tooling.ui.dfl.contribution.editor.graphical.TwoWayHandler;
import org.mule.tooling.ui.dfl.contribution.editor.script.model.IMappingModel;
import org.mule.tooling.ui.modules.core.metadata.definition.MessageRowType;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNode;

public class ClearOutputTargetMetadataAction extends AbstractOutputMetadataAction {

    private IMappingModel transformerModel;

    public ClearOutputTargetMetadataAction(IMappingModel transformerModel,
                                           TwoWayHandler twoWayHandler) {
        // Passes the label, the handler and the mapping painter's right (output) viewer to the
        // base action.
        super("Clear Metadata",
                twoWayHandler,
                twoWayHandler.getMappingPainter().getRightViewer());

        this.transformerModel = transformerModel;
        this.twoWayHandler = twoWayHandler;
    }

    @Override
    public void run() {
        MessageRowType rowType = getMessageRowType();

        // get() relies on a node being selected; the enablement check requires a non-empty
        // selection.
        GraphicalTreeNode<?> graphicalTreeNode =
                TreeViewerHelper.getSelectedNode(this.treeViewer).get();
        Optional<String> propertyName =
                MetadataOperations.propertyName(twoWayHandler,
                        rowType,
                        graphicalTreeNode);

        transformerModel.clearOutputMetadata(rowType,
                propertyName,
                twoWayHandler.getPropagationProvider());
    }

    @Override
    protected boolean isEnabledFor(TreeItem[] selection,
                                   GraphicalTreeNode<?> node) {

        // The action is enabled only when the first selected item has no parent item. For example,
        // a root output entry enables it, a nested field disables it, and an empty selection
        // disables it.
        if (selection.length != 0
                && selection[0].getParentItem() == null) {
            return true;
        }

        return false;
    }

    @Override
    protected MessageRowType getMessageRowType() {
        // The row type comes from the current target's category; get() throws
        // NoSuchElementException when no row type matches.
        Optional<MessageRowType> maybeMessageRowType =
                MetadataHelper.getCurrentOutputMessageRowType(twoWayHandler
                        .getCurrentTarget()
                        .getCategory());
        return maybeMessageRowType.get();
    }

    @Override
    protected void refreshHeaderScript(final MetadataType model) {
        // modify gives write access to the Xtext resource, and the output type declaration in the
        // script is reconfigured from the given metadata model.
        twoWayHandler.getEditor().getDocument().modify(new IUnitOfWork.Void<XtextResource>() {
            @Override
            public void process(XtextResource state) throws Exception {
                MappingUtils.configureOutputType(model, state, twoWayHandler.getProject());
            }
        });
    }
}
