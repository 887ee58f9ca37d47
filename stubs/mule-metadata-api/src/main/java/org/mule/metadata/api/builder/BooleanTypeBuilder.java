// Stand-in for outside code: org.mule.metadata.api.builder.BooleanTypeBuilder, with the members its callers use.
package org.mule.metadata.api.builder;

import org.mule.metadata.api.model.MetadataFormat;

public class BooleanTypeBuilder extends SimpleTypeBuilder {

  public BooleanTypeBuilder(MetadataFormat format) {
    super(format, "Boolean");
  }

  public BooleanTypeBuilder id(String id) {
    this.id = id;
    return this;
  }

  public BooleanTypeBuilder defaultValue(String defaultValue) {
    this.defaultValue = defaultValue;
    return this;
  }
}
