/*
 * Lets a table column edit a Header's value in place through one text cell editor that every row
 * shares, writing the edited text back to the Header.
 */
package org.mule.tooling.ui.contribution.cors.widgets;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Composite;
import org.mule.tooling.ui.contribution.cors.model.Header;

public class HeaderEditingSupport extends EditingSupport {

	private TextCellEditor cellEditor;

	public HeaderEditingSupport(ColumnViewer viewer) {
		super(viewer);
		// The editor is built on the viewer's own control, which must therefore be a Composite.
		setCellEditor(new TextCellEditor((Composite) viewer.getControl()));
	}
	
	private void setCellEditor(TextCellEditor textCellEditor) {
		this.cellEditor = textCellEditor;
	}

	@Override
	protected CellEditor getCellEditor(Object element) {
		return cellEditor;
	}

	@Override
	protected boolean canEdit(Object element) {
		return true;
	}

	@Override
	protected Object getValue(Object element) {
		Header header = (Header) element;
		return header.getValue();
	}

	@Override
	protected void setValue(Object element, Object value) {
		Header header = (Header) element;
		header.setValue((String) value);
		// Refreshes the whole viewer so the edited row's label shows the new value.
		getViewer().refresh();
	}

}
