// Stand-in for outside code: the Salesforce Metadata API binding of RetrieveResult.
package com.sforce.soap.metadata;

import java.util.Base64;
import java.util.List;

import com.sforce.ws.bind.XmlObject;

public class RetrieveResult {

  private final boolean done;
  private final RetrieveStatus status;
  private final String errorStatusCode;
  private final String errorMessage;
  private final RetrieveMessage[] messages;
  private final byte[] zipFile;

  RetrieveResult(XmlObject xml) {
    done = XmlValues.bool(xml, "done");
    String statusText = XmlValues.text(xml, "status");
    status = statusText == null ? null : RetrieveStatus.valueOf(statusText);
    errorStatusCode = XmlValues.text(xml, "errorStatusCode");
    errorMessage = XmlValues.text(xml, "errorMessage");
    List<XmlObject> messageElements = XmlValues.children(xml, "messages");
    messages = new RetrieveMessage[messageElements.size()];
    for (int i = 0; i < messages.length; i++) {
      messages[i] = new RetrieveMessage(messageElements.get(i));
    }
    String zip = XmlValues.text(xml, "zipFile");
    // A missing zipFile becomes an empty array in this stub, whereas the library's generated
    // binding leaves getZipFile null when the element is absent.
    zipFile = zip == null ? new byte[0] : Base64.getMimeDecoder().decode(zip);
  }

  public boolean isDone() {
    return done;
  }

  public RetrieveStatus getStatus() {
    return status;
  }

  public String getErrorStatusCode() {
    return errorStatusCode;
  }

  public String getErrorMessage() {
    return errorMessage;
  }

  public RetrieveMessage[] getMessages() {
    return messages;
  }

  public byte[] getZipFile() {
    return zipFile;
  }
}
