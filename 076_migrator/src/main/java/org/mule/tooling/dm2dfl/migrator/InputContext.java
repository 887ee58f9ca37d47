/*
 * Pairs the input metadata being read with the variable name that refers to it in generated code,
 * such as "payload" or "value"; both are set only by the constructor.
 */
package org.mule.tooling.dm2dfl.migrator;

import com.tordarel.gui.model.GraphMetadata;

public class InputContext
{

    private GraphMetadata metadata;
    private String name;

    public InputContext(GraphMetadata metadata, String name)
    {
        this.metadata = metadata;
        this.name = name;
    }

    public GraphMetadata getMetadata()
    {
        return this.metadata;
    }

    public String getName()
    {
        return this.name;
    }

}
