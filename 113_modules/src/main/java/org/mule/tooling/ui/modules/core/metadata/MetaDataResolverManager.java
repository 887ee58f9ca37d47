/*
 * Picks the metadata resolver for a message-flow node. It uses a type-to-resolver map built lazily
 * from the platform extension registry, and falls back to built-in resolvers chosen by node kind.
 * getResolver first tries the type id of the node's active mode, then the node type (rewritten for
 * endpoints by parseTypeIfNeeded). If neither matches a registered key, it returns a new fallback
 * resolver instance on each call. Callers normally reach it through the shared getDefault
 * instance.
 */
package org.mule.tooling.ui.modules.core.metadata;

import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.mule.tooling.core.ModelUtils;
import org.mule.tooling.model.messageflow.Compartment;
import org.mule.tooling.model.messageflow.CompartmentLane;
import org.mule.tooling.model.messageflow.EndpointNode;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.NestedContainer;
import org.mule.tooling.model.messageflow.util.IMessageProcessorNode;
import org.mule.tooling.model.module.EndpointDefinition;
import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.ui.modules.core.metadata.resolver.EndpointNodeMetaDataResolver;
import org.mule.tooling.ui.modules.core.metadata.resolver.MessageFlowNodeMetaDataResolver;
import org.mule.tooling.ui.modules.core.metadata.resolver.UnknownMetaDataResolver;
import org.mule.tooling.ui.modules.core.metadata.resolver.VoidContainerMetadataResolver;
import org.mule.tooling.ui.modules.core.metadata.resolver.VoidNodeMetadataResolver;
import org.mule.tooling.ui.modules.core.widgets.meta.AbstractComponentMeta;
import org.mule.tooling.ui.modules.core.widgets.meta.ModeAttribute;

public class MetaDataResolverManager {

	/**
	 * Maps each registered type id to its resolver; it stays null until init runs, and getResolver
	 * uses that null to trigger loading.
	 */
	private Map<String, INodeMetadataResolver> resolver;

	/**
	 * Rebuilds the map from every configuration element of the metadataresolver extension point;
	 * calling it again discards earlier registrations.
	 */
	public void init() {
		resolver = new HashMap<String, INodeMetadataResolver>();
		IConfigurationElement[] configurationElementsFor = Platform.getExtensionRegistry().getConfigurationElementsFor("org.mule.tooling.ui.modules.core.metadataresolver");
		for (IConfigurationElement configElement : configurationElementsFor) {
			// A comma-separated type list registers the same resolver instance under each trimmed
			// id, so "a, b" yields keys "a" and "b"; a later element with the same id replaces an
			// earlier one.
			String[] types = configElement.getAttribute("type").split(",");
			INodeMetadataResolver mpn = null;
			 
			boolean cache = Boolean.parseBoolean(configElement.getAttribute("cache"));
			// With cache set to true, the element's class attribute is ignored and a
			// MessageFlowNodeMetaDataResolver is registered instead.
			if (cache) {
				mpn = new MessageFlowNodeMetaDataResolver();	
			}else{
				try {
					// If the class cannot be instantiated, the exception is printed and mpn stays
					// null, so this element registers nothing.
					mpn = (INodeMetadataResolver) configElement.createExecutableExtension("class");
				} catch (CoreException e) {
					 e.printStackTrace();
				}
			}
			 
			if (mpn != null) {
				
				for (String type : types) {
					resolver.put(type.trim(), mpn);
				}	
			}
			
		}
	}

