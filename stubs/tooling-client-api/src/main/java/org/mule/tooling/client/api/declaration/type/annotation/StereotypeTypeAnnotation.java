// Stand-in for outside code: org.mule.tooling.client.api.declaration.type.annotation.StereotypeTypeAnnotation, with the members its callers use.
package org.mule.tooling.client.api.declaration.type.annotation;

import org.mule.metadata.api.annotation.TypeAnnotation;

/** The stereotypes a field accepts. */
public class StereotypeTypeAnnotation implements TypeAnnotation {
}
