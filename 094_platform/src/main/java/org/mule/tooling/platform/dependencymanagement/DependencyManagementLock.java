/*
 * Named lock for dependency management work. The class is marked as a singleton, instances come
 * from the platform's injection context, and its name also serves as its string form.
 */
package org.mule.tooling.platform.dependencymanagement;

import jakarta.inject.Singleton;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.mule.tooling.platform.PlatformPlugin;
import org.mule.tooling.platform.locking.ILock;

@Singleton
public class DependencyManagementLock implements ILock {

  public static DependencyManagementLock getInstance() {
    return ContextInjectionFactory.make(DependencyManagementLock.class, PlatformPlugin.getServiceContext());
  }

  @Override
  public String getName() {
    return "Dependency Management";
  }

  @Override
  public String toString() {
    return getName();
  }

}
