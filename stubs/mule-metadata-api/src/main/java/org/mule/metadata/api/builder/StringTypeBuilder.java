// Stand-in for outside code: org.mule.metadata.api.builder.StringTypeBuilder, with the members its callers use.
package org.mule.metadata.api.builder;

import org.mule.metadata.api.model.MetadataFormat;

public class StringTypeBuilder extends SimpleTypeBuilder {

  public StringTypeBuilder(MetadataFormat format) {
    super(format, "String");
  }

  public StringTypeBuilder id(String id) {
    this.id = id;
    return this;
  }

  public StringTypeBuilder defaultValue(String defaultValue) {
    this.defaultValue = defaultValue;
    return this;
  }

  /**
   * Kept in a field here, where the library adds an enum annotation.
   */
  public StringTypeBuilder enumOf(String... values) {
    this.enumValues = values;
    return this;
  }
}
