// Stand-in for outside code: org.mule.metadata.api.annotation.MetadataFormatPropertiesAnnotation, with the members its callers use.
package org.mule.metadata.api.annotation;

/** Format-specific properties of a type. */
public class MetadataFormatPropertiesAnnotation implements TypeAnnotation {
}
