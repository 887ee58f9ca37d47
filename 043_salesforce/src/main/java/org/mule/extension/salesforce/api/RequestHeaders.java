package org.mule.extension.salesforce.api;

import java.util.Map;

import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.Parameter;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Summary;

/**
 * SOAP headers that an operation adds to its Salesforce call (for example AssignmentRuleHeader or
 * AllOrNoneHeader), keyed by header name.
 */
public class RequestHeaders {

  @Parameter
  @Optional
  @DisplayName("Headers")
  @Summary("Salesforce headers. For more information, refer to the Salesforce documentation.")
  private Map<String, Object> headers;

  public Map<String, Object> getHeaders() {
    return headers;
  }

  public void setHeaders(Map<String, Object> headers) {
    this.headers = headers;
  }
}
