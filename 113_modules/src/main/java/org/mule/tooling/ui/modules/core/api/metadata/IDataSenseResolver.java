/*
 * Contract for resolving DataSense metadata asynchronously: a caller passes a request and gets a
 * future that completes with the response.
 */
package org.mule.tooling.ui.modules.core.api.metadata;

import java.util.concurrent.CompletableFuture;

import org.mule.tooling.metadata.datasense.DataSenseRequest;
import org.mule.tooling.metadata.datasense.DataSenseResponse;

public interface IDataSenseResolver {

    CompletableFuture<DataSenseResponse> resolveDataSense(DataSenseRequest request);

}
