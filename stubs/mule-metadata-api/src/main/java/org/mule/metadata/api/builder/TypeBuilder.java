// Stand-in for outside code: org.mule.metadata.api.builder.TypeBuilder, with the members its callers use.
package org.mule.metadata.api.builder;

import org.mule.metadata.api.model.MetadataType;

public interface TypeBuilder<T extends MetadataType> {

  T build();
}
