/*
 * Keeps a process-wide registry of entity adapters read from the messageflowentityadapter
 * extension point and finds the first one that can convert an entity toward a given node
 * definition. The eagerly created singleton loads the registry in its constructor. Each extension
 * contributes two entries: the forward adapter keyed by its "to" filter and the backward adapter
 * keyed by its "from" filter. getAdapter scans the entries in load order, and hasAdapter only
 * checks its result for null.
 */
package org.mule.tooling.messageflow.command;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.model.module.filter.INodeDefinitionFilter;
import org.mule.tooling.model.module.filter.ModuleManagerNodeDefinitionResolver;
import org.mule.tooling.model.module.filter.NodeDefinitionFilterFactory;

public class MessageFlowEntityAdapterManager {

	private static MessageFlowEntityAdapterManager instance = new MessageFlowEntityAdapterManager();

	private List<AdapterHolder> adapters;

	/**
	 * Pairs a filter over target definitions with the adapter that converts entities toward
	 * definitions that filter accepts.
	 */
	private static class AdapterHolder {
		private INodeDefinitionFilter target;
		private IMessageFlowEntityAdapter adapter;

		public AdapterHolder(INodeDefinitionFilter target, IMessageFlowEntityAdapter adapter) {
			this.target = target;
			this.adapter = adapter;
		}

		public INodeDefinitionFilter getTarget() {
			return target;
		}

		public IMessageFlowEntityAdapter getAdapter() {
			return adapter;
		}

	}

	private MessageFlowEntityAdapterManager() {
		init();
	}

	public static MessageFlowEntityAdapterManager get() {
		return instance;
	}

	private void init() {
		adapters = new ArrayList<AdapterHolder>();
		IConfigurationElement[] adapters = Platform.getExtensionRegistry().getConfigurationElementsFor(
				"org.mule.tooling.messageflow.messageflowentityadapter");
		// Both class attributes are instantiated before either entry is added, so an extension
		// that fails to load is logged and contributes neither direction.
		for (IConfigurationElement adapter : adapters) {
			try {
				Object adapterTo = adapter.createExecutableExtension("adapterToClass");
				Object adapterBack = adapter.createExecutableExtension("adapterBackClass");
				String from = adapter.getAttribute("from");
				String to = adapter.getAttribute("to");

				// Registering the forward adapter under "to" and the backward adapter under "from"
				// lets one extension serve conversion in both directions.
				this.adapters.add(new AdapterHolder(NodeDefinitionFilterFactory.createFilter(to), (IMessageFlowEntityAdapter) adapterTo));
				this.adapters.add(new AdapterHolder(NodeDefinitionFilterFactory.createFilter(from), (IMessageFlowEntityAdapter) adapterBack));

			} catch (CoreException e) {
				MuleCorePlugin.logError("Unable to load adapter", e);
			}
		}
	}

	public boolean hasAdapter(NodeDefinition target, IMessageFlowEntity toAdapt) {
		if (getAdapter(target, toAdapt) != null)
			return true;
		return false;
	}

	public IMessageFlowEntityAdapter getAdapter(NodeDefinition target, IMessageFlowEntity toAdapt) {
		if (adapters == null)
			init();
		for (AdapterHolder adapterHolder : adapters) {
			// The filter is called with a null first argument, so only the target definition and
			// the module-manager resolver inform the match.
			boolean acceptsTarget = adapterHolder.getTarget().accepts(null, target, ModuleManagerNodeDefinitionResolver.get());
			// Both checks must pass; the first matching entry wins, so load order breaks ties, and
			// a null return means no entry matched.
			if (adapterHolder.getAdapter().canAdapt(toAdapt) && acceptsTarget) {
				return adapterHolder.getAdapter();
			}
		}
		return null;
	}
}
