/*
 * Receives a project's classpath changes: JarAddedEvent, JarRemovedEvent and ExtensionRemovedEvent
 * each call one of these methods from dispatch. No method has a default, so an implementer must
 * define all four.
 */
package org.mule.tooling.core.event;

import java.io.File;

import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.project.MuleExtension;
import org.mule.tooling.utils.eventbus.IEventHandler;

public interface IClasspathEventListener extends IEventHandler {

  void onJarAddedToClasspath(File file, IMuleProject muleProject);

  void onJarRemovedFromClasspath(File file, IMuleProject muleProject);

  void onExtensionRemovedFromClasspath(MuleExtension extension, IMuleProject muleProject);

  void onApiRemovedFromClasspath(MavenDependency mavenDependency, IMuleProject muleProject);

}
