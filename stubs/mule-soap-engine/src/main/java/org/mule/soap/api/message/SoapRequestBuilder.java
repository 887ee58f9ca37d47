// Stand-in for outside code: org.mule.soap.api.message.SoapRequestBuilder, with the members its callers use.
package org.mule.soap.api.message;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

public class SoapRequestBuilder {

  private InputStream content;
  private final Map<String, String> soapHeaders = new LinkedHashMap<>();
  private final Map<String, String> transportHeaders = new LinkedHashMap<>();
  private String operation;

  public SoapRequestBuilder content(InputStream content) {
    this.content = content;
    return this;
  }

  public SoapRequestBuilder soapHeaders(Map<String, String> soapHeaders) {
    this.soapHeaders.putAll(soapHeaders);
    return this;
  }

  public SoapRequestBuilder transportHeaders(Map<String, String> transportHeaders) {
    this.transportHeaders.putAll(transportHeaders);
    return this;
  }

  public SoapRequestBuilder operation(String operation) {
    this.operation = operation;
    return this;
  }

  public SoapRequest build() {
    return new SoapRequest(content, new LinkedHashMap<>(soapHeaders), new LinkedHashMap<>(transportHeaders), operation);
  }
}
