/*
 * Builds an EndpointDefinition from a module's XML contribution element and pairs it with
 * EndpointComponentMeta. It reads optional attributes and fills in defaults when they are absent:
 * the inbound and outbound element local names, the direction support flags, defaultMep and the
 * response-participant flag. Endpoints fall back to the endpoints category, the cloud connectors
 * palette category and the source stereotype.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import java.util.HashSet;
import java.util.LinkedHashMap;

import org.dom4j.Namespace;
import org.mule.tooling.core.Category;
import org.mule.tooling.editor.model.element.Stereotype;
import org.mule.tooling.model.module.EndpointDefinition;
import org.w3c.dom.Element;

public class EndpointContributionHandler extends AbstractContributionHandler<EndpointDefinition> {

    private static final String CLOUD_CONNECTOR_ENDPOINT = "cloud-connector-message-source";
    private static final String DEFAULT_INBOUND = "inbound-endpoint";
    private static final String DEFAULT_OUTBOUND = "outbound-endpoint";
    private static final String FALSE = "false";


    /**
     * Subclasses can override this to supply their own EndpointDefinition; every setting below is
     * applied to whatever it returns.
     */
    protected EndpointDefinition createDefinition() {
        return new EndpointDefinition();
    }

    @Override
    protected EndpointDefinition createNodeDefinition(Namespace ns, Element element) {
        EndpointDefinition endpoint = createDefinition();

        // Only the cloud-connector-message-source element is marked as a cloud connector endpoint;
        // other element names leave the flag at its default.
        if (CLOUD_CONNECTOR_ENDPOINT.equals(element.getLocalName())) {
            endpoint.setCloudConnectorEndpoint(true);
        }

        String inboundName = element.getAttribute("inboundLocalName");
        String outboundName = element.getAttribute("outboundLocalName");
        // DOM getAttribute returns an empty string rather than null for a missing attribute, so
        // the length checks detect absence and the default names apply.
        if (inboundName.length() == 0) {
            inboundName = EndpointContributionHandler.DEFAULT_INBOUND;
        }
        if (outboundName.length() == 0) {
            outboundName = EndpointContributionHandler.DEFAULT_OUTBOUND;
        }

        endpoint.setInboundMuleElement(createQName(ns, inboundName));
        endpoint.setOutboundMuleElement(createQName(ns, outboundName));

        // Support stays on unless the attribute is exactly "false"; a missing attribute, "true" or
        // "FALSE" all give true.
        endpoint.setSupportsInbound(!EndpointContributionHandler.FALSE.equals(element.getAttribute("supportsInbound")));
        endpoint.setSupportsOutbound(!EndpointContributionHandler.FALSE.equals(element.getAttribute("supportsOutbound")));
        // A missing defaultMep becomes "OneWay".
        String attribute = element.getAttribute("defaultMep");
        if (attribute.length() == 0) {
            attribute = "OneWay";
        }
        endpoint.setDefaultMep(attribute);

        // Unlike the support flags, this defaults to false: parseBoolean gives true only for
        // "true", ignoring case.
        boolean responseParticipant = Boolean.parseBoolean(element.getAttribute("response-participant"));
        endpoint.setResponseParticipant(responseParticipant);
        return endpoint;
    }

    @Override
    protected AbstractComponentMeta createComponentMeta(Namespace ns, EndpointDefinition endpoint, LinkedHashMap<String, AttributeCategory> loadCommonProperties, HashSet<String> doNotInherit) {
        return new EndpointComponentMeta(ns, endpoint, loadCommonProperties, doNotInherit);
    }

    @Override
    protected String getDefaultCategory(Element element) {
        return Category.ENDPOINTS.getCategoryString();
    }

    @Override
    protected String getDefaultPaletteCategory(Element element) {
        return Category.CLOUD_CONNECTORS.getCategoryString();
    }

    @Override
    protected Stereotype getDefaultStereotype() {
        return MuleStereotypes.SOURCE;
    }

}
