// Stand-in for outside code: the Salesforce Metadata API binding of AsyncResult.
package com.sforce.soap.metadata;

import com.sforce.ws.bind.XmlObject;

public class AsyncResult {

  private final String id;

  AsyncResult(XmlObject xml) {
    id = XmlValues.text(xml, "id");
  }

  public String getId() {
    return id;
  }
}
