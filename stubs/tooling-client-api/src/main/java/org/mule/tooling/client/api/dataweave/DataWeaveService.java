// Stand-in for outside code: org.mule.tooling.client.api.dataweave.DataWeaveService, with the members its callers use.
package org.mule.tooling.client.api.dataweave;

/** Runs DataWeave previews for an artifact. */
public interface DataWeaveService {

  DataWeavePreviewResponse execute(DataWeavePreviewRequest request);
}
