/*
 * Computes connector metadata for message-processor nodes in a flow tree and passes it between
 * neighbouring nodes. A node's incoming metadata is its previous sibling's output, and its
 * expected output is its next sibling's input. At the start or end of a container, the parent's
 * container resolver or the node's invocable resolver decides instead. Resolvers receive this
 * manager and can call back into it, so two stacks of in-progress nodes (input side and output
 * side) turn a repeat request for the same node into unknown metadata rather than endless
 * recursion. Generated tree configurations and incoming metadata are kept in per-instance hash
 * maps.
 */
package org.mule.tooling.ui.modules.core.metadata;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.Callable;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.util.IMessageProcessorNode;
import org.mule.tooling.model.messageflow.util.TreeMuleConfiguration;
import org.mule.tooling.model.messageflow.util.TreeMuleConfigurationGenerator;
import org.mule.tooling.ui.modules.core.metadata.resolver.ConnectorMetaDataFactory;
import org.mule.tooling.ui.modules.core.metadata.resolver.IInvocableMetadataResolver;
import org.mule.tooling.utils.SilentRunner;

public class MetadataPropagationManager {
	/**
	 * Nodes with an input-side request in progress; shared by getIncomingMetadata and
	 * getInputMetadata, so reentering either for the same node counts as a loop.
	 */
	private Stack<IMessageProcessorNode<?>> inputRequestsStack = new Stack<IMessageProcessorNode<?>>();
	/**
	 * Nodes with an output-side request in progress; shared by getOutputMetadata and
	 * getExpectedOutputMetadata in the same way.
	 */
	private Stack<IMessageProcessorNode<?>> outputRequestsStack = new Stack<IMessageProcessorNode<?>>();

	/**
	 * Lookups depend on MuleConfiguration equals/hashCode, and nothing in this class removes
	 * entries, so a tree lives as long as this manager.
	 */
	private Map<MuleConfiguration, TreeMuleConfiguration> treeConfigurationCache = new HashMap<MuleConfiguration, TreeMuleConfiguration>();

	// caches
	private Map<IMessageProcessorNode<?>, ConnectorMetaData> inputMetadataCache = new HashMap<IMessageProcessorNode<?>, ConnectorMetaData>();
	/**
	 * Read by getExpectedOutputMetadata before it resolves anything; a hit returns without
	 * touching the output stack.
	 */
	private Map<IMessageProcessorNode<?>, ConnectorMetaData> outputMetadataCache = new HashMap<IMessageProcessorNode<?>, ConnectorMetaData>();

	/**
	 * Cache the tree muleConfig generation to make the process more efficient.
	 */
	public TreeMuleConfiguration getTreeConfigurationFor(MuleConfiguration muleConfig) {
		// Testing containsKey rather than a null get means a stored null tree is returned as is
		// instead of being generated again.
		if (this.treeConfigurationCache.containsKey(muleConfig)) {
			return this.treeConfigurationCache.get(muleConfig);
		} else {
			final TreeMuleConfiguration generateTreeConfiguration = new TreeMuleConfigurationGenerator().generateTreeConfiguration(muleConfig);
			this.treeConfigurationCache.put(muleConfig, generateTreeConfiguration);
			return generateTreeConfiguration;
		}
	}

