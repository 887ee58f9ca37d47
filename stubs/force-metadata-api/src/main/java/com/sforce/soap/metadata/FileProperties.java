// Stand-in for outside code: the Salesforce Metadata API binding of FileProperties.
package com.sforce.soap.metadata;

import java.util.Calendar;

import com.sforce.ws.bind.XmlObject;

public class FileProperties {

  private final String createdById;
  private final String createdByName;
  private final Calendar createdDate;
  private final String fileName;
  private final String fullName;
  private final String id;
  private final String lastModifiedById;
  private final String lastModifiedByName;
  private final Calendar lastModifiedDate;
  private final ManageableState manageableState;
  private final String namespacePrefix;
  private final String type;

  /**
   * This stub fills itself once from a result XmlObject, while the library class has a public
   * no-argument constructor, setters, and XMLizable write and load methods.
   */
  FileProperties(XmlObject xml) {
    createdById = XmlValues.text(xml, "createdById");
    createdByName = XmlValues.text(xml, "createdByName");
    createdDate = XmlValues.calendar(xml, "createdDate");
    fileName = XmlValues.text(xml, "fileName");
    fullName = XmlValues.text(xml, "fullName");
    id = XmlValues.text(xml, "id");
    lastModifiedById = XmlValues.text(xml, "lastModifiedById");
    lastModifiedByName = XmlValues.text(xml, "lastModifiedByName");
    lastModifiedDate = XmlValues.calendar(xml, "lastModifiedDate");
    String state = XmlValues.text(xml, "manageableState");
    manageableState = state == null ? null : ManageableState.valueOf(state);
    namespacePrefix = XmlValues.text(xml, "namespacePrefix");
    type = XmlValues.text(xml, "type");
  }

  public String getCreatedById() {
    return createdById;
  }

  public String getCreatedByName() {
    return createdByName;
  }

  public Calendar getCreatedDate() {
    return createdDate;
  }

  public String getFileName() {
    return fileName;
  }

  public String getFullName() {
    return fullName;
  }

  public String getId() {
    return id;
  }

  public String getLastModifiedById() {
    return lastModifiedById;
  }

  public String getLastModifiedByName() {
    return lastModifiedByName;
  }

  public Calendar getLastModifiedDate() {
    return lastModifiedDate;
  }

  public ManageableState getManageableState() {
    return manageableState;
  }

  public String getNamespacePrefix() {
    return namespacePrefix;
  }

  public String getType() {
    return type;
  }
}
