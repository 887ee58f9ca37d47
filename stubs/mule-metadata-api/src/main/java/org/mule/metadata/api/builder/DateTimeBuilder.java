// Stand-in for outside code: org.mule.metadata.api.builder.DateTimeBuilder, with the members its callers use.
package org.mule.metadata.api.builder;

import org.mule.metadata.api.model.MetadataFormat;

public class DateTimeBuilder extends SimpleTypeBuilder {

  public DateTimeBuilder(MetadataFormat format) {
    super(format, "DateTime");
  }

  public DateTimeBuilder id(String id) {
    this.id = id;
    return this;
  }

  public DateTimeBuilder defaultValue(String defaultValue) {
    this.defaultValue = defaultValue;
    return this;
  }
}
