/*
 * Builds SWT controls into a given parent and receives the table's event bus and helper for wiring
 * events.
 */
package org.mule.tooling.ui.widgets.table.composite;

import org.eclipse.swt.widgets.Composite;
import org.mule.tooling.utils.eventbus.EventBus;
import org.mule.tooling.utils.eventbus.EventBusHelper;

public interface IControlsCreator {

  public void createControls(Composite parent, EventBus eventBus, EventBusHelper eventHelper);

}
