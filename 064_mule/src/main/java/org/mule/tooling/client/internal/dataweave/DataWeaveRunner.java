package org.mule.tooling.client.internal.dataweave;

import org.mule.tooling.client.api.dataweave.DataWeavePreviewRequest;
import org.mule.tooling.client.api.dataweave.DataWeavePreviewResponse;

/**
 * Runs a DataWeave preview: in this process ({@link LocalRunner}) or on the runtime that has the artifact deployed.
 */
public interface DataWeaveRunner {

  DataWeavePreviewResponse execute(DataWeavePreviewRequest parameters);
}
