/*
 * Hands out one object, list or simple-type builder per call and keeps only the most recently
 * created one, so each create call replaces the previous choice. Callers configure the returned
 * builder and then call build here, which delegates to that stored builder. With no create call
 * made, build yields an undefined metadata type instead of failing.
 */
package org.mule.tooling.ui.dfl.contribution.editor.datasense.model;

import org.mule.metadata.api.builder.TypeBuilder;
import org.mule.metadata.api.builder.WithAnnotation;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.tooling.client.metadata.MetadataFactory;

public class CustomMetadataBuilder implements TypeBuilder<MetadataType> {

    private TypeBuilder<?> builder;

    public IObjectBuilder createObject(MetadataFormat type) {
        // Passes a null implementation class, which keeps Java-format object building field-based.
        return createObject(type, null);
    }

    public IObjectBuilder createObject(MetadataFormat contentType, Class<?> implementationClass) {
        ObjectBuilder objectBuilder = new ObjectBuilder(contentType, implementationClass);
        this.builder = objectBuilder;
        return objectBuilder;
    }

    public ListBuilder createList() {
        ListBuilder listBuilder = new ListBuilder();
        this.builder = listBuilder;
        return listBuilder;
    }

    public <T extends TypeBuilder<?> & WithAnnotation<?>> SimpleTypeBuilder<T> createSimple(T baseTypeBuilder) {
        SimpleTypeBuilder<T> simpleTypeBuilder = new SimpleTypeBuilder<>(baseTypeBuilder);
        this.builder = simpleTypeBuilder;
        return simpleTypeBuilder;
    }

    @Override
    public MetadataType build() {
        if (builder == null) {
            return MetadataFactory.undefined();
        } else {
            return builder.build();
        }
    }
}
