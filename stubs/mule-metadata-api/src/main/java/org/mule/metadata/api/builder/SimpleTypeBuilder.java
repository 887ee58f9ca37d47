// Stand-in for outside code: org.mule.metadata.api.builder.SimpleTypeBuilder, with the members its callers use.
package org.mule.metadata.api.builder;

import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.impl.DefaultSimpleType;

/**
 * Builds a simple metadata type from the constructor's format and kind plus the builder's
 * collected fields.
 */
public abstract class SimpleTypeBuilder extends AbstractBuilder<MetadataType> {

  private final MetadataFormat format;
  private final String kind;
  protected String[] enumValues;

  protected SimpleTypeBuilder(MetadataFormat format, String kind) {
    this.format = format;
    this.kind = kind;
  }

  protected MetadataFormat getMetadataFormat() {
    return format;
  }

  @Override
  public MetadataType build() {
    return DefaultSimpleType.of(format, kind, id, defaultValue, enumValues, annotations);
  }
}
