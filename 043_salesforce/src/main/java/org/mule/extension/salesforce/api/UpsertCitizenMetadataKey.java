/*
 * Holds the two parts of a metadata key for an upsert, an object type and an external id field
 * name, which the extension framework fills in through the annotated parameters. Two keys are
 * equal when both strings match, with null matching null.
 */
package org.mule.extension.salesforce.api;

import java.util.Objects;

import org.mule.runtime.extension.api.annotation.metadata.MetadataKeyPart;
import org.mule.runtime.extension.api.annotation.param.Parameter;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Placement;

public class UpsertCitizenMetadataKey {

  /**
   * First part of the key by MetadataKeyPart order 1, and shown first by Placement order 1; the
   * external id field name is part 2 on both counts.
   */
  @Parameter
  @DisplayName("Object types")
  @Placement(order = 1)
  @MetadataKeyPart(order = 1)
  private String objectType;

  @Parameter
  @DisplayName("External id field name")
  @Placement(order = 2)
  @MetadataKeyPart(order = 2)
  private String externalIdFieldName;


  public String getObjectType() {
    return objectType;
  }

  public void setObjectType(String objectType) {
    this.objectType = objectType;
  }

  public String getExternalIdFieldName() {
    return externalIdFieldName;
  }

  public void setExternalIdFieldName(String externalIdFieldName) {
    this.externalIdFieldName = externalIdFieldName;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    UpsertCitizenMetadataKey that = (UpsertCitizenMetadataKey) o;
    return Objects.equals(objectType, that.objectType)
        && Objects.equals(externalIdFieldName, that.externalIdFieldName);
  }

  @Override
  public int hashCode() {
    return Objects.hash(objectType, externalIdFieldName);
  }

}
