/*
 * Joins type building with annotation chaining, letting the list and simple builders accept
 * annotations before building.
 */
package org.mule.tooling.ui.dfl.contribution.editor.datasense.model;

import org.mule.metadata.api.builder.TypeBuilder;
import org.mule.metadata.api.builder.WithAnnotation;
import org.mule.metadata.api.model.MetadataType;

public interface TypeBuilderWithAnnotation<T extends MetadataType> extends TypeBuilder<T>, WithAnnotation<TypeBuilder<T>> {

}
