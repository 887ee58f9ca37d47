/*
 * Builds message-flow model entities (endpoints, patterns, splitters, containers, nested
 * containers, lanes, routes, global and unknown elements) from module definitions and pairs each
 * with a DOM element wrapper. Most builders come in two forms. One wraps an element the caller
 * already has. The other takes a transformer context: it first builds the model with a null
 * element, then has a MuleConfigurationXmlGenerator produce the element from that model and
 * attaches it. Nested container elements of a container are linked in definition order through
 * previous and next sibling references, and each gets an xml order and a minimum child count.
 * Visitors dispatch on the kind of definition or entity and write their product into an
 * ObjectHolder that the caller reads afterwards.
 */
package org.mule.tooling.model.messageflow;

import com.google.common.base.Optional;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.namespace.QName;

import org.apache.commons.lang.StringUtils;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.builder.messageflow.ModelGeneratorUtils;
import org.mule.tooling.core.dom.IConfigurableElement;
import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.core.dom.INodeListWrapper;
import org.mule.tooling.core.generator.IFlowTransformerContext;
import org.mule.tooling.core.generator.NewFlowTransformerContext;
import org.mule.tooling.model.messageflow.decorator.CommentDecorator;
import org.mule.tooling.model.messageflow.decorator.CompartmentLaneDecorator;
import org.mule.tooling.model.messageflow.decorator.Connector;
import org.mule.tooling.model.messageflow.decorator.ConnectorType;
import org.mule.tooling.model.messageflow.decorator.ContainerDecorator;
import org.mule.tooling.model.messageflow.decorator.EndpointDecorator;
import org.mule.tooling.model.messageflow.decorator.EntityDecorator;
import org.mule.tooling.model.messageflow.decorator.GlobalElementDecorator;
import org.mule.tooling.model.messageflow.decorator.GlobalUnknownDecorator;
import org.mule.tooling.model.messageflow.decorator.NestedContainerDecorator;
import org.mule.tooling.model.messageflow.decorator.PatternDecorator;
import org.mule.tooling.model.messageflow.decorator.SplitterDecorator;
import org.mule.tooling.model.messageflow.decorator.UnknownDecorator;
import org.mule.tooling.model.messageflow.util.MessageFlowEntityVisitorAdapter;
import org.mule.tooling.model.messageflow.util.NodeDefinitionVisitorAdapter;
import org.mule.tooling.model.module.ContainerDefinition;
import org.mule.tooling.model.module.EndpointDefinition;
import org.mule.tooling.model.module.GlobalDefinition;
import org.mule.tooling.model.module.GraphicalContainerDefinition;
import org.mule.tooling.model.module.NestedContainerDefinition;
import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.model.module.PatternDefinition;
import org.mule.tooling.model.module.RouteDefinition;
import org.mule.tooling.model.module.SplitterDefinition;
import org.mule.tooling.utils.ObjectHolder;

/**
 * Holds no fields and has only static methods. Each builder call creates fresh entities, and most
 * of them get a random UUID as entity id.
 */
public class MessageFlowFactory {

  /**
   * Rebinds an existing node to a new definition. It builds a throwaway node from the definition,
   * gives it the old node's name and any non-blank description, then moves only that node's
   * element onto the original node. Callers therefore keep the same node object.
   */
  public static void updateElementFromDefinition(IMessageFlowNode node, NodeDefinition modeDefinition,
                                                 final IFlowTransformerContext context) {
    // Only endpoint nodes carry a direction. For any other node, absent is passed, and create
    // falls back to INBOUND if the new definition turns out to be an endpoint.
    final Optional<EndpointDirection> direction =
        node instanceof EndpointNode ? Optional.of(((EndpointNode) node).getDirection()) : Optional.<EndpointDirection>absent();
    final IMessageFlowNode newNode = create(modeDefinition, direction, context);

    newNode.setName(node.getName());
    String description = node.getDescription();
    // A blank or null description is not copied, so the generated node keeps whatever description
    // it was built with.
    if (StringUtils.isNotBlank(description)) {
      newNode.setDescription(description);
    }
    // Assumes every node passed in is also a MessageFlowEntity; any other implementation fails
    // here with a ClassCastException.
    MessageFlowEntity messageFlowNode = (MessageFlowEntity) node;
    messageFlowNode.setElement(newNode.getElement());
  }
  /**
   * Clears the next sibling reference of every lane element of the given compartment.
   *
   * @param compartment
   *          the compartment to unbind.
   */
  public static void configureNextCompartmentLane(final Compartment compartment) {
    // Lane elements that are not IConfigurableElement are skipped. A compartment with no lanes
    // leaves nothing changed.
    for (CompartmentLane compartmentLane : compartment.getLanes()) {
      IElementWrapper element = compartmentLane.getElement();
      if (element instanceof IConfigurableElement) {
        ((IConfigurableElement) element).setNextSibling(null);
      }
    }
  }

