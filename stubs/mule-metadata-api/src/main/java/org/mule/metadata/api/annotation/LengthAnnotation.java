// Stand-in for outside code: org.mule.metadata.api.annotation.LengthAnnotation, with the members its callers use.
package org.mule.metadata.api.annotation;

/** Length bounds of a string or array type. */
public class LengthAnnotation implements TypeAnnotation {
}
