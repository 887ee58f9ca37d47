/*
 * Answers Eclipse help context requests for this plugin. It turns the context id into a lookup
 * key, resolves the definition through the module manager and wraps it with HelpContextFactory.
 * Results are held in a small Guava cache keyed by the normalized id, so the lookup runs only on a
 * cache miss.
 */
package org.mule.tooling.ui.modules.core.help;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.concurrent.ExecutionException;

import org.eclipse.help.AbstractContextProvider;
import org.eclipse.help.IContext;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.model.module.NodeDefinition;

public class HelpContextProvider extends AbstractContextProvider {

	@Override
	public IContext getContext(String id, String locale) {
		// Drops everything up to the first '/' and turns '_' into '.', e.g. "plugin/ns_op" becomes
		// "ns.op".
		id = id.substring(id.indexOf('/') + 1).replace('_', '.');
		try {
			return (IContext)helpContexts.get(id);
		} catch (ExecutionException e) {
			return null;
		} catch (CacheLoader.InvalidCacheLoadException e) {
			// the loader yields null when no definition matches the id
			return null;
		}
	}
	
	private IContext doGetContext(String id) {
		String fullPath = id;
		if (id.contains("?")) {
			String[] components = id.split("\\?");
			id = components[0];
		}
		
		NodeDefinition definition = null;
		// A trailing '$' marks a global definition, so "ns.config$" looks up only the global
		// "ns.config". Otherwise global, nested and plain definitions are tried in that order.
		if(id.charAt(id.length()-1) == '$'){
			definition = MuleCorePlugin.getModuleManager().getGlobalDefinition(id.substring(0, id.length()-1));
		}else{
			definition = MuleCorePlugin.getModuleManager().getGlobalDefinition(id);
			if(definition == null){
				definition = MuleCorePlugin.getModuleManager().getNestedDefinition(id);
				if(definition == null){
				 definition = MuleCorePlugin.getModuleManager().getDefinition(id, false);
				}
			}
		}
			
		return HelpContextFactory.create(definition, fullPath);
	}

	@Override
	public String[] getPlugins() {
		return new String[] {"org.mule.tooling.ui.modules.core"};
	}
	/**
	 * Holds at most five contexts. The key keeps any "?element" suffix, so each element of the
	 * same node gets its own entry.
	 */
	LoadingCache<String, IContext> helpContexts = CacheBuilder.newBuilder().maximumSize(5).build(new CacheLoader<String, IContext>() {
		
		@Override
		public IContext load(String key){
			return doGetContext(key);
		}
	});

}
