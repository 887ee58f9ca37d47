/*
 * Supplies the content types rows may pick, resolves a type by id, and is told which types rows
 * currently use.
 */
package org.mule.tooling.ui.widgets.dynamic.table;

import java.util.List;
import java.util.Optional;

public interface TypesManager {

  List<DynamicContentType> getTypes();

  Optional<DynamicContentType> getType(String id);

  void setSelectedTypes(List<DynamicContentType> selectedTypes);

  void addFilter(TypesManagerFilter filter);

  void removeFilter(TypesManagerFilter filter);

}