  /**
   * <p>
   * Creates a new node from its definition, choosing the node kind by the kind of definition.
   * </p>
   *
   * @param definition
   *          the definition to create
   * @return a representation as a message flow node
   */
  public static IMessageFlowNode create(NodeDefinition definition, final Optional<EndpointDirection> direction,
                                        final IFlowTransformerContext context) {

    // The anonymous visitor cannot assign a local variable, so this holder carries its product
    // out. Only the visit methods overridden below set it; a definition kind without an override
    // leaves the holder unset.
    final ObjectHolder<IMessageFlowNode> result = new ObjectHolder<IMessageFlowNode>();

    definition.accept(new NodeDefinitionVisitorAdapter() {

      @Override
      public void visitPatternDefinition(PatternDefinition patternDefinition) {
        result.set(createPatternNode(context, patternDefinition));

      }

      @Override
      public void visitNestedContainerDefinition(NestedContainerDefinition nestedContainerDefinition) {
        result.set(createDeferredNestedContainer(context, nestedContainerDefinition));

      }

      @Override
      public void visitGlobalDefinition(GlobalDefinition globalDefinition) {
        result.set(createGlobalElement(context, globalDefinition));
      }

      @Override
      public void visitEndpointDefinition(EndpointDefinition endpointDefinition) {
        // When the caller supplies no direction, new endpoints default to INBOUND.
        result.set(createEndpointNode(context, endpointDefinition, direction.isPresent() ? direction.get()
            : EndpointDirection.INBOUND));
      }

      @Override
      public void visitContainerDefinition(ContainerDefinition containerDefinition) {
        // Built with no MuleConfiguration, so the container is not attached to any configuration
        // at creation.
        result.set(createContainer(context, null, containerDefinition));
      }

      @Override
      public void visitSplitterDefinition(SplitterDefinition splitterDefinition) {
        result.set(createSplitterNode(context, splitterDefinition));
      }

    });
    return result.get();
  }

  /**
   * Creates a {@link Route} from a definition.
   * 
   * Generates the correct DOM element
   *
   * @param routeDefinition
   *          the definition to create
   * @return the created route
   */
  public static Route createRoute(final IFlowTransformerContext context, RouteDefinition routeDefinition) {
    // The model route is created first because the generator needs it, including its type, to
    // produce the route XML.
    Route route = Route.create(routeDefinition);
    route.setType(routeDefinition.getId());
    IElementWrapper routeElement = generateRouteXml(context, route);
    route.setElement(routeElement);
    return route;
  }

  /**
   * Generates the correct xml for the lane
   */
  public static IElementWrapper generateLaneXml(IFlowTransformerContext context, CompartmentLane lane) {
    // Routes take a separate path because they also need the route definition's xml order and
    // required flag applied to their element.
    if (lane instanceof Route) {
      return generateRouteXml(context, (Route) lane);
    }
    return new MuleConfigurationXmlGenerator().processCompartmentLane(lane, context);
  }

