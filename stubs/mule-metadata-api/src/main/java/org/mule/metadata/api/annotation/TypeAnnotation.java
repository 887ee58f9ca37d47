// Stand-in for outside code: org.mule.metadata.api.annotation.TypeAnnotation, with the members its callers use.
package org.mule.metadata.api.annotation;

/** Extra information attached to a metadata type. */
public interface TypeAnnotation {

  /** The annotation's name: its class's simple name. */
  default String getName() {
    return getClass().getSimpleName();
  }
}
