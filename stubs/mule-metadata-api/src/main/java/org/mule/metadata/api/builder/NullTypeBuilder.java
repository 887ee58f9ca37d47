// Stand-in for outside code: org.mule.metadata.api.builder.NullTypeBuilder, with the members its callers use.
package org.mule.metadata.api.builder;

import org.mule.metadata.api.model.MetadataFormat;

public class NullTypeBuilder extends SimpleTypeBuilder {

  public NullTypeBuilder(MetadataFormat format) {
    super(format, "Null");
  }

  public NullTypeBuilder id(String id) {
    this.id = id;
    return this;
  }

  public NullTypeBuilder defaultValue(String defaultValue) {
    this.defaultValue = defaultValue;
    return this;
  }
}