  /**
   * Generates the correct xml for the route using the current context using MuleConfigurationXmlGenerator
   * 
   * Also sets the xmlOrder of the node (if it is an IConfigurableElement)
   * 
   * @param context
   *          The context to use for update the current configuration
   * @param route
   *          the route to construct the element
   * @return the generated route
   */
  public static IElementWrapper generateRouteXml(IFlowTransformerContext context, Route route) {
    // Configuration is applied only when the generated wrapper is an IConfigurableElement; other
    // wrappers are returned as produced.
    IElementWrapper routeElement = new MuleConfigurationXmlGenerator().processRoute(route, context);
    if (routeElement instanceof IConfigurableElement) {
      ((IConfigurableElement) routeElement).setXmlOrder(route.getDefinition().getXmlOrder());
      ((IConfigurableElement) routeElement).setMinimumChildElementsToShow(route.getDefinition().isRequired() ? 0 : 1);
    }
    return routeElement;
  }

  public static Compartment createCompartment(IElementWrapper element) {
    Compartment result = new Compartment(element);
    // Every call draws a new UUID, so two compartments built over the same element still have
    // distinct entity ids.
    result.setEntityId(UUID.randomUUID().toString());
    return result;
  }

  public static CompartmentLane createCompartmentLane(IFlowTransformerContext context) {
    // No child is given, so the generated lane element gets no intermediate-node configuration.
    return createCompartmentLane(context, null);
  }

  /**
   * Creates a new compartment lane for the entity on top of the context's entity stack.
   * 
   * If a child is given, the lane element is configured as an intermediate node between the parent element and the child
   * 
   * @param context
   *          Xml context. Must be a context with entity stack and pointing to the upper element
   * @param child
   *          the element that needs a lane
   * @return the new lane
   */
  public static CompartmentLane createCompartmentLane(IFlowTransformerContext context, IElementWrapper child) {
    // Reads the top of the entity stack without removing it and assumes that entry is a
    // MessageFlowEntity.
    MessageFlowEntity parentEntity = (MessageFlowEntity) context.getEntityStack().peek();
    CompartmentLane compartmentLaneNode;
    // Only a splitter that has a splitter definition makes routes. A splitter without one, and
    // every other parent, gets a plain compartment lane.
    if (parentEntity instanceof SplitterNode && ((SplitterNode) parentEntity).hasSplitterDefinition()) {
      // We are on a router, new compartment lane means that the splitter is creating a route
      SplitterNode splitterNode = (SplitterNode) parentEntity;
      // If the splitter offers no route to create, a RuntimeException is thrown rather than a lane
      // being built with no definition.
      RouteDefinition routeDefinition =
          splitterNode.getRouteToCreate().orElseThrow(() -> new RuntimeException("Router should have a default route type"));
      compartmentLaneNode = createRoute(context, routeDefinition);
    } else {
      // The lane starts with a null element, so its minimum-child setting is skipped. The
      // generator then builds the element from the lane model.
      compartmentLaneNode = createCompartmentLane((IElementWrapper) null);
      IElementWrapper compartmentLaneElement =
          new MuleConfigurationXmlGenerator().processCompartmentLane(compartmentLaneNode, context);
      // The intermediate link between the parent's element and the child is set only when a child
      // was passed and the generated element is configurable.
      if (compartmentLaneElement instanceof IConfigurableElement && child != null) {
        IConfigurableElement configurable = (IConfigurableElement) compartmentLaneElement;
        configurable.setIntermediateNodeConfig(parentEntity.getElement(), child);
      }
      compartmentLaneNode.setElement(compartmentLaneElement);
    }
    return compartmentLaneNode;
  }

  public static CompartmentLane createCompartmentLane(IElementWrapper element) {
    // Plain lanes default to showing at least one child element.
    return createCompartmentLane(element, 1);
  }

  public static CompartmentLane createCompartmentLane(IElementWrapper element, int minimumChildElementsToShow) {
    CompartmentLane lane = new CompartmentLane(element);
    lane.setEntityId(UUID.randomUUID().toString());
    // A null or non-configurable element gets no minimum; the lane is still created with a fresh
    // entity id.
    if (element instanceof IConfigurableElement) {
      ((IConfigurableElement) element).setMinimumChildElementsToShow(minimumChildElementsToShow);
    }
    return lane;
  }

