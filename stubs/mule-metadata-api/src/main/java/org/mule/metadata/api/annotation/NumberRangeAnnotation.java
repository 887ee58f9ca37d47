// Stand-in for outside code: org.mule.metadata.api.annotation.NumberRangeAnnotation, with the members its callers use.
package org.mule.metadata.api.annotation;

/** Range bounds of a number type. */
public class NumberRangeAnnotation implements TypeAnnotation {
}
