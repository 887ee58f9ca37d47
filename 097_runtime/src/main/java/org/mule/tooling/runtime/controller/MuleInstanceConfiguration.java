/*
 * Holds the launch settings for a Mule Runtime process and assembles them through a nested builder
 * that is obtained from the Studio context, so its injected connection manager is available.
 * Callers set values through the with methods and then call build. When no Java home was given,
 * build fills in the running JVM's java.home. It then appends one quoted -D argument per proxy
 * system property plus a proxy switch, and an agent token argument made for this launch. The built
 * object copies the builder's settings by reference, so its lists and map are the builder's own
 * collections.
 */
package org.mule.tooling.runtime.controller;

import com.google.common.collect.Lists;

import jakarta.inject.Inject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.mule.tooling.core.net.ConnectionManager;
import org.mule.tooling.core.net.ProxyData;
import org.mule.tooling.core.utils.EclipseContextHelper;

/**
 * This class represents the configuration of a Mule Runtime instance.
 *
 */
public class MuleInstanceConfiguration {

  private final List<String> vmArguments;
  private final List<String> programArguments;
  private final Map<String, String> environmentVariables;
  private final boolean debugMode;
  private final int debugPort;
  private final boolean toolingInstance;
  private final int startupTimeout;
  private final int checkExistingProcessTimeout;
  private final boolean suspend;
  private final String javaHome;
  private final String agentToken;
  private final String runtimeVersion;
  private final String debuggerVersion;
  /**
   * Sentinel meaning no debug port was set; it is the builder's default and isDebugPortConfigured
   * compares against it.
   */
  public static final int NO_DEBUG_PORT = -1;

  /**
   * Assigns the builder's lists and map directly without copying, so later changes made through
   * the builder also show in this object.
   */
  private MuleInstanceConfiguration(MuleInstanceConfigurationBuilder builder) {
    this.javaHome = builder.javaHome;
    this.programArguments = builder.programArguments;
    this.vmArguments = builder.vmArguments;
    this.environmentVariables = builder.environmentVariables;
    this.suspend = builder.suspend;
    this.debugMode = builder.debugMode;
    this.toolingInstance = builder.toolingInstance;
    this.startupTimeout = builder.startupTimeout;
    this.checkExistingProcessTimeout = builder.checkExistingProcessTimeout;
    this.debugPort = builder.debugPort;
    this.agentToken = builder.agentToken;
    this.runtimeVersion = builder.runtimeVersion;
    this.debuggerVersion = builder.debuggerVersion;
  }

  public String getJavaHome() {
    return javaHome;
  }

  public List<String> getProgramArguments() {
    return programArguments;
  }

  public List<String> getVmArguments() {
    return vmArguments;
  }

  public Map<String, String> getEnvironmentVariables() {
    return environmentVariables;
  }

  public boolean isDebugMode() {
    return debugMode;
  }

  public boolean isToolingInstance() {
    return toolingInstance;
  }

  public int getStartupTimeout() {
    return startupTimeout;
  }

  public int getCheckExistingProcessTimeout() {
    return checkExistingProcessTimeout;
  }

  public boolean isSuspend() {
    return suspend;
  }

  public int getDebugPort() {
    return debugPort;
  }

  /**
   * True for any value other than -1, so 0 or another negative number also counts as configured.
   */
  public boolean isDebugPortConfigured() {
    if (debugPort != NO_DEBUG_PORT) {
      return true;
    }
    return false;
  }

  public String getAgentToken() {
    return agentToken;
  }

  public String getRuntimeVersion() {
    return runtimeVersion;
  }

  public String getDebuggerVersion() {
    return debuggerVersion;
  }

  /**
   * Crash tracking depends only on a runtime version having been supplied through withCrashReport;
   * the debugger version plays no part.
   */
  public boolean isTrackCrash() {
    if (runtimeVersion != null) {
      return true;
    }
    return false;
  }

  public static MuleInstanceConfigurationBuilder newBuilder() {
    return EclipseContextHelper.createFromStudioContext(MuleInstanceConfigurationBuilder.class);
  }

  public static class MuleInstanceConfigurationBuilder {

    private static final String VM_ARG_QUOTES = "\"";
    private static final String VM_ARG_EQUALS = "=\"";
    private static final String VM_ARG_PREFIX = "-D";
    /**
     * Added once, after all proxy properties, and only when at least one proxy property was
     * produced.
     */
    private static final String PROXY_VM_ARGUMENT = "-M-Dcom.ning.http.client.AsyncHttpClientConfig.useProxyProperties=true";
    private static final String NON_PROXY_HOST_DELIMITER = "|";
    /**
     * Used for checkExistingProcessTimeout when withCheckExistingProcessTimeout is never called.
     */
    private static final int DEFAULT_TIMEOUT_FOR_CHECK_EXISTING_PROCESS = 10;

