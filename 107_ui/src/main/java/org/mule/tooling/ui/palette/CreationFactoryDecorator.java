/*
 * Base for creation factory wrappers: both factory calls go straight to the wrapped factory, so
 * subclasses add behaviour around creation without changing what is created.
 */
package org.mule.tooling.ui.palette;

import org.eclipse.gef.requests.CreationFactory;

public abstract class CreationFactoryDecorator implements CreationFactory {

  private final CreationFactory decorated;

  public CreationFactoryDecorator(CreationFactory decorated) {
    this.decorated = decorated;
  }

  @Override
  public Object getNewObject() {
    return decorated.getNewObject();
  }

  @Override
  public Object getObjectType() {
    return decorated.getObjectType();
  }
}
