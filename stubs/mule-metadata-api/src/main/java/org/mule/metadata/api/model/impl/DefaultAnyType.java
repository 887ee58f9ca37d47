// Stand-in for outside code: org.mule.metadata.api.model.impl.DefaultAnyType, with the members its callers use.
package org.mule.metadata.api.model.impl;

import org.mule.metadata.api.model.AnyType;
import org.mule.metadata.api.model.MetadataFormat;

/** A type that admits any value. */
public class DefaultAnyType extends DefaultSimpleType implements AnyType {

  public DefaultAnyType(MetadataFormat format) {
    super(format, "Any");
  }

  public DefaultAnyType(MetadataFormat format, String id, String defaultValue, String[] enumValues,
                        java.util.Set<org.mule.metadata.api.annotation.TypeAnnotation> annotations) {
    super(format, "Any", id, defaultValue, enumValues, annotations);
  }
}
