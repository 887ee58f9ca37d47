package org.mule.tooling.ui.modules.core.metadata.resolver.script;

import org.mule.common.metadata.MetaData;
import org.mule.common.metadata.MetaDataModel;
import org.mule.metadata.api.model.MetadataType;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.ui.modules.core.autocomplete.parser.MethodCallNode;

public interface IMethodCallMetadataResolver {

	/**
	 * MethodCallMetadataManager uses the first resolver that returns true here.
	 */
	boolean handles(MethodCallNode methodCallNode);

	/**
	 * The type of the call's result, where the expression is resolved against a metadata event;
	 * null when this resolver does not resolve types.
	 */
	default MetadataType resolve(MethodCallNode methodCallNode, IMuleProject muleProject, MetadataType metadataType) {
		return null;
	}

	/**
	 * The model of the call's result, where the expression is resolved against a message's
	 * MetaData; null when this resolver does not resolve models.
	 */
	default MetaDataModel resolve(MethodCallNode methodCallNode, IMuleProject muleProject, MetaData metaData) {
		return null;
	}

}
