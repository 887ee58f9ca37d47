package org.mule.tooling.ui.modules.core.metadata.resolver.script;

import org.mule.metadata.api.model.MetadataType;
import org.mule.tooling.ui.modules.core.autocomplete.parser.ASTNodeVisitor;

public interface IMetaDataScriptResolver extends ASTNodeVisitor {
	/**
	 * Returns null to keep the current resolver.
	 */
	IMetaDataScriptResolver getNextResolver();
	MetadataType getMetadataType();
}
