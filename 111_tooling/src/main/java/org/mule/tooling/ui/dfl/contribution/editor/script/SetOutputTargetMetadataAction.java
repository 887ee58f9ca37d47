/*
 * Lets the user define new metadata for the output target of the graphical mapping through a
 * wizard. It is enabled only on the root item of the output tree, and only when retyping is
 * allowed. run resolves the current output message row type and opens the metadata wizard. On OK
 * it stores the result in the mapping model for the selected node's property. When the model
 * supports it, run then rewrites the script's output type inside a document modification.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script;

import java.util.Optional;

import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.xtext.resource.XtextResource;
import org.eclipse.xtext.util.concurrent.IUnitOfWork;
import org.mule.metadata.api.model.MetadataType;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.dfl.ui.datasense.MetadataHelper;
import org.mule.tooling.dfl.ui.graphical.util.TreeViewerHelper;
import org.mule.tooling.dfl.ui.graphical.view2code.MappingUtils;
import org.mule.tooling.ui.dfl.contribution.editor.action.AbstractOutputMetadataAction;
import org.mule.tooling.ui.dfl.contribution.editor.datasense.MetadataOperations;
import org.mule.tooling.ui.dfl.contribution.editor.graphical.TwoWayHandler;
import org.mule.tooling.ui.dfl.contribution.editor.script.model.IMappingModel;
import org.mule.tooling.ui.modules.core.metadata.IPropagationInfoProvider;
import org.mule.tooling.ui.modules.core.metadata.definition.MessageRowType;
import org.mule.tooling.ui.modules.core.metadata.definition.MetadataDefinitionWizard;
import org.mule.tooling.ui.modules.core.metadata.definition.MetadataDefinitionWizardDialog;
import org.mule.tooling.ui.modules.core.metadata.definition.MetadataResult;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNode;

public class SetOutputTargetMetadataAction extends AbstractOutputMetadataAction {

    private IMappingModel transformerModel;

    public SetOutputTargetMetadataAction(IMappingModel transformerModel, TwoWayHandler twoWayHandler) {
        // The output tree, the right-hand viewer of the mapping painter, is the tree whose
        // selection this action follows.
        super(twoWayHandler, twoWayHandler.getMappingPainter().getRightViewer());
        this.transformerModel = transformerModel;
        // twoWayHandler is a field of the parent class; it is assigned here as well as passed to
        // the super constructor.
        this.twoWayHandler = twoWayHandler;
    }

    @Override
    protected boolean isEnabledFor(TreeItem[] selection, GraphicalTreeNode<?> node) {
        // Only enabled if the selected node is the Root of the tree
        if (twoWayHandler.allowRetypingOuputMetadata() && selection.length != 0 && selection[0].getParentItem() == null) {
            return true;
        }
        return false;
    }

    @Override
    protected MessageRowType getMessageRowType() {
        // Optional.get throws NoSuchElementException when the current target's category has no
        // output message row type.
        final Optional<MessageRowType> maybeMessageRowType = MetadataHelper.getCurrentOutputMessageRowType(twoWayHandler.getCurrentTarget().getCategory());
        return maybeMessageRowType.get();
    }

    @Override
    public void run() {
        IMuleProject project = twoWayHandler.getProject();
        // Resolved before the wizard opens, so a target without a row type fails before any dialog
        // is shown.
        final MessageRowType rowType = getMessageRowType();
        MetadataDefinitionWizard wizard = new MetadataDefinitionWizard(project);
        // Display.getCurrent returns null off the UI thread, so run has to be called on the SWT UI
        // thread.
        final Shell activeShell = Display.getCurrent().getActiveShell();
        WizardDialog dialog = new MetadataDefinitionWizardDialog(activeShell, wizard);

        if (dialog.open() == Window.OK) {
            final MetadataResult metadata = wizard.getResult();

            // A selected node is expected here; isEnabledFor requires at least one selected item,
            // and get throws if there is none.
            final GraphicalTreeNode<?> graphicalTreeNode = (GraphicalTreeNode<?>) TreeViewerHelper.getSelectedNode(this.treeViewer).get();
            final Optional<String> propertyName = MetadataOperations.propertyName(twoWayHandler, rowType, graphicalTreeNode);
            final IPropagationInfoProvider provider = twoWayHandler.getPropagationProvider();
            // The model is updated first. The header script is rewritten only when the model
            // reports it supports output header updates.
            transformerModel.setOuputMetadata(rowType, propertyName, metadata, provider);
            if (transformerModel.supportsUpdateOutputHeader()) {
                refreshHeaderScript(metadata.getMetadataType());
            }
        }
    }

    @Override
    protected void refreshHeaderScript(MetadataType metadataType) {
        // modify runs the unit of work on the editor's Xtext resource, so the output type change
        // made to the model is written back into the document text.
        twoWayHandler.getEditor().getDocument().modify(new IUnitOfWork<Void, XtextResource>() {
            @Override
            public java.lang.Void exec(XtextResource state) throws Exception {
                MappingUtils.configureOutputType(metadataType, state, twoWayHandler.getProject());
                return null;
            }
        });
    }
}