	/**
	 * Returns a resolver for the node; it never returns null, and a null node or an unrecognised
	 * value yields an UnknownMetaDataResolver.
	 */
	public INodeMetadataResolver getResolver(IMessageProcessorNode<?> mpnode) {

		if (this.resolver == null) {
			init();
		}

		if (mpnode != null) {

			MessageFlowEntity value = (MessageFlowEntity) mpnode.getValue();
			if (value instanceof IMessageFlowNode) {
			
				IMessageFlowNode node = (IMessageFlowNode) value;
				String type = node.getType();
				AbstractComponentMeta metaObjectFrom = MetadataHelpers.getMetaObjectFrom(node);
				if (metaObjectFrom!=null) {
					ModeAttribute modeAttribute = metaObjectFrom.getModeAttribute();
					if (modeAttribute!=null && node.getProperties()!=null) {
						// The mode attribute picks a node definition from the node's current
						// property values; a resolver registered for that definition's id takes
						// priority over the node type.
						NodeDefinition modeNodeDefinition = modeAttribute.getNode(node.getProperties().toPropertyCollectionMap());
						if (modeNodeDefinition!=null) {
							String modeType = modeNodeDefinition.getId();
							if (this.resolver.containsKey(modeType)) {
								return this.resolver.get(modeType);
							}	
						}
					}
					
					NodeDefinition nodeDefinition = metaObjectFrom.getDefinition();
					if (nodeDefinition instanceof EndpointDefinition) {
						EndpointDefinition endpointDefinition = (EndpointDefinition) nodeDefinition;
						// Only endpoint definitions can change the lookup key, and only when the
						// component meta was found.
						type = parseTypeIfNeeded(node, type, endpointDefinition);
					}
				}
				
				 if (this.resolver.containsKey(type)) {
					final INodeMetadataResolver mpn = this.resolver.get(type);
					return mpn;
				} else {
					// Fallback order matters: filters are checked before the EndpointNode and
					// Compartment checks, so a filter always gets the void node resolver.
					if (MetadataHelpers.isFilter(node)) {
						return new VoidNodeMetadataResolver(); 
					}else if(node instanceof EndpointNode) { 
						return new EndpointNodeMetaDataResolver();
					}else if (node instanceof Compartment ) {
						return new VoidContainerMetadataResolver(); 
					}else if (value instanceof NestedContainer) { 
						return new VoidContainerMetadataResolver();	
					}else { 
						return new MessageFlowNodeMetaDataResolver();
					} 
				} 	
			}else if (value instanceof CompartmentLane) {
				return new VoidContainerMetadataResolver(); 
			}
		}

		return new UnknownMetaDataResolver();
	}

	/**
	 * Builds the lookup key for an endpoint from the inbound or outbound element QName, depending
	 * on the endpoint's direction. For example, namespace "ns" with local part "listener" gives
	 * "ns/listener". Generic local parts such as "inbound-endpoint" and "outbound-endpoint", and a
	 * null QName, keep the node's own type.
	 */
	private String parseTypeIfNeeded(IMessageFlowNode node, String type, EndpointDefinition endpointDefinition) {
		EndpointNode endpointNode = (EndpointNode) node;
		if (ModelUtils.isIndboundEndpoint(endpointNode)) {
			QName inboundMuleElement = endpointDefinition.getInboundMuleElement();
			if (inboundMuleElement!=null) {
				String namespaceURI = inboundMuleElement.getNamespaceURI();
				String localName = inboundMuleElement.getLocalPart();
				if (!localName.equals("inbound-endpoint")) {
					type = namespaceURI+"/"+localName;
				}
			}
			
		} else {
			QName outboundMuleElement = endpointDefinition.getOutboundMuleElement();
			if (outboundMuleElement!=null) {
				String namespaceURI = outboundMuleElement.getNamespaceURI();
				String localName = outboundMuleElement.getLocalPart();
				if (!localName.equals("outbound-endpoint")) {
					type = namespaceURI+"/"+localName;
				}
			}
			
		}
		return type;
	}

	/**
	 * Eagerly created shared instance; its map is filled on the first getResolver call.
	 */
	private static MetaDataResolverManager defaultInstance = new MetaDataResolverManager();

	public static MetaDataResolverManager getDefault() {
		return defaultInstance;
	}
}
