/*
 * Builds and edits a message-flow model through chained calls, adding pattern nodes, endpoints,
 * splitters, routes and containers to whichever lane or splitter is on top of a stack of container
 * decorators. Each added entity is placed in that lane, registered in a name map with its parent
 * lane, and made the current element, so later calls such as withDescription, using or
 * editRouteCondition act on it. Calls that open a splitter, route or simple container push a
 * decorator, and each must be matched by endBlock before siblings are added to the outer level.
 * Property editing reaches the current element by reflection, because the entity classes expose
 * getProperties, getPropertiesForEdit and setProperties without a shared interface. The before and
 * after fields make the next single insertion go next to a named entity instead of at the end.
 */
package org.mule.tooling.ui.modules.core.dsl;

import com.google.common.base.Optional;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.UUID;

import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.builder.messageflow.IXmlOrder;
import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.core.generator.IFlowTransformerContext;
import org.mule.tooling.core.generator.NewFlowTransformerContext;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.CommentContainer;
import org.mule.tooling.model.messageflow.Compartment;
import org.mule.tooling.model.messageflow.CompartmentLane;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.EndpointDirection;
import org.mule.tooling.model.messageflow.EndpointNode;
import org.mule.tooling.model.messageflow.GlobalElement;
import org.mule.tooling.model.messageflow.GlobalUnknown;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.IReadOnlyPropertyCollection;
import org.mule.tooling.model.messageflow.MessageExchangePattern;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MessageFlowFactory;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.PatternNode;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.Route;
import org.mule.tooling.model.messageflow.SplitterNode;
import org.mule.tooling.model.messageflow.UnknownNode;
import org.mule.tooling.model.messageflow.decorator.CompartmentDecorator;
import org.mule.tooling.model.messageflow.decorator.CompartmentLaneDecorator;
import org.mule.tooling.model.messageflow.decorator.EntityDecorator;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.model.messageflow.decorator.SplitterDecorator;
import org.mule.tooling.model.messageflow.util.IMuleConfigurationProvider;
import org.mule.tooling.model.messageflow.util.MessageFlowEntityVisitorAdapter;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;
import org.mule.tooling.model.module.ContainerDefinition;
import org.mule.tooling.model.module.EndpointDefinition;
import org.mule.tooling.model.module.NestedDefinition;
import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.model.module.RouteDefinition;

public abstract class AbstractPipelineBuilder<T> extends MessageFlowEntityBuilder implements IPropertyCollectionAware{

	public static final String UNKNOWN_ID = "unknown";
	public static final String COMMENT_ID = "comment";
	public static final String CONNECTOR = "Basic";
	public static final String SALESFORCE_CREATE_OPERATION = "http://www.garletia.org/schema/mule/sfdc/create";
	public static final String SALESFORCE_CREATE_SINGLE_OPERATION = "http://www.garletia.org/schema/mule/sfdc/create-single";
	public static final String SALESFORCE_RESET_UPDATED_OBJECTS_TIMESTAMP_OPERATION = "http://www.garletia.org/schema/mule/sfdc/reset-updated-objects-timestamp";
	public static final String PROP_EXPRESSION = "expression";
	/**
	 * Top of the stack is where addElement inserts and where route calls look for their splitter;
	 * addSplitter, addRoute, addConditionalRoute, addOtherwiseRoute, addSimpleContainer and
	 * editElement push, and only endBlock pops.
	 */
	protected Stack<EntityDecorator<?>> currentContainerStack = new Stack<EntityDecorator<?>>();
	
	//holds the model elements that will be lately related to a message flow entity
	private Map<String, MessageFlowEntity> modelElements = new HashMap<String, MessageFlowEntity>();
	//related elements to their containers
	private Map<String, CompartmentLaneDecorator<?>> modelElementContainer = new HashMap<String, CompartmentLaneDecorator<?>>();
	/**
	 * One-shot insertion anchors set by after and before and cleared by addChild once used; null
	 * means append to the end of the lane.
	 */
	private MessageFlowEntity after;
	private MessageFlowEntity before; 

