/*
 * Builds and edits a Mule configuration model through a fluent DSL. One constructor creates a new
 * configuration from an empty application config document. The other wraps an existing decorator
 * and fills the builder registries by calling reload. Three name-keyed maps hold builders for
 * flows and sub-flows, for other containers (exception strategies included), and for global
 * elements. The add methods create model objects through MessageFlowFactory and attach them to the
 * decorator, while the edit and get methods look builders up by name. Property editing uses
 * reflection on the current element's getProperties and setProperties, so it works for any entity
 * class that exposes those public methods.
 */
package org.mule.tooling.ui.modules.core.dsl;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMDocument;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.mule.tooling.core.ModelUtils;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.cache.MuleConfigurationUtils;
import org.mule.tooling.core.dom.DOMFactory;
import org.mule.tooling.core.generator.IFlowTransformerContext;
import org.mule.tooling.core.generator.NewFlowTransformerContext;
import org.mule.tooling.core.io.IMuleResources;
import org.mule.tooling.core.model.MuleProjectKind;
import org.mule.tooling.core.runtime.server.ISchemaLocationLookup;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.GlobalElement;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MessageFlowFactory;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.decorator.MuleConfigurationDecorator;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.model.module.ContainerDefinition;
import org.mule.tooling.model.module.GlobalDefinition;
import org.mule.tooling.model.module.NodeDefinition;
import org.w3c.dom.Document;

public class MuleConfigurationBuilder extends MessageFlowEntityBuilder implements IPropertyCollectionAware {

	private MuleConfigurationDecorator config;
	/**
	 * Flow and sub-flow builders keyed by container name; a later entry with the same name
	 * replaces the earlier one.
	 */
	private Map<String,AbstractFlowBuilder> flowBuilders = new HashMap<String, AbstractFlowBuilder>();
	/**
	 * Builders for every container that is not a flow or sub-flow, including exception strategies,
	 * keyed by name.
	 */
	private Map<String,ContainerBuilder<?>> containerBuilders = new HashMap<String, ContainerBuilder<?>>();
	private Map<String,GlobalElementBuilder> globalElementBuilders = new HashMap<String, GlobalElementBuilder>();

