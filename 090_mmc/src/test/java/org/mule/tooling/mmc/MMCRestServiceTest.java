/*
 * Starts a real HTTP server on loopback before each test, serving the repository path. It records
 * each request's method, Authorization header and body, and answers with whatever status the test
 * last set. Deploys go through MMCRestService against that server. The first test checks what is
 * posted. The second maps response codes to the messages of the HttpException thrown.
 */
package org.mule.tooling.mmc;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.apache.http.HttpException;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

/**
 * Deployment of a packaged application to a console: a small console on loopback that answers with the status the
 * test sets.
 */
class MMCRestServiceTest {

  /**
   * JUnit gives each test a fresh temporary directory, so the jar file never carries over between
   * tests.
   */
  @TempDir
  Path dir;
  private HttpServer console;
  /**
   * Filled by the server's handler thread and read by the test after deploy returns.
   */
  private final List<String> requests = new ArrayList<>();
  /**
   * Read by the handler on each request, so a change before a deploy sets that response's code.
   */
  private int status = 200;

  @BeforeEach
  void startConsole() throws Exception {
    // Port 0 lets the system pick a free port. settings() reads the chosen port back from the
    // server address.
    console = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    // Requests outside this context are not recorded, so a request counted here proves deploy
    // posted under /mmc/api/repository.
    console.createContext("/mmc/api/repository", exchange -> {
      requests.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Authorization") + " "
          + new String(exchange.getRequestBody().readAllBytes(), UTF_8));
      // A length of -1 sends the headers with no response body.
      exchange.sendResponseHeaders(status, -1);
      exchange.close();
    });
    console.start();
  }

  @AfterEach
  void stopConsole() {
    // A delay of 0 stops the server at once, freeing the port for the next test's server.
    console.stop(0);
  }

  @Test
  void applicationIsPostedToTheRepositoryUnderItsNameWithTheUsersCredentials() throws Exception {
    File jar = application();
    new MMCRestService(settings()).deploy(jar);

    // Exactly one request means deploy made no retry or second call.
    assertEquals(1, requests.size());
    String request = requests.get(0);
    // The header must be Basic followed by the Base64 of admin:secret, built from the username and
    // password settings.
    assertTrue(request.startsWith("POST Basic " + Base64.getEncoder().encodeToString("admin:secret".getBytes(UTF_8))),
        request);
    // The uploaded file is named from the app name setting with .zip, not from the jar's own file
    // name, and carries the jar's bytes.
    assertTrue(request.contains("filename=\"orders.zip\"") && request.contains("app content"), request);
    // The version setting goes in its own form part named version.
    assertTrue(request.contains("name=\"version\"") && request.contains("1.0"), request);
  }

  @Test
  void consoleRefusalsBecomeTheirMessages() throws Exception {
    assertEquals("Could not authorize with MMC. Wrong username/password.", refusal(401));
    assertEquals("MMC domain not found.", refusal(404));
    assertEquals("Application already exists, please try again changing the Name or Version", refusal(409));
    assertEquals("MMC is currently unavailable, please try again later.", refusal(502));
    // For 500 only the start and the return code are fixed; the rest of the message may vary.
    String failure = refusal(500);
    assertTrue(failure.startsWith("There was a problem communicating with MMC.") && failure.contains("Return Code: 500 - "), failure);
    // 201 is refused too, so only the 200 of the first test counts as success.
    String other = refusal(201);
    assertTrue(other.startsWith("Could not deploy to domain. ") && other.contains(" 201"), other);
  }

  private String refusal(int code) throws Exception {
    // Set before deploy, so the handler answers this request with the code.
    status = code;
    // A new service and a rewritten jar on each call keep the refusals independent of one another.
    return assertThrows(HttpException.class, () -> new MMCRestService(settings()).deploy(application())).getMessage();
  }

  private File application() throws Exception {
    Path jar = dir.resolve("orders-1.0-mule-application.jar");
    Files.writeString(jar, "app content");
    return jar.toFile();
  }

  private MMCSettings settings() {
    MMCSettings settings = new MMCSettings();
    // The base URL ends at /mmc; the service must append the repository path to reach the handler.
    settings.setUrl("http://localhost:" + console.getAddress().getPort() + "/mmc");
    settings.setUsername("admin");
    settings.setPassword("secret");
    settings.setAppName("orders");
    settings.setAppVersion("1.0");
    return settings;
  }
}
