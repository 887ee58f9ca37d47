/*
 * Answers enabled or disabled from a property collection map.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

public interface IEnablementHandler {
  public boolean getEnabled(PropertyCollectionMap map);
}
