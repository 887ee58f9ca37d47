// Stand-in for outside code: org.mule.metadata.api.builder.DateTypeBuilder, with the members its callers use.
package org.mule.metadata.api.builder;

import org.mule.metadata.api.model.MetadataFormat;

public class DateTypeBuilder extends SimpleTypeBuilder {

  public DateTypeBuilder(MetadataFormat format) {
    super(format, "Date");
  }

  public DateTypeBuilder id(String id) {
    this.id = id;
    return this;
  }

  public DateTypeBuilder defaultValue(String defaultValue) {
    this.defaultValue = defaultValue;
    return this;
  }
}