	public AbstractPipelineBuilder(final IMuleConfigurationProvider muleConfigurationProvider) {
		super(muleConfigurationProvider);
	}
	
	
	/**
	 * Finds setDescription(String) on the runtime class of the current element. A missing method
	 * becomes a RuntimeException, but any failure of the call itself is only printed, and the
	 * builder is still returned.
	 */
	public AbstractPipelineBuilder<T> withDescription(final String description) {
		try {
			final Method setDescription = getCurrentElement().getClass().getMethod("setDescription", String.class);
			setDescription.invoke(getCurrentElement(), description);
		} catch (final NoSuchMethodException e) {
			throw new RuntimeException("Set description is not supported for " + getCurrentElement().getClass(), e);
		} catch (final Exception e) {
			e.printStackTrace();
		}

		return this;
	}

	/**
	 * True only when exactly one decorator is on the stack; an empty stack or any opened block
	 * gives false.
	 */
	public boolean isAtRootLevel() {
		if (currentContainerStack.size() == 1) {
			return true;
		}
		return false;
	}

	/**
	 * Wraps the editable collection from getPropertiesForEdit in a PropertyCollectionMap and hands
	 * it to a builder whose parent is this builder. Any reflection failure, including one thrown
	 * by the getter itself, is rethrown with the same message.
	 */
	public PropertyCollectionMapBuilder<AbstractPipelineBuilder<T>> usingProperties() {
		try{
			final PropertyCollection propertyCollection = getPropertiesForEdit();
			return new PropertyCollectionMapBuilder<AbstractPipelineBuilder<T>>(new PropertyCollectionMap(propertyCollection), this, null);
		} catch(final NoSuchMethodException e){
			throw new RuntimeException("Set properties is not supported for " + getCurrentElement().getClass(), e);
		}catch (final Exception e) {
			throw new RuntimeException("Set properties is not supported for " + getCurrentElement().getClass(), e);
		}
	}


	public PropertyCollectionMapBuilder<AbstractPipelineBuilder<T>> editProperties() {
		return usingProperties();
	}
	
