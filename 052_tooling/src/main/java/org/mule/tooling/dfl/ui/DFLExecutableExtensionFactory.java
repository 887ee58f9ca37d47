/*
 * Gives Eclipse extension points a Guice-aware factory: it instantiates declared classes with the
 * injector of the DFL language, taken from the activator.
 */
package org.mule.tooling.dfl.ui;

import com.google.inject.Injector;

import org.eclipse.xtext.ui.guice.AbstractGuiceAwareExecutableExtensionFactory;
import org.mule.tooling.dfl.ui.internal.DflActivator;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

public class DFLExecutableExtensionFactory extends AbstractGuiceAwareExecutableExtensionFactory {

  @Override
  protected Bundle getBundle() {
    return FrameworkUtil.getBundle(DflActivator.class);
  }

  @Override
  protected Injector getInjector() {
    DflActivator activator = DflActivator.getInstance();
    // Returns null while the activator is not started. The key must match the language name that
    // getIdeModule accepts.
    return activator != null ? activator.getInjector("org.mule.tooling.dfl.DFL") : null;
  }

}
