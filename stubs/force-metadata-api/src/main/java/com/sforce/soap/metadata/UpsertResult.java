// Stand-in for outside code: the Salesforce Metadata API binding of UpsertResult.
package com.sforce.soap.metadata;

import com.sforce.ws.bind.XmlObject;

public class UpsertResult {

  private final String fullName;
  private final boolean success;
  private final Error[] errors;
  private final boolean created;

  /**
   * Filled once from an XmlObject, unlike the generated WSC binding's public no-argument
   * constructor and setters.
   */
  UpsertResult(XmlObject xml) {
    fullName = XmlValues.text(xml, "fullName");
    success = XmlValues.bool(xml, "success");
    errors = XmlValues.errors(xml);
    created = XmlValues.bool(xml, "created");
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

  public boolean isCreated() {
    return created;
  }
}
