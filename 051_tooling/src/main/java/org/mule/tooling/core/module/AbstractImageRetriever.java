/*
 * Resolves an image for a node id through a fallback chain: first an image found directly for the
 * id, then the default image of the node's category, and finally an unknown image. Subclasses
 * supply the direct lookup and the unknown image. The category default is found through the same
 * direct lookup, under the key made from the category id plus ".default".
 */
package org.mule.tooling.core.module;

import com.google.common.base.Optional;

import org.mule.tooling.model.module.CategoryDefinition;
import org.mule.tooling.model.module.NodeDefinition;

public abstract class AbstractImageRetriever<T> implements ImageRetriever<T> {


	@Override
	public T getImage(MuleModuleManager manager, String id) {

		Optional<T> result = Optional.absent();

		result = getOnlyInsideImage(manager, id);

		if (result.isPresent()) 
			return result.get();

		// Only an id the manager has a definition for can fall back to its category. An absent
		// category or a missing default still ends in the unknown image.
		if (manager.hasDefinition(id)) {
			NodeDefinition definition = manager.getDefinition(id);
			Optional<CategoryDefinition> category = manager.getCategory(definition.getCategoryId());
			result = getCategoryDefaultImage(manager, category);
			return result.or(getUnknownImage(manager));
		}

		return getUnknownImage(manager);
	}


	@Override
	public Optional<T> getCategoryDefaultImage(MuleModuleManager manager, Optional<CategoryDefinition> category) {

		if (!category.isPresent())
			return Optional.absent();

		// For example, a category with id "endpoints" is looked up under the key
		// "endpoints.default".
		return getOnlyInsideImage(manager, category.get().getId() + ".default");
	}

	@Override
	public abstract T getUnknownImage(MuleModuleManager manager);

	@Override
	public abstract Optional<T> getOnlyInsideImage(MuleModuleManager manager, String id);

}
