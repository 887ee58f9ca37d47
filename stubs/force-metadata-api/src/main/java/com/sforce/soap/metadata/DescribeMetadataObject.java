// Stand-in for outside code: the Salesforce Metadata API binding of DescribeMetadataObject.
package com.sforce.soap.metadata;

import com.sforce.ws.bind.XmlObject;

public class DescribeMetadataObject {

  private final String[] childXmlNames;
  private final String directoryName;
  private final boolean inFolder;
  private final boolean metaFile;
  private final String suffix;
  private final String xmlName;

  /**
   * The generated binding has a public no-arg constructor and a setter per field; this stub only
   * reads XML.
   */
  DescribeMetadataObject(XmlObject xml) {
    childXmlNames = XmlValues.texts(xml, "childXmlNames");
    directoryName = XmlValues.text(xml, "directoryName");
    inFolder = XmlValues.bool(xml, "inFolder");
    metaFile = XmlValues.bool(xml, "metaFile");
    suffix = XmlValues.text(xml, "suffix");
    xmlName = XmlValues.text(xml, "xmlName");
  }

  public String[] getChildXmlNames() {
    return childXmlNames;
  }

  public String getDirectoryName() {
    return directoryName;
  }

  public boolean isInFolder() {
    return inFolder;
  }

  public boolean isMetaFile() {
    return metaFile;
  }

  public String getSuffix() {
    return suffix;
  }

  public String getXmlName() {
    return xmlName;
  }
}
