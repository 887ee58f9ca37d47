/*
 * Turns regex filter properties into a regex-filter element in the Mule namespace, and reports an
 * error when the pattern is blank. It gives the base generator its hooks: the element, a fresh
 * properties object, the pattern attribute and an extra check. Each override ignores properties of
 * any other type.
 */
package org.mule.tooling.ui.modules.core.pattern.filter.regex;

import org.apache.commons.lang.StringUtils;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.QName;
import org.eclipse.core.resources.IMarker;
import org.mule.tooling.core.generator.FlowTransformerContext;
import org.mule.tooling.core.generator.IMuleNamespaces;
import org.mule.tooling.core.generator.errors.messageflow.MessageFlowEntityError;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.ui.modules.core.pattern.filter.BaseFilterProperties;
import org.mule.tooling.ui.modules.core.pattern.filter.BaseFilterXmlGenerator;

public class RegExXmlGenerator extends BaseFilterXmlGenerator {

    @Override
    protected void checkForErrors(BaseFilterProperties filterProps, MessageFlowNode flowElement, FlowTransformerContext context) {
        if (filterProps instanceof RegExFilterProperties) {
            RegExFilterProperties regexFilterProperties = (RegExFilterProperties) filterProps;
            // isBlank is true for null, empty or whitespace-only text, so a pattern of three
            // spaces is also flagged as an error.
            if (StringUtils.isBlank(regexFilterProperties.getPattern())) {
                context.getErrors().add(
                        MessageFlowEntityError.create(flowElement.getEntityId(), flowElement.getName(), "Empty reg-ex pattern in filter.", IMarker.SEVERITY_ERROR));
            }
        }
        // The base checks run whether or not the pattern check fired, so errors from both can pile
        // up for one node.
        super.checkForErrors(filterProps, flowElement, context);
    }

    @Override
    protected Element createFilterElement() {
        return DocumentHelper.createElement(new QName("regex-filter", IMuleNamespaces.NS_MULE));
    }

    @Override
    protected BaseFilterProperties createFilterProperties() {
        return new RegExFilterProperties();
    }

    @Override
    protected void addSpecificFilterAttributes(Element configElement, BaseFilterProperties baseFilterProperties) {
        if (baseFilterProperties instanceof RegExFilterProperties) {
            RegExFilterProperties regexFilterProperties = (RegExFilterProperties) baseFilterProperties;
            addStringAttribute(configElement, "pattern", regexFilterProperties.getPattern());
        }
    }
}
