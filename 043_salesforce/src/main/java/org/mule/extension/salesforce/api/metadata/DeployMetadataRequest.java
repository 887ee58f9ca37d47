/*
 * Carries the inputs of a metadata deployment as Mule extension parameters: a content stream and
 * three flags whose defaults come from the @Optional annotations. The runtime fills the fields
 * through the annotated parameters, and the getters expose them to the code that runs the
 * deployment. Equality and hashing cover all four fields, but toString leaves the stream out.
 */
package org.mule.extension.salesforce.api.metadata;

import java.io.InputStream;
import java.util.Objects;

import org.mule.runtime.extension.api.annotation.param.Content;
import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.Parameter;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Summary;

public class DeployMetadataRequest {

  @Parameter
  @Content
  @DisplayName("Data stream")
  private InputStream stream;

  @Parameter
  @Optional(defaultValue = "false")
  @DisplayName("Ignore Warnings")
  @Summary("Whether a warning should allow a deployment to complete successfully or not")
  private boolean ignoreWarnings;

  @Parameter
  @Optional(defaultValue = "false")
  @DisplayName("Purge On Delete")
  @Summary("If true, the deleted components in destructiveChanges.xml aren't stored in the Recycle Bin")
  private boolean purgeOnDelete;

  @Parameter
  @Optional(defaultValue = "true")
  @DisplayName("Rollback On Error")
  private boolean rollbackOnError;

  public InputStream getStream() {
    return stream;
  }

  public void setStream(InputStream stream) {
    this.stream = stream;
  }

  public boolean isIgnoreWarnings() {
    return ignoreWarnings;
  }

  public void setIgnoreWarnings(boolean ignoreWarnings) {
    this.ignoreWarnings = ignoreWarnings;
  }

  public boolean isPurgeOnDelete() {
    return purgeOnDelete;
  }

  public void setPurgeOnDelete(boolean purgeOnDelete) {
    this.purgeOnDelete = purgeOnDelete;
  }

  public boolean isRollbackOnError() {
    return rollbackOnError;
  }

  public void setRollbackOnError(boolean rollbackOnError) {
    this.rollbackOnError = rollbackOnError;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DeployMetadataRequest that = (DeployMetadataRequest) o;
    return ignoreWarnings == that.ignoreWarnings &&
        purgeOnDelete == that.purgeOnDelete &&
        rollbackOnError == that.rollbackOnError &&
        Objects.equals(stream, that.stream);
  }

  @Override
  public int hashCode() {
    // The stream's own hashCode is used here, which agrees with the identity-based comparison in
    // equals.
    return Objects.hash(stream, ignoreWarnings, purgeOnDelete, rollbackOnError);
  }

  @Override
  public String
      toString() {
    // The stream is left out, so logging a request never touches or prints the payload.
    return "DeployMetadataRequest{" +
        "ignoreWarnings=" + ignoreWarnings +
        ", purgeOnDelete=" + purgeOnDelete +
        ", rollbackOnError=" + rollbackOnError +
        '}';
  }
}
