// Stand-in for outside code: the Salesforce Metadata API binding of RetrieveMessage.
package com.sforce.soap.metadata;

import com.sforce.ws.bind.XmlObject;

public class RetrieveMessage {

  private final String fileName;
  private final String problem;

  RetrieveMessage(XmlObject xml) {
    fileName = XmlValues.text(xml, "fileName");
    problem = XmlValues.text(xml, "problem");
  }

  public String getFileName() {
    return fileName;
  }

  public String getProblem() {
    return problem;
  }
}
