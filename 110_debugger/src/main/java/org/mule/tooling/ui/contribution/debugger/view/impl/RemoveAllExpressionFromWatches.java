/*
 * Action that clears the payload tree viewer of an ObjectFieldDefinitionComposite by setting an
 * empty input.
 */
package org.mule.tooling.ui.contribution.debugger.view.impl;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.TreeNode;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class RemoveAllExpressionFromWatches extends Action
{

    private TreeViewer treeViewer;

    public RemoveAllExpressionFromWatches(ObjectFieldDefinitionComposite definitionComposite)
    {
        // Fetched once, so run always clears this same viewer.
        this.treeViewer = definitionComposite.getPayloadTreeViewer();

        this.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor("IMG_ELCL_REMOVEALL"));
        this.setToolTipText("Remove all breakpoints");
        this.setText("Remove all breakpoints");
        this.setEnabled(true);
    }

    @Override
    public void run()
    {
        // asyncExec queues the clear on the UI thread and returns immediately.
        Display.getDefault().asyncExec(new Runnable()
        {
            @Override
            public void run()
            {
                // An empty array leaves the tree with no rows.
                treeViewer.setInput(new TreeNode[0]);
            }
        });
    }
}
