// Stand-in for outside code: org.mule.metadata.api.TypeLoader, with the members its callers use.
package org.mule.metadata.api;

import java.util.Optional;

import org.mule.metadata.api.model.MetadataType;

/** Loads the type of the given identifier from the source the loader was made for. */
public interface TypeLoader {

  Optional<MetadataType> load(String typeIdentifier);
}
