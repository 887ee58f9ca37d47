/*
 * Wraps a builder that supports annotations, queuing annotations and applying them to the wrapped
 * builder only when build runs.
 */
package org.mule.tooling.ui.dfl.contribution.editor.datasense.model;

import java.util.ArrayList;
import java.util.List;

import org.mule.metadata.api.annotation.TypeAnnotation;
import org.mule.metadata.api.builder.TypeBuilder;
import org.mule.metadata.api.builder.WithAnnotation;
import org.mule.metadata.api.model.MetadataType;

public class SimpleTypeBuilder<T extends TypeBuilder<?> & WithAnnotation<?>> implements TypeBuilderWithAnnotation<MetadataType> {

    private final List<TypeAnnotation> annotations = new ArrayList<>();
    private final T builder;

    public SimpleTypeBuilder(T builder) {
        this.builder = builder;
    }


    @Override
    public SimpleTypeBuilder<T> with(TypeAnnotation annotation) {
        annotations.add(annotation);
        return this;
    }

    @Override
    public MetadataType build() {
        // Each build pushes every stored annotation, in the order added, onto the same wrapped
        // builder again, so repeated builds reapply them.
        for (TypeAnnotation annotation : annotations) {
            this.builder.with(annotation);
        }
        return this.builder.build();
    }
}
