/*
 * Converts remove-operation properties into a combo value. The plain string conversions always
 * return an empty string. The property-aware conversion uses the first non-null of the property,
 * attachment and variable remove names, in that order, and falls back to an empty name.
 */
package org.mule.tooling.ui.modules.core.widgets;

import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

public class RemoveOperationValuePersistence implements IPropsInterestedValueConverter {

	@Override
	public String convertModelToXML(String value) {
		return "";
	}

	@Override
	public String convertXMLToModel(String value) {
		return "";
	}

	@Override
	public String convertXMLToModel(String property, PropertyCollectionMap props) {
		String propertyValue = props.getProperty("propertyNameForRemove", null);
		if (propertyValue != null) {
			return ComboPersistenceValue.getInstance().getComboValueForOperations(propertyValue);
		}
		propertyValue = props.getProperty("attachmentNameForRemove", null);
		if (propertyValue != null) {
			return ComboPersistenceValue.getInstance().getComboValueForOperations(propertyValue);
		}
		propertyValue = props.getProperty("variableNameForRemove", null);
		if (propertyValue != null) {
			return ComboPersistenceValue.getInstance().getComboValueForOperations(propertyValue);
		}
		return ComboPersistenceValue.getInstance().getComboValueForOperations("");
	}
}
