/*
 * Carries the optional settings for creating a job: an external id field name, a content type and
 * a concurrency mode, each null until set. equals and hashCode both use all three fields, so two
 * requests with the same settings land on the same hash key.
 */
package org.mule.extension.salesforce.api.bulk;

import java.util.Objects;

import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.Parameter;

public class CreateJobRequest {


  @Parameter
  @Optional
  private String externalIdFieldName;

  @Parameter
  @Optional
  private ContentType contentType;

  @Parameter
  @Optional
  private ConcurrencyMode concurrencyMode;

  public String getExternalIdFieldName() {
    return externalIdFieldName;
  }

  public void setExternalIdFieldName(String externalIdFieldName) {
    this.externalIdFieldName = externalIdFieldName;
  }

  public ConcurrencyMode getConcurrencyMode() {
    return concurrencyMode;
  }

  public void setConcurrencyMode(ConcurrencyMode concurrencyMode) {
    this.concurrencyMode = concurrencyMode;
  }

  public ContentType getContentType() {
    return contentType;
  }

  public void setContentType(ContentType contentType) {
    this.contentType = contentType;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    CreateJobRequest that = (CreateJobRequest) o;
    // The string field goes through null-safe Objects.equals, while the other two are compared by
    // reference with ==.
    return Objects.equals(externalIdFieldName, that.externalIdFieldName)
        && contentType == that.contentType
        && concurrencyMode == that.concurrencyMode;
  }

  @Override
  public int hashCode() {
    return Objects.hash(externalIdFieldName, contentType, concurrencyMode);
  }

  @Override
  public String toString() {
    // With nothing set this yields CreateJobRequest{externalIdFieldName='null', contentType=null,
    // concurrencyMode=null}.
    return "CreateJobRequest{" +
        "externalIdFieldName='" + externalIdFieldName + '\'' +
        ", contentType=" + contentType +
        ", concurrencyMode=" + concurrencyMode +
        '}';
  }

}
