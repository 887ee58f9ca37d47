// Stand-in for outside code: org.mule.metadata.api.builder.AnyTypeBuilder, with the members its callers use.
package org.mule.metadata.api.builder;

import org.mule.metadata.api.model.MetadataFormat;

public class AnyTypeBuilder extends SimpleTypeBuilder {

  public AnyTypeBuilder(MetadataFormat format) {
    super(format, "Any");
  }

  public AnyTypeBuilder id(String id) {
    this.id = id;
    return this;
  }

  public AnyTypeBuilder defaultValue(String defaultValue) {
    this.defaultValue = defaultValue;
    return this;
  }
}
