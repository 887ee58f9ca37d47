package org.mule.tooling.core.runtime.server;

/**
 * A server entry that may contribute to the Mule Runtime launcher classpath and the classpath
 * container.
 */
public interface MuleLauncherClasspathElement {

  /**
   * @return true if this element will be part of the Mule Runtime launcher classpath
   */
  boolean isInLauncherClasspath();

  /**
   * @return the Mule Runtime launcher classpath entry
   */
  String getLauncherClasspathEntry();

  Integer getRuntimeLauncherClasspathOrder();

  void setRuntimeLauncherClasspathOrder(Integer runtimeLauncherClasspathOrder);

  String getAbsolutePath();

  boolean isIncludeInContainer();
}
