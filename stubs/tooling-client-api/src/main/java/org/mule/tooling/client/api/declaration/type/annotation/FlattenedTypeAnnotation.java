// Stand-in for outside code: org.mule.tooling.client.api.declaration.type.annotation.FlattenedTypeAnnotation, with the members its callers use.
package org.mule.tooling.client.api.declaration.type.annotation;

import org.mule.metadata.api.annotation.TypeAnnotation;

/** Marks a field whose type's fields are shown inline. */
public class FlattenedTypeAnnotation implements TypeAnnotation {
}
