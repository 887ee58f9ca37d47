/*
 * Turns message-flow model entities into XML elements of a Mule configuration document.
 * processMessageFlowEntity dispatches through a visitor to per-kind methods. Each of these looks
 * up an XML generator from the entity's definition and lets it build the element, then adds
 * documentation name and description attributes and a generated component id. The context's entity
 * stack is shared state: containers and splitters are pushed before generation, and the route and
 * lane methods peek it to find the enclosing splitter, so a splitter must be processed before its
 * routes. Global elements can also be tied to a wrapper element that is selected or created under
 * the document root.
 */
package org.mule.tooling.model.messageflow;

import javax.xml.namespace.QName;

import org.dom4j.Namespace;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.dom.IAttributeWrapper;
import org.mule.tooling.core.dom.IConfigurableElement;
import org.mule.tooling.core.dom.IDocumentWrapper;
import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.core.dom.INodeListWrapper;
import org.mule.tooling.core.dom.QNameUtils;
import org.mule.tooling.core.generator.IContainerXmlGenerator;
import org.mule.tooling.core.generator.IFlowTransformerContext;
import org.mule.tooling.core.generator.INodeXmlGenerator;
import org.mule.tooling.core.generator.ISplitterXmlGenerator;
import org.mule.tooling.core.generator.MuleNamespaces;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.util.MessageFlowEntityVisitorAdapter;
import org.mule.tooling.model.module.GlobalDefinition;
import org.mule.tooling.model.module.NestedContainerDefinition;
import org.mule.tooling.model.module.NodeDefinition;

public class MuleConfigurationXmlGenerator  {

	/**
	 * Namespace URIs starting with this prefix mark the elements that addComponentId gives a
	 * component id.
	 */
	private static final String PARTIAL_MULESOFT_NAMESPACE_URI = "http://www.garletia.org";

	/**
	 * Pushes the container onto the context's entity stack before generation so nested processing
	 * can peek it, and leaves it there. The generator receives this instance so it can call back
	 * into the other process methods.
	 */
	public IElementWrapper processContainer(Container container, IFlowTransformerContext context) {
		context.getEntityStack().push(container);
		NodeDefinition definition = container.getDefinition();
		IContainerXmlGenerator generator = getContainerXmlGenerator(container, definition);
		IElementWrapper created = generator.generate(container, definition, context, this);
		processDocumentation(created, container);
		addComponentId(created);
	    return created;
	}
	
	/**
	 * Looks up the container generator as a service of the definition; the node argument is not
	 * consulted.
	 */
	public IContainerXmlGenerator getContainerXmlGenerator(IMessageFlowNode node, NodeDefinition definition) {
		return definition.getService(IContainerXmlGenerator.class);
	}
	
	/**
	 * Does nothing for a nested container with no lane entries. For a non-graphical definition the
	 * element is generated here before the lane is processed; a graphical one only gets the lane
	 * step, and processDeferredNestedContainer generates its element separately.
	 */
	public void processNestedContainer(NestedContainer nestedContainer, IFlowTransformerContext context) {
		
		if (!nestedContainer.getCompartmentLaneEntries().isEmpty()) {
			NestedContainerDefinition definition = (NestedContainerDefinition) context.getMuleProject().getModuleManager().getDefinition(nestedContainer.getType());
			if (!definition.isGraphical()) {
				startNestedContainer(nestedContainer, context);
			}
			processCompartmentLane(nestedContainer, context);
		}
	}

	public IElementWrapper processDeferredNestedContainer(NestedContainer nestedContainer, IFlowTransformerContext context) {
		return startNestedContainer(nestedContainer, context);
	}

	/**
	 * Returns null when the generator lookup yields null; unlike startNode it adds no
	 * documentation attributes and no component id.
	 */
	private IElementWrapper startNestedContainer(NestedContainer nestedContainer, IFlowTransformerContext context) {
		IElementWrapper created = null;
		INodeXmlGenerator generator = getGeneratorForNode(nestedContainer);
		if (generator != null) {
			created = generator.generate(nestedContainer, context);
		}
		return created;
	}

