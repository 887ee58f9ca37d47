// Stand-in for outside code: org.mule.metadata.api.builder.WithAnnotation, with the members its callers use.
package org.mule.metadata.api.builder;

import org.mule.metadata.api.annotation.TypeAnnotation;

/** A builder that takes annotations for the type it builds. */
public interface WithAnnotation<T> {

  T with(TypeAnnotation annotation);
}
