/*
 * Notifies classpath listeners that a jar file was removed from a project; dispatch forwards the
 * file and project to onJarRemovedFromClasspath, and toString reports both.
 */
package org.mule.tooling.core.event;

import java.io.File;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

public class JarRemovedEvent implements IEvent<IClasspathEventListener> {

	private final IMuleProject muleProject;
	private File file;

	public JarRemovedEvent(File file, IMuleProject muleProject) {
		this.file = file;
		this.muleProject = muleProject;
	}

	public EventType<IClasspathEventListener> getAssociatedType() {
		return CoreEventTypes.ON_JAR_REMOVED;
	}

	@Override
	public void dispatch(IClasspathEventListener handler) {
		handler.onJarRemovedFromClasspath(file, muleProject);
	}

	public File getFile() {
		return file;
	}

	public IMuleProject getMuleProject() {
		return muleProject;
	}

	@Override
	public String toString() {
		// Calls file.toString() directly, so a null file makes this throw NullPointerException,
		// whereas a null project is printed as "null" by concatenation.
		return "JarRemovedEvent [removedJar=" + file.toString() + ", muleProject=" + muleProject + "]";
	}

}
