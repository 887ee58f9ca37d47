/*
 * Shows the expected output metadata in an output editor's tree. The constructor stores the
 * provider, and handle wraps it in a root node labelled "Output Data" and sets that node as the
 * viewer's input.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script.output;

import org.eclipse.jface.viewers.TreeViewer;
import org.mule.tooling.dfl.ui.input.DFLRootInputDirectiveChildrenProvider;
import org.mule.tooling.dfl.ui.input.IMetaDataProvider;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNode;

public class OutputDFLMetadataTreeController {
    private IMetaDataProvider expectedOutput;

    public OutputDFLMetadataTreeController(IMetaDataProvider expectedOutput) {
        this.expectedOutput = expectedOutput;
    }

    public void handle(OutputDFLMetadataTreeEditor editor) {
        TreeViewer viewer = editor.getOutputMetadataTree().getViewer();
        viewer.setInput(createGraphicalTreeNode(expectedOutput));
        // Level 2 opens the root node and its immediate children, and deeper levels stay
        // collapsed.
        viewer.expandToLevel(2);
    }

    /**
     * Protected so that a subclass can supply a different root node.
     */
    protected GraphicalTreeNode<IMetaDataProvider> createGraphicalTreeNode(IMetaDataProvider expectedOutput) {
        DFLRootInputDirectiveChildrenProvider rootChildrenProvider = new DFLRootInputDirectiveChildrenProvider();
        return new GraphicalTreeNode<IMetaDataProvider>("root", "Output Data", expectedOutput, rootChildrenProvider);
    }

}
