/*
 * Generates the XML element for a container node. generate creates an element with the configured
 * name and copies across, as plain attributes, the properties that the component meta reports as
 * unknown for the current server version. It then emits the declared attributes and nested
 * containers in one sorted pass. Attribute helpers fill the element themselves, while nested
 * containers go back to the shared MuleConfigurationXmlGenerator. The meta is read as a service
 * registered on the node definition.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import javax.xml.namespace.QName;

import org.dom4j.Namespace;
import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.core.generator.IContainerXmlGenerator;
import org.mule.tooling.core.generator.IFlowTransformerContext;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.IReadOnlyProperty;
import org.mule.tooling.model.messageflow.IReadOnlyPropertyCollection;
import org.mule.tooling.model.messageflow.MuleConfigurationXmlGenerator;
import org.mule.tooling.model.messageflow.NestedContainer;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.model.module.NodeDefinition;
import org.osgi.framework.Version;

public class ContainerXmlGenerator implements IContainerXmlGenerator {

	/**
	 * Fixed at construction, so every container handled by this instance gets the same element
	 * name.
	 */
	private QName name;

	public ContainerXmlGenerator(QName name) {
		this.name = name;
	}

	@Override
	public IElementWrapper generate(Container container, NodeDefinition nodeDefinition, IFlowTransformerContext context,
			MuleConfigurationXmlGenerator xmlGenerator) {
		IReadOnlyPropertyCollection collection = container.getProperties();
		IElementWrapper createdElement = context.getDocumentWrapper().createElement(name);
		AbstractComponentMeta abstractComponentMeta = getComponentMeta(nodeDefinition);
		// Unknown properties are added as attributes before the declared attributes and children
		// are processed.
		processUnknown(nodeDefinition, context, collection, createdElement);
		processChildElements(context, container, collection, abstractComponentMeta, createdElement,
				xmlGenerator);
		return createdElement;
	}

	private void processUnknown(NodeDefinition nodeDefinition, IFlowTransformerContext context,
			IReadOnlyPropertyCollection collection, IElementWrapper createdElement) {
		List<IReadOnlyProperty> properties = collection.getProperties();
		for (IReadOnlyProperty prop : properties) {
			// The meta and the version are looked up again for each property; both depend only on
			// the arguments.
			if (getComponentMeta(nodeDefinition).isUnknownProperty(collection, prop,
					getCurrentVersion(context))) {
				createdElement.addAttribute(new QName(prop.getName()), prop.getValue());
			}
		}
	}

	public AbstractComponentMeta getComponentMeta(NodeDefinition nodeDefinition) {
		return (AbstractComponentMeta) nodeDefinition.getService(AbstractComponentMeta.class);
	}

	public Version getCurrentVersion(IFlowTransformerContext context) {
		IServerDefinition serverDefinition = CoreUtils.getServerDefinition(context);
		// The server version string is parsed as an OSGi Version, which throws
		// IllegalArgumentException if it is malformed.
		return new Version(serverDefinition.getVersion());
	}

	private void processChildElements(IFlowTransformerContext context, Container messageFlowNode,
			IReadOnlyPropertyCollection collection, AbstractComponentMeta abstractComponentMeta,
			IElementWrapper element, MuleConfigurationXmlGenerator xmlGenerator) {
		List<Object> allModelAttributes = new ArrayList<Object>();
		// This version picks which attributes of each category apply when the child list is built.
		Version currentVersion = new Version(context.getMuleProject().getServerDefinition().getVersion());
    	PropertyCollectionMap map = new PropertyCollectionMap(collection);
		for (AttributeCategory modelAttribute : abstractComponentMeta.getAttributeCategoryMap().values()) {
			List<AttributeHelper> attributes = modelAttribute.getAttributes(currentVersion);
			allModelAttributes.addAll(attributes);
		}
		// Attributes and nested containers go into one list so the comparator can interleave them
		// in XML order.
		allModelAttributes.addAll(messageFlowNode.getNestedContainers());
		Collections.sort(allModelAttributes, new XmlOrderComparator());
		// One set is shared across every fillElement call in this pass, so each helper sees the
		// entries added by earlier ones.
		HashSet<String> adjustCollectionMap = new HashSet<String>();
		for (Object childElement : allModelAttributes) {
			if (childElement instanceof AttributeHelper) {
				AttributeHelper ah = (AttributeHelper) childElement;
	    		ah.fillElement(element, messageFlowNode, map, context, collection, adjustCollectionMap);
			} else if (childElement instanceof NestedContainer) {
				NestedContainer em = (NestedContainer) childElement;
				// The element is not passed here; the nested container's output is produced by the
				// shared generator from the context.
				xmlGenerator.processNestedContainer(em, context);
			}
		}
	}
	
	@Override
	public List<Namespace> getNamespaces(Container container) {
		// Namespaces come from the meta registered on the container's own definition.
		return getComponentMeta(container.getDefinition()).getNamespaces(container);
	}
}
