/*
 * Implements the agent's REST transport on top of an AgentRestLayer. initialise builds that layer
 * for the configured host and port, adds a RestCertificate built from the security settings when
 * they are present, and gives the layer a copy of the injected message handlers. start,
 * enableIncomingRequests and stop then delegate to the layer, so initialise must run first or they
 * dereference a null field. send routes outbound requests through the same layer to the configured
 * callback URL. Lifecycle failures are rethrown as agent exceptions whose messages state the host,
 * the port and the keystore alias and file.
 */
package com.garletia.agent.rest.transport;

import com.google.common.base.Optional;
import com.google.gson.Gson;
import com.garletia.agent.configuration.Configurable;
import com.garletia.agent.exception.AgentException;
import com.garletia.agent.exception.AgentInitializationException;
import com.garletia.agent.exception.AgentStartException;
import com.garletia.agent.exception.AgentStopException;
import com.garletia.agent.handlers.ExternalMessageHandler;
import com.garletia.agent.rest.AgentRestLayer;
import com.garletia.agent.rest.RestCertificate;
import com.garletia.agent.security.FipsUtils;
import com.garletia.agent.transport.AgentTransport;
import com.garletia.agent.transport.Request;
import com.garletia.agent.transport.Response;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Named("rest.agent.transport")
@Singleton
public class RestAgentTransport implements AgentTransport<Request, Response> {

  private static final Logger LOGGER = LogManager.getLogger(RestAgentTransport.class);
  private static final String TRUSTSTORE_FILE = "anypoint-truststore.jks";

  @Configurable("0.0.0.0")
  private String host;

  @Configurable("443")
  private int port;

  /**
   * When null, initialise builds the layer with no certificate and the error messages report the
   * keystore as "not configured".
   */
  @Configurable
  private RestSecurityConfiguration restSecurity;

  /**
   * Without a callback, or with a callback that has no URL, send does nothing and returns an
   * absent result.
   */
  @Configurable
  private CallbackConfiguration callback;

  /**
   * Assigned only in initialise; every other lifecycle method and send use it without a null
   * check.
   */
  private AgentRestLayer agentRestLayer;

  @Inject
  private Set<ExternalMessageHandler> handlers;

  /**
   * Within this class, the flag gates only send; incoming-request handling does not consult it.
   */
  @Configurable("true")
  private boolean enabled = true;

  private Gson gson = new Gson();

  @Override
  public Optional<Response> send(Request message) throws IOException {
    // All three conditions must hold before anything is sent; for example, with a callback URL set
    // but enabled false, the result is absent and the request is left unchanged.
    if (callback != null && callback.getUrl() != null && isEnabled()) {
      // The request is changed in place, so the caller's object ends up carrying the callback URL
      // and the merged callback headers.
      message.setRootSource(callback.getUrl());
      if (callback.getHeaders() != null) {
        message.getHeaders().putAll(callback.getHeaders());
      }
      Optional<Response> response = Optional.of(agentRestLayer.send(message));
      LOGGER.debug("Sending notification: " + message.getMethod() + " " + message.getResource());
      // The check stops the body from being serialised to JSON unless trace logging is on.
      if (LOGGER.isTraceEnabled()) {
        LOGGER.trace("Full notification:\n"
            + message.getMethod()
            + " "
            + message.getResource()
            + "\n"
            + gson.toJson(message.getBody(), message.getBody().getClass()));
      }
      return response;
    }
    return Optional.absent();
  }

  public void initialise() throws AgentInitializationException {
    try {
      if (restSecurity != null) {
        // The keystore path is the configuration folder plus the file name, and the getter
        // supplies a default name. For example, a folder of /opt/agent/conf with no file
        // configured gives /opt/agent/conf/mule-agent.jks.
        String configurationFolder = System.getProperty("mule.agent.configuration.folder");
        RestCertificate restCertificate =
            new RestCertificate(
                configurationFolder + File.separator + restSecurity.getKeyStoreFile(),
                restSecurity.getKeyStoreAlias());
        // The truststore may be absent when no usable file is found, and the layer receives it in
        // that state.
        restCertificate.setTrustStore(buildTrustStoreFile());
        restCertificate.setKeyPassword(restSecurity.getKeyStoreAliasPassword());
        restCertificate.setKeyStorePassword(restSecurity.getKeyStorePassword());
        restCertificate.setTrustStorePassword(FipsUtils.getTrustStorePassword(restSecurity.getTrustStorePassword()));
        agentRestLayer = getAgentRestLayer(restCertificate);
      } else {
        agentRestLayer = getAgentRestLayer(null);
      }

      // The injected set is copied into a new list, so the layer does not hold the injected
      // collection itself.
      agentRestLayer.initialise(new ArrayList<ExternalMessageHandler>(handlers), true);
    } catch (final KeyStoreException e) {
      // Each checked failure from building the certificate or initialising the layer becomes an
      // AgentInitializationException. The message names the likely keystore problem and the
      // original exception is kept as the cause.
      throw new AgentInitializationException(
          "Invalid keystore format. Your key store is not valid. "
              + "Agent only support JKS keystore.",
          e);
    } catch (final UnrecoverableKeyException e) {
      throw new AgentInitializationException(
          "Error has occurred loading the keystore: "
              + "The private key password provided is incorrect",
          e);
    } catch (final KeyManagementException e) {
      throw new AgentInitializationException(
          "Error has occurred creating the SSL Context: "
              + "Please verify the provided keystore(s)",
          e);
    } catch (final CertificateException e) {
      throw new AgentInitializationException(
          "Invalid certificate algorithm. Your key store is not valid.", e);
    } catch (final NoSuchAlgorithmException e) {
      throw new AgentInitializationException(
          "Invalid keystore algorithm. Your key store is not valid.", e);
    } catch (IOException e) {
      throw new AgentInitializationException(
          "Unable to read keystore/truststore file for REST ssl connection", e);
    }
  }

