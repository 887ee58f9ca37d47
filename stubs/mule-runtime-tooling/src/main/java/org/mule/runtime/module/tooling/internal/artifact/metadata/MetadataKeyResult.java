// Stand-in for outside code: org.mule.runtime.module.tooling.internal.artifact.metadata.MetadataKeyResult, with the members its callers use.
package org.mule.runtime.module.tooling.internal.artifact.metadata;

import java.util.Map;

/** The metadata key a declaration gives, level by level, and whether it gives every level (else why not). */
public class MetadataKeyResult {

  private final Map<String, String> partValues;
  private final String partialReason;

  public MetadataKeyResult(Map<String, String> partValues, String partialReason) {
    this.partValues = partValues;
    this.partialReason = partialReason;
  }

  public Map<String, String> getPartValues() {
    return partValues;
  }

  public boolean isComplete() {
    return partialReason == null;
  }

  public String getPartialReason() {
    return partialReason;
  }
}
