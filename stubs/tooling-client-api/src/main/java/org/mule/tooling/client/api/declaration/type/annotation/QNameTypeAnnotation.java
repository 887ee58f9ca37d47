// Stand-in for outside code: org.mule.tooling.client.api.declaration.type.annotation.QNameTypeAnnotation, with the members its callers use.
package org.mule.tooling.client.api.declaration.type.annotation;

import org.mule.metadata.api.annotation.TypeAnnotation;

/** The qualified XML name of a type. */
public class QNameTypeAnnotation implements TypeAnnotation {
}
