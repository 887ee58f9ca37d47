// Stand-in for outside code: org.mule.metadata.api.builder.NumberTypeBuilder, with the members its callers use.
package org.mule.metadata.api.builder;

import org.mule.metadata.api.model.MetadataFormat;

public class NumberTypeBuilder extends SimpleTypeBuilder {

  public NumberTypeBuilder(MetadataFormat format) {
    super(format, "Number");
  }

  public NumberTypeBuilder id(String id) {
    this.id = id;
    return this;
  }

  public NumberTypeBuilder defaultValue(String defaultValue) {
    this.defaultValue = defaultValue;
    return this;
  }
}
