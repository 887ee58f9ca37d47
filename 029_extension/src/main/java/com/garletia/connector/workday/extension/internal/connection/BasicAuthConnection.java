/*
 * Extends the base SOAP client by adding a WS-Security header to each request. The header carries
 * the user name joined to the tenant with @, and the password, both XML-escaped. The three values
 * are read from the parameter group once, at construction. The base class still builds the body
 * and any caller-supplied headers first.
 */
package com.garletia.connector.workday.extension.internal.connection;

import com.garletia.connector.workday.extension.internal.connection.provider.param.PasswordParameterGroup;

import java.io.InputStream;
import java.util.Collections;

import org.apache.commons.text.StringEscapeUtils;
import org.mule.runtime.api.el.MuleExpressionLanguage;
import org.mule.runtime.api.transformation.TransformationService;
import org.mule.runtime.http.api.client.HttpClient;
import org.mule.soap.api.message.SoapRequestBuilder;

/**
 * Authenticates each request with a WS-Security UsernameToken: user@tenant and the password in
 * clear text (the channel is TLS).
 */
public class BasicAuthConnection extends WorkdayConnection {

  private final String userName;
  private final String tenantName;
  private final String password;

  public BasicAuthConnection(HttpClient httpClient, PasswordParameterGroup connectionParams, String version,
                             MuleExpressionLanguage expressionExecutor, TransformationService transformationService) {
    super(httpClient, connectionParams.getHostName(), connectionParams.getTenantName(), version, expressionExecutor,
          transformationService);
    this.userName = connectionParams.getUserName();
    this.tenantName = connectionParams.getTenantName();
    this.password = connectionParams.getPassword();
  }

  @Override
  protected SoapRequestBuilder withBodyAndHeaders(SoapRequestBuilder builder, InputStream content, InputStream headers,
                                                  String encoding) {
    // Escaping keeps an & or < in a name or password from breaking the header XML; for example,
    // user a&b in tenant t is written as a&amp;b@t.
    String security = "<wsse:Security xmlns:wsse=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\">"
        + "<wsse:UsernameToken><wsse:Username>" + StringEscapeUtils.escapeXml10(userName + "@" + tenantName)
        + "</wsse:Username><wsse:Password Type=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#PasswordText\">"
        + StringEscapeUtils.escapeXml10(password) + "</wsse:Password></wsse:UsernameToken></wsse:Security>";
    // The Security header is applied to the builder that the base call returns, after that call
    // has already set the content and the caller's header elements.
    return super.withBodyAndHeaders(builder, content, headers, encoding)
        .soapHeaders(Collections.singletonMap("Security", security));
  }
}
