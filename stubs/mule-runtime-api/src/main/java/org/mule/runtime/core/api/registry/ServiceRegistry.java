// Stand-in for outside code: org.mule.runtime.core.api.registry.ServiceRegistry, with the members its callers use.
package org.mule.runtime.core.api.registry;

public interface ServiceRegistry {
}
