package org.mule.tooling.model.module.filter;

import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.module.NodeDefinition;

/**
 * Accepts every definition in every host. The factory returns it for a null or blank expression.
 */
public class DefaultFilter implements INodeDefinitionFilter {

	/**
	 * Private so that getInstance always yields the one shared instance.
	 */
	private DefaultFilter() {
	}

	/**
	 * Holder class used to lazily instantiate the singleton.
	 * 
	 */
	private static final class SingletonHolder {

		/**
		 * The singleton instance, built statically on class load
		 */
		private static DefaultFilter INSTANCE = new DefaultFilter();

	}

	/**
	 * The one and only {@code DefaultFilter} instance. Lazily instantiated on
	 * first call.
	 * 
	 * @return The {@code DefaultFilter} instance.
	 */
	public static DefaultFilter getInstance() {
		return SingletonHolder.INSTANCE;
	}

	@Override
	public boolean accepts(NodeDefinition definition, INodeDefinitionResolver parentResolver) {
		return true;
	}

	@Override
	public boolean accepts(IMessageFlowNode host, NodeDefinition guest, INodeDefinitionResolver parentResolver) {
		return true;
	}
}
