/*
 * Resolves metadata for a flow container by delegating to its children and to pluggable invoker
 * resolvers. Input metadata comes from the first processor of the first non-empty compartment, and
 * output metadata comes from the last compartment. Inner metadata and invoker-facing metadata come
 * from resolvers contributed through an Eclipse extension point. These resolvers are loaded once
 * in the constructor and asked in registry order until one returns non-null metadata.
 */
package org.mule.tooling.ui.modules.core.metadata.resolver;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.mule.common.metadata.MetaData;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.util.IMessageProcessorNode;
import org.mule.tooling.ui.modules.core.metadata.ConnectorMetaData;
import org.mule.tooling.ui.modules.core.metadata.IContainerMetadataResolver;
import org.mule.tooling.ui.modules.core.metadata.IFlowInvokerMetadataResolver;
import org.mule.tooling.ui.modules.core.metadata.MetadataPropagationManager;
import org.mule.tooling.utils.SilentRunner;

public class FlowMetadataResolver implements IContainerMetadataResolver, IInvocableMetadataResolver {

	/**
	 * Filled only by the constructor, in the order of the extension registry's configuration
	 * elements; that order decides which invoker is asked first.
	 */
	private List<IFlowInvokerMetadataResolver> invokers = new ArrayList<IFlowInvokerMetadataResolver>();

	public FlowMetadataResolver() {
		IConfigurationElement[] resolversConfigs = Platform.getExtensionRegistry().getConfigurationElementsFor("org.mule.tooling.ui.modules.core.flowInvokerMetadataResolver");
		for (final IConfigurationElement invokerConfig : resolversConfigs) {
			// Each contribution is instantiated in its own SilentRunner.run call. The cast
			// requires the contributed class to implement IFlowInvokerMetadataResolver.
			SilentRunner.run(new Callable<Void>() {

				@Override
				public Void call() throws Exception {
					final Object createExecutableExtension = invokerConfig.createExecutableExtension("class");
					invokers.add((IFlowInvokerMetadataResolver) createExecutableExtension);
					return null;
				}
			}, null);
		}
	}

	@Override
	public ConnectorMetaData getInputMetadata(MetadataPropagationManager propagator, IMessageProcessorNode<?> node, IMuleProject project) {
		if (node.hasChildren()) {
			// Compartments without children are skipped. For example, with an empty first
			// compartment and a second one holding processors, the second compartment's first
			// processor supplies the input. When no compartment has children, unknown metadata is
			// returned.
			for (IMessageProcessorNode<?> compartment : node.getChildren()) {
				if (compartment.hasChildren()) {
					IMessageProcessorNode<?> firstMP = compartment.getFirstChild();
					return propagator.getInputMetadata(firstMP, project);
				}
			}
		}
		return ConnectorMetaDataFactory.createUnknownConnectorMetaData(node);
	}

	@Override
	public ConnectorMetaData getOutputMetadata(MetadataPropagationManager propagator, IMessageProcessorNode<?> node, IMuleProject project) {
		if (node.hasChildren()) {
			// The last compartment is used even when it has no children.
			IMessageProcessorNode<?> lastCompartment = node.getLastChild();
			return propagator.getOutputMetadata(lastCompartment, project);
		}
		return ConnectorMetaDataFactory.createUnknownConnectorMetaData(node);
	}

	@Override
	public ConnectorMetaData getInnerInputMetadata(MetadataPropagationManager propagator, IMessageProcessorNode<?> node, IMuleProject project) {
		MetaData result = ConnectorMetaDataFactory.createEmptyMetadata();
		// The first invoker returning non-null metadata wins, and later invokers are not asked.
		// With no invokers, or when all of them return null, the flow gets empty rather than
		// unknown metadata.
		for (IFlowInvokerMetadataResolver invoker : invokers) {
			MetaData inputMetadata = invoker.getInputMetadata(propagator, node, project);
			if (inputMetadata != null) {
				result = inputMetadata;
				break;
			}
		}

		return ConnectorMetaDataFactory.create(node, result);
	}

	@Override
	public ConnectorMetaData getInnerOutputMetadata(MetadataPropagationManager propagator, IMessageProcessorNode<?> node, IMuleProject project) {
		MetaData result = ConnectorMetaDataFactory.createEmptyMetadata();
		// Same first-non-null rule as getInnerInputMetadata, applied to the invokers' output
		// metadata.
		for (IFlowInvokerMetadataResolver invoker : invokers) {
			MetaData outputMetadata = invoker.getOutputMetadata(propagator, node, project);
			if (outputMetadata != null) {
				result = outputMetadata;
				break;
			}
		}
		return ConnectorMetaDataFactory.create(node, result);
	}

	/**
	 * Both invoker-facing methods delegate to the inner resolvers, so callers of this flow receive
	 * exactly the metadata that the contributed invokers supply.
	 */
	@Override
	public ConnectorMetaData getInvokerIncomingMetadata(MetadataPropagationManager propagator, IMessageProcessorNode<?> node, IMuleProject project) {
		return getInnerInputMetadata(propagator, node, project);
	}

	@Override
	public ConnectorMetaData getInvokerOutputMetadata(MetadataPropagationManager propagator, IMessageProcessorNode<?> node, IMuleProject project) {
		return getInnerOutputMetadata(propagator, node, project);
	}

}
