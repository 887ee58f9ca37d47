/*
 * Event that carries a Mule project and hands it to
 * IDataSenseTypeChangedListener.onDataSenseTypesChanged under the ON_DATASENSE_TYPE_CHANGE_EVENT
 * type. The constructor is private, so instances come only from newInstance. The no-argument form
 * uses the project of MuleCorePlugin's current design context.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.event.CoreEventTypes;
import org.mule.tooling.core.event.IDataSenseTypeChangedListener;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

public class DataSenseTypeChangedEvent implements IEvent<IDataSenseTypeChangedListener> {

  private final IMuleProject project;

  private DataSenseTypeChangedEvent(IMuleProject project) {
    super();
    this.project = project;
  }

  @Override
  public EventType<IDataSenseTypeChangedListener> getAssociatedType() {
    return CoreEventTypes.ON_DATASENSE_TYPE_CHANGE_EVENT;
  }

  @Override
  public void dispatch(IDataSenseTypeChangedListener handler) {
    handler.onDataSenseTypesChanged(project);
  }

  public static DataSenseTypeChangedEvent newInstance() {
    return newInstance(MuleCorePlugin.getDesignContext().getMuleProject());
  }

  public static DataSenseTypeChangedEvent newInstance(IMuleProject project) {
    return new DataSenseTypeChangedEvent(project);
  }

}
