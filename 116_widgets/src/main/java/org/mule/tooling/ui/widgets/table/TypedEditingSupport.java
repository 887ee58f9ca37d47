/*
 * Lets subclasses write editing support against element type T and value type Q instead of Object:
 * each EditingSupport callback casts its arguments and delegates to the matching abstract method.
 * The casts are unchecked, so a wrong type shows up as a ClassCastException inside the subclass
 * call. Any Throwable is printed and replaced by a fallback: no editor, not editable, a null
 * value, or an ignored set.
 */
package org.mule.tooling.ui.widgets.table;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;

public abstract class TypedEditingSupport<T, Q> extends EditingSupport {

	public TypedEditingSupport(ColumnViewer viewer) {
		super(viewer);
	}

	private T castElement(Object element) {
		return (T) element;
	}

	private Q castValue(Object value) {
		return (Q) value;
	}

	@Override
	protected CellEditor getCellEditor(Object element) {
		try {
			return getCellEditorFor(castElement(element));
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected boolean canEdit(Object element) {
		try {
			return canEditElement(castElement(element));
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	protected Object getValue(Object element) {
		try {
			return castValue(getValueFrom(castElement(element)));
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void setValue(Object element, Object value) {
		try {
			setElementValue(castElement(element), castValue(value));
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	protected abstract CellEditor getCellEditorFor(T element);

	protected abstract boolean canEditElement(T element);

	protected abstract Object getValueFrom(T element);

	protected abstract void setElementValue(T element, Q value);
}
