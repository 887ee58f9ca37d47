// Stand-in for outside code: org.mule.metadata.api.annotation.FieldOccurrenceAnnotation, with the members its callers use.
package org.mule.metadata.api.annotation;

/** How many times a field may occur. */
public class FieldOccurrenceAnnotation implements TypeAnnotation {
}
