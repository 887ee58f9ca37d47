// Stand-in for outside code: the Salesforce Metadata API binding of RetrieveRequest.
package com.sforce.soap.metadata;

import javax.xml.namespace.QName;

import com.sforce.ws.bind.XmlObject;

/**
 * Setters only, unlike the generated class, which also has getters; toXml writes apiVersion and
 * singlePackage even when never set, as 0.0 and false.
 */
public class RetrieveRequest implements MetadataConnection.XmlSerializable {

  private double apiVersion;
  private String[] packageNames;
  private boolean singlePackage;
  private String[] specificFiles;
  private Package unpackaged;

  public void setApiVersion(double apiVersion) {
    this.apiVersion = apiVersion;
  }

  public void setPackageNames(String[] packageNames) {
    this.packageNames = packageNames;
  }

  public void setSinglePackage(boolean singlePackage) {
    this.singlePackage = singlePackage;
  }

  public void setSpecificFiles(String[] specificFiles) {
    this.specificFiles = specificFiles;
  }

  public void setUnpackaged(Package unpackaged) {
    this.unpackaged = unpackaged;
  }

  @Override
  public XmlObject toXml(QName name) {
    XmlObject xml = new XmlObject(name);
    xml.addField("apiVersion", String.valueOf(apiVersion));
    if (packageNames != null) {
      for (Object item : packageNames) {
        xml.addField("packageNames", item instanceof MetadataConnection.XmlSerializable
            ? ((MetadataConnection.XmlSerializable) item).toXml(new QName(MetadataConnection.NS, "packageNames")) : item);
      }
    }
    xml.addField("singlePackage", String.valueOf(singlePackage));
    if (specificFiles != null) {
      for (Object item : specificFiles) {
        xml.addField("specificFiles", item instanceof MetadataConnection.XmlSerializable
            ? ((MetadataConnection.XmlSerializable) item).toXml(new QName(MetadataConnection.NS, "specificFiles")) : item);
      }
    }
    if (unpackaged != null) {
      xml.addField("unpackaged", ((MetadataConnection.XmlSerializable) unpackaged).toXml(new QName(MetadataConnection.NS, "unpackaged")));
    }
    return xml;
  }
}
