package org.mule.tooling.ui.modules.core.metadata.resolver.script;

import org.mule.common.metadata.MetaDataModel;
import org.mule.metadata.api.model.MetadataType;
import org.mule.tooling.ui.modules.core.autocomplete.parser.ASTNodeVisitor;

public interface IMetaDataScriptResolver extends ASTNodeVisitor {
	/**
	 * Returns null to keep the current resolver.
	 */
	IMetaDataScriptResolver getNextResolver();

	/**
	 * The type resolved so far, where the expression is resolved against a metadata event; null
	 * where it is resolved against a message's MetaData.
	 */
	default MetadataType getMetadataType() {
		return null;
	}

	/**
	 * The model resolved so far, where the expression is resolved against a message's MetaData;
	 * null where it is resolved against a metadata event.
	 */
	default MetaDataModel getMetaDataModel() {
		return null;
	}
}