    /**
     * Properties used by the Mule agent for HTTP proxy settings.
     */
    private static final String ANYPOINT_PROXY_HOST = "anypoint.platform.proxy_host";
    /**
     * These agent keys are filled only for the HTTP protocol, and they copy the protocol's own
     * host, port, user and password values.
     */
    private static final String ANYPOINT_PROXY_PORT = "anypoint.platform.proxy_port";
    private static final String ANYPOINT_PROXY_USER = "anypoint.platform.proxy_username";
    private static final String ANYPOINT_PROXY_PASSWORD = "anypoint.platform.proxy_password";

    /**
     * Unlike the proxy arguments, this argument carries its value unquoted after a plain equals
     * sign.
     */
    private static final String AGENT_AUTH_TOKEN_PROPERTY = "-M-Dagent-token-authorization";

    /**
     * Values from withVMArguments come first; build appends the proxy and agent arguments to this
     * same list.
     */
    private List<String> vmArguments = new ArrayList<>();
    private List<String> programArguments = new ArrayList<>();
    private Map<String, String> environmentVariables = new HashMap<>();
    private boolean debugMode;
    private boolean toolingInstance;
    /**
     * Stays at the -1 sentinel unless withDebugPort is called.
     */
    private int debugPort = NO_DEBUG_PORT;
    private int startupTimeout;
    private String agentToken;
    private int checkExistingProcessTimeout = DEFAULT_TIMEOUT_FOR_CHECK_EXISTING_PROCESS;
    /**
     * getProxyArguments dereferences this without a null check, so it has to be injected before
     * build runs.
     */
    @Inject
    private ConnectionManager connectionManager;

    private boolean suspend = true;
    private String javaHome;
    private String runtimeVersion;
    private String debuggerVersion;

    /**
     * Flattens the arguments of every proxy entry the connection manager reports into one list.
     * For example, two entries that yield three and four properties give seven arguments, and then
     * PROXY_VM_ARGUMENT at the end.
     */
    private List<String> getProxyArguments() {
      List<String> proxyArgs = connectionManager.getAllProxyData().stream()
          .flatMap(aProxyData -> transformProxyDataToVmArg(aProxyData).stream()).collect(Collectors.toList());

      if (!proxyArgs.isEmpty()) {
        proxyArgs.add(PROXY_VM_ARGUMENT);
      }
      return proxyArgs;
    }

    /**
     * Wraps the value in quotes, so key a.b with value h becomes -Da.b="h".
     */
    private String transformToQuotedVmArg(String key, String value) {
      final StringBuilder vmArgBuilder = new StringBuilder();
      return vmArgBuilder.append(VM_ARG_PREFIX).append(key).append(VM_ARG_EQUALS).append(value).append(VM_ARG_QUOTES).toString();
    }

    /**
     * Collects one proxy entry's system properties in a map keyed by property name, so a key set
     * twice keeps the last value. Each entry then becomes a quoted -D argument, and the output
     * order follows HashMap iteration, so it is not fixed.
     */
    private List<String> transformProxyDataToVmArg(ProxyData proxyData) {
      final Map<String, String> systemPropertiesToAdd = new HashMap<>();
      ProxyData.Protocol protocol = proxyData.getProtocol();

      // Set host and port
      systemPropertiesToAdd.put(protocol.getHostSystemPropertyKey(), proxyData.getHost());
      // The port is written as its decimal string, so 8080 becomes "8080".
      systemPropertiesToAdd.put(protocol.getPortSystemPropertyKey(), Integer.toString(proxyData.getPort()));

      // Arm special case to set HTTP values required by agent
      if (protocol.equals(ProxyData.Protocol.HTTP)) {
        systemPropertiesToAdd.put(ANYPOINT_PROXY_HOST, proxyData.getHost());
        systemPropertiesToAdd.put(ANYPOINT_PROXY_PORT, Integer.toString(proxyData.getPort()));
      }

      // Set non-proxy hosts; a Tooling instance uses only the localhost entries
      String nonProxyHosts;
      if (toolingInstance) {
        // Yields localhost|127.*|[::1] and ignores the proxy entry's own non-proxied hosts.
        nonProxyHosts = Arrays.asList("localhost", "127.*", "[::1]").stream().collect(Collectors.joining(NON_PROXY_HOST_DELIMITER));
      } else {
        // An empty non-proxied list joins to an empty string, which is still written when the
        // protocol has a key for it.
        nonProxyHosts = proxyData.getNonProxiedHosts().stream().collect(Collectors.joining(NON_PROXY_HOST_DELIMITER));
      }
      // Protocols without a non-proxy-hosts key skip this property entirely.
      protocol.getNonProxiesHostSystemPropertyKey().ifPresent(nonProxiedHostsKey -> {
        systemPropertiesToAdd.put(nonProxiedHostsKey, nonProxyHosts);
      });

      // Set authentication
      proxyData.getAuthentication().ifPresent(auth -> {
        // A protocol may list several username keys; each gets the same user, and the HTTP agent
        // key is overwritten with that same value on every pass.
        protocol.getUsernameSystemPropertyKeys().stream().forEach(keyName -> {
          systemPropertiesToAdd.put(keyName, auth.getUser());

          // Arm special case to set HTTP values required by agent
          if (protocol.equals(ProxyData.Protocol.HTTP)) {
            systemPropertiesToAdd.put(ANYPOINT_PROXY_USER, auth.getUser());
          }
        });
        // Passwords follow the same pattern as usernames, one entry per password key the protocol
        // lists.
        protocol.getPasswordSystemPropertyKeys().stream().forEach(keyName -> {
          systemPropertiesToAdd.put(keyName, auth.getPassword());

          // Arm special case to set HTTP values required by agent
          if (protocol.equals(ProxyData.Protocol.HTTP)) {
            systemPropertiesToAdd.put(ANYPOINT_PROXY_PASSWORD, auth.getPassword());
          }
        });
      });

      return systemPropertiesToAdd.entrySet().stream()
          .map(entry -> transformToQuotedVmArg(entry.getKey(), entry.getValue())).collect(Collectors.toList());
    }

