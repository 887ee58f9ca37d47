/*
 * Writes the enricher scope to Mule XML, choosing between two shapes by the number of stored
 * operations. With exactly one, start puts source and target as attributes on the enricher
 * element. With more than one, finish appends one enrich child per operation after the nested flow
 * content, then climbs back to the previous parent. start makes the enricher element the context
 * parent and finish restores its dom4j parent, so the two must be called as a pair.
 */
package org.mule.tooling.ui.modules.core.scope.enricher;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;
import org.mule.tooling.core.generator.FlowTransformerContext;
import org.mule.tooling.core.generator.IMuleNamespaces;
import org.mule.tooling.core.generator.INodeXmlGenerator;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.ScopeNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

public class EnricherXmlGenerator implements INodeXmlGenerator {

    public List<Namespace> getNamespaces(MessageFlowEntity currentNode) {
        return null;
    }

    public Element start(MessageFlowEntity currentNode, FlowTransformerContext context) {
        ScopeNode scope = (ScopeNode) currentNode;
        EnricherProperties props = new EnricherProperties();
        // Properties are reloaded from the node in both start and finish; nothing is kept between
        // the two calls.
        props.loadFrom(new PropertyCollectionMap(scope.getProperties()));

        Element enricherElement = DocumentHelper.createElement(new QName("enricher", IMuleNamespaces.NS_MULE));

        // With zero operations, neither attributes nor enrich children are written.
        if (props.getEnrichObjects().size() == 1) {
            Enrich enrich = props.getEnrichObjects().get(0);

            // An empty or null source is left out, while target is always passed to addAttribute.
            if (!StringUtils.isEmpty(enrich.getSource())) {
                enricherElement.addAttribute("source", enrich.getSource());
            }

            enricherElement.addAttribute("target", enrich.getTarget());
        }

        context.getParent().add(enricherElement);
        context.setParent(enricherElement);
        return enricherElement;
    }

    public void finish(MessageFlowEntity currentNode, FlowTransformerContext context) {
        ScopeNode scope = (ScopeNode) currentNode;
        EnricherProperties props = new EnricherProperties();
        props.loadFrom(new PropertyCollectionMap(scope.getProperties()));

        if (props.getEnrichObjects().size() > 1) {
            for (Enrich enrich : props.getEnrichObjects()) {
                Element enrichElement = DocumentHelper.createElement(new QName("enrich", IMuleNamespaces.NS_MULE));

                if (!StringUtils.isEmpty(enrich.getSource())) {
                    enrichElement.addAttribute("source", enrich.getSource());
                }

                enrichElement.addAttribute("target", enrich.getTarget());

                // These are added while the enricher element is still the parent, so the enrich
                // children follow any elements emitted by nested nodes.
                context.getParent().add(enrichElement);
            }
        }

        // This assumes the current parent is still the enricher element, whose dom4j parent was
        // the context parent before start.
        Element parent = context.getParent().getParent();
        context.setParent(parent);
    }

}
