// Stand-in for outside code: the Salesforce Metadata API binding of DescribeMetadataResult.
package com.sforce.soap.metadata;

import java.util.List;

import com.sforce.ws.bind.XmlObject;

public class DescribeMetadataResult {

  private final String organizationNamespace;
  private final boolean partialSaveAllowed;
  private final boolean testRequired;
  private final DescribeMetadataObject[] metadataObjects;

  /**
   * The generated binding offers a public no-arg constructor and setters; this stub is fixed once
   * read from XML.
   */
  DescribeMetadataResult(XmlObject xml) {
    organizationNamespace = XmlValues.text(xml, "organizationNamespace");
    partialSaveAllowed = XmlValues.bool(xml, "partialSaveAllowed");
    testRequired = XmlValues.bool(xml, "testRequired");
    List<XmlObject> elements = XmlValues.children(xml, "metadataObjects");
    metadataObjects = new DescribeMetadataObject[elements.size()];
    for (int i = 0; i < metadataObjects.length; i++) {
      metadataObjects[i] = new DescribeMetadataObject(elements.get(i));
    }
  }

  public String getOrganizationNamespace() {
    return organizationNamespace;
  }

  public boolean isPartialSaveAllowed() {
    return partialSaveAllowed;
  }

  public boolean isTestRequired() {
    return testRequired;
  }

  public DescribeMetadataObject[] getMetadataObjects() {
    return metadataObjects;
  }
}
