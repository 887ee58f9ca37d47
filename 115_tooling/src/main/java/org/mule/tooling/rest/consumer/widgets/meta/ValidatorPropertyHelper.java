/*
 * Lookup helpers shared by the validators: one finds a property collection on a message flow node
 * by name prefix, and the other finds a direct XML child by tag.
 */
package org.mule.tooling.rest.consumer.widgets.meta;

import org.mule.tooling.model.messageflow.IMessageFlowNode;

import org.mule.tooling.model.messageflow.IReadOnlyPropertyCollection;

import com.onpositive.commons.namespace.ide.ui.internal.core.text.IDocumentElementNode;

import org.apache.commons.lang.StringUtils;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.PropertyCollection;

public class ValidatorPropertyHelper {

    /**
     * Searches two levels: each top-level collection is tested before its own direct children, and
     * the first prefix match in iteration order wins. Matching by prefix lets a key ending in ";"
     * find names that carry a suffix after the semicolon, such as ";1". A null node, properties
     * object or collection list gives null.
     */
    protected static IReadOnlyPropertyCollection getPropertyCollectionValue(IMessageFlowNode node, String propertyName) {
        if (node != null &&  node.getProperties() != null && node.getProperties().getPropertyCollections() != null) {
            for (IReadOnlyPropertyCollection property : node.getProperties().getPropertyCollections()) {
                if(StringUtils.startsWith(property.getName(), propertyName)){
                    return property;
                }
                for(IReadOnlyPropertyCollection propertyChild : property.getPropertyCollections()){
                    if(StringUtils.startsWith(propertyChild.getName(), propertyName)){
                        return propertyChild;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Matches the whole tag while ignoring case, and returns the first hit or null. childNodes
     * must not be null, since the loop would throw.
     */
    protected static IDocumentElementNode getConfig(String tagConfig, IDocumentElementNode[] childNodes) {
        for(IDocumentElementNode child : childNodes){
            if(tagConfig.equalsIgnoreCase(child.getXMLTagName())){
                return child;
            }
        }
        return null;
    }

}
