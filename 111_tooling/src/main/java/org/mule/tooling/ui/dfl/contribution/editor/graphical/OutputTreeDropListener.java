/*
 * Handles drops onto the graphical output tree of the DFL editor. validateDrop accepts a local
 * selection transfer dropped directly on a node, but only while the document has no syntax errors
 * and the target's model is not unknown metadata. performDrop records an analytics event and
 * passes each dragged node to the shared TwoWayHandler inside a cross compound change of the
 * editor's undo manager. After each node it selects the target tree item, and after each
 * successful node it reformats, highlights the target and refreshes the view.
 */
package org.mule.tooling.ui.dfl.contribution.editor.graphical;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.xtext.diagnostics.Severity;
import org.eclipse.xtext.ui.editor.model.XtextDocument;
import org.eclipse.xtext.validation.Issue;
import org.mule.tooling.core.analytics.AnalyticsRecordsFactory;
import org.mule.tooling.core.analytics.Events;
import org.mule.tooling.dfl.ui.embedded.editor.DFLTextViewerUndoManager;
import org.mule.tooling.metadata.utils.MetadataUtils;
import org.mule.tooling.ui.dfl.contribution.editor.action.SingleStructuredSelection;
import org.mule.tooling.ui.widgets.errors.ErrorManager;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNode;

public class OutputTreeDropListener extends ViewerDropAdapter {

    /**
     * Shared handler that edits the document, formats it and refreshes the view; both drop methods
     * depend on it.
     */
    private TwoWayHandler twoWayHandler;

    public OutputTreeDropListener(TwoWayHandler twoWayHandler, Viewer viewer) {
        super(viewer);
        this.twoWayHandler = twoWayHandler;
    }

    @Override
    @SuppressWarnings({"unchecked"})
    public boolean performDrop(Object data) {
        AnalyticsRecordsFactory.single(Events.DRAG_DROP_GRAPHIC_VIEW).track();
        // Overwritten on each iteration, so the result comes from the last dragged node only; an
        // empty selection returns false.
        boolean result = false;
        IStructuredSelection selection = (IStructuredSelection) data;
        GraphicalTreeNode<?> targetNode = (GraphicalTreeNode<?>) getCurrentTarget();
        for (Object sourceNode : selection.toArray()) {
            DFLTextViewerUndoManager textViewerUndoManager = (DFLTextViewerUndoManager) twoWayHandler.getEditor().getViewer().getUndoManager();
            // Each node's edits run between begin and end of a cross compound change on the
            // editor's undo manager.
            textViewerUndoManager.beginCrossCompoundChange();
            result = performDrop((GraphicalTreeNode<?>) sourceNode, targetNode);
            textViewerUndoManager.endCrossCompoundChange();

            if (result) {
                twoWayHandler.deselect();
                twoWayHandler.applyFormatter();
                twoWayHandler.highlightSelection(new SingleStructuredSelection(targetNode));
                twoWayHandler.refreshGraphicalView();
            }
        }
        return result;
    }

    @Override
    public boolean validateDrop(Object target, int operation, TransferData transferType) {
        ErrorManager<Document, Issue> errorManager = twoWayHandler.getErrorManager();
        XtextDocument document = twoWayHandler.getEditor().getDocument();
        // True only when issues exist and at least one is not a warning; a document with only
        // warnings gives false, so the drop is not blocked.
        boolean haveIssues = errorManager.haveIssues(document) && !(errorManager.areAll((input) -> Severity.WARNING.equals(input.getSeverity())));
        // The syntax check runs only when haveIssues is true.
        boolean hasSyntaxErrors = haveIssues ? ErrorManagerHelper.hasSyntaxErrors(errorManager, document) : false;
        GraphicalTreeNode<?> targetNode = (GraphicalTreeNode<?>) target;
        // A null target counts as known metadata.
        boolean isUnknownMetadataModel = targetNode != null ? MetadataUtils.isUnknown(targetNode.getModel()) : false;
        // The drop must land on an item, not before or after it.
        if (!isUnknownMetadataModel && (!haveIssues || !hasSyntaxErrors) && LocalSelectionTransfer.getTransfer().isSupportedType(transferType) && getCurrentLocation() == LOCATION_ON) {
            return true;
        }
        return false;
    }

    private boolean performDrop(GraphicalTreeNode<?> sourceNode, GraphicalTreeNode<?> targetNode) {
        boolean result = twoWayHandler.performDrop(sourceNode, targetNode);
        TreeViewer treeViewer = (TreeViewer) getViewer();
        // Moves the tree selection to the widget item of the target node, whether or not the
        // handler's drop succeeded.
        TreeItem item = (TreeItem) treeViewer.testFindItem(targetNode);
        treeViewer.getTree().setSelection(item);
        return result;
    }
}
