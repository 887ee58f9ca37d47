/*
 * Declares a fluent object builder where addField appends a named, optionally annotated field and
 * returns the builder for chaining before build.
 */
package org.mule.tooling.ui.dfl.contribution.editor.datasense.model;

import javax.xml.namespace.QName;

import org.mule.metadata.api.annotation.TypeAnnotation;
import org.mule.metadata.api.builder.TypeBuilder;
import org.mule.metadata.api.model.MetadataType;

public interface IObjectBuilder {

    IObjectBuilder addField(QName name, TypeBuilder<MetadataType> metaDataModel, TypeAnnotation... properties);

    MetadataType build();
}
