/*
 * Chooses the factory that builds message-flow entities for a node definition placed into a
 * container, using contributions to the messageflowentityfactory extension point. getFactory
 * rereads all contributions on every call, asks createMostSpecificFactory for a match, and falls
 * back to DefaultMessageFlowEntityFactory. A contribution qualifies when its target filter accepts
 * the source definition. Among qualifying contributions, one whose containerType equals the
 * container's type is preferred over those with a blank containerType. createTargetFilter is
 * protected so a subclass can change how target strings become filters.
 */
package org.mule.tooling.messageflow.command;

import com.google.common.base.Optional;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.model.module.filter.INodeDefinitionFilter;
import org.mule.tooling.model.module.filter.ModuleManagerNodeDefinitionResolver;
import org.mule.tooling.model.module.filter.NodeDefinitionFilterFactory;

public class MessageFlowEntityFactoryManager {

	private static final String CONTAINER_TYPE_ATTRIBUTE = "containerType";
	private static final String TARGET_ATTRIBUTE = "target";
	private static final String FACTORY_CLASS_ATTRIBUTE = "factoryClass";

	public IMessageFlowEntityFactory getFactory(MessageFlowEntity container, NodeDefinition sourceDefinition) {

		final IConfigurationElement[] configurationElements = Platform.getExtensionRegistry().getConfigurationElementsFor(
				"org.mule.tooling.messageflow.messageflowentityfactory");

		Optional<IMessageFlowEntityFactory> mostSpecificFactoryFound = createMostSpecificFactory(configurationElements, sourceDefinition,
				container);

		// Guava's or supplies a new default instance whenever the search returns absent.
		IMessageFlowEntityFactory factory = mostSpecificFactoryFound.or(new DefaultMessageFlowEntityFactory());
		return factory;

	}
	
	/**
	 * Returns the first container-specific factory that instantiates; otherwise it returns the
	 * result for the last matching contribution with a blank containerType, which each later blank
	 * match overwrites. Example: contributions A (blank), B (type "x") and C (blank) all accept
	 * the definition; for a container of type "x" B is returned, for any other type C is returned,
	 * and if C's class fails to load the result is absent rather than A.
	 */
	private Optional<IMessageFlowEntityFactory> createMostSpecificFactory(final IConfigurationElement[] configurationElements, final NodeDefinition sourceDefinition,
			final MessageFlowEntity container) {
		Optional<IMessageFlowEntityFactory> lastNonSpecificFactory = Optional.absent();
		for (final IConfigurationElement factoryDefinition : configurationElements) {
			final boolean canCreate = factoryAcceptsElement(factoryDefinition, sourceDefinition);
			if (canCreate) {
				final String containerTypeAttribute = factoryDefinition.getAttribute(CONTAINER_TYPE_ATTRIBUTE);
				boolean isSpecificFactoryForContainer = isSpecificFactoryForContainer(containerTypeAttribute, container, factoryDefinition);
				if (isSpecificFactoryForContainer) {
					final Optional<IMessageFlowEntityFactory> specificFactory = createFactory(factoryDefinition);
					// A specific factory whose class fails to load does not stop the search; later
					// contributions are still tried.
					if (specificFactory.isPresent()) {
						return specificFactory;
					}
				}
				// A contribution whose containerType names some other container is never used, not
				// even as a fallback.
				if (StringUtils.isBlank(containerTypeAttribute)) {
					lastNonSpecificFactory = createFactory(factoryDefinition);
				}
			}
		}
		return lastNonSpecificFactory;
	}

	private boolean isSpecificFactoryForContainer(String containerTypeAttribute, MessageFlowEntity container,
			IConfigurationElement factoryDefinition) {
		String type = MessageFlowUtils.getType(container);
		// A container with a blank type never counts as specific, so only contributions with a
		// blank containerType can serve it.
		if (StringUtils.isNotBlank(type) && type.equals(containerTypeAttribute)) {
			return true;
		} else {
			return false;
		}
	}

	private boolean factoryAcceptsElement(final IConfigurationElement factoryDefinition, final NodeDefinition sourceDefinition) {

		final String filter = factoryDefinition.getAttribute(TARGET_ATTRIBUTE);
		INodeDefinitionFilter createElementsFilter = createTargetFilter(filter);

		// This accepts call takes only the source definition and the resolver, with no extra
		// leading argument.
		return createElementsFilter.accepts(sourceDefinition, ModuleManagerNodeDefinitionResolver.get());
	}

	private Optional<IMessageFlowEntityFactory> createFactory(final IConfigurationElement factoryDefinition) {
		try {
			final IMessageFlowEntityFactory factory = (IMessageFlowEntityFactory) factoryDefinition
					.createExecutableExtension(FACTORY_CLASS_ATTRIBUTE);
			return Optional.of(factory);
		} catch (CoreException e) {
			// Instantiation errors are logged and returned as absent, so the caller's loop moves
			// on to the next contribution.
			MuleCorePlugin.logError("Error while creating factory class", e);
			return Optional.absent();
		}

	}

	protected INodeDefinitionFilter createTargetFilter(final String filter) {
		return NodeDefinitionFilterFactory.createFilter(filter);
	}

}
