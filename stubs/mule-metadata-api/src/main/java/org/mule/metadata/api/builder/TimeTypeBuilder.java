// Stand-in for outside code: org.mule.metadata.api.builder.TimeTypeBuilder, with the members its callers use.
package org.mule.metadata.api.builder;

import org.mule.metadata.api.model.MetadataFormat;

public class TimeTypeBuilder extends SimpleTypeBuilder {

  public TimeTypeBuilder(MetadataFormat format) {
    super(format, "Time");
  }

  public TimeTypeBuilder id(String id) {
    this.id = id;
    return this;
  }

  public TimeTypeBuilder defaultValue(String defaultValue) {
    this.defaultValue = defaultValue;
    return this;
  }
}
