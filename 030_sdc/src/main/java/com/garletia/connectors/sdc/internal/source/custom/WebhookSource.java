/*
 * Starts and stops the HTTP listener behind the webhook source. onStart connects an HttpServer
 * through the connection provider and registers a WebhookRequestHandler for POST on the
 * configuration's base path joined with this source's path. That handler receives the signing key,
 * the algorithm and the runtime's source callback. onStop hands the same server back to the
 * provider; httpServer is the state linking the two calls, so onStop acts only after a successful
 * connect.
 */
package com.garletia.connectors.sdc.internal.source.custom;

import com.garletia.connectors.sdc.api.custom.WebhookSourceSigningAlgorithmEnum;
import com.garletia.connectors.sdc.internal.config.WebhookSourceConfig;

import java.util.Arrays;
import java.util.List;

import org.mule.runtime.api.connection.ConnectionProvider;
import org.mule.runtime.api.exception.MuleException;
import org.mule.runtime.extension.api.annotation.Alias;
import org.mule.runtime.extension.api.annotation.param.Config;
import org.mule.runtime.extension.api.annotation.param.Connection;
import org.mule.runtime.extension.api.annotation.param.MediaType;
import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.Parameter;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Example;
import org.mule.runtime.extension.api.annotation.param.display.Summary;
import org.mule.runtime.extension.api.annotation.source.BackPressure;
import org.mule.runtime.extension.api.annotation.source.ClusterSupport;
import org.mule.runtime.extension.api.annotation.source.SourceClusterSupport;
import org.mule.runtime.extension.api.runtime.source.BackPressureMode;
import org.mule.runtime.extension.api.runtime.source.Source;
import org.mule.runtime.extension.api.runtime.source.SourceCallback;
import org.mule.runtime.http.api.server.HttpServer;

/**
 * Listens for Salesforce Data Cloud Data Action webhook events.
 *
 * The listener path can be configured with a relative path. It will only listen for POST requests.
 *
 * Each request is verified against its signature using the configured signing key and signing algorithm.
 */
@Alias(value = "webhook-listener",
    description = "Listener for Salesforce Data Cloud Data Action webhook.")
@MediaType(value = "*/*", strict = false)
@DisplayName("Data Action Webhook")
@Summary("Listen for Salesforce Data Cloud Data Action events.")
@BackPressure(defaultMode = BackPressureMode.FAIL, supportedModes = {BackPressureMode.FAIL, BackPressureMode.DROP})
@ClusterSupport(SourceClusterSupport.NOT_SUPPORTED)
public class WebhookSource extends Source<String, Void> {

    // Supplies the base path that prefixes the listener path.
    @Config
    private WebhookSourceConfig config;
    // Provides the server in onStart and takes it back in onStop.
    @org.mule.runtime.extension.api.annotation.param.Connection
    private ConnectionProvider<HttpServer> serverProvider;
    @Parameter
    @Summary("Relative path from MuleSoft Salesforce Data Cloud Data Action Webhook configuration")
    @Optional(defaultValue = "/")
    private String path;
    // Passed unchanged to the handler, which uses its UTF-8 bytes as the HMAC key.
    @Parameter
    @Summary("Secret key copied from Salesforce Data Cloud Data Action Target")
    @Example(value = "WKvZ0p7hY5fdpvQXSKfJyIqEVnzQf+vSAhD05sSCWyz+3VFzHcnfA1r32QMlw==")
    private String signingKey;
    // The handler uses this constant's name as the Mac algorithm name.
    @Parameter
    @Summary("Signing algorithm copied from Salesforce Data Cloud Data Action Target")
    private WebhookSourceSigningAlgorithmEnum signingAlgorithm;

    // Null until onStart connects; onStop checks it, so stopping a source that never started does
    // nothing.
    private HttpServer httpServer;
    // Only POST requests are routed to the handler.
    private List<String> allowedMethods = Arrays.asList("POST");

    @Override
    public void onStart(SourceCallback<String, Void> sourceCallback) throws MuleException {
        httpServer = serverProvider.connect();
        // The handler listens on the configuration's base path followed by this source's path.
        String basePath = config.getBasePath() != null ? config.getBasePath().replaceAll("/+$", "") : "";
        // Trailing slashes are stripped from the base path, and a leading slash is added to path
        // when missing, so the pieces join with exactly one slash. Example: base path "/hooks/"
        // and path "events" give "/hooks/events"; with no base path and the default "/", the
        // handler listens on "/".
        httpServer.addRequestHandler(allowedMethods, basePath + (path.startsWith("/") ? path : "/" + path),
                                     new WebhookRequestHandler(sourceCallback, signingKey, signingAlgorithm));
    }

    @Override
    public void onStop() {
        if (httpServer != null) {
            // Releases the server through the same provider that created it.
            serverProvider.disconnect(httpServer);
        }
    }
}
