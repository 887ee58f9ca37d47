/*
 * Receives the results of a preview run: clearing old markers, the output text, failure responses,
 * and plain status messages.
 */
package org.mule.tooling.weave.engine.output;

import java.util.Optional;

import org.mule.tooling.client.api.DataWeaveExecutionResponse;
import org.mule.tooling.dfl.dFL.OutputDirective;

public interface IDFLEngineCallback {

    void clearWarningAndAnnotations();

    void onResult(Optional<OutputDirective> outputSettings, String result);

    void onException(final Optional<OutputDirective> outputSettings, final DataWeaveExecutionResponse response);

    void showPreviewMessage(String txt);
}
