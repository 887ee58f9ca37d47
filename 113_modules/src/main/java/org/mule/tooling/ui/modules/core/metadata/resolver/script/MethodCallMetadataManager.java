/*
 * Finds which contributed resolver handles a method call. The resolvers come from the extension
 * point org.mule.tooling.ui.modules.core.methodCallResolver through LazyVal's doGet, and
 * getResolver returns the first one whose handles accepts the node, or empty when none does.
 */
package org.mule.tooling.ui.modules.core.metadata.resolver.script;

import java.util.List;
import java.util.Optional;

import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.ui.modules.core.autocomplete.parser.MethodCallNode;
import org.mule.tooling.utils.LazyVal;

public class MethodCallMetadataManager {

	private static final MethodCallMetadataManager instance = new MethodCallMetadataManager();

	private LazyVal<List<IMethodCallMetadataResolver>> resolvers = new LazyVal<List<IMethodCallMetadataResolver>>() {

		@Override
		protected List<IMethodCallMetadataResolver> doGet() {
			String id = "org.mule.tooling.ui.modules.core.methodCallResolver";
			return CoreUtils.getExtensionPointObjects(id, IMethodCallMetadataResolver.class);
		}
	};

	public Optional<IMethodCallMetadataResolver> getResolver(MethodCallNode methodCallNode) {
		for (IMethodCallMetadataResolver methodCallMetadataResolver : resolvers.get()) {
			// The first match wins, so when two resolvers accept the same call, the one earlier in
			// the extension list is used.
			if (methodCallMetadataResolver.handles(methodCallNode))
				return Optional.of(methodCallMetadataResolver);
		}
		return Optional.empty();
	}

	public static MethodCallMetadataManager getInstance() {
		return instance;
	}

}
