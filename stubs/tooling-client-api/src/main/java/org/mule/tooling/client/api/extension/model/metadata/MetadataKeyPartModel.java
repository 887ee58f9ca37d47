// Stand-in for outside code: org.mule.tooling.client.api.extension.model.metadata.MetadataKeyPartModel, with the members its callers use.
package org.mule.tooling.client.api.extension.model.metadata;

/** A parameter that is one part of a component's metadata key, at its order in the key. */
public interface MetadataKeyPartModel {

  int getOrder();

  /** Whether the key resolver provides the part's values. */
  boolean isProvidedByKeyResolver();
}