	/**
	 * Get the metadata coming as INPUT of this message processor.
	 * 
	 * @param node
	 *            the message processor for which we need to retrieve input
	 *            metadata
	 */
	public ConnectorMetaData getIncomingMetadata(final IMessageProcessorNode<?> node, final IMuleProject project) {
		// A null node yields null, not the unknown metadata used for loops.
		if (node == null) {
			return null;
		}

		ConnectorMetaData result = null;

		// A cache hit returns before the loop check, so cached nodes never touch the stack.
		if (this.inputMetadataCache.containsKey(node)) {
			return this.inputMetadataCache.get(node);
		} else {
			// avoid loop
			if (!isInputLoop(node)) {
				// If the node is already on the input stack this block is skipped, result stays
				// null, and it becomes unknown metadata below.
				try {
					// Pushed before resolving so resolvers that call back into this manager for
					// the same node see it as a loop.
					inputRequestsStack.push(node);

					result = SilentRunner.run(new Callable<ConnectorMetaData>() {

						@Override
						public ConnectorMetaData call() throws Exception {
							// A node without a parent falls through to unknown metadata.
							final IMessageProcessorNode<?> parent = node.getParent();
							if (parent != null) {
								final IMessageProcessorNode<?> previousFlowElement = node.getPrevious();

								// special cases for containers
								if (previousFlowElement == null && isNotMuleConfigurationNode(parent)) {
									// First child of a real container (no previous sibling, parent
									// not a MuleConfiguration): the container resolver says what
									// it feeds its first inner processor. Any other resolver type
									// falls through to unknown metadata.
									final INodeMetadataResolver containerResolver = MetaDataResolverManager.getDefault().getResolver(parent);
									if (containerResolver instanceof IContainerMetadataResolver) {
										return ((IContainerMetadataResolver) containerResolver).getInnerInputMetadata(MetadataPropagationManager.this, parent, project);
									}
								} else if (previousFlowElement == null) {
									// First element directly under a MuleConfiguration, that is,
									// the start of a flow: the node's own resolver, if invocable,
									// derives input from whatever invokes it.
									final INodeMetadataResolver containerResolver = MetaDataResolverManager.getDefault().getResolver(node);
									if (containerResolver instanceof IInvocableMetadataResolver) {
										return ((IInvocableMetadataResolver) containerResolver).getInvokerIncomingMetadata(MetadataPropagationManager.this, node, project);
									}
								}
								if (previousFlowElement != null) {
									// The previous sibling's output comes from its own resolver
									// and is then altered by the custom resolvers, without pushing
									// that sibling onto the output stack.
									ConnectorMetaData outputMetadata = MetaDataResolverManager.getDefault().getResolver(previousFlowElement).getOutputMetadata(MetadataPropagationManager.this, previousFlowElement, project);

									// custom resolvers
									outputMetadata = CustomMetadataResolverManager.getDefault().alterMetadataWithCustomOutputData(project, previousFlowElement, outputMetadata);

									return outputMetadata;
								}
							}
							return ConnectorMetaDataFactory.createUnknownConnectorMetaData(node);
						}

					}, ConnectorMetaDataFactory.createUnknownConnectorMetaData(node));

				} finally {
					// Popping in finally keeps the stack balanced when resolution throws.
					inputRequestsStack.pop();
				}
			}
			// Null after a detected loop or when the runner yields null.
			if (result == null) {
				result = ConnectorMetaDataFactory.createUnknownConnectorMetaData(node);
			}
			// Cached even when unknown, so later calls for this node return it without resolving
			// again.
			this.inputMetadataCache.put(node, result);
		}

		return result;
	}

	/**
	 * Linear search of the stack using equals.
	 */
	private boolean isInputLoop(IMessageProcessorNode<?> node) {
		return inputRequestsStack.contains(node);
	}

	private boolean isOutputLoop(IMessageProcessorNode<?> node) {
		return outputRequestsStack.contains(node);
	}

	/**
	 * Get the metadata this message processor expects as INPUT.
	 * 
	 * @param node
	 *            the message processor for which we need to retrieve input
	 *            metadata
	 */
	public ConnectorMetaData getInputMetadata(final IMessageProcessorNode<?> node, final IMuleProject project) {
		if (node == null) {
			return null;
		}

		// Unlike getIncomingMetadata, nothing here is cached; each call asks the resolver again.
		if (!isInputLoop(node)) {
			try {
				inputRequestsStack.push(node);
				// The node's own resolver suggests the input it expects.
				ConnectorMetaData oldCode = SilentRunner.run(new Callable<ConnectorMetaData>() {

				@Override
				public ConnectorMetaData call() throws Exception {
					final ConnectorMetaData sugestedInputMetadata = MetaDataResolverManager.getDefault().getResolver(node).getInputMetadata(MetadataPropagationManager.this, node, project);
					return sugestedInputMetadata;
				}
				}, ConnectorMetaDataFactory.createUnknownConnectorMetaData(node));
				
				// Custom input resolvers run outside the runner but inside try, so the pop still
				// happens if they throw.
				oldCode = CustomMetadataResolverManager.getDefault().alterMetadataWithCustomInputData(project, node, oldCode);
				if (oldCode == null) {
					oldCode = ConnectorMetaDataFactory.createUnknownConnectorMetaData(node);
				}
				return oldCode;
			} finally {
				inputRequestsStack.pop();
			}
		}
		// Loop case: unknown metadata, not stored anywhere.
		return ConnectorMetaDataFactory.createUnknownConnectorMetaData(node);
	}

