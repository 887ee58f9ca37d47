/*
 * Decides whether a palette category gets a drawer in the palette.
 */
package org.mule.tooling.messageflow.editor;

import org.mule.tooling.model.module.CategoryDefinition;

public interface IPaletteCategoryFilter {

  boolean accepts(CategoryDefinition category);
}
