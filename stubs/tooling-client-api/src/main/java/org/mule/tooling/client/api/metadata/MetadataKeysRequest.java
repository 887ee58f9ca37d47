// Stand-in for outside code: org.mule.tooling.client.api.metadata.MetadataKeysRequest, with the members its callers use.
package org.mule.tooling.client.api.metadata;

public interface MetadataKeysRequest {
}
