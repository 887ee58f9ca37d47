/*
 * Carries the descriptive fields of one metadata component file as a mutable, serializable bean.
 * Each field starts null and is filled through its setter, and nothing here validates the fields
 * or links them to one another.
 */
package org.mule.extension.salesforce.api.metadata;

import java.io.Serializable;
import java.time.LocalDateTime;

/**
 * Properties of one metadata component file.
 */
public class FileProperties implements Serializable {

  /**
   * Fixed at 1, so a field change that default Java serialization treats as incompatible, such as
   * changing a field's type, makes older serialized copies fail to read back.
   */
  private static final long serialVersionUID = 1L;

  private String createdBy;
  private String createdByName;
  /**
   * Held as a LocalDateTime, which has no zone or offset, so the instant it names depends on a
   * zone agreed elsewhere.
   */
  private LocalDateTime createdDate;
  private String fileName;
  private String fullName;
  private String id;
  private String lastModifiedById;
  private String lastModifiedByName;
  /**
   * Held as text, not as a date-time like createdDate. No parsing or format check happens here, so
   * any string is kept as given.
   */
  private String lastModifiedDate;
  private ManageableState manageableState;
  private String namespacePrefix;
  private String type;

  public String getCreatedBy() {
    return createdBy;
  }

  public void setCreatedBy(String createdBy) {
    this.createdBy = createdBy;
  }

  public String getCreatedByName() {
    return createdByName;
  }

  public void setCreatedByName(String createdByName) {
    this.createdByName = createdByName;
  }

  public LocalDateTime getCreatedDate() {
    return createdDate;
  }

  public void setCreatedDate(LocalDateTime createdDate) {
    this.createdDate = createdDate;
  }

  public String getFileName() {
    return fileName;
  }

  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

  public String getFullName() {
    return fullName;
  }

  public void setFullName(String fullName) {
    this.fullName = fullName;
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getLastModifiedById() {
    return lastModifiedById;
  }

  public void setLastModifiedById(String lastModifiedById) {
    this.lastModifiedById = lastModifiedById;
  }

  public String getLastModifiedByName() {
    return lastModifiedByName;
  }

  public void setLastModifiedByName(String lastModifiedByName) {
    this.lastModifiedByName = lastModifiedByName;
  }

  public String getLastModifiedDate() {
    return lastModifiedDate;
  }

  public void setLastModifiedDate(String lastModifiedDate) {
    this.lastModifiedDate = lastModifiedDate;
  }

  public ManageableState getManageableState() {
    return manageableState;
  }

  public void setManageableState(ManageableState manageableState) {
    this.manageableState = manageableState;
  }

  public String getNamespacePrefix() {
    return namespacePrefix;
  }

  public void setNamespacePrefix(String namespacePrefix) {
    this.namespacePrefix = namespacePrefix;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  /**
   * Manageable state of a component in a package.
   */
  public enum ManageableState {
    /**
     * The constants are lower-case or camel-case, and Enum.valueOf matches names exactly, so a
     * value looked up by name must use these spellings, e.g. "deprecatedEditable", not
     * "DEPRECATED_EDITABLE".
     */
    released, deleted, deprecated, installed, beta, unmanaged, deprecatedEditable, installedEditable
  }
}