	/**
	 * Returns null for any entity that is not a GlobalElement; in both branches the generated
	 * element is returned with documentation and a component id added.
	 */
	public IElementWrapper processGlobalElement(IMessageFlowEntity entity, IFlowTransformerContext context) {
	    if (entity instanceof GlobalElement) {
	    	GlobalElement element = (GlobalElement)entity;
	        IMuleProject muleProject = context.getMuleProject();
	        String versionWithEESign = muleProject.getServerDefinition().getVersionWithEESign();
						GlobalDefinition global = (GlobalDefinition)element.getDefinition();
						INodeXmlGenerator generator = getGeneratorForGlobal(global, element, versionWithEESign);
						// When the global definition names a wrapper local name, the wrapper QName
						// takes the generator's first namespace. The wrapper is found or created
						// under the document root and recorded on the model element, while the
						// method still returns the generated global element itself.
						if (global.getWrapInLocal() != null) {
							String wrapperLocalName = global.getWrapInLocal();
							IDocumentWrapper document = context.getDocumentWrapper();
							// TODO: Not sure if it's a good getNamespaces(...).get(0)
							Namespace namespace = (Namespace) generator.getNamespaces(element).get(0);
							QName wrapperQName = QNameUtils.get(wrapperLocalName, namespace);
							// TODO: Not sure if it's a good document.getRootElement()
							IElementWrapper rootElement = document.getRootElement();
							// Look for the wrapper
							IElementWrapper wrapInElement = selectOrCreateWrapper(wrapperQName, rootElement);
							IElementWrapper newGlobalElement = generator.generate(element, context);
							processDocumentation(newGlobalElement, element);
							addComponentId(newGlobalElement);
							element.setWrapInElement(wrapInElement);
							return newGlobalElement;
						} else {
							IElementWrapper elementWrapper = generator.generate(element, context);
							processDocumentation(elementWrapper, element);
							addComponentId(elementWrapper);
							return elementWrapper;
						}
	    }
	    return null;
	}

	/**
	 * Takes the first child of the root with the wrapper QName, and creates a new element from the
	 * root's document when get(0) yields null.
	 */
	private IElementWrapper selectOrCreateWrapper(QName wrapperQName, IElementWrapper rootElement) {
		IElementWrapper foundWrapperElement;
		INodeListWrapper<IElementWrapper> possibleWrappersElements = rootElement.getChildElements(wrapperQName);
		foundWrapperElement = possibleWrappersElements.get(0);
		if (foundWrapperElement == null) {
			foundWrapperElement = rootElement.getDocument().createElement(wrapperQName);
		}
		return foundWrapperElement;
	}

	
	/**
	 * Skips null elements, elements without a QName, and those that supportsDocNS rejects;
	 * otherwise it writes the name first, then the description.
	 */
	public void processDocumentation(IElementWrapper element, IMessageFlowNode node) {
		if (element != null) {
			QName qName = element.getQName();
			if (qName != null && supportsDocNS(qName, node)) {
				processDocName(element, node);
				processDocDesc(element, node);
			}
		}
	}
	
	/**
	 * A null description leaves the element alone. Example: for a blank "  " description with an
	 * existing attribute, the attribute is removed. For "Logs" against attribute text "Old",
	 * addAttribute overwrites it. For an empty description with no attribute, the else branch adds
	 * an empty attribute.
	 */
	public static void processDocDesc(IElementWrapper element, IMessageFlowNode node) {
		String description = node.getDescription();
		if (description != null) {
			QName descriptionQName = MuleNamespaces.getMuleDoc("description");
			IAttributeWrapper descriptionAttribute = element.getAttribute(descriptionQName);
			if (descriptionAttribute != null  && description.trim().length() == 0) {
				// removeAttribute takes the prefixed string "prefix:description" built from the
				// QName's prefix and local part.
				element.removeAttribute(String.join(":", descriptionQName.getPrefix(), descriptionQName.getLocalPart()));
			} else if (descriptionAttribute == null || !description.equals(descriptionAttribute.getText())) {
				element.addAttribute(descriptionQName, description);
			}
		}
	}

	/**
	 * Writes only when persistsDocName allows it and the stored text differs from the node name;
	 * the name must be non-null for the equals call.
	 */
	private void processDocName(IElementWrapper element, IMessageFlowNode node) {
	    if (persistsDocName(node)) {
	        String name = node.getName();
	        QName nameQName = MuleNamespaces.getMuleDoc("name");
	        IAttributeWrapper nameAttribute = element.getAttribute(nameQName);
	        if(nameAttribute == null || !name.equals(nameAttribute.getText() )) {
	            element.addAttribute(nameQName, name);	
	        }
	    }
	}
	
