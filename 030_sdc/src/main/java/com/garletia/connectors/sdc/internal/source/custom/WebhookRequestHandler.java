/*
 * Receives webhook HTTP requests, checks each body against an HMAC signature and passes accepted
 * bodies to a Mule source callback. handleRequest reads the whole body into memory, recomputes a
 * Base64 HMAC over those exact bytes with the configured key and algorithm, and compares the
 * result with the x-signature header. A mismatch gets 401 and never reaches the flow. A match gets
 * 201, and the body, decoded as UTF-8 and tagged with the request's media type, is handed to
 * sourceCallback; any exception gets 500. The key, algorithm and callback are fixed at
 * construction and shared by every request.
 */
package com.garletia.connectors.sdc.internal.source.custom;

import com.garletia.connectors.sdc.api.custom.WebhookSourceSigningAlgorithmEnum;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.mule.runtime.api.metadata.MediaType;
import org.mule.runtime.core.api.util.IOUtils;
import org.mule.runtime.extension.api.runtime.operation.Result;
import org.mule.runtime.extension.api.runtime.source.SourceCallback;
import org.mule.runtime.http.api.HttpConstants;
import org.mule.runtime.http.api.domain.entity.EmptyHttpEntity;
import org.mule.runtime.http.api.domain.message.response.HttpResponse;
import org.mule.runtime.http.api.domain.request.HttpRequestContext;
import org.mule.runtime.http.api.server.RequestHandler;
import org.mule.runtime.http.api.server.async.HttpResponseReadyCallback;
import org.mule.runtime.http.api.server.async.ResponseStatusCallback;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebhookRequestHandler implements RequestHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(WebhookRequestHandler.class);
    private static final String X_SIGNATURE="x-signature";
    private static final String UTF_8 = "UTF-8";
    private String signingKey;
    private WebhookSourceSigningAlgorithmEnum signingAlgorithm;
    /**
     * Receives each verified body as a String output with no attributes (Void).
     */
    private SourceCallback<String, Void> sourceCallback;

    public WebhookRequestHandler(SourceCallback<String, Void> sourceCallback, String signingKey, WebhookSourceSigningAlgorithmEnum signingAlgorithm) {
        this.sourceCallback= sourceCallback;
        this.signingKey=signingKey;
        this.signingAlgorithm=signingAlgorithm;
    }

    @Override
    public void handleRequest(HttpRequestContext httpRequestContext, HttpResponseReadyCallback httpResponseReadyCallback) {
        InputStream payload=null;
        try {
            // If this header value is null, String.equals in verify returns false and the request
            // ends with 401.
            String signature =httpRequestContext.getRequest().getHeaderValue(X_SIGNATURE);
            Result.Builder<String, Void> resultBuilder = Result.builder();
            payload = httpRequestContext.getRequest().getEntity().getContent();
            // The body is buffered once because the same bytes feed both the HMAC and the String
            // output; a re-encoded string might not match the bytes that were signed.
            byte[] payloadBytes = IOUtils.toByteArray(payload);
            if (!verify(payloadBytes, signature)) {
                LOGGER.warn("Request verification failed signature = {}", signature);
                sendResponse(httpResponseReadyCallback, HttpConstants.HttpStatus.UNAUTHORIZED.getStatusCode());
                return;
            }
            MediaType responseMediaType = getMediaType(httpRequestContext.getRequest().getHeaderValue("Content-Type"));
            String payloadStr = new String(payloadBytes, StandardCharsets.UTF_8);
            Result<String, Void> result = resultBuilder.output(payloadStr).mediaType(responseMediaType).build();
            // The 201 is sent before sourceCallback.handle, so the sender gets its reply whatever
            // the flow later does with the event.
            sendResponse(httpResponseReadyCallback, HttpConstants.HttpStatus.CREATED.getStatusCode());
            sourceCallback.handle(result);
        } catch (Exception e) {
            // Covers failures such as reading the body or a Mac algorithm that cannot be provided;
            // the sender then gets 500.
            LOGGER.error("Error processing webhook request", e);
            sendResponse(httpResponseReadyCallback, HttpConstants.HttpStatus.INTERNAL_SERVER_ERROR.getStatusCode());
        } finally {
            // payload is still null if the failure came before the entity was read; a close
            // failure is only logged, because the response has already been chosen.
            if (payload != null) {
                try {
                    payload.close();
                } catch (Exception e) {
                    LOGGER.error("Cannot close payload inputStream", e);
                }
            }
        }
    }

    private void sendResponse(HttpResponseReadyCallback httpResponseReadyCallback, int statusCode) {
        // Every reply carries only a status code and an empty entity.
        HttpResponse response = HttpResponse.builder().statusCode(statusCode).entity(new EmptyHttpEntity()).build();
        httpResponseReadyCallback.responseReady(response, new ResponseStatusCallback() {
            @Override
            public void responseSendFailure(Throwable throwable) {
                // Invoked for any status this handler sends, success codes included; the failure
                // is logged and not retried.
                LOGGER.error("Found exception trying to send error response", throwable);
            }

            @Override
            public void responseSendSuccessfully() {

            }
        });
    }

    /**
     * Keys an HMAC with the UTF-8 bytes of signingKey and compares the Base64 text of the MAC over
     * data with the header value. The enum constant's name() serves as the JCA algorithm name, so
     * each constant must be spelled as Mac.getInstance expects; otherwise a
     * NoSuchAlgorithmException ends up as 500 in handleRequest.
     */
    private boolean verify(byte[] data, String signature) throws Exception {
        SecretKeySpec secretKey = new SecretKeySpec(signingKey.getBytes(UTF_8), signingAlgorithm.name());
        Mac mac = Mac.getInstance(signingAlgorithm.name());
        mac.init(secretKey);
        byte[] hmacData = mac.doFinal(data);

        // Standard Base64 with padding, so the header must use the same alphabet; the comparison
        // is an exact, case-sensitive string match.
        String hmacBasedSignature = new String(Base64.getEncoder().encode(hmacData), UTF_8);
        return hmacBasedSignature.equals(signature);
    }

    public static MediaType getMediaType(final String contentTypeValue) {

        // A request without a Content-Type value is tagged as any media type instead of failing.
        MediaType mediaType = MediaType.ANY;
        if (contentTypeValue != null) {
            mediaType = MediaType.parse(contentTypeValue);
        }

        return mediaType;
    }
}
