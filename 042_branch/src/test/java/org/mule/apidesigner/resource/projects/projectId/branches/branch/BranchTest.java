/*
 * Tests Branch calls end to end against an in-process HttpServer on the loopback address. The
 * server records each request's method with its raw path, its headers and its body, then replies
 * with the status and JSON text the test has chosen. Each test sets status or answer, makes one
 * call through a fresh JAX-RS client, and checks both what the call returned or threw and what
 * reached the server. JUnit creates a new instance per test by default, so the lists start empty
 * in each test, with status 200 and an empty answer.
 */
package org.mule.apidesigner.resource.projects.projectId.branches.branch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mule.apidesigner.exceptions.ApiDesignerXapiException;
import org.mule.apidesigner.model.File;
import org.mule.apidesigner.resource.projects.projectId.branches.branch.exchange.assets.model.AssetsPOSTBody;
import org.mule.apidesigner.resource.projects.projectId.branches.branch.exchange.assets.model.AssetsPOSTHeader;
import org.mule.apidesigner.resource.projects.projectId.branches.branch.model.BranchDELETEHeader;
import org.mule.apidesigner.resource.projects.projectId.branches.branch.open.model.OpenPOSTHeader;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

/** Drives the branch resources against a small API Designer stand-in on loopback. */
class BranchTest {

    private HttpServer server;
    private Client client;
    /**
     * Holds one entry per request, in arrival order, as "METHOD /path". The raw path keeps
     * percent-escapes such as %2F, so the encoding of the branch name can be checked.
     */
    private final List<String> requests = new ArrayList<>();
    private final List<Headers> headers = new ArrayList<>();
    private final List<String> bodies = new ArrayList<>();
    /**
     * The status the stub replies with; the error and no-content tests change it before making
     * their call.
     */
    private int status = 200;
    /**
     * The stub's reply body; an empty string makes it send no body at all.
     */
    private String answer = "";

    @BeforeEach
    void start() throws IOException {
        // Port 0 lets the system pick a free port, which branch() reads back. A backlog of 0
        // selects the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The "/" context matches every path, so one handler sees all calls.
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawPath());
            headers.add(exchange.getRequestHeaders());
            // Reads the whole request body before replying, so the POST payloads are captured for
            // the assertions.
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] out = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // A length of -1 tells HttpServer that no body follows; the 404 and 204 tests rely on
            // this because their answer stays empty. Otherwise the exact byte count is announced.
            exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        client = ClientBuilder.newClient();
    }

    @AfterEach
    void stop() {
        // stop(0) stops the server without waiting for open exchanges.
        client.close();
        server.stop(0);
    }

    private Branch branch(String name) {
        // The expected paths below show how Branch builds its address: it adds the name after
        // ".../projects/p1/branches" as one more segment. For example, "master" becomes
        // ".../branches/master".
        return new Branch("http://localhost:" + server.getAddress().getPort() + "/projects/p1/branches", client, name);
    }

    @Test
    void openListsTheBranchFilesWithTheHeadersAndToken() {
        answer = "[{\"path\":\"api.raml\",\"type\":\"FILE\"},{\"path\":\"examples\",\"type\":\"FOLDER\"}]";

        // open is a field of Branch; its post takes the header pair and a token, and returns the
        // parsed JSON array as File objects.
        List<File> files = branch("feature/x").open.post(new OpenPOSTHeader("org1", "owner1"), "tok").getBody();

        assertEquals(2, files.size());
        assertEquals("api.raml", files.get(0).getPath());
        assertEquals("FOLDER", files.get(1).getType());
        // the branch name stays one path segment
        assertEquals("POST /projects/p1/branches/feature%2Fx/open", requests.get(0));
        assertEquals("org1", headers.get(0).getFirst("x-organization-id"));
        assertEquals("owner1", headers.get(0).getFirst("x-owner-id"));
        // The token is sent with the lowercase "bearer " prefix in front of it.
        assertEquals("bearer tok", headers.get(0).getFirst("Authorization"));
    }

    @Test
    void deleteThrowsWithTheStatusWhenTheServerRefusesAndLeavesOutNullHeaders() {
        status = 404;

        // The owner id is null here, on purpose, for the header check below.
        ApiDesignerXapiException e = assertThrows(ApiDesignerXapiException.class,
                () -> branch("master").delete(new BranchDELETEHeader("org1", null), "tok"));

        assertEquals(404, e.getStatusCode());
        assertEquals("DELETE /projects/p1/branches/master", requests.get(0));
        assertFalse(headers.get(0).containsKey("x-owner-id"));
    }

    @Test
    void publishingToExchangePostsTheBodyAsJsonWithOriginAndSyncFlag() {
        status = 204;

        // The 204 reply has no body, so the test only inspects the request side. The call reads no
        // body and must not fail on the empty answer.
        branch("master").exchange.assets.post(new AssetsPOSTBody("g", "a", "1.0.0", "My API", "api.raml", "raml"),
                new AssetsPOSTHeader("org1", "API Designer", "owner1"), "tok");

        assertEquals("POST /projects/p1/branches/master/exchange/assets", requests.get(0));
        assertEquals("API Designer", headers.get(0).getFirst("x-origin"));
        // The test never passes this flag; the call sends "false" on its own.
        assertEquals("false", headers.get(0).getFirst("x-async-publication"));
        // Passing the body as the message prints it if the check fails.
        assertTrue(bodies.get(0).contains("\"assetId\":\"a\""), bodies.get(0));
        // Uses startsWith because the client may append a charset after the media type.
        assertTrue(headers.get(0).getFirst("Content-Type").startsWith("application/json"));
    }
}
