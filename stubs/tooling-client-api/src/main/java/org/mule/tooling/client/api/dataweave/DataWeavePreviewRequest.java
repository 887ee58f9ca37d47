// Stand-in for outside code: org.mule.tooling.client.api.dataweave.DataWeavePreviewRequest, with the members its callers use.
package org.mule.tooling.client.api.dataweave;

public interface DataWeavePreviewRequest {
}
