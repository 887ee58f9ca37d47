// Stand-in for outside code: org.mule.metadata.api.TypeWriter, with the members its callers use.
package org.mule.metadata.api;

import org.mule.metadata.api.model.MetadataType;

/** Writes a type in some language. */
public interface TypeWriter {

  String toString(MetadataType type);
}
