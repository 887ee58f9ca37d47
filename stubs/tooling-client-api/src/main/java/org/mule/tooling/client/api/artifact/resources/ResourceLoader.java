// Stand-in for outside code: org.mule.tooling.client.api.artifact.resources.ResourceLoader, with the members its callers use.
package org.mule.tooling.client.api.artifact.resources;

public interface ResourceLoader {
}