  public static EndpointNode createEndpointNode(IFlowTransformerContext context, EndpointDefinition definition,
                                                EndpointDirection direction) {
    // Built with a null element first, so the initial name is computed without an element. The
    // generator then produces the XML from the finished model.
    EndpointNode endpointNode = createEndpointNode(definition, direction, null);
    IElementWrapper element = new MuleConfigurationXmlGenerator().processMessageFlowNode(endpointNode, context);
    endpointNode.setElement(element);
    return endpointNode;
  }

  public static EndpointNode createEndpointNode(EndpointDefinition definition, EndpointDirection direction,
                                                IElementWrapper element) {
    // The initial name comes from the definition and the element, which may be null on the context
    // path.
    EndpointNode endpoint = new EndpointNode(BasicMessageFlowFactory.createNameProvider(definition,
        ModelGeneratorUtils.computeInitialName(definition, element)), element);
    endpoint.setDirection(direction);
    endpoint.setEntityId(UUID.randomUUID().toString());
    endpoint.setType(definition.getId());
    endpoint.setDefinition(definition);
    // The exchange-pattern property is always written, taken from the definition's default MEP.
    // response-participant is added as the string "true" only when the definition marks it.
    PropertyCollection props = endpoint.getPropertiesForEdit(element);
    MessageExchangePattern messageExchangePattern = createMessageExchangePattern(definition.getDefaultMep());
    props.setProperty("exchange-pattern", endpoint.toPropertyValue(messageExchangePattern));
    if (definition.isResponseParticipant()) {
      props.addProperty(new Property("response-participant", "true"));
    }
    return endpoint;
  }

  public static MessageExchangePattern createMessageExchangePattern(String moduleMep) {
    // Only the exact string "OneWay" yields ONE_WAY. Anything else, including null, "oneway" or an
    // empty string, gives REQUEST_RESPONSE.
    if ("OneWay".equals(moduleMep)) {
      return MessageExchangePattern.ONE_WAY;
    } else {
      return MessageExchangePattern.REQUEST_RESPONSE;
    }
  }

  /**
   * Generates the container element first, then walks the nested container definitions in order.
   * Each nested container is linked as next sibling of the one built before it.
   */
  public static Container createContainer(IFlowTransformerContext context, MuleConfiguration muleConfiguration,
                                          ContainerDefinition containerDefinition) {
    Container container = BasicMessageFlowFactory.createContainer(muleConfiguration, containerDefinition, null);
    IElementWrapper containerElement = new MuleConfigurationXmlGenerator().processContainer(container, context);
    container.setElement(containerElement);
    IElementWrapper previousNestedContainerElement = null;
    List<NestedContainerDefinition> nestedContainerDefinitions = containerDefinition.getNestedContainerDefinitions();
    for (NestedContainerDefinition nestedContainerDefinition : nestedContainerDefinitions) {
      // Each nested container gets its own new context, built from the caller's project and
      // document, instead of reusing the caller's context.
      IFlowTransformerContext deferredContext =
          NewFlowTransformerContext.create(context.getMuleProject(), context.getDocumentWrapper());
      NestedContainer nestedContainer;
      // A graphical nested container is anchored on the container element but is not appended to
      // it. A non-graphical one is appended as a child after its sibling links are set.
      if (nestedContainerDefinition instanceof GraphicalContainerDefinition) {
        nestedContainer = createGraphicalContainer(deferredContext, containerElement, nestedContainerDefinition);
        configureNestedContainerElement(nestedContainer.getElement(), previousNestedContainerElement,
                                        nestedContainerDefinition);
      } else {
        nestedContainer = createDeferredNestedContainer(deferredContext, nestedContainerDefinition);
        configureNestedContainerElement(nestedContainer.getElement(), previousNestedContainerElement,
                                        nestedContainerDefinition);
        container.getElement().add(nestedContainer.getElement());
      }
      // Remembered so the next iteration can link this element as the previous sibling. For the
      // first nested container it is still null, which makes the linking a no-op.
      previousNestedContainerElement = nestedContainer.getElement();
      container.addNestedContainer(nestedContainer);
    }
    return container;
  }

