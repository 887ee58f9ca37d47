// Stand-in for outside code: org.mule.tooling.client.api.metadata.MetadataResult, with the members its callers use.
package org.mule.tooling.client.api.metadata;

public class MetadataResult {
}
