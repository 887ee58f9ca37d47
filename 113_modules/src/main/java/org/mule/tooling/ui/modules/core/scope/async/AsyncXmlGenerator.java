/*
 * Emits a Mule async element for a scope node. start appends it under the context's current parent
 * and makes it the parent for whatever is emitted next. finish climbs back one level, so the two
 * calls must run as a pair, with start first.
 */
package org.mule.tooling.ui.modules.core.scope.async;

import java.util.List;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;
import org.mule.tooling.core.generator.FlowTransformerContext;
import org.mule.tooling.core.generator.IMuleNamespaces;
import org.mule.tooling.core.generator.INodeXmlGenerator;
import org.mule.tooling.model.messageflow.MessageFlowEntity;

public class AsyncXmlGenerator implements INodeXmlGenerator {

    public List<Namespace> getNamespaces(MessageFlowEntity currentNode) {
        return null;
    }

    public Element start(MessageFlowEntity currentNode, FlowTransformerContext context) {
        Element asyncElement = DocumentHelper.createElement(new QName("async", IMuleNamespaces.NS_MULE));
        context.getParent().add(asyncElement);
        context.setParent(asyncElement);
        return asyncElement;
    }

    public void finish(MessageFlowEntity currentNode, FlowTransformerContext context) {
        // This relies on the current parent still being the async element, so that its dom4j
        // parent is the element that was current before start.
        Element parent = context.getParent().getParent();
        context.setParent(parent);
    }

}