  /**
   * Rebuilds a container over an existing element. For each nested definition it reuses a matching
   * child element, or generates one when none matches, keeping the same sibling chain as the
   * context-based overload.
   */
  public static Container createContainer(MuleConfiguration muleConfiguration, ContainerDefinition containerDefinition,
                                          IElementWrapper element) {
    Container container = BasicMessageFlowFactory.createContainer(muleConfiguration, containerDefinition, element);
    // Children are keyed by "namespaceURI/localName". If two children share a name, the later one
    // overwrites the earlier, so only that one can be reused.
    Map<String, IElementWrapper> elementsByDefinitionType = mapElementsByDefinition(element);
    IElementWrapper previousNestedContainerElement = null;
    List<NestedContainerDefinition> nestedContainerDefinitions = containerDefinition.getNestedContainerDefinitions();
    for (NestedContainerDefinition nestedContainerDefinition : nestedContainerDefinitions) {
      // Reuse happens only when the definition id equals that key exactly. Otherwise the value is
      // null and a new element is generated.
      IElementWrapper childElement = elementsByDefinitionType.get(nestedContainerDefinition.getId());
      // Reuse an existing child element for the nested container, or generate a new one when absent
      NestedContainer nestedContainer;
      if (childElement != null) {
        nestedContainer = BasicMessageFlowFactory.createNestedContainer(nestedContainerDefinition, childElement);
        configureNestedContainerElement(childElement, previousNestedContainerElement, nestedContainerDefinition);
        previousNestedContainerElement = childElement;
      } else {
        // A context is created only for missing children, from the design context's project and
        // the existing element's document.
        IFlowTransformerContext context =
            NewFlowTransformerContext.create(MuleCorePlugin.getDesignContext().getMuleProject(), element.getDocument());
        if (nestedContainerDefinition instanceof GraphicalContainerDefinition) {
          nestedContainer = createGraphicalContainer(context, element, nestedContainerDefinition);
          configureNestedContainerElement(nestedContainer.getElement(), previousNestedContainerElement,
                                          nestedContainerDefinition);
        } else {
          nestedContainer = createDeferredNestedContainer(context, nestedContainerDefinition);
          configureNestedContainerElement(nestedContainer.getElement(), previousNestedContainerElement,
                                          nestedContainerDefinition);

          container.getElement().add(nestedContainer.getElement());
        }
        previousNestedContainerElement = nestedContainer.getElement();
      }
      container.addNestedContainer(nestedContainer);
    }
    return container;
  }

  public static CommentContainer createCommentContainer(MuleConfiguration muleConfiguration, IElementWrapper element,
                                                        boolean standalone) {
    // Delegates entirely. standalone is passed through unchanged.
    return BasicMessageFlowFactory.createCommentContainer(muleConfiguration, element, standalone);

  }

  public static NestedContainer createGraphicalContainer(IFlowTransformerContext context, IElementWrapper element,
                                                         NestedContainerDefinition nestedContainerDefinition) {
    // The cast requires a GraphicalContainerDefinition; both createContainer overloads call this
    // only after an instanceof check.
    NestedContainer nestedContainer =
        BasicMessageFlowFactory.createGraphicalNestedContainer((GraphicalContainerDefinition) nestedContainerDefinition,
                                                               element);

    IElementWrapper nestedElement =
        new MuleConfigurationXmlGenerator().processDeferredNestedContainer(nestedContainer, context);
    if (nestedElement instanceof IConfigurableElement) {
      IConfigurableElement configurableElement = (IConfigurableElement) nestedElement;
      // The generated element is set up as a virtual node under the given element, with an empty
      // child list.
      configurableElement.setVirtualNodeConfig(element, new LinkedList<>());
    }
    nestedContainer.setElement(nestedElement);
    return nestedContainer;
  }

