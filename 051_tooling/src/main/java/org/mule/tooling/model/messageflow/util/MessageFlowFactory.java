/*
 * Builds new message-flow model objects from module definitions, and wraps existing entities in
 * decorators. Most create methods make the entity, copy the definition's id into its type and its
 * doc name into its name, and give it a random UUID as entity id. Containers also get nested
 * containers, and scopes and splitters get a fresh compartment. getWrappedEntity picks a decorator
 * for an entity by visiting it, and createConnector links two such decorators. The class holds no
 * state, and every method is static.
 */
package org.mule.tooling.model.messageflow.util;

import java.util.List;
import java.util.UUID;

import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

import org.apache.commons.lang.StringUtils;
import org.mule.tooling.model.messageflow.Compartment;
import org.mule.tooling.model.messageflow.CompartmentLane;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.DefaultNodeNameProvider;
import org.mule.tooling.model.messageflow.EndpointDirection;
import org.mule.tooling.model.messageflow.EndpointNode;
import org.mule.tooling.model.messageflow.GlobalElement;
import org.mule.tooling.model.messageflow.GlobalUnknown;
import org.mule.tooling.model.messageflow.GraphicalContainer;
import org.mule.tooling.model.messageflow.INodeNameProvider;
import org.mule.tooling.model.messageflow.MessageExchangePattern;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.MultiSourceNode;
import org.mule.tooling.model.messageflow.NestedContainer;
import org.mule.tooling.model.messageflow.PatternNode;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.PropertyNodeNameProvider;
import org.mule.tooling.model.messageflow.ResponseNode;
import org.mule.tooling.model.messageflow.ScopeNode;
import org.mule.tooling.model.messageflow.SplitterNode;
import org.mule.tooling.model.messageflow.UnknownNode;
import org.mule.tooling.model.messageflow.decorator.CompartmentLaneDecorator;
import org.mule.tooling.model.messageflow.decorator.Connector;
import org.mule.tooling.model.messageflow.decorator.ConnectorType;
import org.mule.tooling.model.messageflow.decorator.ContainerDecorator;
import org.mule.tooling.model.messageflow.decorator.EndpointDecorator;
import org.mule.tooling.model.messageflow.decorator.EntityDecorator;
import org.mule.tooling.model.messageflow.decorator.MultiSourceDecorator;
import org.mule.tooling.model.messageflow.decorator.NestedContainerDecorator;
import org.mule.tooling.model.messageflow.decorator.PatternDecorator;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.model.messageflow.decorator.ResponseDecorator;
import org.mule.tooling.model.messageflow.decorator.SplitterDecorator;
import org.mule.tooling.model.messageflow.decorator.UnknownDecorator;
import org.mule.tooling.model.module.ContainerDefinition;
import org.mule.tooling.model.module.EndpointDefinition;
import org.mule.tooling.model.module.GlobalDefinition;
import org.mule.tooling.model.module.GraphicalContainerDefinition;
import org.mule.tooling.model.module.MultiSourceDefinition;
import org.mule.tooling.model.module.NestedContainerDefinition;
import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.model.module.PatternDefinition;
import org.mule.tooling.model.module.ScopeDefinition;

public class MessageFlowFactory
{

    /**
     * Wraps an entity as a compartment-lane entry of the message-flow schema, the element the
     * JAXB-era lists (ElementPlaceholder's entries) hold.
     */
    public static JAXBElement<? extends MessageFlowEntity> createEntity(MessageFlowEntity entity)
    {
        // The declared type is always MessageFlowEntity, whatever the runtime subclass, so every
        // entity is wrapped under the same element name.
        return new JAXBElement<MessageFlowEntity>(new QName("http://www.garletia.com/tooling/messageflow", "compartment-lane-entry"),
                                                  MessageFlowEntity.class, entity);
    }

