/*
 * Tree-table editor that adds a Type column after the inherited ones.
 */
package org.mule.tooling.ui.widgets.treetable;

import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class TypedTreeEditor extends TreeTableEditor{

	private TreeViewerColumn typeColumn;

	public TypedTreeEditor(Composite parent) {
		super(parent, SWT.NONE);
	}

	@Override
	public void addColumns() {
		super.addColumns();
		// The presenter reads this column through getTypeColumn to attach its label provider and
		// cell editor, so it is null until this method has run.
		setTypeColumn(new TreeViewerColumn(getTreeViewer(), SWT.NONE));
		getTypeColumn().getColumn().setText("Type");
		getTypeColumn().getColumn().setWidth(100);
	}

	public TreeViewerColumn getTypeColumn() {
		return typeColumn;
	}

	public void setTypeColumn(TreeViewerColumn treeViewerColumn) {
		this.typeColumn = treeViewerColumn;
	}
}
