// Stand-in for outside code: org.mule.metadata.api.model.MetadataType, with the members its callers use.
package org.mule.metadata.api.model;

import java.util.Collections;
import java.util.Optional;
import java.util.Set;

import org.mule.metadata.api.annotation.TypeAnnotation;

public interface MetadataType {

  MetadataFormat getMetadataFormat();

  /** The annotations of this type; a type built without any has none. */
  default Set<TypeAnnotation> getAnnotations() {
    return Collections.emptySet();
  }

  /** The annotation of the given kind, if this type carries one. */
  default <T extends TypeAnnotation> Optional<T> getAnnotation(Class<T> annotation) {
    return getAnnotations().stream().filter(annotation::isInstance).map(annotation::cast).findFirst();
  }
}
