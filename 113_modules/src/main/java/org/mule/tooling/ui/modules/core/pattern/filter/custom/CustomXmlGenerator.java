/*
 * Generates a custom-filter element in the core Mule namespace whose class attribute names the
 * user's filter class, plugging CustomFilterProperties into the base filter generator.
 */
package org.mule.tooling.ui.modules.core.pattern.filter.custom;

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

public class CustomXmlGenerator extends BaseFilterXmlGenerator {
    @Override
    protected void checkForErrors(BaseFilterProperties filterProps, MessageFlowNode flowElement, FlowTransformerContext context) {
        // The instanceof guard skips the check for any other properties type;
        // createFilterProperties here always returns CustomFilterProperties, so in practice the
        // check runs.
        if (filterProps instanceof CustomFilterProperties) {
            CustomFilterProperties customFilterProperties = (CustomFilterProperties) filterProps;
            if (StringUtils.isBlank(customFilterProperties.getCustomClass())) {
                context.getErrors().add(MessageFlowEntityError.create(flowElement.getEntityId(), flowElement.getName(), "No custom class defined.", 2));
            }
        }
        // The base check runs next, but because mustCheckForMissingNameErrors is not overridden
        // here, it adds no name error.
        super.checkForErrors(filterProps, flowElement, context);
    }

    @Override
    protected Element createFilterElement() {
        return DocumentHelper.createElement(new QName("custom-filter", IMuleNamespaces.NS_MULE));
    }

    @Override
    protected BaseFilterProperties createFilterProperties() {
        return new CustomFilterProperties();
    }

    @Override
    protected void addSpecificFilterAttributes(Element configElement, BaseFilterProperties baseFilterProperties) {
        if (baseFilterProperties instanceof CustomFilterProperties) {
            CustomFilterProperties customFilterProperties = (CustomFilterProperties) baseFilterProperties;
            // addStringAttribute leaves a blank class off the element, while checkForErrors still
            // records the missing-class error.
            addStringAttribute(configElement, "class", customFilterProperties.getCustomClass());
        }
    }
}
