package com.garletia.connector.workday.extension.internal.connection;

import java.util.Collections;
import java.util.Map;
import java.util.function.Supplier;

import org.mule.runtime.api.el.MuleExpressionLanguage;
import org.mule.runtime.api.transformation.TransformationService;
import org.mule.runtime.http.api.client.HttpClient;

/**
 * Sends the OAuth access token of the authorization-code dance as a Bearer header. The token is
 * read on every request, so a refreshed token is used at once.
 */
public class OAuthConnection extends WorkdayConnection {

  private final Supplier<String> accessToken;

  public OAuthConnection(HttpClient httpClient, String hostName, String tenantName, String version,
                         MuleExpressionLanguage expressionExecutor, TransformationService transformationService,
                         Supplier<String> accessToken) {
    super(httpClient, hostName, tenantName, version, expressionExecutor, transformationService);
    this.accessToken = accessToken;
  }

  @Override
  protected Map<String, String> getTransportHeaders() {
    return Collections.singletonMap("Authorization", "Bearer " + accessToken.get());
  }
}
