// Stand-in for outside code: the Salesforce Metadata API binding of DeleteResult.
package com.sforce.soap.metadata;

import com.sforce.ws.bind.XmlObject;

public class DeleteResult {

  private final String fullName;
  private final boolean success;
  private final Error[] errors;
  /**
   * The generated binding has a public no-arg constructor and setters; this stub is read-only once
   * built from XML.
   */
  DeleteResult(XmlObject xml) {
    fullName = XmlValues.text(xml, "fullName");
    success = XmlValues.bool(xml, "success");
    errors = XmlValues.errors(xml);
  }

  public String getFullName() {
    return fullName;
  }

  public boolean isSuccess() {
    return success;
  }

  public Error[] getErrors() {
    return errors;
  }
}
