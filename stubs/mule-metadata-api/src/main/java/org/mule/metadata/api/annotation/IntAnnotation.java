// Stand-in for outside code: org.mule.metadata.api.annotation.IntAnnotation, with the members its callers use.
package org.mule.metadata.api.annotation;

/** Marks a number type as integral. */
public class IntAnnotation implements TypeAnnotation {
}
