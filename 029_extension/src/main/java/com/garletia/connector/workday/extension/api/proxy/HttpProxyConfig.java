package com.garletia.connector.workday.extension.api.proxy;

import org.mule.runtime.http.api.client.proxy.ProxyConfig;

/**
 * A proxy the connector's HTTP client goes through.
 */
public interface HttpProxyConfig extends ProxyConfig {
}
