/*
 * Wraps an element builder into an array type, holding annotations until build time and then
 * handing them to the element rather than to the array itself. The array takes its metadata format
 * from the built element type.
 */
package org.mule.tooling.ui.dfl.contribution.editor.datasense.model;

import java.util.ArrayList;
import java.util.List;

import org.mule.metadata.api.annotation.TypeAnnotation;
import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.builder.TypeBuilder;
import org.mule.metadata.api.builder.WithAnnotation;
import org.mule.metadata.api.model.ArrayType;
import org.mule.metadata.api.model.MetadataType;

public class ListBuilder implements TypeBuilderWithAnnotation<MetadataType> {

    private final List<TypeAnnotation> annotations = new ArrayList<>();

    private TypeBuilder<MetadataType> typeBuilder;

    public void of(TypeBuilder<MetadataType> typeBuilder) {
        this.typeBuilder = typeBuilder;
    }

    @Override
    public ArrayType build() {
        // Annotations are dropped when the element builder cannot take them; of must have been
        // called first, or build throws a NullPointerException.
        if (typeBuilder instanceof WithAnnotation) {
            for (TypeAnnotation annotation : annotations) {
                ((WithAnnotation) typeBuilder).with(annotation);
            }
        }
        MetadataType metadataType = typeBuilder.build();
        return BaseTypeBuilder.create(metadataType.getMetadataFormat()).arrayType().of(metadataType).build();
    }

    @Override
    public ListBuilder with(TypeAnnotation annotation) {
        this.annotations.add(annotation);
        return this;
    }
}
