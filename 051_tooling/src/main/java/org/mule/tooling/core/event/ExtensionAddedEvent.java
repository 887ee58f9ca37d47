/*
 * Event-bus event announcing that an extension was added to a Mule project. Both values are fixed
 * at construction, handed unchanged to the listener by dispatch, and exposed through getters for
 * any code holding the event.
 */
package org.mule.tooling.core.event;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.project.MuleExtension;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

public class ExtensionAddedEvent implements IEvent<IExtensionAddedListener>{

	private final MuleExtension addedExtension;
	private final IMuleProject muleProject;

	public ExtensionAddedEvent(MuleExtension addedExtension, IMuleProject muleProject) {
		this.addedExtension = addedExtension;
		this.muleProject = muleProject;
	}

	@Override
	public EventType<IExtensionAddedListener> getAssociatedType() {
		return CoreEventTypes.ON_EXTENSION_ADDED;
	}

	@Override
	public void dispatch(IExtensionAddedListener handler) {
		handler.onExtensionAdded(addedExtension, muleProject);
	}

	public MuleExtension getAddedExtension() {
		return addedExtension;
	}

	public IMuleProject getMuleProject() {
		return muleProject;
	}

  @Override
  public String toString() {
    // String concatenation uses each field's own toString, and a null field prints as "null"
    // rather than failing.
    return "ExtensionAddedEvent [addedExtension=" + addedExtension + ", muleProject=" + muleProject + "]";
  }

}
