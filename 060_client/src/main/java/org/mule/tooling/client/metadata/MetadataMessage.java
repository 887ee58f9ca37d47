/*
 * Pairs a payload type with an attributes type and compares pairs by identity, not structure:
 * hashCode and equals both go through MetadataTypeHelper.hashCode, which unwraps any proxy and
 * takes the identity hash, so two messages match when each of their types has the same identity
 * hash.
 */
package org.mule.tooling.client.metadata;

import org.mule.metadata.api.model.MetadataType;

public final class MetadataMessage {

  private MetadataType payload;
  private MetadataType attributes;

  public MetadataMessage(MetadataType payload, MetadataType attributes) {
    this.payload = payload;
    this.attributes = attributes;
  }

  public MetadataType getPayload() {
    return payload;
  }

  public MetadataType getAttributes() {
    return attributes;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // A null field adds 0, matching the null branches in equals, so messages that are equal also
    // hash alike.
    result = prime * result + ((attributes == null) ? 0 : MetadataTypeHelper.hashCode(attributes));
    result = prime * result + ((payload == null) ? 0 : MetadataTypeHelper.hashCode(payload));
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    MetadataMessage other = (MetadataMessage) obj;
    // Each field is checked the same way: a null here matches only a null there, and otherwise the
    // identity hashes of the unwrapped types must agree.
    if (attributes == null) {
      if (other.attributes != null) {
        return false;
      }
    } else if (MetadataTypeHelper.hashCode(attributes) != MetadataTypeHelper.hashCode(other.attributes)) {
      return false;
    }
    if (payload == null) {
      if (other.payload != null) {
        return false;
      }
    } else if (MetadataTypeHelper.hashCode(payload) != MetadataTypeHelper.hashCode(other.payload)) {
      return false;
    }
    return true;
  }
}
