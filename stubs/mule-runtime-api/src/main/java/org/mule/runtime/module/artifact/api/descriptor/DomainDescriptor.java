// Stand-in for outside code: org.mule.runtime.module.artifact.api.descriptor.DomainDescriptor, with the members its callers use.
package org.mule.runtime.module.artifact.api.descriptor;

public interface DomainDescriptor {
}
