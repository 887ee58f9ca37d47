/*
 * Extends the typed tree editor with Width and Format columns, appended after the inherited ones
 * when addColumns runs. The getters return null until addColumns has run.
 */
package org.mule.tooling.ui.flatfile.extension;

import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.widgets.Composite;
import org.mule.tooling.ui.widgets.treetable.TypedTreeEditor;

public class FixedWidthTreeEditor extends TypedTreeEditor {

    private TreeViewerColumn widthColumn;
    private TreeViewerColumn formatColumn;

    public FixedWidthTreeEditor(Composite parent) {
        super(parent);
    }

    @Override
    public void addColumns() {
        // The parent runs first so its columns come ahead, since each new TreeViewerColumn is
        // appended at the end of the tree.
        super.addColumns();
        getNameColumn().getColumn().setWidth(150);
        // The 0 is an SWT style with no bits set, so the column uses default alignment.
        setWidthColumn(new TreeViewerColumn(getTreeViewer(), 0));
        getWidthColumn().getColumn().setText("Width");
        getWidthColumn().getColumn().setWidth(60);
        setFormatColumn(new TreeViewerColumn(getTreeViewer(), 0));
        getFormatColumn().getColumn().setText("Format");
        getFormatColumn().getColumn().setWidth(60);
    }

    public TreeViewerColumn getWidthColumn() {
        return widthColumn;
    }

    public void setWidthColumn(TreeViewerColumn treeViewerColumn) {
        this.widthColumn = treeViewerColumn;
    }

    public TreeViewerColumn getFormatColumn() {
        return formatColumn;
    }

    public void setFormatColumn(TreeViewerColumn formatColumn) {
        this.formatColumn = formatColumn;
    }
}
