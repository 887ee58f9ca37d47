/*
 * Builds the Mule-namespace 'exception-type-filter' element and checks its settings before the XML
 * is written. checkForErrors adds an error when the expected type is blank, then runs the base
 * checks. addSpecificFilterAttributes writes the expected type as the 'expectedType' attribute.
 * Both methods act only on ExceptionFilterProperties and do nothing for any other properties type.
 */
package org.mule.tooling.ui.modules.core.pattern.filter.exception;

import org.apache.commons.lang.StringUtils;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.QName;
import org.mule.tooling.core.generator.FlowTransformerContext;
import org.mule.tooling.core.generator.IMuleNamespaces;
import org.mule.tooling.core.generator.errors.messageflow.MessageFlowEntityError;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.ui.modules.core.pattern.filter.BaseFilterProperties;
import org.mule.tooling.ui.modules.core.pattern.filter.BaseFilterXmlGenerator;

/**
 * The XML generator of a 'exception-type-filter' element.
 * 
 */
public class ExceptionXmlGenerator extends BaseFilterXmlGenerator {

	// Override.
	protected void checkForErrors(BaseFilterProperties filterProps,
			MessageFlowNode flowElement, FlowTransformerContext context) {

		// Check this type.
		if (filterProps instanceof ExceptionFilterProperties) {

			// Cast.
			ExceptionFilterProperties exceptionFilterProperties = (ExceptionFilterProperties) filterProps;

			// Check for a valid expected type.
			if (StringUtils.isBlank(exceptionFilterProperties.getExpectedType())) {
				// StringUtils.isBlank treats null, "" and whitespace such as "  " as missing. This
				// error is added before super.checkForErrors runs, so it comes ahead of any errors
				// the base checks add.
				context.getErrors().add(MessageFlowEntityError.create(flowElement.getEntityId(),
						flowElement.getName(),
						"No expected type in payload filter.", 2));
			}

		}
		
		// Let the super check for errors.
		super.checkForErrors(filterProps, flowElement, context);

	}

	// Override.
	protected Element createFilterElement() {
		// The element name must match the 'expectedType' attribute added below and the name
		// ExceptionModelGenerator reads back.
		return DocumentHelper.createElement(new QName("exception-type-filter", IMuleNamespaces.NS_MULE));
	}

	// Override.
	protected BaseFilterProperties createFilterProperties() {
		// Gives the base generator the subclass whose expected type the instanceof checks above
		// read.
		return new ExceptionFilterProperties();
	}

	// Override.
	protected void addSpecificFilterAttributes(Element configElement, BaseFilterProperties baseFilterProperties) {

		// Check for the relevant type.
		if (baseFilterProperties instanceof ExceptionFilterProperties) {

			// Cast.
			ExceptionFilterProperties exceptionFilterProperties = (ExceptionFilterProperties)baseFilterProperties; 
			
			// One argument.
			addStringAttribute(configElement, "expectedType", exceptionFilterProperties.getExpectedType());
			
		}

	}

}
