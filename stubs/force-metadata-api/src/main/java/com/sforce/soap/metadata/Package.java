// Stand-in for outside code: the Salesforce Metadata API binding of Package.
package com.sforce.soap.metadata;

import javax.xml.namespace.QName;

import com.sforce.ws.bind.XmlObject;

public class Package extends Metadata implements MetadataConnection.XmlSerializable {

  private PackageTypeMembers[] types;
  private String version;

  public void setTypes(PackageTypeMembers[] types) {
    this.types = types;
  }

  public void setVersion(String version) {
    this.version = version;
  }

  /**
   * Writes only types and version, while the library class writes all of its fields.
   */
  @Override
  public XmlObject toXml(QName name) {
    XmlObject xml = new XmlObject(name);
    if (types != null) {
      for (PackageTypeMembers type : types) {
        xml.addField("types", type.toXml(new QName(MetadataConnection.NS, "types")));
      }
    }
    if (version != null) {
      xml.addField("version", version);
    }
    return xml;
  }
}
