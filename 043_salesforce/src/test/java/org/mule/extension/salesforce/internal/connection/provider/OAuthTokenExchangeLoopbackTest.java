/*
 * Runs each OAuth provider's credential exchange against a loopback Salesforce server that is
 * started fresh for every test and closed after it. Each test registers a connected app on the
 * server and prepares a provider through ProviderSetup, with the token endpoint pointing at the
 * server. It then builds a connector config and hands the session id to assertSessionIsAccepted,
 * which calls the server's login URL directly. The JWT and SAML tests share connectedAppKeyStore,
 * which makes a fresh RSA key pair and registers its public key under the consumer key the
 * providers send.
 */
package org.mule.extension.salesforce.internal.connection.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mule.runtime.api.connection.ConnectionException;

import com.sforce.soap.partner.Connector;
import com.sforce.ws.ConnectorConfig;

import loopback.salesforce.SalesforceServer;

/**
 * The OAuth username-password, JWT bearer and SAML bearer providers exchange their credentials for a session at the loopback
 * organization's token endpoint; the session they get is one the organization accepts.
 */
class OAuthTokenExchangeLoopbackTest {

  private static final String USER = "integration@loopback.test";

  private SalesforceServer server;
  private AbstractOAuthConnectionProvider provider;

  @BeforeEach
  void startServer() throws Exception {
    // The stored password is the username-password test's "s3cret" followed by its "TOKEN"
    // security token.
    server = new SalesforceServer(USER, "s3cretTOKEN");
  }

  @AfterEach
  void stop() {
    if (provider != null) {
      provider.dispose();
    }
    server.close();
  }

  @Test
  void usernamePasswordGrantGivesASession() throws Exception {
    // Registers a client secret and no public key, so this app is reached by consumer key and
    // secret.
    server.addConnectedApp("app-key", "app-secret", null);
    provider = ProviderSetup.prepare(new OAuthUsernamePasswordConnectionProvider(), "consumerKey", "app-key",
                                     "consumerSecret", "app-secret", "username", USER, "password", "s3cret",
                                     "securityToken", "TOKEN", "tokenEndpoint", server.getTokenUrl());

    assertSessionIsAccepted(provider.createConnectionConfigBuilder().build());

    // The first provider is disposed here because stop only disposes the one still held in the
    // field.
    provider.dispose();
    provider = ProviderSetup.prepare(new OAuthUsernamePasswordConnectionProvider(), "consumerKey", "app-key",
                                     "consumerSecret", "wrong", "username", USER, "password", "s3cret",
                                     "securityToken", "TOKEN", "tokenEndpoint", server.getTokenUrl());
    // With the wrong consumer secret the exchange fails while the builder is being created, and
    // the failure surfaces as a ConnectionException.
    assertThrows(ConnectionException.class, provider::createConnectionConfigBuilder);
  }

  @Test
  void jwtBearerGrantGivesASession(@TempDir Path dir) throws Exception {
    Path keyStore = connectedAppKeyStore(dir);
    provider = ProviderSetup.prepare(new JWTConnectionProvider(), "consumerKey", "app-key", "keyStore", keyStore.toString(),
                                     "storePassword", "changeit", "principal", USER, "tokenEndpoint", server.getTokenUrl());

    ConnectorConfig config = provider.createConnectionConfigBuilder().build();

    // The endpoint is built from an https instance address rather than the loopback server's own
    // URL, so it is only compared here.
    assertEquals("https://127.0.0.1/services/Soap/u/" + provider.getApiVersion(), config.getServiceEndpoint());
    assertSessionIsAccepted(config);
  }

  @Test
  void samlBearerGrantGivesASession(@TempDir Path dir) throws Exception {
    Path keyStore = connectedAppKeyStore(dir);
    provider = ProviderSetup.prepare(new SAMLConnectionProvider(), "consumerKey", "app-key", "keyStore", keyStore.toString(),
                                     "storePassword", "changeit", "principal", USER, "tokenEndpoint", server.getTokenUrl());

    assertSessionIsAccepted(provider.createConnectionConfigBuilder().build());
  }

  /** A key pair made for the connected app, its certificate registered with the organization. */
  private Path connectedAppKeyStore(Path dir) throws Exception {
    Path keyStore = dir.resolve("app.p12");
    // Runs the running JDK's own keytool. A validity of 1 keeps the certificate good for one day,
    // and inheritIO sends the tool's output to the test console.
    Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                                         "-genkeypair", "-keyalg", "RSA", "-keysize", "2048", "-alias", "app",
                                         "-dname", "CN=app", "-validity", "1", "-storetype", "PKCS12", "-keystore",
                                         keyStore.toString(), "-storepass", "changeit").inheritIO().start();
    // A nonzero exit code means no key store was written, so the test stops here instead of
    // failing later on loading it.
    assertEquals(0, keytool.waitFor());
    KeyStore store = KeyStore.getInstance("PKCS12");
    try (InputStream in = new FileInputStream(keyStore.toFile())) {
      store.load(in, "changeit".toCharArray());
    }
    // Registers only the public key under "app-key", which is the consumer key both the JWT and
    // SAML providers are given.
    server.addConnectedApp("app-key", null, store.getCertificate("app").getPublicKey());
    return keyStore;
  }

  /** The session (with the organization's own address in place of the instance's https one) reads the user. */
  private void assertSessionIsAccepted(ConnectorConfig config) throws Exception {
    ConnectorConfig atServer = new ConnectorConfig();
    // The provider's endpoint is swapped for the server's login URL so the SOAP call reaches the
    // loopback server; only the session id is carried over.
    atServer.setServiceEndpoint(server.getLoginUrl());
    atServer.setSessionId(config.getSessionId());
    atServer.setCompression(false);
    assertEquals(USER, Connector.newConnection(atServer).getUserInfo().getUserName());
  }
}
