package org.mule.tooling.osgi.services;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Keeps the bundle's context, through which {@link ServicesRegistry} looks up the OSGi services.
 */
public class Activator implements BundleActivator {

  private static BundleContext context;

  public static BundleContext getContext() {
    return context;
  }

  @Override
  public void start(BundleContext bundleContext) throws Exception {
    context = bundleContext;
  }

  @Override
  public void stop(BundleContext bundleContext) throws Exception {
    context = null;
  }
}
