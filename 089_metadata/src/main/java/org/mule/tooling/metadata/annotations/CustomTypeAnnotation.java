package org.mule.tooling.metadata.annotations;

import org.mule.metadata.api.annotation.TypeAnnotation;

/**
 * Interface for identifying a custom type
 */
public interface CustomTypeAnnotation extends TypeAnnotation {

}
