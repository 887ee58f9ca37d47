// Stand-in for outside code: the Salesforce Metadata API binding of ListMetadataQuery.
package com.sforce.soap.metadata;

import javax.xml.namespace.QName;

import com.sforce.ws.bind.XmlObject;

public class ListMetadataQuery implements MetadataConnection.XmlSerializable {

  private String type;

  public void setType(String type) {
    this.type = type;
  }

  @Override
  public XmlObject toXml(QName name) {
    XmlObject xml = new XmlObject(name);
    if (type != null) {
      xml.addField("type", type);
    }
    return xml;
  }
}
