/*
 * Plugin bundle lifecycle hook. On start it writes the bundle context to standard output, and on
 * stop it does nothing.
 */
package org.mule.tooling.weave.internal.engine;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

  public static final String PLUGIN_ID = "org.mule.tooling.weave.engine";

  public void start(BundleContext context) throws Exception {
    System.out.println(context);
  }

  public void stop(BundleContext context) throws Exception {}


}
