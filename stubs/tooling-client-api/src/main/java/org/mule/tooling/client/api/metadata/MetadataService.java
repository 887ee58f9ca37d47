// Stand-in for outside code: org.mule.tooling.client.api.metadata.MetadataService, with the members its callers use.
package org.mule.tooling.client.api.metadata;

public interface MetadataService {
}