  public static void configureNestedContainerElement(IElementWrapper nestedContainerElement,
                                                     IElementWrapper previousNestedContainerElement,
                                                     NestedContainerDefinition nestedContainerDefinition) {
    // Non-configurable elements get no xml order, no minimum and no sibling links, so they break
    // the chain for the next container.
    if (nestedContainerElement instanceof IConfigurableElement) {
      ((IConfigurableElement) nestedContainerElement).setMinimumChildElementsToShow(1);
      ((IConfigurableElement) nestedContainerElement).setXmlOrder(nestedContainerDefinition.getXmlOrder());
      configureNextSibling(previousNestedContainerElement, nestedContainerElement);
    }
  }

  /**
   * The first parameter is the earlier element and the second the later one. Each direction of the
   * link is set only on the side that is configurable, and a null earlier element links nothing.
   */
  private static void configureNextSibling(IElementWrapper nestedContainerElement, IElementWrapper nextNestedContainerElement) {
    if (nestedContainerElement != null) {
      if (nestedContainerElement instanceof IConfigurableElement) {
        ((IConfigurableElement) nestedContainerElement).setNextSibling(nextNestedContainerElement);
      }
      if (nextNestedContainerElement instanceof IConfigurableElement) {
        ((IConfigurableElement) nextNestedContainerElement).setPreviousSibling(nestedContainerElement);
      }
    }
  }

  /**
   * Uses getDefinitionTypeFrom for the key so lookups match the form of nested definition ids. An
   * element with no children gives an empty map.
   */
  private static Map<String, IElementWrapper> mapElementsByDefinition(IElementWrapper element) {
    Map<String, IElementWrapper> elementsByDefinition = new HashMap<>();
    INodeListWrapper<IElementWrapper> childNodes = element.getChildElements();
    for (IElementWrapper childNode : childNodes) {
      elementsByDefinition.put(getDefinitionTypeFrom(childNode), childNode);
    }
    return elementsByDefinition;
  }

  public static NestedContainer createNestedContainer(NestedContainerDefinition definition) {
    // No element is set here; the caller attaches one. The name provider depends on the
    // definition's doc-name flag.
    NestedContainer nestedContainer = new NestedContainer(createNameProvider(definition));
    initializeNestedContainerPattern(definition, nestedContainer);
    return nestedContainer;
  }

  public static NestedContainer createDeferredNestedContainer(IFlowTransformerContext context,
                                                              NestedContainerDefinition definition) {
    NestedContainer nestedContainer = createNestedContainer(definition);
    // The model is fully initialised before the generator runs, so the generator sees its type,
    // definition and name.
    IElementWrapper element = new MuleConfigurationXmlGenerator().processDeferredNestedContainer(nestedContainer, context);
    nestedContainer.setElement(element);
    return nestedContainer;
  }

  /**
   * Sets type from the definition id, the name from its doc name, the response display flag, and a
   * fresh UUID entity id.
   */
  private static void initializeNestedContainerPattern(NestedContainerDefinition definition, NestedContainer pattern) {
    pattern.setType(definition.getId());
    pattern.setDefinition(definition);
    pattern.setEntityId(UUID.randomUUID().toString());
    pattern.setName(definition.getDocName());
    pattern.setShowsResponse(definition.isShowsResponse());
  }

  public static PatternNode createPatternNode(IFlowTransformerContext context, NodeDefinition definition) {
    // Same two-step pattern as endpoints: build the model with a null element, then generate and
    // attach its XML.
    PatternNode patternNode = createPatternNode(definition, null);
    IElementWrapper element = new MuleConfigurationXmlGenerator().processMessageFlowNode(patternNode, context);
    patternNode.setElement(element);
    return patternNode;
  }

