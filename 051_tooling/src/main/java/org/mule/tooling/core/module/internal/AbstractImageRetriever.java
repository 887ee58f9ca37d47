/*
 * Resolves an image for a node id through a fallback chain: the node's own image, then its
 * category's default image, then an unknown image. Subclasses supply the raw lookup and the
 * unknown image, while getImage fixes the order in which they are tried.
 */
package org.mule.tooling.core.module.internal;

import java.util.Optional;

import org.mule.tooling.core.module.IMuleModuleManager;
import org.mule.tooling.core.module.ImageRetriever;
import org.mule.tooling.model.module.CategoryDefinition;
import org.mule.tooling.model.module.NodeDefinition;

/**
 * This class knows how to retrieve an icon for a module (not a category).
 */
public abstract class AbstractImageRetriever<T> implements ImageRetriever<T> {

  @Override
  public T getImage(IMuleModuleManager moduleManager, String id) {
    Optional<T> result = Optional.empty();
    // Directly found inside module
    BaseModuleManager manager = (BaseModuleManager) moduleManager;
    result = getOnlyInsideImage(manager, id);
    if (result.isPresent()) {
      return result.get();
    }
    // Look for category image when module on category has none.
    if (manager.hasDefinition(id)) {
      NodeDefinition definition = manager.getDefinition(id);
      Optional<CategoryDefinition> category = manager.getCategory(definition.getCategoryId());

      result = getCategoryDefaultImage(manager, category);
      // orElse evaluates getUnknownImage even when a category image was found.
      return result.orElse(getUnknownImage(manager));

    } else {
      // No definition
      return getUnknownImage(manager);
    }
  }

  public Optional<T> getCategoryDefaultImage(BaseModuleManager manager, Optional<CategoryDefinition> category) {
    if (!category.isPresent()) {
      return Optional.empty();
    }
    // Category defaults use ids of the form categoryId + ".default", so category "http" is looked
    // up as "http.default".
    return getOnlyInsideImage(manager, category.get().getId() + ".default");
  }

  public abstract T getUnknownImage(BaseModuleManager manager);

  public abstract Optional<T> getOnlyInsideImage(BaseModuleManager manager, String id);

}
