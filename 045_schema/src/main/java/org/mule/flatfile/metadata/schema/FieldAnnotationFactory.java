package org.mule.flatfile.metadata.schema;

import com.garletia.flatfile.lexical.TypeFormat;

import org.mule.metadata.api.annotation.TypeAnnotation;

/**
 * Interface for generic type 'factories' that create annotations for
 * field types.
 *
 */
public interface FieldAnnotationFactory
{
    /**
     * Build a new annotation for an element of the generic type and with the provided format information.
     */
    TypeAnnotation create(TypeFormat field);
}
