/*
 * Turns wildcard filter properties into a wildcard-filter element in the Mule namespace with
 * pattern and caseSensitive attributes, and reports an error when the pattern is blank. It gives
 * the base generator its element, a fresh properties object, the extra attributes and an extra
 * check. Each override skips properties of any other type.
 */
package org.mule.tooling.ui.modules.core.pattern.filter.wildcard;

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

public class WildcardXmlGenerator extends BaseFilterXmlGenerator {

    @Override
    protected void checkForErrors(BaseFilterProperties filterProps, MessageFlowNode flowElement, FlowTransformerContext context) {
        if (filterProps instanceof WildcardFilterProperties) {
            WildcardFilterProperties wildcardFilterProperties = (WildcardFilterProperties) filterProps;
            // isBlank counts null, empty and whitespace-only text, so a pattern of two spaces is
            // flagged as an error.
            if (StringUtils.isBlank(wildcardFilterProperties.getPattern())) {
                context.getErrors().add(
                        MessageFlowEntityError.create(flowElement.getEntityId(), flowElement.getName(),
                                "Empty wildcard pattern in filter.", IMarker.SEVERITY_ERROR));
            }
        }
        // The base checks run after this one, whatever its outcome.
        super.checkForErrors(filterProps, flowElement, context);
    }

    @Override
    protected Element createFilterElement() {
        return DocumentHelper.createElement(new QName("wildcard-filter", IMuleNamespaces.NS_MULE));
    }

    @Override
    protected BaseFilterProperties createFilterProperties() {
        return new WildcardFilterProperties();
    }

    @Override
    protected void addSpecificFilterAttributes(Element configElement, BaseFilterProperties baseFilterProperties) {
        if (baseFilterProperties instanceof WildcardFilterProperties) {
            WildcardFilterProperties wildcardFilterProperties = (WildcardFilterProperties) baseFilterProperties;
            addStringAttribute(configElement, "pattern", wildcardFilterProperties.getPattern());
            // The flag goes out as "true" or "false"; for example, an unchecked case box gives
            // caseSensitive="false".
            addStringAttribute(configElement, "caseSensitive", String.valueOf(wildcardFilterProperties.getCaseSensitive()));
        }
    }
}
