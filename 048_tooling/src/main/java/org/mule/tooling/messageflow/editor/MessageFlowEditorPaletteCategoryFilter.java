/*
 * Accepts a category only when Category.asCategory maps its id to a non-null value; categories
 * whose ids it cannot map get no palette drawer.
 */
package org.mule.tooling.messageflow.editor;

import org.mule.tooling.core.Category;
import org.mule.tooling.model.module.CategoryDefinition;

public class MessageFlowEditorPaletteCategoryFilter implements IPaletteCategoryFilter {

  @Override
  public boolean accepts(CategoryDefinition category) {
	Category verifiedCategory = Category.asCategory(category.getId());  
    if (verifiedCategory != null) {
      return true;
    }
    return false;
  }

}
