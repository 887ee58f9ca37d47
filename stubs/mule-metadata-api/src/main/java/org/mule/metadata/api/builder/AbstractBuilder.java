// Stand-in for outside code: org.mule.metadata.api.builder.AbstractBuilder, with the members its callers use.
package org.mule.metadata.api.builder;

import java.util.Optional;

import org.mule.metadata.api.model.MetadataType;

/** Base of the type builders: the id, label and default value that a typed builder carries. */
public abstract class AbstractBuilder<T extends MetadataType> implements TypeBuilder<T>, WithAnnotation<AbstractBuilder<T>> {

  protected String id;
  protected String label;
  protected String defaultValue;
  protected java.util.Set<org.mule.metadata.api.annotation.TypeAnnotation> annotations = new java.util.LinkedHashSet<>();

  /** Adds an annotation to the type this builds. */
  public AbstractBuilder<T> with(org.mule.metadata.api.annotation.TypeAnnotation annotation) {
    annotations.add(annotation);
    return this;
  }

  public Optional<String> getId() {
    return Optional.ofNullable(id);
  }

  public Optional<String> getLabel() {
    return Optional.ofNullable(label);
  }

  public Optional<String> getDefaultValue() {
    return Optional.ofNullable(defaultValue);
  }
}
