package org.mule.tooling.metadata.utils;

import java.util.Iterator;
import java.util.ServiceLoader;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.mule.common.config.XmlConfigurationMuleArtifactFactory;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.metadata.api.impl.StudioModelAccessCallback;
import org.mule.tooling.model.messageflow.MuleConfiguration;

/**
 * Runs a piece of DataSense work inside the project's runtime: with the runtime's class loader as the thread's
 * context loader, it hands the subclass the artifact factory that the runtime provides (found as a service of
 * that loader) and a callback onto the configuration's global elements. Without a runtime factory nothing runs.
 */
public abstract class DataSenseMuleRunner implements Runnable {

	private final ClassLoader runnableClassLoader;
	private final IMuleProject muleProject;
	private final MuleConfiguration muleConfiguration;

	protected DataSenseMuleRunner(ClassLoader runnableClassLoader, IMuleProject muleProject, MuleConfiguration muleConfiguration) {
		this.runnableClassLoader = runnableClassLoader;
		this.muleProject = muleProject;
		this.muleConfiguration = muleConfiguration;
	}

	protected abstract void execute(StudioModelAccessCallback studioModelAccessCallback,
			XmlConfigurationMuleArtifactFactory artifactFactory);

	@Override
	public void run() {
		Thread thread = Thread.currentThread();
		ClassLoader previous = thread.getContextClassLoader();
		try {
			thread.setContextClassLoader(runnableClassLoader);
			Iterator<XmlConfigurationMuleArtifactFactory> factories =
					ServiceLoader.load(XmlConfigurationMuleArtifactFactory.class, runnableClassLoader).iterator();
			if (!factories.hasNext()) {
				MuleCorePlugin.getLog().log(new Status(IStatus.WARNING, "org.mule.tooling.metadata",
						"The project's runtime provides no XML configuration artifact factory"));
				return;
			}
			execute(new StudioModelAccessCallback(muleProject, muleConfiguration), factories.next());
		} finally {
			thread.setContextClassLoader(previous);
		}
	}
}
