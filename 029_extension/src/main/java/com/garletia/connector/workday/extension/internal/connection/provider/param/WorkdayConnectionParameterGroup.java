/*
 * Holds the user-set settings for reaching Workday: host and tenant, an optional TLS context, and
 * advanced HTTP client tuning. Each timeout is entered as an amount plus a TimeUnit and is exposed
 * only in milliseconds, through getters that convert the value and check that it fits in an int.
 * Unset optional fields take the defaults declared in their @Optional annotations.
 * AbstractConnectionProvider reads these getters when it builds the shared HTTP client.
 */
package com.garletia.connector.workday.extension.internal.connection.provider.param;

import static org.mule.runtime.api.meta.ExpressionSupport.NOT_SUPPORTED;

import java.util.concurrent.TimeUnit;

import org.mule.runtime.api.tls.TlsContextFactory;
import org.mule.runtime.extension.api.annotation.Expression;
import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.Parameter;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Placement;
import org.mule.runtime.extension.api.annotation.param.display.Summary;
import org.mule.sdk.api.annotation.semantics.connectivity.ExcludeFromConnectivitySchema;
import org.mule.sdk.api.annotation.semantics.connectivity.Host;
import org.mule.sdk.api.annotation.semantics.security.TenantIdentifier;

public class WorkdayConnectionParameterGroup {

  private static final String SECURITY_TAB = "Security";

  /**
   * Defaults to impl-cc.workday.com, and the getter returns it unchanged.
   */
  @Parameter
  @Placement(order = 1)
  @Optional(defaultValue = "impl-cc.workday.com")
  @Summary("Host name of your Workday instance.")
  @DisplayName("Host name")
  @Host
  protected String hostName;

  @Parameter
  @Placement(order = 2)
  @Summary("Workday tenant name or ID. Use expressions in this field to configure a connection for multiple tenants.")
  @DisplayName("Tenant name")
  @TenantIdentifier
  protected String tenantName;

  /**
   * Null when no TLS configuration is given, and passed as is to the client factory.
   */
  @Expression(NOT_SUPPORTED)
  @Placement(tab = SECURITY_TAB)
  @Summary("Protocol to use for communication")
  @Parameter
  @Optional
  @DisplayName("TLS Configuration")
  private TlsContextFactory tlsContext;

  @Parameter
  @Optional(defaultValue = "true")
  @Expression(NOT_SUPPORTED)
  @Placement(tab = "Advanced", order = 1)
  @ExcludeFromConnectivitySchema
  private boolean usePersistentConnections;

  /**
   * Defaults to -1 and goes directly into the client's max-connections setting.
   */
  @Parameter
  @Optional(defaultValue = "-1")
  @Expression(NOT_SUPPORTED)
  @Placement(tab = "Advanced", order = 2)
  @Summary("The maximum number of outbound connections that will be kept open at the same time")
  @ExcludeFromConnectivitySchema
  private Integer maxConnections;

  /**
   * Only an amount; it becomes milliseconds together with connectionIdleTimeoutUnit in
   * getConnectionIdleTimeoutInMillis.
   */
  @Parameter
  @DisplayName("Connection Idle Timeout")
  @Optional(defaultValue = "30")
  @Expression(NOT_SUPPORTED)
  @Placement(tab = "Advanced", order = 3)
  @Summary("The number of units that a connection can remain idle before it is closed")
  @ExcludeFromConnectivitySchema
  private Integer connectionIdleTimeout;

  @Parameter
  @DisplayName("Connection Idle Timeout Unit")
  @Optional(defaultValue = "SECONDS")
  @Expression(NOT_SUPPORTED)
  @Placement(tab = "Advanced", order = 4)
  @ExcludeFromConnectivitySchema
  private TimeUnit connectionIdleTimeoutUnit;

  @Parameter
  @Optional(defaultValue = "false")
  @Expression(NOT_SUPPORTED)
  @Placement(tab = "Advanced", order = 5)
  @Summary("Enables or disables response streaming")
  @ExcludeFromConnectivitySchema
  private boolean streamResponse;

  /**
   * Defaults to -1 and goes directly to the client's response buffer size.
   */
  @Parameter
  @Optional(defaultValue = "-1")
  @Expression(NOT_SUPPORTED)
  @Placement(tab = "Advanced", order = 6)
  @ExcludeFromConnectivitySchema
  private int responseBufferSize;

  /**
   * Combined with connectionTimeoutUnit by getConnectionTimeoutInMillis.
   */
  @Parameter
  @Optional(defaultValue = "30")
  @Expression(NOT_SUPPORTED)
  @DisplayName("Connection Timeout")
  @Placement(tab = "Advanced", order = 7)
  @Summary("Connection timeout for the request")
  @ExcludeFromConnectivitySchema
  private Integer connectionTimeout;

  @Parameter
  @Optional(defaultValue = "SECONDS")
  @Expression(NOT_SUPPORTED)
  @DisplayName("Connection Timeout Unit")
  @Placement(tab = "Advanced", order = 8)
  @ExcludeFromConnectivitySchema
  private TimeUnit connectionTimeoutUnit;

  public String getHostName() {
    return hostName;
  }

  public String getTenantName() {
    return tenantName;
  }

  public TlsContextFactory getTlsContext() {
    return tlsContext;
  }

  public int getResponseBufferSize() {
    return responseBufferSize;
  }

  public Integer getMaxConnections() {
    return maxConnections;
  }

  public Integer getConnectionTimeoutInMillis() {
    // toIntExact throws ArithmeticException when the milliseconds exceed the int range. For
    // example, 30 SECONDS gives 30000, but 30 DAYS gives 2592000000, which is above 2147483647 and
    // throws.
    return Math.toIntExact(connectionTimeoutUnit.toMillis(connectionTimeout));
  }

  public boolean getUsePersistentConnections() {
    return usePersistentConnections;
  }

  public Integer getConnectionIdleTimeoutInMillis() {
    // Converted the same way as the connection timeout, so the defaults of 30 SECONDS yield 30000,
    // and an amount too large for an int throws ArithmeticException.
    return Math.toIntExact(connectionIdleTimeoutUnit.toMillis(connectionIdleTimeout));
  }

  public boolean isStreamResponse() {
    return streamResponse;
  }

}
