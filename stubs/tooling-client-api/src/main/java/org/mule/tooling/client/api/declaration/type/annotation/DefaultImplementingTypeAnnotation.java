// Stand-in for outside code: org.mule.tooling.client.api.declaration.type.annotation.DefaultImplementingTypeAnnotation, with the members its callers use.
package org.mule.tooling.client.api.declaration.type.annotation;

import org.mule.metadata.api.model.MetadataType;

import org.mule.metadata.api.annotation.TypeAnnotation;

/** The type used when an abstract parameter type gets no explicit subtype. */
public class DefaultImplementingTypeAnnotation implements TypeAnnotation {

  private final MetadataType defaultType;

  public DefaultImplementingTypeAnnotation(MetadataType defaultType) {
    this.defaultType = defaultType;
  }

  public MetadataType getDefaultType() {
    return defaultType;
  }
}
