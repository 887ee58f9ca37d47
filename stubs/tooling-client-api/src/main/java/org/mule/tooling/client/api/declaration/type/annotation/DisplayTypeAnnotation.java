// Stand-in for outside code: org.mule.tooling.client.api.declaration.type.annotation.DisplayTypeAnnotation, with the members its callers use.
package org.mule.tooling.client.api.declaration.type.annotation;

import org.mule.metadata.api.annotation.TypeAnnotation;

/** Display information of a type. */
public class DisplayTypeAnnotation implements TypeAnnotation {
}