    public static Compartment createCompartment()
    {
        Compartment result = new Compartment();
        // Only the id is set; a compartment starts empty and the caller fills it.
        result.setEntityId(UUID.randomUUID().toString());
        return result;
    }

    public static CompartmentLane createCompartmentLane()
    {
        CompartmentLane lane = new CompartmentLane();
        lane.setEntityId(UUID.randomUUID().toString());
        return lane;
    }

    public static EndpointNode createEndpointNode(EndpointDefinition definition, EndpointDirection direction)
    {
        // The name provider is chosen from the definition's display-name flag, as for the other
        // nodes made here.
        EndpointNode endpoint = new EndpointNode(createNameProvider(definition));
        endpoint.setDirection(direction);
        endpoint.setEntityId(UUID.randomUUID().toString());
        endpoint.setName(definition.getDocName());

        // The definition's default pattern string is mapped to the enum, so any value other than
        // exactly "OneWay" gives request-response.
        endpoint.setMessageExchangePattern(createMessageExchangePattern(definition.getDefaultMep()));
        endpoint.setType(definition.getId());
        // The endpoint's current properties are wrapped in a map so the flag can be added, then
        // the map's collection is stored back on the endpoint.
        PropertyCollectionMap props = new PropertyCollectionMap(endpoint.getProperties());
        if (definition.isResponseParticipant())
        {
            props.addProperty("response-participant", "true");
        }
        endpoint.setProperties(props.asPropertyCollection());
        return endpoint;
    }

    public static MessageExchangePattern createMessageExchangePattern(String moduleMep)
    {
        if ("OneWay".equals(moduleMep))
        {
            return MessageExchangePattern.ONE_WAY;
        }
        return MessageExchangePattern.REQUEST_RESPONSE;
    }

    /**
     * The name provider is built first because Container takes it in its constructor; the rest of
     * the setup is shared with createResponseNode.
     */
    public static Container createContainer(MuleConfiguration muleConfiguration, ContainerDefinition containerDefinition)
    {
        Container container = new Container(createNameProvider(containerDefinition));
        return doCreateContainer(muleConfiguration, containerDefinition, container);
    }

    /**
     * Fills in an already-built container and returns that same object, which is why
     * createResponseNode can cast the result back to ResponseNode.
     */
    private static Container doCreateContainer(MuleConfiguration muleConfiguration, ContainerDefinition containerDefinition,
        Container container)
    {
        container.setType(containerDefinition.getId());
        container.setEntityId(UUID.randomUUID().toString());
        String name;
        // A configuration-based name is generated only when a configuration is given and the
        // definition does not ask for its doc name as display name; otherwise the definition's own
        // name is used.
        if (muleConfiguration != null && !containerDefinition.isUseDocNameAsDisplayName())
        {
            MuleConfigurationNamingSupport naming = new MuleConfigurationNamingSupport(muleConfiguration);
            String prefix = containerDefinition.getDocName().replace(' ', '_');
            // With no default doc name, the configuration name is put in front; for example,
            // configuration "my app" and doc name "HTTP Flow" give the prefix "my_appHTTP_Flow",
            // with no separator between them.
            boolean hasNoDefaultDocName = StringUtils.isEmpty(containerDefinition.getDefaultDocName());
            if (hasNoDefaultDocName && muleConfiguration.getName() != null)
            {
                prefix = new StringBuilder(String.valueOf(muleConfiguration.getName().replace(' ', '_'))).append(prefix).toString();
            }

            // The prefix is passed to the naming helper built over this configuration, which
            // returns the name actually used.
            name = naming.getAvailableName(prefix);
        }
        else
        {
            name = containerDefinition.getName();
        }
        container.setContainerBehavior(containerDefinition.getContainerBehavior());
        List<NestedContainerDefinition> nestedContainerDefinitions = containerDefinition.getNestedContainerDefinitions();
        for (NestedContainerDefinition nestedContainerDefinition : nestedContainerDefinitions)
        {
            NestedContainer createNestedContainer;
            // Overloads are chosen by declared type at compile time, so without this cast a
            // graphical definition would reach the public overload and yield a plain
            // NestedContainer instead of a GraphicalContainer.
            if (nestedContainerDefinition instanceof GraphicalContainerDefinition)
            {
                GraphicalContainerDefinition graphicalContainerDefinition = (GraphicalContainerDefinition) nestedContainerDefinition;
                createNestedContainer = createNestedContainer(graphicalContainerDefinition);
            }
            else
            {
                createNestedContainer = createNestedContainer(nestedContainerDefinition);
            }
            container.addNestedContainer(createNestedContainer);
        }
        // The name is set after the nested containers have been added, whichever branch produced
        // it.
        container.setName(name);

        return container;
    }

