/*
 * A tree node for a whole MuleConfiguration whose children have no neighbours: asking for the next
 * or previous child of any child always returns null.
 */
package org.mule.tooling.model.messageflow.util;

import org.mule.tooling.model.messageflow.MuleConfiguration;

public class MuleConfigurationProcessorNode extends AbstractMessageProcessorNode<MuleConfiguration>
{

    public MuleConfigurationProcessorNode(MuleConfiguration value)
    {
        super(value);
    }

    @Override
    IMessageProcessorNode<?> getNextOf(IMessageProcessorNode<?> child)
    {
        return null;
    }

    @Override
    IMessageProcessorNode<?> getPreviousOf(IMessageProcessorNode<?> child)
    {
        return null;
    }

}
