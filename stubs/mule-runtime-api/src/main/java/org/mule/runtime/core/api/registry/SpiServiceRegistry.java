// Stand-in for outside code: org.mule.runtime.core.api.registry.SpiServiceRegistry, with the members its callers use.
package org.mule.runtime.core.api.registry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.ServiceLoader;

/** Finds the providers of a service that a class loader declares in its META-INF/services. */
public class SpiServiceRegistry implements ServiceRegistry {

  @Override
  public <T> Collection<T> lookupProviders(Class<T> providerClass, ClassLoader classLoader) {
    List<T> providers = new ArrayList<>();
    ServiceLoader.load(providerClass, classLoader).forEach(providers::add);
    return providers;
  }
}
