/*
 * Turns a payload filter node into a Mule payload-type-filter element and reports a blank expected
 * type. Through its overrides, this class gives BaseFilterXmlGenerator the element name, a
 * PayloadFilterProperties instance, the expectedType attribute and an extra error check.
 */
package org.mule.tooling.ui.modules.core.pattern.filter.payload;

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

public class PayloadXmlGenerator extends BaseFilterXmlGenerator {

    @Override
    protected void checkForErrors(BaseFilterProperties filterProps, MessageFlowNode flowElement, FlowTransformerContext context) {
        // Other property types skip the payload check. A null, empty or whitespace-only expected
        // type, such as "  ", adds one error marker for the node.
        if (filterProps instanceof PayloadFilterProperties) {
            PayloadFilterProperties payloadFilterProperties = (PayloadFilterProperties) filterProps;
            if (StringUtils.isBlank(payloadFilterProperties.getExpectedType())) {
                context.getErrors().add(
                        MessageFlowEntityError.create(flowElement.getEntityId(), flowElement.getName(), "No expected type in payload filter.",
                                IMarker.SEVERITY_ERROR));
            }

        }

        // Runs whether or not the payload error was added, so the base checks still report their
        // own errors.
        super.checkForErrors(filterProps, flowElement, context);
    }

    @Override
    protected Element createFilterElement() {
        return DocumentHelper.createElement(new QName("payload-type-filter", IMuleNamespaces.NS_MULE));
    }

    @Override
    protected BaseFilterProperties createFilterProperties() {
        // The instanceof guards in this class act only on objects of this type.
        return new PayloadFilterProperties();
    }

    @Override
    protected void addSpecificFilterAttributes(Element configElement, BaseFilterProperties baseFilterProperties) {
        if (baseFilterProperties instanceof PayloadFilterProperties) {
            PayloadFilterProperties payloadFilterProperties = (PayloadFilterProperties) baseFilterProperties;

            addStringAttribute(configElement, "expectedType", payloadFilterProperties.getExpectedType());
        }
    }
}
