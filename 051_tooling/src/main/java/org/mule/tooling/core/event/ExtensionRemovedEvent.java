/*
 * Notifies classpath listeners that an extension was removed from a project; dispatch forwards
 * both stored values to onExtensionRemovedFromClasspath, while the getters and toString expose
 * them to other code and logs.
 */
package org.mule.tooling.core.event;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.project.MuleExtension;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

public class ExtensionRemovedEvent implements IEvent<IClasspathEventListener> {

	private final MuleExtension removedExtension;
	private final IMuleProject muleProject;

	public ExtensionRemovedEvent(MuleExtension removedExtension, IMuleProject muleProject) {
		this.removedExtension = removedExtension;
		this.muleProject = muleProject;
	}

	/**
	 * Listeners share IClasspathEventListener with the jar events; this type alone decides that
	 * ON_EXTENSION_REMOVED listeners receive it.
	 */
	public EventType<IClasspathEventListener> getAssociatedType() {
		return CoreEventTypes.ON_EXTENSION_REMOVED;
	}

	@Override
	public void dispatch(IClasspathEventListener handler) {
		handler.onExtensionRemovedFromClasspath(removedExtension, muleProject);
	}

	public MuleExtension getRemovedExtension() {
		return removedExtension;
	}

	public IMuleProject getMuleProject() {
		return muleProject;
	}

	@Override
	public String toString() {
		// Built by string concatenation, so null fields print as "null" instead of throwing.
		return "ExtensionRemovedEvent [removedExtension=" + removedExtension + ", muleProject=" + muleProject + "]";
	}

}