	/**
	 * Only a local part of "property-placeholder", compared case-insensitively, is excluded; the
	 * node argument is not consulted.
	 */
	public static boolean supportsDocNS(QName qName, IMessageFlowNode node) {
		if (qName == null || qName.getLocalPart().equalsIgnoreCase("property-placeholder")) {
			return false;
		}
		return true;
	}

	/**
	 * Uses the flag on the node's own definition. Without a definition it falls back to the global
	 * definition registered for the node's type in the plugin's module manager.
	 */
	protected boolean persistsDocName(IMessageFlowNode node) {
		boolean persist = true;
		NodeDefinition definition = node.getDefinition();
		if (definition != null) {
		    persist = definition.isUseDocNameAsDisplayName();
		} else {
		    GlobalDefinition global = MuleCorePlugin.getModuleManager().getGlobalDefinition(node.getType());
			persist = global.isUseDocNameAsDisplayName();
		}
		return persist;
	}

	/**
	 * Processes each lane in order and discards their results.
	 */
	public void processCompartment(Compartment compartment, IFlowTransformerContext context) {
	    for (CompartmentLane lane : compartment.getLanes()) {
	    	processCompartmentLane(lane, context);
	    }
	}

	public IElementWrapper processCompartmentLane(CompartmentLane lane, IFlowTransformerContext context) {
		return startCompartmentLane(lane, context);
	}
	
	/**
	 * Requires the top of the entity stack to be a SplitterNode, otherwise the cast throws, and
	 * its pattern's generator to be an ISplitterXmlGenerator. The route definition's XML order is
	 * copied onto the element only when that element is configurable.
	 */
	public IElementWrapper processRoute(Route route, IFlowTransformerContext context) {
		SplitterNode splitter = (SplitterNode)context.getEntityStack().peek();
		ISplitterXmlGenerator sgen = (ISplitterXmlGenerator) getGeneratorForNode(splitter.getPattern());
		IElementWrapper routeElement = sgen.contributeRouteStart(route, context);
		if (routeElement instanceof IConfigurableElement) {
			IConfigurableElement configurable = (IConfigurableElement) routeElement;
			configurable.setXmlOrder(route.getDefinition().getXmlOrder());
		}
		return routeElement;
	}

	/**
	 * Creates a fresh visitor for each call and the entity's accept picks the visit method. The
	 * result stays null for kinds whose visit method does not set it, such as nested containers,
	 * which only run processNestedContainer.
	 */
	public IElementWrapper processMessageFlowEntity(IMessageFlowEntity entity, IFlowTransformerContext context) {
		DefaultMessageFlowEntityVisitorAdapter defaultMessageFlowEntityVisitorAdapter = new DefaultMessageFlowEntityVisitorAdapter(entity, context);
		entity.accept(defaultMessageFlowEntityVisitorAdapter);
		return defaultMessageFlowEntityVisitorAdapter.getResult();
	}

	public IElementWrapper processSplitter(SplitterNode splitterNode, IFlowTransformerContext context) {
		return startSplitterNode(splitterNode, context);
	}

	public IElementWrapper processMessageFlowNode(MessageFlowNode node, IFlowTransformerContext context) {
		return startNode(node, context);
	}

	/**
	 * Returns null unless the top of the stack is a SplitterNode whose pattern generator is a
	 * splitter generator; in that case the lane becomes a route start of that splitter.
	 */
	protected IElementWrapper startCompartmentLane(CompartmentLane lane, IFlowTransformerContext context) {
		IElementWrapper element = null;
		MessageFlowEntity scope = (MessageFlowEntity)context.getEntityStack().peek();
		if (scope instanceof SplitterNode) {
			SplitterNode splitter = (SplitterNode) scope;
			INodeXmlGenerator generator = getGeneratorForNode(splitter.getPattern());
			if (generator instanceof ISplitterXmlGenerator) {
				ISplitterXmlGenerator sgen = (ISplitterXmlGenerator) generator;
				element = sgen.contributeRouteStart(lane, context);
			}
		}
		return element;
	}
	
	/**
	 * Shared path for plain nodes and splitters: generate, then documentation attributes, then the
	 * component id.
	 */
	protected IElementWrapper startNode(MessageFlowNode node, IFlowTransformerContext context) {
		IElementWrapper element = null;
		INodeXmlGenerator generator = getGeneratorForNode(node);
		if (generator != null) {
			element = generator.generate(node, context);
			processDocumentation(element, node);
			addComponentId(element);
		}
		return element;
	}