    public static NestedContainer createNestedContainer(NestedContainerDefinition definition)
    {
        NestedContainer pattern = new NestedContainer(createNameProvider(definition));
        initializeNestedContainerPattern(definition, pattern);
        return pattern;
    }

    /**
     * Private overload reached only through the cast in doCreateContainer; it builds a
     * GraphicalContainer but shares its setup with plain nested containers.
     */
    private static NestedContainer createNestedContainer(GraphicalContainerDefinition definition)
    {
        NestedContainer pattern = new GraphicalContainer(createNameProvider(definition));
        initializeNestedContainerPattern(definition, pattern);
        return pattern;
    }

    /**
     * When the definition asks for its doc name as display name, a default provider is used;
     * otherwise the provider is built from the definition.
     */
    public static INodeNameProvider createNameProvider(NodeDefinition definition)
    {
        return definition.isUseDocNameAsDisplayName() ? new DefaultNodeNameProvider() : new PropertyNodeNameProvider(definition);
    }

    /**
     * Shared setup for both kinds of nested container: type from the definition id, a fresh UUID,
     * the doc name, and the definition's shows-response flag.
     */
    private static void initializeNestedContainerPattern(NestedContainerDefinition definition, NestedContainer pattern)
    {
        pattern.setType(definition.getId());
        pattern.setEntityId(UUID.randomUUID().toString());

        pattern.setName(definition.getDocName());
        pattern.setShowsResponse(definition.isShowsResponse());
    }

    public static PatternNode createPatternNode(PatternDefinition definition)
    {
        PatternNode pattern = new PatternNode(createNameProvider(definition), null);
        pattern.setType(definition.getId());
        pattern.setEntityId(UUID.randomUUID().toString());

        pattern.setName(definition.getDocName());
        return pattern;
    }

    /**
     * The scope carries its own compartment, where its children go.
     */
    public static ScopeNode createScopeNode(ScopeDefinition definition)
    {
        ScopeNode scope = new ScopeNode();
        scope.setType(definition.getId());
        scope.setEntityId(UUID.randomUUID().toString());

        scope.setName(definition.getDocName());
        scope.setCompartment(createCompartment());
        return scope;
    }

    public static MultiSourceNode createMultiSourceNode(MultiSourceDefinition definition)
    {
        MultiSourceNode multiSource = new MultiSourceNode();
        multiSource.setType(definition.getId());
        multiSource.setEntityId(UUID.randomUUID().toString());

        multiSource.setName(definition.getDocName());
        return multiSource;
    }

    public static SplitterNode createSplitterNode(PatternDefinition definition)
    {
        SplitterNode splitter = new SplitterNode(createNameProvider(definition), null) {
        };
        splitter.setType(definition.getId());
        splitter.setName(definition.getDocName());
        splitter.setEntityId(UUID.randomUUID().toString());
        splitter.setCompartment(createCompartment());
        // The inner pattern is made from the same definition, so it has the same type and name as
        // the splitter but its own UUID.
        splitter.setPattern(createPatternNode(definition));
        return splitter;
    }

