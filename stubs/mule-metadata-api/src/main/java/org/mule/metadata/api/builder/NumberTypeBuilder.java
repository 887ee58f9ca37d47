// Stand-in for outside code: org.mule.metadata.api.builder.NumberTypeBuilder, with the members its callers use.
package org.mule.metadata.api.builder;

import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;

public class NumberTypeBuilder extends SimpleTypeBuilder {

  public NumberTypeBuilder(MetadataFormat format) {
    super(format, "Number");
  }

  public NumberTypeBuilder id(String id) {
    this.id = id;
    return this;
  }

  private boolean integer;

  /** The number type takes whole numbers only (it carries an {@code IntAnnotation}). */
  public NumberTypeBuilder integer() {
    this.integer = true;
    return this;
  }

  @Override
  public MetadataType build() {
    if (!integer) {
      return super.build();
    }
    return org.mule.metadata.api.model.impl.DefaultSimpleType.of(getMetadataFormat(), "Number", id, defaultValue, enumValues,
        java.util.Collections.singleton(new org.mule.metadata.api.annotation.IntAnnotation()));
  }

  public NumberTypeBuilder defaultValue(String defaultValue) {
    this.defaultValue = defaultValue;
    return this;
  }
}
