// Stand-in for outside code: org.mule.runtime.extension.api.declaration.type.annotation.FlattenedTypeAnnotation, with the members its callers use.
package org.mule.runtime.extension.api.declaration.type.annotation;

public class FlattenedTypeAnnotation {
}
