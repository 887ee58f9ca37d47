// Stand-in for outside code: the Salesforce Metadata API binding of Metadata.
package com.sforce.soap.metadata;

import com.sforce.ws.ConnectionException;
import com.sforce.ws.bind.TypeInfo;
import com.sforce.ws.bind.TypeMapper;
import com.sforce.ws.bind.XMLizable;
import com.sforce.ws.parser.XmlInputStream;
import com.sforce.ws.parser.XmlOutputStream;
import com.sforce.ws.util.Verbose;
import java.io.IOException;
import javax.xml.namespace.QName;

public class Metadata implements XMLizable {

  private static final String NS = "http://soap.sforce.com/2006/04/metadata";

  private String fullName;
  private boolean fullNameIsSet = false;

  public String getFullName() {
    return fullName;
  }

  public void setFullName(String fullName) {
    this.fullName = fullName;
    this.fullNameIsSet = true;
  }

  private static TypeInfo fullNameInfo() {
    return new TypeInfo(NS, "fullName", "http://www.w3.org/2001/XMLSchema", "string", 0, 1, true);
  }

  public void write(QName __element, XmlOutputStream __out, TypeMapper typeMapper) throws IOException {
    __out.writeStartTag(__element.getNamespaceURI(), __element.getLocalPart());
    // The runtime class's simple name becomes the xsi:type, so empty subclasses here get their own
    // type without overriding write.
    typeMapper.writeXsiType(__out, NS, getClass().getSimpleName());
    writeFields(__out, typeMapper);
    __out.writeEndTag(__element.getNamespaceURI(), __element.getLocalPart());
  }

  /**
   * Only fullName is written, while in the library each subtype's writeFields override also writes
   * that subtype's own fields.
   */
  protected void writeFields(XmlOutputStream __out, TypeMapper typeMapper) throws IOException {
    typeMapper.writeObject(__out, fullNameInfo(), fullName, fullNameIsSet);
  }

  public void load(XmlInputStream __in, TypeMapper typeMapper) throws IOException, ConnectionException {
    typeMapper.consumeStartTag(__in);
    loadFields(__in, typeMapper);
    typeMapper.consumeEndTag(__in);
  }

  protected void loadFields(XmlInputStream __in, TypeMapper typeMapper) throws IOException, ConnectionException {
    __in.peekTag();
    if (typeMapper.isElement(__in, fullNameInfo())) {
      setFullName(typeMapper.readString(__in, fullNameInfo(), String.class));
    }
  }

  @Override
  public String toString() {
    return " fullName='" + Verbose.toString(fullName) + "'\n";
  }
}
