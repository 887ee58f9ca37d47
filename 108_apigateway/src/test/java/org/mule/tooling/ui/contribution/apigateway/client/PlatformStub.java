/*
 * Runs a JDK HttpServer on the loopback interface on a free port, with two JSON endpoints: one
 * hands out counted tokens to a matching client, the other answers for the last token handed out.
 * Tests read the request bodies and Authorization headers it recorded to check what a client sent,
 * and call expireToken to force a refusal. The stub must be closed, for example in
 * try-with-resources, to stop the server.
 */
package org.mule.tooling.ui.contribution.apigateway.client;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A loopback platform for the tests: the token endpoint grants one new token per request to the known client, and
 * "me" answers the organization to the last granted token, 403 to any other.
 */
public class PlatformStub implements AutoCloseable {

    /**
     * Every token request body in arrival order; copy-on-write lists because the handlers run on
     * the server's threads while the test reads from its own.
     */
    public final List<String> tokenForms = new CopyOnWriteArrayList<>();
    public final List<String> meAuthorizations = new CopyOnWriteArrayList<>();
    private final HttpServer server;
    /**
     * Volatile so that expireToken, called from the test thread, is seen by the handler threads.
     */
    private volatile String currentToken;
    private int grants;

    public PlatformStub(String clientId, String clientSecret, String organization) throws IOException {
        // Port 0 lets the system choose a free port; uri reads the chosen one back.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/accounts/oauth2/token", exchange -> {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            tokenForms.add(form);
            // A substring test on the form-encoded body, with no parsing; the id and the secret
            // must both appear.
            if (form.contains("client_id=" + clientId) && form.contains("client_secret=" + clientSecret)) {
                // The counter numbers tokens from 1, so the first grant is "token-1" and the
                // second "token-2".
                currentToken = "token-" + (++grants);
                reply(exchange, 200, "{\"access_token\":\"" + currentToken + "\",\"token_type\":\"bearer\"}");
            } else {
                reply(exchange, 401, "{\"message\":\"bad client\"}");
            }
        });
        server.createContext("/accounts/api/me", exchange -> {
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            meAuthorizations.add(authorization);
            // A missing header is null and never equals the expected value, so it gets 403, as
            // does any token other than the last one granted.
            if (("Bearer " + currentToken).equals(authorization)) {
                reply(exchange, 200, "{\"user\":{\"username\":\"ci\",\"organization\":{\"id\":\"o1\",\"name\":\"" + organization + "\"}}}");
            } else {
                reply(exchange, 403, "{\"message\":\"forbidden\"}");
            }
        });
        server.start();
    }

    /** Makes the current token stale, as an expiry on the platform would. */
    public void expireToken() {
        currentToken = "expired";
    }

    public String uri() {
        // No trailing slash; callers add one when they need it.
        return "http://localhost:" + server.getAddress().getPort();
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        // The exact byte length is declared before the body is written.
        exchange.sendResponseHeaders(status, bytes.length);
        // Closing the body stream completes the exchange.
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        // A zero delay stops the server without waiting for exchanges still running.
        server.stop(0);
    }
}
