// Stand-in for outside code: org.mule.metadata.api.builder.ObjectFieldTypeBuilder, with the members its callers use.
package org.mule.metadata.api.builder;

import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectFieldType;
import org.mule.metadata.api.model.impl.DefaultObjectFieldType;

public class ObjectFieldTypeBuilder implements WithAnnotation<ObjectFieldTypeBuilder> {

  private final MetadataFormat format;
  private String key;
  private boolean required;
  private boolean repeated;
  private String label;
  private MetadataType value;
  private TypeBuilder<? extends MetadataType> valueBuilder;

  public ObjectFieldTypeBuilder(MetadataFormat format) {
    this.format = format;
  }

  public ObjectFieldTypeBuilder key(String key) {
    this.key = key;
    return this;
  }

  public ObjectFieldTypeBuilder key(javax.xml.namespace.QName key) {
    // Only the local part is kept, so a namespace on the key is lost in this stub, whereas the
    // library's field builder keeps the whole qualified name.
    this.key = key.getLocalPart();
    return this;
  }

  public ObjectFieldTypeBuilder required() {
    this.required = true;
    return this;
  }

  public ObjectFieldTypeBuilder required(boolean required) {
    this.required = required;
    return this;
  }

  public ObjectFieldTypeBuilder label(String label) {
    this.label = label;
    return this;
  }

  public ObjectFieldTypeBuilder repeated(boolean repeated) {
    this.repeated = repeated;
    return this;
  }

  private String description;
  private final java.util.Set<org.mule.metadata.api.annotation.TypeAnnotation> annotations = new java.util.LinkedHashSet<>();
  private final java.util.Set<org.mule.metadata.api.annotation.TypeAnnotation> keyAnnotations = new java.util.LinkedHashSet<>();

  public ObjectFieldTypeBuilder description(String description) {
    this.description = description;
    return this;
  }

  public ObjectFieldTypeBuilder with(org.mule.metadata.api.annotation.TypeAnnotation annotation) {
    this.annotations.add(annotation);
    return this;
  }

  public ObjectFieldTypeBuilder withKeyAnnotation(org.mule.metadata.api.annotation.TypeAnnotation annotation) {
    this.keyAnnotations.add(annotation);
    return this;
  }

  public BaseTypeBuilder value() {
    BaseTypeBuilder builder = new BaseTypeBuilder(format);
    this.valueBuilder = builder;
    return builder;
  }

  public ObjectFieldTypeBuilder value(MetadataType value) {
    this.value = value;
    return this;
  }

  public ObjectFieldTypeBuilder value(TypeBuilder<? extends MetadataType> builder) {
    this.valueBuilder = builder;
    return this;
  }

  public ObjectFieldType build() {
    MetadataType type = value != null ? value : valueBuilder.build();
    if (description != null || !annotations.isEmpty() || !keyAnnotations.isEmpty()) {
      java.util.Set<org.mule.metadata.api.annotation.TypeAnnotation> all = new java.util.LinkedHashSet<>(annotations);
      if (description != null) {
        all.add(new org.mule.metadata.api.annotation.DescriptionAnnotation(description));
      }
      return new DefaultObjectFieldType(key, type, required, repeated, label, all, keyAnnotations);
    }
    return new DefaultObjectFieldType(key, type, required, repeated, label);
  }
}
