// Stand-in for outside code: the Salesforce Metadata API binding of PackageTypeMembers.
package com.sforce.soap.metadata;

import javax.xml.namespace.QName;

import com.sforce.ws.bind.XmlObject;

/**
 * Setters only, unlike the generated class, which also has getters; toXml writes members before
 * name.
 */
public class PackageTypeMembers implements MetadataConnection.XmlSerializable {

  private String[] members;
  private String name;

  public void setMembers(String[] members) {
    this.members = members;
  }

  public void setName(String name) {
    this.name = name;
  }

  @Override
  public XmlObject toXml(QName name) {
    XmlObject xml = new XmlObject(name);
    if (members != null) {
      for (Object item : members) {
        xml.addField("members", item instanceof MetadataConnection.XmlSerializable
            ? ((MetadataConnection.XmlSerializable) item).toXml(new QName(MetadataConnection.NS, "members")) : item);
      }
    }
    if (name != null) {
      xml.addField("name", name);
    }
    return xml;
  }
}
