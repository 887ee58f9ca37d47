/*
 * Turns a pattern node into a CXF element in the Mule configuration XML. The node's properties are
 * read into a CxfProperties to pick the mode. The value "jaxws.service" yields a jaxws-service
 * element and "jaxws.client" yields a jaxws-client element, each filled from its own properties
 * object. A blank required value is recorded as an error on the shared transformer context, but
 * the element is still built and appended to the context's parent, so one node can report several
 * errors at once. Any other mode produces no element.
 */
package org.mule.tooling.ui.modules.core.pattern.cxf;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;
import org.mule.tooling.core.generator.FlowTransformerContext;
import org.mule.tooling.core.generator.IMuleNamespaces;
import org.mule.tooling.core.generator.INodeXmlGenerator;
import org.mule.tooling.core.generator.errors.messageflow.MessageFlowEntityError;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.PatternNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

public class CxfXmlGenerator implements INodeXmlGenerator {

    @Override
    public List<Namespace> getNamespaces(MessageFlowEntity entity) {
        // A new list on every call, holding only the CXF namespace that both element kinds are
        // created in.
        List<Namespace> results = new ArrayList<>();
        results.add(IMuleNamespaces.NS_CXF);
        return results;
    }

    @Override
    public Element start(MessageFlowEntity entity, FlowTransformerContext context) {
        // The cast assumes the caller only hands PatternNode entities to this generator; any other
        // type fails here with a ClassCastException.
        PatternNode node = (PatternNode) entity;
        PropertyCollectionMap props = new PropertyCollectionMap(node.getProperties());
        CxfProperties cxf = new CxfProperties();
        cxf.loadFrom(props);
        Element cxfElement = null;
        if ("jaxws.service".equals(cxf.getOperation())) {
            JaxWsServiceProperties service = new JaxWsServiceProperties();
            service.loadFrom(new PropertyCollectionMap(node.getProperties()));
            cxfElement = DocumentHelper.createElement(new QName("jaxws-service", IMuleNamespaces.NS_CXF));
            // The attribute is set before the blank check, so a missing service class still
            // produces the element alongside the error.
            cxfElement.addAttribute("serviceClass", service.getServiceClass());
            if (StringUtils.isBlank(service.getServiceClass())) {
                context.getErrors().add(MessageFlowEntityError.create(node.getEntityId(), node.getName(), "Service class not specified for JAX-WS web service.", 2));
            }
        } else if ("jaxws.client".equals(cxf.getOperation())) {
            JaxWsClientProperties client = new JaxWsClientProperties();
            client.loadFrom(props);
            cxfElement = DocumentHelper.createElement(new QName("jaxws-client", IMuleNamespaces.NS_CXF));

            // Each of the four client attributes below uses the same set-then-check order: the
            // value is written, and a blank one adds its own error naming the missing field.
            cxfElement.addAttribute("clientClass", client.getClientClass());
            if (StringUtils.isBlank(client.getClientClass())) {
                context.getErrors().add(MessageFlowEntityError.create(node.getEntityId(), node.getName(), "Client class not specified for JAX-WS client.", 2));
            }

            cxfElement.addAttribute("port", client.getWsdlPort());
            if (StringUtils.isBlank(client.getWsdlPort())) {
                context.getErrors().add(MessageFlowEntityError.create(node.getEntityId(), node.getName(), "WSDL port not specified for JAX-WS client.", 2));
            }

            cxfElement.addAttribute("wsdlLocation", client.getWsdlLocation());
            if (StringUtils.isBlank(client.getWsdlLocation())) {
                context.getErrors().add(MessageFlowEntityError.create(node.getEntityId(), node.getName(), "WSDL location not specified for JAX-WS client.", 2));
            }

            cxfElement.addAttribute("operation", client.getOperation());
            if (StringUtils.isBlank(client.getOperation())) {
                context.getErrors().add(MessageFlowEntityError.create(node.getEntityId(), node.getName(), "Operation not specified for JAX-WS client.", 2));
            }

        }
        // Only a recognized mode reaches the parent; for any other operation value, nothing is
        // added and no error is reported.
        if (cxfElement != null) {
            context.getParent().add(cxfElement);
            return cxfElement;
        } else {
            return null;
        }
    }

    @Override
    public void finish(MessageFlowEntity entity, FlowTransformerContext context) {

    }
}