  /**
   * Unlike endpoints, patterns get no default properties here; only type, definition and entity id
   * are set.
   */
  public static PatternNode createPatternNode(NodeDefinition definition, IElementWrapper element) {
    PatternNode pattern = new PatternNode(BasicMessageFlowFactory.createNameProvider(definition,
        ModelGeneratorUtils.computeInitialName(definition, element)), element);
    pattern.setType(definition.getId());
    pattern.setDefinition(definition);
    pattern.setEntityId(UUID.randomUUID().toString());
    return pattern;
  }

  public static SplitterNode createSplitterNode(IFlowTransformerContext context, NodeDefinition definition) {
    // The inner compartment and pattern node are built with the null element. Only the splitter
    // itself receives the generated element here.
    SplitterNode splitterNode = createSplitterNode(definition, null);
    IElementWrapper element = new MuleConfigurationXmlGenerator().processSplitter(splitterNode, context);
    splitterNode.setElement(element);
    return splitterNode;
  }

  public static SplitterNode createSplitterNode(NodeDefinition definition, IElementWrapper element) {
    SplitterNode splitter = new SplitterNode(BasicMessageFlowFactory.createNameProvider(definition,
        ModelGeneratorUtils.computeInitialName(definition, element)), element);
    splitter.setType(definition.getId());
    splitter.setDefinition(definition);
    splitter.setEntityId(UUID.randomUUID().toString());
    // The compartment and the inner pattern node share the splitter's element. Each gets its own
    // UUID, so all three entity ids differ.
    splitter.setCompartment(createCompartment(element));
    splitter.setPattern(createPatternNode(definition, element));
    return splitter;
  }

  public static GlobalElement createGlobalElement(IFlowTransformerContext context, GlobalDefinition definition) {
    GlobalElement globalElementNode = createGlobalElement(definition, null);
    IElementWrapper element = new MuleConfigurationXmlGenerator().processGlobalElement(globalElementNode, context);
    globalElementNode.setElement(element);
    return globalElementNode;
  }

  public static GlobalElement createGlobalElement(GlobalDefinition definition, IElementWrapper element) {
    // Global elements use a DefaultNodeNameProvider seeded with the initial name, not the provider
    // the other node kinds build from their definition.
    GlobalElement global =
        new GlobalElement(new DefaultNodeNameProvider(ModelGeneratorUtils.computeInitialName(definition, element)), element);
    global.setType(definition.getId());
    global.setDefinition(definition);
    // Global ids are the text "!!!" followed by a UUID, so they never equal the plain UUID ids
    // given to other entities here.
    global.setEntityId("!!!" + UUID.randomUUID().toString());
    return global;
  }

  /**
   * Chooses a decorator by the entity's kind. The MuleConfiguration override only calls super and
   * sets nothing, so a MuleConfiguration, like any kind without an override, ends in the exception
   * below.
   */
  public static EntityDecorator<?> getWrappedEntity(IMessageFlowEntity entity) {
    final ObjectHolder<EntityDecorator<?>> decorator = new ObjectHolder<EntityDecorator<?>>();
    entity.accept(new MessageFlowEntityVisitorAdapter() {

      @Override
      public void visitMuleConfiguration(MuleConfiguration muleConfiguration) {
        super.visitMuleConfiguration(muleConfiguration);
      }

      @Override
      public void visitGlobalElement(GlobalElement globalElement) {
        decorator.set(new GlobalElementDecorator(globalElement));
      }

      @Override
      public void visitGlobalUnknown(GlobalUnknown globalUnknown) {
        decorator.set(new GlobalUnknownDecorator(globalUnknown));
      }

      @Override
      public void visitContainer(Container container) {
        decorator.set(new ContainerDecorator<>(container));
      }

      @Override
      public void visitNestedContainer(NestedContainer nestedContainer) {
        decorator.set(new NestedContainerDecorator(nestedContainer));
      }

      @Override
      public void visitEndpointNode(EndpointNode endpointNode) {
        decorator.set(new EndpointDecorator(endpointNode));
      }

      @Override
      public void visitPatternNode(PatternNode patternNode) {
        decorator.set(new PatternDecorator(patternNode));
      }

      @Override
      public void visitSplitterNode(SplitterNode splitterNode) {
        decorator.set(new SplitterDecorator(splitterNode));
      }

      @Override
      public void visitUnknownNode(UnknownNode unknownNode) {
        decorator.set(new UnknownDecorator(unknownNode));
      }

      @Override
      public void visitCommentNode(CommentContainer commentNode) {
        decorator.set(new CommentDecorator(commentNode));
      }

      @Override
      public void visitCompartmentLane(CompartmentLane lane) {
        decorator.set(new CompartmentLaneDecorator<>(lane, true));
      }
    });
    if (decorator.isNull()) {
      // The message names the runtime class of the entity that had no decorator.
      throw new RuntimeException("No wrapper available for " + entity.getClass().toString());
    }
    return decorator.get();
  }