	/**
	 * The provider is not passed to super here because it needs the configuration model, which is
	 * built from the DOM below. A blank name, or one not ending in ".xml", gives the DOM model the
	 * id "config.xml", but the configuration itself keeps the raw name: "orders" yields DOM id
	 * "config.xml" and configuration name "orders". An IOException while building the DOM is
	 * rethrown unchecked.
	 */
	public MuleConfigurationBuilder(String name, String description,ISchemaLocationLookup schemaLocationLookup) {
		super(null);
		IDOMDocument domDocument;
		try {
			IDOMModel domModel = MuleConfigurationUtils.getDomModel(CoreUtils.getEmptyConfigContents(MuleProjectKind.APPLICATION, true), StringUtils.isBlank(name) || !name.endsWith(".xml") ? "config.xml" : name, IMuleResources.DEFAULT_CHARSET);
			domDocument = domModel.getDocument();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		MuleConfiguration configModel = new MuleConfiguration(DOMFactory.from((Document) domDocument, schemaLocationLookup));
		configModel.setName(name);
		configModel.setDescription(description);
		// A random UUID gives each newly built configuration its own entity id.
		configModel.setEntityId(UUID.randomUUID().toString());
		config = new MuleConfigurationDecorator(configModel);
		// Assigned after the fact, because super(null) ran before the configuration existed.
		muleConfigurationProvider = new DSLMuleConfigurationProvider((MuleConfiguration) config.getEntity());
		// The configuration becomes the current element, so usingProperties and setProperties act
		// on it until another element is selected.
		setCurrentElement(configModel);
	}
	/**
	 * Wraps an existing configuration. Its provider can go straight to super, and reload then
	 * builds builders for everything already in it.
	 */
	public MuleConfigurationBuilder(MuleConfigurationDecorator config) {
		super(new DSLMuleConfigurationProvider( (MuleConfiguration) config.getEntity()));
		this.config = config;
		reload();
	}
	
	/**
	 * Rebuilds all three maps from the configuration's current contents, so builders made earlier
	 * by add calls are replaced by fresh ones. Each container is classified in order: flow, then
	 * sub-flow, then exception strategy, then generic container. The first match decides which map
	 * and builder class it gets. Ends by pointing the current element back at the configuration.
	 */
	public void reload() {
		clear();
		List<Container> flows = getConfig().getFlows();
		// Only entries that are Container instances are kept, so the casts in the builders below
		// hold.
		List<Container> filterByType = CoreUtils.filterByType(flows, Container.class);
		for (Container container : filterByType) {
			if (ModelUtils.isFlow(container)) {
				getFlowBuilders().put(container.getName(), new FlowBuilder(this,container));
			} else if (ModelUtils.isSubflow(container)) {
				getFlowBuilders().put(container.getName(), new SubFlowBuilder(this,container));
			} else if (MessageFlowUtils.isExceptionStrategy(container)) {
				getContainerBuilders().put(container.getName(), new ExceptionStrategyBuilder(this,container));				
			} else {
				getContainerBuilders().put(container.getName(), new ContainerBuilder(this,container));			
			}
		}
		List<IMessageFlowEntity> globalEntries = ((MuleConfiguration) getConfig().getEntity()).getGlobalEntries();
		// Global entries that are not GlobalElement instances get no builder.
		List<GlobalElement> globalElements = CoreUtils.filterByType(globalEntries, GlobalElement.class);
		for (GlobalElement globalElement : globalElements) {
			getGlobalElementBuilders().put(globalElement.getName(), new GlobalElementBuilder(this, globalElement));
		}
		setCurrentElement((MessageFlowEntity) getConfig().getEntity());
	}

	private void clear() {
		getFlowBuilders().clear();
		getContainerBuilders().clear();
		getGlobalElementBuilders().clear();
	}
	
	/**
	 * The FlowBuilder creates its own model from the name; doAddFlow attaches it and registers the
	 * builder under the model's name.
	 */
	public FlowBuilder addFlow(String name) {
		FlowBuilder flowBuilder = new FlowBuilder(this,name);
		doAddFlow(flowBuilder);
		return flowBuilder;
	}

	protected NodeDefinition getDefinitionByType(String type) {
		return MuleCorePlugin.getModuleManager().getDefinition(type);
	}

	/**
	 * The type must resolve to a ContainerDefinition, or the cast fails. The transformer context
	 * uses the design context's current project. The builder is registered under the given name,
	 * replacing any container builder already stored under it.
	 */
	public ContainerBuilder<MuleConfigurationBuilder> addContainer(String name,String type) {
		ContainerDefinition containerDefinition = (ContainerDefinition) getDefinitionByType(type);
		IFlowTransformerContext context = NewFlowTransformerContext.create(MuleCorePlugin.getDesignContext().getMuleProject(),
				(MuleConfiguration) config.getEntity());
		Container createContainer = MessageFlowFactory.createContainer(context, (MuleConfiguration) getConfig().getEntity(), containerDefinition);
		createContainer.setName(name);
		ContainerBuilder<MuleConfigurationBuilder> containerBuilder = new ContainerBuilder<MuleConfigurationBuilder>(this, createContainer);
		config.addFlow(createContainer);
		getContainerBuilders().put(name, containerBuilder);
		return containerBuilder;
	}
	
	public AbstractFlowBuilder addSubFlow(String name) {
		AbstractFlowBuilder flowBuilder = new SubFlowBuilder(this,name);
		doAddFlow(flowBuilder);
		return flowBuilder;
	}

	/**
	 * Returns null for unknown names; a known flow has edit() called on it before it is returned.
	 */
	public AbstractFlowBuilder editFlow(String name) {
		AbstractFlowBuilder flowBuilder = getFlowBuilders().get(name);
		if (flowBuilder == null) {
			return null;
		} else {
			flowBuilder.edit();
		}
		return flowBuilder;
	}

	/**
	 * Unlike editFlow, this calls no edit method and returns null for unknown names.
	 */
	public ContainerBuilder<?> editContainer(String name) {
		return getContainerBuilders().get(name);
	}

	/**
	 * Looks only in the flow map, so exception strategies and other containers are not found here.
	 */
	public Container getFlow(String name) {
		AbstractFlowBuilder flowBuilder = getFlowBuilders().get(name);
		return flowBuilder == null ? null : (Container) flowBuilder.getModel();
	}

	public Container getContainer(String name) {
		ContainerBuilder<?> containerBuilder = getContainerBuilders().get(name);
		return containerBuilder == null ? null : (Container) containerBuilder.getModel();
	}

	/**
	 * Shortcut for addGlobalElement with the fixed HTTP connector type id.
	 */
	public GlobalElementBuilder addHttpGlobalElement(String name) {
		return addGlobalElement("http://www.garletia.org/schema/mule/http/connector", name);
	}

	/**
	 * The type is resolved to a GlobalDefinition, and the new element starts with an empty
	 * PropertyCollection so later property editing has one to work on. The returned builder is not
	 * put into the global element map, so editGlobalElement and getGlobalElement find the element
	 * only after reload.
	 */
	public GlobalElementBuilder addGlobalElement(String type, String name) {
		GlobalDefinition globalElementDefinition = getGlobalDefinition(type);
		IFlowTransformerContext context = NewFlowTransformerContext.create(MuleCorePlugin.getDesignContext().getMuleProject(),
				(MuleConfiguration) config.getEntity());
		GlobalElement createGlobalElement = MessageFlowFactory.createGlobalElement(context, globalElementDefinition);
		createGlobalElement.setName(name);
		createGlobalElement.setProperties(new PropertyCollection());
		config.addGlobal(createGlobalElement);
		return new GlobalElementBuilder(this, createGlobalElement);
	}

	protected GlobalDefinition getGlobalDefinition(String endpointType) {
		return (GlobalDefinition) MuleCorePlugin.getModuleManager().getGlobalDefinition(endpointType);
	}

	/**
	 * Unknown names raise IllegalArgumentException rather than returning null as editFlow does.
	 */
	public GlobalElementBuilder editGlobalElement(String name) {
		GlobalElementBuilder globalElement = getGlobalElementBuilders().get(name);
		if (globalElement == null) {
			throw new IllegalArgumentException("Global element with name '" + name + "' is not defined");
		} else {
			return globalElement;
		}
	}

	/**
	 * Removes the element's model from the configuration and returns this builder for chaining;
	 * unknown names raise IllegalArgumentException.
	 */
	public MessageFlowEntityBuilder removeGlobalElement(String name) {
		GlobalElementBuilder globalElement = getGlobalElementBuilders().get(name);
		if (globalElement == null) {
			throw new IllegalArgumentException("Global element with name '" + name + "' is not defined");
		} else {
			config.removeGlobal(globalElement.getModel());
		}
		return this;
	}

	/**
	 * Reflectively calls the current element's public no-argument getProperties. Any failure is
	 * wrapped in a RuntimeException naming the element class, including a missing method or a
	 * non-PropertyCollection result. The map builder gets this builder as its target and no
	 * parent, so its endProperties writes back through setProperties below.
	 */
	public PropertyCollectionMapBuilder<MuleConfigurationBuilder> usingProperties() {
		try {
			Class<? extends MessageFlowEntity> elementClass = getCurrentElement().getClass();
			Method getPropretiesMethod = elementClass.getMethod("getProperties", new Class[] {});
			PropertyCollection propertyCollection = (PropertyCollection) getPropretiesMethod.invoke(getCurrentElement());
			return new PropertyCollectionMapBuilder<MuleConfigurationBuilder>(new PropertyCollectionMap(propertyCollection), this, null);
		} catch (Exception e) {
			throw new RuntimeException("Set properties is not supported for " + getCurrentElement().getClass(), e);
		}
	}

	@Override
	public void setProperties(PropertyCollection properties) {
		// This cast to IMessageFlowNode sits outside the try, so a failed cast is not wrapped like
		// the reflection errors.
		AbstractPipelineBuilder.populateSubPropertiesElements(properties, (IMessageFlowNode) getCurrentElement());
		Class<? extends MessageFlowEntity> elementClass = getCurrentElement().getClass();
		try {
			// Looks up a public setProperties(PropertyCollection) on the element's runtime class;
			// a missing method ends in the wrapped RuntimeException.
			Method setPropretiesMethod = elementClass.getMethod("setProperties", PropertyCollection.class);
			setPropretiesMethod.invoke(getCurrentElement(), properties);
		} catch (Exception e) {
			throw new RuntimeException("Set properties is not supported for " + getCurrentElement().getClass(), e);
		}
	}

	
	/**
	 * Attaches the model before registering, keyed by the model's own name rather than a name
	 * passed in.
	 */
	private void doAddFlow(AbstractFlowBuilder flow) {
		config.addFlow(flow.getModel());
		getFlowBuilders().put(flow.getModel().getName(), flow);
	}

	public MuleConfigurationDecorator getConfig() {
		return config;
	}

	/**
	 * Shortcut for addContainer with the fixed batch job type id.
	 */
	public ContainerBuilder<MuleConfigurationBuilder> addBatch(String name) {
		return addContainer(name, "http://www.garletia.org/schema/mule/batch/job");
	}
	
	/**
	 * Returns the live map, which reload and the add methods mutate in place.
	 */
	public Map<String, ContainerBuilder<?>> getContainerBuilders() {
		return containerBuilders;
	}
	
	public Map<String, AbstractFlowBuilder> getFlowBuilders() {
		return flowBuilders;
	}
	
	public Map<String, GlobalElementBuilder> getGlobalElementBuilders() {
		return globalElementBuilders;
	}

	/**
	 * The name must already be registered; the map lookup result is dereferenced without a null
	 * check.
	 */
	public MessageFlowEntity getGlobalElement(String elementName) {
		return ((GlobalElementBuilder)getGlobalElementBuilders().get(elementName)).getModel();
	}

}
