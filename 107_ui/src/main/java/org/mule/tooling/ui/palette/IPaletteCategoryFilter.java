/*
 * Decides which palette categories a palette may show.
 */
package org.mule.tooling.ui.palette;

import org.mule.tooling.model.module.CategoryDefinition;

public interface IPaletteCategoryFilter {

    public boolean accepts(CategoryDefinition category);

}
