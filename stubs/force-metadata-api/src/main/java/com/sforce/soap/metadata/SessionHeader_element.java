// Stand-in for outside code: the Salesforce Metadata API binding of the SessionHeader element.
package com.sforce.soap.metadata;

import java.io.IOException;

import javax.xml.namespace.QName;

import com.sforce.ws.ConnectionException;
import com.sforce.ws.bind.TypeMapper;
import com.sforce.ws.bind.XMLizable;
import com.sforce.ws.parser.XmlInputStream;
import com.sforce.ws.parser.XmlOutputStream;

public class SessionHeader_element implements XMLizable {

  private String sessionId;

  public String getSessionId() {
    return sessionId;
  }

  public void setSessionId(String sessionId) {
    this.sessionId = sessionId;
  }

  @Override
  public void write(QName element, XmlOutputStream out, TypeMapper typeMapper) throws IOException {
    out.writeStartTag(element.getNamespaceURI(), element.getLocalPart());
    out.writeStartTag(MetadataConnection.NS, "sessionId");
    out.writeText(sessionId == null ? "" : sessionId);
    out.writeEndTag(MetadataConnection.NS, "sessionId");
    out.writeEndTag(element.getNamespaceURI(), element.getLocalPart());
  }

  @Override
  public void load(XmlInputStream in, TypeMapper typeMapper) throws IOException, ConnectionException {
    // load sets no sessionId here, only consuming tags; the library's generated binding reads the
    // sessionId child into the field.
    typeMapper.consumeStartTag(in);
    typeMapper.consumeEndTag(in);
  }
}
