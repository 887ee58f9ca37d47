/*
 * Keeps a type string and an XML element type name for subclasses, and parses an input stream into
 * a DOM Document with CXF StaxUtils.
 */
package org.mule.extension.salesforce.internal.metadata.wsdlinvoker.runtime.request;

import java.io.InputStream;

import javax.xml.stream.XMLStreamException;

import org.apache.cxf.staxutils.StaxUtils;
import org.w3c.dom.Document;

public class DocumentBuilder {

  private String type;
  private String xmlElementType;

  public DocumentBuilder(String type, String xmlElementType) {
    this.type = type;
    this.xmlElementType = xmlElementType;
  }

  public String getType() {
    return type;
  }

  public String getXmlElementType() {
    return xmlElementType;
  }

  /**
   * Subclasses override this to post-process the parsed document; parse errors surface as
   * XMLStreamException.
   */
  public Document createDocument(InputStream payload) throws XMLStreamException {
    return StaxUtils.read(payload);
  }
}
