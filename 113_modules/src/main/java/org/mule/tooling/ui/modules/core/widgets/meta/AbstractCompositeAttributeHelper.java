/*
 * Builds an attribute helper that groups other helpers, parsed from the child nodes of one XML
 * element, and forwards fill, generate and property-recognition calls to them. parse reads the
 * subclass's own attributes, then the child parts, then registers itself in the group. children
 * stays null until parse runs, so the delegating methods rely on parse having been called first.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.core.generator.IFlowTransformerContext;
import org.mule.tooling.core.module.Artifact;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.IReadOnlyProperty;
import org.mule.tooling.model.messageflow.IReadOnlyPropertyCollection;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.modules.core.widgets.meta.creators.AttributeReader;
import org.osgi.framework.Version;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class AbstractCompositeAttributeHelper extends AttributeHelper {

    protected List<AttributeHelper> children;

    public AbstractCompositeAttributeHelper(String id, Class<?> type, boolean required, String description) {
        super(id, type, required);
        setDescription(description);
        setHiddenForUser(true);
    }

    public final List<AttributeHelper> getChildren() {
        return children;
    }

    public AbstractCompositeAttributeHelper parse(Element element, AttributeGroup currentGroup, Artifact muleArtifact) {
        parseSpecificAttributes(element);
        // Children are parsed before this helper is added to the group, so the parts are collected
        // while the group is still in composite mode.
        this.children = parseChildNodes(element, currentGroup, muleArtifact);
        currentGroup.add(this);
        return this;
    }

    protected abstract void parseSpecificAttributes(Element element);

    protected List<AttributeHelper> parseChildNodes(Element element, AttributeGroup currentGroup, Artifact muleArtifact) {
        NodeList childNodes = element.getChildNodes();
        final int nChildren = childNodes.getLength();
        List<AttributeHelper> compositeParts = new ArrayList<AttributeHelper>();
        // Opens a bracket in which the group captures each part that parseAttr produces; the
        // finally block closes it even if a child fails to parse.
        currentGroup.startGeneratingComposite();
        try {
            for (int i = 0; i < nChildren; i++) {
                Node child = childNodes.item(i);
                AttributeReader.parseAttr(currentGroup, null, child, muleArtifact);
                AttributeHelper helper = currentGroup.getGeneratedCompositePart();
                // Nodes for which the group reports no generated part are skipped, so three child
                // nodes might yield only two parts.
                if (helper != null)
                    compositeParts.add(helper);
            }
        } finally {
            currentGroup.finishGeneratingComposite();
        }
        return compositeParts;
    }

    @Override
    public void fillElement(IElementWrapper el, IMessageFlowNode node, PropertyCollectionMap propertyCollectionMap,
            IFlowTransformerContext context, IReadOnlyPropertyCollection collection, HashSet<String> handledElements) {
        // Each child writes into the same element in list order, which follows the XML child
        // order.
        for (AttributeHelper helper : children)
            helper.fillElement(el, node, propertyCollectionMap, context, collection, handledElements);
    }

    @Override
    public void generate(IElementWrapper element, MessageFlowEntity messageFlowEntity) {
        for (AttributeHelper helper : children)
            helper.generate(element, messageFlowEntity);
    }

    @Override
    public boolean isWellKnownProperty(IReadOnlyProperty property, Version currentVersion) {
        // A null range means no version limit; if the range excludes the current version, no child
        // is asked and the result is false.
        boolean isIncluded = getRange() == null || getRange().isIncluded(currentVersion);
        if (isIncluded) {
            // Returns true on the first child that recognises the property; a composite with no
            // children returns false.
            for (AttributeHelper childAttr : getChildren()) {
                if (childAttr.isWellKnownProperty(property, currentVersion))
                    return true;
            }
        }
        return false;
    }

}
