// Stand-in for outside code: org.mule.tooling.client.api.declaration.type.annotation.ParameterDslAnnotation, with the members its callers use.
package org.mule.tooling.client.api.declaration.type.annotation;

import org.mule.metadata.api.annotation.TypeAnnotation;

/** DSL information of a parameter. */
public class ParameterDslAnnotation implements TypeAnnotation {
}
