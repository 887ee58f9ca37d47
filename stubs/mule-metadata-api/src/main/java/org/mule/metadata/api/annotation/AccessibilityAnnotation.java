// Stand-in for outside code: org.mule.metadata.api.annotation.AccessibilityAnnotation, with the members its callers use.
package org.mule.metadata.api.annotation;

/** Whether a field is read-only, write-only or both. */
public class AccessibilityAnnotation implements TypeAnnotation {
}