	/**
	 * Metadata the node itself produces, from its resolver and then the custom output resolvers.
	 * No cache and no neighbours are consulted, and a repeat request for a node already on the
	 * output stack yields unknown metadata.
	 */
	public ConnectorMetaData getOutputMetadata(final IMessageProcessorNode<?> node, final IMuleProject project) {
		if (node == null) {
			return null;
		}
		if (!isOutputLoop(node)) {
			try {
				outputRequestsStack.push(node);
				ConnectorMetaData oldCode = SilentRunner.run(new Callable<ConnectorMetaData>() {
	
					@Override
					public ConnectorMetaData call() throws Exception {
						final ConnectorMetaData sugestedOutputMetadata = MetaDataResolverManager.getDefault().getResolver(node).getOutputMetadata(MetadataPropagationManager.this, node, project);
						return sugestedOutputMetadata;
					}
	
				}, ConnectorMetaDataFactory.createUnknownConnectorMetaData(node));
				oldCode = CustomMetadataResolverManager.getDefault().alterMetadataWithCustomOutputData(project, node, oldCode);
				if (oldCode == null) {
					oldCode = ConnectorMetaDataFactory.createUnknownConnectorMetaData(node);
				}
				return oldCode;
			} finally {
				outputRequestsStack.pop();
			}
		}
		return ConnectorMetaDataFactory.createUnknownConnectorMetaData(node);
	}

	/**
	 * The metadata that the step after this node expects: mirrors getIncomingMetadata, using next
	 * where that method uses previous and input where it uses output.
	 */
	public ConnectorMetaData getExpectedOutputMetadata(final IMessageProcessorNode<?> node, final IMuleProject project) {
		if (node == null) {
			return null;
		}

		ConnectorMetaData result = null;

		if (this.outputMetadataCache.containsKey(node)) {
			return this.outputMetadataCache.get(node);
		} else {

			// avoid loop
			if (!isOutputLoop(node)) {
				try {
					outputRequestsStack.push(node);

					result = SilentRunner.run(new Callable<ConnectorMetaData>() {

						@Override
						public ConnectorMetaData call() throws Exception {
							final IMessageProcessorNode<?> parent = node.getParent();
							if (parent != null) {
								final IMessageProcessorNode<?> next = node.getNext();

								// special cases for containers
								if (next == null && isNotMuleConfigurationNode(parent)) {
									// Last child of a real container: the container resolver
									// supplies what its inner chain must produce.
									final INodeMetadataResolver containerResolver = MetaDataResolverManager.getDefault().getResolver(parent);
									if (containerResolver instanceof IContainerMetadataResolver) {
										return ((IContainerMetadataResolver) containerResolver).getInnerOutputMetadata(MetadataPropagationManager.this, parent, project);
									}
								} else if (next == null) {
									// Last element of a flow: an invocable resolver derives the
									// output from what the invoker expects.
									final INodeMetadataResolver containerResolver = MetaDataResolverManager.getDefault().getResolver(node);
									if (containerResolver instanceof IInvocableMetadataResolver) {
										return ((IInvocableMetadataResolver) containerResolver).getInvokerOutputMetadata(MetadataPropagationManager.this, node, project);
									}
								}

								if (next != null) {
									// The next sibling's expected input, altered by the custom
									// input resolvers, is the output this node should produce.
									ConnectorMetaData inputMetadata = MetaDataResolverManager.getDefault().getResolver(next).getInputMetadata(MetadataPropagationManager.this, next, project);

									// custom resolvers
									inputMetadata = CustomMetadataResolverManager.getDefault().alterMetadataWithCustomInputData(project, next, inputMetadata);

									return inputMetadata;
								}
							}
							return ConnectorMetaDataFactory.createUnknownConnectorMetaData(node);
						}

					}, ConnectorMetaDataFactory.createUnknownConnectorMetaData(node));
					// Returning here still runs the finally block, which pops the node before the
					// caller gets the result.
					return result;

				} finally {
					outputRequestsStack.pop();
				}
			}

			// Reached only when the node is already on the output stack, because the try block
			// either returns or throws. The null result becomes unknown metadata and is cached.
			if (result == null) {
				result = ConnectorMetaDataFactory.createUnknownConnectorMetaData(node);
			}

			this.outputMetadataCache.put(node, result);
		}

		return result;
	}

	/**
	 * Tells a container parent from the configuration root that directly holds the flows.
	 */
	protected boolean isNotMuleConfigurationNode(final IMessageProcessorNode<?> parent) {
		return !(parent.getValue() instanceof MuleConfiguration);
	}
}
