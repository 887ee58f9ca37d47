package org.mule.tooling.ui.modules.core.metadata.resolver.script;

import org.mule.metadata.api.model.MetadataType;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.ui.modules.core.autocomplete.parser.MethodCallNode;

public interface IMethodCallMetadataResolver {

	/**
	 * MethodCallMetadataManager uses the first resolver that returns true here.
	 */
	boolean handles(MethodCallNode methodCallNode);

	MetadataType resolve(MethodCallNode methodCallNode, IMuleProject muleProject, MetadataType metadataType);

}
