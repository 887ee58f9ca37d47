/*
 * Tests the Maven goal that uploads a file to a signing service and saves the answer beside it.
 * Before each test a loopback HttpServer on a free port serves /sign, records the raw request body
 * and replies "SIGNED " plus the body's length. The mojo's fields are set by reflection, since no
 * Maven injection runs here. The tests cover the output file's name and content, skipping when the
 * URI or input is missing, and failing the build when the service cannot be reached.
 */
package org.mule.tooling.remotecodesign;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.maven.plugin.MojoExecutionException;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

class RemoteCodesignMojoTest {

    @TempDir
    Path dir;

    private HttpServer service;
    /**
     * volatile because the server's handler thread writes it and the test thread reads it; it
     * stays null when no request arrives.
     */
    private volatile String received;

    @BeforeEach
    void startSigningService() throws Exception {
        // loopback signing service: answers with the multipart request it got, prefixed
        service = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        service.createContext("/sign", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                // ISO-8859-1 maps each byte to one char, so the length equals the byte count and
                // the multipart body can be searched as text.
                received = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
            }
            byte[] answer = ("SIGNED " + received.length()).getBytes(StandardCharsets.US_ASCII);
            // Sends a fixed content length matching the answer's bytes.
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        service.start();
    }

    @AfterEach
    void stop() {
        service.stop(0);
    }

    private URI uri(String path) {
        // The server was bound to port 0 so the system picks a free one; the actual port is read
        // back here.
        return URI.create("http://127.0.0.1:" + service.getAddress().getPort() + path);
    }

    /**
     * Sets a private field of RemoteCodesignMojo by name, where Maven would inject the goal's
     * parameter.
     */
    private static void set(Object mojo, String name, Object value) throws Exception {
        Field field = RemoteCodesignMojo.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(mojo, value);
    }

    @Test
    void goalUploadsTheFileAsPartFileAndWritesTheAnswerBesideIt() throws Exception {
        File input = Files.writeString(dir.resolve("studio.exe"), "unsigned-binary").toFile();
        RemoteCodesignMojo mojo = new RemoteCodesignMojo();
        set(mojo, "codesignServiceUri", uri("/sign"));
        set(mojo, "input", input);

        mojo.execute();

        // The output name puts "-signed" before the extension: studio.exe becomes
        // studio-signed.exe in the same folder.
        Path signed = dir.resolve("studio-signed.exe");
        assertTrue(Files.exists(signed));
        assertTrue(received.contains("name=\"file\"") && received.contains("unsigned-binary"));
        // The saved file holds the response body exactly, "SIGNED " followed by the received
        // length.
        assertEquals("SIGNED " + received.length(), Files.readString(signed));
    }

    @Test
    void missingUriOrInputSkipsWithoutWriting() throws Exception {
        RemoteCodesignMojo mojo = new RemoteCodesignMojo();
        set(mojo, "input", Files.writeString(dir.resolve("a.exe"), "x").toFile());
        // The first mojo has an input but no URI, the second a URI but no input; neither may write
        // a file or send a request.
        mojo.execute();
        RemoteCodesignMojo noInput = new RemoteCodesignMojo();
        set(noInput, "codesignServiceUri", uri("/sign"));
        noInput.execute();
        assertFalse(Files.exists(dir.resolve("a-signed.exe")));
        assertEquals(null, received);
    }

    @Test
    void unreachableServiceFailsTheBuild() throws Exception {
        RemoteCodesignMojo mojo = new RemoteCodesignMojo();
        set(mojo, "codesignServiceUri", URI.create("http://127.0.0.1:1/sign"));
        set(mojo, "input", Files.writeString(dir.resolve("b.exe"), "x").toFile());
        assertThrows(MojoExecutionException.class, mojo::execute);
    }
}
