/*
 * Runs a DataWeave script for preview. execute copies the request's event model and script into a
 * preview request and passes it to the wrapped service. It converts the answer with
 * DefaultAgentDataWeaveExecutionResponse.from, so a failed preview comes back as one error message
 * without positions.
 */
package org.mule.tooling.client.agent.impl;

import org.mule.tooling.client.api.DataWeaveExecutionRequest;
import org.mule.tooling.client.api.DataWeaveExecutionResponse;
import org.mule.tooling.client.api.DataWeaveExecutionService;
import org.mule.tooling.client.api.dataweave.DataWeavePreviewRequest;
import org.mule.tooling.client.api.dataweave.DataWeavePreviewResponse;
import org.mule.tooling.client.api.dataweave.DataWeaveService;

public class DefaultAgentDataWeaveExecutionService implements DataWeaveExecutionService {

    private final DataWeaveService dataWeaveService;

    public DefaultAgentDataWeaveExecutionService(DataWeaveService dataWeaveService) {
        this.dataWeaveService = dataWeaveService;
    }

    @Override
    public DataWeaveExecutionResponse execute(DataWeaveExecutionRequest request) {
        // Only the event model and the script are carried over from the incoming request.
        DataWeavePreviewRequest previewRequest = DataWeavePreviewRequest.builder().event(request.getEventModel()).script(request.getScript()).build();
        DataWeavePreviewResponse previewResponse = dataWeaveService.execute(previewRequest);
        return DefaultAgentDataWeaveExecutionResponse.from(previewResponse);
    }

}
