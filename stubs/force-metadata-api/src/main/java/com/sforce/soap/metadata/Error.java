// Stand-in for outside code: the Salesforce Metadata API binding of Error.
package com.sforce.soap.metadata;

import com.sforce.ws.bind.XmlObject;

public class Error {

  /**
   * The library class types this as the StatusCode enum.
   */
  private final String statusCode;
  private final String message;
  private final String[] fields;

  Error(XmlObject xml) {
    statusCode = XmlValues.text(xml, "statusCode");
    message = XmlValues.text(xml, "message");
    fields = XmlValues.texts(xml, "fields");
  }

  public String getStatusCode() {
    return statusCode;
  }

  public String getMessage() {
    return message;
  }

  public String[] getFields() {
    return fields;
  }
}