    public static GlobalElement createGlobalElement(GlobalDefinition definition)
    {
        GlobalElement global = new GlobalElement(null);
        global.setType(definition.getId());
        // Unlike the other entities made here, a global element's id has a fixed prefix ahead of
        // the UUID.
        global.setEntityId("!!!" + UUID.randomUUID().toString());

        global.setName(definition.getDocName());
        return global;
    }

    /**
     * The visitor writes the decorator into a holder, because the anonymous class can only reach a
     * final local; only the entity kinds overridden below fill it, and any other kind leaves it
     * empty and leads to the exception.
     */
    public static EntityDecorator<?> getWrappedEntity(MessageFlowEntity entity)
    {
        final ObjectHolder<EntityDecorator<?>> decorator = new ObjectHolder<EntityDecorator<?>>();
        entity.accept(new MessageFlowEntityVisitorAdapter()
        {
            @Override
            public void visitMuleConfiguration(MuleConfiguration muleConfiguration)
            {
                // The parent method cannot reach the local holder, so a MuleConfiguration gets no
                // decorator and ends in the exception below.
                super.visitMuleConfiguration(muleConfiguration);
            }

            @Override
            public void visitContainer(Container container)
            {
                decorator.set(new ContainerDecorator<>(container));
            }

            @Override
            public void visitNestedContainer(NestedContainer nestedContainer)
            {
                decorator.set(new NestedContainerDecorator(nestedContainer));
            }

            @Override
            public void visitMultiSourceNode(MultiSourceNode multiSourceNode)
            {
                decorator.set(new MultiSourceDecorator(multiSourceNode));
            }

            @Override
            public void visitResponseNode(ResponseNode responseNode)
            {
                decorator.set(new ResponseDecorator(responseNode));
            }

            @Override
            public void visitEndpointNode(EndpointNode endpointNode)
            {
                decorator.set(new EndpointDecorator(endpointNode));
            }

            @Override
            public void visitPatternNode(PatternNode patternNode)
            {
                decorator.set(new PatternDecorator(patternNode));
            }

            @Override
            public void visitSplitterNode(SplitterNode splitterNode)
            {
                decorator.set(new SplitterDecorator(splitterNode));
            }

            @Override
            public void visitUnknownNode(UnknownNode unknownNode)
            {
                decorator.set(new UnknownDecorator(unknownNode));
            }

            @Override
            public void visitCompartmentLane(CompartmentLane lane)
            {
                decorator.set(new CompartmentLaneDecorator<>(lane, true));
            }
        });

        // Raised for any entity whose visit left the holder empty; the message names the entity's
        // runtime class.
        if (decorator.isNull())
        {
            throw new RuntimeException(new StringBuilder("No wrapper available for ").append(entity.getClass().toString())
                .toString());
        }

        return decorator.get();
    }

    public static ResponseNode createResponseNode(ContainerDefinition containerDefinition, MuleConfiguration muleConfiguration)
    {
        ResponseNode response = new ResponseNode(createNameProvider(containerDefinition));

        // The cast holds because doCreateContainer returns the very ResponseNode it was given.
        return (ResponseNode) doCreateContainer(muleConfiguration, containerDefinition, response);

    }

    public static UnknownNode createUnknownNode()
    {
        UnknownNode unknown = new UnknownNode();
        unknown.setEntityId(UUID.randomUUID().toString());
        return unknown;
    }

    public static GlobalUnknown createGlobalUnknownNode()
    {
        GlobalUnknown unknown = new GlobalUnknown(null);
        unknown.setEntityId(UUID.randomUUID().toString());
        return unknown;
    }

    public static PropertyCollection createPropertyCollection()
    {
        return new PropertyCollection();
    }

    /**
     * The connector is only reachable through the two decorators, so it is added as outbound on
     * the source and as inbound on the target.
     */
    public static void createConnector(EntityDecorator<?> source, EntityDecorator<?> target, ConnectorType type)
    {
        Connector connector = new Connector(source, target, type);
        source.addOutbound(connector);
        target.addInbound(connector);

    }

}