	/**
	 * Read-only access by reflection to the no-argument getProperties of the current element's
	 * class; the reflection exceptions reach the caller unchanged.
	 */
	public IReadOnlyPropertyCollection getProperties() throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		final Class<? extends MessageFlowEntity> elementClass = getCurrentElement().getClass();
		final Method getPropretiesMethod = elementClass.getMethod("getProperties");
		final IReadOnlyPropertyCollection propertyCollection = (IReadOnlyPropertyCollection) getPropretiesMethod.invoke(getCurrentElement());
		return propertyCollection;
	}
	
	/**
	 * Calls getPropertiesForEdit(IElementWrapper) on the current element, passing that element's
	 * own wrapper, so the result is tied to its underlying element.
	 */
	public PropertyCollection getPropertiesForEdit() throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		final Class<? extends MessageFlowEntity> elementClass = getCurrentElement().getClass();
		final Method getPropretiesMethod = elementClass.getMethod("getPropertiesForEdit", IElementWrapper.class);
		final PropertyCollection propertyCollection = (PropertyCollection) getPropretiesMethod.invoke(getCurrentElement(), getCurrentElement().getElement());
		return propertyCollection;
	}
	
	/**
	 * Loads a whole map into the current element through one properties builder; nested maps
	 * become sub-property blocks, see addProperties.
	 */
	public AbstractPipelineBuilder<T> using(final Map<String, Object> properties){
		final PropertyCollectionMapBuilder<AbstractPipelineBuilder<T>> propertiesBuilder = usingProperties();
		addProperties(properties, propertiesBuilder);
		return this;
	}


	/**
	 * Walks the map recursively: a Map value opens subProperties under its key, is filled the same
	 * way, then is closed; any other value becomes a plain property. For example {"a"=1,
	 * "b"={"c"=2}} gives property a, then subProperties b holding property c, then
	 * endSubProperties. Nested maps are cast unchecked and are assumed to have String keys.
	 */
	protected void addProperties(final Map<String, Object> properties, final PropertyCollectionMapBuilder<AbstractPipelineBuilder<T>> propertiesBuilder) {
		final Set<Map.Entry<String, Object>> entrySet = properties.entrySet();
		for (final Map.Entry<String, Object> entry : entrySet) {
			if(entry.getValue() instanceof Map){
				propertiesBuilder.subProperties(entry.getKey());
				addProperties((Map<String, Object>) entry.getValue(), propertiesBuilder);
				propertiesBuilder.endSubProperties();
			}else{
				propertiesBuilder.property(entry.getKey(), entry.getValue());
			}
		}
	}

	/**
	 * Indexes an existing lane so its entities can be reached by name: each entry is registered
	 * with a non-owning decorator of this lane as its parent, and splitters and containers also
	 * have their inner lanes indexed.
	 */
	protected void addAllElementsIn(final CompartmentLane compartmentLane) {
		final CompartmentLaneDecorator<CompartmentLane> parent = new CompartmentLaneDecorator<CompartmentLane>(compartmentLane, false);
		for (final IMessageFlowEntity element : compartmentLane.getCompartmentLaneEntries()) {
			element.accept(new MessageFlowEntityVisitorAdapter() {

				@Override
				public void visitUnknownNode(final UnknownNode unknownNode) {
					// Every unknown node is registered under the same base name, so
					// registerElement suffixes them: unknown, unknown0, unknown1.
					registerElement(UNKNOWN_ID, unknownNode, parent);
				}

				@Override
				public void visitCommentNode(final CommentContainer commentNode) {
					registerElement(COMMENT_ID, commentNode, parent);
				}

				@Override
				public void visitSplitterNode(final SplitterNode splitterNode) {
					final String name = splitterNode.getName();
					registerElement(name, splitterNode, parent);
					final List<CompartmentLane> lanes = splitterNode.getCompartment().getLanes();
					addLanes(name, lanes);
				}

				// Stores each inner lane directly as name[index], for example a splitter named
				// choice with two lanes gives choice[0] and choice[1], then recurses into it.
				// These keys skip registerElement, so they get no parent entry and overwrite any
				// earlier key of the same text.
				private void addLanes(final String name, final List<CompartmentLane> lanes) {
					int i = 0;
					for (final CompartmentLane scopeLane : lanes) {
						modelElements.put(name + "[" + i + "]", scopeLane);
						addAllElementsIn(scopeLane);
						i++;
					}
				}

				@Override
				public void visitCompartment(final Compartment compartment) {/*nothing to do here*/}

				@Override
				public void visitContainer(final Container container) {
					final String name = container.getName();
					registerElement(name, container, parent);
					addLanes(name, container.getLanes());
				}
				
				@Override
				public void visitCompartmentLane(final CompartmentLane lane) {/*nothing to do here*/}

				@Override
				public void visitPatternNode(final PatternNode patternNode) {
					registerElement(patternNode.getName(), patternNode, parent);
				}

				@Override
				public void visitMuleConfiguration(final MuleConfiguration muleConfiguration) {
					registerElement(muleConfiguration.getName(), muleConfiguration, parent);
				}

				@Override
				public void visitGlobalUnknown(final GlobalUnknown globalUnknown) {
					registerElement(globalUnknown.getContent(), globalUnknown, parent);
				}

				@Override
				public void visitGlobalElement(final GlobalElement globalElement) {
					registerElement(globalElement.getName(), globalElement, parent);
				}

				@Override
				public void visitEndpointNode(final EndpointNode endpointNode) {
					registerElement(endpointNode.getName(), endpointNode, parent);
				}

			});
		}
	}

	/**
	 * Looks up a registered entity and makes it current, failing with a RuntimeException when the
	 * name is not in the map.
	 */
	public AbstractPipelineBuilder<T> editElement(final String name) {
		final MessageFlowEntity element = getElement(name);
		if (element == null) {
			throw new RuntimeException("Element not found : '" + name + "'");
		}
		editElement(element);
		return this;
	}

	/**
	 * Makes the named entity current without pushing anything; the cast fails with
	 * ClassCastException if the name maps to a non-container, and a missing name gives a null
	 * current element.
	 */
	@SuppressWarnings("unchecked")
	public ContainerBuilder<AbstractPipelineBuilder<T>> editContainer(final String name) {
		final Container containerElement = (Container) getElement(name);
		setCurrentElement(containerElement);
		return new ContainerBuilder<AbstractPipelineBuilder<T>>(this, containerElement);
	}
	
	/**
	 * Sets the entity as current and, for a splitter or container, opens it so that following adds
	 * and route calls go inside it; such a call needs a matching endBlock.
	 */
	public AbstractPipelineBuilder<T> editElement(final MessageFlowEntity entity) {
		setCurrentElement(entity);
		if(entity instanceof SplitterNode){
			pushContainer((SplitterNode) entity);
		}else if(entity instanceof Container){
			pushContainer(((Container) entity).getDefaultNestedContainer());
		}
		return this;
	}

	public AbstractPipelineBuilder<T> addLogger(final String name) {
		return addPattern("http://www.garletia.org/schema/mule/core/logger", name);
	}

	public AbstractPipelineBuilder<T> addCollectionSplitter(final String name) {
		return addPattern("http://www.garletia.org/schema/mule/core/collection-splitter", name);
	}
	
	public AbstractPipelineBuilder<T> addCollectionAggregator(final String name) {
		return addPattern("http://www.garletia.org/schema/mule/core/collection-aggregator", name);
	}

	
	public AbstractPipelineBuilder<T> addHttpEndpoint(final String name, final MessageExchangePattern pattern, final EndpointDirection direction) {
		return addEndpoint("http://www.garletia.org/schema/mule/http/endpoint", name, pattern, direction);
	}

	/**
	 * Creates the pattern node for the given operation type and stores config-ref and the
	 * operation id as properties before inserting it. The name is set before addElement so the
	 * node carries it when placed.
	 */
	public AbstractPipelineBuilder<T> addCloudConnector(final String name, final String operation, final String configName){
		final PatternNode cloudConnector = MessageFlowFactory.createPatternNode(createContext(), getDefinitionByType(operation));
		cloudConnector.setName(name);
		final PropertyCollectionMap propertyCollectionMap = new PropertyCollectionMap(cloudConnector.getProperties());
		propertyCollectionMap.addProperty("config-ref", configName);
		propertyCollectionMap.addProperty("org.mule.tooling.ui.modules.core.widgets.meta.ModeAttribute", operation);
		cloudConnector.setProperties(propertyCollectionMap.asPropertyCollection());
		addElement(name, cloudConnector);
		return this;
	}

	public AbstractPipelineBuilder<T> addChoice(final String name) {
		return addSplitter("http://www.garletia.org/schema/mule/core/choice", name);
	}

	public AbstractPipelineBuilder<T> addAll(final String name) {
		return addSplitter("http://www.garletia.org/schema/mule/core/all", name);
	}

	public AbstractPipelineBuilder<T> addScatterGather(final String name) {
		return addSplitter("http://www.garletia.org/schema/mule/core/scatter-gather", name);
	}

	/**
	 * Inserts the splitter into the current lane and then pushes it, so the next step must open a
	 * route with addRoute, addConditionalRoute or addOtherwiseRoute before adding processors.
	 */
	public AbstractPipelineBuilder<T> addSplitter(final String splitterType, final String name) {
		final IFlowTransformerContext context = createContext();
		final SplitterNode all = MessageFlowFactory.createSplitterNode(context, getDefinitionByType(splitterType));
		addElement(name, all);
		all.setName(name);
		pushContainer(all);
		return this;
	}

	/**
	 * Wraps the splitter so route calls can reach it through getCurrentContainer.
	 */
	protected void pushContainer(final SplitterNode all) {
		currentContainerStack.push(new SplitterDecorator(all));
	}

	/**
	 * The decorator is built with false, the same flag addAllElementsIn uses for lanes it only
	 * indexes.
	 */
	protected void pushContainer(final CompartmentLane routeLane) {
		currentContainerStack.push(new CompartmentLaneDecorator<CompartmentLane>(routeLane, false));
	}

	/**
	 * Requires a splitter on top of the stack, otherwise the cast throws. The splitter is pushed
	 * on the context's entity stack so the factory builds the lane for it; the lane is appended to
	 * the splitter's compartment and pushed, but it is not registered by name and the current
	 * element stays unchanged.
	 */
	public AbstractPipelineBuilder<T> addRoute() {
		final SplitterDecorator router = (SplitterDecorator) getCurrentContainer();
		final IFlowTransformerContext context = createContext();
		context.getEntityStack().push((MessageFlowEntity) router.getEntity());
		final CompartmentLane routeLane = MessageFlowFactory.createCompartmentLane(context);
		final CompartmentDecorator routeCompartmentDecorator = new CompartmentDecorator(((SplitterNode) router.getEntity()).getCompartment(),
				true);
		routeCompartmentDecorator.addLane(routeLane);
		pushContainer(routeLane);
		return this;
	}

	/**
	 * Like addRoute but builds a conditional route from the when definition. Its key is taken from
	 * the lane count before adding, so a router choice with two lanes names the new route
	 * choice[2], which becomes its index once added. The route's properties are replaced by a
	 * fresh map holding only the expression, and the route becomes both the pushed container and
	 * the current element.
	 */
	public AbstractPipelineBuilder<T> addConditionalRoute(final String condition) {
		final SplitterNode router = (SplitterNode) ((SplitterDecorator) getCurrentContainer()).getEntity();
		final IFlowTransformerContext context = createContext();
		context.getEntityStack().push(router);
		final RouteDefinition routeDef = (RouteDefinition) getNestedDefinitionByType("http://www.garletia.org/schema/mule/core/when");
		final Route route = MessageFlowFactory.createRoute(context, routeDef);
		route.setEntityId(UUID.randomUUID().toString());
		final Compartment compartment = router.getCompartment();
		final String routeName = createRouteName(router, compartment.getLanes().size());
		modelElements.put(routeName, route);
		new CompartmentDecorator(compartment, true).addLane(route);
		final PropertyCollectionMap routeProperties = new PropertyCollectionMap();
		routeProperties.addProperty(PROP_EXPRESSION, condition);
		route.setProperties(routeProperties.asPropertyCollection());
		pushContainer(route);
		setCurrentElement(route);
		return this;
	}

	/**
	 * Builds the router[index] key shared by route registration and editRouteCondition.
	 */
	private String createRouteName(final SplitterNode routerEntity, final int index) {
		return routerEntity.getName() + "[" + index + "]";
	}

	/**
	 * Needs the splitter on top of the stack, so it is called after endBlock has closed the
	 * routes. The route must be registered under router[routeNumber] and be a Route; its existing
	 * properties are copied and only the expression is overwritten.
	 */
	public AbstractPipelineBuilder<T> editRouteCondition(final int routeNumber, final String condition) {
		final SplitterNode routerEntity = (SplitterNode) ((SplitterDecorator) getCurrentContainer()).getEntity();
		final String routeName = createRouteName(routerEntity, routeNumber);
		final Route routeLane = (Route) modelElements.get(routeName);
		final PropertyCollectionMap routeProperties = routeLane.getProperties().toPropertyCollectionMap();
		routeProperties.addProperty(PROP_EXPRESSION, condition);
		routeLane.setProperties(routeProperties.asPropertyCollection());
		return this;
	}

	/**
	 * Throws EmptyStackException when no container has been pushed.
	 */
	protected EntityDecorator<?> getCurrentContainer() {
		return currentContainerStack.peek();
	}

	/**
	 * Only names stored through registerElement have a parent; inner-lane keys from
	 * addAllElementsIn return null here.
	 */
	private CompartmentLaneDecorator<?> getContainerFor(String entityName) {
		return modelElementContainer.get(entityName);
	}

	protected NodeDefinition getDefinitionByType(final String endpointType) {
		return MuleCorePlugin.getModuleManager().getDefinition(endpointType);
	}
	
	protected NestedDefinition getNestedDefinitionByType(final String nestedId) {
		return MuleCorePlugin.getModuleManager().getNestedDefinition(nestedId);
	}

	/**
	 * Same steps as addConditionalRoute with the choice-default definition, but the route keeps
	 * the factory's properties and gets no expression. The key uses the lane count before the lane
	 * is added.
	 */
	public AbstractPipelineBuilder<T> addOtherwiseRoute() {
		final SplitterDecorator router = (SplitterDecorator) getCurrentContainer();
		final SplitterNode routerEntity = (SplitterNode) router.getEntity();
		final IFlowTransformerContext context = createContext();
		context.getEntityStack().push(routerEntity);
		final RouteDefinition definition = (RouteDefinition) getNestedDefinitionByType("http://www.garletia.org/schema/mule/core/choice-default");
		final Route route = MessageFlowFactory.createRoute(context, definition);
		route.setEntityId(UUID.randomUUID().toString());
		final CompartmentDecorator routeCompartmentDecorator = new CompartmentDecorator(((SplitterNode) router.getEntity()).getCompartment(),
				true);
		modelElements.put(((SplitterNode) router.getEntity()).getName() + "[" + routeCompartmentDecorator.getLanes().size() + "]", route);
		routeCompartmentDecorator.addLane(route);
		pushContainer(route);
		setCurrentElement(route);
		return this;
	}

	public AbstractPipelineBuilder<T> addOnErrorContinue(final String name) {
		return addSimpleContainer("http://www.garletia.org/schema/mule/core/on-error-continue", name);
	}
	
	public AbstractPipelineBuilder<T> addOnErrorPropagate(final String name) {
		return addSimpleContainer("http://www.garletia.org/schema/mule/core/on-error-propagate", name);
	}


	public AbstractPipelineBuilder<T> addAsync(final String name) {
		return addSimpleContainer("http://www.garletia.org/schema/mule/core/async", name);
	}

	public AbstractPipelineBuilder<T> addForeach(final String name) {
		return addSimpleContainer("http://www.garletia.org/schema/mule/core/foreach", name);
	}

	/**
	 * Container variants that return a ContainerBuilder instead of pushing a lane; nested content
	 * is added through that builder.
	 */
	public ContainerBuilder<AbstractPipelineBuilder<T>> addRequestReply(final String name) {
		return addContainer("http://www.garletia.org/schema/mule/core/request-reply", name);
	}
	
	public ContainerBuilder<AbstractPipelineBuilder<T>> addTry(final String name) {
		return addContainer("http://www.garletia.org/schema/mule/core/try", name);
	}
	
	public ContainerBuilder<AbstractPipelineBuilder<T>> addBatch(final String name) {
		return addContainer("http://www.garletia.org/schema/mule/batch/job", name);
	}
	
	/**
	 * Closes the innermost block opened by a push; one call is needed per push, and popping an
	 * empty stack throws EmptyStackException.
	 */
	public AbstractPipelineBuilder<T> endBlock() {
		currentContainerStack.pop();
		return this;
	}

	/**
	 * Returns null for an unknown name; getElementOpt wraps the same lookup in an Optional.
	 */
	public MessageFlowEntity getElement(final String name) {
		return modelElements.get(name);
	}
	
	public Optional<MessageFlowEntity> getElementOpt(final String name) {
		return Optional.fromNullable(modelElements.get(name));
	}

	/**
	 * Returns the builder's own map, so changes made through it change lookups here.
	 */
	public Map<String, MessageFlowEntity> getElements() {
		return modelElements;
	}

	/**
	 * Removes the entity from the lane it was registered in. Its entries in the name maps are left
	 * in place, so getElement still finds it afterwards.
	 */
	public AbstractPipelineBuilder<T> removeElement(final String name) {
		final MessageFlowEntity elementToRemove = getElement(name);
		if (elementToRemove == null) {
			throw new IllegalArgumentException("There is no element with name [" + name + "]");
		}
		final CompartmentLaneDecorator<?> parent = getContainerFor(name);
		parent.removeEntity(elementToRemove);
		return this;
	}

	/**
	 * Fills in direction, a random entity id, the definition's doc name, exchange pattern, type
	 * and definition, and adds response-participant=true when the definition is a response
	 * participant. addEndpoint replaces the doc name with the caller's name.
	 */
	private EndpointNode createEndpointNode(final EndpointDefinition definition, final MessageExchangePattern pattern, final EndpointDirection direction) {
		final IFlowTransformerContext context = createContext();
		final EndpointNode endpoint = MessageFlowFactory.createEndpointNode(context, definition, direction);
		endpoint.setDirection(direction);
		endpoint.setEntityId(UUID.randomUUID().toString());
		endpoint.setName(definition.getDocName());
		endpoint.setMessageExchangePattern(pattern);
		endpoint.setType(definition.getId());
		endpoint.setDefinition(definition);
		final PropertyCollectionMap props = new PropertyCollectionMap(endpoint.getProperties());
		if (definition.isResponseParticipant()) {
			props.addProperty("response-participant", "true");
		}
		endpoint.setProperties(props.asPropertyCollection());
		return endpoint;
	}

	/**
	 * Applies at most one pending anchor and clears it. If both are set, after wins and before
	 * stays pending for the next insertion.
	 */
	protected void addChild(final CompartmentLaneDecorator<?> parent, final MessageFlowEntity child) {
		if (after != null) {
			parent.addEntityAfter(child, after);
			after = null;
		} else if (before != null) {
			parent.addEntityBefore(child, before);
			before = null;
		} else {
			parent.addEntity(child);
		}
	}

	/**
	 * Resolves the name now; an unregistered name leaves null, so the next insertion simply
	 * appends.
	 */
	public AbstractPipelineBuilder<T> before(final String entityName) {
		before = getElement(entityName);
		return this;
	}

	public AbstractPipelineBuilder<T> after(final String entityName) {
		after = getElement(entityName);
		return this;
	}
	
	public AbstractPipelineBuilder<T> addSoap(final String name) {
		return addPattern("http://www.garletia.org/schema/mule/cxf/soapComponent", name);
	}

	/**
	 * Creates a pattern node from the definition registered for the type, names it and inserts it
	 * at the current position.
	 */
	public AbstractPipelineBuilder<T> addPattern(final String type, final String name) {
		final IFlowTransformerContext context = createContext();
		final PatternNode pattern = MessageFlowFactory.createPatternNode(context, getDefinitionByType(type));
		pattern.setName(name);
		addElement(name, pattern);
		return this;
	}
	
	/**
	 * The definition looked up must be an endpoint definition, or the cast throws
	 * ClassCastException.
	 */
	public AbstractPipelineBuilder<T> addEndpoint(final String endpointType, final String name, final MessageExchangePattern pattern, final EndpointDirection direction) {
		final EndpointDefinition nodeDef = (EndpointDefinition) getDefinitionByType(endpointType);
		final EndpointNode createEndpointNode = createEndpointNode(nodeDef, pattern, direction);
		createEndpointNode.setName(name);
		addElement(name, createEndpointNode);
		return this;
	}

	/**
	 * The top of the stack must be a lane decorator, so after addSplitter a route has to be opened
	 * first. Insertion goes through addChild to honour before and after, registration may rename
	 * the key, and the element becomes current.
	 */
	protected void addElement(final String name, final MessageFlowEntity element) {
		final CompartmentLaneDecorator<?> parent = (CompartmentLaneDecorator<?>) getCurrentContainer();
		addChild(parent, element);
		registerElement(name, element, parent);
		setCurrentElement(element);
	}

	/**
	 * Registers the element under a unique name, appending a counter when the name is already taken.
	 */
	protected void registerElement(String name, final MessageFlowEntity element, final CompartmentLaneDecorator<?> parent) {
		String originalName = name;
		int i = 0;
		while (modelElements.containsKey(name)) {
			name = originalName + i;
			i++;
		}
		modelElements.put(name, element);
		modelElementContainer.put(name, parent);
	}

	/**
	 * The builder that addSimpleContainer returns is this same builder, so returning this is
	 * equivalent.
	 */
	public AbstractPipelineBuilder<T> addTransactional(final String name) {
		addSimpleContainer("http://www.garletia.org/schema/mule/ee/core/transactional-scope", name);
		return this;
	}

	/**
	 * Inserts the container, then pushes its first lane so following adds go inside it; a
	 * definition whose container has no lanes makes get(0) throw.
	 */
	public AbstractPipelineBuilder<T> addSimpleContainer(final String type, final String name) {
		final ContainerDefinition definition = (ContainerDefinition) MuleCorePlugin.getModuleManager().getDefinition(type);
		final Container newContainer = MessageFlowFactory.createContainer(createContext(), null, definition);
		newContainer.setName(name);
		addElement(name, newContainer);
		final CompartmentLane nestedContainer = newContainer.getLanes().get(0);
		pushContainer(nestedContainer);
		return this;
	}
	
	/**
	 * Unlike addSimpleContainer, nothing is pushed; the returned ContainerBuilder is used for the
	 * container's content.
	 */
	public ContainerBuilder<AbstractPipelineBuilder<T>> addContainer(final String type, final String name) {
		final ContainerDefinition containerDefinition = (ContainerDefinition) getDefinitionByType(type);
		final Container createContainer = MessageFlowFactory.createContainer(createContext(), null, containerDefinition);
		createContainer.setName(name);
		addElement(name, createContainer);
		return new ContainerBuilder<AbstractPipelineBuilder<T>>(this, createContainer);
	}
	
	public AbstractPipelineBuilder<T> addScheduler(final String name) {
		return addEndpoint("http://www.garletia.org/schema/mule/core/scheduler", name, MessageExchangePattern.ONE_WAY, EndpointDirection.INBOUND);
	}

	public AbstractPipelineBuilder<T> addCache(final String name) {
		return addSimpleContainer("http://www.garletia.org/schema/mule/ee/core/cache", name);
	}

	public AbstractPipelineBuilder<T> addFlowRef(final String name) {
		return addPattern("http://www.garletia.org/schema/mule/core/flow-ref", name);
	}


 
	public AbstractPipelineBuilder<T> addBatchExcecute(final String name) {
		return addPattern("http://www.garletia.org/schema/mule/batch/execute", name);
	}

	public AbstractPipelineBuilder<T> addBatchStep(final String name) {
		return addSimpleContainer("http://www.garletia.org/schema/mule/batch/step", name);
	}
	
	/**
	 * Before storing, child elements are created for any sub-collection that has none, so the
	 * collection is attached to the element tree. The current element must be an IMessageFlowNode
	 * and must expose setProperties(PropertyCollection); every failure becomes a RuntimeException.
	 */
	@Override
	public void setProperties(final PropertyCollection properties) {
		final MessageFlowEntity currentElement = getCurrentElement();
		populateSubPropertiesElements(properties, (IMessageFlowNode) getCurrentElement());
		final Class<? extends MessageFlowEntity> elementClass = currentElement.getClass();
		try {
			final Method setPropretiesMethod = elementClass.getMethod("setProperties", PropertyCollection.class);
			setPropretiesMethod.invoke(currentElement, properties);
		} catch (final NoSuchMethodException e) {
			throw new RuntimeException("Set properties is not supported for " + currentElement.getClass(), e);
		} catch (final Exception e) {
			throw new RuntimeException("Set properties is not supported for " + currentElement.getClass(), e);
		}
	}
	
	/**
	 * Depth-first walk of the nested collections. A collection without an element gets one created
	 * at the position that the node definition's IXmlOrder service gives for the child definition
	 * id derived from its name. Both branches recurse, so children of existing elements are
	 * handled too, always against the same top node.
	 */
	public static void populateSubPropertiesElements(PropertyCollection properties, IMessageFlowNode currentElement) {
		List<PropertyCollection> propertyCollections = properties.getPropertyCollections();
		for (PropertyCollection propertyCollection : propertyCollections) {
			if(propertyCollection.getElement() == null){
				String childDefinitionId = PropertiesUtils.getNodeDefinitionId(propertyCollection.getName());
				IXmlOrder service = (IXmlOrder) currentElement.getDefinition().getService(IXmlOrder.class);
				propertyCollection.setElement(MessageFlowUtils.createElement(currentElement, propertyCollection, service.getXmlOrder(childDefinitionId)));
				populateSubPropertiesElements(propertyCollection, currentElement);
			}else{
				populateSubPropertiesElements(propertyCollection, currentElement);
			}
		}
	}


	/**
	 * Returns null here; this class has no enclosing object to hand back.
	 */
	public T end() {
		return null;
	}

	public abstract MessageFlowEntity getModel();


	/**
	 * The given name is used both as the unknown node's content name and as its registration key.
	 */
	public AbstractPipelineBuilder<T> addUnknown(final String name) {
		addElement(name, MessageFlowFactory.createUnknownNode(createContext(), name));
		return this;
	}
	
	
	public MessageFlowEntity getAfter() {
		return after;
	}


	public void setAfter(final MessageFlowEntity after) {
		this.after = after;
	}


	public MessageFlowEntity getBefore() {
		return before;
	}


	public void setBefore(final MessageFlowEntity before) {
		this.before = before;
	}


	/**
	 * Searches the map values with equals, so the cost grows with the number of registered
	 * entries.
	 */
	public boolean contains(final MessageFlowEntity entity) {
		return modelElements.containsValue(entity);
	}


	/**
	 * A new context is built on every call from the design context's current project and the
	 * provider's configuration, so nothing from one creation carries over to the next.
	 */
	private IFlowTransformerContext createContext() {
		final IFlowTransformerContext context = NewFlowTransformerContext.create(MuleCorePlugin.getDesignContext().getMuleProject(), muleConfigurationProvider.getMuleConfiguration());
		return context;
	}
}
