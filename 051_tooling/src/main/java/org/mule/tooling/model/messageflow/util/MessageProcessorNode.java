/*
 * A message-processor tree node whose neighbours are found by position in its children list: the
 * next or previous child, or null at either end. An empty list yields null.
 */
package org.mule.tooling.model.messageflow.util;

import org.mule.tooling.model.messageflow.MessageFlowEntity;

public class MessageProcessorNode<T extends MessageFlowEntity> extends AbstractMessageProcessorNode<T>
{

    public MessageProcessorNode(T value)
    {
        super(value);
    }

    @Override
    IMessageProcessorNode<?> getNextOf(IMessageProcessorNode<?> child)
    {
        if (!children.isEmpty())
        {
            // A child not in the list gives index -1; here that passes the size check and returns
            // the first child.
            int indexOf = children.indexOf(child);
            if (indexOf < (children.size() - 1))
            {
                return children.get(indexOf + 1);
            }

        }
        return null;
    }

    @Override
    IMessageProcessorNode<?> getPreviousOf(IMessageProcessorNode<?> child)
    {
        if (!children.isEmpty())
        {
            // Index 0, or -1 for a child not in the list, fails this check, so the first child has
            // no previous one.
            int indexOf = children.indexOf(child);
            if (indexOf > 0)
            {
                return children.get(indexOf - 1);
            }

        }
        return null;
    }

}
