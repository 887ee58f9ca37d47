/*
 * Makes the Value column editable, choosing an editor per row: read-only combos for apiName and
 * apiVersionName filled from the viewer, a checkbox for boolean rows and one shared text editor
 * otherwise. getValue converts the stored string into the editor's type (combo index, Boolean or
 * String), and setValue converts it back, stores it, lets the viewer adjust dependent rows,
 * updates the row and notifies an optional listener. The apis and versions arrays captured in
 * getCellEditor are reused by getValue and setValue, which relies on JFace asking for the editor
 * before reading or writing the value.
 */
package org.mule.tooling.runtime.ui.launchconfig;

import com.google.common.collect.Lists;

import java.util.List;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;

public class PolicyPropertyValueEditingSupport extends EditingSupport {

	/**
	 * Same literals as the viewer's placeholders; a stored placeholder maps to no combo selection.
	 */
	private static final String DEFAULT_API_NAME = "(apiName)";
    private static final String DEFAULT_API_VERSION_NAME = "(apiVersionName)";
    private static final List<String> DEFAULT_BOOLEANS = Lists.newArrayList("isHttpEndpoint", "isRamlEndpoint", "isWsdlEndpoint");

    private TextCellEditor cellEditor;
	private IPropertyChangeListener propertyChangeListener;
	private PolicyPropertiesTableViewer viewer;
	private String[] apis;
	private String[] versions;

	public PolicyPropertyValueEditingSupport(
			PolicyPropertiesTableViewer viewer) {
		super(viewer);
		this.viewer = viewer;
		// Created once and reused for every text row, whereas combo and checkbox editors are
		// created afresh for each edit.
		this.cellEditor = new TextCellEditor(((TableViewer)viewer).getTable());
	}

	@Override
	protected CellEditor getCellEditor(Object element) {
		if (element instanceof PolicyProperty) {
			PolicyProperty property = (PolicyProperty) element;
			String propertyName = property.getPropertyName();

			if (propertyName.equals("apiName")) {
				apis = viewer.getApisNames();
				return new ComboBoxCellEditor(((TableViewer)viewer).getTable(), apis, SWT.READ_ONLY);
			} else if (propertyName.equals("apiVersionName")) {
				versions = viewer.getApiVersions();
				return new ComboBoxCellEditor(((TableViewer)viewer).getTable(), versions, SWT.READ_ONLY);
			} else if (property.getType().equals("boolean")) {
				return new CheckboxCellEditor(((TableViewer)viewer).getTable());
			}
		}
		return cellEditor;
	}

	@Override
	protected boolean canEdit(Object element) {
		if (element instanceof PolicyProperty) {
			return ((PolicyProperty) element).isEditable();
		}
		return true;
	}

	@Override
	protected Object getValue(Object element) {
		if (element instanceof PolicyProperty) {
			PolicyProperty policyProperty = (PolicyProperty) element;
			String value = policyProperty.getValue();
			String propertyName = policyProperty.getPropertyName();

			// A combo takes an index: -1 means no selection, and a stored name missing from the
			// list selects the first entry because getIndex falls back to 0.
			if (propertyName.equals("apiName")) {
				if (DEFAULT_API_NAME.equals(value))
					return -1;
				else
					return getIndex(apis, value);
			} else if (propertyName.equals("apiVersionName")) {
				if (DEFAULT_API_VERSION_NAME.equals(value))
					return -1;
				else
					return getIndex(versions, value);
			} else if (policyProperty.getType().equals("boolean")) {
				return Boolean.parseBoolean(value);
			} else
				return value;
		}
		return null;
	}

	/**
	 * Example: list ["v1", "v2"] gives 1 for "v2" and 0 for "v3".
	 */
	private Integer getIndex(String[] list, String value) {
		int index = 0;
		for (String item : list) {
			if (item.equals(value))
				return index;
			index++;
		}
		return 0;
	}

	@Override
	protected void setValue(Object element, Object value) {
		if (element instanceof PolicyProperty) {
			PolicyProperty policyProperty = (PolicyProperty) element;
			String oldValue = policyProperty.getValue();
			// Stays "" for value types not handled below, and for an index on a row that is not
			// one of the two API rows.
			String newValue = "";

			if (value instanceof String)
				newValue = (String) value;
			else if (value instanceof Integer) {
				String propertyName = policyProperty.getPropertyName();
				Integer index = (Integer) value;

				if (propertyName.equals("apiName")) {
					// No selection (-1) or an index outside the list stores the placeholder.
					newValue = (index >= 0 && index < apis.length) ? apis[index] : DEFAULT_API_NAME;
				} else if (propertyName.equals("apiVersionName")) {
					newValue = (index >= 0 && index < versions.length) ? versions[index] : DEFAULT_API_VERSION_NAME;
				}
			} else if (value instanceof Boolean) {
				// The endpoint flags always store "true", so clearing a checked one leaves "true",
				// equal to the old value, and nothing happens; checking another makes valueChanged
				// clear the rest.
				if (DEFAULT_BOOLEANS.contains(policyProperty.getPropertyName()))
					newValue = "true";
				else
					newValue = value.toString();

			}

			// Skips everything when nothing changed. The value is stored before calling the viewer
			// because valueChanged reads related rows back from the model.
			if (!oldValue.equals(newValue)) {
				policyProperty.setValue(newValue);
				viewer.valueChanged(policyProperty);
				getViewer().update(element, null);
				if (propertyChangeListener != null) {
					PropertyChangeEvent event = new PropertyChangeEvent(this,
							"Value Changed", oldValue, newValue);
					propertyChangeListener.propertyChange(event);
				}
			}
		}
	}

	public void setPropertyChangeListener(IPropertyChangeListener listener) {
		this.propertyChangeListener = listener;
	}

}
