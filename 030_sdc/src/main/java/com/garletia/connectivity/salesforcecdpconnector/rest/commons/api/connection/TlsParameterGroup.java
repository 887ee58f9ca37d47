package com.garletia.connectivity.salesforcecdpconnector.rest.commons.api.connection;

import org.mule.runtime.api.tls.TlsContextFactory;

/**
 * The TLS context of the connection's HTTP client.
 */
public interface TlsParameterGroup {

  TlsContextFactory getTlsContext();
}
