// Stand-in for outside code: org.mule.tooling.client.api.datasense.ImmutableMetadataResult, with the members its callers use.
package org.mule.tooling.client.api.datasense;

public class ImmutableMetadataResult {
}
