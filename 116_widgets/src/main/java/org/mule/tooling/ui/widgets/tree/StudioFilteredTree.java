package org.mule.tooling.ui.widgets.tree;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.dialogs.FilteredTree;
import org.eclipse.ui.dialogs.PatternFilter;

/**
 * The studio's filtered tree: the platform's FilteredTree with the new look and fast hash lookup.
 */
public class StudioFilteredTree extends FilteredTree {

    public StudioFilteredTree(Composite parent, int treeStyle, PatternFilter filter) {
        super(parent, treeStyle, filter, true, true);
    }

    /**
     * SWT.MeasureItem listener that gives every row the same height.
     */
    public static class RowHeightDefinition implements Listener {

        private final int height;

        public RowHeightDefinition(int height) {
            this.height = height;
        }

        @Override
        public void handleEvent(Event event) {
            if (event.type == SWT.MeasureItem) {
                event.height = height;
            }
        }
    }
}
