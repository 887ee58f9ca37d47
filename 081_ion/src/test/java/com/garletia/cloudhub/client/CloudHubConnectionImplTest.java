/*
 * Runs the client against a loopback CloudHubServer. Each test starts a new server with two
 * supported runtime versions and two tokens, each granted to its own account, and closes it
 * afterwards. One test goes through a whole deployment: it checks that a domain is free, creates
 * the application, uploads, updates and starts it, then reads back what the server stored. Another
 * lists an account's environments. The last checks the code each refusal carries, from the HTTP
 * status down to "0" when nothing answers at all.
 */
package com.garletia.cloudhub.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garletia.ch.rest.model.Account;
import com.garletia.ch.rest.model.Application;
import com.garletia.ch.rest.model.ApplicationStatusChange;
import com.garletia.ch.rest.model.ApplicationStatusChange.DesiredApplicationStatus;
import com.garletia.ch.rest.model.ApplicationUpdateInfo;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import loopback.cloudhub.CloudHubServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The CloudHub client against the loopback stand-in of the service, as the deploy job calls it.
 */
class CloudHubConnectionImplTest {

  /**
   * JUnit creates and removes this directory around each test; the uploaded archive is written
   * into it.
   */
  @TempDir
  Path dir;
  private CloudHubServer cloudHub;

  @BeforeEach
  void start() throws Exception {
    // The deploy test's last assertion expects exactly these two versions, in this order.
    cloudHub = new CloudHubServer("4.4.0", "4.6.0");
    // Each token is granted to a different account, so one connection can meet an application that
    // the other account owns.
    cloudHub.grant("token-max", "max");
    cloudHub.grant("token-ana", "ana");
  }

  @AfterEach
  void stop() {
    // Every test gets its own server from start(), so nothing one test creates is seen by the
    // next.
    cloudHub.close();
  }

  @Test
  void deployCreatesTheApplicationOnAFreeDomainUploadsUpdatesAndStartsIt() throws Exception {
    CloudHubConnectionI connection = new CloudHubConnectionImpl(cloudHub.url(), "token-max", false);
    Application application = application("orders", "first");
    // The domain reads as free only until createApplication claims it.
    assertTrue(connection.isDomainAvailable("orders"));
    connection.createApplication(application);
    assertFalse(connection.isDomainAvailable("orders"));

    // Three arbitrary bytes are enough, because archive() below compares the stored upload byte
    // for byte.
    File zip = Files.write(dir.resolve("orders.zip"), new byte[] {1, 2, 3}).toFile();
    CloudHubDomainConnectionI domain = connection.connectWithDomain("orders");
    // With no waiting, the update and the start follow right after the upload returns.
    domain.deployApplication(zip, 0);
    application.setDescription("second");
    // Only the description changes here, so the assertions below show that it was replaced while
    // the properties and runtime version given at creation were kept.
    domain.updateApplication(new ApplicationUpdateInfo(application));
    domain.updateApplicationStatus(new ApplicationStatusChange(DesiredApplicationStatus.START), 0);

    assertArrayEquals(new byte[] {1, 2, 3}, cloudHub.archive("orders"));
    Application stored = domain.retrieveApplication();
    assertEquals("STARTED", stored.getStatus());
    assertEquals("second", stored.getDescription());
    assertEquals(Map.of("env", "dev"), stored.getProperties());
    assertEquals("4.6.0", stored.getMuleVersion());
    assertEquals(List.of("orders"),
        connection.retrieveApplications().stream().map(Application::getDomain).collect(Collectors.toList()));
    assertEquals(List.of("4.4.0", "4.6.0"), connection.getSupportedMuleVersions());
  }

  @Test
  void accountListsItsEnvironmentsAndTheActiveOne() {
    cloudHub.addEnvironment("max", "env-1", "Sandbox", false);
    cloudHub.addEnvironment("max", "env-2", "Production", true);
    // The trailing slash on the base URL must not break the paths built from it, so the account is
    // still found.
    Account account = new CloudHubConnectionImpl(cloudHub.url() + "/", "token-max", false).retrieveAccount();
    // env-2 was added with the last flag true, and it is the one reported as active.
    assertEquals("env-2", account.getActiveEnvironment());
    // Environments come back in the order they were added.
    assertEquals(List.of("Sandbox", "Production"),
        account.getEnvironments().stream().map(e -> e.getName()).collect(Collectors.toList()));
  }

  @Test
  void refusalsCarryTheStatusAsCodeAndTheServicesMessage() throws Exception {
    // A token the server never granted is refused with 401 on the first call.
    CloudHubException unauthorized = assertThrows(CloudHubException.class,
        () -> new CloudHubConnectionImpl(cloudHub.url(), "expired", false).isDomainAvailable("orders"));
    assertEquals("401", unauthorized.getCode());

    CloudHubConnectionI max = new CloudHubConnectionImpl(cloudHub.url(), "token-max", false);
    // Connecting to a domain that nobody created gives 404.
    assertEquals("404", assertThrows(CloudHubException.class, () -> max.connectWithDomain("none")).getCode());
    // ana owns the domain from here on. max therefore gets 403, with the server's own message,
    // when connecting to it, and 409 when trying to create it again.
    new CloudHubConnectionImpl(cloudHub.url(), "token-ana", false).createApplication(application("taken", ""));
    CloudHubException notOwned = assertThrows(CloudHubException.class, () -> max.connectWithDomain("taken"));
    assertEquals("403", notOwned.getCode());
    assertEquals("Application taken belongs to another account", notOwned.getMessage());
    assertEquals("409", assertThrows(CloudHubException.class, () -> max.createApplication(application("taken", "")))
        .getCode());

    int closed;
    // Binding to port 0 gets a free port from the system. Closing the socket right away leaves
    // that port with nothing listening, so the call below fails without any HTTP status.
    try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      closed = socket.getLocalPort();
    }
    String nowhere = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + closed;
    // A call that gets no answer at all maps to code 0.
    assertEquals("0", assertThrows(CloudHubException.class,
        () -> new CloudHubConnectionImpl(nowhere, "token-max", false).retrieveApplications()).getCode());
  }

  /**
   * Builds a minimal application with one worker, runtime 4.6.0 and one property; the deploy test
   * later reads back the properties and version set here.
   */
  private static Application application(String domain, String description) {
    Application application = new Application();
    application.setDomain(domain);
    application.setDescription(description);
    application.setWorkers(1);
    application.setMuleVersion("4.6.0");
    application.setProperties(Map.of("env", "dev"));
    return application;
  }
}
