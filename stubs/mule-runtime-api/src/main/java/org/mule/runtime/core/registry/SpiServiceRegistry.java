// Stand-in for outside code: org.mule.runtime.core.registry.SpiServiceRegistry, with the members its callers use.
package org.mule.runtime.core.registry;

public class SpiServiceRegistry {
}
