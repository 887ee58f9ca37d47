/*
 * Wraps one DOM attribute node together with the element wrapper that owns it. It reports the
 * attribute's local name, its value as text, and a prefixed tag name.
 */
package org.mule.tooling.core.dom.w3c.impl;

import org.mule.tooling.core.dom.IAttributeWrapper;
import org.mule.tooling.core.dom.IElementWrapper;
import org.w3c.dom.Node;

public final class AttributeWrapperW3C extends AbstractNodeWrapperW3C implements IAttributeWrapper {

    private Node attribute;
    private IElementWrapper parent;

    protected AttributeWrapperW3C(Node attribute, IElementWrapper parent) {
        super(attribute);
        this.attribute = attribute;
        this.parent = parent;
    }

    @Override
    public String getName() {
        return attribute.getLocalName();
    }

    @Override
    public String getTagName() {
        String prefix = this.getQName().getPrefix();
        String name = this.getName();
        // getQName supplies the prefix as an empty string when there is none, so isEmpty never
        // sees null. Prefix "p" with local name "id" gives "p:id"; no prefix gives "id".
        return prefix.isEmpty() ? name : (prefix + ":") + name;
    }

    @Override
    public String getText() {
        return this.attribute.getNodeValue();
    }

    @Override
    public IElementWrapper getParent() {
        return this.parent;
    }
}