    private List<String> getAgentArguments() {
      // Each call draws a fresh random UUID and stores it in agentToken, which is how the token
      // sent on the command line reaches the built configuration.
      agentToken = UUID.randomUUID().toString();
      final String agentAuthProperty = AGENT_AUTH_TOKEN_PROPERTY + "=" + agentToken;
      return Lists.newArrayList(agentAuthProperty);
    }

    /**
     * Appends to the existing list, so repeated calls accumulate; the program argument and
     * environment setters replace the reference instead.
     */
    public MuleInstanceConfigurationBuilder withVMArguments(List<String> vmArguments) {
      this.vmArguments.addAll(vmArguments);
      return this;
    }

    /**
     * Keeps the caller's list itself, which the built configuration then shares.
     */
    public MuleInstanceConfigurationBuilder withProgramArguments(List<String> programArguments) {
      this.programArguments = programArguments;
      return this;
    }

    public MuleInstanceConfigurationBuilder withEnvironmentVariables(Map<String, String> environmentVariables) {
      this.environmentVariables = environmentVariables;
      return this;
    }

    public MuleInstanceConfigurationBuilder withDebugMode(boolean debugMode) {
      this.debugMode = debugMode;
      return this;
    }

    public MuleInstanceConfigurationBuilder withDebugPort(int debugPort) {
      this.debugPort = debugPort;
      return this;
    }

    public MuleInstanceConfigurationBuilder withSuspendOnDebug(boolean suspend) {
      this.suspend = suspend;
      return this;
    }

    public MuleInstanceConfigurationBuilder isToolingInstance(boolean toolingInstance) {
      this.toolingInstance = toolingInstance;
      return this;
    }

    public MuleInstanceConfigurationBuilder withStartupTimeout(int startupTimeout) {
      this.startupTimeout = startupTimeout;
      return this;
    }

    public MuleInstanceConfigurationBuilder withCheckExistingProcessTimeout(int checkExistingProcessTimeout) {
      this.checkExistingProcessTimeout = checkExistingProcessTimeout;
      return this;
    }

    public MuleInstanceConfigurationBuilder withJavaHome(String javaHome) {
      this.javaHome = javaHome;
      return this;
    }

    /**
     * A non-null runtime version here is what makes isTrackCrash return true.
     */
    public MuleInstanceConfigurationBuilder withCrashReport(String runtimeVersion, String debuggerVersion) {
      this.runtimeVersion = runtimeVersion;
      this.debuggerVersion = debuggerVersion;
      return this;
    }

    /**
     * Changes the builder itself: calling build again appends another set of proxy and agent
     * arguments to the same list and replaces the token.
     */
    public MuleInstanceConfiguration build() {
      if (javaHome == null) {
        javaHome = System.getProperty("java.home");
      }
      // Proxy arguments go before the agent argument, and both follow any arguments the caller
      // supplied.
      vmArguments.addAll(getProxyArguments());
      vmArguments.addAll(getAgentArguments());

      return new MuleInstanceConfiguration(this);
    }
  }

}
