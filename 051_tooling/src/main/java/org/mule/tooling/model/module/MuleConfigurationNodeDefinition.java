/*
 * Single eagerly created definition with a fixed category and id for the configuration root.
 * matches always returns false, so name lookups never select it. accept is empty, so visitors get
 * no callback for it.
 */
package org.mule.tooling.model.module;

import javax.xml.namespace.QName;

import org.mule.tooling.model.messageflow.util.NodeDefinitionVisitor;

public class MuleConfigurationNodeDefinition extends NodeDefinition
{
    private static MuleConfigurationNodeDefinition instance = new MuleConfigurationNodeDefinition();

    private MuleConfigurationNodeDefinition()
    {
        setCategoryId("org.mule.tooling.category.config");
        setId("http://www.garletia.org/schema/mule/core/mule");
    }

    public boolean matches(QName name)
    {
        return false;
    }

    @Override
    public void accept(NodeDefinitionVisitor visitor)
    {
        // Do nothing
    }

    /**
     * Always returns the same instance; the private constructor blocks any other.
     */
    public static MuleConfigurationNodeDefinition get()
    {
        return instance;
    }

}
