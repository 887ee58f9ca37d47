/*
 * Scores an element 1 when its parent's qualified name is the Mule core "mule" element, meaning it
 * sits at the configuration's top level, and -1 otherwise.
 */
package org.mule.tooling.ui.modules.core.config;

import org.mule.tooling.core.builder.messageflow.ICanMatchElement;
import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.core.generator.MuleNamespaces;

public class GlobalElementMatcher implements ICanMatchElement
{
    @Override
    public int matches(IElementWrapper element)
    {
        return element.getParent().getQName().equals(MuleNamespaces.getMuleCore("mule")) ? 1 : -1;
    }
}
