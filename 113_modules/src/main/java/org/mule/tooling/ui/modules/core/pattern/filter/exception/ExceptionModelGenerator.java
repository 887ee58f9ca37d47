package org.mule.tooling.ui.modules.core.pattern.filter.exception;

import org.dom4j.Attribute;
import org.dom4j.Element;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.modules.core.pattern.filter.BaseFilterModelGenerator;

/**
 * The model generator of a 'exception-type-filter' element.
 * 
 */
public class ExceptionModelGenerator extends BaseFilterModelGenerator {

	// Override.
	protected void generateWith(Element muleModel, PropertyCollectionMap props) {
		
		// Let the super do the base one.
		super.generateWith(muleModel, props);
		
		// Add the attribute.
		Attribute expectedType = muleModel.attribute("expectedType");
		// The dom4j Attribute is passed as it is. attribute() returns null when the element has no
		// expectedType.
		props.addProperty(ExceptionFilterProperties.FILTER_EXCEPTION_EXPECTED_TYPE, expectedType);

	}
	
}
