// Stand-in for outside code: org.mule.metadata.api.builder.BinaryTypeBuilder, with the members its callers use.
package org.mule.metadata.api.builder;

import org.mule.metadata.api.model.MetadataFormat;

public class BinaryTypeBuilder extends SimpleTypeBuilder {

  public BinaryTypeBuilder(MetadataFormat format) {
    super(format, "Binary");
  }
}
