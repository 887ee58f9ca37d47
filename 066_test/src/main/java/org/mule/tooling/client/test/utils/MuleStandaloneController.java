/*
 * Launches a Mule runtime through a process controller and blocks until the tooling endpoint on
 * the REST agent port accepts connections. start picks a free port between 3000 and 9000 unless
 * the arguments already set one, starts the process, then polls a URL built from the local host
 * address, that port and /mule/tooling. An atomic flag lets start run only once until stop resets
 * it. Any failure during start stops the runtime and is rethrown as an IllegalStateException.
 */
package org.mule.tooling.client.test.utils;

import static java.util.Arrays.asList;
import static java.util.Objects.requireNonNull;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.awaitility.Awaitility.with;
import static org.awaitility.Duration.FOREVER;

import java.io.File;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.SSLHandshakeException;

import org.apache.commons.lang3.StringUtils;
import org.awaitility.Duration;
import org.mule.tck.junit4.rule.FreePortFinder;
import org.mule.tooling.runtime.process.controller.MuleProcessController;
import org.mule.tooling.runtime.process.controller.MuleProcessControllerFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MuleStandaloneController {

  public static final String MULE_JAVA_PREFIX_PARAM = "-M-D";
  public static final String EQUALS_CONST = "=";
  public static final String MULE_TOOLING_RESOURCE = "/mule/tooling";

  private static final String HTTPS_PROTOCOL = "https";
  private final Logger logger = LoggerFactory.getLogger(getClass());
  private static final String MULE_AGENT_REST_TRANSPORT_PORT_PROPERTY = "-M-Drest.agent.transport.port";


  private MuleStandaloneConfiguration configuration;
  private MuleProcessController muleProcessController;
  private AtomicBoolean initialized = new AtomicBoolean(false);

  public MuleStandaloneController(File muleHome, MuleStandaloneConfiguration configuration) {
    requireNonNull(muleHome, "muleHome cannot be null");
    requireNonNull(configuration, "configuration cannot be null");
    this.configuration = configuration;
    muleProcessController = MuleProcessControllerFactory.createController(muleHome, configuration.getControllerOperationTimeout());
  }

  public void start(String[] args, String protocol) {
    // Only the caller that flips the flag from false to true goes on; repeated or concurrent calls
    // just log a warning.
    if (initialized.compareAndSet(false, true)) {
      try {

        if (logger.isDebugEnabled()) {
          logger.debug("Starting client");
        }
        // The arguments are copied into a LinkedList because the Arrays.asList view is fixed-size,
        // so the removeIf and add calls below would throw UnsupportedOperationException on it.
        List<String> parameters = new LinkedList<>(asList(args));
        parameters.removeIf(StringUtils::isBlank);
        final Optional<String> agentPortParameter = findAgentPortParameter(parameters);
        int restAgentPort;
        if (!agentPortParameter.isPresent()) {
          restAgentPort = new FreePortFinder(3000, 9000).find();
          if (logger.isDebugEnabled()) {
            logger.debug("Found a free port for Mule Agent REST at: {}", restAgentPort);
          }
          parameters.add(MULE_AGENT_REST_TRANSPORT_PORT_PROPERTY + EQUALS_CONST + restAgentPort);
        } else {
          // The port is the text after the first '=', so "-M-Drest.agent.transport.port=8081"
          // gives 8081. A value that is not a number throws NumberFormatException, which the catch
          // below handles.
          restAgentPort = Integer.parseInt(agentPortParameter.get().split(EQUALS_CONST)[1]);

          if (logger.isDebugEnabled()) {
            logger.debug("Port for Mule Agent REST already defined as parameter: {}", restAgentPort);
          }
        }
        muleProcessController.start(parameters.toArray(new String[0]));
        waitUnilRuntimeToolingServiceIsOperational(getToolingApiUrl(protocol, restAgentPort));
      } catch (Exception e) {
        // Stopping here ends a process that launched but never became reachable, and resets the
        // flag so start can be called again.
        stop();
        throw new IllegalStateException("Error while starting client", e);
      }
    } else {
      if (logger.isWarnEnabled()) {
        logger.warn("Client already started");
      }
    }
  }

  /**
   * The key before '=' must equal the property name exactly, so a longer name with the same prefix
   * does not match; if the property appears twice, the first one wins.
   */
  private Optional<String> findAgentPortParameter(List<String> parameters) {
    return parameters.stream()
        .filter(item -> item.startsWith(MULE_JAVA_PREFIX_PARAM) && item.split(EQUALS_CONST)[0].equals(MULE_AGENT_REST_TRANSPORT_PORT_PROPERTY))
        .findFirst();
  }

  private void waitUnilRuntimeToolingServiceIsOperational(URL toolingApiUrl) {
    if (logger.isDebugEnabled()) {
      logger.debug("Waiting for Tooling API URL to be operational...");
    }
    // Awaitility waits startPollDelay ms before the first check, then checks every
    // startPollInterval ms. It throws a timeout exception after startTimeout ms, or never if
    // startTimeout is 0.
    with()
        .timeout(configuration.getStartTimeout() == 0 ? FOREVER : new Duration(configuration.getStartTimeout(), MILLISECONDS)).and()
        .with().pollInterval(configuration.getStartPollInterval(), MILLISECONDS).and()
        .with().pollDelay(configuration.getStartPollDelay(), MILLISECONDS).await("Waiting for Remote Tooling Service to be operational").until(() ->
    {
      // A fresh connection with 200 ms connect and read timeouts is opened on each poll, so no
      // single check holds up the schedule. Success means only that the connection was
      // established; no HTTP status is read.
      URLConnection urlConnection = toolingApiUrl.openConnection();
      urlConnection.setConnectTimeout(200);
      urlConnection.setReadTimeout(200);
      try {
        urlConnection.connect();
        return true;
      } catch (Exception e) {
        // A failed SSL handshake over https still means the service is listening
        return toolingApiUrl.getProtocol().equals(HTTPS_PROTOCOL) && e instanceof SSLHandshakeException;
      }
    });
  }

  public boolean isRunning() {
    return muleProcessController.isRunning();
  }

  public void stop() {
    try {
      // The process is stopped only if it is running, so stop can be called after a failed or
      // partial start.
      if (muleProcessController != null && muleProcessController.isRunning())
        muleProcessController.stop();
      // The flag is reset only when stopping does not throw; after a logged failure the flag stays
      // true, and later start calls are ignored.
      initialized.getAndSet(false);
    } catch (Exception e) {
      if (logger.isWarnEnabled()) {
        logger.warn("Couldn't stop Mule Runtime", e);
      }
    }
  }

  private URL getToolingApiUrl(String protocol, int restAgentPort) throws MalformedURLException, UnknownHostException {
    return new URL(protocol + "://" + InetAddress.getLocalHost().getHostAddress() + ":" + restAgentPort + MULE_TOOLING_RESOURCE);
  }
}