  public static UnknownNode createUnknownNode(IElementWrapper element) {
    // Wraps an existing element and gives it a fresh random entity id.
    UnknownNode unknown = new UnknownNode(element);
    unknown.setEntityId(UUID.randomUUID().toString());
    return unknown;
  }

  public static UnknownNode createUnknownNode(IFlowTransformerContext context, String name) {
    // Unlike the element overload, no entity id is assigned. The element is created from a QName
    // with only a local part, so it has no namespace, and its XML text is stored as the node's
    // content.
    UnknownNode unknown = new UnknownNode();
    IElementWrapper element = context.getDocumentWrapper().createElement(new QName(name));
    unknown.setElement(element);
    unknown.setContent(element.asXML());
    return unknown;

  }

  public static GlobalUnknown createGlobalUnknownNode(IElementWrapper element) {
    // Wraps an existing global element and gives it a fresh random entity id, with no "!!!" prefix
    // unlike GlobalElement.
    GlobalUnknown unknown = new GlobalUnknown(element);
    unknown.setEntityId(UUID.randomUUID().toString());
    return unknown;
  }

  public static PropertyCollection createPropertyCollection() {
    return new PropertyCollection();
  }

  public static void createConnector(EntityDecorator<?> source, EntityDecorator<?> target, ConnectorType type) {
    // One connector object is registered as outbound on the source and as inbound on the target,
    // so both ends refer to the same instance.
    Connector connector = new Connector(source, target, type);
    source.addOutbound(connector);
    target.addInbound(connector);
  }

  public static String getDefinitionTypeFrom(IElementWrapper childElement) {
    final QName childElementQName = childElement.getQName();
    String name = childElementQName.getLocalPart();
    // For a QName with namespace "urn:x" and local part "choice" this gives "urn:x/choice". With
    // no namespace, the QName's namespace is "", so the key is "/choice".
    String type = childElementQName.getNamespaceURI() + "/" + name;
    return type;
  }

  private static INodeNameProvider createNameProvider(NodeDefinition definition) {
    // With the doc-name flag set, the provider starts with no name; otherwise names come from the
    // definition's properties.
    return definition.isUseDocNameAsDisplayName() ? new DefaultNodeNameProvider() : new PropertyNodeNameProvider(definition);
  }

  public static Route createRoute(IElementWrapper element, RouteDefinition routeDefinition) {
    // Routes wrapped from existing elements default to showing at least one child.
    return createRoute(element, 1, routeDefinition);
  }

  /**
   * Wraps an existing element instead of generating one and reads the lane's description from it.
   * The caller's minimum is applied, not one derived from the definition's required flag as
   * generateRouteXml does.
   */
  public static Route createRoute(IElementWrapper element, int minimumChildElementsToShow, RouteDefinition routeDefinition) {
    Route lane = Route.create(routeDefinition, element);
    ModelGeneratorUtils.addDescription(element, lane);
    lane.setEntityId(UUID.randomUUID().toString());
    lane.setType(routeDefinition.getId());
    if (element instanceof IConfigurableElement) {
      ((IConfigurableElement) element).setMinimumChildElementsToShow(minimumChildElementsToShow);
      ((IConfigurableElement) element).setXmlOrder(routeDefinition.getXmlOrder());
    }
    return lane;
  }

}
