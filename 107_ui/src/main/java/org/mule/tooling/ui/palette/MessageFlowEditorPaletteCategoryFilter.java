/*
 * Accepts a palette category only when its id maps to a known core Category.
 */
package org.mule.tooling.ui.palette;

import org.mule.tooling.core.Category;
import org.mule.tooling.model.module.CategoryDefinition;

public class MessageFlowEditorPaletteCategoryFilter implements IPaletteCategoryFilter {
    @Override
    public boolean accepts(CategoryDefinition category) {
        // A null result from asCategory rejects the category.
        if (Category.asCategory(category.getId()) != null) {
            return true;
        }
        return false;
    }

}
