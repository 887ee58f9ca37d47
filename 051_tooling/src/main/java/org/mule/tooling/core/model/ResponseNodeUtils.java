/*
 * Static helpers that decide how message-flow nodes take part in responses, reading the answer
 * from endpoint decorators, pattern definitions, node shapes or palette categories.
 * removeResponseDefinition strips the response container definition from a definition list by
 * visiting each entry. isRequestResponse and isResponseParticipant both look at endpoints and
 * patterns, but endpoints answer through different decorator properties. isValidResponseSource
 * accepts comments, certain node shapes, or certain categories.
 */
package org.mule.tooling.core.model;

import java.util.Iterator;

import org.mule.tooling.core.Category;
import org.mule.tooling.core.ModelUtils;
import org.mule.tooling.model.messageflow.EndpointNode;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.PatternNode;
import org.mule.tooling.model.messageflow.SplitterNode;
import org.mule.tooling.model.messageflow.decorator.ContainerDecorator;
import org.mule.tooling.model.messageflow.decorator.EndpointDecorator;
import org.mule.tooling.model.messageflow.decorator.EntityDecorator;
import org.mule.tooling.model.messageflow.util.MessageFlowEntityVisitorAdapter;
import org.mule.tooling.model.messageflow.util.NodeDefinitionVisitorAdapter;
import org.mule.tooling.model.module.ContainerDefinition;
import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.model.module.PatternDefinition;

public class ResponseNodeUtils {

    public static void removeResponseDefinition(Iterable<? extends NodeDefinition> definitions) {
        // The iterator is declared final so the anonymous visitor can call remove on it; removal
        // drops the element just returned by next, so the iterable must support removal.
        for (final Iterator<? extends NodeDefinition> iterator = definitions.iterator(); iterator.hasNext();) {
            iterator.next().accept(new NodeDefinitionVisitorAdapter() {

                @Override
                public void visitContainerDefinition(ContainerDefinition containerDefinition) {
                    // Matches by exact id against the fixed core response identifier; other
                    // container definitions stay in place.
                    if ("http://www.garletia.org/schema/mule/core/response".equals(containerDefinition.getId())) {
                        iterator.remove();
                    }
                }
            });
        }
    }

    public static boolean isRequestResponse(IMessageFlowEntity node) {
        // Only flow nodes are visited; any other entity returns false. A fresh checker per call
        // starts the flag at false, and only endpoint and pattern visits can set it, so other node
        // kinds return false.
        if (node instanceof IMessageFlowNode) {
            RequestResponseChecker requestResponseChecker = new RequestResponseChecker();
            node.accept(requestResponseChecker);
            return requestResponseChecker.isRequestResponse();
        }
        return false;
    }

    public static boolean isResponseParticipant(MessageFlowEntity node) {
        if (node instanceof EndpointNode) {
            EndpointNode endpoint = (EndpointNode) node;
            EndpointDecorator decorator = new EndpointDecorator(endpoint);
            return decorator.isResponseParticipant();
        } else if (node instanceof PatternNode) {
            PatternNode patternNode = (PatternNode) node;
            // Assumes a pattern node's definition is a PatternDefinition; any other definition
            // throws ClassCastException.
            PatternDefinition definition = (PatternDefinition) patternNode.getDefinition();
            return definition.isProcessesResponse();
        }
        return false;
    }

    private static class RequestResponseChecker extends MessageFlowEntityVisitorAdapter {

        private boolean isRequestResponse = false;

        public void visitEndpointNode(EndpointNode endpointNode) {
            EndpointDecorator decorator = new EndpointDecorator(endpointNode);
            // Reads the endpoint's message exchange pattern, whereas isResponseParticipant asks
            // the decorator about response participation instead.
            isRequestResponse = decorator.isRequestResponseMEP();
        }

        public void visitPatternNode(PatternNode patternNode) {
            PatternDefinition definition = (PatternDefinition) patternNode.getDefinition();
            isRequestResponse = definition.isProcessesResponse();
        }

        public boolean isRequestResponse() {
            return isRequestResponse;
        }
    }

    public static boolean isValidResponseSource(EntityDecorator<?> decorator) {
        if (decorator == null) {
            return false;
        }
        IMessageFlowEntity entity = decorator.getEntity();
        if (!(entity instanceof MessageFlowNode)) {
            return false;
        }
        // Comment nodes are accepted before any type or category check.
        if (ModelUtils.isComment(entity)) {
            return true;
        }
        MessageFlowNode flowEntity = (MessageFlowNode) entity;
        final String type = flowEntity.getType();
        final NodeDefinition definition = flowEntity.getDefinition();
        // A node passes if either check holds. For instance, an async scope fails the node check
        // but still passes when its category is flow control.
        if (!isValidResponseSourceNode(decorator, flowEntity, type) && !isValidResponseSourceCategory(definition)) {
            return false;
        }

        return true;
    }

    private static boolean isValidResponseSourceNode(EntityDecorator<?> decorator, MessageFlowNode flowEntity, final String type) {
        final boolean isRREndpoint = decorator instanceof EndpointDecorator && ((EndpointDecorator) decorator).isRequestResponseMEP();
        // A splitter counts only when its type is null.
        final boolean isSplitter = type == null && flowEntity instanceof SplitterNode;
        final boolean isScope = decorator instanceof ContainerDecorator;
        final boolean isAsyncScope = ModelUtils.isAsyncScope(decorator);
        // Accepted shapes: a splitter, a request-response endpoint, or a scope that is not async.
        if (!(isSplitter || isRREndpoint || (isScope && !isAsyncScope))) {
            return false;
        }
        return true;
    }

    private static boolean isValidResponseSourceCategory(NodeDefinition definition) {
        String categoryId = definition != null ? definition.getCategoryId() : null;
        // No definition or no category means rejection, even for a PatternDefinition, because this
        // check runs before the instanceof test below.
        if (definition == null || categoryId == null) {
            return false;
        }
        if (!(categoryId.equals(Category.CLOUD_CONNECTORS.getCategoryString()) || categoryId.equals(Category.FLOW_CONTROL.getCategoryString())
                || categoryId.equals(Category.FILTERS.getCategoryString()) || definition instanceof PatternDefinition)) {
            return false;
        }
        return true;
    }
}
