// Stand-in for outside code: org.mule.runtime.extension.api.declaration.type.annotation.LayoutTypeAnnotation, with the members its callers use.
package org.mule.runtime.extension.api.declaration.type.annotation;

public class LayoutTypeAnnotation {
}
