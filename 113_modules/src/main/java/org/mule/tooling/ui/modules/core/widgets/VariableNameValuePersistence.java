/*
 * Converts a variable name between model and XML forms. A blank model value becomes an empty
 * string, XML text passes through unchanged, and the property-map form reads "variableName",
 * giving an empty string when it is absent.
 */
package org.mule.tooling.ui.modules.core.widgets;

import org.apache.commons.lang.StringUtils;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

public class VariableNameValuePersistence implements IPropsInterestedValueConverter {

	@Override
	public String convertModelToXML(String value) {
		if(StringUtils.isBlank(value)) {
			return "";
		}
		return value;
	}

	@Override
	public String convertXMLToModel(String value) {
		return value;
	}

	@Override
	public String convertXMLToModel(String property, PropertyCollectionMap props) {
		String propertyValue = props.getProperty("variableName", null);
		if(propertyValue!=null){
			return propertyValue;
		} else {
			return "";
		}
	}

}
