// Stand-in for outside code: org.mule.tooling.client.api.declaration.type.annotation.ExclusiveOptionalsTypeAnnotation, with the members its callers use.
package org.mule.tooling.client.api.declaration.type.annotation;

import org.mule.metadata.api.annotation.TypeAnnotation;

/** Optional fields of which only one may be set. */
public class ExclusiveOptionalsTypeAnnotation implements TypeAnnotation {
}
