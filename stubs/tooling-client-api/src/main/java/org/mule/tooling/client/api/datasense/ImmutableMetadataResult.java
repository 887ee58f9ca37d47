// Stand-in for outside code: org.mule.tooling.client.api.datasense.ImmutableMetadataResult, with the members its callers use.
package org.mule.tooling.client.api.datasense;

import java.util.List;

import org.mule.tooling.client.api.metadata.MetadataFailure;

/** A resolved metadata value as the cache keeps it. */
public class ImmutableMetadataResult implements MetadataCache.MetadataResult {

  private final boolean success;
  private final String result;
  private final List<MetadataFailure> failures;

  public ImmutableMetadataResult(boolean success, String result, List<MetadataFailure> failures) {
    this.success = success;
    this.result = result;
    this.failures = failures;
  }

  @Override
  public boolean isSuccess() {
    return success;
  }

  @Override
  public String getResult() {
    return result;
  }

  @Override
  public List<MetadataFailure> getFailures() {
    return failures;
  }
}
