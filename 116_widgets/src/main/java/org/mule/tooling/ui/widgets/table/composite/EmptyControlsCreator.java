/*
 * A control creator that adds nothing to its parent; CompositeTable uses it as the default title
 * and buttons part.
 */
package org.mule.tooling.ui.widgets.table.composite;

import org.eclipse.swt.widgets.Composite;
import org.mule.tooling.utils.eventbus.EventBus;
import org.mule.tooling.utils.eventbus.EventBusHelper;

class EmptyControlsCreator implements IControlsCreator {

  @Override
  public void createControls(Composite parent, EventBus eventBus, EventBusHelper eventHelper) {
    // no-op
  }
}
