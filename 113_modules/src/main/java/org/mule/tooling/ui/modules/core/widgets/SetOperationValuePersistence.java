package org.mule.tooling.ui.modules.core.widgets;

import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

/**
 * Get the value for the set operation. 
 * The value may be stored in any of three different properties.
 *
 */
public class SetOperationValuePersistence implements IPropsInterestedValueConverter {

	/**
	 * Always returns an empty string.
	 */
	@Override
	public String convertModelToXML(String value) {
		return "";
	}

	/**
	 * Always returns an empty string.
	 */
	@Override
	public String convertXMLToModel(String value) {
		return "";
	}

	/**
	 * Converts the first set-operation name property found into its combo value.
	 */
	@Override
	public String convertXMLToModel(String property, PropertyCollectionMap props) {
		// Checked in order: attachment, variable, then property name. The first property present
		// wins, even if its value is empty. When none is present, the empty name is converted.
		String value = props.getProperty("attachmentNameForSet", null);
		if(value!=null) {
			return ComboPersistenceValue.getInstance().getComboValueForSetOperation(value);
		}
		value = props.getProperty("variableNameForSet", null);
		if(value!=null) {
			return ComboPersistenceValue.getInstance().getComboValueForSetOperation(value);
		}
		value = props.getProperty("propertyNameForSet", null);
		if(value!=null) {
			return ComboPersistenceValue.getInstance().getComboValueForSetOperation(value);
		}
		
		return ComboPersistenceValue.getInstance().getComboValueForSetOperation("");
	}

}