	/**
	 * Pushes the splitter first so later route and lane processing can peek it. The generated
	 * element is then stored on both the compartment and the pattern, so all three share one XML
	 * element.
	 */
	protected IElementWrapper startSplitterNode(SplitterNode splitterNode, IFlowTransformerContext context) {
		context.getEntityStack().push(splitterNode);
		IElementWrapper element = startNode(splitterNode, context);
		splitterNode.getCompartment().setElement(element);
		splitterNode.getPattern().setElement(element);
	    return element;
	}
	
	/**
	 * An explicit generator class on the definition takes precedence and is instantiated fresh on
	 * every call through its no-argument constructor; otherwise the definition's service is used.
	 * A missing definition or a failed instantiation surfaces as a RuntimeException.
	 */
	public static INodeXmlGenerator getGeneratorForNode(IMessageFlowNode node) {
		String type = node.getType();
		NodeDefinition definition = node.getDefinition();
		if (definition == null) {
			throw new RuntimeException("Unknown node type in " + node.getClass().getName() + ": " + type);
		}
		Class<?> genClass = definition.getXmlGenerator();
		if (genClass == null) {
			return definition.getService(INodeXmlGenerator.class);
		}
		try {
			return (INodeXmlGenerator) genClass.newInstance();
		} catch (InstantiationException | IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Same lookup as getGeneratorForNode, applied to a global definition; the error message names
	 * the element's type.
	 */
	protected INodeXmlGenerator getGeneratorForGlobal(GlobalDefinition definition, GlobalElement element, String version)  {
		if (definition == null) {
			throw new RuntimeException("Unknown global type in " + element.getClass().getName() + ": " + element.getType());
		}
		Class<?> genClass = definition.getXmlGenerator();
		if (genClass == null) {
			return definition.getService(INodeXmlGenerator.class);
		}
		try {
			return (INodeXmlGenerator) genClass.newInstance();
		} catch (InstantiationException | IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Holds the entity and context for the visit methods and collects the element each one
	 * produces in result.
	 */
	private final class DefaultMessageFlowEntityVisitorAdapter extends MessageFlowEntityVisitorAdapter {
		private IElementWrapper result;
		private final IMessageFlowEntity entity;
		private final IFlowTransformerContext context;

		private DefaultMessageFlowEntityVisitorAdapter(
				IMessageFlowEntity entity, IFlowTransformerContext context) {
			this.entity = entity;
			this.context = context;
		}

		@Override
		public void visitContainer(Container container) {
			result = processContainer(container, context);
		}

		@Override
		public void visitNestedContainer(NestedContainer nestedContainer) {
			processNestedContainer(nestedContainer, context);
		}

		@Override
		public void visitSplitterNode(SplitterNode splitterNode) {
			SplitterNode node = (SplitterNode)entity;
			result = processSplitter(node, context);
		}

		@Override
		public void visitUnknownNode(UnknownNode unknownNode) {
			// Unknown nodes are not regenerated; their existing element is returned as is.
			result = unknownNode.getElement();
		}

		@Override
		public void visitCommentNode(CommentContainer commentNode) {
			// Comment nodes are handled the same way, returning the element they already hold.
			result = commentNode.getElement();
		}

		@Override
		public void visitCompartment(Compartment compartment) {
			result = processMessageFlowNode(compartment, context);
		}

		@Override
		public void visitEndpointNode(EndpointNode endpointNode) {
			result = processMessageFlowNode(endpointNode, context);
		}

		@Override
		public void visitPatternNode(PatternNode patternNode) {
			result = processMessageFlowNode(patternNode, context);
		}
		
		public IElementWrapper getResult() {
			return result;
		}
	}
	
	/**
	 * Adds a fresh component id only when the element has none and its namespace URI starts with
	 * the prefix constant, so processing an element again keeps its first id.
	 */
	private void addComponentId(IElementWrapper element) {
		IAttributeWrapper metadataIdAttribute = element.getAttribute(ComponentId.ATTRIBUTE_ID);
		if (metadataIdAttribute == null && isMuleSoftElement(element)) {
			element.addAttribute(ComponentId.ATTRIBUTE_ID, ComponentId.create().toString());
		}
	}

	private boolean isMuleSoftElement(IElementWrapper element) {
		return element.getQName().getNamespaceURI().startsWith(PARTIAL_MULESOFT_NAMESPACE_URI);
	}
}
