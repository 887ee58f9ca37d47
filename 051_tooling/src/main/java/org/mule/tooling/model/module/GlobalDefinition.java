/*
 * Definition of a global element that matches any one of several QNames. These are kept in a final
 * list that callers fill through the getter.
 */
package org.mule.tooling.model.module;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import org.mule.tooling.model.messageflow.util.NodeDefinitionVisitor;

public class GlobalDefinition extends NodeDefinition
{


    private final List<QName> muleElements = new ArrayList<QName>();

    /**
     * Returns the live list, not a copy; with no setter, adding to this list is the only way to
     * register names.
     */
    public List<QName> getMuleElements()
    {
        return muleElements;
    }

    @Override
    public boolean matches(QName name)
    {
        for (QName nm : this.muleElements)
        {
            if (nm.equals(name))
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public void accept(NodeDefinitionVisitor visitor)
    {
        visitor.visitGlobalDefinition(this);
    }

}
