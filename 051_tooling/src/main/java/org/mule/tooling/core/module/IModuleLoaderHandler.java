/*
 * Callbacks for reporting node definitions, categories and category overrides while a module
 * loads; implementations decide what isInside means.
 */
package org.mule.tooling.core.module;

import org.mule.tooling.model.module.CategoryDefinition;
import org.mule.tooling.model.module.NodeDefinition;

public interface IModuleLoaderHandler {
	
	void addDefinition(NodeDefinition nodeDefinition);
	void registerCategory(CategoryDefinition categoryDefinition, boolean isInside);
	void registerOverride(NodeDefinition newDefinition, String category, boolean isInside);
}
