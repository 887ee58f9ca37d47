// Stand-in for outside code: org.mule.metadata.api.annotation.UniquesItemsAnnotation, with the members its callers use.
package org.mule.metadata.api.annotation;

/** Marks an array type whose items are unique. */
public class UniquesItemsAnnotation implements TypeAnnotation {
}
