// Stand-in for outside code: org.mule.tooling.client.api.metadata.MetadataComponent, with the members its callers use.
package org.mule.tooling.client.api.metadata;

import java.io.Serializable;

/** The part of a component a metadata failure is about, as the runtime names it. */
public class MetadataComponent implements Serializable {

  private final String value;

  public MetadataComponent(String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }
}
