/*
 * Adds a "Type" column to a parameters table, showing and editing each parameter's "type"
 * property. The label provider reads the property, and the nested editing support offers an
 * alphabetical dropdown of JDBC type names while still accepting typed text. Edits are written
 * back into the ParamElement, and the row is refreshed at once.
 */
package org.mule.tooling.ui.modules.database.editor;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ComboBoxViewerCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.custom.CCombo;

public class TypeColumnCreator extends ParametersTable.ColumnCreator {

	@Override
	public void createColumn(TableViewer tableViewer) {
		// Column caption "Type" with a width of 100.
		TableViewerColumn typeValue = createColumn(tableViewer, "Type", 100);
		typeValue.setEditingSupport(new ParamTypeEditingSupport(tableViewer));
		typeValue.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof ParametersTable.ParamElement) {
					ParametersTable.ParamElement paramElement = (ParametersTable.ParamElement) element;
					// Parameters with no type show an empty cell, and any other element also shows
					// empty.
					return paramElement.getProperty("type", "");
				}
				return "";
			}
		});
	}

	private final class ParamTypeEditingSupport extends EditingSupport {
		private TableViewer viewer;
		private ComboBoxViewerCellEditor cellEditor;
		/**
		 * JDBC type names as listed; the constructor sorts them before they reach the dropdown.
		 */
		private final String[] jdbcTypes = { "BIT", "TINYINT", "SMALLINT", "INTEGER", "BIGINT", "FLOAT", "REAL",
				"DOUBLE", "NUMERIC", "DECIMAL", "CHAR", "VARCHAR", "LONGVARCHAR", "DATE", "TIME", "TIMESTAMP",
				"BINARY", "VARBINARY", "LONGVARBINARY", "NULL", "OTHER", "JAVA_OBJECT", "DISTINCT", "STRUCT", "ARRAY",
				"BLOB", "CLOB", "REF", "DATALINK", "BOOLEAN", "ROWID", "NCHAR", "NVARCHAR", "LONGNVARCHAR", "NCLOB",
				"SQLXML" };
		private ArrayList<String> input = new ArrayList<String>();

		public ParamTypeEditingSupport(TableViewer viewer) {
			super(viewer);
			// Sorts this instance's own array before it is copied into input, so the dropdown
			// lists the types alphabetically.
			Arrays.sort(jdbcTypes);
			this.viewer = viewer;
			cellEditor = new ComboBoxViewerCellEditor(viewer.getTable());
			cellEditor.setContentProvider(new ArrayContentProvider());
			cellEditor.setLabelProvider(new LabelProvider());
			input.addAll(Arrays.asList(jdbcTypes));
			cellEditor.setInput(input);
		}

		@Override
		protected CellEditor getCellEditor(Object element) {
			return cellEditor;
		}

		@Override
		protected Object getValue(Object element) {
			String value = "";
			if (element instanceof ParametersTable.ParamElement) {
				ParametersTable.ParamElement paramElement = (ParametersTable.ParamElement) element;
				// Returns empty text when the parameter has no type yet, so the editor opens
				// blank.
				value = paramElement.getProperty(getPropertyName(), "");
			}
			return value;
		}

		@Override
		protected void setValue(Object element, Object value) {
			// When no list item is selected, for example after typing a name that is not in the
			// list, the value is null and the CCombo's raw text is used instead, so custom type
			// names are still saved.
			if (value == null) {
				value = ((CCombo) cellEditor.getControl()).getText();
			}
			if (element instanceof ParametersTable.ParamElement) {
				ParametersTable.ParamElement paramElement = (ParametersTable.ParamElement) element;
				paramElement.addProperty(getPropertyName(), String.valueOf(value));
				// Refreshes the row's labels to show the new type, then clears the table
				// selection.
				viewer.update(element, null);
				viewer.setSelection(new StructuredSelection());
			}
		}

		protected String getPropertyName() {
			return "type";
		}

		@Override
		protected boolean canEdit(Object element) {
			// Every row's type can be edited.
			return true;
		}
	}
}
