/*
 * Supplies element placeholder definitions on demand, so a pattern template can compute its list.
 */
package org.mule.tooling.model.module;

import java.util.List;

public interface IElementPlaceHoldersProvider {
  public List<ElementPlaceholderDefinition> getElementPlaceHolders();
}
