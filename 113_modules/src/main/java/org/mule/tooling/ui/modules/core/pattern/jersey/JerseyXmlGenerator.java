/*
 * Generates the Mule XML for a Jersey pattern node: a jersey resources element wrapping a Mule
 * component whose class attribute is the node's resource class. The element is appended to the
 * context's parent and returned. getNamespaces declares the jersey namespace, and finish does
 * nothing.
 */
package org.mule.tooling.ui.modules.core.pattern.jersey;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;
import org.eclipse.core.runtime.IStatus;
import org.mule.tooling.core.generator.FlowTransformerContext;
import org.mule.tooling.core.generator.IMuleNamespaces;
import org.mule.tooling.core.generator.INodeXmlGenerator;
import org.mule.tooling.core.generator.errors.messageflow.MessageFlowEntityError;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.PatternNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

public class JerseyXmlGenerator implements INodeXmlGenerator {

    public List<Namespace> getNamespaces(MessageFlowEntity entity) {
        List<Namespace> results = new ArrayList<Namespace>();
        results.add(IMuleNamespaces.NS_JERSEY);
        return results;
    }

    public Element start(MessageFlowEntity entity, FlowTransformerContext context) {
        PatternNode node = (PatternNode) entity;
        JerseyProperties props = new JerseyProperties();
        props.loadFrom(new PropertyCollectionMap(node.getProperties()));
        Element jerseyElement = DocumentHelper.createElement(new QName("resources", IMuleNamespaces.NS_JERSEY));
        Element componentElement = DocumentHelper.createElement(new QName("component", IMuleNamespaces.NS_MULE));
        // defaultString turns a null class into an empty attribute value, so the attribute is
        // always written.
        componentElement.addAttribute("class", StringUtils.defaultString(props.getResourceClass()));
        jerseyElement.add(componentElement);
        // isBlank also catches whitespace-only names. The missing class is only a warning, so the
        // XML is still produced.
        if (StringUtils.isBlank(props.getResourceClass())) {
            context.getErrors().add(MessageFlowEntityError.create(node.getEntityId(),
                    node.getName(), "Resource component class not specified for REST service.",
                    IStatus.WARNING));
        }
        context.getParent().add(jerseyElement);
        return jerseyElement;
    }

    /**
     * Nothing to close here, because start already builds and attaches the complete element.
     */
    public void finish(MessageFlowEntity entity, FlowTransformerContext context) {
    }
}