  /**
   * Both branches of initialise create the layer here, so a subclass can override this method to
   * return a different layer.
   */
  protected AgentRestLayer getAgentRestLayer(RestCertificate restCertificate) {
    return new AgentRestLayer(host, port, restCertificate);
  }

  public void start() throws AgentStartException {
    try {
      agentRestLayer.start();
    } catch (final Exception e) {
      // For example, alias "agent" with no keystore file configured is reported as "agent /
      // mule-agent.jks", because the getter substitutes the default name.
      final String keyStoreInformation =
          restSecurity != null
              ? String.format(
                  "%s / %s", restSecurity.getKeyStoreAlias(), restSecurity.getKeyStoreFile())
              : "not configured";
      final String message =
          String.format(
              "The REST Agent could not be started. Configuration "
                  + "(host: %s, port: %s, keyStore (alias / file): %s)",
              host, port, keyStoreInformation);
      throw new AgentStartException(message, e);
    }
  }

  /**
   * This is separate from start and wraps any failure in the generic AgentException rather than
   * AgentStartException.
   */
  public void enableIncomingRequests() throws AgentException {
    try {
      agentRestLayer.enable();
    } catch (final Exception e) {
      final String keyStoreInformation =
          restSecurity != null
              ? String.format(
                  "%s / %s", restSecurity.getKeyStoreAlias(), restSecurity.getKeyStoreFile())
              : "not configured";
      final String message =
          String.format(
              "Unable to start REST http connector. Configuration "
                  + "(host: %s, port: %s, keyStore (alias / file): %s)",
              host, port, keyStoreInformation);
      throw new AgentException(message, e);
    }
  }

  public void stop() throws AgentStopException {
    try {
      agentRestLayer.stop();
    } catch (final Exception e) {
      final String keyStoreInformation =
          restSecurity != null
              ? String.format(
                  "%s / %s", restSecurity.getKeyStoreAlias(), restSecurity.getKeyStoreFile())
              : "not configured";
      final String message =
          String.format(
              "Could not stop REST transport. Configuration "
                  + "(host: %s, port: %s, keyStore (alias / file): %s)",
              host, port, keyStoreInformation);
      throw new AgentStopException(message, e);
    }
  }

  /**
   * This does nothing, so the layer is not released here; stop is the only call that reaches it on
   * shutdown.
   */
  public void dispose() {}

  public boolean isEnabled() {
    return enabled;
  }

  /**
   * The truststore is used only if it is an absolute path to a regular file, or a bare file name
   * found in the configuration folder. Any other value yields an absent result.
   */
  private Optional<File> buildTrustStoreFile() {
    Path path = Paths.get(restSecurity.getTrustStoreFile());
    // NOFOLLOW_LINKS means a symbolic link does not count as a regular file, even when it points
    // to one.
    if (path.isAbsolute() && Files.isRegularFile(path, new LinkOption[] {LinkOption.NOFOLLOW_LINKS})) {
      return Optional.of(path.toFile());
    } else {
      // Let's try to load something relative to the agent folder.
      if (path.getParent() != null) {
        // Any value with a parent directory reaches this branch, including an absolute path that
        // failed the check above. For example, "certs/trust.jks" and a missing "/etc/trust.jks"
        // are both rejected here.
        LOGGER.error("Relative path in truststore file reference not supported.");
        return Optional.absent();
      } else {
        String configurationFolder = System.getProperty("mule.agent.configuration.folder");

        // With no value configured, this resolves the default name, giving <configuration
        // folder>/anypoint-truststore.jks.
        path = Paths.get(configurationFolder + File.separator + path.getFileName().toString());
        if (Files.isRegularFile(path, new LinkOption[]{LinkOption.NOFOLLOW_LINKS})) {
          return Optional.of(path.toFile());
        } else {
          LOGGER.info("Truststore file for Agent API REST: JVM");
          return Optional.absent();
        }
      }
    }
  }
}
