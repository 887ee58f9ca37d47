/*
 * Writes a component element in the Mule namespace from a component node's stored properties. A
 * singleton gets a nested singleton-object child carrying the class; otherwise the class is an
 * attribute of the component element. The element is added under the current parent but does not
 * become the parent, so finish has nothing to undo.
 */
package org.mule.tooling.ui.modules.core.pattern.component;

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

public class ComponentXmlGenerator implements INodeXmlGenerator {

    public List<Namespace> getNamespaces(MessageFlowEntity entity) {
        return null;
    }

    public Element start(MessageFlowEntity entity, FlowTransformerContext context) {
        PatternNode node = (PatternNode) entity;
        ComponentProperties props = new ComponentProperties();
        props.loadFrom(new PropertyCollectionMap(node.getProperties()));

        Element cxfElement = DocumentHelper.createElement(new QName("component", IMuleNamespaces.NS_MULE));
        if (props.isSingleton()) {
            // add the singleton element so it can be singleton
            Element singleton = DocumentHelper.createElement(new QName("singleton-object", IMuleNamespaces.NS_MULE));
            singleton.addAttribute("class", props.getClassName());
            cxfElement.add(singleton);
        } else {
            // non singleton
            cxfElement.addAttribute("class", props.getClassName());
        }
        // A blank class name, meaning null, empty or whitespace only, still produces the element
        // with that value, but an error entry for this node is also added to the context's errors.
        if (StringUtils.isBlank(props.getClassName())) {
            context.getErrors().add(
                    MessageFlowEntityError.create(node.getEntityId(), node.getName(),
                            "Component does not specify a class to invoke.", 2));
        }
        context.getParent().add(cxfElement);
        return cxfElement;
    }

    public void finish(MessageFlowEntity entity, FlowTransformerContext context) {
    }
}
