/*
 * Emits a bare echo-component element in the core Mule namespace for any entity, ignoring its
 * properties, then appends it to the context's parent and returns it.
 */
package org.mule.tooling.ui.modules.core.pattern.echo;

import java.util.List;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;
import org.mule.tooling.core.generator.FlowTransformerContext;
import org.mule.tooling.core.generator.IMuleNamespaces;
import org.mule.tooling.core.generator.INodeXmlGenerator;
import org.mule.tooling.model.messageflow.MessageFlowEntity;

public class EchoXmlGenerator implements INodeXmlGenerator {

    @Override
    public List<Namespace> getNamespaces(MessageFlowEntity entity) {
        // Returns null rather than a list, so no extra namespace is declared for this node.
        return null;
    }

    @Override
    public Element start(MessageFlowEntity entity, FlowTransformerContext context) {

        Element echoElement = DocumentHelper.createElement(new QName("echo-component", IMuleNamespaces.NS_MULE));
        context.getParent().add(echoElement);

        return echoElement;
    }

    @Override
    public void finish(MessageFlowEntity entity, FlowTransformerContext context) {

    }
}
