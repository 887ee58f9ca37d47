/*
 * Turns a transformer reference node into a mule-namespace transformer element and adds it to the
 * parent element the context supplies. The name comes from the node's properties through
 * TransformerRefProperties. A blank name leaves out the ref attribute and records an error, but
 * the element is still emitted. finish has no work to do because the element is complete when
 * start returns.
 */
package org.mule.tooling.ui.modules.core.pattern.transformer.ref;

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
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

public class TransformerRefXmlGenerator implements INodeXmlGenerator {

    @Override
    public List<Namespace> getNamespaces(MessageFlowEntity entity) {
        // No extra namespaces are declared for this node, and the result is null rather than an
        // empty list.
        return null;
    }

    @Override
    public Element start(MessageFlowEntity entity, FlowTransformerContext context) {
        MessageFlowNode node = (MessageFlowNode) entity;
        
        TransformerRefProperties props = new TransformerRefProperties();
        props.loadFrom(new PropertyCollectionMap(node.getProperties()));

        Element refElement = DocumentHelper.createElement(
                new QName("transformer", IMuleNamespaces.NS_MULE));
        // isBlank also catches names that are only whitespace, so a name like "  " is neither
        // written nor accepted.
        if (!StringUtils.isBlank(props.getRef())) {
            refElement.addAttribute("ref", props.getRef());
        }

        if (StringUtils.isBlank(props.getRef())) {
            // The error names the node by its id and name, so the editor can point at the node
            // that has no reference.
            context.getErrors().add(MessageFlowEntityError.create(node.getEntityId(),
                    node.getName(), "Transformer reference does not specify name of the global transformer.",
                    2));
        }

        // The element is attached to the parent before it is returned, so the caller receives a
        // node that is already part of the document.
        context.getParent().add(refElement);
        return refElement;
    }

    @Override
    public void finish(MessageFlowEntity entity, FlowTransformerContext context) {
        // nothing to do
    }

}
