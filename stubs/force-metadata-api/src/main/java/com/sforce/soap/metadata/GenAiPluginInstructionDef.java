// Stand-in for outside code: the Salesforce Metadata API binding of GenAiPluginInstructionDef.
package com.sforce.soap.metadata;

import com.sforce.ws.ConnectionException;
import com.sforce.ws.bind.TypeMapper;
import com.sforce.ws.bind.XMLizable;
import com.sforce.ws.parser.XmlInputStream;
import com.sforce.ws.parser.XmlOutputStream;
import java.io.IOException;
import javax.xml.namespace.QName;

public class GenAiPluginInstructionDef implements XMLizable {

  /**
   * Writes only the xsi:type and no fields, while the library class also writes its own fields.
   */
  public void write(QName __element, XmlOutputStream __out, TypeMapper typeMapper) throws IOException {
    __out.writeStartTag(__element.getNamespaceURI(), __element.getLocalPart());
    typeMapper.writeXsiType(__out, "http://soap.sforce.com/2006/04/metadata", "GenAiPluginInstructionDef");
    __out.writeEndTag(__element.getNamespaceURI(), __element.getLocalPart());
  }

  public void load(XmlInputStream __in, TypeMapper typeMapper) throws IOException, ConnectionException {
    typeMapper.consumeStartTag(__in);
    typeMapper.consumeEndTag(__in);
  }
}
