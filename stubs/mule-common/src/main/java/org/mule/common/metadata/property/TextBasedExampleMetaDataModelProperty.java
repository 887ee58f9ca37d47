// Stand-in for outside code: the older runtime's common MetaData API.
package org.mule.common.metadata.property;

import org.mule.common.metadata.MetaDataModelProperty;

/** A sample document of a model, kept as text. */
public class TextBasedExampleMetaDataModelProperty implements MetaDataModelProperty {

  private final String example;

  public TextBasedExampleMetaDataModelProperty(String example) {
    this.example = example;
  }

  public String getExampleContent() {
    return example;
  }
}
