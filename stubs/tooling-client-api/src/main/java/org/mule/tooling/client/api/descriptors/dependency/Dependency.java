// Stand-in for outside code: org.mule.tooling.client.api.descriptors.dependency.Dependency, with the members its callers use.
package org.mule.tooling.client.api.descriptors.dependency;

public interface Dependency {
}
