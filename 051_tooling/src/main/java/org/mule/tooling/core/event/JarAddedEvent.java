/*
 * Notifies classpath listeners that a jar file was added to a project; dispatch forwards the file
 * and project to onJarAddedToClasspath, and toString reports both.
 */
package org.mule.tooling.core.event;

import java.io.File;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

public class JarAddedEvent implements IEvent<IClasspathEventListener> {

	private final IMuleProject muleProject;
	private File file;

	public JarAddedEvent(File file, IMuleProject muleProject) {
		this.file = file;
		this.muleProject = muleProject;
	}

	public EventType<IClasspathEventListener> getAssociatedType() {
		return CoreEventTypes.ON_JAR_ADDED;
	}

	@Override
	public void dispatch(IClasspathEventListener handler) {
		handler.onJarAddedToClasspath(file, muleProject);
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
		return "JarAddedEvent [Jar=" + file.toString() + ", muleProject=" + muleProject + "]";
	}

}
