// Stand-in for outside code: org.mule.runtime.extension.api.declaration.type.annotation.DisplayTypeAnnotation, with the members its callers use.
package org.mule.runtime.extension.api.declaration.type.annotation;

public class DisplayTypeAnnotation {
}
