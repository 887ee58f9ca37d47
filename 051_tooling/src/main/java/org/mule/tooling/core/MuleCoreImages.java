package org.mule.tooling.core;

import org.osgi.framework.BundleContext;

/**
 * The images of the core bundle, looked up in the bundle of the given context.
 */
public class MuleCoreImages {

  private final BundleContext context;

  public MuleCoreImages(BundleContext context) {
    this.context = context;
  }

  public BundleContext getContext() {
    return context;
  }
}
