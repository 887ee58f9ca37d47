// Stand-in for outside code: org.mule.tooling.client.api.dataweave.DataWeavePreviewResponse, with the members its callers use.
package org.mule.tooling.client.api.dataweave;

public class DataWeavePreviewResponse {
}
