// Stand-in for outside code: org.mule.tooling.client.api.declaration.type.annotation.ExtensibleTypeAnnotation, with the members its callers use.
package org.mule.tooling.client.api.declaration.type.annotation;

import org.mule.metadata.api.annotation.TypeAnnotation;

/** Marks a type that may be extended. */
public class ExtensibleTypeAnnotation implements TypeAnnotation {
}
