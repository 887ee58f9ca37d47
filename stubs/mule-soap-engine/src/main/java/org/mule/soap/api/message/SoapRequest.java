// Stand-in for outside code: org.mule.soap.api.message.SoapRequest, with the members its callers use.
package org.mule.soap.api.message;

import java.io.InputStream;
import java.util.Map;

public class SoapRequest {

  private final InputStream content;
  private final Map<String, String> soapHeaders;
  private final Map<String, String> transportHeaders;
  private final String operation;

  SoapRequest(InputStream content, Map<String, String> soapHeaders, Map<String, String> transportHeaders, String operation) {
    this.content = content;
    this.soapHeaders = soapHeaders;
    this.transportHeaders = transportHeaders;
    this.operation = operation;
  }

  public static SoapRequestBuilder builder() {
    return new SoapRequestBuilder();
  }

  public InputStream getContent() {
    return content;
  }

  /** Each value is one serialized header element. */
  public Map<String, String> getSoapHeaders() {
    return soapHeaders;
  }

  public Map<String, String> getTransportHeaders() {
    return transportHeaders;
  }

  public String getOperation() {
    return operation;
  }
}
