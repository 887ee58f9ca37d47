// Stand-in for outside code: org.mule.runtime.core.api.registry.ServiceRegistry, with the members its callers use.
package org.mule.runtime.core.api.registry;

import java.util.Collection;

/** Finds the providers of a service. */
public interface ServiceRegistry {

  <T> Collection<T> lookupProviders(Class<T> providerClass, ClassLoader classLoader);
}
