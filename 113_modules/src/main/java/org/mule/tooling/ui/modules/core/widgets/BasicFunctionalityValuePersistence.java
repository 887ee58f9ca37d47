/*
 * Maps persisted XML back to a combo choice by reading the "value" property instead of the
 * converted attribute itself; both single-argument conversions just yield an empty string.
 */
package org.mule.tooling.ui.modules.core.widgets;

import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

public class BasicFunctionalityValuePersistence implements IPropsInterestedValueConverter {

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
		String comboValue = props.getProperty("value", null);
		if (comboValue != null) {
			return ComboPersistenceValue.getInstance().getComboValueForSetOperation(comboValue);
		} else {
			return "";
		}
	}
}
