/*
 * Exposes a runtime's default Maven dependencies: the full default list and the new-project list.
 */
package org.mule.tooling.core.runtime.server.defaultextensions;

import java.util.List;

import org.mule.tooling.core.m2.dependency.MavenDependency;

public interface RuntimeDefaultExtensions {

  List<MavenDependency> getDefaultExtensions();
  List<MavenDependency> getNewProjectDefaultExtensions();
}
