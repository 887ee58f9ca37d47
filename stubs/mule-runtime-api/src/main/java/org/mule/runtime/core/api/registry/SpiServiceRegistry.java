// Stand-in for outside code: org.mule.runtime.core.api.registry.SpiServiceRegistry, with the members its callers use.
package org.mule.runtime.core.api.registry;

public class SpiServiceRegistry {
}
