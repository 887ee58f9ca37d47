// Stand-in for outside code: the Salesforce Metadata API binding of DeployResult.
package com.sforce.soap.metadata;

import com.sforce.ws.bind.XmlObject;

/**
 * Keeps four fields; the Salesforce binding also has id, status and details.
 */
public class DeployResult {

  private final boolean done;
  private final boolean success;
  private final String errorStatusCode;
  private final String errorMessage;

  DeployResult(XmlObject xml) {
    done = XmlValues.bool(xml, "done");
    success = XmlValues.bool(xml, "success");
    errorStatusCode = XmlValues.text(xml, "errorStatusCode");
    errorMessage = XmlValues.text(xml, "errorMessage");
  }

  public boolean isDone() {
    return done;
  }

  public boolean isSuccess() {
    return success;
  }

  public String getErrorStatusCode() {
    return errorStatusCode;
  }

  public String getErrorMessage() {
    return errorMessage;
  }
}
