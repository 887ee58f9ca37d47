// Stand-in for outside code: org.mule.metadata.api.annotation.RegexPatternAnnotation, with the members its callers use.
package org.mule.metadata.api.annotation;

/** A pattern the values of a string type match. */
public class RegexPatternAnnotation implements TypeAnnotation {
}
