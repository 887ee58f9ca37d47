/*
 * Adds read accessors for the sibling links, the include-when-empty flag and the minimum child
 * count that ElementWrapperW3C compares against in shouldShowElement.
 */
package org.mule.tooling.core.dom.w3c.impl;

import org.mule.tooling.core.dom.IConfigurableElement;
import org.mule.tooling.core.dom.IElementWrapper;

public interface IConfigurableElementW3C extends IConfigurableElement {

    
    public IElementWrapper getNextLinkedElement();

    public IElementWrapper getNextElement();

    public IElementWrapper getPreviousElement();

    public boolean shouldIncludeWhenEmpty();

    public int getMinimumChildElementsToShow();
}
