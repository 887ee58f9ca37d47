// Stand-in for outside code: org.mule.metadata.java.api.annotation.ClassInformationAnnotation, with the members its callers use.
package org.mule.metadata.java.api.annotation;

import org.mule.metadata.api.annotation.TypeAnnotation;

/** The Java class a type was built from. */
public class ClassInformationAnnotation implements TypeAnnotation {
}
