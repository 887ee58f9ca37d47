// Stand-in for outside code: org.mule.tooling.client.api.declaration.type.annotation.LayoutTypeAnnotation, with the members its callers use.
package org.mule.tooling.client.api.declaration.type.annotation;

import org.mule.metadata.api.annotation.TypeAnnotation;

/** Layout information of a field. */
public class LayoutTypeAnnotation implements TypeAnnotation {
}
