/*
 * Searches the Mule configuration that holds a given node for a node of the HTTP listener type
 * whose inbound config reference equals a given name. findHttpListener walks the tree from the
 * node's root with the private predicate, which stores any match in a shared ObjectHolder that is
 * then returned. The holder stays unset when nothing matches.
 */
package org.mule.tooling.ui.contribution.apigateway.domains;

import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.IReadOnlyProperty;
import org.mule.tooling.model.messageflow.util.IMessageProcessorNode;
import org.mule.tooling.model.messageflow.util.ObjectHolder;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;

public class HttpListenerSeeker
{
    private String configName;
    private IMessageProcessorNode<?> node;

    public HttpListenerSeeker(IMessageProcessorNode<?> node, String configName)
    {
        this.node = node;
        this.configName = configName;
    }

    public ObjectHolder<IMessageProcessorNode<?>> findHttpListener()
    {
        final ObjectHolder<IMessageProcessorNode<?>> httpListenerResult = new ObjectHolder<IMessageProcessorNode<?>>();
        // Starting at the root rather than at the node itself lets a listener anywhere in the same
        // configuration be found.
        IMessageProcessorNode<MuleConfiguration> currentConfigurationNode = node.getRoot();
        HttpListenerFinder httpListenerFinder = new HttpListenerFinder(httpListenerResult, configName);
        currentConfigurationNode.traverse(httpListenerFinder);
        return httpListenerResult;
    }

    private static final class HttpListenerFinder implements IMessageProcessorNode.Predicate
    {

        /**
         * Shared with findHttpListener: a match is stored here rather than returned from accept.
         */
        private final ObjectHolder<IMessageProcessorNode<?>> httpListener;
        private final String listenerConfig;

        private HttpListenerFinder(ObjectHolder<IMessageProcessorNode<?>> httpListener, String httpConfig)
        {
            this.httpListener = httpListener;
            this.listenerConfig = httpConfig;
        }

        @Override
        public boolean accept(IMessageProcessorNode<?> node)
        {
            MessageFlowEntity entity = node.getValue();
            if (entity instanceof MessageFlowNode)
            {
                // Only message-flow nodes whose type equals this listener type string are checked
                // further; every other node passes straight through.
                if ("http://www.garletia.org/schema/mule/http/listener-request".equals(((MessageFlowNode) entity).getType()))
                {
                    IReadOnlyProperty property = PropertiesUtils.getProperty((IMessageFlowNode) entity, "config-ref-inbound");
                    // An absent or empty property never matches; otherwise the value must equal
                    // the config name exactly, case included.
                    boolean found = !PropertiesUtils.isEmptyProperty(property)
                            && property.getValue().equals(listenerConfig);
                    if (found)
                    {
                        this.httpListener.set(node);
                    }
                    // Returns false only for the matching listener node; every other node yields
                    // true.
                    return !found;
                }
            }
            return true;
        }
    }
}
