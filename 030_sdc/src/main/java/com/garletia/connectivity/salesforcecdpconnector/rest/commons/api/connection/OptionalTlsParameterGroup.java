/*
 * Offers one optional TLS context on the Security tab. When the user sets none, getTlsContext
 * returns null, and BaseConnectionProvider turns that into a client built without a TLS context
 * factory.
 */
package com.garletia.connectivity.salesforcecdpconnector.rest.commons.api.connection;

import org.mule.runtime.api.tls.TlsContextFactory;
import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.Parameter;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Placement;

/**
 * A TLS context the user may give; without one the platform's trust applies.
 */
public class OptionalTlsParameterGroup implements TlsParameterGroup {

  @Parameter
  @Optional
  @DisplayName("TLS Configuration")
  @Placement(tab = "Security")
  private TlsContextFactory tlsContext;

  @Override
  public TlsContextFactory getTlsContext() {
    return tlsContext;
  }
}
