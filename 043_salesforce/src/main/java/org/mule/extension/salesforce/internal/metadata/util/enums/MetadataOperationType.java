/*
 * Enumerates six metadata operation kinds, each holding a capitalized display name that
 * getOperationName returns.
 */
package org.mule.extension.salesforce.internal.metadata.util.enums;

public enum MetadataOperationType {
  CREATE("Create"),
  UPDATE("Update"),
  UPSERT("Upsert"),
  DELETE("Delete"),
  RENAME("Rename"),
  READ("Read");

  String name;

  MetadataOperationType(String name) {
    this.name = name;
  }

  public String getOperationName() {
    return name;
  }
}
