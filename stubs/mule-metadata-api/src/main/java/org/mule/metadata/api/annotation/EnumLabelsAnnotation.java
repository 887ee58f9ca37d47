// Stand-in for outside code: org.mule.metadata.api.annotation.EnumLabelsAnnotation, with the members its callers use.
package org.mule.metadata.api.annotation;

/** Labels of the values of an enum type. */
public class EnumLabelsAnnotation implements TypeAnnotation {
}
