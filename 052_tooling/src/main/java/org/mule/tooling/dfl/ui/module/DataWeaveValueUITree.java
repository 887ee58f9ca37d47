/*
 * A composite that first shows a Loading Data ... label and switches to a filtered tree once
 * content is called. A StackLayout holds both children and its topControl decides which one is
 * visible; content feeds the tree with nodes from DataWeaveValueGraphicalTreeChildrenProvider, and
 * the nested label provider colours each node's suffix by the value's type.
 */
package org.mule.tooling.dfl.ui.module;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.mule.tooling.dfl.ui.graphical.WeaveUIConstants;
import org.mule.tooling.ui.widgets.search.LimitedLevelPatternFilter;
import org.mule.tooling.ui.widgets.tree.StudioFilteredTree;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeContentProvider;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeLabelProvider;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNode;
import org.mule.weave.v2.runtime.DataWeaveValue;

@SuppressWarnings("restriction")
public class DataWeaveValueUITree extends Composite {

    private StudioFilteredTree tree;
    private CLabel label;
    private StackLayout stackLayout;

    public DataWeaveValueUITree(Composite parent, int style) {
        super(parent, style);
        stackLayout = new StackLayout();
        setBackground(WeaveUIConstants.WHITE);
        GridData layoutData = new GridData(GridData.FILL_BOTH);
        layoutData.verticalSpan = 0;
        setLayoutData(layoutData);
        setLayout(stackLayout);

        label = new CLabel(this, SWT.NONE);
        label.setText("Loading Data ...");
        GridDataFactory.fillDefaults().grab(true, true).align(SWT.CENTER, SWT.CENTER).applyTo(label);

        int treeStyle = SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL;
        tree = new StudioFilteredTree(this, treeStyle, new LimitedLevelPatternFilter(128));
        tree.setInitialText("Loading Data ...");
        tree.setBackground(WeaveUIConstants.WHITE);
        final TreeViewer viewer = tree.getViewer();
        // Hash lookup speeds up finding tree items for model elements and relies on the nodes'
        // equals and hashCode.
        viewer.setUseHashlookup(true);
        // The MeasureItem listener gives every row the same fixed height.
        viewer.getTree().addListener(SWT.MeasureItem, new StudioFilteredTree.RowHeightDefinition(20));
        viewer.setLabelProvider(new DataWeaveValueUITreeLabelProvider());
        viewer.setContentProvider(new GraphicalTreeContentProvider());
        GridDataFactory.fillDefaults().grab(true, true).applyTo(tree);
        stackLayout.topControl = label;
    }

    public DataWeaveValueUITree content(DataWeaveValue value) {
        final TreeViewer viewer = tree.getViewer();
        // Each call replaces the whole input with a fresh synthetic root, so earlier nodes and
        // their expansion state are dropped.
        viewer.setInput(DataWeaveValueGraphicalTreeChildrenProvider.createRoot(value));
        // Expands up to five levels below the synthetic root; deeper nodes stay collapsed until
        // the user opens them.
        viewer.expandToLevel(5);
        // Enable tooltips
        ColumnViewerToolTipSupport.enableFor(viewer);
        // Changing topControl only takes effect once layout() runs, which is why the two steps
        // come together.
        stackLayout.topControl = tree;
        layout();
        return this;
    }

    private static class DataWeaveValueUITreeLabelProvider extends GraphicalTreeLabelProvider {

        @Override
        protected StyledString.Styler getSuffixStyle(GraphicalTreeNode<?> element) {
            // Nodes built by the children provider carry a DataWeaveValue model, so the cast holds
            // for them; a null element falls back to the inherited style.
            if (element != null) {
                final DataWeaveValue value = (DataWeaveValue) element.getModel();
                return DataWeaveValueUIHelper.getStyler(value);
            }
            return super.getSuffixStyle(element);
        }

    }

    public StudioFilteredTree getTree() {
        return tree;
    }

}
