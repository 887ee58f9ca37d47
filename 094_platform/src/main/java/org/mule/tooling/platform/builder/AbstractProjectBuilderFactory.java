/*
 * Base for factories of project builders, fixing the service interface they report to
 * IProjectBuilder.
 */
package org.mule.tooling.platform.builder;

import org.mule.tooling.platform.component.IProjectComponentFactory;

public abstract class AbstractProjectBuilderFactory implements IProjectComponentFactory<IProjectBuilder> {

  @Override
  public Class<IProjectBuilder> getServiceInterface() {
    return IProjectBuilder.class;
  }

}
