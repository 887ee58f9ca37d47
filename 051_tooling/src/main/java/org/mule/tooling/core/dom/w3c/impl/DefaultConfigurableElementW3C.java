/*
 * Holds display configuration for one element wrapper: its previous and next sibling links and a
 * minimum child-element count. shouldIncludeWhenEmpty is true only while that minimum is zero.
 * getNextLinkedElement walks the next-sibling chain until a sibling's state yields a linked
 * element. Virtual-node, intermediate-node and XML-order settings are accepted and ignored.
 */
package org.mule.tooling.core.dom.w3c.impl;

import java.util.List;

import org.mule.tooling.core.dom.IElementWrapper;

class DefaultConfigurableElementW3C implements IConfigurableElementW3C {
    private IElementWrapper previousElement;
    private IElementWrapper nextElement;
    /**
     * Starts at 0, so a fresh configuration includes its element even when it has no children.
     */
    private int minChildElementCount = 0;

    public DefaultConfigurableElementW3C() {
    }

    public void setMinimumChildElementsToShow(int childElementCount) {
        this.minChildElementCount = childElementCount;
    }

    @Override
    public boolean shouldIncludeWhenEmpty() {
        // For example, setMinimumChildElementsToShow(2) makes this false, and setting 0 again
        // restores true. A negative value also gives false.
        if (minChildElementCount == 0) {
            return true;
        }
        return false;
    }

    @Override
    public void setNextSibling(IElementWrapper element) {
        this.nextElement = element;
    }


    @Override
    public void setVirtualNodeConfig(IElementWrapper parent, List<IElementWrapper> elements) {
    }

    @Override
    public void setIntermediateNodeConfig(IElementWrapper element, IElementWrapper child) {
    }

    @Override
    public IElementWrapper getNextElement() {
        return this.nextElement;
    }

    @Override
    public void setPreviousSibling(IElementWrapper element) {
        this.previousElement = element;
    }

    @Override
    public IElementWrapper getPreviousElement() {
        return this.previousElement;
    }


    public IElementWrapper getNextLinkedElement() {
        // Only ElementWrapperW3C siblings are followed; a null next sibling or any other wrapper
        // type, such as a comment, ends the search with null. Each step first asks the sibling's
        // state for its linked element, then recurses into that sibling's own configuration. The
        // recursion uses one stack frame per sibling and needs an acyclic chain to end.
        if (nextElement instanceof ElementWrapperW3C) {
            ElementWrapperW3C elementWrapperW3C = (ElementWrapperW3C) nextElement;
            final IElementWrapper linkedElement = elementWrapperW3C.getState().getLinkedElement(elementWrapperW3C);
            if (linkedElement != null)
                return linkedElement;

            return elementWrapperW3C.getConfiguration().getNextLinkedElement();
        }
        return null;
    }


    public int getMinimumChildElementsToShow() {
        return minChildElementCount;
    }

    @Override
    public void setXmlOrder(int xmlOrder) {
    }



}
