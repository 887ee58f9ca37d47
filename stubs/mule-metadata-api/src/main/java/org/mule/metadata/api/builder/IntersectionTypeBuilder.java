// Stand-in for outside code: org.mule.metadata.api.builder.IntersectionTypeBuilder, with the members its callers use.
package org.mule.metadata.api.builder;

import org.mule.metadata.api.model.MetadataFormat;

public class IntersectionTypeBuilder extends SimpleTypeBuilder {

  public IntersectionTypeBuilder(MetadataFormat format) {
    super(format, "Intersection");
  }
}
